/*
 * Chooses the engine's move by iterative deepening with negamax alpha-beta search over nodes,
 * which holds one ChessEngine per ply. The child position for ply+1 is written into nodes[ply+1]
 * by searchMove. Below maxDepth, quiesce extends the search up to targetDepth. The book is tried
 * first, and the level sets the time limit and the extension. Each iteration ends early when
 * SearchThread asks to stop or time runs out. An aborted iteration is thrown away, so the result
 * always comes from the last completed depth. scaleScore turns the elapsed share of timeBudget
 * into a value scaled to a base.
 */
package unnamed;

public final class Search {
   private static int maxDepth;
   private static int targetDepth;
   private static int timeLimit;
   private static int depthBonus;
   /** The move count at which the opening book last had no move; -1 while it still has one. */
   public static int bookEndMove;
   public static ChessEngine[] nodes;
   private static int bestFrom;
   private static int bestTo;
   public static long searchStart;
   public static int timeBudget;
   public static int currentScore;
   public static int scoreOffset;
   public static boolean useScoreOffset = false;
   public static boolean searchDone = false;
   public static boolean stoppedAtFirstDepth = false;
   public static boolean searchFlag = false;

   /**
    * With a time budget set, returns base times elapsed/timeBudget, capped at base, e.g. base 100
    * and 2500 of 10000 ms gives 25, plus scoreOffset when enabled. A zero budget returns base
    * unchanged, and past depth 1 it resets timeBudget to the session timeout and marks searchDone.
    */
   public static int scaleScore(int base) {
      if(timeBudget == 0) {
         if(maxDepth > 1) {
            timeBudget = AppState.sessionTimeout;
            searchDone = true;
         }

         useScoreOffset = false;
         scoreOffset = 0;
         return base;
      } else if(searchDone) {
         return base;
      } else if(useScoreOffset) {
         currentScore = Math.min(base * (int)(System.currentTimeMillis() - searchStart) / timeBudget, base);
         return currentScore + scoreOffset;
      } else {
         currentScore = Math.min(base * (int)(System.currentTimeMillis() - searchStart) / timeBudget, base);
         return currentScore;
      }
   }

   /**
    * Never true at depth 1, so the first iteration always completes unless a stop is requested.
    */
   private static boolean timeExpired() {
      return maxDepth > 1 && (int)(System.currentTimeMillis() - searchStart) >= timeLimit;
   }

   private static int searchNode(int ply, int alpha, int beta) {
      // The 0 returned on abort is never used, because iterativeSearch discards the interrupted
      // iteration.
      if(SearchThread.isStopRequested() || timeExpired()) {
         return 0;
      } else {
         // MIN_VALUE+1 rather than MIN_VALUE, so negating at the parent gives MAX_VALUE without
         // overflow.
         int bestScore = Integer.MIN_VALUE + 1;
         boolean noRealMoves = true;
         int fallbackFrom = -1;
         int fallbackTo = -1;
         int bestFromSq = -1;
         int bestToSq = 0;
         ChessEngine node = nodes[ply];

         if(ply == maxDepth) {
            return quiesce(ply, alpha, beta);
         } else {
            node.computeAttacks();
            node.resetSearch(false);

            while(node.searchMove(nodes[ply + 1])) {
               int eval = -searchNode(ply + 1, -beta, -alpha);
               // Keeps the first searched move, so the root still has a move when none raised
               // alpha.
               if(noRealMoves) {
                  noRealMoves = false;
                  fallbackFrom = node.currentSquare;
                  fallbackTo = node.currentIndex;
               }

               if(eval > bestScore) {
                  bestScore = eval;
                  // Fail-hard cutoff: it returns beta itself, and at the root the cutting move
                  // becomes the best move.
                  if(eval >= beta) {
                     int cutFrom = node.currentSquare;
                     int cutTo = node.currentIndex;
                     node.updateHistory();
                     if(ply == 0) {
                        bestFrom = cutFrom;
                        bestTo = cutTo;
                     }

                     return beta;
                  }

                  if(eval > alpha) {
                     bestFromSq = node.currentSquare;
                     bestToSq = node.currentIndex;
                     alpha = eval;
                  }
               }
            }

            // No legal move means stalemate (0) when the king is safe, or mate (lowest score) when
            // it is attacked.
            if(noRealMoves) {
               if(!node.isKingAttacked()) {
                  return 0;
               } else {
                  return Integer.MIN_VALUE + 1;
               }
            } else {
               if(bestFromSq == -1) {
                  bestFromSq = fallbackFrom;
                  bestToSq = fallbackTo;
               }

               if(ply == 0) {
                  bestFrom = bestFromSq;
                  bestTo = bestToSq;
               }

               return bestScore;
            }
         }
      }
   }

