package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 5 and 6: the in-game menu's entries, and a saved game that is continued or started again.
 */
public class MenuTest {

    @BeforeClass
    public static void start() {
        Emulator.startToMainMenu();
    }


    /**
     * The right soft key opens screen 31, the in-game menu. Its entries are: 0 take back, 1 quit,
     * 2 help, 3 settings, 4 back to the game, 5 move list, 6 new game.
     */
    private static void openMenu() {
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue(Emulator.waitForScreen(31, 3000));
    }

    /** From the board, the in-game menu's quit, answered yes, to the main menu. */
    private static void quitToMainMenu() {
        openMenu();
        Emulator.choose(1);
        assertTrue(Emulator.waitForScreen(32, 3000));
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitForScreen(6, 3000));
    }

    /** From the main menu, play, which asks first when a game is saved. */
    private static void playToSavedGamePrompt() {
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitForScreen(7, 3000));
        Emulator.press(Emulator.FIRE);
        // Screen 8 is the prompt shown because a game is saved.
        assertTrue(Emulator.waitForScreen(8, 3000));
    }

    /**
     * In the menu's sub-screens the right soft key goes back.
     */
    private static void backTo(int screen) {
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue(Emulator.waitForScreen(screen, 3000));
    }

    @Test
    public void inGameMenuAndSavedGame() {
        Emulator.playComputer();
        Emulator.move("e2e4");
        assertTrue(Emulator.waitForMoves(2));

        openMenu();
        Emulator.choose(5);
        assertTrue("move list", Emulator.waitForScreen(33, 3000));
        backTo(31);
        Emulator.choose(3);
        assertTrue("settings", Emulator.waitForScreen(14, 3000));
        backTo(31);
        Emulator.choose(2);
        assertTrue("help", Emulator.waitForScreen(18, 3000));
        backTo(31);
        Emulator.choose(4);
        assertTrue("back to the game", Emulator.waitForScreen(6, 3000));
        assertTrue(GameStore.timedMode);

        // taking back against the computer takes its answer back too
        openMenu();
        Emulator.choose(0);
        assertTrue(Emulator.waitForScreen(6, 3000));
        // Both plies are gone, the player's and the computer's.
        assertEquals(0, GameController.moveCount);
        Emulator.move("d2d4");
        assertTrue(Emulator.waitForMoves(2));
        String reply = GameController.moveNames[1];

        // quit to the main menu, then continue the saved game
        quitToMainMenu();
        assertFalse(GameStore.timedMode);
        // Clears the game in memory, so what follows must come from the save.
        GameController.reset();
        playToSavedGamePrompt();
        // Entry 1 continues the saved game.
        Emulator.choose(1);
        assertTrue(Emulator.waitForScreen(6, 3000));
        assertTrue(GameStore.timedMode);
        assertEquals(2, GameController.moveCount);
        assertEquals(" d2-d4", GameController.moveNames[0]);
        assertEquals(reply, GameController.moveNames[1]);
        assertEquals(1, GameController.position.squares[Emulator.square("d4")]);
        assertTrue(GameController.position.whiteToMove);

        // a new game from the menu asks twice, then for its options
        assertTrue(Emulator.newGameFromMenu());
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitForScreen(6, 3000));
        assertEquals(0, GameController.moveCount);

        // starting again over a saved game asks first
        Emulator.move("e2e4");
        assertTrue(Emulator.waitForMoves(2));
        quitToMainMenu();
        playToSavedGamePrompt();
        // Entry 0 starts again, which first asks on screen 9. Answering yes leads to the options.
        Emulator.choose(0);
        assertTrue(Emulator.waitForScreen(9, 3000));
        Emulator.choose(1);
        assertTrue(Emulator.waitForScreen(10, 3000));
    }
}
