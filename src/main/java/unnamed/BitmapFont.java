package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Handles rendering text using bitmap font images.
 * 
 */
public final class BitmapFont {
	
	/** Width of the space character. */
	public static int spaceWidth;
	
	/** Height of characters in pixels. */
	public static int charHeight;
	
	/** Background fill color behind each glyph (-1 for none). */
	public static int drawColor;
	
	/** Array of characters supported by the font. */
	public static char[] charMap;
	
	/** Width of each character in pixels. */
	public static byte[] charWidths;
	
	/** Source regions in the image for each character. */
	public static short[] charRegions;
	
	/** Spacing between characters in pixels. */
	public static int charSpacing;
	
	/** Character aliases for substitution. */
	public static char[] aliasTable = {};

	/**
	 * Loads font data and initializes the font.
	 * 
	 * @param data Binary font data.
	 */
	public static void loadFont(byte[] data) {
		ByteArrayInputStream in = null;
		
		try {
			in = new ByteArrayInputStream(data);
			readFontData(in);
		} catch (Exception e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Reads font metadata from an input stream.
	 * 
	 * @param in Input stream containing font data.
	 */
	private static void readFontData(InputStream in) {
		try {
			DataInputStream dIn = new DataInputStream(in);
			
			// Read font configuration
			charSpacing = dIn.readByte();
			spaceWidth = dIn.readByte();
			charHeight = dIn.readByte();
			drawColor = -1;
			
			// Read character information
			byte numChars = dIn.readByte();
			String chars = dIn.readUTF();
			charMap = chars.toCharArray();
			
			charWidths = new byte[numChars];
			charRegions = new short[numChars * 2];
			
			// Read character widths
			for (int i = 0; i < numChars; i++) {
				charWidths[i] = dIn.readByte();
			}
			
			// Read character source regions
			for (int i = 0; i < numChars * 2; i++) {
				charRegions[i] = dIn.readShort();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the height of characters in the font.
	 * 
	 * @return Character height in pixels.
	 */
	public static int getCharHeight() {
		return charHeight;
	}

	/**
	 * Calculates the pixel width of a string.
	 * 
	 * @param text String to measure.
	 * @return Width in pixels.
	 */
	public static int getStringWidth(String text) {
		if (text == null) {
			return 0;
		}
		
		char[] chars = text.toUpperCase().toCharArray();
		int width = 0;
		
		for (int i = 0; i < chars.length; i++) {
			int charIndex = findCharIndex(chars[i]);
			
			if (charIndex != -1) {
				width += charWidths[charIndex] + charSpacing;
			} else {
				width += (spaceWidth >> 1) + charSpacing;
			}
		}
		
		return width;
	}

	/**
	 * Returns the width of a single character.
	 * 
	 * @param ch Character to measure.
	 * @return Character width in pixels.
	 */
	public static int getCharWidth(char ch) {
		int aliasedChar = lookupAlias(aliasTable, ch);
		
		if (aliasedChar != -1) {
			ch = (char) aliasedChar;
		} else {
			char upperChar = Character.toUpperCase(ch);
			if (upperChar != '?') {
				ch = upperChar;
			}
		}
		
		int charIndex = findCharIndex(ch);
		
		if (charIndex != -1) {
			return charWidths[charIndex] + charSpacing;
		}
		
		return (spaceWidth >> 1) + charSpacing;
	}

	/**
	 * Draws a string on the graphics context.
	 * 
	 * @param g Graphics context to draw on.
	 * @param image Source image containing character glyphs.
	 * @param text String to draw.
	 * @param x X position.
	 * @param y Y position.
	 * @param align Alignment flags.
	 */
	public static void drawString(Graphics g, Image image, String text, 
			int x, int y, int align) {
		
		// Apply character aliasing
		StringBuffer sb = new StringBuffer(text);
		int len = sb.length();
		
		for (int i = 0; i < len; i++) {
			int ch = sb.charAt(i);
			int aliasedChar = lookupAlias(aliasTable, ch);
			
			if (aliasedChar != -1) {
				sb.setCharAt(i, (char) aliasedChar);
			} else {
				ch = Character.toUpperCase((char) ch);
				if (ch == '?') {
					continue;
				}
				sb.setCharAt(i, (char) ch);
			}
		}
		
		text = sb.toString();
		len = text.length();
		char[] chars = text.toCharArray();
		
		// Apply horizontal alignment
		if ((align & Graphics.HCENTER) > 0) {
			x -= getStringWidth(text) >> 1;
		} else if ((align & Graphics.RIGHT) > 0) {
			x -= getStringWidth(text) + 2;
		}
		
		// Apply vertical alignment
		if ((align & Graphics.BASELINE) > 0) {
			y -= charHeight;
		} else if ((align & Graphics.BOTTOM) > 0) {
			y -= charHeight + 2;
		} else if ((align & Graphics.VCENTER) > 0) {
			y -= charHeight >> 1;
		}
		
		// Save clip rectangle
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		
		// Render each character
		if (drawColor != -1) {
			g.setColor(drawColor);
		}
		
		for (int i = 0; i < len; i++) {
			int charIndex = findCharIndex(chars[i]);
			
			if (charIndex == -1) {
				x += spaceWidth >> 1;
			} else {
				int charW = charWidths[charIndex];
				
				g.clipRect(x, y, charW, charHeight);
				
				// Draw background for the character
				if (drawColor != -1) {
					g.fillRect(x + 1, y + 1, charW - 2, charHeight - 2);
				}
				
				g.drawRegion(image, charRegions[charIndex * 2], 
						charRegions[charIndex * 2 + 1], charW, charHeight, 
						0, x, y, 20);
				
				x += charW + charSpacing;
				g.setClip(clipX, clipY, clipW, clipH);
			}
		}
	}

	/**
	 * Finds the index of a character in the character map.
	 * 
	 * @param ch Character to find.
	 * @return Index in character map, or -1 if not found.
	 */
	private static int findCharIndex(char ch) {
		for (int i = 0; i < charMap.length; i++) {
			if (ch == charMap[i]) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Looks up a character in the alias table.
	 * 
	 * @param table Alias table.
	 * @param ch Character to look up.
	 * @return Aliased character value, or -1 if not found.
	 */
	private static int lookupAlias(char[] table, int ch) {
		for (int i = 0; i < table.length; i += 2) {
			if (ch == table[i]) {
				return table[i + 1];
			}
		}
		return -1;
	}

	/**
	 * Returns the spacing between characters.
	 * 
	 * @return Character spacing in pixels.
	 */
	public static int getCharSpacing() {
		return charSpacing;
	}
}
