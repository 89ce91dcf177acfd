/*
 * Draws single cells of a sprite sheet with plain MIDP Graphics. setTile loads the sheet and
 * splits it into equal cells, and drawCell clips to one cell and moves the sheet so that cell
 * shows. The rotation and anchor arguments are not used, so every cell is drawn upright.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Instantiated by name from AppCore.
public class PlainSprite implements BoardView {

    private Image image;
    private int frameWidth;
    private int frameHeight;

    public final void setTile(final int id, final int cols, final int rows) {
        image = AppCore.getInstance().resourceLoader.getImage(id);
        frameWidth = (image.getWidth() / cols);
        frameHeight = (image.getHeight() / rows);
    }

    public final void drawCell(final Graphics g, final int x, final int y, final int col,
            final int row, final int rotation, final boolean anchor) {
        if (frameWidth == -1) {
            g.drawImage(image, x, y, 20);
        } else {
            AppCore.setClipRect(g, x, y, frameWidth, frameHeight);

            // Under a one-cell clip, shifting by whole cells shows only that cell: cell 3,1 at
            // 10x14 draws the sheet at x-30, y-14.
            g.drawImage(image, x - frameWidth * col, y - frameHeight * row, 20);
        }
    }

    public final int getWidth() {
        return frameWidth;
    }

    public final int getHeight() {
        return frameHeight;
    }
}
