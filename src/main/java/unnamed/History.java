package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The saved settings, kept in record 2 of the record store that GameStore opens.
 */
public final class History {

    public static boolean soundEnabled;
    /** 0 plays white, 1 plays black. */
    public static int sideChoice;
    /** Index into Engine.levelNames, the level. */
    public static int difficultyChoice;
    public static int themeIndex;
    /** The cursor jumps between the selected piece's legal targets. */
    public static boolean showHints;
    /** In a two-player game the board turns for black. */
    public static boolean turnBoard;
    /** The taller piece set. */
    public static boolean altPieceSet;

    public static void clear() {
        soundEnabled = true;
        sideChoice = 0;
        difficultyChoice = 0;
        // The theme defaults to the one AppState holds, not to 0.
        themeIndex = AppState.themeId;
        showHints = true;
        turnBoard = false;
        altPieceSet = false;
    }

    /**
     * Fields must be read in the order and widths that save writes them.
     */
    public static void load(DataInputStream in) throws IOException {
        soundEnabled = in.readBoolean();
        sideChoice = in.readByte();
        difficultyChoice = in.readByte();
        themeIndex = in.readByte();
        showHints = in.readBoolean();
        turnBoard = in.readBoolean();
        altPieceSet = in.readBoolean();
    }

    public static void save(DataOutputStream out) throws IOException {
        out.writeBoolean(soundEnabled);
        // These are written as single bytes, so values above 127 would read back negative.
        out.writeByte(sideChoice);
        out.writeByte(difficultyChoice);
        out.writeByte(themeIndex);
        out.writeBoolean(showHints);
        out.writeBoolean(turnBoard);
        out.writeBoolean(altPieceSet);
    }
}
