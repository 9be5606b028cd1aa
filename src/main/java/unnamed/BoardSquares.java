/*
 * Builds the names "a1".."h8" for squares 0..63 once at class load, and works out each square's
 * color parity from its file and rank.
 */
package unnamed;

public final class BoardSquares {

    public static final String[] squareNames = new String[64];

    static {
        char[] ar = new char[2];
        int i = 0;
        while (i < 64) {
            ar[0] = (char) (97 + i % 8);
            ar[1] = (char) (49 + i / 8);
            // Square 10 gives 'a'+2 and '1'+1, which is "c2".
            squareNames[i] = String.valueOf(ar);
            ++i;
        }
    }

    public static String getSquareName(int square) {
        return squareNames[square];
    }

    public static int getSquareColor(int square) {
        return square & 1 ^ square >> 3 & 1;
    }

}
