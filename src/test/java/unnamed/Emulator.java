package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator (headless, with target/chess.jad's properties) and types at
 * it as the host's keypad does.
 */
public final class Emulator {

    /**
     * Soft and arrow keys use negative key codes. Digits and '#' are sent as their char codes.
     */
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    public static void start(String jad) {
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", jad, "com.ixvovio.game.GameMIDletChess"});
    }

    /**
     * Starts with target/chess.jad's properties and these extra JAD lines, such as
     * "ms-demoMode: 1", and waits for the first screen.
     */
    public static void startWith(String lines, int firstScreen) throws IOException {
        // Each run gets a fresh name, so runs never share a file.
        File jad = new File("target/test-" + System.nanoTime() + ".jad");
        FileInputStream in = new FileInputStream("target/chess.jad");
        byte[] base = new byte[in.available()];
        in.read(base);
        in.close();
        FileOutputStream out = new FileOutputStream(jad);
        out.write(base);
        // The lines follow the base file's last byte, so that file must end with a newline and
        // each added line with "\n".
        out.write(lines.getBytes("UTF-8"));
        out.close();
        start(jad.getPath());
        if (!waitForScreen(firstScreen, 20000)) {
            throw new IllegalStateException("screen " + Engine.screenId);
        }
    }

    /** Starts with target/chess.jad, answers the sound prompt with no sound and waits for the main menu. */
    public static void startToMainMenu() {
        start("target/chess.jad");
        // Screen 1 is the sound prompt, which toMainMenu answers.
        if (!waitForScreen(1, 20000)) {
            throw new IllegalStateException("screen " + Engine.screenId);
        }
        toMainMenu();
    }

    /** From the main menu, a game against the computer with the options as they are. */
    public static void playComputer() {
        choose(0);
        // These waits are not checked here. A missed screen fails the caller's next assertion
        // instead.
        waitForScreen(7, 3000);
        choose(0);
        waitForScreen(10, 3000);
        press(FIRE);
        waitForScreen(6, 3000);
    }

    /**
     * From the board, the in-game menu's new game: it asks twice (36, 37), then for the options
     * (10); true when each screen came.
     */
    public static boolean newGameFromMenu() {
        press(RIGHT_SOFT);
        if (!waitForScreen(31, 3000)) {
            return false;
        }
        choose(6);
        if (!waitForScreen(36, 3000)) {
            return false;
        }
        choose(1);
        if (!waitForScreen(37, 3000)) {
            return false;
        }
        choose(1);
        return waitForScreen(10, 3000);
    }

    /** Waits up to ten seconds for the game to hold this many moves. */
    public static boolean waitForMoves(int count) {
        // Polls 100 times at 100 ms each.
        for (int i = 0; i < 100 && GameController.moveCount != count; i++) {
            sleep(100);
        }
        return GameController.moveCount == count;
    }

    /** Answers the sound prompt with no sound and waits for the main menu. */
    public static void toMainMenu() {
        press(FIRE);
        if (!waitForScreen(6, 10000)) {
            throw new IllegalStateException("screen " + Engine.screenId);
        }
    }

    public static void press(int keyCode) {
        MIDletBridge.getMIDletAccess(AppState.midlet).getDisplayAccess().keyPressed(keyCode);
        MIDletBridge.getMIDletAccess(AppState.midlet).getDisplayAccess().keyReleased(keyCode);
        // Leaves 250 ms between keys.
        sleep(250);
    }

    /** Moves the menu selection down to the entry with this id. */
    public static void select(int itemId) {
        // Presses only down, at most ten times. If the entry cannot be reached, the selection
        // stays where it stopped.
        for (int i = 0; i < 10 && Engine.itemIds[Engine.selectedIndex] != itemId; i++) {
            press(DOWN);
        }
    }

    /** Selects the entry with this id and takes it. */
    public static void choose(int itemId) {
        select(itemId);
        press(FIRE);
    }

    /**
     * Steps the board cursor to the square (0 = a1) with the arrow keys, one square a press, as it
     * moves with hints off or no piece selected.
     */
    public static void cursorTo(int square) {
        // Sixteen presses cover the longest walk of fourteen squares. Files come first, then
        // ranks. Up raises the rank, and a flipped board reverses every direction.
        for (int i = 0; i < 16 && Cursor.cursorSquare != square; i++) {
            int dx = square % 8 - Cursor.cursorSquare % 8;
            int dy = square / 8 - Cursor.cursorSquare / 8;
            if (Cursor.flipped) {
                dx = -dx;
                dy = -dy;
            }
            press(dx > 0 ? RIGHT : dx < 0 ? LEFT : dy > 0 ? UP : DOWN);
        }
    }

    /** Plays a move such as "e2e4" with the cursor keys and fire. */
    public static void move(String move) {
        cursorTo(square(move.substring(0, 2)));
        press(FIRE);
        cursorTo(square(move.substring(2, 4)));
        press(FIRE);
    }

    public static int square(String name) {
        // "e4" gives 4 + 8 * 3 = 28.
        return name.charAt(0) - 'a' + 8 * (name.charAt(1) - '1');
    }

    /** Waits up to the given time for Engine to show the screen; true once it does. */
    public static boolean waitForScreen(int screen, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Also waits for timedMode to equal GameStore.suspended, then allows the screen 200 ms
            // more.
            if (Engine.screenId == screen && GameStore.timedMode == GameStore.suspended) {
                sleep(200);
                return true;
            }
            sleep(50);
        }
        return false;
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }
}
