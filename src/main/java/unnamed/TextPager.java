/*
 * Shows the logo, image 2 of archive 1, centred on the screen while the caller advances a
 * millisecond counter. start zeroes the counter and loads the logo, advance adds time, and stop
 * drops the image so that paint draws nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The timed splash of screen 3: it shows the logo until its duration has elapsed.
 */
public final class TextPager {

    public static int elapsed;
    public static int duration;
    private static Image logo;

    public static void start() {
        elapsed = 0;
        logo = Loader.loadImage(2);
    }

    public static void stop() {
        logo = null;
    }

    public static void setDuration(int millis) {
        duration = millis;
    }

    public static void advance(int millis) {
        elapsed += millis;
    }

    public static void paint(Graphics g) {
        if (logo != null) {
            g.drawImage(logo, GameCanvas.centerX, GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
