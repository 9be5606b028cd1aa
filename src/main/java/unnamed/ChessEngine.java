/*
 * Searches chess positions on a 10x12 mailbox board, with one engine object per ply.
 * computeAttacks fills a nibble map that records how many steps each piece of the side to move may
 * take in each of 16 direction slots. searchMove walks that map, either in history-table order or,
 * for the capture-only search, in board order. Each candidate is played into a child engine by
 * makeMove, which copies the parent's board and state and rejects moves that leave the mover's
 * king attacked. evaluate scores material plus piece-square bonuses, and updateHistory credits the
 * move searchMove last returned; the expected order per engine is copyFrom or makeMove,
 * computeAttacks, resetSearch, then repeated searchMove calls.
 */
package unnamed;

/**
 * Cells hold 0 for empty, 10 for off-board, and codes 1 to 6 for pawn, knight, bishop, rook, queen
 * and king, positive for White and negative for Black, as the move rules in computeAttacks show.
 */
public final class ChessEngine {

	public static final byte squareDirections[] = {-1, 7, 8, 9, 1, -7, -8, -9, 6, 10, 15, 17, -6, -10, -15, -17};
	/**
	 * Cell offsets for the 16 direction slots: slots 0 to 7 are the single steps around a square,
	 * odd ones diagonal and even ones along ranks and files, and slots 8 to 15 are knight jumps; a
	 * row is 10 cells, so slot 2 (+10) moves one rank toward Black.
	 */
	public static final byte[] directions = {-1, 9, 10, 11, 1, -9, -10, -11, 8, 12, 19, 21, -8, -12, -19, -21};
	// Piece-square bonuses, one char per cell of the 10x12 board; black reads the pawn table
	// from the far end, and the rook table of its own
	private static final String pawnSquares = "\0\0\0\0\0\0\0\0\0\0" +
			"\0\0\0\0\0\0\0\0\0\0" +
			"\0\0\0\0\0\0\0\0\0\0" +
			"\0\0\0\0\0\0\0\0\0\0" +
			"\0\2\2\2\2\2\2\2\2\0" +
			"\0\5\5\5\12\12\5\5\5\0" +
			"\0\12\12\12\17\17\12\12\12\0" +
			"\0\24\24\24\24\24\24\24\24\0" +
			"\0\36\36\36\36\36\36\36\36\0" +
			"\0\0\0\0\0\0\0\0\0\0" +
			"\0\0\0\0\0\0\0\0\0\0" +
			"\0\0\0\0\0\0\0\0\0\0";
	private static final String knightSquares = "\0\0\0\0\0\0\0\0\0\0" +
			"\0\0\0\0\0\0\0\0\0\0" +
			"\0\0\3\6\11\11\6\3\0\0" +
			"\0\3\6\11\14\14\11\6\3\0" +
			"\0\6\11\14\17\17\14\11\6\0" +
			"\0\11\14\17\22\22\17\14\11\0" +
			"\0\11\14\17\22\22\17\14\11\0" +
			"\0\6\11\14\17\17\14\11\6\0" +
			"\0\3\6\11\14\14\11\6\3\0" +
			"\0\0\3\6\11\11\6\3\0\0" +
			"\0\0\0\0\0\0\0\0\0\0" +
			"\0\0\0\0\0\0\0\0\0\0";
	private static final String bishopSquares = "\0\0\0\0\0\0\0\0\0\0" +
			"\0\0\0\0\0\0\0\0\0\0" +
			"\0\0\2\4\6\6\4\2\0\0" +
			"\0\2\4\6\10\10\6\4\2\0" +
			"\0\4\6\10\12\12\10\6\4\0" +
			"\0\6\10\12\14\14\12\10\6\0" +
			"\0\6\10\12\14\14\12\10\6\0" +
			"\0\4\6\10\12\12\10\6\4\0" +
			"\0\2\4\6\10\10\6\4\2\0" +
			"\0\0\2\4\6\6\4\2\0\0" +
			"\0\0\0\0\0\0\0\0\0\0" +
			"\0\0\0\0\0\0\0\0\0\0";
	/**
	 * Non-zero only on the row of cells 81 to 88; blackRookSquares carries the same row at cells
	 * 31 to 38, so Black rooks need a table of their own rather than reusing this index.
	 */
	private static final String rookSquares = "\0\0\0\0\0\0\0\0\0\0" +
			"\0\0\0\0\0\0\0\0\0\0" +
			"\0\0\0\0\0\0\0\0\0\0" +
			"\0\0\0\0\0\0\0\0\0\0" +
			"\0\0\0\0\0\0\0\0\0\0" +
			"\0\0\0\0\0\0\0\0\0\0" +
			"\0\0\0\0\0\0\0\0\0\0" +
			"\0\0\0\0\0\0\0\0\0\0" +
			"\0\12\12\12\12\12\12\12\12\0" +
			"\0\0\0\0\0\0\0\0\0\0" +
			"\0\0\0\0\0\0\0\0\0\0" +
			"\0\0\0\0\0\0\0\0\0\0";
	private static final String blackRookSquares = "\0\0\0\0\0\0\0\0\0\0" +
			"\0\0\0\0\0\0\0\0\0\0" +
			"\0\0\0\0\0\0\0\0\0\0" +
			"\0\12\12\12\12\12\12\12\12\0" +
			"\0\0\0\0\0\0\0\0\0\0" +
			"\0\0\0\0\0\0\0\0\0\0" +
			"\0\0\0\0\0\0\0\0\0\0" +
			"\0\0\0\0\0\0\0\0\0\0" +
			"\0\0\0\0\0\0\0\0\0\0" +
			"\0\0\0\0\0\0\0\0\0\0" +
			"\0\0\0\0\0\0\0\0\0\0" +
			"\0\0\0\0\0\0\0\0\0\0";
	private static final String queenSquares = "\0\0\0\0\0\0\0\0\0\0" +
			"\0\0\0\0\0\0\0\0\0\0" +
			"\0\0\1\2\3\3\2\1\0\0" +
			"\0\1\2\3\4\4\3\2\1\0" +
			"\0\2\3\4\5\5\4\3\2\0" +
			"\0\3\4\5\6\6\5\4\3\0" +
			"\0\3\4\5\6\6\5\4\3\0" +
			"\0\2\3\4\5\5\4\3\2\0" +
			"\0\1\2\3\4\4\3\2\1\0" +
			"\0\0\1\2\3\3\2\1\0\0" +
			"\0\0\0\0\0\0\0\0\0\0" +
			"\0\0\0\0\0\0\0\0\0\0";
	/**
	 * Scratch copy of cells 21 to 98 used only by the castling test in makeMove to undo the king's
	 * trial steps; it is static, shared by all engines, and has to be allocated outside this class
	 * before any castling move is tried.
	 */
	public static byte[] savedBoard;
	/**
	 * Unsigned 16-bit move scores indexed by (slot << 3) + step, where slot is square << 4 |
	 * direction and step runs from 1 to 7; searchMove reads it to order moves, updateHistory
	 * raises it, and this class never allocates it.
	 */
	public static short[] historyTable;

