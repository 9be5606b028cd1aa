/*
 * Holds one chess position and changes it in place. A new Board copies the shared starting layout,
 * and copyFrom mirrors another position field by field. makeMove takes a move packed as from/to
 * squares and updates castling rights, the en passant square and the half-move clock. It moves the
 * rook when castling, removes a pawn taken en passant and promotes, then returns the move with
 * flag bits added. Every write in makeMove goes through setSquare, which also marks display cells
 * for redrawing when this board is GameController.position.
 */
package unnamed;

/**
 * A position on the 8x8 board: piece bytes are positive for white, negative for black, 0 empty.
 */
public final class Board {
   /**
    * Shared starting layout filled once by the static block, one string character per square; each
    * constructor copies it.
    */
   public static final byte[] initialLayout = new byte[64];

   public byte[] squares;
   public boolean whiteToMove = true;
   public boolean queenSideCastleWhite;
   public boolean kingSideCastleWhite;
   public boolean queenSideCastleBlack;
   public boolean kingSideCastleBlack;
   /**
    * -1 when there is none; otherwise the square a pawn has just reached with a two-square push,
    * not the square it passed over.
    */
   public int enPassantSquare;
   public int halfMoveClock;

   static {
      for(int sq = 0; sq < 64; sq++) {
         initialLayout[sq] = (byte)"\4\2\3\5\6\3\2\4\1\1\1\1\1\1\1\1\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\377\377\377\377\377\377\377\377\374\376\375\373\372\375\376\374"
               .charAt(sq);
      }
   }

   public Board() {
      this.kingSideCastleBlack = this.queenSideCastleBlack = this.kingSideCastleWhite = this.queenSideCastleWhite = true;
      this.enPassantSquare = -1;
      this.halfMoveClock = 0;
      this.squares = new byte[64];
      System.arraycopy(initialLayout, 0, squares, 0, 64);
   }

   public final void copyFrom(Board other) {
      if(other == null) return;
      System.arraycopy(other.squares, 0, this.squares, 0, this.squares.length);
      this.whiteToMove = other.whiteToMove;
      this.queenSideCastleWhite = other.queenSideCastleWhite;
      this.kingSideCastleWhite = other.kingSideCastleWhite;
      this.queenSideCastleBlack = other.queenSideCastleBlack;
      this.kingSideCastleBlack = other.kingSideCastleBlack;
      this.enPassantSquare = other.enPassantSquare;
      this.halfMoveClock = other.halfMoveClock;
   }

   private void updateCastlingRights(int square) {
      // Leaving or landing on a king or rook home square drops the rights that square affects;
      // case 60 falls through to 63, so moving the black king drops both black rights.
      switch(square) {
      case 0:
         this.queenSideCastleWhite = false;
         return;
      case 4:
         this.kingSideCastleWhite = this.queenSideCastleWhite = false;
         return;
      case 7:
         this.kingSideCastleWhite = false;
         return;
      case 56:
         this.queenSideCastleBlack = false;
         return;
      case 60:
         this.queenSideCastleBlack = false;
      case 63:
         this.kingSideCastleBlack = false;
         break;
      default:
         break;
      }

   }

   public final int makeMove(int encodedMove) {
      int from = Packing.getHighByte(encodedMove);
      int to = Packing.getLowByte(encodedMove);
      int moveDirection = this.squares[from] > 0?1:-1;
      int sourcePiece = Math.abs(this.squares[from]);
      int targetPiece = Math.abs(this.squares[to]);
      ++this.halfMoveClock;
      this.enPassantSquare = -1;
      this.updateCastlingRights(from);
      this.updateCastlingRights(to);
      // A king moving two files is castling: from 4 to 6 the rook comes from 7 and lands on 5, and
      // from 4 to 2 it comes from 0 and lands on 3.
      if(sourcePiece == 6 && Math.abs(to - from) == 2) {
         int rookSource = to > from?to + 1:to - 2;
         // In the returned move, bit 18 marks castling, bit 17 promotion and bit 16 a capture.
         encodedMove |= 262144;
         this.setSquare((to + from) / 2, this.squares[rookSource]);
         this.setSquare(rookSource, 0);
      }

      if(sourcePiece == 1) {
         this.halfMoveClock = 0;
         if(to / 8 == 0 || to / 8 == 7) {
            encodedMove |= 131072;
            sourcePiece = 5;
         }

         if(to % 8 != from % 8) {
            encodedMove |= 65536;
            // A diagonal pawn move onto an empty square is en passant: white e5 (36) to d6 (43)
            // clears 35, the d5 pawn.
            if(targetPiece == 0) {
               int captureSquare = from > to?to + 8:to - 8;
               this.setSquare(captureSquare, 0);
            }
         } else if(Math.abs(from - to) == 16) {
            this.enPassantSquare = to;
         }
      }

      // The clock has already been reset for an en passant capture, in the pawn branch.
      if(targetPiece != 0) {
         encodedMove |= 65536;
         this.halfMoveClock = 0;
      }

      this.setSquare(to, sourcePiece * moveDirection);
      this.setSquare(from, 0);
      this.whiteToMove = !this.whiteToMove;
      return encodedMove;
   }

   public final void setSquare(int index, int value) {
      // on the displayed position, mark the changed cell for redrawing
      if(this == GameController.position) {
         int cell = Cursor.toDisplayIndex(index);
         Cursor.dirtyMask |= 1L << cell;
         // With the taller piece set, the cell eight before is marked too; cells below 8 have
         // none.
         if(History.altPieceSet && cell >= 8) {
            Cursor.dirtyMask |= 1L << cell - 8;
         }
      }

      this.squares[index] = (byte)value;
   }

   public final long computeKey() {
      return ZobristHash.hashPosition(this);
   }

   public final boolean isFiftyMoveDraw() {
      // 100 half-moves without a pawn move or a capture, that is fifty by each side.
      return this.halfMoveClock >= 100;
   }

   public static boolean isWhitePiece(byte piece) {
      return piece > 0;
   }

   public static boolean isBlackPiece(byte piece) {
      return piece < 0;
   }

   public static boolean isOccupied(byte piece) {
      return piece != 0;
   }

}
