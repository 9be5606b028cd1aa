package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Layout, themes, colours, fonts and images. The layout and the three themes' values are read
 * from archive 4, entry 0. Images are entries of archive 1: icon i is 50 + i, the font sheets
 * 58 and 59, white piece p is 60 + p and black 66 + p (the taller set 20 more), and theme t's
 * own image id is 100 * (t + 1) + id.
 */
public final class Config {

    public static int tileWidth;
    public static int tileHeight;
    public static int arrowWidth;
    public static int scrollbarWidth;
    public static int scrollArrowHeight;
    public static int iconWidth;
    public static int iconHeight;
    public static int themeRowHeight;

    private static int theme;
    private static int[] themeNames;
    /**
     * Per theme: 0 background, 1 icon background, 2..13 color(kind, shade), 14..25 the square
     * colours (side to move, brightness, dark).
     */
    private static int[][] colors;
    /**
     * Ids run up to 399, which covers theme 2's own images at 300 to 399.
     */
    private static Image[] images = new Image[400];

    /**
     * Expects eight signed layout bytes, a theme count, then per theme a short string id and 26
     * ints. A read failure is swallowed and keeps what was read so far.
     */
    public static void applyLayout() {
        try {
            DataInputStream in = new DataInputStream(Resources.openStream(4, 0));
            tileWidth = in.readByte();
            tileHeight = in.readByte();
            arrowWidth = in.readByte();
            scrollbarWidth = in.readByte();
            scrollArrowHeight = in.readByte();
            iconWidth = in.readByte();
            iconHeight = in.readByte();
            themeRowHeight = in.readByte();
            int count = in.readByte();
            themeNames = new int[count];
            colors = new int[count][26];
            for (int t = 0; t < count; t++) {
                themeNames[t] = in.readShort();
                for (int i = 0; i < 26; i++) {
                    colors[t][i] = in.readInt();
                }
            }
            in.close();
        } catch (Exception e) {
        }
        // Drops the cached bytes whether or not parsing succeeded.
        Resources.release(4, 0);
    }

    /**
     * Loads the font sheets; the other images are loaded when first drawn.
     */
    public static void loadAssets() {
        image(58);
        image(59);
    }

    public static void applyTheme(int index) {
        theme = index;
    }

    public static int currentTheme() {
        return theme;
    }

    public static String themeName(int index) {
        return TextFormatter.getString(themeNames[index]);
    }

    /**
     * A failed load is not cached, so it is retried on every call.
     */
    private static Image image(int entry) {
        if (images[entry] == null) {
            images[entry] = Loader.loadImage(entry);
        }
        return images[entry];
    }

    public static Image tileImage(int themeIndex, int id) {
        return image(100 * (themeIndex + 1) + id);
    }

    public static Image getImage(int id) {
        return tileImage(theme, id);
    }

    public static Image icon(int id) {
        return image(50 + id);
    }

    public static Image getPieceImage(boolean tall, int piece) {
        return image((tall ? 80 : 60) + piece);
    }

    public static Image getPieceImageAlt(boolean tall, int piece) {
        // Black pieces follow white's six ids: 66 + p, or 86 + p for the taller set.
        return image((tall ? 86 : 66) + piece);
    }

    public static Image normalFont() {
        return image(58);
    }

    public static Image highlightFont() {
        return image(59);
    }

    public static Image font(boolean highlight) {
        return highlight ? highlightFont() : normalFont();
    }

    public static int getBackgroundColor() {
        return colors[theme][0];
    }

    public static int iconBackgroundColor() {
        return colors[theme][1];
    }

    public static int color(int kind, int shade) {
        // Each kind has three shades, so kind 1, shade 2 is index 7.
        return colors[theme][2 + kind * 3 + shade];
    }

    public static int getSquareColor(boolean whiteToMove, int brightness, boolean dark) {
        // Black to move adds 6, each brightness step adds 2, and dark adds 1. For example, black
        // with brightness 1 and dark is index 23.
        return colors[theme][14 + (whiteToMove ? 0 : 6) + brightness * 2 + (dark ? 1 : 0)];
    }

    /**
     * Covers the rectangle with the theme's image id, a tile at a time from (x, y).
     */
    public static void fillTiles(Graphics g, int id, int x, int y, int width, int height) {
        Image tile = getImage(id);
        // The last row and column may reach past the rectangle by up to one tile less a pixel.
        for (int ty = y; ty < y + height; ty += tile.getHeight()) {
            for (int tx = x; tx < x + width; tx += tile.getWidth()) {
                g.drawImage(tile, tx, ty, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
