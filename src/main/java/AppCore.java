/*
 * Runs the MIDlet: on the first start it picks a canvas and a sound player by probing for platform
 * classes, loads saved data and device settings, then starts a thread that repaints about every 50
 * ms. Each repaint calls onPaint, which draws the current Screen into an off-screen buffer sized
 * for the detected resolution and copies it to the canvas, unless an info or error message takes
 * over the display. Key presses become action codes 1 to 7, or 0 when unmapped, and go to the
 * current KeyHandler. The static screen-type flags set in init drive buffer size, cell size and
 * sprite choice for the rest of the program.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class AppCore extends MIDlet implements Runnable {

    /**
     * Resolution index from ResourceManager.detectResolution(), read by onPaint and the size
     * queries; it is -1 until init runs, which makes onPaint use the clip size and getCellSize
     * return 28.
     */
    public static int screenType = -1;
    /**
     * Set from ResourceManager.isDemo() in init, and only when it is true are the three
     * application properties below read.
     */
    public static boolean paymentEnabled = false;
    /**
     * These are read in the order Code, Short-Number, Payment-Text, and a missing property stops
     * the reads at that point, leaving the rest at their earlier values.
     */
    public static String paymentText = "";
    public static String shortNumber = "";
    public static String appCode = "";

    public static boolean audioEnabled, vibrateEnabled, hasProgress, hardMode;
    public static boolean endingSeen;

    public static int frameCount = 0;
    /**
     * 1 for the plain TileCanvas and 2 when a GameCanvas or FullCanvas implementation loaded;
     * createImageImpl combines it with fullScreenCanvas to pick a sprite class.
     */
    public static int canvasType;
    public static boolean fullScreenCanvas;

    private boolean firstStart = true;
    /**
     * Set by the constructor so static helpers such as createImageImpl, and other classes, can
     * reach the running MIDlet.
     */
    private static AppCore instance;
    public GameView view;
    private Screen currentScreen;
    private KeyHandler keyHandler;
    private Thread gameThread;
    private boolean running = true;
    /**
     * Off-screen image the current Screen renders into; onPaint recreates it whenever the target
     * size changes.
     */
    private Image backBuffer;
    private int fps;
    public SoundPlayer soundPlayer;
    /**
     * False while paused, and run() then idles in 500 ms sleeps instead of repainting.
     */
    private boolean appActive;
    public int bufferWidth, bufferHeight;
    public ResourceManager resourceLoader;
    /**
     * When non-null, onPaint shows only this text in red on black, and the next key press quits.
     */
    private String errorMessage = null;
    /**
     * Takes precedence over errorMessage in onPaint; the next key press clears it and is not
     * passed on.
     */
    private String infoMessage = null;
    public static int sleepMillis;
    /**
     * Holds the one-frame delay before a sleepMillis pause is taken; see run().
     */
    private boolean sleepPending;

    public AppCore() {
        instance = this;
    }

    public static AppCore getInstance() {
        return instance;
    }

    /**
     * Initialises only on the first call, since the platform calls startApp again after each
     * pause. If init fails the error is recorded but the splash is still installed, so the error
     * shows on screen and a key press quits.
     */
    public void startApp() throws MIDletStateChangeException {
        if (firstStart) {
            firstStart = false;
            if (!init()) {
                showError("Core::startApp() - Initialization failed.");
            }
            // The splash is both key handler and screen, so it receives mapped keys and is
            // rendered each frame.
            SplashScreen splash = new SplashScreen();
            setKeyHandler(splash);
            setScreen(splash);
        }
        appActive = true;
    }

    public void pauseApp() {
        appActive = false;
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }

    /**
     * Records the message for onPaint to show on the next frame; a later call replaces an earlier
     * message.
     */
    public final void showError(final String error) {
        System.err.println(error);
        errorMessage = error;
    }

    public static void setClipRect(final Graphics g, final int x, final int y, final int w,
            final int h) {
        g.setClip(x, y, w, h);
    }

    /**
     * Clearing running stops run() after its current iteration; data is saved before the platform
     * is told the MIDlet is destroyed.
     */
    public final void quit() {
        running = false;
        gameThread = null;
        SaveStore.save();
        notifyDestroyed();
    }

    /**
     * Order matters: the canvas must exist before the thread starts because run() and mapKeyCode
     * use view, and the canvas flags must be set before createImageImpl makes any sprite. Returns
     * false only when no canvas class loads or the sound player's init() returns false.
     */
    public final boolean init() {
        resourceLoader = new ResourceManager();
        if (!initCanvas()) {
            return false;
        }
        if (!initSound()) {
            return false;
        }
        SaveStore.load();
        screenType = ResourceManager.detectResolution();
        paymentEnabled = ResourceManager.isDemo();
        if (paymentEnabled) {
            // getAppProperty returns null for a missing property, so trim() throws and the empty
            // catch keeps the remaining fields unchanged.
            try {
                appCode = getAppProperty("Code").trim();
                shortNumber = getAppProperty("Short-Number").trim();
                paymentText = getAppProperty("Payment-Text").trim();
            } catch (final Exception e) {
            }
        }
        // Started last so the loop runs only once view is set.
        gameThread = new Thread(this);
        gameThread.start();
        return true;
    }

    /**
     * Requests a one-off pause; clearing sleepPending makes run() wait one more frame before
     * sleeping, even if an earlier request was still pending.
     */
    public final void setSleepMillis(final int millis) {
        sleepMillis = millis;
        sleepPending = false;
    }

    // Picks the best canvas implementation available on the device.
    private boolean initCanvas() {
        view = null;
        canvasType = 1;
        fullScreenCanvas = false;
        if (view == null) {
            // Each probe first loads a platform class; if it is absent, Class.forName throws and
            // the next option is tried, so GameCanvas wins, FullCanvas comes next and TileCanvas
            // is the fallback with canvasType left at 1.
            try {
                Class.forName("javax.microedition.lcdui.game.GameCanvas");
                view = (GameView) Class.forName("GameCanvas").newInstance();
                canvasType = 2;
            } catch (final Exception e) {
            }
        }
        if (view == null) {
            try {
                Class.forName("com.nokia.mid.ui.FullCanvas");
                view = (GameView) Class.forName("FullTileCanvas").newInstance();
                canvasType = 2;
                fullScreenCanvas = true;
            } catch (final Exception e) {
            }
        }
        if (view == null) {
            try {
                view = (GameView) Class.forName("TileCanvas").newInstance();
            } catch (final Exception e) {
            }
        }
        if (view == null) {
            return false;
        }
        // Shown at once so the repaint calls from run() reach this canvas.
        Display.getDisplay(this).setCurrent(view.getCanvas());
        return true;
    }

    private boolean initSound() {
        // A missing media Player class, or any exception while loading or initialising the player,
        // leaves soundPlayer null and still returns true, so callers must check soundPlayer for
        // null.
        try {
            Class.forName("javax.microedition.media.Player");
            soundPlayer = (SoundPlayer) Class.forName("SoundPlayer").newInstance();
            return soundPlayer.init();
        } catch (final Exception e) {
            soundPlayer = null;
        }
        return true;
    }

    public final void onPaint(Graphics g) {
        try {
            int w = g.getClipWidth();
            int h = g.getClipHeight();
            // Draw size comes from the clip unless screenType picks a fixed size; for example type
            // 3 gives a 176 by 220 buffer whatever the canvas size.
            switch (screenType) {
                case 0:
                    w = 240;
                    h = 320;
                    break;
                case 1:
                    w = 208;
                    h = 220;
                    break;
                case 2:
                    w = 208;
                    h = 208;
                    break;
                case 3:
                    w = 176;
                    h = 220;
                    break;
                case 4:
                    w = 176;
                    h = 208;
                    break;
                case 5:
                    w = 176;
                    h = 176;
                    break;
                case 6:
                    w = 176;
                    h = 144;
                    break;
                case 7:
                    w = 132;
                    h = 176;
                    break;
                case 8:
                    w = 128;
                    h = 160;
                    break;
                case 9:
                    w = 128;
                    h = 128;
                    break;
            }
            // Recreating only on change keeps one buffer across frames, and the first frame always
            // creates it because backBuffer starts null.
            if ((bufferHeight != h) || (bufferWidth != w) || (backBuffer == null)) {
                bufferWidth = w;
                bufferHeight = h;
                backBuffer = Image.createImage(w, h);
            }
            setClipRect(g, 0, 0, bufferWidth, bufferHeight);
            if (backBuffer == null) {
                showError("Back buffer was not created!");
            }
            if (infoMessage != null) {
                // 255 is blue in 0xRRGGBB form, and anchor 20 is TOP plus LEFT.
                g.setColor(0);
                g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
                g.setColor(255);
                g.drawString(infoMessage, 0, 0, 20);
                return;
            }
            if (errorMessage != null) {
                g.setColor(0);
                g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
                // 16711680 is 0xFF0000, red.
                g.setColor(16711680);
                g.drawString(errorMessage, 0, 0, 20);
                return;
            }
            // The screen draws into the back buffer, which is then copied to the canvas top-left;
            // a false return from render becomes the displayed error on the next frame.
            if (currentScreen != null) {
                if (!currentScreen.render(backBuffer.getGraphics())) {
                    showError("Core::OnPaint() -- rendering failed.");
                }
                setClipRect(g, 0, 0, bufferWidth, bufferHeight);
                g.drawImage(backBuffer, 0, 0, 20);
            }
        } catch (final Exception e) {
            // Any exception here becomes the displayed error, so later frames show the message
            // instead of the screen.
            showError("Core::OnPaint() - " + e.getMessage());
        }
    }

    /**
     * Messages take priority: a key dismisses an info message, ends the app while an error is
     * shown, and only otherwise reaches the handler as an action code.
     */
    public final void onKeyPressed(final int key) {
        try {
            if (infoMessage != null) {
                infoMessage = null;
                return;
            }
            if (errorMessage != null) {
                quit();
                return;
            }
            if (keyHandler != null) {
                keyHandler.onKey(mapKeyCode(key));
            }
        } catch (final Exception e) {
            showError("Core::OnKeyPressed() - " + e.getMessage());
        }
    }

    public final void onKeyReleased(final int key) {
        try {
            if (keyHandler != null) {
                mapKeyCode(key);
            }
        } catch (final Exception e) {
            showError("Core::OnKeyReleased() - " + e.getMessage());
        }
    }

    // Maps device key codes (digits, game actions, soft keys) to internal action codes.
    private int mapKeyCode(int keyCode) {
        // Digit keys are matched first, so 2, 8, 4, 6 and 5 give 1 to 5 in the same order as up,
        // down, left, right and fire, whatever game action the device assigns them; star gives 6
        // and pound 7.
        switch (keyCode) {
            case Canvas.KEY_NUM2:
                return 1;
            case Canvas.KEY_NUM8:
                return 2;
            case Canvas.KEY_NUM4:
                return 3;
            case Canvas.KEY_NUM6:
                return 4;
            case Canvas.KEY_NUM5:
                return 5;
            case Canvas.KEY_STAR:
                return 6;
            case Canvas.KEY_POUND:
                return 7;
            default:
                // If getGameAction throws for an unknown key code, this initial value matches none
                // of the cases below and the raw-code lists are checked next.
                int gameAction = -559038737;
                try {
                    gameAction = view.getCanvas().getGameAction(keyCode);
                } catch (final Exception e) {
                }
                switch (gameAction) {
                    case Canvas.UP:
                        return 1;
                    case Canvas.DOWN:
                        return 2;
                    case Canvas.LEFT:
                        return 3;
                    case Canvas.RIGHT:
                        return 4;
                    case Canvas.FIRE:
                        return 5;
                }
                // Fixed raw key codes that map to the same actions as star (6) and pound (7); any
                // other key gives 0.
                if ((keyCode == -10) || (keyCode == 21) || (keyCode == -21)
                        || (keyCode == -6) || (keyCode == -1)
                        || (keyCode == 105) || (keyCode == 42)) {
                    return 6;
                }
                if ((keyCode == 22) || (keyCode == -22) || (keyCode == -7)
                        || (keyCode == -4) || (keyCode == 106)
                        || (keyCode == 35)) {
                    return 7;
                }
                break;
        }
        return 0;
    }

    /**
     * Hides the old screen before showing the new one; passing the current screen does nothing,
     * and null leaves onPaint with no screen to draw.
     */
    public final void setScreen(final Screen s) {
        if (s != currentScreen) {
            if (currentScreen != null) {
                currentScreen.hide();
            }
            currentScreen = s;
            if (currentScreen != null) {
                currentScreen.show();
            }
        }
    }

    public final void setKeyHandler(final KeyHandler keyHandler) {
        if (keyHandler != this.keyHandler) {
            this.keyHandler = keyHandler;
        }
    }

    /**
     * Picks the sprite class from the flags set by initCanvas, so it must be called after init:
     * the full-screen canvas gets its own class, other type-2 canvases AnimatedSprite and the rest
     * PlainSprite. On failure it records an error and returns null.
     */
    public static BoardView createImageImpl() {
        BoardView imageObj = null;
        try {
            if (fullScreenCanvas) {
                imageObj = (BoardView) Class.forName("NokiaSprite")
                        .newInstance();
            } else if (canvasType > 1) {
                imageObj = (BoardView) Class.forName("AnimatedSprite")
                        .newInstance();
            } else {
                imageObj = (BoardView) Class.forName("PlainSprite")
                        .newInstance();
            }
        } catch (Exception e) {
            getInstance().showError("Can not create IImage");
        }
        return imageObj;
    }

    public void run() {
        while (running) {
            try {
                if (appActive) {
                    long time = System.currentTimeMillis();
                    view.getCanvas().repaint();
                    view.getCanvas().serviceRepaints();
                    frameCount++;
                    int elapsed = (int) (System.currentTimeMillis() - time);
                    // Each frame is budgeted 50 ms, about 20 frames a second: the repaint time is
                    // taken off the sleep, with at least 2 ms kept below.
                    int rest = 50 - elapsed;
                    if (elapsed > 0) {
                        // Averages the old value with the new rate, e.g. fps 20 and a 25 ms frame
                        // give (20 + 40) / 2 = 30.
                        fps = (fps + 1000 / elapsed) / 2;
                    }
                    // A requested pause is applied one frame after it was set.
                    if (sleepMillis != 0) {
                        // sleepPending stays true after a pause, so a value written straight to
                        // the static sleepMillis, without setSleepMillis, is slept on the very
                        // next frame.
                        if (sleepPending) {
                            Thread.sleep(sleepMillis);
                            sleepMillis = 0;
                        } else {
                            sleepPending = true;
                        }
                    }
                    Thread.sleep(rest > 0 ? rest : 2);
                } else {
                    Thread.sleep(500);
                }
                Thread.yield();
            } catch (final Exception e) {
                // Errors, including an interrupted sleep, are shown but do not end the loop; only
                // quit() clears running.
                showError("Core::run() - " + e.getMessage());
            }
        }
    }

    /**
     * Type 0 gives 60, types 1 to 5 give 40, and everything else, including -1 before init, gives
     * 28.
     */
    public static int getCellSize() {
        switch (screenType) {
            case 0:
                return 60;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                return 40;
        }
        return 28;
    }

    public static boolean isLargeScreen() {
        return screenType == 0;
    }

    public static boolean isMediumScreen() {
        return (screenType == 1) || (screenType == 2) || (screenType == 3)
                || (screenType == 4) || (screenType == 5);
    }

    /**
     * True for types 6 to 9 and for any unset or unknown type.
     */
    public static boolean isTinyScreen() {
        return (!isLargeScreen()) && (!isMediumScreen());
    }

    public static boolean isSquareScreen() {
        return (screenType == 4) || (screenType == 2);
    }

    public static boolean isSmallSquare() {
        return (screenType == 5) || (screenType == 9);
    }

    /**
     * True for every type except 0, 1 and 2.
     */
    public static boolean isWideScreen() {
        return isTinyScreen() || (screenType == 3) || (screenType == 4)
                || (screenType == 5);
    }
}
