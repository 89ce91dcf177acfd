/*
 * Shows two text pages one after the other, then a menu, each drawn in a framed panel centred over
 * a tiled background. show builds the panel and loads both pages from language strings, then
 * overwrites some lines of the second page with AppCore values. render uses the panel, so show
 * must run before the first render. Each key press moves state up by one until it reaches 2, and
 * after that keys go to SelectMenu.handleAction.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Shows credits/text pages
public final class CreditsScreen implements KeyHandler, Screen {

    /**
     * On pages 0 and 1 any key only moves to the next page, and the key value is ignored.
     */
    public final void onKey(int key) {
        if (this.state >= 2) { SelectMenu.handleAction(key); return; }
        this.state++;
    }


    // States: 0 = show text page 0, 1 = show text page 1, 2 = show menu
    public int state = 0;
    public FrameBorder panel;
    public String[] textLines;
    public String[] altTextLines;
    private Image tiledBackground = null;

    public CreditsScreen(boolean flag) {
    }

    
    public final boolean render(Graphics g) {
        // Draw textured background tiles horizontally (once generated)
        if (this.tiledBackground == null) {
            // Create repeated background image. Will have width*10 pixels total.
            ResourceManager res = AppCore.getInstance().resourceLoader;
            Image tileImg = res.getImage(26);
            // The strip is built on the first render only: ten copies of image 26 side by side, so
            // a 24-pixel tile gives a 240-pixel strip that one drawImage call can place.
            this.tiledBackground = Image.createImage(
                tileImg.getWidth() * 10, tileImg.getHeight());
            Graphics tileGfx = this.tiledBackground.getGraphics();
            for (int i = 0; i < 10; i++) tileGfx.drawImage(
                tileImg, i * tileImg.getWidth(), 0, 20);
            System.gc();
        }
        int w = g.getClipWidth();
        int h = g.getClipHeight();
        AppCore.setClipRect(g, 0, 0, w, h);
        g.setColor(0x550073);
        g.fillRect(0, 0, w, h);
        // The strip is repeated across the clip width at the top only, and the fill colour shows
        // below it.
        for (int x = 0; x < w; x += this.tiledBackground.getWidth()) {
            g.drawImage(this.tiledBackground, x, 0, 20);
        }
        // Draw page content
        if (this.state == 0) {
            // Integer division centres the panel, so an odd leftover width puts the extra pixel on
            // the right.
            this.panel.drawTextBox(g, (w - this.panel.width) / 2, (h - this.panel.height) / 2, this.textLines, 0);
        } else if (this.state == 1) {
            this.panel.drawTextBox(g, (w - this.panel.width) / 2, (h - this.panel.height) / 2, this.altTextLines, 0);
        } else {
            // In the menu state the empty panel is drawn first, and SelectMenu.drawOptions then
            // draws into it.
            this.panel.drawTextBox(g, (w - this.panel.width) / 2, (h - this.panel.height) / 2, null, 0);
            SelectMenu.drawOptions(g, this.panel);
        }
        return true;
    }

    public final void show() {
        this.panel = new FrameBorder();
        // The width is that of a 17-character sample string, and the height is eight text lines
        // plus 3 pixels.
        this.panel.buildFrame(TextRenderer.getStringWidth(
            "12345678901234567"), TextRenderer.getLineHeight() * 8 + 3);
        this.textLines = PuzzleScreen.splitLines(LangLoader.getString(72));
        this.altTextLines = PuzzleScreen.splitLines(LangLoader.getString(73));
        // Entries 3, 5 and 7 of altTextLines are replaced, so string 73 must split into at least
        // eight lines or an ArrayIndexOutOfBoundsException is thrown.
        this.altTextLines[3] = AppCore.appCode;
        this.altTextLines[5] = AppCore.shortNumber;
        this.altTextLines[7] = AppCore.paymentText;
        SelectMenu.setMode(9);
    }

    public final void hide() {
    }
}
