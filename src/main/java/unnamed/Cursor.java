/*
 * Keeps the board cursor, piece selection, legal-target highlights, a flashed square and a move
 * arrow, and paints the status bar, info bar, board and pieces from that state. Squares are
 * logical indices 0..63 with x = sq % 8 and y = sq / 8; toDisplayIndex turns a logical square into
 * a screen slot, with row 0 at the top and the whole board turned 180 degrees when flipped.
 * Setters such as setCursor, setPendingSquare, flushSelection and setArrow add the screen slots
 * they touch to dirtyMask, and paint takes that mask as paintMask, then draws the layers in a
 * fixed order so later ones sit on top. Input arrives through moveSelection, which finds a
 * hoverSquare, and onSelect, which selects a piece, collects its moves into legalMask, or commits
 * a move through GameController. layout and loadImages must run before the first paint, because
 * paint reads the positions and images they store.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Board cursor and board renderer for the game screen.
 */
public final class Cursor {
    /**
     * Incremented once per paint; pulseValue and expireHighlight count time in these frames.
     */
    private static int frameCounter = 0;
    /**
     * 0 during normal play; other values choose the result text in getResultTextId, and 1 or 5
     * turn the check suffix in formatMove into '#'.
     */
    public static int displayMode;
    public static boolean flipped;

    /**
     * Logical square of the cursor; reset and resetCursor start it at 12 when no moves exist.
     */
    public static int cursorSquare;
    /**
     * -1 until a direction is chosen; otherwise bit 0 and bit 1 lean the moveSelection scan, the
     * same encoding that directionBits produces.
     */
    public static int slideDirection = -1;
    /**
     * Set by moveSelection: -1 when no square was found, otherwise the square it picked.
     */
    public static int hoverSquare;
    /**
     * Frame index for the animated mode icons in drawStatusBar while a search runs.
     */
    public static int highlightPhase = 0;
    private static StringBuffer labelBuffer = new StringBuffer();
    /**
     * Logical square of the selected piece, or -1 when nothing is selected.
     */
    public static int selectedSquare = -1;
    /**
     * Logical squares of the arrow drawn by drawArrow; either one being -1 hides it.
     */
    public static int arrowFrom;
    public static int arrowTo;

    // Layout
    private static int topBarHeight;
    /**
     * Left edge of the board, which layout centres horizontally.
     */
    private static int boardX;
    private static int boardY = 30;
    private static int boardPixelWidth;
    private static int panelLeftX;
    /**
     * One sixth of the width of image 12; used as the spacing around the screen centre between the
     * two status panels.
     */
    private static int cellPad;
    private static int panelWidth;
    private static int panelY;
    private static int rowY;
    private static int leftPanelX;
    private static int rightPanelX;
    /**
     * Inset of the mode icons from the outer edges of their panels.
     */
    private static int gutter = 6;
    private static int rightIconWidth;
    private static int leftIconX;
    private static int rightIconX;
    private static int centerLabelX;
    private static int rightLabelX;

    public static boolean enabled = true;
    /** Set by GameStore when Engine's timed phase runs out. */
    public static boolean timeUp;
    /**
     * Set to force a full repaint on the next paint, which clears it again.
     */
    public static boolean redrawAll;
    /**
     * Forces the status bar to repaint on the next paint even without redrawAll.
     */
    public static boolean dirty;
    /**
     * Screen-slot bits of squares to repaint next frame; paint moves them into paintMask and
     * clears this field.
     */
    public static long dirtyMask;
    public static boolean fullRedraw;
    public static boolean needsRedraw;
    public static long paintMask;
    /**
     * Only the show and clear methods set these, and those methods never leave both set;
     * drawPieces marks value -6 for whiteMarks and +6 for blackMarks, and formatMove adds a check
     * suffix when either is set.
     */
    public static boolean whiteMarks = false;
    public static boolean blackMarks = false;

    /**
     * Logical-square bits of the selected piece's targets plus its own square; zero when nothing
     * is selected.
     */
    public static long legalMask;
    private static Image tallCheckMark;
    private static Image checkMark;
    public static Image selectionImage;
    private static Image pieceMarkers;

    /**
     * Square flashed with selectionImage, or -1; pendingTick records the frame it was last set.
     */
    private static int pendingSquare;
    private static int pendingTick;
    private static StringBuffer moveBuffer = new StringBuffer();

    /**
     * The fields are reset before the helpers run, so flushSelection dirties the old highlights
     * before legalMask is cleared, and resetCursor reads moveCount to place the cursor.
     */
    public static void reset() {
        displayMode = 0;
        cursorSquare = 12;
        selectedSquare = -1;
        enabled = true;
        redrawAll = true;
        pendingSquare = -1;
        arrowFrom = -1;
        arrowTo = -1;
        // Clears the move texts that drawInfoBar shows as the last move.
        for (int i = 0; i < GameController.moveNames.length; i++) GameController.moveNames[i] = null;
        clearMarks();
        flushSelection();
        resetCursor();
    }

