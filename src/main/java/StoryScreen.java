/*
 * Runs a scripted demonstration on top of PuzzleScreen, driven by a step counter. The steps show
 * message dialogs, feed timed moves to super.onKey, and finally hand over to a new PuzzleScreen or
 * to SelectMenu. advanceStep carries out the current step. onKey moves past a shown dialog, and
 * render drives the automatic steps each frame. Key 7 at any point opens menu mode 5 and sets the
 * static endState, after which keys go to SelectMenu, and render ends the sequence once endState
 * reads 2.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A scripted sequence on top of PuzzleScreen. Its steps show messages, wait for a key, or feed moves
 * to the base class through super.onKey.
 */
public final class StoryScreen extends PuzzleScreen {

    /**
     * super(false) is always passed; the hardMode argument is kept and used only for the
     * PuzzleScreen created at the end.
     */
    public StoryScreen(boolean hardMode, boolean startsGame) {
        super(false);
        this.hardMode = hardMode;
        this.tutorialTitle = true;
        // random is a static of PuzzleScreen, so reseeding here changes its sequence for every user.
        random.setSeed(System.currentTimeMillis());
        this.startsGame = startsGame;
        // endState is static, so it is reset here. A value left from an earlier sequence would
        // otherwise send keys straight to the menu.
        endState = 0;
    }

    
    public final void onKey(int key) {
        if (endState != 0) { SelectMenu.handleAction(key); return; }
        // Key 7 opens the menu from any step. Other keys only count while a dialog is shown, where
        // they move to the next step and run it.
        if (key == 7) {
            SelectMenu.setMode(5); 
            endState = 1;
        } else if (this.dialogVisible) {
            // Resetting substep here means the frame-driven steps 2 and 4 start counting from
            // zero.
            step++;
            substep = 0;
            advanceStep(false);
        }
    }


    private int step = 0;
    private int substep = 0;
    private boolean dialogVisible = false;
    public static int endState = 0;
    private boolean startsGame;
    private boolean hardMode;

    
    public final boolean render(Graphics g) {
        if (!super.render(g)) return false;
        int screenW = g.getClipWidth();
        int screenH = g.getClipHeight();
        // Step 2 acts whenever AppCore.frameCount is a multiple of 20. Substep 0 sends key 4,
        // substeps 1 and 2 send key 2, and substep 3 moves on to step 3's dialog.
        if (this.step == 2) {
            this.dialogVisible = false;
            // Simulate periodic key presses
            if (AppCore.frameCount % 20 == 0) {
                switch (this.substep) {
                    case 0:
                        super.onKey(4);
                        break;
                    case 1:
                    case 2:
                        super.onKey(2);
                        break;
                    case 3:
                        this.step++;
                        advanceStep(false);
                }
                // This also runs after case 3, leaving substep at 4. onKey resets it before step 4
                // begins.
                this.substep++;
            }
        } else if (this.step == 4) {
            this.dialogVisible = false;
            // Step 4 sends key 5 on its first frame only, then counts frames and moves to step 5
            // once substep passes 20, on its 21st frame.
            if (this.substep == 0) super.onKey(5);
            this.substep++;
            if (this.substep > 20) { this.step++; advanceStep(false); }
        }
        if (this.dialogVisible) {
            this.panelBorder.drawTextBox(g, (screenW - this.panelBorder.width) / 2, (screenH - this.panelBorder.height) / 2, this.messageLines, 0);
        }
        if (endState != 0) {
            // The menu panel sits 15 pixels above the bottom edge, below the centred dialog
            // position.
            this.panelBorder.drawTextBox(g, (screenW - this.panelBorder.width) / 2, (screenH - this.panelBorder.height) - 15, null, 0);
            SelectMenu.drawOptions(g, this.panelBorder);
        }
        if (endState == 2) {
            // This is the same hand-over as step 24 of advanceStep, reached through the menu
            // instead of the script.
            AppCore.endingSeen = true; // Mark as seen
            if (this.startsGame) {
                // Start a game
                PuzzleScreen game = new PuzzleScreen(this.hardMode);
                AppCore.getInstance().setScreen(game);
                AppCore.getInstance().setKeyHandler(game);
            } else {
                // Return to menu
                SelectMenu sm = new SelectMenu();
                AppCore.getInstance().setKeyHandler(sm);
                AppCore.getInstance().setScreen(sm);
            }
            System.gc();
        }
        // Steps 13 and 15 wait each frame until AppCore.sleepMillis is 0. Steps 14 and 16 move on only when
        // advanceStep is called with force set.
        if ((this.step == 13 || this.step == 15) && AppCore.sleepMillis == 0) {
            advanceStep(false);
        }
        // Step 18 sets step 24 directly without running it, so the hand-over happens here on the
        // next frame.
        if (this.step == 24) {
            advanceStep(false);
        }
        return true;
    }

