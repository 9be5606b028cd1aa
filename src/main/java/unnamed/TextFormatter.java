/*
 * Loads the string table from a stream and lays text out for a bitmap font. wrapText inserts line
 * breaks so each line fits a pixel width, and countLines and drawLines then measure and draw the
 * wrapped text one line at a time. load must run before getString or expandPlaceholders, since
 * strings stays null until then. expandPlaceholders fills %-codes in string 114 and rewraps it in
 * place.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextFormatter {

    public static String[] defaultStrings = new String[]{"", "", "", "", "", "",
            ""};

    public static String wrappedBanner;
    public static String[] strings = null;
    /**
     * Shared by every wrapText call; its contents are replaced each time.
     */
    public static StringBuffer wrapBuffer = new StringBuffer();

    public static int wrapWidth;

    public static void load(DataInputStream stream) throws Exception {
        // The stream holds a count followed by that many UTF strings.
        strings = new String[stream.readInt()];
        int i = 0;

        while (i < strings.length) {
            strings[i] = stream.readUTF();

            ++i;
        }

        // String 155 is wrapped once here to the same text width that expandPlaceholders uses.
        wrappedBanner = wrapText(getString(155), GameCanvas.screenWidth - 16 - 6 - Config.scrollbarWidth);
    }

    public static void expandPlaceholders() {
        StringBuffer sb = new StringBuffer();

        String value;

        if ((value = strings[114]) == null) {
            return;
        }

        int start = 0;
        int end;

        // replace %-placeholders with their values
        while ((end = value.indexOf('%', start)) != -1) {
            sb.append(value.substring(start, end));
            // Each % also consumes the next character: %% gives %, %D the device id, %V the
            // version, %B and %T nothing, and any other character drops both.
            switch (Character.toUpperCase(value.charAt(end + 1))) {
                case '%':
                    sb.append('%');
                    break;
                case 'B':
                    sb.append("");
                    break;
                case 'D':
                    sb.append(AppState.deviceId);
                    break;
                case 'T':
                    sb.append("");
                    break;
                case 'V':
                    sb.append(AppState.appVersion);
                    break;
                default:
                    break;
            }
            start = end + 2;
        }
        sb.append(value.substring(start));

        wrapWidth = GameCanvas.screenWidth - 16 - 6 - Config.scrollbarWidth;
        strings[114] = wrapText(sb.toString(), wrapWidth);

        int symbolIdx = 0;
        while (symbolIdx < "".length()) {
            strings["".charAt(symbolIdx)] = wrapText(strings["".charAt(symbolIdx)], wrapWidth);
            ++symbolIdx;
        }
    }

    public static String getString(int id) {
        // An id inside the table whose entry is null gives an empty string rather than null.
        if (strings[id] == null) {
            return "";
        }
        return strings[id];
    }

    public static String wrapText(String text, int maxWidth) {
        char ch;
        int charW = 0;
        int lineStart = 0;
        int breakPos = 0;
        int i = 0;
        // The limit is maxWidth plus one character spacing, so measured width may exceed maxWidth
        // by that spacing.
        int lineWidth = maxWidth + BitmapFont.getCharSpacing();
        wrapBuffer.setLength(0);

        // breakPos is the last position where the line may be broken
        while (i < text.length()) {
            // Space, '@', '^' and '`' mark a break point and, by falling through, are still
            // measured as characters.
            switch (ch = text.charAt(i)) {
                case '\n':
                    charW = 0;
                    wrapBuffer.append(text.substring(lineStart, i + 1));
                    breakPos = i + 1;
                    lineStart = i + 1;
                    break;
                case ' ':
                case '@':
                case '^':
                case '`':
                    breakPos = i;
                    // fall through
                default:
                    charW += BitmapFont.getCharWidth(ch);

                    if (charW > lineWidth) {
                        // With no break point since the line started, the word is cut before the
                        // current character, which then begins the next line.
                        if (lineStart == breakPos) {
                            wrapBuffer.append(text.substring(lineStart, i));
                            wrapBuffer.append('\n');
                            breakPos = i;
                            charW = BitmapFont.getCharWidth(ch);
                        } else {
                            wrapBuffer.append(text.substring(lineStart, breakPos));
                            wrapBuffer.append('\n');

                            // A space at the break is dropped, and the width restarts as that of
                            // the carried text up to the current character.
                            if (text.charAt(breakPos) == ' ') {
                                ++breakPos;
                            }
                            charW = BitmapFont.getStringWidth(text.substring(breakPos, i + 1));
                        }
                        lineStart = breakPos;
                    }
                    break;
                // '|' ends a paragraph: the bar is dropped and a blank line takes its place.
                case '|':
                    charW = 0;
                    wrapBuffer.append(text.substring(lineStart, i));
                    wrapBuffer.append("\n\n");
                    breakPos = i + 1;
                    lineStart = i + 1;
                    break;
            }
            ++i;
        }
        // Whatever follows the last break is appended unchanged.
        wrapBuffer.append(text.substring(lineStart));

        return wrapBuffer.toString();
    }

    public static int countLines(String text) {
        if (text == null || text.length() == 0) {
            return 0;
        }
        // Counts newlines plus one, so "a", newline, "b" gives 2; a trailing newline adds an empty
        // last line.
        int count = 1;
        int start = 0;

        while ((start = text.indexOf('\n', start) + 1) != 0) {
            ++count;
        }
        return count;
    }

    public static void drawLines(Graphics graphics, String text, int x, int y, Image font, int lineGap, int skipLines, int maxLines, int anchor) {
        int lineEnd = 0;
        int lineStart = 0;

        while (lineEnd < text.length()) {
            if ((lineEnd = text.indexOf('\n', lineStart)) == -1) {
                lineEnd = text.length();
            }

            // The first skipLines lines are passed over without moving y; after that at most
            // maxLines are drawn, each itemHeight + lineGap below the last.
            if (skipLines > 0) {
                --skipLines;
            } else {
                if (maxLines <= 0) {
                    return;
                }
                --maxLines;
                BitmapFont.drawString(graphics, font, text.substring(lineStart, lineEnd), x, y, anchor);
                y += GameCanvas.itemHeight + lineGap;
            }
            lineStart = lineEnd + 1;
        }
    }

    public static String replaceAll(String string, String pattern, String replacement) {
        int index;

        // Each pass searches the rebuilt string from its start and replaces the first match.
        while ((index = string.indexOf(pattern)) != -1) {
            String replaced = string.substring(0, index);
            string = replaced + replacement + string.substring(index + pattern.length());
        }
        return string;
    }

}