	/**
	 * All-zero source for clearing attackMap and triedMoves with System.arraycopy; it is only ever
	 * read.
	 */
	private static byte[] emptyBuffer = new byte[1024];

	// 10x12 board: 120 squares (64 active squares)
	private byte[] board = new byte[120];
	// One nibble per move slot (64 squares x 16 directions): number of steps available
	private byte[] attackMap = new byte[512];

	// Per move slot: bitmask of the step counts already tried
	private byte[] triedMoves = new byte[1024];

	/**
	 * Cleared by updateCastlingRights when a king or rook home square is left or captured onto,
	 * and checked by computeAttacks before it offers the two-step king move.
	 */
	private boolean
			queenSideCastleWhite = true,
			kingSideCastleWhite = true,
			queenSideCastleBlack = true,
			kingSideCastleBlack = true;
	/**
	 * Cell of the pawn that just made a double push, not the cell it passed over, or -1;
	 * computeAttacks compares it with the cells beside a pawn, and the en passant branch of
	 * makeMove empties that cell.
	 */
	private int enPassantSquare = -1;
	/**
	 * Counted up by makeMove; evaluate scores any position as 0 once it reaches 100.
	 */
	private int halfMoveClock;
	public boolean whiteToMove = true;
	/**
	 * Set by resetSearch; true selects the capture-only walk in searchMove.
	 */
	private boolean forwardSearch;
	/**
	 * Whether the side to move was in check when computeAttacks ran; it turns off the line
	 * shortcut in leavesKingInCheck and makes makeMove refuse castling.
	 */
	private boolean kingInCheck;

