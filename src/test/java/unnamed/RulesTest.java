/*
 * Checks the rules on positions set up directly in GameController.position, without key presses.
 * Helpers place pieces, test a move against MoveGen's list for its source square, and play moves
 * through GameController.pushMove. The end of each game is then read from Cursor.displayMode.
 * Other tests walk the search tree of Search.nodes, decode book moves with MoveDecoder, and call
 * Search.iterativeSearch at fixed levels.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the game rests on: legal moves (MoveGen, Board), each end of a game
 * (GameController.pushMove's check), the search's moves and answer within its level, and the
 * book's moves.
 */
public class RulesTest {

    @BeforeClass
    public static void start() {
        Emulator.start("target/chess.jad");
        assertTrue(Emulator.waitForScreen(1, 20000));
    }

    @Before
    public void newGame() {
        // Each test starts from a fresh game in mode 0.
        GameController.mode = 0;
        GameController.reset();
    }

    /** Empties the board and puts pieces such as "Ke1 ra8": upper case white, lower case black. */
    private static void place(String pieces, boolean whiteToMove) {
        Board b = GameController.position;
        for (int i = 0; i < 64; i++) {
            b.squares[i] = 0;
        }
        // Entries are four characters, such as "Ke1 " with the letter, the square and a space;
        // indexOf plus one gives 1 for a pawn up to 6 for a king.
        for (int i = 0; i < pieces.length(); i += 4) {
            char c = pieces.charAt(i);
            int piece = "PNBRQK".indexOf(Character.toUpperCase(c)) + 1;
            b.squares[Emulator.square(pieces.substring(i + 1, i + 3))] = (byte) (Character.isUpperCase(c) ? piece : -piece);
        }
        b.whiteToMove = whiteToMove;
        // All four castling rights are set whatever the pieces are, so the castling tests need
        // only put the king and rooks home.
        b.queenSideCastleWhite = b.kingSideCastleWhite = b.queenSideCastleBlack = b.kingSideCastleBlack = true;
        b.enPassantSquare = -1;
        b.halfMoveClock = 0;
    }

    private static boolean legal(String move) {
        MoveGen.generateMovesFrom(Emulator.square(move.substring(0, 2)));
        int to = Emulator.square(move.substring(2, 4));
        // Every generated move starts on the given square, so only its target byte needs checking.
        for (int i = 0; i < Packing.legalMoveCount; i++) {
            if (Packing.getLowByte(Packing.legalMoves[i]) == to) {
                return true;
            }
        }
        return false;
    }

    private static short packed(String move) {
        return Packing.pack(Emulator.square(move.substring(0, 2)), Emulator.square(move.substring(2, 4)));
    }

    private static void play(String moves) {
        // Moves are five characters apart, such as "e2e4 "; each must be legal before it is
        // pushed.
        for (int i = 0; i < moves.length(); i += 5) {
            String m = moves.substring(i, i + 4);
            assertTrue(m, legal(m));
            GameController.pushMove(packed(m), -1, true, true);
        }
    }

    private static int countMoves() {
        int n = 0;
        for (int sq = 0; sq < 64; sq++) {
            MoveGen.generateMovesFrom(sq);
            n += Packing.legalMoveCount;
        }
        return n;
    }

    @Test
    public void legalMovesKeepTheKingSafe() {
        // The starting position has 20 legal moves: 16 pawn moves and 4 knight moves.
        assertEquals(20, countMoves());
        place("Ke1 Be2 re8 ka8", true);
        assertFalse("pinned bishop", legal("e2d3"));
        place("Ke1 rd8 ka8", true);
        assertFalse(legal("e1d1"));
        assertTrue(legal("e1f1"));
    }

    @Test
    public void castlingBothWaysButNotThroughCheck() {
        place("Ke1 Ra1 Rh1 ke8", true);
        assertTrue(legal("e1g1"));
        assertTrue(legal("e1c1"));
        play("e1g1");
        assertEquals(4, GameController.position.squares[Emulator.square("f1")]);
        assertEquals(0, GameController.position.squares[Emulator.square("h1")]);
        // Castling is named with "o-o".
        assertTrue(GameController.moveNames[0].startsWith("o-o"));
        place("Ke1 Ra1 Rh1 ke8 rf8", true);
        assertFalse(legal("e1g1"));
        assertTrue(legal("e1c1"));
    }

    @Test
    public void enPassantTakesThePawnBeside() {
        place("Ke1 Pe5 ke8 pd7", false);
        play("d7d5");
        assertTrue(legal("e5d6"));
        play("e5d6");
        assertEquals(0, GameController.position.squares[Emulator.square("d5")]);
        assertEquals(1, GameController.position.squares[Emulator.square("d6")]);
    }

