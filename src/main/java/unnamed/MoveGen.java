/*
 * Generates legal moves and answers attack and check questions for GameController.position. The 64
 * squares are copied into a 10-wide board, where square 0 sits at cell 21 and the border cells
 * holding 10 stop sliding and stepping moves. Each candidate move is played on scratchState, and
 * it is kept only if the mover's king is not attacked afterwards. Positive piece codes are white
 * and negative are black; 6 is the king. pieceBoard, tempBoard and scratchState are shared working
 * buffers, so these calls can't run at the same time.
 */
package unnamed;

/**
 * Moves are generated on a 10-wide bordered board where cell value 10 is off-board. Legal moves go
 * to Packing.legalMoves, and Packing.legalMoveCount holds their count.
 */
public final class MoveGen {

   public static byte[] pieceBoard;
   public static byte[] tempBoard;
   public static Board scratchState;

   public static boolean hasAnyMove() {
      // Stops at the first square that yields a legal move, so afterwards legalMoves holds only
      // that square's moves.
      copyBoardState(GameController.position, pieceBoard);
      Packing.legalMoveCount = 0;

      for(int sq = 0; sq < 64; ++sq) {
         addMovesForPiece(sq);
         if(Packing.legalMoveCount > 0) {
            return true;
         }
      }

      return false;
   }

   public static void generateMovesFrom(int square) {
      copyBoardState(GameController.position, pieceBoard);
      Packing.legalMoveCount = 0;
      addMovesForPiece(square);
   }

   // Copies the 8x8 squares rank by rank into the bordered 10-wide board.
   public static void copyBoardState(Board state, byte[] target) {
      int rank = 0;

      // Rank r lands at cells 21+10r to 28+10r: rank 7 fills 91..98. The border cells are not
      // written, so the target must already hold 10 there.
      for(int off = 21; rank < 8; off += 10) {
         System.arraycopy(state.squares, rank << 3, target, off, 8);
         ++rank;
      }

   }

   public static boolean isCurrentKingAttacked() {
      copyBoardState(GameController.position, tempBoard);
      return isKingAttacked(GameController.position.whiteToMove, tempBoard);
   }

   public static boolean isKingAttacked(boolean whiteKing, byte[] board) {
      int kingPiece = whiteKing?6:-6;

      // Returns false when the given side has no king on the board.
      for(int sq = 0; sq < 64; ++sq) {
         byte s = BoardMap.squareToCell[sq];
         if(board[s] == kingPiece) {
            return isSquareAttacked(s, board);
         }
      }

      return false;
   }

   public static boolean isSquareAttacked(int square, byte[] board) {
      // The side under attack is taken from the piece standing on the square, so the square must
      // not be empty.
      byte piece = board[square];

      for(int dir = 0; dir < 16; ++dir) {
         byte step1 = ChessEngine.directions[dir];
         int step = 1;
         // Directions 0..7 slide up to 7 steps over empty cells. Directions 8..15 look exactly one
         // step.
         if(dir < 8) {
            while(board[square + step1 * step] == 0 && step < 7) {
               ++step;
            }
         }

         byte target = board[square + step1 * step];
         // Only enemy codes count. For a black defender, the border value 10 is excluded by hand,
         // because it is positive.
         if(piece > 0 && target < 0 || piece < 0 && target > 0 && target != 10) {
            // Slots where isOddSlot holds accept codes ±3 or ±5 at any distance, and the king at
            // distance one. Slots where isEvenSlot holds accept ±4, ±5 or the king in the same
            // way.
            if(ChessEngine.isOddSlot(dir) && (target == -3 || target == 3 || target == -5 || target == 5 || step == 1 && (target == -6 || target == 6))) {
               return true;
            }

            if(ChessEngine.isEvenSlot(dir) && (target == -4 || target == 4 || target == -5 || target == 5 || step == 1 && (target == -6 || target == 6))) {
               return true;
            }

            if(ChessEngine.isHighSlot(dir) && (target == -2 || target == 2)) {
               return true;
            }

            // Pawns attack only at distance one: a white pawn (1) along directions 5 or 7, a black
            // pawn (-1) along directions 1 or 3.
            if(step == 1 && ((dir == 7 || dir == 5) && target == 1 || (dir == 1 || dir == 3) && target == -1)) {
               return true;
            }
         }
      }

      return false;
   }