	/**
	 * Cell of the side to move's king as found by computeAttacks, or -1 if there is none; children
	 * inherit it in makeMove so leavesKingInCheck can test lines from it.
	 */
	private int kingSquare;
	// Position of the capture-only search: direction slot and square index
	private int captureSlot, captureSquare;
	/**
	 * Slot and step of the move searchMove last returned; updateHistory reads them, so it has to
	 * run before the next searchMove call overwrites them.
	 */
	public int currentSquare, currentIndex;

	/**
	 * makeMove only ever copies cells 21 to 98, so the border frame set here stays in place and
	 * stops every ray scan and pawn test at the board edge.
	 */
	public ChessEngine() {
		for (int i = 0; i < 120; i++)
			board[i] = 10;
	}

	/**
	 * Slots 1, 3, 5 and 7, the diagonal single steps; makeMove treats a pawn's diagonal step onto
	 * an empty cell as en passant.
	 */
	public static boolean isOddSlot(int ind) {
		return ind < 8 && (ind & 1) == 1;
	}
	public static boolean isEvenSlot(int ind) {
		return ind < 8 && (ind & 1) == 0;
	}
	public static boolean isHighSlot(int ind) {
		return ind >= 8;
	}

	/**
	 * Loads a position from a Board; computeAttacks must run afterwards, because kingSquare,
	 * kingInCheck and attackMap are not set here.
	 */
	public final void copyFrom(Board inputBoard) {
		MoveGen.copyBoardState(inputBoard, this.board);

		// Copy additional rules
		this.queenSideCastleWhite = inputBoard.queenSideCastleWhite;
		this.kingSideCastleWhite = inputBoard.kingSideCastleWhite;
		this.queenSideCastleBlack = inputBoard.queenSideCastleBlack;
		this.kingSideCastleBlack = inputBoard.kingSideCastleBlack;

		this.halfMoveClock = inputBoard.halfMoveClock;
		// The input gives a 0..63 square, which is turned into a cell number because everything in
		// this class addresses cells.
		this.enPassantSquare = inputBoard.enPassantSquare == -1 ? -1 :
				BoardMap.squareToCell[inputBoard.enPassantSquare];
		this.whiteToMove = inputBoard.whiteToMove;

	}

	/**
	 * Takes a 0..63 square index. 0, 4 and 7 are White's queen-rook, king and king-rook home
	 * squares (cells 21, 25 and 28), and 56, 60 and 63 are Black's (cells 91, 95 and 98); leaving
	 * one of them or capturing onto it drops the rights it guards.
	 */
	private void updateCastlingRights(int square) {
		switch(square) {
			case 0:
				queenSideCastleWhite = false;
				break;
			// Falls through to case 7, so a king move clears both of White's rights; case 60 does
			// the same for Black.
			case 4:
				queenSideCastleWhite = false;
			case 7:
				kingSideCastleWhite = false;
				break;
			case 56:
				queenSideCastleBlack = false;
				break;
			case 60:
				queenSideCastleBlack = false;
			case 63:
				kingSideCastleBlack = false;
				break;
		}
	}

	/**
	 * Nibble i lives in byte i >> 1, with odd indices in the high half; for example, index 5 is
	 * the high nibble of byte 2. Shifting a negative byte brings in ones, and the 0xf mask removes
	 * them.
	 */
	private static int getNibble(byte[] array, int square) {
		byte a = array[square >> 1];
		if (square % 2 == 1)
			a >>= 4;
		return a & 0xf;
	}
	/**
	 * Keeps the other half of the byte; value must stay within 0 to 15, because larger values
	 * overwrite the neighbouring nibble for even indices and are cut off for odd ones.
	 */
	private static void setNibble(byte[] array, int square, int value) {
		int i;
		array[(i = square >> 1)] = (byte) (square % 2 == 1
				? (value << 4) | (array[i] & 0xf)
				: ( value       | (array[i] & 0xf0) ));
	}

