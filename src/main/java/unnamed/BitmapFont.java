/*
 * Draws text from one font image in which each band of lineHeight pixels holds one row of
 * characters. load reads the image plus a data stream of line height, glyph count, band strings
 * and per-glyph widths, and turns them into source offsets. Each glyph is drawn by narrowing the
 * clip to its cell, drawing the whole image shifted so the glyph lands at the pen, then restoring
 * the clip. measure supplies the advance used for widths and alignment. load must run before any
 * other call.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Bitmap font: glyphs are cut out of a single image holding one row of characters per line.
public final class BitmapFont {
    /**
     * A character's index here is its index into charWidths and charPositions; indexOf resolves a
     * repeated character to its first entry.
     */
    private String charMap = "";
    private int defaultWidth = 0; // average glyph width, also used for unknown characters
    public int lineHeight;
    private byte[] charWidths;
    private Image fontImage;
    private int[][] charPositions; // [index][0]=x source offset, [index][1]=y source offset

    /** Loads the font image and its character map data. */
    public final void load(String imageName, String dataName) throws Exception {
        this.fontImage = Image.createImage(imageName);

        DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(dataName));
        this.lineHeight = in.readByte();
        int charCount = in.readInt();
        byte rowCount = in.readByte();
        // Sized by the declared count, so the band strings read below must not add up to more than
        // charCount characters.
        this.charPositions = new int[charCount][2];

        for (int row = 0; row < rowCount; ++row) {
            String rowChars = in.readUTF();

            // Indices continue after the previous bands, so each new character gets this band's y
            // offset; charMap grows only after this loop because the bounds use its old length.
            for (int i = this.charMap.length(); i < rowChars.length() + this.charMap.length(); ++i) {
                this.charPositions[i][1] = row * this.lineHeight;
            }

            this.charMap = new StringBuffer().append(this.charMap).append(rowChars).toString();
        }

        int x = 0;
        this.charWidths = new byte[charCount];
        int rowY = 0;

        for (int i = 0; i < charCount; ++i) {
            // A change in y marks a new band, where x restarts at 0: bands "AB" and "C" with
            // widths 5, 7 and 6 give A x 0, B x 5 and C x 0 at y lineHeight.
            if (this.charPositions[i][1] != rowY) {
                x = 0;
                rowY += this.lineHeight;
            }

            byte width = in.readByte();
            this.charWidths[i] = width;
            this.defaultWidth += width;
            this.charPositions[i][0] = x;
            x += width;
        }
        in.close();

        // charCount must be nonzero or this integer division throws; widths 5, 7 and 6 give a
        // default width of 6.
        this.defaultWidth /= charCount;
    }

    public final int charWidth(char c) {
        String text = new String(new char[]{c});
        return this.measure(text, 0);
    }

    /** Draws text with the given alignment flags and no extra character spacing. */
    public final void drawString(Graphics g, String str, int x, int y, int flags) {
        drawAligned(g, str, x, y, 0, flags);
    }

    /** Draws text with adjustable alignment and character spacing. */
    public final void drawAligned(Graphics g, String str, int x, int y, int spacing, int align) {
        int renderAlign = 2; // default left
        // HCENTER selects mode 8 and RIGHT selects mode 4. drawText gets a width of 0, so it
        // subtracts the text width, or half of it in mode 8: the text ends at x, or is centred on x.
        if ((align & Graphics.HCENTER) > 0) { renderAlign = 8; }
        else if ((align & Graphics.RIGHT) > 0) { renderAlign = 4; }
        this.drawText(g, str, x, y, spacing, 0, renderAlign);
    }

    private void drawText(Graphics g, String str, int x, int y, int spacing, int width, int align) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        int xx = x;
        if (align == 4) {
            xx += width - this.measure(str, spacing);
        } else if (align == 8) {
            // Example: text measuring 41 with width 0 gives (0 - 41) >> 1 = -21, since the
            // arithmetic shift rounds toward negative infinity.
            xx += (width - this.measure(str, spacing)) >> 1;
        }

        int wordSpacing = 0;
        if (align == 16) {
            int remain = width - this.measure(str, spacing);
            int spaces = countChar(str, ' ');
            // Spare width is shared among the spaces: 30 spare pixels and 3 spaces add 10 before
            // each space, and a space count of 0 is divided as 1.
            wordSpacing = remain > 0 ? remain / (spaces == 0 ? 1 : spaces) : 0;
        }

        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == ' ') {
                xx += wordSpacing;
            }

            int idx = this.charMap.indexOf(str.charAt(i));
            if (idx != -1) {
                // Glyphs whose cell ends above the clip top are not drawn, but the pen still
                // advances so later glyphs keep their positions.
                if (y + this.lineHeight >= clipY) {
                    g.clipRect(xx, y, this.charWidths[idx], this.lineHeight);
                    g.drawImage(this.fontImage, xx - this.charPositions[idx][0],
                            y - this.charPositions[idx][1], Graphics.TOP | Graphics.LEFT);
                    g.setClip(clipX, clipY, clipW, clipH);
                }
                xx += this.charWidths[idx] + spacing;
            } else {
                // A newline absent from the map is shown as a line along the bottom row of a
                // defaultWidth-wide cell.
                if (str.charAt(i) == '\n') {
                    g.clipRect(xx, y, this.defaultWidth, this.lineHeight);
                    g.drawLine(xx, y + this.lineHeight - 1, xx + this.defaultWidth, y + this.lineHeight - 1);
                    g.setClip(clipX, clipY, clipW, clipH);
                }
                xx += this.defaultWidth + spacing;
            }
        }

    }

    /** Draws as much of the text as fits within maxWidth; returns false if it was cut off. */
    public final boolean drawFitted(Graphics g, String str, int x, int y, int spacing, int maxWidth, int startIdx) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        int xx = x;
        int wordSpacing = 0;

        for (int i = startIdx; i < str.length(); i++) {
            if (str.charAt(i) == ' ') {
                xx += wordSpacing;
            }

            // An unmapped character only advances the pen, so an overflow it causes is caught here
            // on the next character; glyphs already drawn stay on screen when false is returned.
            if (xx > x + maxWidth) {
                return false;
            }

            int idx = this.charMap.indexOf(str.charAt(i));
            if (idx != -1) {
                if (xx + this.charWidths[idx] > x + maxWidth) {
                    return false;
                }

                if (y + this.lineHeight >= clipY) {
                    g.clipRect(xx, y, this.charWidths[idx], this.lineHeight);
                    g.drawImage(this.fontImage, xx - this.charPositions[idx][0],
                            y - this.charPositions[idx][1], Graphics.TOP | Graphics.LEFT);
                    g.setClip(clipX, clipY, clipW, clipH);
                }

                xx += this.charWidths[idx] + spacing;
            } else {
                xx += this.defaultWidth + spacing;
            }
        }

        return true;
    }

    public final int stringWidth(String str) {
        return this.measure(str, 0);
    }

    private int measure(String str, int spacing) {
        int width = 0;

        for (int i = 0; i < str.length(); i++) {
            int idx = this.charMap.indexOf(str.charAt(i));
            if (idx != -1) {
                // Spacing follows every character, the last included: "ab" with widths 4 and 6 and
                // spacing 1 measures 12.
                width += this.charWidths[idx] + spacing;
            } else {
                width += this.defaultWidth + spacing;
            }
        }

        return width;
    }

    private static int countChar(String str, char c) {
        if (str == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == c) {
                count++;
            }
        }
        return count;
    }
}
