/*
 * Holds an opening book of sorted 64-bit position hashes with one move byte per hash, loaded once
 * from a bundled resource. To find a move, the board is turned into the side to move's view: when
 * the move count is odd, ranks are mirrored and piece signs negated. That board is hashed and
 * binary-searched, and a random entry is picked among equal hashes. Its move byte is decoded, and
 * the squares are mirrored back for the real board. load must have filled the tables before
 * findMove runs.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class OpeningBook {
   private static long[] hashKeys;
   private static byte[] moveData;

   public static void load() {
      // A second call does nothing once the key table exists.
      if(hashKeys != null) {
         return;
      }

      byte[] bookData = Resources.readBytes(5, 1);
      Resources.release(5, 1);

      try {
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(bookData));
         // Resource layout: an int passed to ZobristHash, an int entry count, that many longs,
         // then that many move bytes.
         ZobristHash.init(in.readInt());

         int entryCount = in.readInt();
         hashKeys = new long[entryCount];
         moveData = new byte[entryCount];

         for(int i = 0; i < entryCount; i++) {
            hashKeys[i] = in.readLong();
         }

         in.readFully(moveData);
         in.close();
      } catch(Exception e) {
         // If parsing fails, the method returns without signalling it.
         return;
      }
   }

   /**
    * Flips the rank and keeps the file, e.g. 11 (rank 1, file 3) becomes 8*6+3 = 51 and 0 becomes
    * 56.
    */
   private static int mirrorSquare(int sq) {
      return 8 * (7 - sq / 8) + sq % 8;
   }

   public static short findMove() {
      byte[] board = new byte[64];
      if(GameController.moveCount % 2 == 0) {
         System.arraycopy(GameController.position.squares, 0, board, 0, 64);
      } else {
         for(int i = 0; i < 64; i++) {
            board[i] = (byte) -GameController.position.squares[mirrorSquare(i)];
         }
      }

      long targetHash = ZobristHash.hashBytes(board);
      int matchIdx = -1;
      int lo = 0;
      int hi = hashKeys.length - 1;

      // binary search
      while(lo <= hi) {
         int mid = (lo + hi) / 2;
         if(targetHash == hashKeys[mid]) {
            matchIdx = mid;
            break;
         }
         if(targetHash < hashKeys[mid]) {
            hi = mid - 1;
         } else {
            lo = mid + 1;
         }
      }

      if(matchIdx == -1) {
         return -1;
      }

      // Widens the match to the whole run of equal hashes, since one position can have several
      // book moves.
      int start = matchIdx;
      while(start > 0 && hashKeys[start - 1] == hashKeys[start]) {
         start--;
      }

      int end = matchIdx;
      while(end < hashKeys.length - 1 && hashKeys[end + 1] == hashKeys[end]) {
         end++;
      }

      // Random start inside the run, both ends included.
      int pick = RecordStorage.randomInRange(start, end);

      // Tries each entry in the run once, wrapping from end back to start: with start 4, end 6 and
      // pick 5 it tries 5, 6, 4.
      for(int i = 0; i < end - start + 1; i++) {
         int from = MoveDecoder.decodeMove(board, moveData[pick]);
         // The decoded value holds the from-square in the high byte and the to-square in the low
         // byte; -1 means this byte gave no move, so the next entry is tried.
         if(from != -1) {
            if(GameController.moveCount % 2 == 0) {
               return Packing.pack(from >> 8, from & 255);
            }
            return Packing.pack(mirrorSquare(from >> 8), mirrorSquare(from & 255));
         }
         if(++pick > end) {
            pick = start;
         }
      }

      return -1;
   }
}
