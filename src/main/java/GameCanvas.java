/*
 * A full-screen LCDUI canvas that passes painting and key press and release events to the AppCore
 * singleton, and draws two-colour shapes from the TileCanvas.tileDataB table. paint requests
 * full-screen mode once more on its first call, then hands every repaint to AppCore.onPaint.
 * paintArea reads one row of tileDataB. Entries 0-7 hold four points for the first colour (entry
 * 8), and entries 9-16 hold four points for the second colour (entry 17). Each four-point shape is
 * filled as two triangles, and all points are offsets from (x, y).
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// Non-Midlet canvas providing key wrapping & simple paint delegation.
public class GameCanvas extends Canvas implements GameView {
    /**
     * Lets callers that hold only a GameView reach the underlying Canvas.
     */
    public final Canvas getCanvas() { return this; }
    /**
     * Starts true so that the first paint calls setFullScreenMode again, and is cleared after that
     * single call.
     */
    public boolean fullScreenPending = true;

    public GameCanvas() {
        this.setFullScreenMode(true);
    }

    
    public void paint(Graphics g) {
        // Repeats the constructor's full-screen request on the first paint only, when the canvas
        // is already being drawn; later paints skip it.
        if (this.fullScreenPending) {
            this.setFullScreenMode(true);
            this.fullScreenPending = false;
        }
        // All drawing is delegated to AppCore on each repaint.
        AppCore.getInstance().onPaint(g);
    }

    
    /**
     * The raw platform key code is passed on unchanged, with no mapping done here.
     */
    public void keyPressed(int keyCode) {
        // Wrapping into AppCore abstraction
        AppCore.getInstance().onKeyPressed(keyCode);
    }

    
    /**
     * The release, not the press, is what reaches AppCore.onKeyReleased. Presses go to onKeyPressed.
     */
    public void keyReleased(int keyCode) {
        // Forward key release to the game
        AppCore.getInstance().onKeyReleased(keyCode);
    }

    // Draws a two-colored shape from the tile data; directions 3 and 4 read
    // coordinates as (x, y) pairs, all other directions as (y, x) pairs.
    public final void paintArea(Graphics g, int x, int y, int direction, int colIndex) {

        // For direction 3 or 4 the points P0..P3 come from entries 0-7 as (x, y) pairs, and the
        // triangles P0P1P2 and P1P2P3 fill the shape. For example, offsets (0,0), (10,0), (0,10)
        // and (10,10) cover a 10x10 square.
        if (direction == 4 || direction == 3) {
            g.setColor(TileCanvas.tileDataB[colIndex][8]);
            g.fillTriangle(x + TileCanvas.tileDataB[colIndex][0], y
                    + TileCanvas.tileDataB[colIndex][1],
                           x  + TileCanvas.tileDataB[colIndex][2], y
                           + TileCanvas.tileDataB[colIndex][3],
                           x + TileCanvas.tileDataB[colIndex][4], y
                           + TileCanvas.tileDataB[colIndex][5]);
            g.fillTriangle(x  + TileCanvas.tileDataB[colIndex][2], y
                    + TileCanvas.tileDataB[colIndex][3],
                           x  + TileCanvas.tileDataB[colIndex][4], y
                           + TileCanvas.tileDataB[colIndex][5],
                           x  + TileCanvas.tileDataB[colIndex][6], y
                           + TileCanvas.tileDataB[colIndex][7]);
            g.setColor(TileCanvas.tileDataB[colIndex][17]);
            // The second-colour shape is drawn one pixel left of its stored offsets. The other
            // branch moves it one pixel up instead.
            x -= 1;
            g.fillTriangle(x  + TileCanvas.tileDataB[colIndex][9], y
                    + TileCanvas.tileDataB[colIndex][10],
                           x  + TileCanvas.tileDataB[colIndex][11], y
                           + TileCanvas.tileDataB[colIndex][12],
                           x  + TileCanvas.tileDataB[colIndex][13], y
                           + TileCanvas.tileDataB[colIndex][14]);
            g.fillTriangle(x + TileCanvas.tileDataB[colIndex][11], y
                    + TileCanvas.tileDataB[colIndex][12],
                           x  + TileCanvas.tileDataB[colIndex][13], y
                           + TileCanvas.tileDataB[colIndex][14],
                           x  + TileCanvas.tileDataB[colIndex][15], y
                           + TileCanvas.tileDataB[colIndex][16]);

        } else { 
            // Here each pair is read swapped: entry 1 is added to x and entry 0 to y, which
            // mirrors the shape across the diagonal. So a stored pair (10, 2) lands at x+2, y+10.
            g.setColor(TileCanvas.tileDataB[colIndex][8]);
            g.fillTriangle(x + TileCanvas.tileDataB[colIndex][1], y
                    + TileCanvas.tileDataB[colIndex][0],
                           x  + TileCanvas.tileDataB[colIndex][3], y
                           + TileCanvas.tileDataB[colIndex][2],
                           x  + TileCanvas.tileDataB[colIndex][5], y
                           + TileCanvas.tileDataB[colIndex][4]);
            g.fillTriangle(x  + TileCanvas.tileDataB[colIndex][3], y
                    + TileCanvas.tileDataB[colIndex][2],
                           x  + TileCanvas.tileDataB[colIndex][5], y
                           + TileCanvas.tileDataB[colIndex][4],
                           x  + TileCanvas.tileDataB[colIndex][7], y
                           + TileCanvas.tileDataB[colIndex][6]);
            // This shift applies to y and comes before the colour change. The order makes no
            // difference to what is drawn.
            y -= 1;
            g.setColor(TileCanvas.tileDataB[colIndex][17]);
            g.fillTriangle(x  + TileCanvas.tileDataB[colIndex][10], y
                    + TileCanvas.tileDataB[colIndex][9],
                           x  + TileCanvas.tileDataB[colIndex][12], y
                           + TileCanvas.tileDataB[colIndex][11],
                           x  + TileCanvas.tileDataB[colIndex][14], y
                           + TileCanvas.tileDataB[colIndex][13]);
            g.fillTriangle(x + TileCanvas.tileDataB[colIndex][12], y
                    + TileCanvas.tileDataB[colIndex][11],
                           x  + TileCanvas.tileDataB[colIndex][14], y
                           + TileCanvas.tileDataB[colIndex][13],
                           x  + TileCanvas.tileDataB[colIndex][16], y
                           + TileCanvas.tileDataB[colIndex][15]);
        }
    }
}
