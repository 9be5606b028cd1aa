package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 2: a game against the computer, played with the keys; the computer answers from its book,
 * then by searching.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

    /**
     * Both tests share one emulator. NAME_ASCENDING runs the game test first, so the second test
     * starts from its board.
     */
    @BeforeClass
    public static void start() {
        Emulator.startToMainMenu();
    }


    @Test
    public void playerMovesWithKeysAndComputerAnswers() {
        Emulator.playComputer();
        assertTrue(GameStore.timedMode);
        assertEquals(2, GameController.mode);

        // fire takes the e2 pawn under the cursor; with hints, up jumps to e3 and then e4
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitForMoves(2));
        assertEquals(" e2-e4", GameController.moveNames[0]);
        String reply = GameController.moveNames[1];
        // The reply must be one of these three book answers.
        assertTrue(reply, " e7-e5 c7-c5 e7-e6".indexOf(reply) != -1);
        assertEquals(Emulator.square(reply.substring(1, 3)), Cursor.arrowFrom);
        assertEquals(Emulator.square(reply.substring(4, 6)), Cursor.arrowTo);

        // out of the book the computer searches, and its move is one of the legal ones
        Emulator.move("d2d4");
        assertTrue(Emulator.waitForMoves(4));
        assertEquals(3, Search.bookEndMove);
        assertTrue(GameController.position.whiteToMove);
        assertEquals(0, Cursor.displayMode);
    }

    @Test
    public void theHighestLevelAsBlackMovesWhenAskedTo() {
        assertTrue(Emulator.newGameFromMenu());
        // RIGHT switches the side to black, DOWN moves to the level, and LEFT wraps to level 4.
        Emulator.press(Emulator.RIGHT); // black
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.LEFT); // the level before the first is the last
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitForScreen(6, 3000));
        assertEquals(1, GameController.mode);
        assertEquals(4, GameController.level);
        assertTrue(Cursor.flipped);

        // Playing as white, the computer opens from its book.
        assertTrue("the book's first move", Emulator.waitForMoves(1));
        Emulator.move("a7a6");
        // Gives the search time to start before fire asks for its move.
        Emulator.sleep(1000);
        assertTrue(SearchThread.isRunning());
        Emulator.press(Emulator.FIRE);
        // Three moves: the book's first, a7a6, and the forced answer.
        assertTrue("fire makes the computer move now", Emulator.waitForMoves(3));
    }
}