   private static int quiesce(int ply, int alpha, int beta) {
      if(SearchThread.isStopRequested() || timeExpired()) {
         return 0;
      } else {
         boolean isLeaf = true;
         ChessEngine position = nodes[ply];
         int rawEval = position.evaluate();
         // evaluate scores from White's side, so it is negated when Black is to move.
         int currentEval = position.whiteToMove ? rawEval : -rawEval;
         int bestEval = currentEval;

         if(ply == targetDepth) {
            return currentEval;
         } else if(currentEval >= beta) {
            return beta;
         } else {
            position.computeAttacks();
            position.resetSearch(true);

            while(position.searchMove(nodes[ply + 1])) {
               int score = -quiesce(ply + 1, -beta, -alpha);
               if(isLeaf) {
                  isLeaf = false;
               }

               if(score > bestEval) {
                  bestEval = score;
                  if(score >= beta) {
                     position.updateHistory();
                     return bestEval;
                  }

                  if(score > alpha) {
                     alpha = score;
                  }
               }
            }

            // When the restricted generation gave nothing, the position is checked again with full
            // generation, so a mate or stalemate is not scored as a quiet position.
            if(isLeaf) {
               position.resetSearch(false);
               if(!position.searchMove(nodes[ply + 1])) {
                  if(!position.isKingAttacked()) {
                     return 0;
                  } else {
                     return Integer.MIN_VALUE + 1;
                  }
               } else {
                  return bestEval;
               }
            } else {
               return bestEval;
            }
         }
      }
   }

   public static short iterativeSearch() {
      // Level 0 gets a 1 ms limit, so depth 2 aborts at once and the depth-1 move is returned.
      switch(GameController.level) {
      case 0:
         timeLimit = 1;
         depthBonus = 1;
         break;
      case 1:
         timeLimit = 5000;
         depthBonus = 2;
         break;
      case 2:
         timeLimit = 10000;
         depthBonus = 3;
         break;
      case 3:
         timeLimit = 20000;
         depthBonus = 4;
         break;
      case 4:
         timeLimit = 45000;
         depthBonus = 5;
      }

      // Uses the book while it keeps answering, or again if the game is back at or before the move
      // where it failed.
      if(bookEndMove == -1 || GameController.moveCount <= bookEndMove) {
         short openingMove;
         if((openingMove = OpeningBook.findMove()) != -1) {
            bookEndMove = -1;
            return openingMove;
         }
         bookEndMove = GameController.moveCount;
      }

      // clear history table
      for (int k = 0; k < ChessEngine.historyTable.length; k++) ChessEngine.historyTable[k] = 0;

      int fallbackFrom = -1;
      int fallbackTo = -1;
      nodes[0].copyFrom(GameController.position);

      // A depth's best move is kept only if that iteration was not aborted.
      for(int depth = 1; depth <= 16; ++depth) {
         maxDepth = depth;
         targetDepth = depth + depthBonus;
         searchNode(0, Integer.MIN_VALUE + 1, Integer.MAX_VALUE);
         if(SearchThread.isStopRequested() || timeExpired()) {
            break;
         }
         fallbackFrom = bestFrom;
         fallbackTo = bestTo;
      }

      // the result encodes square * 16 + direction, plus the number of steps
      int from = fallbackFrom / 16;
      // Example: fallbackFrom 100 gives square 6 and direction 4, and the target is 6 plus
      // fallbackTo steps of squareDirections[4].
      int direction = fallbackFrom % 16;
      return Packing.pack(from, from + fallbackTo * ChessEngine.squareDirections[direction]);
   }

   // Forces the running search to end and records whether it was still at depth 1.
   public static void prepareIteration() {
      // A zero limit makes timeExpired true past depth 1, while a depth-1 search keeps running to
      // its end.
      timeLimit = 0;
      boolean firstDepth;
      if(maxDepth <= 1) {
         firstDepth = true;
      } else {
         // A zero budget makes the next scaleScore call take its reset branch.
         timeBudget = 0;
         firstDepth = false;
      }
      stoppedAtFirstDepth = firstDepth;
   }

   public static int getMaxDepth() {
      return maxDepth;
   }

   public static void resetDepth() {
      maxDepth = 1;
   }
}
