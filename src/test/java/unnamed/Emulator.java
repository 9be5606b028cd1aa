package unnamed;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator (headless, with target/chess.jad's properties) and types at
 * it as the host's keypad does.
 */
public final class Emulator {

    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    public static void start(String jad) {
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", jad, "com.ixvovio.game.GameMIDletChess"});
    }

    public static void press(int keyCode) {
        MIDletBridge.getMIDletAccess(AppState.midlet).getDisplayAccess().keyPressed(keyCode);
        MIDletBridge.getMIDletAccess(AppState.midlet).getDisplayAccess().keyReleased(keyCode);
        sleep(250);
    }

    /** Waits up to the given time for Engine to show the screen; true once it does. */
    public static boolean waitForScreen(int screen, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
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
