package unnamed;

/**
 * Tests on the piece bytes of an 8x8 board: positive pieces are white, negative black, 0 empty.
 */
public final class Board {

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
