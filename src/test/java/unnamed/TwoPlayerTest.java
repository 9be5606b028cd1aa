package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 4 and 3: two players on one phone play to a mate, take it back, and the end-of-game
 * notice (34) leads to each of 35's choices.
 */
public class TwoPlayerTest {

    @BeforeClass
    public static void start() {
        Emulator.startToMainMenu();
    }

    /**
     * Four half-moves ending in mate, so the move count reads 4 after it.
     */
    private static void foolsMate() {
        Emulator.move("f2f3");
        Emulator.move("e7e5");
        Emulator.move("g2g4");
        Emulator.move("d8h4");
    }

    @Test
    public void mateTakeBackAndTheChoicesAfterTheGame() {
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitForScreen(7, 3000));
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitForScreen(13, 3000));
        Emulator.press(Emulator.RIGHT); // hints off
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.RIGHT); // the board turns for black
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitForScreen(6, 3000));
        assertEquals(3, GameController.mode);
        assertFalse(History.showHints);
        Emulator.move("f2f3");
        assertTrue(Cursor.flipped);
        // '*' takes f2f3 back, so white is to move and the board turns back. The mate then starts
        // from the first move.
        Emulator.press('*');
        assertFalse(Cursor.flipped);

        foolsMate();
        assertEquals(4, GameController.moveCount);
        // Mode 5 follows the mate; taking it back returns to 0.
        assertEquals(5, Cursor.displayMode);
        assertTrue(GameController.moveNames[3].endsWith("#"));
        assertTrue(Emulator.waitForScreen(34, 3000));
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitForScreen(35, 3000));

        // look at the board, then take the mate back and give it again
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitForScreen(6, 3000));
        // The clock stays on while the board is shown after the mate.
        assertTrue(GameStore.timedMode);
        Emulator.press('*');
        assertEquals(3, GameController.moveCount);
        assertEquals(0, Cursor.displayMode);
        Emulator.move("d8h4");
        assertTrue(Emulator.waitForScreen(34, 3000));
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitForScreen(35, 3000));

        // a new game asks for its options again
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitForScreen(13, 3000));
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitForScreen(6, 3000));
        assertEquals(0, GameController.moveCount);
        assertTrue(GameStore.timedMode);

        // the main menu
        foolsMate();
        assertTrue(Emulator.waitForScreen(34, 3000));
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitForScreen(35, 3000));
        // UP then FIRE on 35 goes to the main menu, where the clock is off.
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitForScreen(6, 3000));
        assertFalse(GameStore.timedMode);
    }
}