   private static void addMovesForPiece(int square) {
      Board state = GameController.position;
      byte square10 = BoardMap.squareToCell[square];
      byte pieceId;
      // Only a piece of the side to move is expanded; empty and border cells are skipped.
      if((pieceId = pieceBoard[square10]) != 0 && pieceId != 10 && (!state.whiteToMove || pieceId >= 0) && (state.whiteToMove || pieceId <= 0)) {
         // The white pawn moves +10 per rank. The double step from squares 8..15 needs both cells
         // empty, and the captures at +9 and +11 need a negative code there; the border value 10
         // is positive, so it fails that test.
         if(pieceId == 1) {
            if(pieceBoard[square10 + 10] == 0) {
               addMove(state, Packing.pack(square, BoardMap.cellToSquare[square10 + 10]));
               if(square >= 8 && square <= 15 && pieceBoard[square10 + 20] == 0) {
                  addMove(state, Packing.pack(square, BoardMap.cellToSquare[square10 + 20]));
               }
            }

            if(pieceBoard[square10 + 11] < 0) {
               addMove(state, Packing.pack(square, BoardMap.cellToSquare[square10 + 11]));
            }

            if(pieceBoard[square10 + 9] < 0) {
               addMove(state, Packing.pack(square, BoardMap.cellToSquare[square10 + 9]));
            }

            // enPassantSquare is compared with the cell just beside the pawn, and the capture goes
            // diagonally forward on that side.
            if(state.enPassantSquare != -1 && square10 + 1 == BoardMap.squareToCell[state.enPassantSquare]) {
               addMove(state, Packing.pack(square, BoardMap.cellToSquare[square10 + 11]));
            } else if(state.enPassantSquare != -1 && square10 - 1 == BoardMap.squareToCell[state.enPassantSquare]) {
               addMove(state, Packing.pack(square, BoardMap.cellToSquare[square10 + 9]));
            }
         } else if(pieceId == -1) {
            if(pieceBoard[square10 - 10] == 0) {
               addMove(state, Packing.pack(square, BoardMap.cellToSquare[square10 - 10]));
               if(square >= 48 && square <= 55 && pieceBoard[square10 - 20] == 0) {
                  addMove(state, Packing.pack(square, BoardMap.cellToSquare[square10 - 20]));
               }
            }

            if(pieceBoard[square10 - 9] > 0 && pieceBoard[square10 - 9] != 10) {
               addMove(state, Packing.pack(square, BoardMap.cellToSquare[square10 - 9]));
            }

            if(pieceBoard[square10 - 11] > 0 && pieceBoard[square10 - 11] != 10) {
               addMove(state, Packing.pack(square, BoardMap.cellToSquare[square10 - 11]));
            }

            if(state.enPassantSquare != -1 && square10 + 1 == BoardMap.squareToCell[state.enPassantSquare]) {
               addMove(state, Packing.pack(square, BoardMap.cellToSquare[square10 - 9]));
            } else if(state.enPassantSquare != -1 && square10 - 1 == BoardMap.squareToCell[state.enPassantSquare]) {
               addMove(state, Packing.pack(square, BoardMap.cellToSquare[square10 - 11]));
            }
         } else if(pieceId == 2 || pieceId == -2) {
            // Codes ±2 make single jumps along directions 8..15 onto an empty or enemy cell.
            for(int dir = 8; dir < 16; ++dir) {
               int to = square10 + ChessEngine.directions[dir];
               byte target = pieceBoard[to];
               if(pieceId > 0 && target <= 0 || pieceId < 0 && target >= 0 && target != 10) {
                  addMove(state, Packing.pack(square, BoardMap.cellToSquare[to]));
               }
            }
         }

         if(pieceId == 3 || pieceId == -3 || pieceId == 4 || pieceId == -4 || pieceId == 5 || pieceId == -5) {
            for(int dir = 0; dir < 8; ++dir) {
               // Code ±4 skips odd directions and code ±3 skips even ones, while ±5 takes all
               // eight.
               if((pieceId != 4 && pieceId != -4 || (dir & 1) != 1) && (pieceId != 3 && pieceId != -3 || (dir & 1) != 0)) {
                  byte offset = ChessEngine.directions[dir];

                  int step;
                  // The slide stops at the first non-empty cell, a border cell included. That cell
                  // is then added only if it holds an enemy.
                  for(step = 1; pieceBoard[square10 + offset * step] == 0; ++step) {
                     addMove(state, Packing.pack(square, BoardMap.cellToSquare[square10 + offset * step]));
                  }

                  byte target = pieceBoard[square10 + offset * step];
                  if(pieceId > 0 && target <= 0 || pieceId < 0 && target >= 0 && target != 10) {
                     addMove(state, Packing.pack(square, BoardMap.cellToSquare[square10 + offset * step]));
                  }
               }
            }
         }

         if(pieceId == 6 || pieceId == -6) {
            for(int dir = 0; dir < 8; ++dir) {
               byte offset = ChessEngine.directions[dir];
               byte target;
               if((target = pieceBoard[square10 + offset]) == 0 || pieceId > 0 && target <= 0 || pieceId < 0 && target >= 0 && target != 10) {
                  addMove(state, Packing.pack(square, BoardMap.cellToSquare[square10 + offset]));
               }
            }

            // Cell 25 is square 4 and cell 95 is square 60, the king home squares. Queen-side
            // castling needs three empty cells and king-side castling two.
            if(square10 == 25 && state.queenSideCastleWhite && pieceBoard[square10 - 1] == 0 && pieceBoard[square10 - 2] == 0 && pieceBoard[square10 - 3] == 0) {
               addMoveIfLegal(state, Packing.pack(4, 2));
            }

            if(square10 == 25 && state.kingSideCastleWhite && pieceBoard[square10 + 1] == 0 && pieceBoard[square10 + 2] == 0) {
               addMoveIfLegal(state, Packing.pack(4, 6));
            }

            if(square10 == 95 && state.queenSideCastleBlack && pieceBoard[square10 - 1] == 0 && pieceBoard[square10 - 2] == 0 && pieceBoard[square10 - 3] == 0) {
               addMoveIfLegal(state, Packing.pack(60, 58));
            }

            if(square10 == 95 && state.kingSideCastleBlack && pieceBoard[square10 + 1] == 0 && pieceBoard[square10 + 2] == 0) {
               addMoveIfLegal(state, Packing.pack(60, 62));
            }
         }

      }
   }

   private static void addMove(Board state, short encoded) {
      scratchState.copyFrom(state);
      scratchState.makeMove(encoded);
      copyBoardState(scratchState, tempBoard);
      if(!isKingAttacked(state.whiteToMove, tempBoard)) {
         // The mover is read from the original state, so the king checked is the one of the side
         // that just moved.
         Packing.legalMoves[Packing.legalMoveCount++] = encoded;
      }

   }

   // Castling: the king may not be in check nor pass through an attacked square.
   private static void addMoveIfLegal(Board state, short encoded) {
      copyBoardState(state, tempBoard);
      if(!isKingAttacked(state.whiteToMove, tempBoard)) {
         scratchState.copyFrom(state);
         // Java adds before it shifts, so this is the midpoint of the two squares: 4 and 6 give 5,
         // and 60 and 58 give 59. The king is tested on that square, and addMove then tests the
         // destination.
         scratchState.makeMove(Packing.pack(Packing.getHighByte(encoded), Packing.getHighByte(encoded) + Packing.getLowByte(encoded) >> 1));
         copyBoardState(scratchState, tempBoard);
         if(!isKingAttacked(state.whiteToMove, tempBoard)) {
            addMove(state, encoded);
         }
      }

   }
}