	/**
	 * Plays the parent's move into this engine. moveRegister packs the 0..63 origin square above
	 * its low 4 bits and the direction slot in those bits, and moveIndex is the step count; for
	 * example, 0x12 means square 1, slot 2. It returns false when the step count exceeds the
	 * parent's map or the king would be exposed; searchMove then just calls again with another
	 * move, which recopies the board.
	 */
	private boolean makeMove(ChessEngine parent, int moveRegister, int moveIndex, boolean forwardSearch) {
		// For sliders this limits the target to the free run or to the capturable blocker at its
		// end.
		if (parent.getNibble(parent.attackMap, moveRegister) < moveIndex)
			return false;

		// Create fresh board map, from parent board
		System.arraycopy(parent.board, 21, this.board, 21, 78);

		// Copied field by field because searchMove reuses one child for all sibling moves;
		// kingSquare and kingInCheck still describe the mover here, as leavesKingInCheck needs,
		// until the child's own computeAttacks replaces them.
		this.queenSideCastleWhite = parent.queenSideCastleWhite;
		this.kingSideCastleWhite = parent.kingSideCastleWhite;
		this.queenSideCastleBlack = parent.queenSideCastleBlack;
		this.kingSideCastleBlack = parent.kingSideCastleBlack;
		this.halfMoveClock = parent.halfMoveClock;
		this.enPassantSquare = parent.enPassantSquare;
		this.whiteToMove = parent.whiteToMove;
		this.kingSquare = parent.kingSquare;
		this.kingInCheck = parent.kingInCheck;


		int nextEnPassantSquare = -1;
		int from,
				to,
				dir = moveRegister & 0xf, // For getting the offset dir. of moves
				distToOrigin = moveRegister >> 4; // Index (0-63) of the origin square


		from = BoardMap.squareToCell[distToOrigin];
		byte toMove;
		// Example: a rook on cell 21 with slot 4 and moveIndex 3 lands on 21 + 1 * 3 = 24.
		to = from + directions[dir] * moveIndex;
		toMove = board[from];

		// computeAttacks gives ordinary king steps only 0 or 1, so step 2 of a king can only be
		// castling; the capture-only search never tries it.
		if (moveIndex == 2 && !forwardSearch && (toMove == 6 || toMove == -6)) {

			/************************************************************
			   Testing king castling                                      */

			if (kingInCheck)
				return false;
			// The king is walked one cell at a time and tested at each stop, so castling through
			// an attacked cell is refused; savedBoard undoes the trial steps on failure.
			// whiteToMove has not flipped yet, so isKingAttacked gets the same side flag
			// computeAttacks used for kingInCheck.
			System.arraycopy(board, 21, savedBoard, 21, 78);
			board[from + directions[dir]] = board[from];
			board[from] = 0;
			if (isKingAttacked()) {
				System.arraycopy(savedBoard, 21, board, 21, 78);
				return false;
			}
			board[from + (directions[dir] << 1)] = board[from + directions[dir]];
			board[from + directions[dir]] = 0;
			if (isKingAttacked()) {
				System.arraycopy(savedBoard, 21, board, 21, 78);
				return false;
			}

			/*                                                          *
			************************************************************/


			/************************************************************
			   Perform castling if move is valid                          */

			if (from == 25 && dir == 0) {
				// Queen side: the rook leaves its corner cell for the cell the king passed over,
				// 21 to 24 for White; the king side moves 28 to 26.
				board[24] = board[21];
				board[21] = 0;
			} else if (from == 25 && dir == 4) {
				board[26] = board[28];
				board[28] = 0;
			} else if (from == 95 && dir == 0) {
				// Black's rooks do the same on the far row: 91 to 94 and 98 to 96.
				board[94] = board[91];
				board[91] = 0;
			} else if (from == 95 && dir == 4) {
				board[96] = board[98];
				board[98] = 0;
			}

			/*                                                          *
			************************************************************/

		} else {

			/************************************************************
			   Testing promotion, en passant and regular moves            */

			if ((toMove == 1 && from >= 81 && from <= 88) ||
					(toMove == -1 && from >= 31 && from <= 38)) {

				// Pawn reaching the last rank becomes a queen
				byte old = board[to];
				// Always promotes to a queen; every step a White pawn can take from cells 81 to 88
				// reaches the last row, so each one here is a promotion.
				board[to] = toMove == 1 ? (byte) 5 : (byte) -5;
				board[from] = 0;
				if (leavesKingInCheck(from)) {
					board[from] = board[to];
					board[to] = old;
					return false;
				}
				// makeMove's final increment follows, so after any capture or pawn move the clock
				// ends at 1.
				halfMoveClock = 0;

			} else if ((toMove == 1 || toMove == -1) &&
					isOddSlot(dir) && board[to] == 0) {

				// Perform en passant
				board[to] = board[from];
				board[enPassantSquare] = 0;
				board[from] = 0;
				if (isKingAttacked()) {
					board[from] = board[to];
					board[to] = 0;
					// The captured pawn is put back with the opposite sign of the mover.
					board[enPassantSquare] = (byte) -toMove;
					return false;
				}

				halfMoveClock = 0;
			} else {
				byte old = board[to];
				// The capture-only search refuses steps onto empty cells here; promotion and en
				// passant above are still allowed in that mode.
				if (forwardSearch && old == 0)
					return false;

				board[to] = board[from];
				board[from] = 0;
				if (leavesKingInCheck(from)) {
					board[from] = board[to];
					board[to] = old;
					return false;
				}

				if (old != 0 || toMove == 1 || toMove == -1)
					halfMoveClock = 0;

				// For double pawn push, set new en Passant square
				if (moveIndex == 2 && (toMove == 1 || toMove == -1))
					nextEnPassantSquare = to;
			}

			/*                                                          *
			************************************************************/
		}

		// Any move other than a double push leaves nextEnPassantSquare at -1 and so clears en
		// passant.
		enPassantSquare = nextEnPassantSquare;
		whiteToMove = !whiteToMove;
		// Both ends are passed, so that the moved piece's home square and a rook captured on its
		// corner both lose their castling rights.
		updateCastlingRights(BoardMap.cellToSquare[from]);
		updateCastlingRights(BoardMap.cellToSquare[to]);
		halfMoveClock++;
		return true;
	}

