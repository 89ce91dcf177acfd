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
        assertEquals(canvas, phone.get(phone.game, "view").getClass().getName());
        assertEquals(drawer, phone.call("AppCore", "createImageImpl").getClass().getName());
        phone.toMainMenu();
        phone.key(Phone.FIRE);
        phone.await("the board", () -> "PuzzleScreen".equals(phone.screenName())
                && phone.num(phone.screen(), "state") == 0);
        Object screen = phone.screen();
        BufferedImage board = phone.display();
        assertTrue(pictures().contains(board.getRGB(28 + 60, 34 + 60) & 0xFFFFFF));

        Set<Integer> bands = new HashSet<Integer>();
        for (int[] row : (int[][]) phone.get("TileCanvas", "tileDataA")) {
            bands.add(row[8]);
            bands.add(row[17]);
        }
        bands.remove(0);
        phone.key(Phone.FIRE, Phone.UP);
        phone.await("a frame of the turn", () -> phone.num(screen, "state") == 2
                && phone.num(screen, "rotateFrame") == 6);
        phone.frames(1);
        BufferedImage frame = phone.display();
        int shown = 0;
        for (int x = 28; x < 68; x++) {
            for (int y = 34; y < 74; y++) {
                shown += bands.contains(frame.getRGB(x, y) & 0xFFFFFF) ? 1 : 0;
            }
        }
        assertTrue("band pixels: " + shown, shown > 400);
    }

    private Set<Integer> pictures() {
        Set<Integer> colors = new HashSet<Integer>();
        for (int c : new int[] {0xC03030, 0x30A040, 0x3050C0, 0xD0C030, 0x30B0B0, 0xB040B0}) {
            colors.add(c);
        }
        return colors;
    }

    @Test
    public void nokiaPhoneDrawsThroughFullTileCanvasAndK() throws Exception {
        phone = Phone.full(GAME_CANVAS);
        assertTrue(phone.flag("AppCore", "fullScreenCanvas"));
        turnACube("FullTileCanvas", "k");
    }

    @Test
    public void plainPhoneDrawsThroughTileCanvasAndL() throws Exception {
        phone = Phone.full(GAME_CANVAS, "com.nokia.mid.ui.FullCanvas");
        assertEquals(1, phone.num("AppCore", "canvasType"));
        turnACube("TileCanvas", "l");
    }
}
