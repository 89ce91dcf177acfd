import javax.microedition.lcdui.Graphics;

// Interface that defines what the board views need to implement:
// size, tile updates and drawing of a single cell.
public interface BoardView {
    int getWidth();
    int getHeight();
    /**
     * drawCell takes col before row, but setTile takes row before col.
     */
    void drawCell(Graphics g, int originX, int anchorY, int col, int row, int code, boolean highlighted);
    void setTile(int row, int col, int code);
}
