import javax.microedition.lcdui.Graphics;

// Interface that defines what the board views need to implement:
// size, tile updates and drawing of a single cell.
public interface BoardView {
    int getWidth();
    int getHeight();
    /**
     * drawCell takes the cell's column before its row, and setTile the sheet's column count
     * before its row count.
     */
    void drawCell(Graphics g, int x, int y, int col, int row, int rotation, boolean center);
    void setTile(int id, int cols, int rows);
}
