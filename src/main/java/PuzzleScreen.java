/*
 * Runs a 3-column by 4-row puzzle in which each cell is a six-slot cube whose slot 0 is the face
 * drawn, and the player turns cells until all twelve show one face. onKey only moves the cursor,
 * changes the state number and sets a few counters. render advances every animation by one step
 * per call: the reveal pass, the delay and turn frames, the sparkle hint and the solved sequence
 * of grid slide, message box, paging and level blink. The first render call runs init(), which
 * builds the images and a shuffled board, and then starts a reveal pass. Per-face levels and
 * progress are static arrays, so they carry over to later instances.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * State values: 0 moves the cursor, 1 waits for a turn direction, 5 is a short delay before 2, 2
 * plays the turn frames and then applies the turn, 3 toggles cells shown or hidden one per frame,
 * 4 runs the solved sequence through messagePhase, and 6 plays the sparkle hint. onKey acts only
 * in states 0, 1 and 4, or on the exit box.
 */
public class PuzzleScreen implements Screen, KeyHandler {

    /**
     * Pixel size of one square cell, read from AppCore.getCellSize() in init(); it stays 0 until
     * then.
     */
    private int cellSize;
    /**
     * Indexed [face][layer]. Layer 0 is the face picture in 3 × 4 tiles, one tile per cell. Layers
     * 1 and 2 are single overlays drawn on the solved board at level 1 or below and at level 0.
     */
    private BoardView[][] faceViews = new BoardView[6][3];

    /**
     * Indexed [row][col][slot]. Slot 0 is the face drawn and the one compared by checkSolved and
     * hasColorAt. Only init() and rotateFace write it, and rotateFace only moves values between
     * slots, so each cell keeps the six colors set in init().
     */
    public int[][][] boardColors = new int[4][3][6];
    /**
     * Same shape as boardColors: a quarter-turn count per slot, kept in 0..3. rotateFace moves it
     * along with the slot's color and also turns the two slots on the axis. In gameMode the slot-0
     * value is drawn and must be 0 everywhere to solve.
     */
    public int[][][] boardLabels = new int[4][3][6];
    /**
     * Set only at the end of a successful init(). While it is false each render calls init()
     * again, so a failed init is retried on the next frame.
     */
    private boolean isInit;

    /**
     * One generator shared by all instances, used for reveal orders, shuffles, slide sides and
     * sparkle placement.
     */
    public static Random random = new Random();
    /**
     * Cursor column, clamped by onKey to 0..2.
     */
    private int x;
    /**
     * Cursor row, clamped by onKey to 0..3.
     */
    private int y;
    private int state;
    /**
     * The key (1 to 4) that chose the current turn. It is passed unchanged to rotateFace as the
     * direction and also picks the highlighted arrow.
     */
    private int rotateDir;
    /**
     * Step of the solved sequence in state 4. 0 sets up, 1 slides the grid away, 2 slides the box
     * in, 3 picks the text, 4 pages it, 5 and 6 slide the box out, 7 resets the counters, 8 blinks
     * the level and 9 starts a hiding pass.
     */
    private int messagePhase;
    private int slideDir;
    /**
     * Turn animation frame. It counts 11 down to 0 for keys 1 and 3, and 0 up to 11 for keys 2 and
     * 4; reaching -1 or 12 ends the animation.
     */
    private int rotateFrame = -1;
    /**
     * When true, shuffle also randomizes labels, cells are drawn with their slot-0 label, and a
     * cell counts as solved only when that label is 0.
     */
    public boolean gameMode;
    /**
     * Static, so the open exit box is shared by all instances. While it is set, every key goes to
     * SelectMenu.handleAction and render draws the box.
     */
    public static boolean exitRequested;
    public String[] messageLines;
    /**
     * First message line shown. onKey adds messageStep to it to page forward.
     */
    private int messageIndex;
    /**
     * The value drawTextBox returned on the last phase-4 frame; it is used as the paging step.
     */
    private int messageStep;
    private String screenTitle;

    /**
     * Set when phase 1 or phase 8 finishes. The next key press clears it and moves messagePhase on
     * by one, so those two steps wait for the player.
     */
    public boolean stepDone;
    /**
     * Set by render after a turn with enough matching neighbours. If no key arrives for 1500 ms,
     * render starts state 6. Key 5 in state 1, and entering state 4, both clear it.
     */
    public boolean sparklePending;
    /**
     * Time of the last key press in milliseconds; the 1500 ms sparkle wait is measured from it.
     */
    public long lastTime;

    // Overlay positions, two per face
    public static int[][] overlayXY = {{62, 94}, {68, 187}, {30, 113}, {86, 185}, {65, 78}, {71, 168}, {0, 108}, {0, 116},
            {48, 77}, {79, 190}, {42, 97}, {65, 207}};
    /**
     * Level per face, starting at 2. Phase 8 sets it and clamps it at 0, so it stays in 0..2.
     * Faces 1 and 4 read the other faces' levels to decide their progress.
     */
    public static int[] faceLevels = {2, 2, 2, 2, 2, 2};
    /**
     * Message progress per face. 0 means the face has never been solved. Values 1 to 3 are waiting
     * steps used by faces 1, 3 and 4. 4 follows level 1 and 5 follows level 0, after which 6 and 7
     * alternate.
     */
    public static int[] faceProgress = {0, 0, 0, 0, 0, 0};
    public Image backgroundImg;
    public Image panelCornerImg;
    public BoardView imgPanelArrows;

    public BoardView imgPanelCorners;

    public BoardView imgPanelLines;

    public BoardView imgSparkles;

    public FrameBorder panelBorder;

    /**
     * Levels picked in phase 3 for the solved face. Phase 8 blinks between oldLevel and newLevel
     * and then keeps newLevel.
     */
    private int oldLevel;
    private int newLevel;

    /**
     * When set, the idle title is string 3 instead of modeTitle.
     */
    public boolean tutorialTitle;
    private String modeTitle;

    // Orders in which the 12 cells are revealed
    private static final int[][] revealOrders = {{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11}, {0, 1, 3, 2, 4, 6, 5, 7, 9, 8, 10, 11},
            {0, 1, 2, 5, 8, 11, 10, 9, 6, 3, 4, 7}, {0, 2, 4, 6, 8, 10, 1, 3, 5, 7, 9, 11}};
    /**
     * Whether each cell, at index col + 3 × row, is drawn. A reveal pass flips each entry exactly
     * once, so it shows a hidden board or hides a shown one.
     */
    private boolean[] revealed = new boolean[12];
    /**
     * Row of revealOrders used by the running pass, always 0..3.
     */
    private int orderIndex;
    /**
     * Position within that row; reaching 12 ends the pass.
     */
    private int revealStep;
    /**
     * Shared counter whose meaning depends on the state: frames left in state 5, slide distance in
     * phases 1, 2 and 6, flip count in phase 8, and sparkle frame in state 6 (negative while
     * waiting).
     */
    private int animOffset;
    /**
     * Per-frame step for the slides. In phase 8 it instead counts frames between flips.
     */
    private int animSpeed;
    /**
     * Up to 36 sparkles, each stored as {kind, x, y}. Kind -1 marks a free slot, and after
     * clearSparkles it also marks the end of the used part.
     */
    private int[][] sparkles = new int[36][3];