    /**
     * Each image load is followed by Resources.release with the same id; image 35 uses the
     * one-argument loader.
     */
    public static void loadImages() {
        tallCheckMark = Loader.loadImage(13, 0);
        checkMark = Loader.loadImage(6, 0);
        selectionImage = Loader.loadImage(31, 0);
        Resources.release(1, 13);
        Resources.release(1, 6);
        Resources.release(1, 31);
        pieceMarkers = Loader.loadImage(35);
        Resources.release(1, 35);
    }

    /**
     * Reads the screen size and the Config tile and image sizes, so it must be called again
     * whenever those change.
     */
    public static void layout() {
        int sw = GameCanvas.screenWidth;

        boardPixelWidth = Config.tileWidth * 8;
        // The shift binds looser than the subtraction, so this is (sw - boardPixelWidth) / 2; for
        // example a 176-pixel screen with 20-pixel tiles gives (176 - 160) >> 1 = 8.
        boardX = sw - boardPixelWidth >> 1;
        topBarHeight = Config.getImage(15).getHeight();
        cellPad = Config.getImage(12).getWidth() / 6;
        panelLeftX = GameCanvas.centerX - (cellPad << 1);
        panelWidth = Config.getImage(15).getWidth();
        rowY = 0;
        panelY = 0;
        // The left panel ends one cellPad left of the centre and the right panel begins one
        // cellPad right of it, so the two panels sit symmetrically.
        leftPanelX = GameCanvas.centerX - cellPad - Config.getImage(15).getWidth();
        rightPanelX = GameCanvas.centerX + cellPad;
        rightIconWidth = Config.getImage(17).getWidth();
        leftIconX = leftPanelX + gutter;
        // Right-aligns the right icon inside the right panel, one gutter in from its edge.
        rightIconX = rightPanelX + panelWidth - rightIconWidth - gutter;
        // The two info-bar label columns: a quarter of the screen plus half of image 13, and three
        // quarters of the screen minus half of image 14.
        centerLabelX = sw / 4 + Config.getImage(13).getWidth() / 2;
        rightLabelX = sw - sw / 4;
        rightLabelX -= Config.getImage(14).getWidth() / 2;
    }

    /**
     * Coordinates are bounds-checked before forming the index; without the check x = 8, y = 0
     * would become square 8 on the next row.
     */
    private static boolean addLegalSquare(int x, int y) {
        if (x < 0 || x > 7 || y < 0 || y > 7) return false;
        int sq = y * 8 + x;
        long bit = 1L << sq;
        if ((legalMask & bit) != 0L) {
            hoverSquare = sq;
            return true;
        }
        return false;
    }

    /**
     * With hints on and a piece selected, a press jumps hoverSquare to a nearby legal target in
     * that direction instead of stepping one square; cursorSquare itself is not changed here.
     */
    public static void moveSelection(int dx, int dy) {
        hoverSquare = -1;
        int x = cursorSquare % 8;
        int y = cursorSquare / 8;
        if (History.showHints && isSelecting()) {
            // A zero press has no direction to search.
            if (dx == 0 && dy == 0) return;
            if (Math.abs(dx) == Math.abs(dy)) {
                // For a piece of magnitude 2 the first tries are the L-shaped one-and-two offsets,
                // which a plain diagonal ray would never reach.
                if (Math.abs(GameController.position.squares[selectedSquare]) == 2) {
                    if (cursorSquare == selectedSquare) {
                        // Chooses which L offset to try first; for dx = dy = 1 from (3,3) it tries
                        // (4,5) and then (5,4).
                        if (dx == dy) {
                            if (addLegalSquare(x + dx, y + (dy * 2))) return;
                            if (addLegalSquare(x + (dx * 2), y + dy)) return;
                        } else {
                            if (addLegalSquare(x + (dx * 2), y + dy)) return;
                            if (addLegalSquare(x + dx, y + (dy * 2))) return;
                        }
                    } else {
                        // When the cursor is away from the piece and both parts of the press point
                        // back toward it, the hover returns to the selected square; a zero offset
                        // counts as matching a positive press.
                        int kdx = x - (selectedSquare % 8);
                        int kdy = y - (selectedSquare / 8);
                        if ((kdx > 0) == (dx < 0) && (kdy > 0) == (dy < 0)) {
                            if (addLegalSquare(selectedSquare % 8, selectedSquare / 8)) return;
                        }
                    }
                }
                // Scans outward along the diagonal at distances 1 through 6 and stops at the first
                // legal square.
                for (int i = 1; i < 7; i++) {
                    if (addLegalSquare(x + (dx * i), y + (dy * i))) return;
                }
            } else if (dy == 0) {
                // The first horizontal press fixes the lean: 3 for right, 0 for left.
                if (slideDirection == -1) slideDirection = dx > 0 ? 3 : 0;
                for (int i = 1; i < 7; i++) {
                    // Columns are tried nearest first, and in each column the rows widen by j in
                    // both directions, so a target in a nearer column wins over one that is closer
                    // in the same row; slideDirection below 2 checks the upper (smaller y) side
                    // first.
                    int px = dx > 0 ? i : -i;
                    for (int j = 0; j < 7; j++) {
                        int py = slideDirection < 2 ? -j : j;
                        if (addLegalSquare(x + px, y + py)) return;
                        if (addLegalSquare(x + px, y - py)) return;
                    }
                }
            } else {
                if (slideDirection == -1) {
                    // The first vertical press sets 2 for positive y and 1 for negative y; bit 0
                    // then decides whether the smaller-x side is tried first.
                    slideDirection = dy > 0 ? 2 : 1;
                }
                for (int i = 1; i < 7; i++) {
                    int py = dy > 0 ? i : -i;
                    for (int j = 0; j < 7; j++) {
                        int px = (slideDirection & 1) == 0 ? -j : j;
                        if (addLegalSquare(x + px, y + py)) return;
                        if (addLegalSquare(x - px, y + py)) return;
                    }
                }
            }
        } else {
            // Without the hint search the cursor steps one square and a press off the edge is
            // ignored.
            int nx = x + dx;
            int ny = y + dy;
            if (nx < 0 || nx > 7 || ny < 0 || ny > 7) return;
            hoverSquare = ny * 8 + nx;
        }
    }

