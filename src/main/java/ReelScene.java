/*
 * Draws a framed reel 3 cells wide and 4 tall over a tiled background, and lets keys page through
 * six frames, each named by a frame index and an offset. Setup runs once, on the first render. A
 * step works out the new frame with stepForward or stepBackward from the committed
 * startIndex/startOffset, and loadFrameImages draws that frame into reelBuffer. onKey then sets
 * scrollState, and each later render slides both images 6 pixels until the step is committed.
 * frameIndex/frameOffset and startIndex/startOffset differ only while a scroll is in progress.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Reel selection screen. Keys 4 and 3 step to the next/previous frame: the frame is
// assembled into reelBuffer and scrolled over the visible reelImage. Keys 5 and 7
// open the SelectMenu.

public final class ReelScene implements Screen, KeyHandler {

    /**
     * Edge length in pixels of one reel cell, read from AppCore on the first render.
     */
    public int tileSize = 0;
    /**
     * Ten copies of resource image 26 side by side, drawn repeatedly along the top edge of the
     * screen.
     */
    private Image tileStrip;
    public BoardView centerSprite;
    public BoardView edgeSprite;
    public BoardView sideSprite;
    /**
     * reelBuffer receives each newly assembled frame, while reelImage holds the frame on show; the
     * buffer is copied into reelImage when a scroll ends.
     */
    public Image reelBuffer;
    public Image reelImage;

    public int startIndex, startOffset;   // frame index and offset currently shown on reelImage
    public int scrollState;               // 0 = idle, 1 = scrolling reelBuffer in
    public int scrollDir;                 // +1 after stepForward, -1 after stepBackward
    /**
     * Pixels slid so far in the current scroll, from 0 up to the reel width of tileSize * 3.
     */
    public int scrollPos;
    /**
     * Caption for the frame in reelBuffer; loadFrameImages replaces it before the scroll starts,
     * so the caption changes at the start of a scroll.
     */
    public String label;

    /**
     * Per-frame lower bound for the offset, one entry for each of the six frames; both step
     * methods skip a frame whose limit is 3.
     */
    public static int[] frameLimits = { 3, 3, 3, 3, 3, 3 };
    public int frameIndex, frameOffset;   // frame chosen by the last step
    /**
     * Guards the one-time setup at the top of render.
     */
    private boolean initialized;

    /** Draws the reel screen. Always returns true. */
    public final boolean render(Graphics graphics)
    {
        int canvasW = graphics.getClipWidth();
        int canvasH = graphics.getClipHeight();

        if (!initialized) {
            ResourceManager resources = AppCore.getInstance().resourceLoader;
            tileSize = AppCore.getCellSize();

            // Image 26 is tiled ten times into one strip, so that the background loop covers ten
            // tile widths with each drawImage call.
            Image tile = resources.getImage(26);
            tileStrip = Image.createImage(tile.getWidth() * 10, tile.getHeight());
            Graphics stripGfx = tileStrip.getGraphics();
            for (int i = 0; i < 10; i++)
                stripGfx.drawImage(tile, i * tile.getWidth(), 0, 0x14);

            centerSprite = AppCore.createImageImpl();
            edgeSprite   = AppCore.createImageImpl();
            sideSprite   = AppCore.createImageImpl();
            centerSprite.setTile(0x17, 1, 2);
            edgeSprite.setTile(0x16, 2, 1);
            sideSprite.setTile(0x1d, 2, 1);

            // Both images are one reel in size; for a 20-pixel cell that is 60 by 80.
            reelBuffer = Image.createImage(tileSize * 3, tileSize * 4);
            reelImage  = Image.createImage(tileSize * 3, tileSize * 4);

            // Step forward once from frame 0 to pick the first frame shown.
            startIndex = 0;
            // startIndex and startOffset must be set before stepForward, which starts from them.
            // The result is then committed and copied to reelImage with no scroll.
            startOffset = 3;
            stepForward();
            loadFrameImages();
            startIndex = frameIndex;
            startOffset = frameOffset;
            reelImage.getGraphics().drawImage(reelBuffer, 0, 0, 0x14);
            scrollPos = 0;
            // Requests a collection after the strip and both reel images have been allocated.
            System.gc();
            initialized = true;
        }

        // Centres the reel: with a 176-pixel clip width and a 20-pixel cell, reelX = (176 - 60) /
        // 2 = 58. Larger screen classes then push the reel a few pixels lower.
        int reelX = (canvasW - tileSize * 3) / 2;
        int reelY = (canvasH - tileSize * 4) / 2;
        if (AppCore.isLargeScreen())
            reelY += 8;
        else if (AppCore.isMediumScreen() || AppCore.isWideScreen())
            reelY += 4;

        // The clip covers the whole canvas for the background and the frame pieces.
        AppCore.setClipRect(graphics, 0, 0, canvasW, canvasH);
        graphics.setColor(0x550073);
        graphics.fillRect(0, 0, canvasW, canvasH);
        // Anchor 0x14 is TOP | LEFT (16 | 4), used for every drawImage call here.
        for (int x = 0; x < canvasW; x += tileStrip.getWidth())
            graphics.drawImage(tileStrip, x, 0, 0x14);

        // Frame pieces are placed around the reel with offsets that differ per screen class. The
        // top pieces sit above reelY, and the bottom piece starts at reelY + tileSize * 4.
        if (AppCore.isMediumScreen()) {
            if (AppCore.isWideScreen()) {
                edgeSprite.drawCell(graphics, reelX - 4, reelY - 4, 0, 0, 0, false);
                edgeSprite.drawCell(graphics, reelX + tileSize * 3 - 1, reelY - 4, 1, 0, 0, false);
                centerSprite.drawCell(graphics, reelX, reelY - 4, 0, 0, 0, false);
                centerSprite.drawCell(graphics, reelX, reelY + tileSize * 4, 0, 1, 0, false);
            } else {
                edgeSprite.drawCell(graphics, reelX - 4, reelY - 4, 0, 0, 0, false);
                edgeSprite.drawCell(graphics, reelX + tileSize * 3 - 2, reelY - 4, 1, 0, 0, false);
                centerSprite.drawCell(graphics, reelX + 1, reelY - 4, 0, 0, 0, false);
                centerSprite.drawCell(graphics, reelX + 1, reelY + tileSize * 4, 0, 1, 0, false);
            }
        } else if (AppCore.isWideScreen()) {
            edgeSprite.drawCell(graphics, reelX - 10, reelY - 10, 0, 0, 0, false);
            edgeSprite.drawCell(graphics, reelX + tileSize * 3 - 1, reelY - 10, 1, 0, 0, false);
            centerSprite.drawCell(graphics, reelX + 1, reelY - 10, 0, 0, 0, false);
            centerSprite.drawCell(graphics, reelX + 1, reelY + tileSize * 4, 0, 1, 0, false);
        } else {
            edgeSprite.drawCell(graphics, reelX - 13, reelY - 13, 0, 0, 0, false);
            edgeSprite.drawCell(graphics, reelX + tileSize * 3 - 2, reelY - 13, 1, 0, 0, false);
            centerSprite.drawCell(graphics, reelX + 2, reelY - 13, 0, 0, 0, false);
            centerSprite.drawCell(graphics, reelX + 2, reelY + tileSize * 4, 0, 1, 0, false);
        }

        // Clipping to the reel keeps the sliding images from drawing outside it.
        AppCore.setClipRect(graphics, reelX, reelY, tileSize * 3, tileSize * 4);
        // While idle, scrollPos is 0, so reelImage sits exactly at reelX whatever scrollDir is.
        graphics.drawImage(reelImage, reelX + scrollPos * scrollDir, reelY, 0x14);

        if (scrollState == 1) {
            // The new frame trails the old one by one reel width. Forward, with a 60-pixel reel at
            // scrollPos 18, reelImage is at reelX + 18 and reelBuffer at reelX - 42, so the new
            // frame enters from the left; backward, it enters from the right.
            graphics.drawImage(reelBuffer,
                reelX + scrollPos * scrollDir - scrollDir * tileSize * 3, reelY, 0x14);
            // Advances 6 pixels per render, so a 60-pixel reel scrolls in 10 renders; any
            // overshoot past the width is dropped by the reset.
            scrollPos += 6;
            if (scrollPos >= tileSize * 3) {
                scrollPos = 0;
                scrollState = 0;
                // Commits the step: the buffer becomes the frame on show and the start fields take
                // the stepped values, so the next step continues from here.
                reelImage.getGraphics().drawImage(reelBuffer, 0, 0, 0x14);
                startIndex = frameIndex;
                startOffset = frameOffset;
            }
        }

        AppCore.setClipRect(graphics, 0, 0, canvasW, canvasH);
        // The arrows sit 2 pixels outside the frame's edge sprites, at half the canvas height.
        int leftArrowX  = reelX - edgeSprite.getWidth() - sideSprite.getWidth() - 2;
        int rightArrowX = reelX + tileSize * 3 + edgeSprite.getWidth() + 2;

        if (scrollState != 1) {
            // Idle: both arrows are shown.
            sideSprite.drawCell(graphics, leftArrowX, canvasH / 2, 1, 0, 0, false);
            sideSprite.drawCell(graphics, rightArrowX, canvasH / 2, 0, 0, 0, false);
        } else if (scrollDir >= 0)
            // While scrolling only the arrow of the step's direction is shown.
            sideSprite.drawCell(graphics, rightArrowX, canvasH / 2, 0, 0, 0, false);
        else
            sideSprite.drawCell(graphics, leftArrowX, canvasH / 2, 1, 0, 0, false);

        // Center the label above the reel.
        int labelX = reelX + (tileSize * 3 - TextRenderer.getStringWidth(label)) / 2;
        // The label's gap above the reel differs per screen class: 4, 11 or 15 pixels on top of
        // its line height.
        if (AppCore.isMediumScreen()) {
            TextRenderer.drawString(graphics, labelX, reelY - TextRenderer.getLineHeight() - 4, label, false);
        } else if (AppCore.isWideScreen()) {
            TextRenderer.drawString(graphics, labelX, reelY - TextRenderer.getLineHeight() - 11, label, false);
        } else {
            TextRenderer.drawString(graphics, labelX, reelY - TextRenderer.getLineHeight() - 15, label, false);
        }

        return true;
    }

    // Moves to the next frame whose limit is not 3, with frameOffset one below the
    // start offset (3 after a wrap to a new frame).
    private void stepForward()
    {
        // Starts from the committed startIndex/startOffset, so a step always moves away from the
        // frame on show.
        int oldIndex = startIndex;
        int oldOffset = startOffset;
        for (;;) {
            frameIndex = oldIndex;
            frameOffset = oldOffset;
            frameOffset--;
            // Example with frameLimits[1] = 1, starting from (1, 3): offset 2 passes, so (1, 2) is
            // chosen. From (1, 1) the offset 0 fails, so frame 2 is tried next, starting from
            // offset 3.
            if (frameLimits[frameIndex] != 3 && frameOffset >= frameLimits[frameIndex]) {
                return;
            }
            oldIndex++;
            oldOffset = 3;
            // Index 5 wraps back to 0.
            if (oldIndex >= 6) oldIndex = 0;
        }
    }

    // Moves to the previous frame: frameOffset is raised at least once and up to the
    // frame's limit; frames where that reaches 3 are skipped.
    private void stepBackward()
    {
        int oldIndex = startIndex;
        int oldOffset = startOffset;
        for (;;) {
            frameIndex = oldIndex;
            frameOffset = oldOffset;
            // Raises the offset at least once, then on up to the limit. With frameLimits[2] = 1,
            // starting from (2, 1) this gives 2 and returns (2, 2); from (2, 2) it reaches 3 and
            // moves on to the previous frame.
            do {
                frameOffset++;
            } while (frameOffset < frameLimits[frameIndex]);
            if (frameOffset < 3) {
                return;
            }
            oldIndex--;
            // Starting at -1 makes the first raise land on 0 before the limit pulls it higher;
            // frame 0 wraps to 5.
            oldOffset = -1;
            if (oldIndex < 0) oldIndex = 5;
        }
    }

    // Assemble the frame's image in reelBuffer: the base image, plus up to two extra
    // parts depending on frameOffset, and set the frame's label.
    private void loadFrameImages()
    {
        ResourceManager resources = AppCore.getInstance().resourceLoader;
        // Each frame owns three consecutive resource images and two PuzzleScreen.overlayXY rows.
        // Frame 2 uses images 6, 7 and 8 and rows 4 and 5.
        Image base = resources.getImage(frameIndex * 3);
        Graphics gfx = reelBuffer.getGraphics();
        gfx.drawImage(base, 0, 0, 0x14);
        // Lower offsets show more parts: offset 0 draws the base and both overlays, offset 1 the
        // base and the first overlay, and offset 2 or 3 the base alone.
        if (frameOffset <= 1) {
            gfx.drawImage(resources.getImage(frameIndex * 3 + 1),
                PuzzleScreen.overlayXY[frameIndex * 2][0], PuzzleScreen.overlayXY[frameIndex * 2][1], 0x14);
        }
        if (frameOffset == 0) {
            gfx.drawImage(resources.getImage(frameIndex * 3 + 2),
                PuzzleScreen.overlayXY[frameIndex * 2 + 1][0], PuzzleScreen.overlayXY[frameIndex * 2 + 1][1], 0x14);
        }
        // Frame captions are consecutive language strings starting at 26, one per frame index.
        label = LangLoader.getString(26 + frameIndex);
        System.gc();
    }

    public final void show() {}
    public final void hide() {}

    public final void onKey(int key)
    {
        // Step keys are ignored during a scroll, so frameIndex keeps matching reelBuffer until the
        // commit.
        if (scrollState == 0) {
            if (key == 4) {
                // The step, the image load and the scroll setup go together; render picks up
                // scrollState 1 on its next call.
                stepForward();
                loadFrameImages();
                scrollPos = 0;
                scrollState = 1;
                scrollDir = 1;
            } else if (key == 3) {
                stepBackward();
                loadFrameImages();
                scrollPos = 0;
                scrollState = 1;
                scrollDir = -1;
            }
        }

        // The menu keys are checked outside the idle test, so they act even mid-scroll; the new
        // SelectMenu becomes both the screen and the key handler.
        if (key == 5 || key == 7) {
            SelectMenu menu = new SelectMenu();
            AppCore.getInstance().setScreen(menu);
            AppCore.getInstance().setKeyHandler(menu);
            System.gc();
        }
    }
}
