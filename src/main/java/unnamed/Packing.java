package unnamed;

/**
 * Utility class for packing and unpacking small bits of state.
 * Provides methods to efficiently store and retrieve packed data.
 */
public final class Packing {
	
	/**
	 * The legal moves that MoveGen found, each packed as from << 8 | to.
	 */
	public static short[] legalMoves;
	
	/**
	 * The number of moves in legalMoves.
	 */
	public static int legalMoveCount = 0;

	/**
	 * Packs two 8-bit values into a single 16-bit short.
	 * The high-order 8 bits contain the first value,
	 * and the low-order 8 bits contain the second value.
	 * 
	 * @param h High-order byte (8 bits)
	 * @param l Low-order byte (8 bits)
	 * @return Packed 16-bit value (h << 8 | l)
	 */
	public static short pack(int h, int l) {
		return (short) (h << 8 | l);
	}

	/**
	 * Extracts the high-order byte from a packed 16-bit value.
	 * Shifts right by 8 bits and masks with 0xFF to get the high byte.
	 * 
	 * @param packed The packed 16-bit value
	 * @return The high-order byte (0-255)
	 */
	public static int getHighByte(int packed) {
		return (packed >> 8) & 0xFF;
	}

	/**
	 * Extracts the low-order byte from a packed 16-bit value.
	 * Masks with 0xFF to get the low byte.
	 * 
	 * @param packed The packed 16-bit value
	 * @return The low-order byte (0-255)
	 */
	public static int getLowByte(int packed) {
		return packed & 0xFF;
	}
}
