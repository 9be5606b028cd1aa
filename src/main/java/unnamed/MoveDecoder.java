package unnamed;

/**
 * Helper class for decoding compressed chess move data.
 * Extracts source and destination positions from packed move data.
 */
public final class MoveDecoder {
	
	/**
	 * Decodes a compressed move into source and destination positions.
	 * 
	 * @param board The current board state
	 * @param moveData Compressed move data containing flags and coordinates
	 * @return Packed source and destination position: (source << 8) | destination
	 */
	public static int decodeMove(byte[] board, int moveData) {
		int pieceType = 1;
		int direction = 0;
		
		// Extract direction flag (bit 7)
		int extendedDirection = (moveData & 0x80) != 0 ? 1 : 0;
		int offset = moveData & 0x7f;

		if (offset >= 126) {
			return -1;
		}

		// Extract piece type and offset from the move code
		if (offset >= 116) {
			pieceType = 6;
			offset -= 116;
		} else if (offset >= 88) {
			pieceType = 5;
			offset -= 88;
		} else if (offset >= 60) {
			pieceType = 4;
			offset -= 60;
			direction = offset / 14;
			offset %= 14;
		} else if (offset >= 32) {
			pieceType = 3;
			offset -= 32;
			direction = offset / 14;
			offset %= 14;
		} else if (offset >= 16) {
			pieceType = 2;
			offset -= 16;
			direction = offset / 8;
			offset %= 8;
		} else {
			// First 16 are pawn moves
			direction = offset / 2;
			offset %= 2;
		}

		// Find the source position by locating the piece on the board
		int source;
		for (source = 0; source < 64; source++) {
			if (board[source] == pieceType) {
				if (direction == 0) {
					break;
				}
				direction--;
			}
		}

		if (source == 64) {
			return -1;
		}

		// Calculate source x and y coordinates
		int x = source % 8;
		int y = source / 8;
		
		// Apply movement offsets based on piece type
		switch (pieceType) {
		case 1:
			if (extendedDirection != 0) {
				x += offset * 2 - 1;
				y++;
			} else {
				y += offset + 1;
			}
			break;
			
		case 2:
			x += "\1\2\2\1\2\7\1\6\7\6\6\7\6\1\7\2".charAt(offset * 2);
			y += "\1\2\2\1\2\7\1\6\7\6\6\7\6\1\7\2".charAt(offset * 2 + 1);
			break;
			
		case 3:
			if (offset >= 7) {
				x += 7 - (offset - 7);
				y += offset - 7 + 1;
			} else {
				x += offset + 1;
				y += offset + 1;
			}
			break;
			
		case 4:
			if (offset >= 7) {
				y += offset - 7 + 1;
			} else {
				x += offset + 1;
			}
			break;
			
		case 5:
			if (offset >= 21) {
				x += 7 - (offset - 21);
				y += offset - 21 + 1;
			} else if (offset >= 14) {
				x += offset - 14 + 1;
				y += offset - 14 + 1;
			} else if (offset >= 7) {
				y += offset - 7 + 1;
			} else {
				x += offset + 1;
			}
			break;
			
		case 6:
			x += "\1\0\1\1\0\1\7\1\7\0\7\7\0\7\1\7\2\0\6\0".charAt(offset * 2);
			y += "\1\0\1\1\0\1\7\1\7\0\7\7\0\7\1\7\2\0\6\0".charAt(offset * 2 + 1);
			break;
			
		default:
			break;
		}
		
		// Calculate destination position, wrapping around the board
		int destination = ((y % 8) * 8) + (x % 8);
		
		// Whether the move captures, counting en passant
		boolean canMove = Board.isOccupied(board[destination]) || 
				(pieceType == 1 && 
				 (source / 8) == 4 && 
				 (destination / 8) == 5 && 
				 destination - 8 != source &&
				 Board.isOccupied(board[destination - 8]));
		
		if (canMove) {
			if (extendedDirection == 0) {
				return -1;
			}
		} else {
			if (extendedDirection != 0) {
				return -1;
			}
		}
		
		// Return packed source and destination
		return (source << 8) | destination;
	}
}
