/*
 * Draws single cells of a sprite sheet through the Nokia UI's DirectGraphics, so a cell can be
 * drawn turned by quarter turns. setTile loads the sheet through the app's resource loader and
 * fixes the cell size. drawCell narrows the clip to one cell and moves the whole sheet so that
 * only the chosen cell shows under it. getWidth and getHeight report the cell size, and setTile
 * must run before any draw.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Instantiated by name from AppCore, so that only phones with the Nokia UI API load it.
public class NokiaSprite implements BoardView {

    private Image image;
    private int frameWidth;
    private int frameHeight;
    private int anchorX;
    private int anchorY;

    /**
     * Needs cols and rows above zero. Integer division drops any remainder, so a 171-pixel-wide
     * sheet in 17 columns still gives 10-pixel cells.
     */
    public final void setTile(final int id, final int cols, final int rows) {
        image = AppCore.getInstance().resourceLoader.getImage(id);
        // Cell size is the sheet size divided by the grid: a 170x112 sheet in 17x8 cells gives
        // 10x14.
        frameWidth = (image.getWidth() / cols);
        frameHeight = (image.getHeight() / rows);
    }

    public final void drawCell(final Graphics g, final int x, final int y, final int col,
            final int row, final int rotation, final boolean anchor) {
        // The clip is still set on g, and this view of g adds the rotation argument to drawImage.
        final DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        int degrees = 0;
        // Rotation 0 to 3 maps to 0, 90, 180 or 270 degrees; any other value draws unrotated.
        switch (rotation) {
            case 0:
                degrees = 0;
                break;
            case 1:
                degrees = 90;
                break;
            case 2:
                degrees = 180;
                break;
            case 3:
                degrees = 270;
                break;
        }
        if (anchor) {
            int ax = 0;
            int ay = 0;
            switch (rotation) {
                case 0:
                    ax = x - anchorX;
                    ay = y - anchorY;
                    break;
                case 1:
                    ax = x - frameHeight + anchorY;
                    ay = y - frameWidth + anchorX;
                    break;
                case 2:
                    ax = x - frameWidth + anchorX;
                    ay = y - frameHeight + anchorY;
                    break;
                case 3:
                    ax = x - anchorY;
                    ay = y - frameWidth + anchorY;
                    break;
            }
            if (frameWidth == -1) {
                dg.drawImage(image, ax, ay, 20, degrees);
            } else {
                AppCore.setClipRect(g, x, y, frameWidth, frameHeight);

                dg.drawImage(image, ax - frameWidth * col, ay - frameHeight * row, 20, degrees);
            }
        } else if (frameWidth == -1) {
            dg.drawImage(image, x, y, 20, degrees);
        } else {
            // The clip is narrowed to one cell and the turned sheet is shifted by where the wanted
            // cell lies in it, so that cell lands at x, y. The clip stays set after return.
            AppCore.setClipRect(g, x, y, frameWidth, frameHeight);
            // Unturned, a cell starts at whole-cell multiples, so with 40x40 cells, cell 1,1
            // starts at 40,40 in the sheet.
            int cellX = frameWidth * col;
            int cellY = frameHeight * row;
            // DirectGraphics turns counter-clockwise, which moves the cell's corner inside the
            // turned sheet: in a 160x80 sheet of 40x40 cells, cell 1,1 lands at 40,80 for rotation
            // 1, at 80,0 for rotation 2 and at 0,40 for rotation 3.
            switch (rotation) {
                case 1:
                    cellX = frameHeight * row;
                    cellY = image.getWidth() - frameWidth * (col + 1);
                    break;
                case 2:
                    cellX = image.getWidth() - frameWidth * (col + 1);
                    cellY = image.getHeight() - frameHeight * (row + 1);
                    break;
                case 3:
                    cellX = image.getHeight() - frameHeight * (row + 1);
                    cellY = frameWidth * col;
                    break;
            }
            // Anchor 20 is TOP|LEFT, so the turned sheet's corner sits at x - cellX, y - cellY and
            // the chosen cell falls under the clip.
            dg.drawImage(image, x - cellX, y - cellY, 20, degrees);
        }
    }

    /**
     * Cell size from setTile; it stays 0 until setTile has run.
     */
    public final int getWidth() {
        return frameWidth;
    }

    public final int getHeight() {
        return frameHeight;
    }
}
