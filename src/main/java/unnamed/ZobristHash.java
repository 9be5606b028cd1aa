/*
 * Builds Zobrist keys for chess positions: init fills random 64-bit keys for each square and piece
 * slot plus side-to-move, castling and en-passant keys from Mt19937 seeded by the caller. The hash
 * methods XOR together the keys present in a position. init must run before either hash method.
 */
package unnamed;

public final class ZobristHash
{

    /**
     * Indexed [square][2 * (|piece| - 1) + colour], colour 0 white and 1 black; a black piece of
     * absolute value 3 uses slot 5.
     */
    public static long[][] zobristTable;
    public static long sideToMoveKey, kingSideWhiteKey, queenSideWhiteKey, kingSideBlackKey, queenSideBlackKey;
    public static long[] enPassantKeys;

    private static long nextRandom()
    {
        // Two draws per key: the first fills the high 32 bits and the second is added in.
        return ((long)Mt19937.nextInt() << 32) + (long)Mt19937.nextInt();
    }

    public static void init(int seed)
    {
        Mt19937.seed(seed);
        // Arrays are made on the first call and refilled on later ones, so a new seed replaces
        // every key in place.
        if(zobristTable == null)
        {
            zobristTable = new long[64][12];
            enPassantKeys = new long[64];
        }
        for(int square = 0; square < 64; square++)
        {
            for(int i = 0; i < 12; i++)
                zobristTable[square][i] = nextRandom();
        }
        sideToMoveKey = nextRandom();
        kingSideWhiteKey = nextRandom();
        queenSideWhiteKey = nextRandom();
        kingSideBlackKey = nextRandom();
        queenSideBlackKey = nextRandom();
        for(int square = 0; square < 64; square++)
            enPassantKeys[square] = nextRandom();
        Mt19937.reset();
    }

    /**
     * Hashes piece placement only, without side, castling or en passant, so for the same board it
     * matches hashPosition only when none of those keys apply.
     */
    public static long hashBytes(byte[] squares)
    {
        long h = 0L;
        for(int sq = 0; sq < 64; sq++)
        {
            int piece = squares[sq];
            int typeIdx = (Math.abs(piece) - 1) << 1;
            if(Board.isWhitePiece((byte)piece))
                h ^= zobristTable[sq][typeIdx];
            else
            if(Board.isBlackPiece((byte)piece))
                h ^= zobristTable[sq][typeIdx + 1];
        }

        return h;
    }

    public static long hashPosition(Board board)
    {
        long h = 0L;
        for(int sq = 0; sq < 64; sq++)
        {
            int piece = board.squares[sq];
            int typeIdx = (Math.abs(piece) - 1) << 1;
            if(Board.isWhitePiece((byte)piece))
                h ^= zobristTable[sq][typeIdx];
            else
            if(Board.isBlackPiece((byte)piece))
                h ^= zobristTable[sq][typeIdx + 1];
        }

        if(board.whiteToMove)       h ^= sideToMoveKey;
        if(board.queenSideCastleWhite) h ^= queenSideWhiteKey;
        if(board.kingSideCastleWhite) h ^= kingSideWhiteKey;
        if(board.queenSideCastleBlack)  h ^= queenSideBlackKey;
        if(board.kingSideCastleBlack) h ^= kingSideBlackKey;
        // A negative enPassantSquare means no en-passant square.
        if(board.enPassantSquare >= 0)
            h ^= enPassantKeys[board.enPassantSquare];
        return h;
    }

}
