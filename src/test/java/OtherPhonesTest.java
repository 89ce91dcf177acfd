/*
 * Starts the game on phones without GameCanvas, and also without FullCanvas, by hiding those
 * classes from the game's lookups by name, then checks which canvas and sprite class the game
 * picks. turnACube starts a game and counts pixels in the colours of the turning faces partway
 * through a turn. The hard-game test checks the turned drawing of one bottom-row cube pixel by
 * pixel.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

/**
 * Job 17: on a phone without MIDP 2's GameCanvas the game takes the Nokia UI canvas, and without
 * that too the plain MIDP 1 canvas; a cube's turn is drawn through them and the stand-ins.
 */
public class OtherPhonesTest {

    private static final String GAME_CANVAS = "javax.microedition.lcdui.game.GameCanvas";

    private Phone phone;

    @After
    public void close() throws Exception {
        phone.close();
    }

    private void turnACube(String canvas, String drawer) throws Exception {
        // view is the canvas the game chose, and createImageImpl returns an object of the sprite
        // class it uses.
        assertEquals(canvas, phone.get(phone.game, "view").getClass().getName());
        assertEquals(drawer, phone.call("AppCore", "createImageImpl").getClass().getName());
        phone.toMainMenu();
        phone.key(Phone.FIRE);
        phone.await("the board", () -> "PuzzleScreen".equals(phone.screenName())
                && phone.num(phone.screen(), "state") == 0);
        Object screen = phone.screen();
        BufferedImage board = phone.display();
        // The pixel at 28+60, 34+60 must be one of the six picture colours, which shows the board
        // has been drawn.
        assertTrue(pictures().contains(board.getRGB(28 + 60, 34 + 60) & 0xFFFFFF));

        Set<Integer> bands = new HashSet<Integer>();
        // Columns 8 and 17 of each tileDataA row give the band colours; zero is dropped, so black
        // pixels never count.
        for (int[] row : (int[][]) phone.get("TileCanvas", "tileDataA")) {
            bands.add(row[8]);
            bands.add(row[17]);
        }
        bands.remove(0);
        phone.key(Phone.FIRE, Phone.UP);
        // Waits for turn frame 6, then one more frame so the display shows it.
        phone.await("a frame of the turn", () -> phone.num(screen, "state") == 2
                && phone.num(screen, "rotateFrame") == 6);
        phone.frames(1);
        BufferedImage frame = phone.display();
        int shown = 0;
        // Scans the 40x40 cell at 28, 34; more than 400 of its 1600 pixels must be band colours.
        for (int x = 28; x < 68; x++) {
            for (int y = 34; y < 74; y++) {
                shown += bands.contains(frame.getRGB(x, y) & 0xFFFFFF) ? 1 : 0;
            }
        }
        assertTrue("band pixels: " + shown, shown > 400);
    }

    private Set<Integer> pictures() {
        Set<Integer> colors = new HashSet<Integer>();
        // The six colours the board's pictures are filled with.
        for (int c : new int[] {0xC03030, 0x30A040, 0x3050C0, 0xD0C030, 0x30B0B0, 0xB040B0}) {
            colors.add(c);
        }
        return colors;
    }

    @Test
    public void nokiaPhoneDrawsThroughFullTileCanvasAndNokiaSprite() throws Exception {
        phone = Phone.full(GAME_CANVAS);
        assertTrue(phone.flag("AppCore", "fullScreenCanvas"));
        turnACube("FullTileCanvas", "NokiaSprite");
    }

    @Test
    public void nokiaPhoneDrawsTurnedBottomRowFacesOfAHardGame() throws Exception {
        phone = Phone.full(GAME_CANVAS);
        phone.toMainMenu();
        // New game, Yes to Reset progress?, then the second difficulty, the hard game as PlayTest
        // shows.
        phone.key(Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        phone.await("the tutorial", () -> "StoryScreen".equals(phone.screenName()));
        phone.key(Phone.MENU, Phone.DOWN, Phone.FIRE);
        phone.await("the board", () -> "PuzzleScreen".equals(phone.screenName()));
        Object screen = phone.screen();
        // Every cube shows picture 0 upright, cube 0,0 included, since no extra turns are given.
        phone.nearlySolved(0);
        int[][][] labels = (int[][][]) phone.get(screen, "boardLabels");
        // Cube 0,3's cell at 28, 154; the bar on top of an upright face turns to the left for
        // label 1 (90 counter-clockwise) and to the right for label 3.
        for (int label : new int[] {1, 3}) {
            // Only the top face label of cube 0,3 changes, so only that cell is drawn turned.
            labels[3][0][0] = label;
            phone.frames(2);
            BufferedImage board = phone.display();
            // The corners, the centre and the middle of the top edge stay red whichever way the
            // face is turned.
            for (int[] at : new int[][] {{1, 1}, {38, 1}, {1, 38}, {38, 38}, {20, 20}, {20, 3}}) {
                assertEquals(0xC03030, board.getRGB(28 + at[0], 154 + at[1]) & 0xFFFFFF);
            }
            // On row 20 the bar is white at barX and red at the mirrored point 39 - barX.
            int barX = label == 1 ? 3 : 36;
            assertEquals(0xFFFFFF, board.getRGB(28 + barX, 154 + 20) & 0xFFFFFF);
            assertEquals(0xC03030, board.getRGB(28 + 39 - barX, 154 + 20) & 0xFFFFFF);
        }
    }

    @Test
    public void plainPhoneDrawsThroughTileCanvasAndPlainSprite() throws Exception {
        // Hiding FullCanvas as well leaves only the plain canvas and PlainSprite.
        phone = Phone.full(GAME_CANVAS, "com.nokia.mid.ui.FullCanvas");
        assertEquals(1, phone.num("AppCore", "canvasType"));
        turnACube("TileCanvas", "PlainSprite");
    }
}