	public final boolean isKingAttacked() {
		return MoveGen.isKingAttacked(whiteToMove, board);
	}

	/**
	 * Reports whether the move from fromSquare exposes the mover's king. If the king itself moved,
	 * or the king was already in check, it goes straight to a full attack test. Otherwise a
	 * vacated cell on no rank, file or diagonal through the king cannot open a line. Example: king
	 * on 25 and origin 36 give dx 1 and dy 1, a diagonal, so diff is 11 and the scan reads 47, 58
	 * and onward until it meets a piece or the border.
	 */
	private boolean leavesKingInCheck(int fromSquare) {
		boolean kingSafe = false; // Set when the move cannot expose the king
		if (fromSquare == kingSquare)
			return isKingAttacked();
			
		if (!kingInCheck) {
			int dx = (fromSquare % 10) - (kingSquare % 10);
			int dy = (fromSquare / 10) - (kingSquare / 10);

			if (dx != 0 && dy != 0 && dx != dy && dx != -dy) {
				// Not on a line with the king
				kingSafe = true;
			} else {
				int diff = 0;

				diff += dx != 0 ? (dx > 0 ? 1 : -1) : 0;
				diff += dy != 0 ? (dy > 0 ? 10 : -10) : 0;

				int sq = kingSquare + diff;

				while (true) {
					sq += diff;

					byte toMove = board[sq];

					if (toMove != 0) {
						// The line is closed by the border or an own piece
						if (toMove == 10 || (whiteToMove && toMove > 0) || (!whiteToMove && toMove < 0))
							kingSafe = true;
						// The scan stops at the first piece it meets; an enemy piece sends the
						// move to the full test even if that piece cannot move along this line.
						break;
					}
				}
			}
		}
		if (kingSafe)
			return false;

		// For a non-king move, kingSquare is still where the king stands.
		return MoveGen.isSquareAttacked(kingSquare, board);
	}

