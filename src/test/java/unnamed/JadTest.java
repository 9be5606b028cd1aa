package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 12 and 15: the JAD's settings (soft keys reversed, key translation, canvas variance,
 * double buffer, no hide-notify prompt, theme) and its cheats.
 */
public class JadTest {

    @BeforeClass
    public static void start() throws Exception {
        // With these settings the first screen is 3, the timed splash, not the sound prompt.
        Emulator.startWith("Glu-Softkey-Reverse: true\nGlu-Key-Translate-Table: 49,53\nGlu-Canvas-Variance: 20\n"
                + "Glu-Use-Double-Buffer: true\nNO_HIDE_NOTIFY: true\nGlu-Cheats-Enable: true\nGlu-theme: 1\n", 3);
    }

    @Test
    public void settingsAndCheats() {
        assertEquals(200, GameCanvas.screenHeight);
        assertTrue(GameCanvas.offscreenImage != null);
        assertEquals(1, Config.currentTheme());
        // Ten seconds covers the splash before the main menu appears.
        assertTrue(Emulator.waitForScreen(6, 10000));

        // the left soft key now goes back, the right one takes
        Emulator.press(Emulator.LEFT_SOFT);
        assertTrue(Emulator.waitForScreen(30, 3000));
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue(Emulator.waitForScreen(6, 3000));

        // '#' makes the next about screen the exit text
        Emulator.press('#');
        assertTrue(Engine.pendingExit);
        // Main menu entry 3 is the about screen, shown here as screen 29 with the exit text.
        Emulator.choose(3);
        assertTrue(Emulator.waitForScreen(29, 3000));
        assertFalse(Engine.pendingExit);
        Emulator.press(Emulator.LEFT_SOFT);
        assertTrue(Emulator.waitForScreen(6, 3000));

        // '1' is translated to '5', which fires
        Emulator.select(0);
        // Three presses of '1' take the same route as Emulator.playComputer.
        Emulator.press('1');
        assertTrue(Emulator.waitForScreen(7, 3000));
        Emulator.press('1');
        assertTrue(Emulator.waitForScreen(10, 3000));
        Emulator.press('1');
        assertTrue(Emulator.waitForScreen(6, 3000));
        assertTrue(GameStore.timedMode);

        // '#' on the board forces a result
        Emulator.press('#');
        assertTrue(Emulator.waitForScreen(151, 3000));
        Emulator.choose(2);
        assertTrue(Emulator.waitForScreen(34, 3000));
        // Display mode 3 is the one the fifty-move rule gives in RulesTest.
        assertEquals(3, Cursor.displayMode);
    }
}
