package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 14: the trial. Its activations are counted in the record store, its play time ends a game,
 * and its buy link hands the URL to the phone and ends the MIDlet.
 */
public class TrialTest {

    @BeforeClass
    public static void start() throws Exception {
        // One activation is allowed, and the buy URL is local so nothing real is opened.
        Emulator.startWith("ms-demoMode: 2\nGlu-Demo-Max-Activation-Count: 1\nms-demoDuration: 3\n"
                + "ms-demoUrl: http://localhost/buy\n", 1);
        Emulator.toMainMenu();
    }

    private static void playDemo() {
        Emulator.choose(7);
        assertTrue("demo info", Emulator.waitForScreen(100, 3000));
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitForScreen(7, 3000));
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitForScreen(10, 3000));
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitForScreen(6, 3000));
        assertTrue(GameStore.timedMode);
    }

    @Test
    public void playTimeEndsTheGameAndTheBuyLinkEndsTheMidlet() {
        // The first byte of record 1 counts activations; one start makes it 1.
        assertEquals(1, RecordStorage.readRecord("CHESS_DEMO", 1)[0]);
        assertEquals(false, AppState.ready);

        playDemo();
        // Only the trial's play time leads to 97; 6 s bounds that wait.
        assertTrue("time is up", Emulator.waitForScreen(97, 6000));
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue(Emulator.waitForScreen(6, 3000));

        playDemo();
        // a new game from the in-game menu ends the trial's game
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue(Emulator.waitForScreen(31, 3000));
        // Item 6 of the in-game menu leads to 36, and choice 1 ends the game with 98.
        Emulator.choose(6);
        assertTrue(Emulator.waitForScreen(36, 3000));
        Emulator.choose(1);
        assertTrue(Emulator.waitForScreen(98, 3000));
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue(Emulator.waitForScreen(6, 3000));

        // Item 6 of the main menu leads to the buy screen (160); FIRE there ends the MIDlet.
        Emulator.choose(6);
        assertTrue(Emulator.waitForScreen(160, 3000));
        Emulator.press(Emulator.FIRE);
        Emulator.sleep(500);
        assertNull(AppState.midlet);
    }
}
