/*
 * Draws text with a bitmap font laid out as a grid of glyph tiles, one fixed-width cell per
 * character. Every public method sets up the shared sprite on first use and takes the character
 * width and line height from its tile size, so measuring and drawing agree. Strings run left to
 * right with no wrapping.
 */
import javax.microedition.lcdui.Graphics;

public final class TextRenderer {

    private static BoardView drawer;
    /**
     * Defaults only; init replaces both with the tile size before any drawing or measuring.
     */
    private static int charWidth = 10;
    private static int lineHeight = 14;
    private static int glyphCols = 0;
    private static int glyphRows = 0;
    private static boolean initialized = false;

    /**
     * Sets the sprite up with a glyph grid of 17 columns and 8 rows; it needs AppCore.init to have
     * run so createImageImpl can pick a sprite class.
     */
    private static void init() {
        glyphCols = 17;
        glyphRows = 8;

        drawer = AppCore.createImageImpl();
        drawer.setTile(21, glyphCols, glyphRows);

        charWidth = drawer.getWidth();
        lineHeight = drawer.getHeight();
        initialized = true;
    }

    private static void drawChar(final Graphics g, final int x, final int y, final char ch,
            final boolean animated) {
        // The glyph index is the position of the lower-cased character in the lookup string, read
        // row by row across 17 columns: 'A' becomes 'a' at index 32, giving column 15, row 1.
        // Characters not in the string, such as a space, draw nothing but still take a cell,
        // because callers advance x anyway.
        final int glyphIndex =
                "!\"#$%&'()*+,-./0123456789:;<=>?@abcdefghijklmnopqrstuvwxyz[\\]^_`?????????????????????????????????????\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f"
                        .indexOf(Character.toLowerCase(ch));
        if (glyphIndex < 0) {
            return;
        }
        final int col = glyphIndex % glyphCols;
        final int row = glyphIndex / glyphCols;
        drawer.drawCell(g, x, y, col, row,
                animated ? Math.abs(PuzzleScreen.random.nextInt() % 4) : 0, false);
    }

    public static void drawString(final Graphics g, final int x, final int y,
            final String text, final boolean animated) {
        if (!initialized) {
            init();
        }
        if (text == null) {
            return;
        }
        final int len = text.length();
        for (int i = 0; i < len; i++) {
            drawChar(g, x + (i * charWidth), y, text.charAt(i), animated);
        }
    }

    public static void drawStringSpaced(final Graphics g, final int x, final int y,
            final String text, final boolean animated) {
        if (!initialized) {
            init();
        }
        if (text == null) {
            return;
        }
        final int len = text.length();
        for (int i = 0; i < len; i++) {
            // Adds one pixel between characters; getStringWidthSpaced measures the same layout.
            drawChar(g, x + (i * (charWidth + 1)), y, text.charAt(i), animated);
        }
    }

    public static int getStringWidth(final String text) {
        if (!initialized) {
            init();
        }
        if (text == null) {
            return 0;
        }
        // Character count times cell width, e.g. 5 characters at 10 pixels give 50, matching
        // drawString's advance.
        return text.length() * charWidth;
    }

    public static int getStringWidthSpaced(final String text) {
        if (!initialized) {
            init();
        }
        if (text == null) {
            return 0;
        }
        return text.length() * (charWidth + 1);
    }

    public static int getLineHeight() {
        if (!initialized) {
            init();
        }
        return lineHeight;
    }
}
