/*
 * Hosts the game on a standard MIDP Canvas: paint and key events go unchanged to the AppCore
 * singleton, and paintArea draws one tile cell as two axis-aligned bands. tileDataA and tileDataB
 * are row tables indexed by idx. Drawing in this class reads only tileDataA, and of each row only
 * entries 0, 2, 8, 9, 11 and 17. FullTileCanvas reads the full rows of tileDataB as triangle
 * corners.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// Plain Canvas host: forwards painting and key events to AppCore and draws the two
// coloured bands of a 60px tile cell as rectangles.

public class TileCanvas extends Canvas implements GameView {
    
    public final Canvas getCanvas() { return this; }

	public void paint(Graphics graphics)
	{
		AppCore.getInstance().onPaint(graphics);
	}   

	public void keyPressed(int key) { AppCore.getInstance().onKeyPressed(key); }
	public void keyReleased(int key) { AppCore.getInstance().onKeyReleased(key); }

    /** Paint one tile cell. Directions 4 and 3 use vertical bands, all others horizontal ones. */
    public final void paintArea(Graphics graphics, int x, int y, int direction, int idx)
    {
        // Delegates to the static drawTileShape, which other code can also call without a canvas
        // instance.
        drawTileShape(graphics, x, y, direction, idx);
    }

    /**
     * Each row holds eighteen ints: a shadow band of four points at 0–7 with its RGB colour at 8,
     * and a highlight band at 9–16 with its colour at 17. Rows 0 and 11 both span the full 0–59
     * square with a black shadow.
     */
    public static int[][] tileDataA = {
        { 0, 0, 0,  59, 59, 0,   59, 59, 0,        0, 0, 0,   59, 59, 0,  59, 59, 16722288 },
        { 1, 0, 59, 1, 1, 59,   59, 58, 0,        1, 0, 59,   1, 1, 59,   59, 58, 16721775 },
        { 2, 7, 8, -1, 2, 53,   8, 59, 10813751,  9, -1, 64,  2, 9, 60,   64, 57, 16720748 },
        { -1, 7, 13, -1, -1, 53,13, 60, 12320830, 14, -1, 65, 3, 14, 60, 65, 57, 16719209 },
        { -3, 7, 19, -2, -3, 54, 19, 60, 13762629, 20, -2, 66, 4, 20, 60, 66, 56, 16716641 },
        { -5, 6, 26, -2, -5, 53, 26, 61, 14811212, 27, -2, 65, 5, 27, 61, 65, 55, 16713561 },
        { -6, 5, 32, -2, -6, 55, 32, 61, 16713048, 33, -2, 64, 6, 33, 61, 64, 54, 14811212 },
        { -6, 4, 38, -2, -6, 55, 38, 61, 16715614, 39, -2, 63, 6, 39, 61, 63, 54, 13762629 },
        { -6, 3, 44, -2, -6, 56, 44, 60, 16718695, 45, -2, 60, 7, 45, 60, 60, 53, 12320830 },
        { -5, 2, 50, -1, -5, 57, 50, 60, 16720748, 51, 0, 58, 7, 51, 59, 58, 53, 10813751 },
        { -3, 1, 55, 0, -3, 58, 55, 59, 0,        -3, 1, 55, 0, -3, 58, 55, 59, 16721775 },
        { 0, 0, 0,  59, 59, 0,   59, 59, 0,        0, 0, 0,   59, 59, 0,  59, 59, 16722288 }
    };

    /**
     * Same layout as tileDataA; FullTileCanvas reads this table, and its points are offsets from
     * the cell's top-left corner, some of them slightly negative or past 59.
     */
    public static int[][] tileDataB = {
        { 0, 0, 0,  59, 59, 0,   59, 59, 0,        0, 0, 0,   59, 59, 0,  59, 59, 16722288 },
        { 1, 0, 59, 1, 1, 59,   59, 58, 0,        1, 0, 59,   1, 1, 59,   59, 58, 16721775 },
        { 2, 7, 8, -1, 2, 53,   8, 59, 10813751,  9, -1, 64,  2, 9, 60,   64, 57, 16720748 },
        { -1, 7, 13, -1, -1, 53,13, 60, 12320830, 14, -1, 65, 3, 14, 60, 65, 57, 16719209 },
        { -3, 7, 19, -2, -3, 54, 19, 60, 13762629, 20, -2, 66, 4, 20, 60, 66, 56, 16716641 },
        { -5, 6, 26, -2, -5, 53, 26, 61, 14811212, 27, -2, 65, 5, 27, 61, 65, 55, 16713561 },
        { -6, 5, 32, -2, -6, 55, 32, 61, 16713048, 33, -2, 64, 6, 33, 61, 64, 54, 14811212 },
        { -6, 4, 38, -2, -6, 55, 38, 61, 16715614, 39, -2, 63, 6, 39, 61, 63, 54, 13762629 },
        { -6, 3, 44, -2, -6, 56, 44, 60, 16718695, 45, -2, 60, 7, 45, 60, 60, 53, 12320830 },
        { -5, 2, 50, -1, -5, 57, 50, 60, 16720748, 51, 0, 58, 7, 51, 59, 58, 53, 10813751 },
        { -3, 1, 55, 0, -3, 58, 55, 59, 0,        -3, 1, 55, 0, -3, 58, 55, 59, 16721775 },
        { 0, 0, 0,  59, 59, 0,   59, 59, 0,        0, 0, 0,   59, 59, 0,  59, 59, 16722288 }
    };

    /**
     * Bands are always 60 pixels long. Their start and thickness come from entries 0 and 2 for the
     * shadow and entries 9 and 11 for the highlight; the other point entries are ignored.
     */
    public static void drawTileShape(Graphics graphics, int x, int y, int direction, int idx)
    {
        if (direction == 4 || direction == 3) {
            // Vertical bands
            graphics.setColor(tileDataA[idx][8]);
            // For row 2 this fills from x+2 to x+8 (width 8 - 2 = 6). For rows 0 and 11 the width
            // is 0, so fillRect draws nothing.
            graphics.fillRect(x + tileDataA[idx][0], y, tileDataA[idx][2] - tileDataA[idx][0], 60);
            graphics.setColor(tileDataA[idx][17]);
            // The highlight starts one pixel before entry 9: for row 2 that is x+8 with width 64 -
            // 9 = 55, so it can run past the 60-pixel cell.
            graphics.fillRect(x + tileDataA[idx][9] - 1, y, tileDataA[idx][11] - tileDataA[idx][9], 60);
        } else {
            // Horizontal bands
            graphics.setColor(tileDataA[idx][8]);
            // Uses the same values as the vertical case with the axes swapped: entries 0 and 2
            // become y offsets, and the band spans the cell's full 60-pixel width.
            graphics.fillRect(x, y + tileDataA[idx][0], 60, tileDataA[idx][2] - tileDataA[idx][0]);
            graphics.setColor(tileDataA[idx][17]);
            graphics.fillRect(x, y + tileDataA[idx][9] - 1, 60, tileDataA[idx][11] - tileDataA[idx][9]);
        }
    }
}