    // Each step either shows a message or simulates key presses.
    public final void advanceStep(boolean force) {
        // Dialog steps (0, 1, 3, 5, 6, 11, 17, 22, 23, and 18 in one branch) only set messageLines
        // and wait for a key, which onKey turns into step+1. Move steps increase step themselves,
        // and most call setSleepMillis(1500). Steps 2 and 4 have no case here and run in render.
        switch (this.step) {
            case 0:
                this.messageLines = PuzzleScreen.splitLines(LangLoader.getString(15));
                this.dialogVisible = true;
                break;
            case 1:
                this.messageLines = PuzzleScreen.splitLines(LangLoader.getString(16));
                this.dialogVisible = true;
                break;
            case 3:
                this.messageLines = PuzzleScreen.splitLines(LangLoader.getString(17));
                this.dialogVisible = true;
                break;
            case 5:
                this.messageLines = PuzzleScreen.splitLines(LangLoader.getString(18));
                this.dialogVisible = true;
                break;
            case 6:
                this.messageLines = PuzzleScreen.splitLines(LangLoader.getString(19));
                this.dialogVisible = true;
                break;
            case 7:
                this.dialogVisible = false;
                // Step 7 hides the dialog, sends key 3 and moves to step 8 with a 1500 ms sleep.
                // Steps 8 to 10 do the same with keys 1, 4 and 2.
                super.onKey(3);
                AppCore.getInstance().setSleepMillis(1500);
                this.step++;
                break;
            case 8:
                super.onKey(1);
                AppCore.getInstance().setSleepMillis(1500);
                this.step++;
                break;
            case 9:
                super.onKey(4);
                AppCore.getInstance().setSleepMillis(1500);
                this.step++;
                break;
            case 10:
                super.onKey(2);
                AppCore.getInstance().setSleepMillis(1500);
                this.step++;
                break;
            case 11:
                this.messageLines = PuzzleScreen.splitLines(LangLoader.getString(20));
                this.dialogVisible = true;
                break;
            case 12:
                this.dialogVisible = false;
                super.onKey(5);
                super.onKey(4);
                this.step++;
                AppCore.getInstance().setSleepMillis(1500);
                break;
            case 13:
                super.onKey(5);
                // This gives a key from 1 to 4; for example, nextInt() = -7 gives 7 % 4 + 1 = 4.
                // Integer.MIN_VALUE, whose absolute value stays negative, leaves remainder 0 and
                // gives key 1.
                super.onKey(Math.abs(PuzzleScreen.random.nextInt()) % 4 + 1);
                this.step++;
                break;
            case 14:
                // A call without force sends a random move and stays at step 14. Only a forced
                // call sends keys 5 and 1 and moves to step 15.
                if (force) {
                    this.step++;
                    super.onKey(5);
                    super.onKey(1);
                    AppCore.getInstance().setSleepMillis(1500);
                } else {
                    super.onKey(Math.abs(PuzzleScreen.random.nextInt()) % 4 + 1);
                    AppCore.getInstance().setSleepMillis(1500);
                }
                break;
            case 15:
                super.onKey(5);
                super.onKey(Math.abs(PuzzleScreen.random.nextInt()) % 4 + 1);
                this.step++;
            // Step 15 has no break, so it falls into step 16 in the same call. render passes force
            // false, so one more random move is sent.
            case 16:
                if (force) {
                    // A forced step 16 shows string 21 but doesn't increase step, so the next key
                    // press moves to 17.
                    this.messageLines = PuzzleScreen.splitLines(LangLoader.getString(21));
                    AppCore.getInstance().setSleepMillis(1500);
                    this.dialogVisible = true;
                } else {
                    super.onKey(Math.abs(PuzzleScreen.random.nextInt()) % 4 + 1);
                    AppCore.getInstance().setSleepMillis(1500);
                }
                break;
            case 17:
                this.messageLines = PuzzleScreen.splitLines(
                    LangLoader.getString(AppCore.paymentEnabled ? 25 : 22));
                this.dialogVisible = true;
                break;
            case 18:
                // When canvasType is 1 or payment is enabled, the string 23 dialog is skipped by
                // jumping to 24, which render runs on the next frame.
                if (AppCore.canvasType == 1 || AppCore.paymentEnabled) {
                    this.step = 24;
                } else {
                    this.messageLines = PuzzleScreen.splitLines(LangLoader.getString(23));
                    this.dialogVisible = true;
                }
                break;
            case 19:
                // Zeroes boardColors[c][r][l] for c below 4, r below 3 and l below 6 before the
                // scripted moves, so the array must be at least that large.
                this.gameMode = true;
                for (int r = 0; r < 3; ++r) {
                    for (int c = 0; c < 4; ++c) {
                        for (int l = 0; l < 6; ++l) {
                            this.boardColors[c][r][l] = 0;
                        }
                    }
                }
                this.dialogVisible = false;
                // step is raised before the five moves reach super.onKey, so anything they set off
                // already sees step 20.
                this.step++;
                super.onKey(5);
                super.onKey(1);
                super.onKey(3);
                super.onKey(5);
                super.onKey(4);
                break;
            case 20:
                this.step++;
                super.onKey(1);
                AppCore.getInstance().setSleepMillis(1500);
                break;
            case 21:
                this.step++;
                super.onKey(3);
                AppCore.getInstance().setSleepMillis(1500);
                break;
            case 22:
                this.messageLines = PuzzleScreen.splitLines(LangLoader.getString(24));
                this.dialogVisible = true;
                break;
            case 23:
                this.messageLines = PuzzleScreen.splitLines(LangLoader.getString(25));
                this.dialogVisible = true;
                break;
            case 24:
                AppCore.endingSeen = true;
                if (this.startsGame) {
                    // Start a game
                    PuzzleScreen game = new PuzzleScreen(this.hardMode);
                    AppCore.getInstance().setScreen(game);
                    AppCore.getInstance().setKeyHandler(game);
                } else {
                    SelectMenu sm = new SelectMenu();
                    AppCore.getInstance().setKeyHandler(sm);
                    AppCore.getInstance().setScreen(sm);
                }
                System.gc();
                break;
        }
    }

    @Override
    public final void init() {
        super.init();
        // Set after super.init(), so this size is the one in effect afterwards: four times
        // lineCount plus 2.
        this.panelBorder.buildFrame(TextRenderer.getStringWidth("123456789012345678"), TextRenderer.getLineHeight() * 4 + 2);
    }
}
