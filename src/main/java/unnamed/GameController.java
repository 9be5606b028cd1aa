/*
 * Holds the running game as static state and drives it. loadResources allocates the engine tables
 * and steps a load counter. update reads pressed keys into cursor, undo or search actions, and
 * pushMove applies a move to position and records it. Three arrays stay aligned by ply: moveStack
 * holds each move's packed metadata, moveNames its display text, and positionHashes the key after
 * it, with index 0 the start position. Undo never unmakes moves; it shortens the stack and
 * rebuilds position by replaying from startPosition.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameController {

    public static final Board startPosition = new Board();

    /**
     * Entries are the metadata returned by makeMove; only bits 8..13 (from) and the low six bits
     * (to) are read back.
     */
    public static short[] moveStack;
    public static String[] moveNames;

    public static Board position = new Board();
    /**
     * Index n is the key after n moves, so 501 slots cover the start position plus the 500-move
     * limit.
     */
    public static long[] positionHashes = new long[501];

    public static int moveCount;
    public static int ply;
    /**
     * 1: engine plays white, 2: engine plays black, 3: two players; other values are not game
     * modes, so the undo key and commitPending do nothing and saveGame writes nothing.
     */
    public static int mode;
    public static int level;
    public static boolean ready = false;
    public static int loadStage = 0;

    public static boolean busy = false;

    static {
        // Builds a five-character level string in step with option values 0 to 4, one character
        // per option.
        Engine.levelNames = "";
        Engine.levelNames += 'd';
        Engine.optionValues[0] = 0;
        Engine.levelNames += 'e';
        Engine.optionValues[1] = 1;
        Engine.levelNames += 'f';
        Engine.optionValues[2] = 2;
        Engine.levelNames += 'g';
        Engine.optionValues[3] = 3;
        Engine.levelNames += 'h';
        Engine.optionValues[4] = 4;
    }

    public static void loadResources() {
        moveStack = new short[500];
        moveNames = new String[500];

        // The five max steps leave 5, and adding 16 gives 21 search nodes.
        int nodeCount = 0;

        nodeCount = Math.max(nodeCount, 1);
        nodeCount = Math.max(nodeCount, 2);
        nodeCount = Math.max(nodeCount, 3);
        nodeCount = Math.max(nodeCount, 4);
        nodeCount = Math.max(nodeCount, 5);
        nodeCount += 16;

        // Each stage bump is followed by a forced repaint, so the loading screen is drawn before
        // the next allocation starts.
        loadStage = 1;
        GameCanvas.instance.repaint();
        GameCanvas.instance.serviceRepaints();

        Search.nodes = new ChessEngine[nodeCount];

        int i = 0;
        while (i < Search.nodes.length) {
            Search.nodes[i] = new ChessEngine();
            ++i;
        }

        loadStage = 2;
        GameCanvas.instance.repaint();
        GameCanvas.instance.serviceRepaints();

        Packing.legalMoves = new short[250];
        ChessEngine.savedBoard = new byte[120];
        ChessEngine.historyTable = new short[8192];

        loadStage = 3;
        GameCanvas.instance.repaint();
        GameCanvas.instance.serviceRepaints();

        int cell;
        BoardMap.squareToCell = new byte[64];
        BoardMap.cellToSquare = new byte[120];

        i = 0;
        while (i < BoardMap.cellToSquare.length) {
            // Cells left at -1 are mailbox border cells with no 0..63 square.
            BoardMap.cellToSquare[i] = -1;
            ++i;
        }

        // map 0..63 squares onto the 10x12 mailbox board and back
        i = 0;
        while (i < BoardMap.squareToCell.length) {
            // Square 0 (a1) maps to cell 21, and square 63 (h8) to 21 + 7 + 70 = 98, which leaves
            // two border rows above and below and one border column on each side.
            cell = 21 + i % 8 + i / 8 * 10;
            BoardMap.squareToCell[i] = (byte) cell;
            BoardMap.cellToSquare[cell] = (byte) i;
            ++i;
        }

        loadStage = 4;
        GameCanvas.instance.repaint();
        GameCanvas.instance.serviceRepaints();

        MoveGen.pieceBoard = new byte[120];
        MoveGen.tempBoard = new byte[120];
        MoveGen.scratchState = new Board();

        i = 0;
        while (i < 120) {
            MoveGen.tempBoard[i] = 10;
            MoveGen.pieceBoard[i] = 10;
            ++i;
        }
        loadStage = 5;
        GameCanvas.instance.repaint();
        GameCanvas.instance.serviceRepaints();

        OpeningBook.load();
    }

    public static void update() {
        // With cheats on, this key shows message 151 and skips all other input for this call.
        if (AppState.cheatsEnabled && (GameCanvas.pressedBits & 32768) != 0) {
            showMessage(151);
            return;
        }

        // The engine is started only when it is idle, no result is showing and the side to move is
        // the engine's, and the cursor is locked meanwhile.
        if (!SearchThread.isRunning() && Cursor.displayMode == 0 && isComputerGame()) {
            boolean computerWhite = (mode == 1);

            if (computerWhite == position.whiteToMove) {
                SearchThread.start();
                Cursor.setEnabled(false);
            }
        }

        // Each direction merges several key bits, so more than one key can steer the cursor the
        // same way.
        boolean left = (GameCanvas.pressedBits & 0x1044) != 0;
        boolean right = (GameCanvas.pressedBits & 0x4108) != 0;
        boolean up = (GameCanvas.pressedBits & 0x141) != 0;
        boolean down = (GameCanvas.pressedBits & 0x5002) != 0;
        boolean deselect = (GameCanvas.pressedBits & 0x20) != 0;
        boolean confirm = (GameCanvas.pressedBits & 0x10) != 0 || (GameCanvas.pressedBits & 0x40000) != 0;

        // One action is taken per call, in this order: undo, then confirm while the engine
        // searches, then cursor input.
        if ((GameCanvas.pressedBits & 0x10000) != 0 && isGameMode()) {
            undo();
        } else if (SearchThread.isRunning() && confirm) {
            Search.prepareIteration();
        } else if ((left || right || up || down || confirm || deselect) && Cursor.enabled && Cursor.displayMode == 0) {
            if (confirm) {
                Cursor.onSelect();
            } else if (deselect) {
                Cursor.cancelSelection();
            } else {
                int dx = 0;
                int dy = 0;

                if (left) dx--;
                if (right) dx++;
                // Up raises the rank; on a flipped board both axes are reversed, so the keys still
                // follow the screen.
                if (up) dy++;
                if (down) dy--;

                if (Cursor.flipped) {
                    dx = -dx;
                    dy = -dy;
                }

                Cursor.moveSelection(dx, dy);

                // The cursor moves only when moveSelection leaves a hover square other than -1.
                if (Cursor.hoverSquare != -1) {
                    Cursor.setCursor(Cursor.hoverSquare);
                }
            }
        }

        if ((GameCanvas.pressedBits & 0x80000) != 0) {
            showMessage(31);
            // Adds the current score into scoreOffset and turns the offset on; a search whose flag
            // is set is also told it stopped at the first depth.
            Search.scoreOffset += Search.currentScore;
            Search.useScoreOffset = true;
            if (Search.searchFlag) {
                Search.stoppedAtFirstDepth = true;
            }
        }

        Cursor.expireHighlight();
    }

    public static void paint(Graphics graphics) {
        Cursor.paint(graphics);
    }

    public static void requestRedraw() {
        Cursor.redrawAll = true;
    }

    /**
     * Clears counters and the book end marker, and stores the start position's key at index 0 for
     * repetition checks.
     */
    public static void reset() {
        moveCount = 0;
        ply = 0;
        Search.bookEndMove = -1;
        Cursor.reset();
        position.copyFrom(startPosition);
        positionHashes[0] = position.computeKey();
    }

    /**
     * Same as restartGame, but the level is set before the state is refreshed and saved.
     */
    public static void startGame(int gameLevel) {
        reset();
        level = gameLevel;
        updateState();
        saveGame();
    }

    public static void refreshView() {
        updateState();
    }

    public static void restartGame() {
        reset();
        updateState();
        saveGame();
    }

    public static void updateView() {
        updateState();
    }

    public static void notifyDisplay() {
        AppState.setSoftkeys(AppState.leftMenuCommand,
                AppState.rightMenuCommand);
    }

    public static void updateState() {
        // busy is true exactly while displayMode is 1 to 9.
        busy = (Cursor.displayMode == 1 || Cursor.displayMode == 2 || Cursor.displayMode == 3 || Cursor.displayMode == 4 || Cursor.displayMode == 5 ||
                Cursor.displayMode == 6 || Cursor.displayMode == 7 || Cursor.displayMode == 8 || Cursor.displayMode == 9);

        int from = -1;
        int to = -1;

        // The last stored move gives the arrow squares; with no moves both stay -1.
        if (moveCount > 0) {
            short packedMove = moveStack[moveCount - 1];
            from = packedMove >> 8 & 63;
            to = packedMove & 63;
        }

        Cursor.setArrow(from, to);

        // A nonzero displayMode means play has stopped, so input stays off and the flip is left as
        // it was.
        if (Cursor.displayMode != 0) {
            Cursor.setEnabled(false);
            return;
        }

        boolean prevFlip = Cursor.flipped;

        switch (mode) {
            case 1:
                Cursor.flipped = true;
                Cursor.setEnabled(!position.whiteToMove);
                break;
            case 2:
                Cursor.flipped = false;
                Cursor.setEnabled(position.whiteToMove);
                break;
            case 3:
                // In two-player mode the board turns to face black only when History.turnBoard is
                // set.
                Cursor.flipped = (!position.whiteToMove && History.turnBoard);
                Cursor.setEnabled(true);
                break;
            default:
                break;
        }

        // A changed orientation moves every square on screen, so all 64 bits of dirtyMask are set.
        if (Cursor.flipped != prevFlip) {
            Cursor.dirtyMask = -1L;
        }
    }

    /**
     * Rebuilds position by replaying moveStack[0..moveCount). Callers lower ply to moveCount
     * first, so ply never equals a replayed index and pushMove leaves hashes, names and the stack
     * as they are; only the final move runs the end check and, if asked, the sound.
     */
    private static void replayMoves(boolean playSound) {
        Cursor.redrawAll = true;
        position.copyFrom(startPosition);

        // replay the whole move stack from the start position
        int i = 0;
        while (i < moveCount) {
            short packedMove = moveStack[i];
            int from = packedMove >> 8 & 63;
            int to = packedMove & 63;
            // Stored entries are metadata, so they are repacked from their from/to fields before
            // makeMove sees them again.
            int move = Packing.pack(from, to);
            boolean isLastMove = (i == moveCount - 1);
            boolean isSoundMove = playSound && isLastMove;
            pushMove(move, i, isSoundMove, isLastMove);
            ++i;
        }

        updateState();
    }

    public static void pushMove(int move, int targetPly, boolean playSound, boolean checkEnd) {

        // -1 is a rejected move: an error sound plays and nothing changes.
        if (move == -1) {
            AppState.scheduleSound(131078);
            return;
        }

        int moveMeta = position.makeMove(move);
        Cursor.dirty = true;

        if (playSound) {
            // Bit 16 of the metadata flags castling, which picks a different sound.
            boolean isCastle = (moveMeta & 65536) != 0;
            AppState.scheduleSound(isCastle ? 131079 : 131076);
        }

        // The key is written only for a new move (targetPly -1) or when replay reaches the current
        // ply; slot ply+1 holds the position after this move.
        if (ply == targetPly || targetPly == -1) {
            positionHashes[ply + 1] = position.computeKey();
        }

        // targetPly == -1 marks a new move rather than a replayed one
        if (targetPly == -1) {
            moveStack[moveCount++] = (short) moveMeta;
        }

        // checkStatus runs before updateState, so an ending it sets is already in displayMode and
        // updateState keeps the cursor disabled.
        if (checkEnd) {
            checkStatus();
        }

        if (targetPly == -1) {
            updateState();
        }

        if (ply == targetPly || targetPly == -1) {
            // The name is stored at the old ply before ply advances, so moveNames[i] is the text
            // of move i.
            moveNames[ply] = Cursor.formatMove(moveMeta);
            ++ply;
            saveGame();
        }
    }

    public static void commitPending() {
        if (isGameMode()) {
            // Plays the selected square to the cursor square as a new move with sound and end
            // check; the selection is cleared before the move is made.
            short move = Packing.pack(Cursor.selectedSquare, Cursor.cursorSquare);
            Cursor.selectedSquare = -1;
            pushMove(move, -1, true, true);
        }
    }

    private static boolean isGameMode() {
        if (mode == 1 || mode == 2 || mode == 3) {
            return true;
        }
        return false;
    }

    public static boolean isComputerGame() {
        if (mode == 1 || mode == 2) {
            return true;
        }
        return false;
    }

    public static int getFullMoveCount() {
        // 3 plies give (3+1)/2 = 2 rows, the second holding only white's move.
        return (moveCount + 1) / 2;
    }

    public static String getMoveName(int index, boolean white) {
        // Row 1's black move is ply 1*2+1 = 3; plies not yet played give an empty string.
        int moveIndex = index * 2 + (white ? 0 : 1);

        if (moveIndex < moveCount) {
            return moveNames[moveIndex];
        }
        return "";
    }

    private static void checkStatus() {
        // Checks run only while no result is shown; mate or stalemate set above leaves displayMode
        // nonzero, so it takes priority over the draw rules below.
        if (Cursor.displayMode != 0) {
            return;
        }

        boolean noMoves = !MoveGen.hasAnyMove();

        // In check with no legal move is mate: status 1 when black is to move, 5 when white is; in
        // check with moves left only a sound plays.
        if (MoveGen.isCurrentKingAttacked()) {
            if (!position.whiteToMove) {
                Cursor.showWhiteMarks();
                if (!noMoves) {
                    AppState.scheduleSound(131077);
                } else {
                    setStatus(1);
                }
            } else {
                Cursor.showBlackMarks();
                if (!noMoves) {
                    AppState.scheduleSound(131077);
                } else {
                    setStatus(5);
                }
            }
        } else {
            Cursor.clearMarks();
            if (noMoves) {
                // No legal move and no check is stalemate: 2 with white to move, 6 with black.
                setStatus(position.whiteToMove ? 2 : 6);
            }
        }

        if (Cursor.displayMode == 0) {
            // Reaching 500 moves fills moveStack, so the game ends with status 14.
            if (moveCount == 500) {
                setStatus(14);
            } else if (isRepetition()) {
                setStatus(position.whiteToMove ? 4 : 8);
            } else if (position.isFiftyMoveDraw()) {
                setStatus(position.whiteToMove ? 3 : 7);
            } else if (isInsufficientMaterial()) {
                setStatus(9);
            }
        }

        if (isGameMode() && Cursor.displayMode != 0) {
            showMessage(34);
        }
    }

    /**
     * Any status set here stops input and forces a redraw; later updateState calls keep the cursor
     * off while it stays nonzero.
     */
    public static void setStatus(int status) {
        Cursor.displayMode = status;
        Cursor.setEnabled(false);
        Cursor.dirty = true;
    }

    // threefold repetition of the current position
    private static boolean isRepetition() {
        // The current key sits at index moveCount; each earlier index with the same key adds one,
        // so two earlier matches make three occurrences.
        long lastHash = positionHashes[moveCount];
        int repetitions = 1;

        for (int i = moveCount; i > 0; --i) {
            if (lastHash != positionHashes[i - 1]) {
                continue;
            }

            ++repetitions;
            if (repetitions >= 3) {
                return true;
            }
        }
        return false;
    }

    private static boolean isInsufficientMaterial() {
        boolean insufficient = false;

        int whiteBishops = 0;
        int whiteKnights = 0;
        int whiteMajorPieces = 0;
        int blackBishops = 0;
        int blackKnights = 0;
        int blackMajorPieces = 0;

        int whiteBishopSquare = -1;
        int blackBishopSquare = -1;

        // pawns are counted with rooks and queens: any of them leaves mating material
        for (int sq = 0; sq < 64; ++sq) {
            // Positive codes are white, negative black; any code outside ±1..±5 is not counted.
            int piece = position.squares[sq];

            switch (piece) {
                case -5:
                case -4:
                case -1:
                    blackMajorPieces++;
                    break;
                case -3:
                    blackBishops++;
                    blackBishopSquare = sq;
                    break;
                case -2:
                    blackKnights++;
                    break;
                case 1:
                case 4:
                case 5:
                    whiteMajorPieces++;
                    break;
                case 2:
                    whiteKnights++;
                    break;
                case 3:
                    whiteBishops++;
                    whiteBishopSquare = sq;
                    break;
                default:
                    break;
            }
        }

        // Drawn cases: bare kings, a single knight or bishop against a bare king on either side,
        // and the bishop case below.
        if (whiteBishops == 0 && whiteKnights == 0 && whiteMajorPieces == 0 && blackBishops == 0 && blackKnights == 0 && blackMajorPieces == 0) {
            insufficient = true;
        }

        if (whiteBishops == 0 && whiteKnights == 0 && whiteMajorPieces == 0 && blackMajorPieces == 0 && blackBishops + blackKnights == 1) {
            insufficient = true;
        }

        if (blackBishops == 0 && blackKnights == 0 && blackMajorPieces == 0 && whiteMajorPieces == 0 && whiteBishops + whiteKnights == 1) {
            insufficient = true;
        }

        // one bishop each, both on squares of the same color
        if (whiteBishops == 1 && whiteKnights == 0 && whiteMajorPieces == 0 && blackBishops == 1 && blackKnights == 0 && blackMajorPieces == 0 &&
                BoardSquares.getSquareColor(whiteBishopSquare) == BoardSquares.getSquareColor(blackBishopSquare)) {
            insufficient = true;
        }

        return insufficient;
    }

    public static void undo() {
        // With the engine playing white, its first move cannot be taken back, so at least one move
        // must remain.
        int minMoves = (mode == 1) ? 1 : 0;

        if (moveCount > minMoves) {

            SearchThread.stop();
            Cursor.cancelSelection();

            // against the engine, also take back the engine's reply
            if (mode != 3) {
                boolean computerWhite = (mode == 1);
                // It is the human's turn when the side to move is not the engine's, so the
                // engine's reply is removed too; mode 2 with four moves and white to move leaves
                // two.
                if (position.whiteToMove != computerWhite) {
                    moveCount--;
                    ply--;
                }
            }

            // Only the counts shrink here; replayMoves then rebuilds position, and stack entries
            // above moveCount are overwritten by later moves.
            moveCount--;
            ply--;
            Cursor.displayMode = 0;
            replayMoves(false);
            saveGame();

            // Clears the score offset and search flags, so values from the undone line are not
            // carried forward.
            Search.searchFlag = false;
            Search.useScoreOffset = false;
            Search.scoreOffset = 0;
            Search.currentScore = 0;
            Search.stoppedAtFirstDepth = false;
        }
    }

    public static void showMessage(int messageId) {
        Engine.navigateTo(messageId);
        GameStore.resume();
    }

    /**
     * Takeback is offered only when no result is showing and, against the engine, only on the
     * human's turn.
     */
    public static boolean canTakeBack() {
        if (Cursor.displayMode != 0) {
            return false;
        }

        switch (mode) {
            case 1:
            case 2:
                boolean computerWhite = (mode == 1);
                if (position.whiteToMove != computerWhite) {
                    return true;
                }
                return false;
            default:
                return true;
        }
    }

    /**
     * Engine games and two-player games go through different GameStore calls; other modes save
     * nothing.
     */
    private static void saveGame() {
        switch (mode) {
            case 1:
            case 2:
                GameStore.saveGame(true);
                break;
            case 3:
                GameStore.saveBackup(true);
                break;
            default:
                break;
        }
    }

}
