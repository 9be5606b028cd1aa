/*
 * Drives the running MIDlet through the emulator to check that options and themes persist in the
 * record store, that help and about screens open and close, and that hiding or pausing the app is
 * handled. The tests share one session started once by start(). NAME_ASCENDING runs them
 * alphabetically, so helpPagesAndAbout runs first and pauseAndResume runs last. Each of the first
 * two ends back on screen 6, the main menu, where the next test begins; pauseAndResume leaves a
 * game open.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Jobs 7, 8, 10 and 11: settings and themes kept in the record store, help and about, sounds, and
 * pause and resume as the host calls them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {

    @BeforeClass
    public static void start() {
        Emulator.startToMainMenu();
    }

    /**
     * Presses the right soft key, then fails with the expected screen number if that screen is not
     * shown within 3 seconds.
     */
    private static void back(int screen) {
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue("back to " + screen, Emulator.waitForScreen(screen, 3000));
    }

    /**
     * Selects menu item itemId, then fails unless the given screen appears within 3 seconds.
     */
    private static void open(int itemId, int screen) {
        Emulator.choose(itemId);
        assertTrue("screen " + screen, Emulator.waitForScreen(screen, 3000));
    }

    @Test
    public void optionsAndThemesAreKeptInTheRecordStore() throws Exception {
        open(1, 14);
        open(0, 15);
        Emulator.select(0);
        Emulator.press(Emulator.RIGHT);
        assertTrue("sound on", History.soundEnabled);
        assertTrue("its sound plays", AppState.lastInputTime > System.currentTimeMillis());
        // the first sound starts the host's sound system, which may hold the frame a while; a key
        // pressed before that frame ends is dropped
        int frame = GameStore.frameCount;
        // Polls every 20 ms until the frame counter moves, giving up after 100 tries, about 2
        // seconds.
        for (int i = 0; i < 100 && GameStore.frameCount == frame; i++) {
            Emulator.sleep(20);
        }
        Emulator.press(Emulator.LEFT);
        assertFalse(History.soundEnabled);
        // Items 2, 3 and 4 are each switched once with RIGHT; the values are checked only after
        // reloading from the record store below.
        Emulator.select(2);
        Emulator.press(Emulator.RIGHT);
        Emulator.select(3);
        Emulator.press(Emulator.RIGHT);
        Emulator.select(4);
        Emulator.press(Emulator.RIGHT);
        back(14);

        assertEquals("the JAD names no theme", 2, Config.currentTheme());
        // From the top of screen 16, two DOWNs and FIRE show screen 17 with theme 1 already
        // applied; choosing item 1 there keeps it and returns to 14.
        open(1, 16);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitForScreen(17, 3000));
        assertEquals(1, Config.currentTheme());
        Emulator.choose(1);
        assertTrue(Emulator.waitForScreen(14, 3000));
        open(1, 16);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitForScreen(17, 3000));
        assertEquals(2, Config.currentTheme());
        // Choosing item 0 on screen 17 goes back to 16 and restores the previous theme, 1.
        Emulator.choose(0);
        assertTrue(Emulator.waitForScreen(16, 3000));
        assertEquals("reverted", 1, Config.currentTheme());
        back(14);
        back(6);

        // Clearing memory before reading the record back shows the values were written to storage,
        // not just held in fields.
        History.clear();
        History.load(RecordStorage.openRecordStream("kasparov.dat", 2));
        assertTrue(History.altPieceSet);
        assertFalse(History.showHints);
        assertTrue(History.turnBoard);
        assertEquals(1, History.themeIndex);
        assertFalse(History.soundEnabled);
    }

    @Test
    public void helpPagesAndAbout() {
        open(2, 18);
        open(0, 19);
        for (int page = 0; page < 4; page++) {
            // Help pages 0 to 3 open screens 20 to 23.
            open(page, 20 + page);
            back(19);
        }
        back(18);
        open(2, 24);
        open(0, 25);
        back(24);
        open(1, 26);
        back(24);
        back(18);
        open(3, 27);
        back(18);
        open(4, 28);
        back(18);
        back(6);

        open(3, 29);
        String about = TextFormatter.getString(114);
        assertTrue(about, about.indexOf("1.0.0") != -1 && about.indexOf("283") != -1);
        back(6);
    }

    @Test
    public void pauseAndResume() throws Exception {
        Display display = Display.getDisplay(AppState.midlet);
        // Showing another Form hides the canvas; within 500 ms its state must be 7.
        display.setCurrent(new Form(""));
        Emulator.sleep(500);
        assertEquals("banner", 7, GameCanvas.gameState);
        display.setCurrent(GameCanvas.instance);
        Emulator.sleep(300);
        Emulator.press(Emulator.DOWN);
        assertEquals(1, GameCanvas.gameState);
        assertTrue(Emulator.waitForScreen(6, 3000));

        Emulator.playComputer();
        assertTrue(GameStore.timedMode);
        // Calls pauseApp and startApp the way the host would.
        MIDletBridge.getMIDletAccess(AppState.midlet).pauseApp();
        Emulator.sleep(300);
        assertTrue(GameCanvas.paused);
        MIDletBridge.getMIDletAccess(AppState.midlet).startApp();
        assertTrue("leaving the board opens the in-game menu", Emulator.waitForScreen(31, 3000));
        assertFalse(GameCanvas.paused);
    }
}
