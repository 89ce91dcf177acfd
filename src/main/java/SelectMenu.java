/*
 * Runs the game's text menus. A static layout table, chosen by mode, lists each row's string IDs,
 * while a static cursor and per-row entry indexes track the player's choice. setMode picks the
 * layout and resets that state. Keys pass through onKey to handleAction, which moves the cursor,
 * cycles an entry (applyToggle then updates audio) or calls activateSelection to open a screen,
 * switch mode or quit. render draws the tiled backdrop, the logo and the panel, and then
 * drawOptions lists the rows. Because all of this state is static, every instance shares it, and
 * building a new menu resets it to mode 0.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SelectMenu implements KeyHandler, Screen {
    /**
     * The outer array has one entry per row, and each row holds the string IDs it cycles through.
     * A row whose first ID is -1 is a separator that the cursor skips.
     */
    private static int[][] optionTable;
    /**
     * For each row, this is the index of the string ID now showing. For the audio rows, 0 means
     * audio on and 1 means off.
     */
    private static int[] optionIndex;
    private static int cursor;
    /**
     * This can differ from the value passed to setMode, because modes 0 and 6 redirect to each
     * other according to the payment and saved-progress flags.
     */
    private static int mode;
    /**
     * Every ID is passed to LangLoader.getString. layoutAlt differs from layoutMain only in row 1.
     */
    private static final int[][] layoutMain = {{1}, {2}, {3}, {4, 5}, {6}, {7}};
    private static final int[][] layoutAlt = {{1}, {70}, {3}, {4, 5}, {6}, {7}};
    /**
     * This is layoutMain with an extra row 0, so in activateSelection each main-menu row sits one
     * number lower in mode 6.
     */
    private static final int[][] layoutContinue = {{11}, {1}, {2}, {3}, {4, 5}, {6}, {7}};
    private static final int[][] layoutDifficulty = {{8}, {9}, {10}};
    private static final int[][] layoutReset = {{68}, {13}, {12}};
    private static final int[][] layoutInGame = {{11}, {4, 5}, {7}};
    private static final int[][] layoutQuit = {{65}, {13}, {12}};
    private static final int[][] layoutTutorial = {{11}, {67}};
    private static int[][] layoutSoundPrompt = {{69}, {12}, {13}};
    /**
     * Row 0 is the title and row 1 is a -1 separator, which leaves rows 2 and 3 as the only
     * selectable rows.
     */
    private static int[][] layoutBuy = {{74}, {-1}, {75}, {76}};
    /**
     * When set, row 0 is a heading that the cursor never lands on.
     */
    private static boolean hasTitle;
    /**
     * While this is set, render shows hintText in the panel instead of the rows, and the next key
     * only clears it.
     */
    private static boolean showHint;
    private static String hintText[];
    /**
     * This stays false until the first render, so keys that arrive before anything is drawn are
     * dropped.
     */
    private boolean painted;
    /**
     * render builds background, infoPanel and logo once, on its first call.
     */
    private boolean initialized;
    private Image background;
    private FrameBorder infoPanel;
    private Image logo;

    public SelectMenu() {
        // Each new menu starts on the main layout; modes 3, 8 and 9 use this to return there.
        setMode(0);
    }

    public static void setMode(int type) {
        mode = type;
        hasTitle = false;
        switch (mode) {
            case 0:
                // With no payment and with saved progress, the main menu becomes the continue
                // layout, which adds a continue row at the top.
                if (!AppCore.paymentEnabled && AppCore.hasProgress) {
                    mode = 6;
                    optionTable = layoutContinue;
                } else {
                    optionTable = (AppCore.paymentEnabled) ? layoutAlt : layoutMain;
                }
                break;
            case 1:
                optionTable = layoutDifficulty;
                break;
            case 2:
                optionTable = layoutInGame;
                break;
            case 3:
            case 4:
                optionTable = layoutQuit;
                hasTitle = true;
                break;
            case 5:
                optionTable = layoutTutorial;
                break;
            case 6:
                // This is the reverse redirect: with payment on, mode 6 falls back to the
                // alternate main layout.
                if (AppCore.paymentEnabled) {
                    mode = 0;
                    optionTable = layoutAlt;
                } else {
                    optionTable = layoutContinue;
                }
                break;
            case 7:
                optionTable = layoutReset;
                hasTitle = true;
                break;
            case 8:
                optionTable = layoutSoundPrompt;
                hasTitle = true;
                break;
            case 9:
                optionTable = layoutBuy;
                hasTitle = true;
                break;
        }

        // Each call makes a fresh array, so every row starts on its first entry whatever the
        // previous layout was.
        optionIndex = new int[optionTable.length];
        int i;
        for (i = 0; i < optionIndex.length; i++) {
            optionIndex[i] = 0;
        }

        // Layouts with a title row start below it
        cursor = 0;
        if (hasTitle) {
            cursor = 1;
        }
        // This checks the argument rather than mode. The buy layout's row 1 is a separator, so the
        // cursor starts on row 2.
        if (type == 9) {
            cursor ++;
        }

        // Each audio row shows entry 0 when audio is on and entry 1 when it is off. The audio row
        // is row 3 of both main layouts, row 4 of the continue layout and row 1 of the in-game
        // layout, and each holds the IDs 4 and 5.
        if (mode == 0) {
            optionIndex[3] = (AppCore.audioEnabled) ? 0 : 1;
        } else if (mode == 6) {
            optionIndex[4] = (AppCore.audioEnabled) ? 0 : 1;
        } else if (mode == 2) {
            optionIndex[1] = (AppCore.audioEnabled) ? 0 : 1;
        }
    }

    public final void show() {
    }

    public final void hide() {
    }

    /**
     * Action 1 moves the cursor up, 2 down, 3 and 4 cycle the row's entry, and 5 selects. Up and
     * down wrap around and skip separator rows, and in layouts with a title row, row 0 is never
     * reachable. Each layout needs at least one selectable row besides the title, or these loops
     * never end.
     */
    public static void handleAction(int action) {
        switch (action) {
            case 1:
                do {
                    int i = cursor;
                    // For example, in a titled layout with 3 rows and cursor 1, moving up gives
                    // i=3 and cursor 2.
                    if (i == (hasTitle ? 1 : 0)) {
                        i = optionIndex.length;
                    }
                    cursor = i - 1;
                } while (optionTable[cursor][0] == -1);
                return;
            case 2:
                do {
                    // Moving down from the last row wraps to the first selectable row, which is
                    // row 1 with a title and row 0 without one.
                    if (cursor == optionIndex.length - 1) {
                        cursor = hasTitle ? 1 : 0;
                    } else {
                        cursor++;
                    }
                } while (optionTable[cursor][0] == -1);
                return;
            case 3:
                int oldIndex = optionIndex[cursor];
                // Left steps backward and wraps, so a two-entry row at index 0 goes to 2 and then
                // to 1. A one-entry row comes back to 0, so nothing changes and applyToggle is
                // skipped.
                optionIndex[cursor] = (optionIndex[cursor] == 0) ? optionTable[cursor].length : optionIndex[cursor];
                optionIndex[cursor]--;
                if (oldIndex != optionIndex[cursor]) {
                    applyToggle();
                }
                return;
            case 4:
                oldIndex = optionIndex[cursor];
                // Right steps forward and wraps from the last entry to 0. On a one-entry row the
                // index stays 0.
                optionIndex[cursor] = (optionIndex[cursor] == optionTable[cursor].length - 1) ? 0 : optionIndex[cursor] + 1;
                if (oldIndex != optionIndex[cursor]) {
                    applyToggle();
                }
                return;
            case 5:
                activateSelection();
                return;
            default:
                return;
        }
    }

    public final void onKey(int action) {
        if (!painted) {
            return;
        }
        // A key pressed during a hint only dismisses the hint, and the action itself is not
        // applied.
        if (showHint) {
            showHint = false;
            return;
        }
        handleAction(action);
    }

    /**
     * Only the audio row of modes 0, 6 and 2 has an effect. It copies that row's index into
     * AppCore.audioEnabled and passes the flag to the sound player. Other rows and other modes
     * return without changes.
     */
    private static void applyToggle() {
        if (mode == 0) {
            if (cursor != 3) {
                return;
            }

            AppCore.audioEnabled = optionIndex[3] == 0;
        } else if (mode == 6) {
            if (cursor != 4) {
                return;
            }

            AppCore.audioEnabled = optionIndex[4] == 0;
        } else if (mode == 2) {
            if (cursor != 1) {
                return;
            }

            AppCore.audioEnabled = optionIndex[1] == 0;
        } else {
            return;
        }

        AppCore.getInstance().soundPlayer.setEnabled(AppCore.audioEnabled);
    }

    /**
     * Acts on the row under the cursor by branching on mode and then on cursor. Row numbers follow
     * the current layout. Rows with no case, such as audio and title rows, do nothing, except in
     * mode 8, where every row ends by reopening the menu.
     */
    private static void activateSelection() {
        if (mode == 0) {
            switch (cursor) {
                case 0:
                    // To start a game: with canvasType 2 and no payment, the player first chooses
                    // in the mode 1 layout. Otherwise AppCore.endingSeen sends play straight to a
                    // PuzzleScreen, and when it is not set a StoryScreen comes first.
                    if (AppCore.canvasType == 2 && !AppCore.paymentEnabled)
                    {
                        setMode(1);
                    } else if (AppCore.endingSeen) {
                        PuzzleScreen game = new PuzzleScreen(false);
                        AppCore.getInstance().setScreen(game);
                        AppCore.getInstance().setKeyHandler(game);
                    } else {
                        StoryScreen story = new StoryScreen(false, true);
                        AppCore.getInstance().setScreen(story);
                        AppCore.getInstance().setKeyHandler(story);
                    }
                    break;
                case 1:
                    if (AppCore.paymentEnabled) {
                        PuzzleScreen game = new PuzzleScreen(false);
                        AppCore.getInstance().setScreen(game);
                        AppCore.getInstance().setKeyHandler(game);
                    } else {
                        // The reel opens unless all six ReelScene.frameLimits entries equal 3, and
                        // in that case string 63 is shown as a hint instead.
                        boolean watched = true;
                        for (int i = 0; i < 6; i++) {
                            if (ReelScene.frameLimits[i] != 3) {
                                watched = false;
                                break;
                            }
                        }
                        if (!watched) {
                            ReelScene reel = new ReelScene();
                            AppCore.getInstance().setScreen(reel);
                            AppCore.getInstance().setKeyHandler(reel);
                        } else {
                            showHint = true;
                            hintText = PuzzleScreen.splitLines(LangLoader.getString(63));
                        }
                    }
                    break;
                case 2:
                    StoryScreen story = new StoryScreen(false, false);
                    AppCore.getInstance().setScreen(story);
                    AppCore.getInstance().setKeyHandler(story);
                    break;
                case 3:
                    break;
                case 4:
                    showHint = true;
                    hintText = PuzzleScreen.splitLines(LangLoader.getString(66));
                    break;
                case 5:
                    setMode(4);
                    break;
            }
        } else if (mode == 6) {
            switch (cursor) {
                case 0:
                    // Continuing passes the saved AppCore.hardMode flag to the new PuzzleScreen.
                    PuzzleScreen continued = new PuzzleScreen(AppCore.hardMode);
                    AppCore.getInstance().setScreen(continued);
                    AppCore.getInstance().setKeyHandler(continued);
                    break;
                case 1:
                    // Starting over from the continue menu goes to the mode 7 layout, where only
                    // row 2 wipes progress.
                    setMode(7);
                    break;
                case 2:
                    if (AppCore.paymentEnabled) {
                        PuzzleScreen game = new PuzzleScreen(false);
                        AppCore.getInstance().setScreen(game);
                        AppCore.getInstance().setKeyHandler(game);
                    } else {
                        boolean watched = true;
                        for (int i = 0; i < 6; i++) {
                            if (ReelScene.frameLimits[i] != 3) {
                                watched = false;
                                break;
                            }
                        }
                        if (!watched) {
                            ReelScene reel = new ReelScene();
                            AppCore.getInstance().setScreen(reel);
                            AppCore.getInstance().setKeyHandler(reel);
                        } else {
                            showHint = true;
                            hintText = PuzzleScreen.splitLines(LangLoader.getString(63));
                        }
                    }
                    break;
                case 3:
                    StoryScreen story = new StoryScreen(false, false);
                    AppCore.getInstance().setScreen(story);
                    AppCore.getInstance().setKeyHandler(story);
                    break;
                case 5:
                    showHint = true;
                    hintText = PuzzleScreen.splitLines(LangLoader.getString(66));
                    break;
                case 6:
                    setMode(4);
                    break;
            }
        } else if (mode == 1) {
            // Row 0 passes false and row 1 passes true to PuzzleScreen or StoryScreen, and row 2
            // returns to the main menu.
            switch (cursor) {
                case 0:
                    if (AppCore.endingSeen) {
                        PuzzleScreen game = new PuzzleScreen(false);
                        AppCore.getInstance().setScreen(game);
                        AppCore.getInstance().setKeyHandler(game);
                    } else {
                        StoryScreen story = new StoryScreen(false, true);
                        AppCore.getInstance().setScreen(story);
                        AppCore.getInstance().setKeyHandler(story);
                    }
                    break;
                case 1:
                    if (AppCore.endingSeen) {
                        PuzzleScreen game = new PuzzleScreen(true);
                        AppCore.getInstance().setScreen(game);
                        AppCore.getInstance().setKeyHandler(game);
                    } else {
                        StoryScreen story = new StoryScreen(true, true);
                        AppCore.getInstance().setScreen(story);
                        AppCore.getInstance().setKeyHandler(story);
                    }
                    break;
                case 2:
                    setMode(0);
                    break;
            }
        } else if (mode == 7) {
            switch (cursor) {
                case 1:
                    setMode(0);
                    break;
                case 2:
                    // Reset all stage progress
                    for (int i = 0; i < 6; i++) {
                        // Six stage slots go back to level 2 with zero progress. The game then
                        // starts by the same path as the main menu's first row.
                        PuzzleScreen.faceLevels[i] = 2;
                        PuzzleScreen.faceProgress[i] = 0;
                        AppCore.hasProgress = false;
                    }
                    if (AppCore.canvasType == 2 && !AppCore.paymentEnabled) {
                        setMode(1);
                    } else if (AppCore.endingSeen) {
                        PuzzleScreen game = new PuzzleScreen(false);
                        AppCore.getInstance().setScreen(game);
                        AppCore.getInstance().setKeyHandler(game);
                    } else {
                        StoryScreen story = new StoryScreen(false, true);
                        AppCore.getInstance().setScreen(story);
                        AppCore.getInstance().setKeyHandler(story);
                    }
                    break;
            }
        } else if (mode == 2) {
            switch (cursor) {
                case 0:
                    // Row 0 only clears PuzzleScreen.exitRequested and changes no screen itself.
                    // Row 2 asks for confirmation through mode 3.
                    PuzzleScreen.exitRequested = false;
                    break;
                case 2:
                    setMode(3);
                    break;
            }
        } else if (mode == 5) {
            // Row 0 stores endState 0 and row 1 stores 2. Any other row returns before
            // StoryScreen.endState is touched.
            int endState = 0;
            switch (cursor) {
                case 0:
                    break;
                case 1:
                    endState = 2;
                    break;
                default:
                    return;
            }

            StoryScreen.endState = endState;
        } else if (mode == 4) {
            // Row 1 backs out to the main menu, and row 2 quits through AppCore.
            switch (cursor) {
                case 1:
                    setMode(0);
                    break;
                case 2:
                    AppCore.getInstance().quit();
                    break;
            }
        } else if (mode == 3) {
            switch (cursor) {
                case 1:
                    setMode(2);
                    break;
                case 2:
                    // Leaving builds a new menu, whose constructor resets the shared static state
                    // to mode 0, and then asks for garbage collection.
                    SelectMenu menu = new SelectMenu();
                    AppCore.getInstance().setKeyHandler(menu);
                    AppCore.getInstance().setScreen(menu);
                    System.gc();
                    break;
            }
        } else if (mode == 8) {
            // Row 1 turns audio on and row 2 turns it off. On any other row the flag keeps its
            // value, but the steps below still run.
            switch (cursor) {
                case 1:
                    AppCore.audioEnabled = true;
                    break;
                case 2:
                    AppCore.audioEnabled = false;
                    break;
            }
	        // When a player exists, it takes the new setting and playMain is called.
	        SoundPlayer player = AppCore.getInstance().soundPlayer;
			if(player != null)
			{
				player.setEnabled(AppCore.audioEnabled);
				player.playMain();
			}

			// Whatever the choice, a fresh main menu replaces this prompt.
			SelectMenu refresh = new SelectMenu();
			AppCore.getInstance().setKeyHandler(refresh);
			AppCore.getInstance().setScreen(refresh);
        } else if (mode == 9) {
			switch(cursor)
			{
				case 2:
					// Only available when the messaging API is present
					try
					{
						// Class.forName throws when the messaging class is absent, which skips the
						// send. SmsSender is also loaded by name rather than referenced, and any
						// exception from the lookups or the send is dropped.
						Class.forName("javax.wireless.messaging.TextMessage");
						SmsSender sms = (SmsSender) Class.forName("SmsSender").newInstance();
						sms.sendSms(AppCore.shortNumber, AppCore.appCode);
					}
				    catch(Exception ex)
					{

					}
				// There is no break above, so row 2 continues here too, and both rows end on a
				// fresh main menu.
				case 3:
					SelectMenu refresh = new SelectMenu();
					AppCore.getInstance().setKeyHandler(refresh);
					AppCore.getInstance().setScreen(refresh);
					System.gc();
					break;
			}
		}
    }

    public final boolean render(Graphics graphics) {
        int width = graphics.getClipWidth();
        int height = graphics.getClipHeight();
        // Only on the first call does this build the backdrop strip, the info panel and the logo,
        // which are then kept in fields.
        if (!initialized) {
            ResourceManager resources = AppCore.getInstance().resourceLoader;
            Image tile = resources.getImage(26);
            // Background
            int tileWidth = tile.getWidth();
            // This is a strip ten tiles of image 26 wide, so each frame draws the strip instead of
            // single tiles and needs a tenth as many calls. Anchor 0x14 is TOP|LEFT.
            background = Image.createImage(tileWidth * 10, tile.getHeight());
            Graphics tmpGfx = background.getGraphics();
            for (int i = 0; i < 10; i++) {
                tmpGfx.drawImage(tile, i * tileWidth, 0, 0x14);
            }
            // Clearing the locals before System.gc leaves the temporary graphics context
            // unreferenced.
            tmpGfx = null;
            tile = null;
            System.gc();
            infoPanel = new FrameBorder();
            String text = "12345678901234";
            // The panel is as wide as a 14-character sample string and seven text lines tall, and
            // seven lines is the row count of layoutContinue, the longest layout.
            infoPanel.buildFrame(TextRenderer.getStringWidth(text), TextRenderer.getLineHeight() * 7);
            logo = resources.getImage(27);
            initialized = true;
        }

        AppCore.setClipRect(graphics, 0, 0, width, height);
        graphics.setColor(0x550073);
        graphics.fillRect(0, 0, width, height);
        int x = 0;
        // Repeating the strip covers any screen width at y 0, over the solid fill.
        while (x < width) {
            graphics.drawImage(background, x, 0, 0x14);
            x += background.getWidth();
        }

		int logoPos = 0;
        // The logo's top edge depends on AppCore.screenType, and an unknown type leaves it at 0.
        // Anchor 0x11 centres the logo horizontally on width/2.
        switch (AppCore.screenType) {
            case 0:
                logoPos = 27;
                break;
            case 1:
            case 2:
                logoPos = 8;
                break;
            case 3:
            case 4:
            case 5:
                logoPos = 10;
                break;
            case 6:
                logoPos = 3;
                break;
            case 7:
                logoPos = 18;
                break;
            case 8:
                logoPos = 11;
                break;
            case 9:
                logoPos = 3;
                break;
        }

        graphics.drawImage(logo, width/2, logoPos, 0x11);
        // The centred position is only a fallback, because screen types 0 to 9 each replace it
        // with a fixed value. Then 8 is added, so type 1 puts the panel top at 92.
        int y = (height-infoPanel.height)/2;

		switch ( AppCore.screenType )
		{
			case 0:
				y = 128;
			    break;
			case 1:
			case 3:
				y = 84;
				break;
			case 2:
			case 4:
				y = 79;
				break;
			case 5:
				y = 77;
				break;
		    case 6:
				y = 56;
				break;
			case 7:
				y = 72;
				break;
			case 8:
				y = 55;
				break;
			case 9:
				y = 40;
				break;
		}

		y += 8;

        // In hint mode the panel shows hintText and the rows are not drawn.
        if (!showHint) {
            infoPanel.drawTextBox(graphics, (width - infoPanel.width)/2, y, null, 0);
            drawOptions(graphics, infoPanel);
        } else {
            infoPanel.drawTextBox(graphics, (width - infoPanel.width)/2, y, hintText, 0);
        }

        // From this point on, onKey accepts input.
        painted = true;
        return true;
    }

    /**
     * Lays the rows out as a block centred in the panel, one text line per row, starting at
     * startTop. A missing table, row or string ends the drawing early, and any exception ends it
     * silently.
     */
    public static void drawOptions(Graphics graphics, FrameBorder info) {
        try {
            if (optionIndex == null)
                return;
            if (optionTable == null)
                return;

            String optionText;

            int infoW = info.width;
            int infoH = info.height;
            int numOptions = optionTable.length;
            // For example, a seven-line panel showing three rows starts two lines below the panel
            // top, because (7-3)/2 gives 2 lines of leading space.
            int startTop = info.drawY + (infoH - numOptions * TextRenderer.getLineHeight()) / 2;
            for (int i = 0; i < numOptions; i++) {
                optionText = null;
                if (optionTable == null)
                    return;
                if (optionTable[i] == null)
                    return;
                if (optionIndex == null)
                    return;
                // Looks up the string for the entry this row currently shows.
                optionText = LangLoader.getString(optionTable[i][optionIndex[i]]);
                if (optionText == null) {
                    return;
                }

                int x = info.drawX+3;
                // The cursor row gets angle brackets when it has more than one entry, which marks
                // that left and right cycle it.
                if (i == cursor) {
                    // Selected
                    if (optionTable[i].length > 1)
                        optionText = "<" + optionText + ">";

                    AppCore.setClipRect(graphics, info.drawX, info.drawY, infoW, infoH);
                    // The highlight colour depends on AppCore.isSquareScreen. The bar is one pixel
                    // taller than a line, and the lines at drawX+2 and drawX+width-3 sit just
                    // outside it, stopping a pixel short of its top and bottom.
                    graphics.setColor( (AppCore.isSquareScreen()? 9175045: 16746988) );
                    graphics.fillRect(info.drawX+3, startTop+i*TextRenderer.getLineHeight(), info.width-6, TextRenderer.getLineHeight()+1);
                    graphics.drawLine(info.drawX+2, startTop+i*TextRenderer.getLineHeight()+1, info.drawX+2, startTop+(1+i)*TextRenderer.getLineHeight()-1);
                    graphics.drawLine(info.drawX+info.width-3, startTop+i*TextRenderer.getLineHeight()+1, info.drawX+info.width-3, startTop+(1+i)*TextRenderer.getLineHeight()-1);
                }
                // The text starts at drawX+5, two pixels inside the highlight bar.
                TextRenderer.drawString(graphics, x+2, startTop+i*TextRenderer.getLineHeight(), optionText, false);
            }
        } catch (Exception ex) {
            return;
        }
    }

}