    @Test
    public void pawnPromotesToQueen() {
        place("Ke1 Pa7 kh8", true);
        play("a7a8");
        assertEquals(5, GameController.position.squares[Emulator.square("a8")]);
        // The new queen on a8 gives check to h8 along the empty eighth rank.
        assertTrue(GameController.moveNames[0].endsWith("=Q+"));
        assertTrue(Cursor.whiteMarks);
    }

    @Test
    public void eachEndOfGame() {
        play("f2f3 e7e5 g2g4 d8h4");
        assertEquals("white is mated", 5, Cursor.displayMode);
        assertTrue(GameController.moveNames[3].endsWith("#"));

        newGame();
        place("Kb6 Qc5 ka8", true);
        play("c5c7");
        assertEquals("black is stalemated", 6, Cursor.displayMode);

        newGame();
        // The knights go out and back twice, so the starting position returns after 4 and after 8
        // half-moves; the eighth is its third time.
        play("g1f3 g8f6 f3g1 f6g8 g1f3 g8f6 f3g1");
        assertEquals(0, Cursor.displayMode);
        play("f6g8");
        assertEquals("threefold repetition", 4, Cursor.displayMode);

        newGame();
        place("Ke1 Pa2 ke8", true);
        // Two king moves take the clock from 98 to 100.
        GameController.position.halfMoveClock = 98;
        play("e1d1");
        assertEquals(0, Cursor.displayMode);
        play("e8d8");
        assertEquals("fifty moves", 3, Cursor.displayMode);

        newGame();
        place("Ke1 Nb1 ke8 pa3", true);
        // The knight takes the last black pawn and leaves king and knight against a bare king.
        play("b1a3");
        assertEquals("too little material", 9, Cursor.displayMode);

        newGame();
        // One more move reaches 500.
        GameController.moveCount = GameController.ply = 499;
        play("g1f3");
        assertEquals("500 moves", 14, Cursor.displayMode);
    }

    /** The search's move at this node, packed as Search.iterativeSearch packs it. */
    private static short searched(ChessEngine node) {
        // currentSquare holds the square times 16 plus a direction index, and the target lies
        // currentIndex steps along that direction.
        int from = node.currentSquare / 16;
        return Packing.pack(from, from + node.currentIndex * ChessEngine.squareDirections[node.currentSquare % 16]);
    }

    /** Whether the search, after this move of the side to move, tries that reply. */
    private static boolean searchTriesReply(String move, String reply) {
        // Nodes 0, 1 and 2 hold the position, its child after the move, and the grandchild after
        // the reply.
        ChessEngine root = Search.nodes[0], child = Search.nodes[1];
        root.copyFrom(GameController.position);
        root.computeAttacks();
        root.resetSearch(false);
        while (root.searchMove(child)) {
            if (searched(root) == packed(move)) {
                child.computeAttacks();
                child.resetSearch(false);
                while (child.searchMove(Search.nodes[2])) {
                    if (searched(child) == packed(reply)) {
                        return true;
                    }
                }
                return false;
            }
        }
        // The move must be one the root generates.
        throw new AssertionError(move);
    }

    @Test
    public void theSearchCastlesOnlyWhileTheRookIsHome() {
        place("Ke1 Rh1 ke8 ng3", false);
        assertTrue(searchTriesReply("g3f5", "e1g1"));
        // With the h1 rook taken, e1g1 must not be tried.
        assertFalse("the rook is taken", searchTriesReply("g3h1", "e1g1"));
    }

    @Test
    public void bookMovesDecodeOnTheBoard() {
        byte[] board = new byte[64];
        board[Emulator.square("e5")] = 1;
        assertEquals("a push from the fifth rank", packed("e5e6"), MoveDecoder.decodeMove(board, 0));
        board[Emulator.square("d5")] = -1;
        // With a black pawn beside it on d5, the same pawn decodes its 0x80 move as the en passant
        // capture.
        assertEquals("en passant", packed("e5d6"), MoveDecoder.decodeMove(board, 0x80));
    }

    @Test
    public void searchAnswersWithinItsLevel() {
        GameController.moveCount = 20;
        Search.bookEndMove = 0;
        place("Kg1 Pe4 kg8 qd5 pa7", true);
        GameController.level = 0;
        assertEquals("the lowest level takes the queen", packed("e4d5"), Search.iterativeSearch());

        place("Kg1 Ra1 Pf2 Pg2 Ph2 kg8 pf7 pg7 ph7", true);
        GameController.level = 1;
        // searchStart is set just before searching, and the answer must come within six seconds.
        long start = Search.searchStart = System.currentTimeMillis();
        // Ra8 mates, because the black king is boxed in by its own pawns on f7, g7 and h7.
        assertEquals("level 1 sees the mate", packed("a1a8"), Search.iterativeSearch());
        assertTrue(System.currentTimeMillis() - start < 6000);
    }
}
