/*
 * Wraps the MIDP RecordStore API in helpers that swallow errors and signal failure by false, null
 * or -1. The same class also holds a random generator that is seeded from the clock and created
 * lazily.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public final class RecordStorage {

   private static Random random = null;

   /**
    * Inclusive of both bounds in either order: randomInRange(6, 4) returns 4 plus a value in 0..2.
    */
   public static int randomInRange(int lo, int hi) {
      return Math.min(lo, hi) + randomBelow(1 + Math.abs(hi - lo));
   }

   private static int randomBelow(int bound) {
      if (random == null) {
         random = new Random(System.currentTimeMillis());
      }
      return Math.abs(random.nextInt()) % bound;
   }

   /**
    * Returns false on any error; the store is created if missing.
    */
   public static boolean writeRecord(String storeName, int recordId, byte[] data) {
      try {
         RecordStore rs = RecordStore.openRecordStore(storeName, true);
         byte[] placeholder = new byte[1];

         try {
            // Pads with one-byte records until the count reaches recordId, so setRecord finds the
            // ID. This matches IDs only while they run from 1 without gaps, since the count is
            // compared to the ID.
            while (rs.getNumRecords() < recordId) {
               rs.addRecord(placeholder, 0, placeholder.length);
            }

            rs.setRecord(recordId, data, 0, data.length);
         } finally {
            // Closes the store even when adding or setting fails.
            rs.closeRecordStore();
         }
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Returns null when the record does not exist or anything fails. Opening with create true means
    * a missing store is created empty.
    */
   public static byte[] readRecord(String storeName, int recordId) {
      byte[] result = null;
      RecordStore rs = null;
      try {
         rs = RecordStore.openRecordStore(storeName, true);
         int size = rs.getRecordSize(recordId);
         result = new byte[size];
         byte[] data = rs.getRecord(recordId);
         System.arraycopy(data, 0, result, 0, result.length);
      } catch (InvalidRecordIDException e) {
         // ignore
      } catch (Exception e) {
         // ignore
      } finally {
         try {
            if (rs != null) {
               rs.closeRecordStore();
            }
         } catch (Exception e) {
            // ignore
         }
      }
      return result;
   }

   /**
    * Errors, including a store that does not exist, are ignored.
    */
   public static void deleteRecordStore(String storeName) {
      try {
         RecordStore.deleteRecordStore(storeName);
      } catch (Exception e) {
         // ignore
      }
   }

   /**
    * Returns null exactly when readRecord returns null.
    */
   public static DataInputStream openRecordStream(String storeName, int recordId) {
      DataInputStream stream = null;
      byte[] data = readRecord(storeName, recordId);
      if (data != null) {
         stream = new DataInputStream(new ByteArrayInputStream(data));
      }
      return stream;
   }

   /**
    * Opens with create false, so a missing store gives -1 instead of being created.
    */
   public static int getRecordSize2(String storeName, int recordId) {
      int size = -1;
      try {
         RecordStore rs = RecordStore.openRecordStore(storeName, false);
         size = rs.getRecordSize(recordId);
         rs.closeRecordStore();
      } catch (Exception e) {
         // ignore
      }
      return size;
   }
}