    public static void onSelect() {
        if (selectedSquare == -1) {
            // An empty square cannot be selected.
            if (GameController.position.squares[cursorSquare] == 0) return;
            // A piece of the side not to move is only flashed, through setPendingSquare, instead
            // of being selected.
            if (GameController.position.whiteToMove && GameController.position.squares[cursorSquare] <= 0 ||
                !GameController.position.whiteToMove && GameController.position.squares[cursorSquare] >= 0) {
                setPendingSquare(cursorSquare);
                return;
            }
            selectedSquare = cursorSquare;
            // Dirties and clears any old highlight before the new targets are added.
            flushSelection();
            // MoveGen fills Packing.legalMoves; the low byte of each entry is the target square.
            MoveGen.generateMovesFrom(selectedSquare);
            for (int i = 0; i < Packing.legalMoveCount; i++) {
                int to = Packing.getLowByte(Packing.legalMoves[i]);
                // dirtyMask takes screen slots while legalMask takes logical squares, so each
                // target is converted for one and not for the other.
                dirtyMask |= 1L << toDisplayIndex(to);
                legalMask |= 1L << to;
            }
            setPendingSquare(-1);
            // A piece with no moves is flashed and dropped again.
            if (legalMask == 0L) {
                setPendingSquare(selectedSquare);
                cancelSelection();
                return;
            }
            // Adding the selected square makes drawBoard frame it in its own colours, and
            // flushSelection dirties it later.
            legalMask |= 1L << selectedSquare;
        } else {
            // Pressing the selected square again cancels the selection.
            if (cursorSquare == selectedSquare) {
                cancelSelection();
                return;
            }
            // A press on a square that is not a target does nothing.
            if ((legalMask & 1L << cursorSquare) != 0L) {
                flushSelection();
                GameController.commitPending();
            }
        }
        // Only paths that reach this line clear the lean, so the next hint search starts fresh;
        // the early returns keep it.
        slideDirection = -1;
    }

    /**
     * The cursor moves back before selectedSquare is cleared, so setCursor still sees the
     * selection and, with a zero offset, leaves slideDirection unchanged.
     */
    public static void cancelSelection() {
        if (selectedSquare != -1) {
            flushSelection();
            moveCursorTo(selectedSquare);
            selectedSquare = -1;
        }
    }

    /**
     * Logical row 0 is the bottom and screen row 0 is the top; for example square 12 (x 4, y 1)
     * becomes slot 52, or slot 11 when flipped.
     */
    public static int toDisplayIndex(int sq) {
        if (flipped) sq = 63 - sq;
        int col = sq % 8;
        int row = 7 - (sq / 8);
        return row * 8 + col;
    }

    /**
     * Reverses toDisplayIndex: slot 52 gives back 12 unflipped, and slot 11 flipped gives 63 - 51
     * = 12.
     */
    private static int toLogicalIndex(int sq) {
        int x = sq % 8;
        int y = 7 - (sq / 8);
        int result = y * 8 + x;
        if (flipped) result = 63 - result;
        return result;
    }

    /**
     * The requests are copied and then cleared before drawing, so changes made while drawing carry
     * over to the next frame; a mask of -1 repaints all 64 squares.
     */
    public static void paint(Graphics g) {
        fullRedraw = redrawAll;
        paintMask = fullRedraw ? -1L : dirtyMask;
        needsRedraw = fullRedraw || dirty;
        redrawAll = false;
        dirtyMask = 0L;
        dirty = false;

        drawStatusBar(g, needsRedraw);
        drawInfoBar(g);
        drawBoard(g);
        drawArrow(g);

        // In timed mode the brightness pulses with pulseValue, otherwise it stays at 1; the cursor
        // bit goes into paintMask so that drawPieces redraws the piece over the frame.
        if (GameController.canTakeBack()) {
            int brightness = pulseValue(3);
            if (!GameStore.timedMode) brightness = 1;
            paintMask |= 1L << toDisplayIndex(cursorSquare);
            drawSquareFrame(toDisplayIndex(cursorSquare),
                Config.getSquareColor(GameController.position.whiteToMove, brightness, false),
                Config.getSquareColor(GameController.position.whiteToMove, brightness, true), g);
        }

        drawPieces(g);
        // Drawn last, so the flash sits above the pieces.
        drawHighlight(g);
        frameCounter++;
    }

