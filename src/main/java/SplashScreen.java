import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Splash screen: logo first, then the splash background, then the menu options.
public final class SplashScreen implements KeyHandler, Screen {

    /**
     * Each key skips one timed phase, and from phase 2 on keys go to the menu. Skipping does not
     * reset phaseStartTime, so after a skipped logo, phase 1 counts its 3000 ms from when the logo
     * appeared.
     */
    public final void onKey(int key) {
        if (this.phase >= 2) { SelectMenu.handleAction(key); return; }
        this.phase++;
    }

    public Image splashBackground = null;
    public Image logoImage = null;
    public int phase = 0;
    public long phaseStartTime = 0L;
    public FrameBorder panel;

    public SplashScreen() {
    }

    
    public final boolean render(Graphics g) {
        if (this.splashBackground == null) {
            // First frame init.
            ResourceManager res = AppCore.getInstance().resourceLoader;
            // Both images load on the first frame, and the phase timer starts then.
            this.splashBackground = res.getImage(28);
            this.logoImage = res.getImage(30);
            this.phaseStartTime = System.currentTimeMillis();
        }
        int screenW = g.getClipWidth();
        int screenH = g.getClipHeight();
        g.setColor(0x000000);
        g.fillRect(0, 0, screenW, screenH);
        if (this.phase == 0) {
            // First few seconds: show game logo centered on black.
            g.drawImage(this.logoImage, g.getClipWidth() / 2, g.getClipHeight() / 2, 3);
            if (System.currentTimeMillis() - this.phaseStartTime > 1500L) {
                // After a short delay, advance to next phase.
                this.phase = 1;
                // Restarted here so phase 1 gets its full 3000 ms after the logo.
                this.phaseStartTime = System.currentTimeMillis();
            }
        } else if (this.phase == 1) {
            // Phase 1: show full splash background until a key press or timeout.
            g.drawImage(this.splashBackground, 0, 0, 20);
            // Anchor 20 in these draws is TOP|LEFT (16|4). Phase 2 has no timeout and waits for
            // menu input.
            if (System.currentTimeMillis() - this.phaseStartTime > 3000L) this.phase = 2;
        } else {
            // Phase 2: splash background with the menu options
            g.drawImage(this.splashBackground, 0, 0, 20);
            // The panel is centered horizontally, with its bottom edge 10 px above the screen
            // bottom.
            this.panel.drawTextBox(g, (screenW - this.panel.width) / 2, (screenH - this.panel.height) - 10, null, 0);
            SelectMenu.drawOptions(g, this.panel);
        }
        return true;
    }

    public final void show() {
        // A failed string load is reported, but setup carries on.
        if (!LangLoader.loadLang(0, 0, true)) {
            AppCore.getInstance().showError("Error loading strings");
        }
        this.panel = new FrameBorder();
        this.panel.buildFrame(TextRenderer.getStringWidth(
            "12345678901234567"), TextRenderer.getLineHeight() * 3);
        SelectMenu.setMode(8);
        // Scale shape data down for smaller screens (color entries 8 and 17 stay)
        if (AppCore.isMediumScreen()) {
            // Integer scaling in place, multiplying before dividing: 10 becomes 10*2/3 = 6.
            // Entries 8 and 17 are colors read by paintArea and must not be scaled. tileDataB is
            // walked with tileDataA's bounds, so both need the same shape. The static arrays
            // change in place, so each extra init call scales them again.
            for (int i = 0; i < TileCanvas.tileDataA.length; i++) {
                for (int j = 0; j < TileCanvas.tileDataA[i].length; j++) {
                    if (j == 8 || j == 17) continue;
                    TileCanvas.tileDataA[i][j] = TileCanvas.tileDataA[i][j] * 2 / 3;
                    TileCanvas.tileDataB[i][j] = TileCanvas.tileDataB[i][j] * 2 / 3;
                }
            }
            for (int i = 0; i < PuzzleScreen.overlayXY.length; ++i) {
                for (int j = 0; j < PuzzleScreen.overlayXY[i].length; ++j) {
                    // This is the same as v*2/3 done in two steps: 9 becomes 18, then 6.
                    PuzzleScreen.overlayXY[i][j] *= 2;
                    PuzzleScreen.overlayXY[i][j] /= 3;
                }
            }
        } else if(AppCore.isWideScreen()) {
            for (int i = 0; i < TileCanvas.tileDataA.length; i++) {
                for (int j = 0; j < TileCanvas.tileDataA[i].length; j++) {
                    if (j == 8 || j == 17) continue;
                    // Medium screens scale by 7/15: 30 becomes 30*7/15 = 14.
                    TileCanvas.tileDataA[i][j] = TileCanvas.tileDataA[i][j] * 7 / 15;
                    TileCanvas.tileDataB[i][j] = TileCanvas.tileDataB[i][j] * 7 / 15;
                }
            }
            for (int i = 0; i < PuzzleScreen.overlayXY.length; ++i) {
                for (int j = 0; j < PuzzleScreen.overlayXY[i].length; ++j) {
                    PuzzleScreen.overlayXY[i][j] *= 7;
                    PuzzleScreen.overlayXY[i][j] /= 15;
                }
            }
        }
    }

    public final void hide() {
    }
}
