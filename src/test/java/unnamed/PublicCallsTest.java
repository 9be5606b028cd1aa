/*
 * Starts the MIDlet with a multi-language JAD and goes through the language screen to the string
 * table. It then drives the MIDlet's static calls: progress updates, starting level 0 during a
 * game, and starting level 2, which leaves the board for screen 2. Fire on that screen ends with
 * the MIDlet reference cleared.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ixvovio.game.GameMIDletChess;

/**
 * Jobs 13 and 16: the language choice of a multi-language JAD, and the MIDlet's public calls.
 */
public class PublicCallsTest {

    @BeforeClass
    public static void start() throws Exception {
        // The extra JAD line makes screen 150 come first.
        Emulator.startWith("ms-multiLang: 1\n", 150);
    }

    @Test
    public void languageChoiceThenProgressAndLevels() {
        Emulator.press(Emulator.FIRE);
        assertTrue("string table loaded", Emulator.waitForScreen(1, 3000));
        assertTrue(TextFormatter.getString(114).indexOf("1.0.0") != -1);

        for (int i = 0; i < 12; i++) {
            GameMIDletChess.updateProgressSlow(5, 10);
        }
        // Twelve calls with the same arguments must leave the bar at 70.
        assertEquals(70, AppState.barProgress);

        Emulator.toMainMenu();
        Emulator.playComputer();
        Emulator.move("e2e4");
        assertTrue(Emulator.waitForMoves(2));
        // Level 0 restarts the game, so the two moves just played are gone.
        GameMIDletChess.startLevel(0);
        assertEquals(0, GameController.moveCount);

        // during a game the board gives way to the screen
        GameMIDletChess.startLevel(2);
        assertTrue(Emulator.waitForScreen(2, 3000));
        Emulator.sleep(300);
        assertFalse(GameStore.timedMode);
        assertEquals(TextFormatter.getString(4), Engine.titleText);
        Emulator.press(Emulator.FIRE);
        Emulator.sleep(500);
        // Fire on screen 2 leaves AppState.midlet null.
        assertNull(AppState.midlet);
    }
}