    /**
     * The flash does not check paintMask, so it is drawn on every paint while pendingSquare is
     * set.
     */
    private static void drawHighlight(Graphics g) {
        if (pendingSquare != -1) {
            int sq = pendingSquare;
            if (flipped) sq = 63 - sq;
            int px = boardX + (sq % 8) * Config.tileWidth;
            int py = boardY + (7 - (sq / 8)) * Config.tileHeight;
            g.drawImage(selectionImage, px + Config.tileWidth / 2, py + Config.tileHeight / 2,
                Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Only the old square is dirtied, which erases its flash; the new one needs no bit because
     * drawHighlight always draws it.
     */
    private static void setPendingSquare(int sq) {
        pendingTick = frameCounter;
        if (pendingSquare != -1) dirtyMask |= 1L << toDisplayIndex(pendingSquare);
        pendingSquare = sq;
    }

    /**
     * The side to move owns a panel: white uses the left panel and frame 0, black the right panel
     * and frame 5, and image 16 fills the other panel on a full redraw.
     */
    public static void drawStatusBar(Graphics g, boolean redraw) {
        int iconY = rowY;
        int imgX = panelLeftX + (cellPad * 4);
        int frame = 5;
        int panelX = rightPanelX;
        int iconPY = leftPanelX;
        int iconIY = rowY;
        int iconJY = panelY;

        if (GameController.position.whiteToMove) {
            imgX = panelLeftX - cellPad;
            frame = 0;
            panelX = leftPanelX;
            iconPY = rightPanelX;
        }

        if (redraw) {
            g.setColor(Config.getBackgroundColor());
            g.fillRect(0, 0, GameCanvas.screenWidth, topBarHeight);
            g.drawImage(Config.getImage(16), iconPY, iconJY, Graphics.TOP | Graphics.LEFT);
        }

        // While a search runs this part repaints every frame so that the animated icons advance.
        if (redraw || isBusy()) {
            if (displayMode == 0) {
                g.drawImage(Config.getImage(15), panelX, iconIY, Graphics.TOP | Graphics.LEFT);
                GameCanvas.drawAnchoredImage(Config.getImage(12), imgX, iconY, frame, 6, false,
                    Graphics.TOP | Graphics.LEFT, g);
            } else {
                g.drawImage(Config.getImage(16), panelX, iconIY, Graphics.TOP | Graphics.LEFT);
            }

            if (GameController.mode == 1) {
                GameCanvas.drawAnchoredImage(Config.getImage(19), leftIconX, panelY,
                    isBusy() ? highlightPhase : 0, 9, true,
                    Graphics.TOP | Graphics.LEFT, g);
            }
            if (GameController.mode == 2) {
                GameCanvas.drawAnchoredImage(Config.getImage(20), rightIconX, rowY,
                    isBusy() ? highlightPhase : 0, 9, true,
                    Graphics.TOP | Graphics.LEFT, g);
            }
        }

        // The static icons 17 and 18 appear only on a side that is not showing an animated icon
        // for the current mode.
        if (redraw) {
            if (GameController.mode != 1) {
                g.drawImage(Config.getImage(17), leftIconX, panelY, Graphics.TOP | Graphics.LEFT);
            }
            if (GameController.mode != 2) {
                g.drawImage(Config.getImage(18), rightIconX, rowY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Counts 1 through len - 1 and skips 0; with len 4 the sequence is 1, 2, 3, 1. It returns 0
     * when flag is false.
     */
    public static int cyclicIndex(int val, int len, boolean flag) {
        if (flag) {
            int next = (val + 1) % len;
            if (next == 0) next++;
            return next;
        }
        return 0;
    }

    /**
     * Reads pieces from the current position, so the text depends on whether the move has already
     * been applied.
     */
    public static String formatMove(int move) {
        moveBuffer.setLength(0);
        int from = Packing.getHighByte(move);
        int to = Packing.getLowByte(move);
        int pieceFrom = Math.abs(GameController.position.squares[from]);
        int pieceTo = Math.abs(GameController.position.squares[to]);

        // With bit 0x40000 set, a distance of -2 or +2 picks one of the two texts, and any other
        // distance writes nothing before the suffix.
        if ((move & 0x40000) != 0) {
            switch (to - from) {
                case -2:
                    moveBuffer.append("o-o-o");
                    break;
                case 2:
                    moveBuffer.append("o-o");
                    break;
            }
        } else {
            // Without bit 0x20000 the text begins with one character of a fixed string, indexed by
            // the magnitude of the piece on the target square; indices 0 and 1 are spaces.
            if ((move & 0x20000) == 0) {
                moveBuffer.append("  \u1efb\u1efc\u1efd\u1efe\u1eff".charAt(Math.abs(GameController.position.squares[to])));
            }
            moveBuffer.append(BoardSquares.getSquareName(from));
            if ((move & 0x10000) != 0) {
                moveBuffer.append("x");
            } else {
                moveBuffer.append('-');
            }
            moveBuffer.append(BoardSquares.getSquareName(to));
            if ((move & 0x20000) != 0) {
                moveBuffer.append("=Q");
            }
        }

        // The suffix is '#' in modes 1 and 5 and '+' otherwise.
        if (whiteMarks || blackMarks) {
            moveBuffer.append((displayMode == 1 || displayMode == 5) ? '#' : '+');
        }
        return moveBuffer.toString();
    }

    /**
     * Modes come in pairs that share a text id, for example 1 and 5 both give 105; mode 0 and any
     * unlisted mode give -1.
     */
    public static int getResultTextId() {
        switch (displayMode) {
            case 1:
            case 5:
                return 105;
            case 2:
            case 6:
                return 106;
            case 3:
            case 7:
                return 108;
            case 4:
            case 8:
                return 107;
            case 9:
                return 109;
            case 14:
                return 110;
            default:
                return -1;
        }
    }

    private static void drawInfoBar(Graphics g) {
        int barWidth = boardPixelWidth;
        // Halfway between the board bottom and the top of the bottom row; with screen height 208,
        // item height 20, board top 30 and 20-pixel tiles this is (188 + 190) / 2 = 189.
        int barY = (GameCanvas.screenHeight - GameCanvas.itemHeight + (boardY + Config.tileHeight * 8)) / 2;
        int barX = (GameCanvas.screenWidth - barWidth) / 2;

        // A 2-pixel bar whose filled part comes from Search.scaleScore, shown only while searching
        // at level 3 or above.
        if (isBusy() && GameController.level >= 3) {
            int filled = Search.scaleScore(barWidth);
            g.setColor(Config.color(3, 0));
            if (filled > 0) g.fillRect(barX, barY, filled, 2);
            g.setColor(Config.color(0, 2));
            if (filled < barWidth) g.fillRect(barX + filled, barY, barWidth - filled, 2);
        }

        // An aborted search keeps searchFlag set until a search reaches a depth greater than 1.
        if (Search.stoppedAtFirstDepth) Search.searchFlag = true;

        if (isBusy() && GameController.level >= 3 && Search.searchFlag) {
            // While the search depth is 1 or less, the bottom row shows text 131 and the softkey
            // image, and the method returns before the move label.
            if (Search.getMaxDepth() <= 1) {
                // Message in place of the move info
                g.setColor(Config.getBackgroundColor());
                g.fillRect(0, GameCanvas.screenHeight - GameCanvas.itemHeight,
                    GameCanvas.screenWidth, GameCanvas.screenHeight);
                BitmapFont.drawString(g, Config.normalFont(), TextFormatter.getString(131),
                    GameCanvas.screenWidth / 2, GameCanvas.screenHeight - GameCanvas.itemHeight,
                    Graphics.HCENTER | Graphics.TOP);
                if (AppState.softkeyReverse) {
                    g.drawImage(Config.getImage(14), 0, GameCanvas.screenHeight,
                        Graphics.BOTTOM | Graphics.LEFT);
                } else {
                    g.drawImage(Config.getImage(14), GameCanvas.screenWidth, GameCanvas.screenHeight,
                        Graphics.BOTTOM | Graphics.RIGHT);
                }
                return;
            }
            Search.searchFlag = false;
        }

        // The bottom strip repaints only when some square did, so a frame with no dirty squares
        // leaves it untouched.
        if (paintMask != 0L) {
            g.setColor(Config.getBackgroundColor());
            g.fillRect(0, GameCanvas.contentHeight, GameCanvas.screenWidth,
                GameCanvas.screenHeight - GameCanvas.contentHeight);
            g.fillRect(barX, barY, barWidth, 2);

            if (AppState.softkeyReverse) {
                g.drawImage(Config.getImage(14), 0, GameCanvas.screenHeight,
                    Graphics.BOTTOM | Graphics.LEFT);
            } else {
                g.drawImage(Config.getImage(14), GameCanvas.screenWidth, GameCanvas.screenHeight,
                    Graphics.BOTTOM | Graphics.RIGHT);
            }

            // The label shows the cursor square alone, the selected square followed by "-" when
            // the cursor is on it, or "from-to" when the cursor has moved away.
            if (displayMode == 0) {
                String separator = "-";
                String sq2 = "";
                byte piece;
                String sq1;
                if (selectedSquare == -1) {
                    piece = GameController.position.squares[cursorSquare];
                    sq1 = BoardSquares.getSquareName(cursorSquare);
                    separator = "";
                } else {
                    piece = GameController.position.squares[selectedSquare];
                    sq1 = BoardSquares.getSquareName(selectedSquare);
                    if (cursorSquare != selectedSquare) sq2 = BoardSquares.getSquareName(cursorSquare);
                }
                labelBuffer.setLength(0);
                labelBuffer.append(" ");
                labelBuffer.append(sq1);
                labelBuffer.append(separator);
                labelBuffer.append(sq2);
                // "-" stands in for the last move before any move has been made.
                String lastMove = GameController.ply > 0 ? GameController.moveNames[GameController.ply - 1] : "-";
                // The side to move gets its label in the left column with a piece marker placed
                // just left of the centred text; the last move goes to the other column, and the
                // two swap when black is to move.
                if (GameController.position.whiteToMove) {
                    drawMarker(g, Math.abs(piece),
                        centerLabelX - (BitmapFont.getStringWidth(labelBuffer.toString()) >> 1),
                        GameCanvas.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
                    BitmapFont.drawString(g, Config.normalFont(), labelBuffer.toString(),
                        centerLabelX, GameCanvas.screenHeight, Graphics.HCENTER | Graphics.BOTTOM);
                    BitmapFont.drawString(g, Config.highlightFont(), lastMove,
                        rightLabelX, GameCanvas.screenHeight, Graphics.HCENTER | Graphics.BOTTOM);
                } else {
                    BitmapFont.drawString(g, Config.normalFont(), lastMove,
                        centerLabelX, GameCanvas.screenHeight, Graphics.HCENTER | Graphics.BOTTOM);
                    drawMarker(g, Math.abs(piece),
                        rightLabelX - (BitmapFont.getStringWidth(labelBuffer.toString()) >> 1),
                        GameCanvas.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
                    BitmapFont.drawString(g, Config.highlightFont(), labelBuffer.toString(),
                        rightLabelX, GameCanvas.screenHeight, Graphics.HCENTER | Graphics.BOTTOM);
                }
            } else {
                // A mode without a text id (-1) leaves the bottom row blank.
                int modeIdx = getResultTextId();
                if (modeIdx != -1) {
                    BitmapFont.drawString(g, Config.normalFont(), TextFormatter.getString(modeIdx),
                        GameCanvas.centerX, GameCanvas.screenHeight, Graphics.HCENTER | Graphics.BOTTOM);
                }
            }
        }
    }

    /**
     * Magnitudes 2 to 6 select frames 0 to 4 of the marker strip; any other value draws nothing.
     */
    private static void drawMarker(Graphics g, int piece, int x, int y, int anchor) {
        switch (piece) {
            case 2:
                GameCanvas.drawAnchoredImage(pieceMarkers, x, y, 0, 5, false, anchor, g);
                break;
            case 3:
                GameCanvas.drawAnchoredImage(pieceMarkers, x, y, 1, 5, false, anchor, g);
                break;
            case 4:
                GameCanvas.drawAnchoredImage(pieceMarkers, x, y, 2, 5, false, anchor, g);
                break;
            case 5:
                GameCanvas.drawAnchoredImage(pieceMarkers, x, y, 3, 5, false, anchor, g);
                break;
            case 6:
                GameCanvas.drawAnchoredImage(pieceMarkers, x, y, 4, 5, false, anchor, g);
                break;
        }
    }

    private static void drawBoard(Graphics g) {
        int rightEdge = boardX + Config.tileWidth * 8;
        int bottomEdge = boardY + Config.tileHeight * 8;

        // On a full redraw the margins around the board are cleared; otherwise only dirty tiles
        // are redrawn.
        if (fullRedraw) {
            g.setColor(Config.getBackgroundColor());
            g.fillRect(0, topBarHeight, GameCanvas.screenWidth, boardY - topBarHeight);
            g.fillRect(0, boardY, boardX, bottomEdge - boardY);
            g.fillRect(rightEdge, boardY, GameCanvas.screenWidth - rightEdge, bottomEdge - boardY);
            g.fillRect(0, bottomEdge, GameCanvas.screenWidth, GameCanvas.contentHeight - bottomEdge);
        }

        int borderLight = Config.getSquareColor(GameController.position.whiteToMove, 1, false);
        int borderDark = Config.getSquareColor(GameController.position.whiteToMove, 1, true);

        for (int sq = 0; sq < 64; sq++) {
            if ((paintMask & 1L << sq) == 0L) continue;
            int px = boardX + (sq % 8) * Config.tileWidth;
            int py = boardY + (sq / 8) * Config.tileHeight;
            // A top-row tile also clears the gap between the top bar and the board, which the
            // full-redraw branch clears only when it runs.
            if (sq < 8 && !fullRedraw) {
                g.setColor(Config.getBackgroundColor());
                g.fillRect(px, topBarHeight, Config.tileWidth, py - topBarHeight);
            }
            // Picks one of images 8 to 11 by (slot + row) % 4; slot 0 uses 8, slot 1 uses 9 and
            // slot 8 uses (8 + 1) % 4 = 1, so 9.
            g.drawImage(Config.getImage(8 + (sq + (sq / 8)) % 4), px, py, 0);
            // The loop runs over screen slots but legalMask holds logical squares.
            int logicalSq = toLogicalIndex(sq);
            if ((legalMask & 1L << logicalSq) != 0L) {
                int border;
                int color;
                // The selected square uses brightness 0 and the targets use brightness 1.
                if (logicalSq == selectedSquare) {
                    border = Config.getSquareColor(GameController.position.whiteToMove, 0, false);
                    color = Config.getSquareColor(GameController.position.whiteToMove, 0, true);
                } else {
                    border = borderLight;
                    color = borderDark;
                }
                drawSquareFrame(sq, border, color, g);
            }
        }
    }

    /**
     * Skipped on frames where nothing is dirty, because the squares under the arrow are not
     * repainted on those frames.
     */
    private static void drawArrow(Graphics g) {
        if (arrowFrom == -1 || arrowTo == -1 || paintMask == 0L) return;
        // An arrow target that is not a highlighted target gets its own frame in the colours of
        // the side not to move.
        if ((legalMask & 1L << arrowTo) == 0L) {
            drawSquareFrame(toDisplayIndex(arrowTo),
                Config.getSquareColor(!GameController.position.whiteToMove, 0, false),
                Config.getSquareColor(!GameController.position.whiteToMove, 0, true), g);
        }
        int from = arrowFrom;
        int to = arrowTo;
        if (flipped) { from = 63 - from; to = 63 - to; }
        int fx = boardX + (from % 8) * Config.tileWidth + Config.tileWidth / 2;
        int fy = boardY + (7 - (from / 8)) * Config.tileHeight + Config.tileHeight / 2;
        int tx = boardX + (to % 8) * Config.tileWidth + Config.tileWidth / 2;
        int ty = boardY + (7 - (to / 8)) * Config.tileHeight + Config.tileHeight / 2;

        int fg = Config.getSquareColor(!GameController.position.whiteToMove, 0, true);
        int shadow = Config.getSquareColor(!GameController.position.whiteToMove, 0, false);
        // Four lines offset by one pixel in the shadow colour under a centre line give an outlined
        // stroke.
        g.setColor(shadow);
        g.drawLine(fx + 1, fy, tx + 1, ty);
        g.drawLine(fx - 1, fy, tx - 1, ty);
        g.drawLine(fx, fy + 1, tx, ty + 1);
        g.drawLine(fx, fy - 1, tx, ty - 1);
        g.setColor(fg);
        g.drawLine(fx, fy, tx, ty);
        // Adds the box of squares around the arrow so that drawPieces repaints the pieces over the
        // line.
        paintMask |= arrowMask();
    }

    private static void drawPieces(Graphics g) {
        long mask = paintMask;
        for (int sq = 0; sq < 64; sq++) {
            byte piece;
            if (flipped) {
                // Maps a screen slot to a logical square as toLogicalIndex does: unflipped slot 0
                // reads square 56, flipped slot 0 reads square 7.
                piece = GameController.position.squares[(sq & 0x38) + 7 - (sq & 7)];
            } else {
                piece = GameController.position.squares[56 - (sq & 0x38) + (sq & 7)];
            }
            // Pieces are drawn anchored at the tile bottom, so with the alternate set a piece
            // whose upper neighbour is being repainted is redrawn too; because slots run in
            // ascending order, this can carry down a whole column.
            if (History.altPieceSet && sq >= 8 && (mask & 1L << sq - 8) != 0L && piece != 0) {
                mask |= 1L << sq;
            }
            if ((mask & 1L << sq) == 0L || piece == 0) continue;

            Image pieceImg;
            if (piece > 0) {
                pieceImg = Config.getPieceImage(History.altPieceSet, piece);
            } else {
                pieceImg = Config.getPieceImageAlt(History.altPieceSet, -piece);
            }

            // The shift binds looser than the subtraction, so the piece is centred: (tileWidth -
            // width) / 2.
            int offsetX = Config.tileWidth - pieceImg.getWidth() >> 1;
            int px = sq % 8 * Config.tileWidth + boardX + offsetX;
            int py = (sq / 8 + 1) * Config.tileHeight + boardY;
            g.drawImage(pieceImg, px, py, Graphics.BOTTOM | Graphics.LEFT);

            // The check mark goes at the piece's lower-left corner, moved out by one pixel.
            if (piece == 6 && blackMarks || piece == -6 && whiteMarks) {
                g.drawImage(History.altPieceSet ? tallCheckMark : checkMark,
                    px - 1, py + 1, Graphics.BOTTOM | Graphics.LEFT);
            }
        }
    }

    /**
     * Takes a screen slot, which is already flipped, so no flip is applied here.
     */
    private static void drawSquareFrame(int sq, int border, int color, Graphics g) {
        int px = boardX + (sq % 8) * Config.tileWidth;
        int py = boardY + (sq / 8) * Config.tileHeight;
        drawSquareBorder(g, px, py, border, color);
    }

    /**
     * Three nested rectangles make a 3-pixel ring; with 20-pixel tiles they span 20, 18 and 16
     * pixels, with fillColor in the middle one.
     */
    private static void drawSquareBorder(Graphics g, int x, int y, int borderColor, int fillColor) {
        int w = Config.tileWidth;
        int h = Config.tileHeight;
        g.setColor(borderColor);
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(fillColor);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
        g.setColor(borderColor);
        g.drawRect(x + 2, y + 2, w - 5, h - 5);
    }

    /**
     * Dirties every highlighted square before clearing the mask, so the old highlights are erased
     * on the next paint.
     */
    private static void flushSelection() {
        for (int i = 0; i < 64; i++) {
            if ((legalMask & 1L << i) != 0L) {
                dirtyMask |= 1L << toDisplayIndex(i);
            }
        }
        legalMask = 0L;
    }

    private static boolean isSelecting() {
        return selectedSquare != -1;
    }

    /**
     * Covers the box of screen slots between the two ends, which holds every square the straight
     * line can cross; slots 52 and 36 give column 4, rows 4 to 6, three bits.
     */
    private static long arrowMask() {
        long mask = 0L;
        if (arrowFrom != -1 && arrowTo != -1) {
            int from = toDisplayIndex(arrowFrom);
            int to = toDisplayIndex(arrowTo);
            int x0 = Math.min(from % 8, to % 8);
            int x1 = Math.max(from % 8, to % 8);
            int y0 = Math.min(from / 8, to / 8);
            int y1 = Math.max(from / 8, to / 8);
            for (int y = y0; y <= y1; y++) {
                for (int x = x0; x <= x1; x++) {
                    mask |= 1L << y * 8 + x;
                }
            }
        }
        return mask;
    }

    /**
     * The old arrow's box is dirtied before it is replaced; the new box joins paintMask when
     * drawArrow runs.
     */
    public static void setArrow(int from, int to) {
        if (arrowFrom == from && arrowTo == to) return;
        dirtyMask |= arrowMask();
        resetCursor();
        arrowFrom = from;
        arrowTo = to;
    }

    private static void resetCursor() {
        int startSquare;
        // The cursor starts on square 12 with no moves, on 52 after one, and otherwise on the
        // target of moveStack[moveCount - 2]; moveCount 5 reads entry 3.
        switch (GameController.moveCount) {
            case 0:
                startSquare = 12;
                break;
            case 1:
                startSquare = 52;
                break;
            default:
                startSquare = Packing.getLowByte(GameController.moveStack[GameController.moveCount - 2]);
                break;
        }
        setCursor(startSquare);
    }

    private static void moveCursorTo(int sq) {
        // Any index outside 0..63 falls back to the history-based start square.
        boolean outOfRange = sq < 0 | sq > 63;
        if (outOfRange) { resetCursor(); return; }
        setCursor(sq);
    }

    /**
     * Only the old square is dirtied; paint adds the new cursor slot itself when it draws the
     * frame.
     */
    public static void setCursor(int sq) {
        if (sq != cursorSquare) {
            int dir;
            if ((dir = directionBits(sq)) != -1) slideDirection = dir;
            dirtyMask |= 1L << toDisplayIndex(cursorSquare);
            cursorSquare = sq;
        }
    }

    private static int directionBits(int sq) {
        if (selectedSquare != -1) {
            int dx = sq % 8 - (selectedSquare % 8);
            int dy = sq / 8 - (selectedSquare / 8);
            if (dx != 0 || dy != 0) {
                // Bit 0 is set for dx >= 0 and bit 1 for dy >= 0; dx = -1, dy = 2 gives 2. It
                // returns -1 with no selection or a zero offset.
                return (dx < 0 ? 0 : 1) | (dy < 0 ? 0 : 2);
            }
        }
        return -1;
    }

    public static void setEnabled(boolean val) {
        // Redraw flags are raised only when the value actually changes.
        if (enabled != val) {
            dirty = true;
            Engine.needsRedraw = true;
        }
        enabled = val;
    }

    public static void showWhiteMarks() {
        whiteMarks = true;
        blackMarks = false;
        refreshMarks();
    }

    public static void showBlackMarks() {
        whiteMarks = false;
        blackMarks = true;
        refreshMarks();
    }

    public static void clearMarks() {
        whiteMarks = false;
        blackMarks = false;
        refreshMarks();
    }

    /**
     * Writes every square whose piece magnitude is 6 back with its current value through
     * setSquare; the value stays the same, so any effect comes from setSquare.
     */
    private static void refreshMarks() {
        for (int sq = 0; sq < 64; sq++) {
            if (Math.abs(GameController.position.squares[sq]) == 6) {
                GameController.position.setSquare(sq, GameController.position.squares[sq]);
            }
        }
    }

    /**
     * Bounces between 0 and period - 1; for period 3, frames 0, 1, 2, 3 give 1, 0, 1, 2.
     */
    private static int pulseValue(int period) {
        return Math.abs(frameCounter % (period * 2 - 2) + 2 - period);
    }

    private static boolean isBusy() {
        return SearchThread.isRunning();
    }

    /** Clears the pending-square highlight once it has been shown long enough. */
    public static void expireHighlight() {
        // 1000 * frameRate / 1000 equals frameRate in integer arithmetic, so the flash lasts that
        // many frames after setPendingSquare.
        if (pendingSquare != -1 && frameCounter - pendingTick >= 1000 * AppState.frameRate / 1000) {
            setPendingSquare(-1);
        }
    }
}
