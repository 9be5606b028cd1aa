package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Loads the MIDlet's images and fonts from the resource archives, and pauses the game while the
 * host has the MIDlet paused.
 */
public final class Loader {

    /** The MIDlet whose jar the resources are read from. */
    public static MIDlet midlet;

    public static void init(MIDlet m) {
        midlet = m;
    }

    /**
     * Reads the font metrics, which the string table's line wrapping needs, then lays out the
     * text rows and loads the icon.
     */
    public static void loadAssets() {
        // The metrics must be read before initHud, which wraps text with them.
        BitmapFont.loadFont(Resources.readBytes(3, 0));
        Resources.release(3, 0);
        GameCanvas.initHud();
        GameCanvas.loadIcon();
    }

    public static void setPaused(boolean pause) {
        if (pause) {
            SoundPlayer.stopPlayer();
            // As on hideNotify: the frame loop shows the banner or the in-game menu.
            GameCanvas.pendingUpdate = true;
            GameCanvas.pauseThread();
        } else {
            GameCanvas.resumeThread();
        }
    }

    public static Image loadImage(int id) {
        return loadImage(id, 0);
    }

    /**
     * Image id of archive 1, drawn with a Sprite transform (0 keeps it as stored); null when the
     * jar has no such image.
     */
    public static Image loadImage(int id, int transform) {
        try {
            byte[] data = Resources.readBytes(1, id);
            if (data == null) {
                return null;
            }
            Image img = Image.createImage(data, 0, data.length);
            // A non-zero transform builds a second, transformed image from the first.
            return transform == 0 ? img : Image.createImage(img, 0, 0, img.getWidth(), img.getHeight(), transform);
        } catch (Exception e) {
            return null;
        }
    }
}
