package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 1: from startApp through loading, the sound prompt, the splash and the title to the main menu.
 */
public class StartTest {

    @BeforeClass
    public static void start() {
        Emulator.start("target/chess.jad");
    }

    @Test
    public void soundPromptLeadsToMainMenuThenExitEndsTheMidlet() {
        // Loading can take a while, so this is the longest wait.
        assertTrue("sound prompt", Emulator.waitForScreen(1, 20000));
        // The canvas height the emulator's screen gives.
        assertEquals(211, GameCanvas.contentHeight);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertTrue("splash", Emulator.waitForScreen(3, 3000));
        assertTrue("title", Emulator.waitForScreen(5, 6000));
        assertTrue("main menu", Emulator.waitForScreen(6, 6000));
        assertEquals(true, History.soundEnabled);
        // back on the main menu asks to exit; yes ends the MIDlet
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue(Emulator.waitForScreen(30, 3000));
        // UP then FIRE picks yes on the exit prompt (30).
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        Emulator.sleep(500);
        assertNull(AppState.midlet);
    }
}
