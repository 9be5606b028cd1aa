package unnamed;

/**
 * Maps the 64 squares onto the cells of the 10x12 board and back (-1 for a border cell);
 * GameController.loadResources fills both.
 */
public final class BoardMap {
    public static byte[] squareToCell;
    public static byte[] cellToSquare;
}
