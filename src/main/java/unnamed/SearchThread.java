/*
 * Runs Search.iterativeSearch on one background thread at a time. A start call while a search runs
 * is ignored. stop sets the flag that Search polls and then waits for the thread to end. Only a
 * search that finished without a stop publishes bestMove and resets Search's progress fields;
 * after a stop, bestMove stays -1.
 */
package unnamed;

public final class SearchThread implements Runnable {
   private static Thread searchThread;
   private static boolean stopRequested;
   /**
    * -1 until a search that was not stopped finishes.
    */
   public static int bestMove = -1;

   public final void run() {
      try {
         short result = Search.iterativeSearch();
         if(!stopRequested) {
            bestMove = result;
            Search.useScoreOffset = false;
            Search.scoreOffset = 0;
            Search.currentScore = 0;
            Search.timeBudget = AppState.sessionTimeout;
            Search.resetDepth();
            Search.stoppedAtFirstDepth = false;
            Search.searchFlag = false;
         }
      } catch(Exception e) {
      }
      // Cleared even after an exception, so isRunning turns false and start can launch a new
      // search.
      searchThread = null;
   }

   public static void start() {
      if(searchThread == null) {
         // Set before the thread starts, so Search's time checks count from this call.
         Search.searchStart = System.currentTimeMillis();
         searchThread = new Thread(new SearchThread());
         stopRequested = false;
         bestMove = -1;
         Search.searchDone = false;
         searchThread.start();
      }

   }

   public static boolean isRunning() {
      return searchThread != null;
   }

   public static void stop() {
      if(searchThread != null) {
         stopRequested = true;

         try {
            // Waits for run to return, so after stop no search is still changing Search's state.
            searchThread.join();
         } catch(Exception e) {
            return;
         }
      }

   }

   public static boolean isStopRequested() {
      return stopRequested;
   }
}
