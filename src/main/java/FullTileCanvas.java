/*
 * Hosts the game on a Nokia FullCanvas: painting and key presses go straight to the AppCore
 * singleton, and paintArea draws one tile cell through DirectGraphics. Each call reads one row of
 * TileCanvas.tileDataB. Entries 0–7 give the four corner points of the shadow band, with its
 * colour at 8, and entries 9–16 give the four corners of the highlight band, with its colour at
 * 17. Each band is filled as two triangles, points 0–1–2 and 1–2–3, that share the edge from point
 * 1 to point 2.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// Variant of TileCanvas for FullCanvas devices, painting the cell bands as filled triangles.

public class FullTileCanvas extends FullCanvas implements GameView {
    
    /**
     * Returns this object itself as the Canvas behind the GameView.
     */
    public final Canvas getCanvas() { return this; }

	/**
	 * No state is kept here; all drawing is delegated to AppCore.onPaint with the platform's
	 * Graphics.
	 */
	public void paint(Graphics graphics)
	{
		AppCore.getInstance().onPaint(graphics);
	}   

	/**
	 * Raw key codes are forwarded unchanged for both press and release.
	 */
	public void keyPressed(int key) { AppCore.getInstance().onKeyPressed(key); }
	public void keyReleased(int key) { AppCore.getInstance().onKeyReleased(key); }

    /**
     * direction only chooses the pair order. idx must be a row of tileDataB (0–11), or the lookup
     * throws ArrayIndexOutOfBoundsException.
     */
    public final void paintArea(Graphics graphics, int x, int y, int direction, int idx)
    {
        // Wraps the same Graphics so that fillTriangle can take an ARGB colour on each call.
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);

        if (direction != 4 && direction != 3) {
            // Horizontal bands: table pairs are (y, x)
            int shadowColor = TileCanvas.tileDataB[idx][8] | 0xFF000000;
            // For row 0 the swapped pairs give the points (0,0), (59,0), (0,59) and (59,59), so
            // the two triangles cover the whole 60 by 60 cell in black.
            directGraphics.fillTriangle(x + TileCanvas.tileDataB[idx][1], y + TileCanvas.tileDataB[idx][0], x + TileCanvas.tileDataB[idx][3], y + TileCanvas.tileDataB[idx][2], x + TileCanvas.tileDataB[idx][5], y + TileCanvas.tileDataB[idx][4], shadowColor);
            directGraphics.fillTriangle(x + TileCanvas.tileDataB[idx][3], y + TileCanvas.tileDataB[idx][2], x + TileCanvas.tileDataB[idx][5], y + TileCanvas.tileDataB[idx][4], x + TileCanvas.tileDataB[idx][7], y + TileCanvas.tileDataB[idx][6], shadowColor);
            
            // ORing in 0xFF000000 sets alpha to full, so DirectGraphics paints the table's RGB
            // value opaque; the shadow colour above is handled the same way.
            int highlightColor = TileCanvas.tileDataB[idx][17] | 0xFF000000;
            // The highlight band is raised one pixel, matching the - 1 that TileCanvas applies to
            // its highlight rectangle.
            directGraphics.fillTriangle(x + TileCanvas.tileDataB[idx][10], y + TileCanvas.tileDataB[idx][9] - 1, x + TileCanvas.tileDataB[idx][12], y + TileCanvas.tileDataB[idx][11] - 1, x + TileCanvas.tileDataB[idx][14], y + TileCanvas.tileDataB[idx][13] - 1, highlightColor);
            directGraphics.fillTriangle(x + TileCanvas.tileDataB[idx][12], y + TileCanvas.tileDataB[idx][11] - 1, x + TileCanvas.tileDataB[idx][14], y + TileCanvas.tileDataB[idx][13] - 1, x + TileCanvas.tileDataB[idx][16], y + TileCanvas.tileDataB[idx][15] - 1, highlightColor);
        } else {
            // Vertical bands: table pairs are (x, y)
            int shadowColor = TileCanvas.tileDataB[idx][8] | 0xFF000000;
            directGraphics.fillTriangle(x + TileCanvas.tileDataB[idx][0], y + TileCanvas.tileDataB[idx][1], x + TileCanvas.tileDataB[idx][2], y + TileCanvas.tileDataB[idx][3], x + TileCanvas.tileDataB[idx][4], y + TileCanvas.tileDataB[idx][5], shadowColor);
            directGraphics.fillTriangle(x + TileCanvas.tileDataB[idx][2], y + TileCanvas.tileDataB[idx][3], x + TileCanvas.tileDataB[idx][4], y + TileCanvas.tileDataB[idx][5], x + TileCanvas.tileDataB[idx][6], y + TileCanvas.tileDataB[idx][7], shadowColor);
            
            int highlightColor = TileCanvas.tileDataB[idx][17] | 0xFF000000;
            // Here the one-pixel shift moves the highlight band left instead of up, because this
            // band runs vertically.
            directGraphics.fillTriangle(x + TileCanvas.tileDataB[idx][9] - 1, y + TileCanvas.tileDataB[idx][10], x + TileCanvas.tileDataB[idx][11] - 1, y + TileCanvas.tileDataB[idx][12], x + TileCanvas.tileDataB[idx][13] - 1, y + TileCanvas.tileDataB[idx][14], highlightColor);
            directGraphics.fillTriangle(x + TileCanvas.tileDataB[idx][11] - 1, y + TileCanvas.tileDataB[idx][12], x + TileCanvas.tileDataB[idx][13] - 1, y + TileCanvas.tileDataB[idx][14], x + TileCanvas.tileDataB[idx][15] - 1, y + TileCanvas.tileDataB[idx][16], highlightColor);
        }
    }
}
