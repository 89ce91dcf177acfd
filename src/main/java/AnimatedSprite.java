/*
 * Cuts one loaded image into a grid of equal frames and paints a chosen frame at a position,
 * optionally turned in quarter turns. setTile must run first, because it sets the frame size,
 * column count and sprite that drawCell and the size getters read.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class AnimatedSprite implements BoardView {
    private int frameWidth;
    private int frameHeight;
    private int columns;
    private Sprite sprite;

    public final void setTile(int tileID, int noOfColumns, int noOfRows) {
        try {
            Image image = AppCore.getInstance().resourceLoader.getImage(tileID);
            // This is integer division, so a 100x64 image with 3 columns and 2 rows gives 33x32
            // frames and drops the leftover pixels.
            frameWidth = image.getWidth() / noOfColumns;
            frameHeight = image.getHeight() / noOfRows;
            sprite = new Sprite(image, frameWidth, frameHeight);
            // Putting the reference pixel at the frame's middle makes centred drawing and the
            // Sprite rotations pivot on that point.
            sprite.defineReferencePixel(frameWidth / 2, frameHeight / 2);

            columns = noOfColumns;
        } catch (Exception ex) {
            AppCore.getInstance().showError("Image2::Load() - " + ex);
            ex.printStackTrace();
        }
    }

    public final void drawCell(Graphics graphics, int x, int y, int tileX, int tileY, int rotation, boolean center) {
        // Before a tile has loaded there is no sprite, and nothing is drawn.
        if (sprite == null) {
            return;
        }
        // Frames are numbered row by row, so with 3 columns, tileX 1 and tileY 1 give frame 4.
        int tile = tileX + tileY * columns;
        sprite.setFrame(tile);
        // Rotation values outside 0-3 keep the previous transform.
        switch (rotation) {
            case 0: sprite.setTransform(Sprite.TRANS_NONE); break;
            case 1: sprite.setTransform(Sprite.TRANS_ROT90); break;
            case 2: sprite.setTransform(Sprite.TRANS_ROT180); break;
            case 3: sprite.setTransform(Sprite.TRANS_ROT270); break;
        }
        if (center) {
            sprite.setRefPixelPosition(x, y);
        } else {
            sprite.setPosition(x, y);
        }

        sprite.paint(graphics);
    }

    public final int getWidth() {
        return frameWidth;
    }

    public final int getHeight() {
        return frameHeight;
    }
}