    /**
     * AppCore.hardMode copies the final gameMode. exitRequested is static, so it is cleared here
     * for each new screen.
     */
    public PuzzleScreen(boolean isPrototype) {
        // gameMode is forced off in the demo (paymentEnabled) or at canvasType 1.
        this.gameMode = (AppCore.canvasType == 1 || AppCore.paymentEnabled) ? false : isPrototype;
        // The title joins string 9 (gameMode) or string 8 (otherwise) with string 64, separated by
        // a space.
        modeTitle = LangLoader.getString(gameMode ? 9 : 8) + " " + LangLoader.getString(64);
        exitRequested = false;
        AppCore.hardMode = this.gameMode;
    }

    /**
     * Keys 1 to 4 act as up, down, left and right through the y and x changes below. Key 5
     * confirms and key 7 opens the exit box. lastTime is stamped first, for every key, so any
     * press restarts the sparkle wait.
     */
    public void onKey(int key) {
        lastTime = System.currentTimeMillis();
        if (exitRequested) {
            /* exitRequested => msg box */
            SelectMenu.handleAction(key);
            return;
        }
        // A press during a waiting step (phase 1 or 8) only moves to the next phase. This runs
        // before the phase 4 test, and stepDone is never set in phase 4.
        if (state == 4 && stepDone) {
            stepDone = false;
            messagePhase++;
        }
        if (state == 4 && messagePhase == 4) {
            if (key == 5) {
                // Pages forward while another full step remains. With 7 lines and a messageStep of
                // 3, messageIndex goes 0, 3, 6. At 6 the test 6 < 4 fails, so the next press sets
                // phase 5 and the box slides out.
                if (messageIndex < messageLines.length - messageStep) {
                    messageIndex += messageStep;
                } else {
                    messagePhase = 5;
                }
            } else if (key == 7) {
                // Key 7 also opens the exit box from the message; after that, every key goes to
                // SelectMenu.
                SelectMenu.setMode(2);
                exitRequested = true;
            }
        } else if (state == 0) {
            // Cursor moves stop at the board edge; they do not wrap.
            switch (key) {
                case 1:
                    y--;
                    if (y < 0) {
                        y = 0;
                    }
                    break;
                case 2:
                    y++;
                    if (y >= 4) {
                        y = 3;
                    }
                    break;
                case 3:
                    x--;
                    if (x < 0) {
                        x = 0;
                    }
                    break;
                case 4:
                    x++;
                    if (x >= 3) {
                        x = 2;
                    }
                    break;
                case 5:
                    // Selects the cell. The arrows appear and the next direction key turns the
                    // cell.
                    state = 1;
                    break;
                case 7:
                    SelectMenu.setMode(2);
                    exitRequested = true;
                    break;
            }
        } else if (state == 1) {
            switch (key) {
                case 1:

                case 3:
                    // Keys 1 and 3 play the turn frames backwards from 11. animOffset 4 makes five
                    // renders end in state 5 before state 2 begins.
                    rotateFrame = 11;
                    rotateDir = key;
                    state = 5;
                    animOffset = 4;
                    break;

                case 2:

                case 4:
                    // Keys 2 and 4 play the turn frames forwards from 0, after the same five-frame
                    // delay.
                    rotateFrame = 0;
                    rotateDir = key;
                    state = 5;
                    animOffset = 4;
                    break;
                case 5:
                    // Pressing key 5 again deselects the cell and cancels any pending sparkle
                    // hint.
                    state = 0;
                    sparklePending = false;
                    break;
                case 7:
                    SelectMenu.setMode(2);
                    exitRequested = true;
                    break;
            }
        }
    }

    /**
     * Turns the cube in column i, row j by one quarter in direction k; the arrays are indexed row
     * first, so they use [j][i]. Directions 1 and 2 cycle slots 0, 2, 5, 4 in opposite senses, and
     * 3 and 4 do the same for slots 0, 1, 5, 3. Colors and labels move together, so k = 2 followed
     * by k = 1 restores the cell exactly.
     */
    private void rotateFace(int i, int j, int k) {

        int swap;

        switch (k) {
            case 2:
                swap = boardColors[j][i][0];
                boardColors[j][i][0] = boardColors[j][i][2];
                boardColors[j][i][2] = boardColors[j][i][5];
                boardColors[j][i][5] = boardColors[j][i][4];
                boardColors[j][i][4] = swap;
                // Slots 1 and 3 lie on this turn's axis. They keep their color, but their labels
                // turn one step each, in opposite directions.
                boardLabels[j][i][1]--;
                boardLabels[j][i][3]++;
                swap = boardLabels[j][i][0];
                boardLabels[j][i][0] = boardLabels[j][i][2];
                boardLabels[j][i][2] = boardLabels[j][i][5];
                boardLabels[j][i][5] = boardLabels[j][i][4];
                boardLabels[j][i][4] = swap;
                break;

            case 4:
                swap = boardColors[j][i][0];
                boardColors[j][i][0] = boardColors[j][i][3];
                boardColors[j][i][3] = boardColors[j][i][5];
                boardColors[j][i][5] = boardColors[j][i][1];
                boardColors[j][i][1] = swap;
                boardLabels[j][i][2]--;
                boardLabels[j][i][4]++;
                swap = boardLabels[j][i][0];
                boardLabels[j][i][0] = boardLabels[j][i][3];
                boardLabels[j][i][3] = boardLabels[j][i][5];
                boardLabels[j][i][5] = boardLabels[j][i][1];
                boardLabels[j][i][1] = swap;
                break;

            case 1:
                swap = boardColors[j][i][0];
                boardColors[j][i][0] = boardColors[j][i][4];
                boardColors[j][i][4] = boardColors[j][i][5];
                boardColors[j][i][5] = boardColors[j][i][2];
                boardColors[j][i][2] = swap;
                boardLabels[j][i][1]++;
                boardLabels[j][i][3]--;
                swap = boardLabels[j][i][0];
                boardLabels[j][i][0] = boardLabels[j][i][4];
                boardLabels[j][i][4] = boardLabels[j][i][5];
                boardLabels[j][i][5] = boardLabels[j][i][2];
                boardLabels[j][i][2] = swap;
                break;

            case 3:
                swap = boardColors[j][i][0];
                boardColors[j][i][0] = boardColors[j][i][1];
                boardColors[j][i][1] = boardColors[j][i][5];
                boardColors[j][i][5] = boardColors[j][i][3];
                boardColors[j][i][3] = swap;
                boardLabels[j][i][2]++;
                boardLabels[j][i][4]--;
                swap = boardLabels[j][i][0];
                boardLabels[j][i][0] = boardLabels[j][i][1];
                boardLabels[j][i][1] = boardLabels[j][i][5];
                boardLabels[j][i][5] = boardLabels[j][i][3];
                boardLabels[j][i][3] = swap;
                break;

            // Any other k changes nothing and skips normalization.
            default:
                return;
        }
        // Brings the labels changed above back into 0..3.
        normalizeRotations(i, j);
    }

    /**
     * Java's % keeps the sign of the dividend, so -1 % 4 is -1 and adding 4 gives 3. A value of 4
     * becomes 0 and needs no correction.
     */
    private void normalizeRotations(int i, int j) {
        for (int k = 0; k < 6; k++) {
            boardLabels[j][i][k] %= 4;
            if (boardLabels[j][i][k] < 0) {
                boardLabels[j][i][k] += 4;
            }
        }
    }

    public final void show() {

    }