	/**
	 * Rebuilds attackMap for the side to move: slot (i << 4) + j holds how many steps the piece on
	 * square i may take in direction j, with 0 meaning none. The steps are only pseudo-legal;
	 * makeMove does the check test.
	 */
	public final void computeAttacks() {
		// Stays -1 if the side to move has no king on the board.
		kingSquare = -1;
		kingInCheck = isKingAttacked();
		// Only the slots a piece uses are written, so the slots of empty squares and of unused
		// directions must be cleared to read as 0.
		System.arraycopy(emptyBuffer, 0, attackMap, 0, 512);

		for (int i = 0; i < 64; i++) {
			int square = i << 4;

			int from = BoardMap.squareToCell[i];
			byte toMove = board[from];
			// Keeps only pieces of the side to move; an empty cell fails one half for either side,
			// since 0 is neither above nor below 0.
			if ((!whiteToMove || toMove > 0) && (whiteToMove || toMove < 0)) {
				switch (toMove) {
					// White pawn: slot 2 (+10) gets 2 from cells 31 to 38 when both cells ahead
					// are empty, so searchMove tries both steps 1 and 2; otherwise it gets 1.
					case 1:

						/******************************************************
						   Doing WHITE PAWN attacks / moves                     */

						if (board[from + 10] == 0) {

							// Check for double pawn push
							if (from >= 31 && from <= 38 && board[from + 20] == 0)
								setNibble(attackMap, square + 2, 2);
							else
								setNibble(attackMap, square + 2, 1);
						}
						// Captures use slots 3 (+11) and 1 (+9); the border value 10 is positive,
						// so it never counts as an enemy. If the pawn beside it sits on
						// enPassantSquare, the diagonal behind that pawn gets one step.
						if (board[from + 11] < 0)
							setNibble(attackMap, square + 3, 1);
						if (board[from + 9] < 0)
							setNibble(attackMap, square + 1, 1);
						// En passant:
						if (from + 1 == enPassantSquare)
							setNibble(attackMap, square + 3, 1);
						else if (from - 1 == enPassantSquare)
							setNibble(attackMap, square + 1, 1);

						/*                                                    *
						*******************************************************/
						break;
					// Two border rows above and below keep the longest jump (±21) inside the
					// array: from cell 21 to 98 the jumps reach 0 to 119.
					case 2:
					case -2:

						/******************************************************
						   A knight may utilize top half of attack map           */

						for (int j = 8; j < 16; j++) {
							int to = from + directions[j];
							byte target = board[to];
							// White accepts empty or negative targets; Black must also exclude 10,
							// because the border value is positive.
							if ((toMove > 0 && target <= 0) || (toMove < 0 && target >= 0 && target != 10))
								setNibble(attackMap, square + j, 1);
							else
								setNibble(attackMap, square + j, 0);
						}

						/*                                                    *
						*******************************************************/
						break;
					case 3:
					case -3:
					case 4:
					case -4:
					case 5:
					case -5:

						/******************************************************
						   Other active piece moves                              */

						for (int j = 0; j < 8; j++) {
							// Rooks skip the odd, diagonal slots and bishops skip the even ones;
							// queens use all eight.
							if ((toMove == 4 || toMove == -4) && (j & 1) == 1)
								continue;
							if ((toMove == 3 || toMove == -3) && (j & 1) == 0)
								continue;

							// Start with no free steps in this direction
							setNibble(attackMap, square + j, 0);

							int distance = 1;
							byte target = board[from + (directions[j] * distance)];
							// Example: a rook on cell 21 with 22 and 23 empty and an enemy on 24
							// gets 2 free steps plus 1 for the capture, so slot 4 holds 3; a run
							// can reach at most 7, which fits a nibble.
							while (target == 0) {
								setNibble(attackMap, square + j, getNibble(attackMap, square + j) + 1);
								distance++;
								target = board[from + (directions[j] * distance)];
							}
							// The blocking square can be captured
							if ((toMove > 0 && target <= 0) || (toMove < 0 && target >= 0 && target != 10)) {
								setNibble(attackMap, square + j, getNibble(attackMap, square + j) + 1);
							}
						}

						/*                                                    *
						*******************************************************/
						break;

					// Mirrors the White pawn: the push uses slot 6 (-10), with a double push from
					// cells 81 to 88, and captures use slots 5 (-9) and 7 (-11), where the border
					// must be excluded explicitly.
					case -1:

						/******************************************************
						   Doing BLACK PAWN attacks / moves                     */

						if (board[from - 10] == 0) {
							if (from >= 81 && from <= 88 && board[from - 20] == 0)
								setNibble(attackMap, square + 6, 2);
							else
								setNibble(attackMap, square + 6, 1);
						}
						if (board[from - 9] > 0 && board[from - 9] != 10)
							setNibble(attackMap, square + 5, 1);
						if (board[from - 11] > 0 && board[from - 11] != 10)
							setNibble(attackMap, square + 7, 1);
						// En passant:
						if (from + 1 == enPassantSquare)
							setNibble(attackMap, square + 5, 1);
						else if (from - 1 == enPassantSquare)
							setNibble(attackMap, square + 7, 1);

						/*                                                    *
						*******************************************************/
						break;
					case 6:
					case -6:

						/******************************************************
						   Doing KING attacks / moves                           */

						kingSquare = from;
						for (int j = 0; j < 8; j++) {
							byte target = board[from + directions[j]];
							// A step is closed (0) by the border or an own piece and open (1) onto
							// an empty cell or an enemy piece.
							setNibble(attackMap, square + j, target != 0 && (toMove <= 0 || target > 0) && (toMove >= 0 || target < 0 || target == 10) ? 0 : 1);
						}

						// A 2 in slot 0 or 4 replaces the one-step count and marks castling for
						// makeMove, which checks the attacked cells; here only the emptiness of
						// the cells between king and rook is tested.
						if (from == 25 && queenSideCastleWhite) {
							if (board[24] == 0 && board[23] == 0 && board[22] == 0)
								setNibble(attackMap, square + 0, 2); // Testing if queen side castling is valid
						}
						if (from == 25 && kingSideCastleWhite) {
							if (board[26] == 0 && board[27] == 0)
								setNibble(attackMap, square + 4, 2); // Testing if king side castling is valid
						}
						if (from == 95 && queenSideCastleBlack) {
							if (board[94] == 0 && board[93] == 0 && board[92] == 0)
								setNibble(attackMap, square + 0, 2); // Testing if queen side castling is valid
						}
						if (from == 95 && kingSideCastleBlack) {
							if (board[96] == 0 && board[97] == 0)
								setNibble(attackMap, square + 4, 2); // Testing if king side castling is valid
						}

						/*                                                    *
						*******************************************************/
						break;
				}
			}
		}
	}

