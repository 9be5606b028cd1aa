/*
 * Produces 32-bit pseudo-random ints with the MT19937 generator, keeping one shared 624-word
 * state. seed must be called before nextInt and again after reset, since reset drops the state.
 */
package unnamed;

public final class Mt19937 {

   private static int[] state = null;
   private static int index;

   public static void seed(int seed) {
      if(state == null) {
         state = new int[624];
      }

      // Seeding fills the state and sets index to 624, so the first nextInt regenerates the block
      // before it returns a value.
      state[0] = seed;

      for(int i = 1; i < 624; ++i) {
         state[i] = 1812433253 * (state[i - 1] ^ state[i - 1] >>> 30) + i;
      }

      index = 624;
   }

   public static int nextInt() {
      // Regenerates the whole state block once all 624 values are used.
      if(index >= 624) {
         int i;
         int y;
         for(i = 0; i < 227; ++i) {
            y = state[i] & Integer.MIN_VALUE | state[i + 1] & 2147483647;
            state[i] = state[i + 397] ^ y >>> 1 ^ (y & 1) * -1727483681;
         }

         while(i < 623) {
            y = state[i] & Integer.MIN_VALUE | state[i + 1] & 2147483647;
            state[i] = state[i - 227] ^ y >>> 1 ^ (y & 1) * -1727483681;
            ++i;
         }

         y = state[623] & Integer.MIN_VALUE | state[0] & 2147483647;
         state[623] = state[396] ^ y >>> 1 ^ (y & 1) * -1727483681;
         index = 0;
      }

      // Tempers the raw state word with shifts and masks before returning it.
      int e = state[index++];
      e ^= e >>> 11;
      e ^= e << 7 & -1658038656;
      e ^= e << 15 & -272236544;
      e ^= e >>> 18;
      return e;
   }

   public static void reset() {
      state = null;
   }
}
