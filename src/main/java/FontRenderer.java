/*
 * Draws strings with bitmap fonts. For each glyph it clips to one cell, draws a whole font strip
 * shifted so that glyph's columns land at the pen position, then advances the pen. loadImages must
 * run first: it sets the spacing metrics that drawText reads and loads the three strip images.
 * drawText takes a strip as an argument, looks widths and strip columns up in two parallel tables,
 * and uses measureWidth to center. drawSmallText always draws from gameTextImage in fixed
 * six-pixel cells, and both methods finish by resetting the clip to a 176×208 rectangle at the
 * origin.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FontRenderer {
    /**
     * These metrics are 0 until loadImages sets them; with lineHeight 0, every drawText clip is
     * zero pixels high.
     */
    static int spaceWidth;
    static int lineHeight;
    static int letterSpacing;
    public static Image gameTextImage;
    public static Image greenFontImage;
    public static Image pinkFontImage;
    /**
     * Glyph widths by slot: 0–25 for A–Z, 26–35 for 0–9, and 36–42 for the symbols drawText
     * handles. The same index in charOffsets gives the glyph's left column in the strip, and
     * letter offsets are running sums of widths (C at 12 = 6+6).
     */
    static final int[] charWidths = {6, 6, 6, 6, 6, 6, 6, 6, 5, 3, 5, 5, 7, 5, 6, 6, 6, 6, 6, 5, 6, 6, 7, 7, 7, 7, 5, 1, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
    /**
     * Digit offsets restart at 0 because digits come from another row of the strip; symbol offsets
     * count down from 84.
     */
    static final int[] charOffsets = {0, 6, 12, 18, 24, 30, 36, 42, 48, 53, 56, 61, 66, 73, 78, 84, 90, 96, 102, 108, 113, 119, 125, 132, 139, 146, 0, 5, 6, 11, 16, 21, 26, 31, 36, 41, 84, 78, 72, 66, 60, 54, 48};

    /**
     * The metrics are set before any image loads, so they hold even if loading fails. An exception
     * stops at the failing image, skips the ones after it and is only printed, leaving those
     * fields as they were (null on a first call).
     */
    static void loadImages() {
        spaceWidth = 6;
        lineHeight = 7;
        letterSpacing = 1;

        try {
            pinkFontImage = Image.createImage("/text/pinkcaps.png");
            greenFontImage = Image.createImage("/text/greencaps.png");
            gameTextImage = Image.createImage("/text/gametext.png");
        } catch (Exception e) {
            System.out.println("Exception while loading font images...");
        }
    }

    /**
     * offset picks the strip row for letters and symbols, which are drawn at y - offset. anchor is
     * both tested for centering and passed on to drawImage.
     */
    static void drawText(Graphics g, String str, int x, int y, int anchor, int offset, Image font) {
        // An anchor of 20 centers the text: x moves left by half of measureWidth. For example,
        // "AB" measures 6+6+1=13, so x shifts by 6.
        if (anchor == 20) {
            x -= measureWidth(str) / 2;
        }

        // Uppercasing lets lowercase letters use the A–Z slots.
        str = str.toUpperCase();

        for(int i = 0; i < str.length(); ++i) {
            char c = str.charAt(i);
            int idx;
            if (c >= 'A' && c <= 'Z') {
                idx = c - 65;
                // The clip shows only this glyph's cell, and shifting the strip left by its offset
                // puts the glyph at x. For example, 'C' is slot 2: the clip is 6 wide at x and the
                // strip is drawn at x-12.
                g.setClip(x, y, charWidths[idx], lineHeight);
                g.drawImage(font, x - charOffsets[idx], y - offset, anchor);
                x += charWidths[idx];
            } else if (c > '/' && c < ':') {
                // '0' is 48, so c-22 maps the digits into slots 26–35.
                idx = c - 22;
                g.setClip(x, y, charWidths[idx], lineHeight);
                // Digits always come from the row 8 pixels down. Zeroing offset makes every later
                // letter and symbol in this string draw from the top row.
                g.drawImage(font, x - charOffsets[idx], y - 8, anchor);
                x += charWidths[idx];
                offset = 0;
            } else if (c == '%') {
                g.setClip(x, y, charWidths[36], lineHeight);
                g.drawImage(font, x - charOffsets[36], y - offset, anchor);
                x += charWidths[36];
            } else if (c == '.') {
                g.setClip(x, y, charWidths[38], lineHeight);
                g.drawImage(font, x - charOffsets[38], y - offset, anchor);
                x += charWidths[38];
            } else if (c == '+') {
                g.setClip(x, y, charWidths[39], lineHeight);
                g.drawImage(font, x - charOffsets[39], y - offset, anchor);
                x += charWidths[39];
            } else if (c == '-') {
                g.setClip(x, y, charWidths[40], lineHeight);
                g.drawImage(font, x - charOffsets[40], y - offset, anchor);
                x += charWidths[40];
            } else if (c == '?') {
                g.setClip(x, y, charWidths[41], lineHeight);
                g.drawImage(font, x - charOffsets[41], y - offset, anchor);
                x += charWidths[41];
            } else if (c == '!') {
                g.setClip(x, y, charWidths[42], lineHeight);
                g.drawImage(font, x - charOffsets[42], y - offset, anchor);
                x += charWidths[42];
            } else if (str.indexOf(c) != -1) {
                x += spaceWidth;
            }

            // Spacing follows every character, handled or not, including the last one.
            x += letterSpacing;
        }

        // Each glyph narrowed the clip, so it is reset here for later drawing.
        g.setClip(0, 0, 176, 208);
    }

    /**
     * Any non-letter, digits included, counts as spaceWidth. The spacing term counts only the gaps
     * between characters, so an empty string measures -1, which centering halves to 0.
     */
    private static int measureWidth(String str) {
        int width = 0;
        str = str.toUpperCase();

        for(int i = 0; i < str.length(); ++i) {
            char c = str.charAt(i);
            if (c >= 'A' && c <= 'Z') {
                int idx = c - 65;
                width += charWidths[idx];
            } else {
                width += spaceWidth;
            }
        }

        width += (str.length() - 1) * letterSpacing;
        return width;
    }

    /**
     * Fixed-cell text: every glyph is a 6×5 cell in gameTextImage, with letters on the top row,
     * digits 5 pixels down and symbols 10 pixels down. anchor is only tested for centering, since
     * drawImage always gets 0.
     */
    static void drawSmallText(Graphics g, String str, int x, int y, int anchor) {
        str = str.toUpperCase();
        // Centering assumes 6 pixels per character; for example, "HI" shifts x by 2*6/2=6. Even
        // so, '.' and the apostrophe advance only 2 and unknown characters 5.
        if (anchor == 20) {
            x -= str.length() * 6 / 2;
        }

        for(int i = 0; i < str.length(); ++i) {
            char c = str.charAt(i);
            if (c < ':' && c > '/') {
                g.setClip(x, y, 6, 5);
                // The digit column is (c-48)*6, so '3' draws the strip at x-18.
                g.drawImage(gameTextImage, x - (c - 48) * 6, y - 5, 0);
                x += 6;
            } else if (c > '@' && c < '[') {
                g.setClip(x, y, 6, 5);
                g.drawImage(gameTextImage, x - (c - 65) * 6, y, 0);
                x += 6;
            } else {
                // Each symbol's strip column is fixed by hand. '-' and '_' share column 42, and
                // '.' sits at column 0 with a 2-pixel advance.
                switch(c) {
                    case ',':
                        g.setClip(x, y, 6, 5);
                        g.drawImage(gameTextImage, x - 6, y - 10, 0);
                        x += 6;
                        break;
                    case '-':
                        g.setClip(x, y, 6, 5);
                        g.drawImage(gameTextImage, x - 42, y - 10, 0);
                        x += 6;
                        break;
                    case '.':
                        g.setClip(x, y, 6, 5);
                        g.drawImage(gameTextImage, x, y - 10, 0);
                        x += 2;
                        break;
                    case '/':
                        g.setClip(x, y, 6, 5);
                        g.drawImage(gameTextImage, x - 78, y - 10, 0);
                        x += 6;
                        break;
                    case '!':
                        g.setClip(x, y, 6, 5);
                        g.drawImage(gameTextImage, x - 18, y - 10, 0);
                        x += 6;
                        break;
                    case '"':
                    case '\\':
                    case '^':
                    case '`':
                    case '~':
                    case '\u007f':
                    // Unlisted characters, space included, draw nothing and move the pen 5 pixels.
                    default:
                        x += 5;
                        break;
                    case '#':
                        g.setClip(x, y, 6, 5);
                        g.drawImage(gameTextImage, x - 96, y - 10, 0);
                        x += 6;
                        break;
                    case '$':
                        g.setClip(x, y, 6, 5);
                        g.drawImage(gameTextImage, x - 132, y - 10, 0);
                        x += 6;
                        break;
                    case '%':
                        g.setClip(x, y, 6, 5);
                        g.drawImage(gameTextImage, x - 84, y - 10, 0);
                        x += 6;
                        break;
                    case '&':
                        g.setClip(x, y, 6, 5);
                        g.drawImage(gameTextImage, x - 138, y - 10, 0);
                        x += 6;
                        break;
                    case '\'':
                        g.setClip(x, y, 6, 5);
                        g.drawImage(gameTextImage, x - 36, y - 10, 0);
                        x += 2;
                        break;
                    case '(':
                        g.setClip(x, y, 6, 5);
                        g.drawImage(gameTextImage, x - 53, y - 10, 0);
                        x += 6;
                        break;
                    case ')':
                        g.setClip(x, y, 6, 5);
                        g.drawImage(gameTextImage, x - 58, y - 10, 0);
                        x += 6;
                        break;
                    case '*':
                        g.setClip(x, y, 6, 5);
                        g.drawImage(gameTextImage, x - 90, y - 10, 0);
                        x += 6;
                        break;
                    case '+':
                        g.setClip(x, y, 6, 5);
                        g.drawImage(gameTextImage, x - 102, y - 10, 0);
                        x += 6;
                        break;
                    case ':':
                        g.setClip(x, y, 6, 5);
                        g.drawImage(gameTextImage, x - 66, y - 10, 0);
                        x += 6;
                        break;
                    case ';':
                        g.setClip(x, y, 6, 5);
                        g.drawImage(gameTextImage, x - 72, y - 10, 0);
                        x += 6;
                        break;
                    case '<':
                        g.setClip(x, y, 6, 5);
                        g.drawImage(gameTextImage, x - 108, y - 10, 0);
                        x += 6;
                        break;
                    case '=':
                        g.setClip(x, y, 6, 5);
                        g.drawImage(gameTextImage, x - 114, y - 10, 0);
                        x += 6;
                        break;
                    case '>':
                        g.setClip(x, y, 6, 5);
                        g.drawImage(gameTextImage, x - 120, y - 10, 0);
                        x += 6;
                        break;
                    case '?':
                        g.setClip(x, y, 6, 5);
                        g.drawImage(gameTextImage, x - 12, y - 10, 0);
                        x += 6;
                        break;
                    case '@':
                        g.setClip(x, y, 6, 5);
                        g.drawImage(gameTextImage, x - 24, y - 10, 0);
                        x += 6;
                        break;
                    case '_':
                        g.setClip(x, y, 6, 5);
                        g.drawImage(gameTextImage, x - 42, y - 10, 0);
                        x += 6;
                        break;
                    case '{':
                        // Braces clip 8 wide to show a wider glyph starting at column 149, '{'
                        // from the third row and '}' from the second, yet the pen still moves 6.
                        g.setClip(x, y, 8, 5);
                        g.drawImage(gameTextImage, x - 149, y - 10, 0);
                        x += 6;
                        break;
                    case '|':
                        g.setClip(x, y, 6, 5);
                        g.drawImage(gameTextImage, x - 144, y - 10, 0);
                        x += 6;
                        break;
                    case '}':
                        g.setClip(x, y, 8, 5);
                        g.drawImage(gameTextImage, x - 149, y - 5, 0);
                        x += 6;
                }
            }
        }

        // The clip is restored after the per-glyph clips so later drawing is not cut to the last
        // cell.
        g.setClip(0, 0, 176, 208);
    }
}