	/**
	 * Must follow computeAttacks, because triedMoves and the capture-walk position refer to the
	 * current attackMap.
	 */
	public final void resetSearch(boolean forwardSearch) {
		this.forwardSearch = forwardSearch;
		captureSquare = 0;
		captureSlot = 0;
		System.arraycopy(emptyBuffer, 0, triedMoves, 0, 1024);
	}
	/**
	 * Finds the next untried legal move, plays it into child and returns true, or returns false
	 * when none is left. Consecutive calls continue from triedMoves and, in capture-only mode,
	 * from captureSquare and captureSlot.
	 */
	public final boolean searchMove(ChessEngine child) {

		/************************************************************
		   Search into the next level                                 */

		if (!forwardSearch) {

			// Ordered mode: each pass rescans every untried slot and step and picks the highest
			// history score; a rejected move is marked as tried and the scan repeats, so a call
			// costs one pass per illegal move it meets.
			int bestIndex, bestSquare, highestScore;
			while (true) {
				// Starting at -1 lets a move scored 0 be chosen; on equal scores the first one met
				// in board order wins, because the test is strictly greater.
				highestScore = -1;
				bestIndex = -1;
				bestSquare = -1;


				int square = 0;
				// Cell 21 is square 0; the extra 2 added after each row of 8 skips the border
				// pair, so square 8 is cell 31.
				int index = 21;
				for (int i = 0; i < 8; i++) {
					for (int j = 0; j < 8; j++, index++, square++) {

						byte toMove;
						if ((toMove = board[index]) == 0)
							continue;
						if (whiteToMove && toMove < 0)
							continue;
						if (!whiteToMove && toMove > 0)
							continue;

						// Each square owns 16 consecutive slots, so square 3 starts at slot 48.
						int squareToCheck = square << 4;

						// Knight moves use the upper half of the square's slots
						if (toMove == 2 || toMove == -2)
							squareToCheck += 8;

						for (int d = 0; d < 8; d++) {
							currentSquare = squareToCheck + d;

							// Bit k of triedMoves marks step k; steps reach at most 7, so the bit
							// fits in a byte.
							for (int k = 1; k <= getNibble(attackMap, currentSquare); k++) {
								if ((triedMoves[currentSquare] & (1<<k)) != 0)
									continue;
								currentIndex = k;
								// Example: slot 50 with step 2 reads entry 50 * 8 + 2 = 402.
								int newHighestScore = historyTable[(currentSquare << 3) + currentIndex] & 0xffff;
								if (newHighestScore > highestScore) {
									highestScore = newHighestScore;
									bestSquare = currentSquare;
									bestIndex = currentIndex;
								}
							}
						}
					}
					// Skip the border squares between ranks
					index += 2;
				}

				if (bestSquare == -1)
					break;

				currentIndex = bestIndex;
				currentSquare = bestSquare;
				// Marked before makeMove, so an illegal move is not picked again in the next pass.
				triedMoves[currentSquare] |= 1<<currentIndex;
				if (child.makeMove(this, bestSquare, bestIndex, false))
					return true;
			}
			return false;
		}

		/*                                                          *
		************************************************************/



		/************************************************************
		   Search down the same level (for quiescence search)         */

		while (captureSquare < 64) {
			// Capture-only mode: squares and directions are walked in order, and only the farthest
			// step of each slot is tried, which for a slider is the blocker when it can be
			// captured; makeMove refuses the ones that land on an empty cell.
			int from = BoardMap.squareToCell[captureSquare];
			byte toMove;
			if ((toMove = board[from]) != 0 && !(whiteToMove && toMove < 0) && !(!whiteToMove && toMove > 0)) {
				int squareToCheck = captureSquare << 4;

				if (toMove == 2 || toMove == -2)
					squareToCheck += 8;

				// Resume at the stored direction, or start over for a new square
				for (captureSlot &= 7; captureSlot < 8; captureSlot++) {
					// A finished square leaves captureSlot at 8, and the mask turns that back into
					// 0 for the next square; after a returned move the loop resumes on the same
					// slot, where the tried bit now skips it.
					currentSquare = squareToCheck + captureSlot;
					int currentbyte;
					if ((currentbyte = getNibble(attackMap, currentSquare)) > 0) {
						if ((triedMoves[currentSquare] & (1<<currentbyte)) != 0)
							continue;
						currentIndex = currentbyte;
						if (child.makeMove(this, currentSquare, currentIndex, true)) {
							// Only successes are marked; a rejected move is passed over by the
							// advancing loop and is not revisited until resetSearch.
							triedMoves[currentSquare] |= 1<<currentIndex;
							return true;
						}
					}
				}
			}
			captureSquare++;
		}

		return false;

		/*                                                          *
		************************************************************/
	}

