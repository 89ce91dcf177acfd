/*
 * Builds a bordered panel from a shared set of 8-pixel tiles indexed 0 to 8 (corners 0, 2, 6, 8;
 * edges 1, 3, 5, 7; centre 4) and draws text inside it. buildFrame must run first: it pre-renders
 * the four edge strips and the tiled centre for one content size. drawTextBox then places them
 * around the content rectangle, adds the corner tiles and writes as many lines as fit.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameBorder {

    /**
     * Shared by every frame and created on the first buildFrame, which needs AppCore.init to have
     * run so createImageImpl picks the right sprite class.
     */
    public static BoardView tileDrawer = null;
    public Image leftEdge;
    public Image rightEdge;
    public Image topEdge;
    public Image bottomEdge;
    public Image centerFill;
    public int width;
    public int height;
    /**
     * Top-left of the content area from the latest drawTextBox call.
     */
    public int drawX;
    public int drawY;

    public final void buildFrame(final int contentWidth, final int contentHeight) {
        final int borderSize = 8;
        if (tileDrawer == null) {
            tileDrawer = AppCore.createImageImpl();
            tileDrawer.setTile(25, 9, 1);
        }
        int offset = 0;

        topEdge = Image.createImage(contentWidth, borderSize);
        bottomEdge = Image.createImage(contentWidth, borderSize);
        Graphics topG = topEdge.getGraphics();
        Graphics bottomG = bottomEdge.getGraphics();
        // Tiles go every 8 pixels; when the size is not a multiple of 8 the image edge cuts off
        // the last tile, e.g. width 100 puts it at 96 with 4 pixels showing.
        for (offset = 0; offset < contentWidth; offset += borderSize) {
            tileDrawer.drawCell(topG, offset, 0, 1, 0, 0, false);
            tileDrawer.drawCell(bottomG, offset, 0, 7, 0, 0, false);
        }

        leftEdge = Image.createImage(borderSize, contentHeight);
        rightEdge = Image.createImage(borderSize, contentHeight);
        Graphics leftG = leftEdge.getGraphics();
        Graphics rightG = rightEdge.getGraphics();
        for (offset = 0; offset < contentHeight; offset += borderSize) {
            tileDrawer.drawCell(leftG, 0, offset, 3, 0, 0, false);
            tileDrawer.drawCell(rightG, 0, offset, 5, 0, 0, false);
        }

        centerFill = Image.createImage(contentWidth, contentHeight);
        Graphics centerG = centerFill.getGraphics();
        for (offset = 0; offset < contentWidth; offset += borderSize) {
            for (int yoff = 0; yoff < contentHeight; yoff += borderSize) {
                tileDrawer.drawCell(centerG, offset, yoff, 4, 0, 0, false);
            }
        }

        width = contentWidth;
        height = contentHeight;
    }

    public final int drawTextBox(final Graphics g, final int x, final int y, final String[] lines,
            final int scrollOffset) {
        drawX = x;
        drawY = y;
        final int borderSize = 8;
        // The clip covers the content plus an 8-pixel border on each side and is still set when
        // the method returns.
        AppCore.setClipRect(g, x - borderSize, y - borderSize, width + 2 * borderSize,
                height + 2 * borderSize);

        g.drawImage(centerFill, x, y, 20);

        // Edges and corners sit outside the content rectangle, so x and y mark the inner top-left.
        g.drawImage(leftEdge, x - borderSize, y, 20);
        g.drawImage(rightEdge, x + width, y, 20);

        g.drawImage(topEdge, x, y - borderSize, 20);
        g.drawImage(bottomEdge, x, y + height, 20);

        tileDrawer.drawCell(g, x - borderSize, y - borderSize, 0, 0, 0, false);
        tileDrawer.drawCell(g, x + width, y - borderSize, 2, 0, 0, false);
        tileDrawer.drawCell(g, x - borderSize, y + height, 6, 0, 0, false);
        tileDrawer.drawCell(g, x + width, y + height, 8, 0, 0, false);
        if (lines == null) {
            return 0;
        }
        int i = 0;
        int lineY = 0;
        // Lines from scrollOffset are drawn while a whole line still fits: with height 50 and line
        // height 14 they start at 0, 14 and 28, and 42 is past 36, so three are drawn.
        for (i = scrollOffset; (i < lines.length)
                && (lineY <= height - TextRenderer.getLineHeight()); lineY += TextRenderer.getLineHeight()) {
            TextRenderer.drawString(g, x, y + lineY, lines[i], false);
            i++;
        }
        // Number of lines drawn, 0 when scrollOffset is at or past the end.
        return i - scrollOffset;
    }
}