    /**
     * Clears all 18 face image references and asks for garbage collection.
     */
    public final void hide() {
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 3; j++) {
                faceViews[i][j] = null;
            }
        }
        System.gc();
    }

    /**
     * Marks all 36 slots free. Only the kind is reset, because kind -1 alone stops both the fill
     * search and the draw loop.
     */
    private void clearSparkles() {
        for (int i = 0; i < sparkles.length; i++) {
            sparkles[i][0] = -1;
        }
    }

    // Puts four random sparkles inside the cell at (px, py)
    private void addSparkles(int px, int py) {
        // After a clearSparkles at most five cells are added, 5 × 4 = 20 of the 36 slots, so the
        // four writes below stay in range. Kind 0..2 selects the row in imgSparkles (4 frames × 3
        // kinds).
        int i;
        // Finds the first free slot. Slots fill front to back, so this is the end of the used
        // part.
        for (i = 0; sparkles[i][0] != -1 && i < sparkles.length; i++) {
        }
        if (i == sparkles.length) {
            return;
        }
        // Four sparkles per matching cell, each with a random kind and a random offset from the
        // cell's top-left corner.
        for (int k = 0; k < 4; k++) {
            sparkles[i][0] = Math.abs(random.nextInt()) % 3;
            sparkles[i][1] = px + Math.abs(random.nextInt()) % cellSize;
            sparkles[i][2] = py + Math.abs(random.nextInt()) % cellSize;
            i++;
        }
    }

    /**
     * Draws the cell lines twice: first in the light color, shifted one pixel up and left, then in
     * the dark color at (px, py), which gives each line a light edge. With cellSize 20, the five
     * horizontal lines fall at y 0, 20, 40, 60, 80 and the four vertical ones at x 0, 20, 40, 60.
     */
    private void drawGrid(Graphics g, int px, int py) {
        int w = cellSize * 3;
        int h = cellSize * 4;
        g.setColor(0xF8B1B4);
        px--;
        py--;
        for (int n = 0; n < 5; n++) {
            g.drawLine(px, py + n * cellSize, px + w, py + n * cellSize);
            // Only four vertical lines are needed for three columns.
            if (n != 4) {
                g.drawLine(px + n * cellSize, py, px + n * cellSize, py + h);
            }
        }
        g.setColor(0x850A09);
        px++;
        py++;
        for (int n = 0; n < 5; n++) {
            g.drawLine(px, py + n * cellSize, px + w, py + n * cellSize);
            if (n != 4) {
                g.drawLine(px + n * cellSize, py, px + n * cellSize, py + h);
            }
        }
    }

    /**
     * True only for a cell inside the 3 × 4 board whose slot 0 holds the given color. Off-board
     * neighbours of edge cells count as no match.
     */
    private boolean hasColorAt(int col, int row, int color) {
        if (col < 0) {
            return false;
        } else if (row < 0) {
            return false;
        } else if (col >= 3) {
            return false;
        } else if (row >= 4) {
            return false;
        } else if (boardColors[row][col][0] == color) {
            return true;
        }
        return false;
    }

    /**
     * Compares every cell's slot 0 with cell (0,0). The board counts as solved when all 12 cells
     * show one face, whichever face it is.
     */
    private boolean checkSolved() {

        int color = boardColors[0][0][0];

        for (int col = 0; col < 3; col++) {
            for (int row = 0; row < 4; row++) {
                if (boardColors[row][col][0] != color) {
                    return false;
                }
                // In gameMode every slot-0 label must also be 0.
                if ((gameMode) && (boardLabels[row][col][0] != 0)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Draws one frame and moves the current animation on by one step. States 2, 3, 5 and 6 advance
     * only here, so the frame rate sets their speed. Drawing order: background, shown cells with
     * overlays, board frame, then either the solved sequence or the grid and title, then cursor
     * and arrows, turn, sparkles, exit box and corner image. Every path returns true.
     */
    public boolean render(Graphics g) {
        int width = AppCore.getInstance().bufferWidth;
        int height = AppCore.getInstance().bufferHeight;
        // Cell size as it was before a possible init() below
        int size = cellSize;
        // Centres the 3 × 4 board. With width 176, height 208 and size 40, boardX = (176 − 120) /
        // 2 = 28 and boardY = (208 − 160) / 2 = 24, before the per-screen downward shift.
        int boardX = (width - size * 3) / 2;
        int boardY = (height - size * 4) / 2;
        if (AppCore.isLargeScreen()) {
            boardY += 8;
        } else if ((AppCore.isMediumScreen()) || (AppCore.isWideScreen())) {
            boardY += 4;
        }
        AppCore.setClipRect(g, 0, 0, width, height);
        // First frame: build everything, mark all cells hidden and start a reveal pass in a random
        // order.
        if (!isInit) {
            init();

            for (int n = 0; n < 12; n++) {
                revealed[n] = false;
            }
            revealStep = 0;
            // nextInt() % 4 lies in -3..3, so abs gives a row of 0..3.
            orderIndex = Math.abs(random.nextInt() % revealOrders.length);
            state = 3;

            // Image 18 is copied ten times side by side into one strip, so fewer drawImage calls
            // are needed per frame to cover the width.
            Image img = AppCore.getInstance().resourceLoader.getImage(18);
            backgroundImg = Image.createImage(img.getWidth() * 10, img.getHeight());
            Graphics stripGfx = backgroundImg.getGraphics();
            for (int n = 0; n < 10; n++) {
                stripGfx.drawImage(img, n * img.getWidth(), 0, 20);
            }

            System.gc();
        }
        g.setColor(0x550073);
        g.fillRect(0, 0, width, height);
        // Tiles the strip across the width over a flat fill. Anchor 20 is Graphics.TOP |
        // Graphics.LEFT.
        for (int stripX = 0; stripX < width; stripX += backgroundImg.getWidth()) {
            g.drawImage(backgroundImg, stripX, 0, 20);
        }

        if (state == 3) {
            // One cell per frame switches between shown and hidden, in the order of the chosen
            // row. The third row walks the edge and finishes with cells 4 and 7.
            int revealCell = revealOrders[orderIndex][revealStep];
            revealed[revealCell] = !revealed[revealCell];

            revealStep++;
            // A pass can end on a solved board in two ways: a shuffle left it solved, or it was
            // the hiding pass after phase 9. Outside the demo both cases reshuffle and start
            // another toggle pass, which shows the new board after a hiding pass.
            if (revealStep >= 12) {

                if (checkSolved()) {
                    // In the demo, a board still solved at the end of a pass leaves for
                    // CreditsScreen, which also takes over key handling.
                    if (AppCore.paymentEnabled) {
                        CreditsScreen zscreen = new CreditsScreen(true);
                        AppCore.getInstance().setKeyHandler(zscreen);
                        AppCore.getInstance().setScreen(zscreen);
                        System.gc();
                        return true;
                    } else {
                        shuffle();
                        revealStep = 0;
                        orderIndex = Math.abs(random.nextInt() % revealOrders.length);
                        state = 3;
                    }
                } else {

                    // An unsolved board ends the pass and returns control to the cursor.
                    advanceStep(false);
                    state = 0;
                }
            }
        }

        for (int col = 0; col < 3; col++) {
            for (int row = 0; row < 4; row++) {
                // Hidden cells are skipped completely, overlays included.
                if (!revealed[col + 3 * row]) {
                    continue;
                }
                int face = boardColors[row][col][0];
                if (gameMode) {
                    // Each cell draws its own (col, row) tile of the picture for the face in its
                    // slot 0. gameMode passes the slot-0 label; otherwise 0 is passed.
                    faceViews[face][0].drawCell(g, boardX + col * cellSize, boardY + row * cellSize, col, row, boardLabels[row][col][0], false);
                } else {
                    faceViews[face][0].drawCell(g, boardX + col * cellSize, boardY + row * cellSize, col, row, 0, false);
                }

                // The clip limits the overlay to this cell, so each shown cell paints only its
                // part of an overlay placed by overlayXY relative to the board origin.
                AppCore.setClipRect(g, boardX + col * size, boardY + row * size, size, size);

                if (state == 4) {
                    // Overlays appear only in state 4: layer 1 at level 1 or below, and layer 2 as
                    // well at level 0.
                    if (faceLevels[face] <= 1) {
                        faceViews[face][1].drawCell(g, boardX + overlayXY[face * 2][0], boardY + overlayXY[face * 2][1], 0, 0, 0, false);
                    }
                    if (faceLevels[face] == 0) {
                        faceViews[face][2].drawCell(g, boardX + overlayXY[face * 2 + 1][0], boardY + overlayXY[face * 2 + 1][1], 0, 0, 0, false);
                    }
                }

                AppCore.setClipRect(g, 0, 0, width, height);


            }
        }

        // ------------------
        AppCore.setClipRect(g, 0, 0, width, height);
        // Board frame
        if (AppCore.isMediumScreen()) {
            // Two corner tiles sit at the top left and top right, and line tile row 0 sits above
            // the board and row 1 below it. The pixel offsets depend on the screen class.
            if (AppCore.isWideScreen()) {
                imgPanelCorners.drawCell(g, boardX - 4, boardY - 4, 0, 0, 0, false);
                imgPanelCorners.drawCell(g, boardX + size * 3 - 1, boardY - 4, 1, 0, 0, false);
                imgPanelLines.drawCell(g, boardX, boardY - 4, 0, 0, 0, false);
                imgPanelLines.drawCell(g, boardX, boardY + size * 4, 0, 1, 0, false);
            } else {
                imgPanelCorners.drawCell(g, boardX - 4, boardY - 4, 0, 0, 0, false);
                imgPanelCorners.drawCell(g, boardX + size * 3 - 2, boardY - 4, 1, 0, 0, false);
                imgPanelLines.drawCell(g, boardX + 1, boardY - 4, 0, 0, 0, false);
                imgPanelLines.drawCell(g, boardX + 1, boardY + size * 4, 0, 1, 0, false);
            }
        } else if (AppCore.isWideScreen()) {
            imgPanelCorners.drawCell(g, boardX - 10, boardY - 10, 0, 0, 0, false);
            imgPanelCorners.drawCell(g, boardX + size * 3 - 1, boardY - 10, 1, 0, 0, false);
            imgPanelLines.drawCell(g, boardX + 1, boardY - 10, 0, 0, 0, false);
            imgPanelLines.drawCell(g, boardX + 1, boardY + size * 4, 0, 1, 0, false);
        } else {
            imgPanelCorners.drawCell(g, boardX - 13, boardY - 13, 0, 0, 0, false);
            imgPanelCorners.drawCell(g, boardX + size * 3 - 2, boardY - 13, 1, 0, 0, false);
            imgPanelLines.drawCell(g, boardX + 2, boardY - 13, 0, 0, 0, false);
            imgPanelLines.drawCell(g, boardX + 2, boardY + size * 4, 0, 1, 0, false);
        }

        // ------------------

        AppCore.setClipRect(g, boardX, boardY, cellSize * 3, cellSize * 4);

        // ------------------
        if (state == 4) {
            // Entering the solved sequence cancels any sparkle hint.
            sparklePending = false;
            if (messagePhase == 1) {
                // Grid slides out
                if (!stepDone) {
                    // The grid moves toward slideDir (1 up, 2 down, 3 left, 4 right), clipped to
                    // the board, while the solved cells stay in place.
                    if (slideDir == 1) {
                        drawGrid(g, boardX, boardY - animOffset);
                    } else if (slideDir == 2) {
                        drawGrid(g, boardX, boardY + animOffset);
                    } else if (slideDir == 3) {
                        drawGrid(g, boardX - animOffset, boardY);
                    } else if (slideDir == 4) {
                        drawGrid(g, boardX + animOffset, boardY);
                    }
                    // Speed starts at 1 and grows by one on frames whose frameCount is a multiple
                    // of 3, so the slide speeds up.
                    animOffset += animSpeed;
                    if (AppCore.frameCount % 3 == 0) {
                        animSpeed++;
                    }
                    // Once the offset passes four cell heights the grid has left the board. Then
                    // the title becomes string 26 + face, the speed is reset to 5 for the
                    // slide-in, and a new side is drawn. While stepDone waits for a key, the grid
                    // is not drawn.
                    if (animOffset > cellSize * 4) {
                        stepDone = true;
                        screenTitle = LangLoader.getString(26 + boardColors[0][0][0]);
                        animOffset = 0;
                        animSpeed = 5;
                        slideDir = Math.abs(random.nextInt()) % 4 + 1;
                    }
                }
            } else if (messagePhase == 2) {
                // Message box slides in
                int face = boardColors[0][0][0];

                // In the demo any face but 0 goes to the credits instead of a message.
                if (AppCore.paymentEnabled && (face != 0)) {
                    messagePhase = 3;
                    CreditsScreen zscreen = new CreditsScreen(true);
                    AppCore.getInstance().setKeyHandler(zscreen);
                    AppCore.getInstance().setScreen(zscreen);
                    System.gc();
                    return true;
                }

                // The box enters from the side given by slideDir at 5 pixels per frame and stops
                // when it is centred on the board.
                int boxW = panelBorder.width;
                int boxH = panelBorder.height;
                animOffset += animSpeed;
                if (slideDir == 3) {
                    int boxX;
                    // Entering from the right: with boardX 10, size 20 and boxW 40, the target is
                    // 20. The box first appears at 70 − 5 = 65 and reaches 20 on the tenth frame.
                    // The test can overshoot by less than one step, and phase 3 then redraws the
                    // box exactly centred.
                    if ((boxX = boardX + size * 3 - animOffset) <= boardX + size * 3 / 2 - boxW / 2) {
                        messagePhase = 3;
                    }
                    panelBorder.drawTextBox(g, boxX, boardY + cellSize * 4 / 2 - boxH / 2, null, 0);
                } else if (slideDir == 4) {
                    int boxX;
                    if ((boxX = boardX - boxW + animOffset) >= boardX + size * 3 / 2 - boxW / 2) {
                        messagePhase = 3;
                    }
                    panelBorder.drawTextBox(g, boxX, boardY + cellSize * 4 / 2 - boxH / 2, null, 0);
                } else if (slideDir == 1) {
                    int boxY;
                    if ((boxY = boardY - boxH + animOffset) >= boardY + size * 4 / 2 - boxH / 2) {
                        messagePhase = 3;
                    }
                    panelBorder.drawTextBox(g, boardX + size * 3 / 2 - boxW / 2, boxY, null, 0);
                } else if (slideDir == 2) {
                    int boxY;
                    if ((boxY = boardY + size * 4 - animOffset) <= boardY + size * 4 / 2 - boxH / 2) {
                        messagePhase = 3;
                    }
                    panelBorder.drawTextBox(g, boardX + size * 3 / 2 - boxW / 2, boxY, null, 0);
                }
            } else if (messagePhase == 3) {
                // Pick the message and the level change for the solved face
                int face = boardColors[0][0][0];

                // textId stays 0 when no case below matches.
                int textId = 0;
                // The demo never advances faceProgress: every solve of face 0 shows 71 and sets
                // its level from 2 to 1.
                if (AppCore.paymentEnabled) {
                    switch (face) {
                        case 0:
                            textId = 71;
                            oldLevel = 2;
                            newLevel = 1;
                            break;
                        default:
                            CreditsScreen zscreen = new CreditsScreen(true);
                            AppCore.getInstance().setKeyHandler(zscreen);
                            AppCore.getInstance().setScreen(zscreen);
                            System.gc();
                            break;
                    }
                } else {
                    switch (face) {
                        case 0:
                            // Faces 0, 2 and 5 follow the plain path. Progress 0 lowers the level
                            // from 2 to 1 and progress 4 lowers it from 1 to 0. After that, 5 or 7
                            // leads to 6 and 6 leads to 7, alternating between two closing texts.
                            switch (faceProgress[face]) {
                                case 0:
                                    textId = 32;
                                    oldLevel = 2;
                                    newLevel = 1;
                                    faceProgress[face] = 4;
                                    break;
                                case 4:
                                    textId = 33;
                                    oldLevel = 1;
                                    newLevel = 0;
                                    faceProgress[face] = 5;
                                    break;
                                case 5:

                                case 7:
                                    textId = 34;
                                    oldLevel = 0;
                                    newLevel = 0;
                                    faceProgress[face] = 6;
                                    break;
                                case 6:
                                    textId = 35;
                                    oldLevel = 0;
                                    newLevel = 0;
                                    faceProgress[face] = 7;
                                    break;
                            }
                            break;
                        case 1:
                            // Face 1 waits on face 5. While faceLevels[5] is not 0, it shows texts
                            // 36, 37 and 38 without changing the level; progress goes 0, 1, 2, 3
                            // and then alternates between 2 and 3. Once face 5 is at 0, text 39
                            // lowers the level to 1 and progress jumps to 4.
                            switch (faceProgress[face]) {
                                case 0:
                                    if (faceLevels[5] != 0) {
                                        textId = 36;
                                        oldLevel = 2;
                                        newLevel = 2;
                                        faceProgress[face] = 1;
                                    } else {
                                        textId = 39;
                                        oldLevel = 2;
                                        newLevel = 1;
                                        faceProgress[face] = 4;
                                    }
                                    break;
                                case 1:

                                case 3:
                                    if (faceLevels[5] != 0) {
                                        textId = 37;
                                        oldLevel = 2;
                                        newLevel = 2;
                                        faceProgress[face] = 2;
                                    } else {
                                        textId = 39;
                                        oldLevel = 2;
                                        newLevel = 1;
                                        faceProgress[face] = 4;
                                    }
                                    break;
                                case 2:
                                    if (faceLevels[5] != 0) {
                                        textId = 38;
                                        oldLevel = 2;
                                        newLevel = 2;
                                        faceProgress[face] = 3;
                                    } else {
                                        textId = 39;
                                        oldLevel = 2;
                                        newLevel = 1;
                                        faceProgress[face] = 4;
                                    }
                                    break;
                                case 4:
                                    textId = 40;
                                    oldLevel = 1;
                                    newLevel = 0;
                                    faceProgress[face] = 5;
                                    break;
                                case 5:

                                case 7:
                                    textId = 41;
                                    oldLevel = 0;
                                    newLevel = 0;
                                    faceProgress[face] = 6;
                                    break;
                                case 6:
                                    textId = 42;
                                    oldLevel = 0;
                                    newLevel = 0;
                                    faceProgress[face] = 7;
                                    break;
                            }
                            break;
                        case 2:
                            switch (faceProgress[face]) {
                                case 0:
                                    textId = 43;
                                    oldLevel = 2;
                                    newLevel = 1;
                                    faceProgress[face] = 4;
                                    break;
                                case 4:
                                    textId = 44;
                                    oldLevel = 1;
                                    newLevel = 0;
                                    faceProgress[face] = 5;
                                    break;
                                case 5:

                                case 7:
                                    textId = 45;
                                    oldLevel = 0;
                                    newLevel = 0;
                                    faceProgress[face] = 6;
                                    break;
                                case 6:
                                    textId = 46;
                                    oldLevel = 0;
                                    newLevel = 0;
                                    faceProgress[face] = 7;
                                    break;
                            }
                            break;
                        case 3:
                            // Face 3 always needs one extra solve: progress 0 shows text 47 at
                            // level 2 and moves to 1, and only then does text 48 lower the level
                            // to 1.
                            switch (faceProgress[face]) {
                                case 0:
                                    textId = 47;
                                    oldLevel = 2;
                                    newLevel = 2;
                                    faceProgress[face] = 1;
                                    break;
                                case 1:
                                    textId = 48;
                                    oldLevel = 2;
                                    newLevel = 1;
                                    faceProgress[face] = 4;
                                    break;
                                case 4:
                                    textId = 49;
                                    oldLevel = 1;
                                    newLevel = 0;
                                    faceProgress[face] = 5;
                                    break;
                                case 5:

                                case 7:
                                    textId = 50;
                                    oldLevel = 0;
                                    newLevel = 0;
                                    faceProgress[face] = 6;
                                    break;
                                case 6:
                                    textId = 51;
                                    oldLevel = 0;
                                    newLevel = 0;
                                    faceProgress[face] = 7;
                                    break;
                            }
                            break;
                        case 4:
                            switch (faceProgress[face]) {
                                case 0:
                                    // Face 4 waits on every other face. Levels never go below 0,
                                    // so this sum is 0 only when faces 0, 1, 2, 3 and 5 are all at
                                    // level 0.
                                    if (faceLevels[0] + faceLevels[1] + faceLevels[2] + faceLevels[3] + faceLevels[5] != 0) {
                                        textId = 52;
                                        oldLevel = 2;
                                        newLevel = 2;
                                        faceProgress[face] = 1;
                                    } else {
                                        textId = 55;
                                        oldLevel = 2;
                                        newLevel = 1;
                                        faceProgress[face] = 4;
                                    }
                                    break;
                                case 1:

                                case 3:
                                    if (faceLevels[0] + faceLevels[1] + faceLevels[2] + faceLevels[3] + faceLevels[5] != 0) {
                                        textId = 53;
                                        oldLevel = 2;
                                        newLevel = 2;
                                        faceProgress[face] = 2;
                                    } else {
                                        textId = 55;
                                        oldLevel = 2;
                                        newLevel = 1;
                                        faceProgress[face] = 4;
                                    }
                                    break;
                                case 2:
                                    if (faceLevels[0] + faceLevels[1] + faceLevels[2] + faceLevels[3] + faceLevels[5] != 0) {
                                        textId = 54;
                                        oldLevel = 2;
                                        newLevel = 2;
                                        faceProgress[face] = 3;
                                    } else {
                                        textId = 55;
                                        oldLevel = 2;
                                        newLevel = 1;
                                        faceProgress[face] = 4;
                                    }
                                    break;
                                case 4:
                                    textId = 56;
                                    oldLevel = 1;
                                    newLevel = 0;
                                    faceProgress[face] = 5;
                                    break;
                                case 5:

                                case 7:
                                    textId = 57;
                                    oldLevel = 0;
                                    newLevel = 0;
                                    faceProgress[face] = 6;
                                    break;
                                case 6:
                                    textId = 58;
                                    oldLevel = 0;
                                    newLevel = 0;
                                    faceProgress[face] = 7;
                                    break;
                            }
                            break;
                        case 5:
                            switch (faceProgress[face]) {
                                case 0:
                                    textId = 59;
                                    oldLevel = 2;
                                    newLevel = 1;
                                    faceProgress[face] = 4;
                                    break;
                                case 4:
                                    textId = 60;
                                    oldLevel = 1;
                                    newLevel = 0;
                                    faceProgress[face] = 5;
                                    break;
                                case 5:

                                case 7:
                                    textId = 61;
                                    oldLevel = 0;
                                    newLevel = 0;
                                    faceProgress[face] = 6;
                                    break;
                                case 6:
                                    textId = 62;
                                    oldLevel = 0;
                                    newLevel = 0;
                                    faceProgress[face] = 7;
                                    break;
                            }
                            break;
                    }
                }

                // The text uses '|' as a line break. Paging starts again from the first line, and
                // the box is drawn centred and empty for this frame.
                messageLines = splitLines(LangLoader.getString(textId));
                messageIndex = 0;
                messagePhase = 4;
                panelBorder.drawTextBox(g, boardX + size * 3 / 2 - panelBorder.width / 2, boardY + cellSize * 4 / 2 - panelBorder.height / 2, null, 0);
            } else if (messagePhase == 4) {
                // Draws starting at messageIndex and keeps the returned count for onKey's paging
                // test.
                messageStep = panelBorder.drawTextBox(g, boardX + size * 3 / 2 - panelBorder.width / 2, boardY + cellSize * 4 / 2 - panelBorder.height / 2, messageLines, messageIndex);
            } else if (messagePhase == 5 || messagePhase == 6) {
                // Message box slides out
                if (messagePhase == 5) {
                    // Runs once: sets up the slide-out and falls straight into phase 6 in the same
                    // frame.
                    messagePhase = 6;
                    animOffset = 0;
                    animSpeed = 1;
                    slideDir = Math.abs(random.nextInt()) % 4 + 1;
                }

                int boxW = panelBorder.width;
                int boxH = panelBorder.height;
                // Speed grows by 2 each frame, so the offset is the square of the frame count (1,
                // 4, 9, 16, ...) until the box is wholly past the board edge.
                animOffset += animSpeed;
                animSpeed += 2;
                if (animSpeed < 1) {
                    animSpeed = 1;
                }
                if (slideDir == 3) {
                    int boxX;
                    if ((boxX = boardX + size * 3 / 2 - boxW / 2 - animOffset) <= boardX - boxW) {
                        messagePhase = 7;
                    }
                    panelBorder.drawTextBox(g, boxX, boardY + cellSize * 4 / 2 - boxH / 2, null, 0);
                } else if (slideDir == 4) {
                    int boxX;
                    if ((boxX = boardX + size * 3 / 2 - boxW / 2 + animOffset) >= boardX + size * 3) {
                        messagePhase = 7;
                    }
                    panelBorder.drawTextBox(g, boxX, boardY + cellSize * 4 / 2 - boxH / 2, null, 0);
                } else if (slideDir == 1) {
                    int boxY;
                    if ((boxY = boardY + size * 4 / 2 - boxH / 2 + animOffset) >= boardY + size * 4) {
                        messagePhase = 7;
                    }
                    panelBorder.drawTextBox(g, boardX + size * 3 / 2 - boxW / 2, boxY, null, 0);
                } else if (slideDir == 2) {
                    int boxY;
                    if ((boxY = boardY + size * 4 / 2 - boxH / 2 - animOffset) <= boardY - boxH) {
                        messagePhase = 7;
                    }
                    panelBorder.drawTextBox(g, boardX + size * 3 / 2 - boxW / 2, boxY, null, 0);
                }
            } else if (messagePhase == 7) {
                // Resets the counters that phase 8 uses for timing and flips.
                animOffset = 0;
                animSpeed = 0;
                messagePhase = 8;

            } else if (messagePhase == 8) {
                // Level blinks between old and new value
                if (!stepDone) {
                    animSpeed++;
                    int face = boardColors[0][0][0];
                    // Every fifth frame the flip count rises and the level changes: odd counts
                    // show newLevel and even counts show oldLevel. After the seventh flip,
                    // newLevel is kept.
                    if (animSpeed > 4) {
                        animOffset++;
                        animSpeed = 0;

                        if (animOffset % 2 != 0) {
                            faceLevels[face] = newLevel;
                        } else {
                            faceLevels[face] = oldLevel;
                        }
                    }
                    if (animOffset > 6) {
                        faceLevels[face] = newLevel;
                        if (faceLevels[face] < 0) {
                            faceLevels[face] = 0;
                        }
                        // ReelScene.frameLimits for this face is only ever lowered, to the new
                        // level, and only when the face's progress is not 0.
                        if (faceLevels[face] < ReelScene.frameLimits[face] && faceProgress[face] != 0) {
                            ReelScene.frameLimits[face] = faceLevels[face];
                        }
                        stepDone = true;
                    }

                }
            } else if (messagePhase == 9) {

                // Marks every cell shown so the new pass hides them one at a time. The title is
                // cleared as the pass starts.
                for (int n = 0; n < 12; n++) {
                    revealed[n] = true;
                }

                revealStep = 0;
                orderIndex = Math.abs(random.nextInt() % revealOrders.length);
                state = 3;
                screenTitle = null;
            } else {

                // Phase 0 runs once per solve. It starts the grid slide-out toward a random side
                // and, outside the demo, sets AppCore.hasProgress.
                messagePhase = 1;
                animOffset = 0;
                animSpeed = 1;
                slideDir = Math.abs(random.nextInt()) % 4 + 1;

                if (!AppCore.paymentEnabled) {
                    AppCore.hasProgress = true;
                }
            }

            AppCore.setClipRect(g, 0, 0, width, height);
            // The title is centred over the board; its gap above the board depends on the screen
            // class.
            int titleX = boardX + (size * 3 - TextRenderer.getStringWidthSpaced(screenTitle)) / 2;
            if (AppCore.isMediumScreen()) {
                TextRenderer.drawStringSpaced(g, titleX, boardY - TextRenderer.getLineHeight() - 4, screenTitle, false);
            } else if (AppCore.isWideScreen()) {
                TextRenderer.drawStringSpaced(g, titleX, boardY - TextRenderer.getLineHeight() - 11, screenTitle, false);
            } else {
                TextRenderer.drawStringSpaced(g, titleX, boardY - TextRenderer.getLineHeight() - 15, screenTitle, false);
            }
        } else {
            // Outside the solved sequence, the grid is drawn in place and the idle title is shown.
            drawGrid(g, boardX, boardY);
            AppCore.setClipRect(g, 0, 0, width, height);
            // canvasType 1 shows no mode title, but the tutorial title is drawn on every canvas
            // type.
            if (!tutorialTitle) {
                int textW = TextRenderer.getStringWidthSpaced(modeTitle);
                if (AppCore.canvasType != 1) {
                    if (AppCore.isMediumScreen()) {
                        TextRenderer.drawStringSpaced(g, (width - textW) / 2, boardY - TextRenderer.getLineHeight() - 4, modeTitle, false);
                    } else if (AppCore.isWideScreen()) {
                        TextRenderer.drawStringSpaced(g, (width - textW) / 2, boardY - TextRenderer.getLineHeight() - 11, modeTitle, false);
                    } else {
                        TextRenderer.drawStringSpaced(g, (width - textW) / 2, boardY - TextRenderer.getLineHeight() - 15, modeTitle, false);
                    }
                }
            } else {
                String s = LangLoader.getString(3);
                int textW = TextRenderer.getStringWidthSpaced(s);
                if (AppCore.isMediumScreen()) {
                    TextRenderer.drawStringSpaced(g, (width - textW) / 2, boardY - TextRenderer.getLineHeight() - 4, s, false);
                } else if (AppCore.isWideScreen()) {
                    TextRenderer.drawStringSpaced(g, (width - textW) / 2, boardY - TextRenderer.getLineHeight() - 11, s, false);
                } else {
                    TextRenderer.drawStringSpaced(g, (width - textW) / 2, boardY - TextRenderer.getLineHeight() - 15, s, false);
                }
            }
        }
        // ---

        AppCore.setClipRect(g, 0, 0, width, height);

        // A solved board is detected here, one frame after the turn that made it. It is never
        // detected during a reveal pass, so a pass over a solved board cannot restart the
        // sequence.
        if ((state != 3) && (checkSolved()) && (state != 4)) {

            state = 4;
            messagePhase = 0;
        }

        // Pixel position of the cursor cell's top-left corner.
        int cursorX = boardX + x * size;
        int cursorY = boardY + y * size;
        // The cursor is drawn as nested one-pixel rings inside the cell: violet, white, violet on
        // smaller screens, and violet, white, white, violet on large ones.
        if (state == 0 || state == 1 || state == 5 || state == 2 || state == 6) {
            // Cursor frame
            if (AppCore.isLargeScreen()) {
                g.setColor(0xB400D3);
                g.drawRect(cursorX + 1, cursorY + 1, size - 3, size - 3);
                g.drawRect(cursorX + 4, cursorY + 4, size - 9, size - 9);
                g.setColor(0xFFFFFF);
                g.drawRect(cursorX + 2, cursorY + 2, size - 5, size - 5);
                g.drawRect(cursorX + 3, cursorY + 3, size - 7, size - 7);
            } else {
                g.setColor(0xB400D3);
                g.drawRect(cursorX + 1, cursorY + 1, size - 3, size - 3);
                g.drawRect(cursorX + 3, cursorY + 3, size - 7, size - 7);
                g.setColor(0xFFFFFF);
                g.drawRect(cursorX + 2, cursorY + 2, size - 5, size - 5);
            }
            // ---

        }

        // While a cell is selected or turning, arrow tiles 0, 2, 4 and 6 sit at its left, top,
        // right and bottom.
        if (state == 1 || state == 5 || state == 2 || state == 6) {
            // Arrows around the cursor
            if (AppCore.isLargeScreen()) {
                imgPanelArrows.drawCell(g, cursorX - 11, cursorY + size / 2 - 6, 0, 0, 0, false);
                imgPanelArrows.drawCell(g, cursorX + size - 3, cursorY + size / 2 - 6, 4, 0, 0, false);
                imgPanelArrows.drawCell(g, cursorX + size / 2 - 6, cursorY - 11, 2, 0, 0, false);
                imgPanelArrows.drawCell(g, cursorX + size / 2 - 6, cursorY + size - 2, 6, 0, 0, false);
            } else if (AppCore.isMediumScreen()) {
                imgPanelArrows.drawCell(g, cursorX - 9, cursorY + size / 2 - 6, 0, 0, 0, false);
                imgPanelArrows.drawCell(g, cursorX + size - 2, cursorY + size / 2 - 6, 4, 0, 0, false);
                imgPanelArrows.drawCell(g, cursorX + size / 2 - 6, cursorY - 9, 2, 0, 0, false);
                imgPanelArrows.drawCell(g, cursorX + size / 2 - 6, cursorY + size - 2, 6, 0, 0, false);
            } else {
                imgPanelArrows.drawCell(g, cursorX - 5, cursorY + size / 2 - 3, 0, 0, 0, false);
                imgPanelArrows.drawCell(g, cursorX + size - 2, cursorY + size / 2 - 3, 4, 0, 0, false);
                imgPanelArrows.drawCell(g, cursorX + size / 2 - 3, cursorY - 5, 2, 0, 0, false);
                imgPanelArrows.drawCell(g, cursorX + size / 2 - 3, cursorY + size - 2, 6, 0, 0, false);
            }
            // ---

        }

        // Selected arrow
        if ((state == 5 || state == 2) && AppCore.sleepMillis == 0) {
            // The chosen direction's arrow is redrawn with the next odd tile: key 3 uses tile 1 on
            // the left, key 1 uses 3 on top, key 4 uses 5 on the right and key 2 uses 7 at the
            // bottom.
            if (AppCore.isLargeScreen()) {
                if (rotateDir == 3) {
                    imgPanelArrows.drawCell(g, cursorX - 11, cursorY + size / 2 - 6, 1, 0, 0, false);
                } else if (rotateDir == 4) {
                    imgPanelArrows.drawCell(g, cursorX + size - 3, cursorY + size / 2 - 6, 5, 0, 0, false);
                } else if (rotateDir == 1) {
                    imgPanelArrows.drawCell(g, cursorX + size / 2 - 6, cursorY - 11, 3, 0, 0, false);
                } else if (rotateDir == 2) {
                    imgPanelArrows.drawCell(g, cursorX + size / 2 - 6, cursorY + size - 2, 7, 0, 0, false);
                }
            } else if (AppCore.isMediumScreen()) {
                if (rotateDir == 3) {
                    imgPanelArrows.drawCell(g, cursorX - 9, cursorY + size / 2 - 6, 1, 0, 0, false);
                } else if (rotateDir == 4) {
                    imgPanelArrows.drawCell(g, cursorX + size - 2, cursorY + size / 2 - 6, 5, 0, 0, false);
                } else if (rotateDir == 1) {
                    imgPanelArrows.drawCell(g, cursorX + size / 2 - 6, cursorY - 9, 3, 0, 0, false);
                } else if (rotateDir == 2) {
                    imgPanelArrows.drawCell(g, cursorX + size / 2 - 6, cursorY + size - 2, 7, 0, 0, false);
                }
            } else {
                if (rotateDir == 3) {
                    imgPanelArrows.drawCell(g, cursorX - 5, cursorY + size / 2 - 4, 1, 0, 0, false);
                } else if (rotateDir == 4) {
                    imgPanelArrows.drawCell(g, cursorX + size - 2, cursorY + size / 2 - 4, 5, 0, 0, false);
                } else if (rotateDir == 1) {
                    imgPanelArrows.drawCell(g, cursorX + size / 2 - 4, cursorY - 5, 3, 0, 0, false);
                } else if (rotateDir == 2) {
                    imgPanelArrows.drawCell(g, cursorX + size / 2 - 4, cursorY + size - 2, 7, 0, 0, false);
                }
            }
        }

        AppCore.setClipRect(g, 0, 0, width, height);
        if (state == 2) {
            // Twelve frames are painted, one per render. The turn itself is applied only once the
            // counter leaves 0..11.
            if (rotateFrame != -1 && rotateFrame != 12) {
                // Rotation animation still running
                int cellX = x * cellSize + boardX;
                int cellY = y * cellSize + boardY;
                // Hands the cell position, direction and current frame to the view, which paints
                // the turning cell.
                AppCore.getInstance().view.paintArea(g, cellX, cellY, rotateDir, rotateFrame);
                if (rotateDir != 4 && rotateDir != 2) {
                    rotateFrame--;
                } else {
                    rotateFrame++;
                }
            } else {
                // The turn takes effect only after its animation. The sparkle list is then rebuilt
                // from scratch around the new face.
                rotateFace(x, y, rotateDir);
                clearSparkles();
                int matches = 0;
                int color = boardColors[y][x][0];
                // The cell itself and its four direct neighbours
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dy = -1; dy <= 1; dy++) {
                        // && binds tighter than ||, so for dx = ±1 only dy = 0 passes. That leaves
                        // (0,-1), (0,0), (0,1), (-1,0) and (1,0).
                        if (dx != dy && dx != -dy || dx == 0) {
                            int nx = x + dx;
                            int ny = y + dy;
                            if (hasColorAt(nx, ny, color)) {
                                addSparkles(nx * cellSize + boardX, ny * cellSize + boardY);
                                matches++;
                            }
                        }
                    }
                }
                // matches includes the turned cell itself, so more than 1 means some neighbour now
                // shows the same color. Never set in gameMode.
                if (!gameMode && matches > 1) {
                    sparklePending = true;
                } else {
                    sparklePending = false;
                }
                state = 1;
                advanceStep(false);
            }
        }

        // The hint plays only after 1500 ms without a key. Starting at -7 gives seven frames with
        // no sparkle before the first one appears.
        if (sparklePending && (System.currentTimeMillis() - lastTime) > 1500L) {
            animOffset = -7;
            state = 6;
            sparklePending = false;
        }
        if (state == 6) {
            // Negative offsets are the wait; offsets 0 to 6 are drawn.
            if (animOffset >= 0) {
                int kind;
                // Stops at the first free slot, which ends the list filled after the last turn.
                for (int n = 0; n < sparkles.length && (kind = sparkles[n][0]) >= 0; n++) {
                    int frame = animOffset;
                    // Frames ping-pong: offsets 0 to 6 show tiles 0, 1, 2, 3, 3, 2, 1.
                    if (frame > 3) {
                        frame = 7 - frame;
                    }
                    imgSparkles.drawCell(g, sparkles[n][1], sparkles[n][2], frame, kind, 0, false);
                }
            }
            // Once the offset passes 6 the hint ends and the cell is selected again.
            animOffset++;
            if (animOffset > 6) {
                state = 1;
                advanceStep(true);
            }
        }

        // Exit confirmation box
        if (exitRequested) {
            // The exit box is drawn last so it covers the board, centred and 15 pixels above the
            // bottom edge.
            panelBorder.drawTextBox(g, (width - panelBorder.width) / 2, height - panelBorder.height - 15, null, 0);
            SelectMenu.drawOptions(g, panelBorder);
        }

        // This countdown runs after all drawing, so a frame that reaches state 2 starts painting
        // the turn on the next render.
        if (state == 5) {
            animOffset--;
            if (animOffset < 0) {
                state = 2;
            }
        }

        // ------------------
        AppCore.setClipRect(g, 0, 0, width, height);
        // Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so the image's bottom-left corner is 15
        // pixels in from the right and 3 pixels up from the bottom.
        g.drawImage(panelCornerImg, width - 15, height - 3, 36);

        return true;
        // ------------------
    }

    /**
     * Builds the face images, a board turned by shuffle(), the panel images and the message box,
     * then sets isInit. Any exception is reported through showError and leaves isInit false, so
     * render calls init again on the next frame.
     */
    public void init() {
        cellSize = AppCore.getCellSize();
        int i = 0;
        try {
            // Resource i serves face i / 3 and layer i % 3; for example, i = 7 is face 2, layer 1.
            for (; i < 18; i++) {
                int face = i / 3;
                int layer = i % 3;
                faceViews[face][layer] = AppCore.createImageImpl();
                if (layer == 0) {
                    faceViews[face][layer].setTile(i, 3, 4);
                } else {
                    // In the demo only face 0's layer-1 overlay gets a tile; the other overlays
                    // are created but never tiled.
                    if (AppCore.paymentEnabled && (face != 0 || layer != 1)) {
                        continue;
                    }
                    faceViews[face][layer].setTile(i, 1, 1);
                }
            }


            // Every cell starts with color 0 in slot 0, so the board starts solved on face 0 until
            // shuffle runs. Slots 3 and 4 hold colors 4 and 3.
            for (int row = 0; row < 4; row++) {
                for (int col = 0; col < 3; col++) {
                    boardColors[row][col][0] = 0;
                    boardColors[row][col][1] = 1;
                    boardColors[row][col][2] = 2;
                    boardColors[row][col][3] = 4;
                    boardColors[row][col][4] = 3;
                    boardColors[row][col][5] = 5;
                }
            }
            // shuffle() can leave the board solved; the first reveal pass in render checks this.
            shuffle();

            state = 0;


            imgPanelArrows = AppCore.createImageImpl();
            imgPanelLines = AppCore.createImageImpl();
            imgPanelCorners = AppCore.createImageImpl();
            imgSparkles = AppCore.createImageImpl();

            // Tile grids match their later use: 8 arrow tiles in a row, a line strip of 2 rows, 2
            // corner pieces, and 4 sparkle frames by 3 kinds.
            imgPanelArrows.setTile(19, 8, 1);
            imgPanelLines.setTile(23, 1, 2);
            imgPanelCorners.setTile(22, 2, 1);
            imgSparkles.setTile(24, 4, 3);

            panelCornerImg = AppCore.getInstance().resourceLoader.getImage(20);
            panelBorder = new FrameBorder();
            // The box is as wide as a 17-character string and three lines plus 2 pixels tall.
            panelBorder.buildFrame(TextRenderer.getStringWidth("12345678901234567"), TextRenderer.getLineHeight() * 3 + 2);

            isInit = true;

        } catch (Exception e) {
            AppCore.getInstance().showError("TheGame::Init() - " + e.getMessage());
        }
    }

    /**
     * Splits on every '|' and keeps empty pieces. "a|b" gives [a, b] and "a||b" gives [a, "", b].
     * A trailing '|' adds an empty last line, and a string with no '|' comes back as one line.
     */
    public static String[] splitLines(String s) {
        Vector vector = new Vector();
        int i = 0;
        int j = s.indexOf("|");
        while (j != -1) {
            vector.addElement(s.substring(i, j));
            i = j + 1;
            j = s.indexOf("|", i);
        }
        // The text after the last '|' is always added, so the result has exactly one more entry
        // than there are bars.
        vector.addElement(s.substring(i, s.length()));

        String parts[] = new String[vector.size()];
        vector.copyInto(parts);
        return parts;
    }

    /**
     * Makes 100 random quarter turns of random cells. Each remainder lies in -(n-1)..n-1, so abs
     * gives a column of 0..2, a row of 0..3 and a direction of 1..4. Only turns are used, so every
     * cell keeps all six colors.
     */
    private void shuffle() {
        for (int i = 0; i < 100; i++) {
            int col = Math.abs(random.nextInt() % 3);
            int row = Math.abs(random.nextInt() % 4);
            rotateFace(col, row, 1 + Math.abs(random.nextInt() % 4));

            // In gameMode, a random slot of the same cell also gets a random label of 0..3,
            // independent of the turn.
            if (gameMode) {
                int slot = Math.abs(random.nextInt() % 6);
                boardLabels[row][col][slot] = Math.abs(random.nextInt() % 4);
            }
        }
    }

    public void advanceStep(boolean flag) {
    }
}