	/**
	 * Adds one to the score of the move searchMove last returned.
	 */
	public final void updateHistory() {

		/*
		  History table entries are unsigned 16 bit counters
		*/
		int index = (currentSquare << 3) + currentIndex;
		int wrap = (historyTable[index] & 0xffff);
		// Example: at 65534 the increment gives 65535, so every entry is halved and this one is
		// then stored as 32767, which keeps the ordering between scores within 16 bits.
		if (++wrap >= 0xffff/* 65535 */) {
			for (int i = 0; i < historyTable.length; i++) {

				// Keep relative info of history table, by
				//  halving each weight of the history table.

				historyTable[i] = (short) ((historyTable[i] & 0xffff) >> 1);
			}
			wrap >>= 1;
		}
		historyTable[index] = (short) wrap;
	}

	/**
	 * Scores material as 100, 300, 300, 500 and 800 for codes 1 to 5, plus a bonus for each cell,
	 * positive for White; kings add nothing.
	 */
	public final int evaluate() { // return an evaluation

		if (halfMoveClock >= 100)
			return 0;

		int eval = 0;

		for (int square = 0; square < 64; square++) {
			int from = BoardMap.squareToCell[square];
			switch(board[from]) {
				case 1:
					eval += 100;
					// charAt yields a char, which adds to eval as its numeric code.
					eval += pawnSquares.charAt(from);
					break;
				case 2:
					eval += 300;
					eval += knightSquares.charAt(from);
					break;
				case 3:
					eval += 300;
					eval += bishopSquares.charAt(from);
					break;
				case 4:
					eval += 500;
					eval += rookSquares.charAt(from);
					break;
				case 5:
					eval += 800;
					eval += queenSquares.charAt(from);
					break;
				// Black pawns read the table from the other end at 119 minus the cell, so a Black
				// pawn on cell 38 reads entry 81, the same entry a White pawn on cell 81 reads.
				case -1:
					eval -= 100;
					// Black pawns use the mirrored index
					eval -= pawnSquares.charAt(pawnSquares.length() - 1 - from);
					break;
				// The knight, bishop and queen tables have the same rows from either end of the
				// board, so Black reads them at the unchanged cell index.
				case -2:
					eval-=300;
					eval -= knightSquares.charAt(from);
					break;
				case -3:
					eval-=300;
					eval -= bishopSquares.charAt(from);
					break;
				case -4:
				eval-=500;
				eval -= blackRookSquares.charAt(from);
				break;
				case -5:
				eval-=800;
				eval -= queenSquares.charAt(from);
				break;
			}
		}

		return eval;
	}

}
