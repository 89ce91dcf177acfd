/*
 * Checks the gallery scene: which pictures it shows, at which level, how it scrolls, and the step
 * rules behind it. solved writes straight into the static frameLimits array that the scene reads.
 * walk calls a step method again and again, copying each result into the start fields the way a
 * finished scroll does.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 9: the gallery of solved pictures, and its steps over ReelScene.frameLimits. */
public class GalleryTest extends AtTheMainMenu {

    /** Sets the lowest level each picture reached, as a saved game holds it (3: unsolved). */
    private void solved(int... levels) throws Exception {
        // Copies into the live array rather than replacing it, so the scene sees the new levels;
        // exactly six values are read.
        System.arraycopy(levels, 0, (int[]) phone.get("ReelScene", "frameLimits"), 0, 6);
    }

    private String shown(Object reel) throws Exception {
        // Shown as picture/offset, for example 1/2 for picture 1 at offset 2.
        return phone.num(reel, "frameIndex") + "/" + phone.num(reel, "frameOffset");
    }

    @Test
    public void galleryShowsSolvedPicturesWithTheirPartsAndScrolls() throws Exception {
        phone.key(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertTrue(phone.flag("SelectMenu", "showHint"));
        assertArrayEquals(phone.text(63).split("\\|"), (String[]) phone.get("SelectMenu", "hintText"));
        // This Fire only closes the hint; the levels are set before the next Fire opens the
        // gallery.
        phone.key(Phone.FIRE);

        solved(3, 1, 3, 3, 3, 2);
        phone.key(Phone.FIRE);
        phone.await("the gallery", () -> "ReelScene".equals(phone.screenName()));
        Object reel = phone.screen();
        // Picture 0 is unsolved (3), so the gallery opens on picture 1 at offset 2.
        assertEquals("1/2", shown(reel));
        assertEquals(phone.text(27), phone.get(reel, "label"));
        phone.key(Phone.RIGHT);
        phone.await("the scroll", () -> phone.num(reel, "scrollState") == 0);
        assertEquals("1/1", shown(reel));
        // Level 1 unlocked the picture's first part, laid over it.
        int[] part = ((int[][]) phone.get("PuzzleScreen", "overlayXY"))[2];
        // 28, 34 is the board's corner on the screen; a point 10 pixels into part 2 must show its
        // dark fill.
        phone.frames(2);
        assertEquals(0x202020, phone.display().getRGB(28 + part[0] + 10, 34 + part[1] + 10) & 0xFFFFFF);
        phone.key(Phone.RIGHT);
        // Right from picture 1's last level skips unsolved pictures 2 to 4 and lands on picture 5
        // at offset 2.
        assertEquals("5/2", shown(reel));
        assertEquals(phone.text(31), phone.get(reel, "label"));
        phone.await("the scroll", () -> phone.num(reel, "scrollState") == 0);
        phone.key(Phone.LEFT);
        assertEquals("1/1", shown(reel));
        phone.key(Phone.FIRE);
        assertEquals("SelectMenu", phone.screenName());
    }

    /** Seven steps, each starting where the last one ended, as a finished scroll does. */
    private String walk(Object reel, String step) throws Exception {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            phone.call(reel, step);
            shown.append(shown(reel)).append(' ');
            phone.set(reel, "startIndex", phone.get(reel, "frameIndex"));
            phone.set(reel, "startOffset", phone.get(reel, "frameOffset"));
        }
        return shown.toString();
    }

    @Test
    public void stepsGoThroughEachLevelReachedAndSkipUnsolvedPictures() throws Exception {
        solved(3, 1, 3, 0, 3, 2);
        Object reel = phone.type("ReelScene").newInstance();
        phone.set(reel, "startIndex", 0);
        phone.set(reel, "startOffset", 3);
        // Each picture steps from offset 2 down to its level. Picture 1 (level 1) gives 2, 1;
        // picture 3 (level 0) gives 2, 1, 0; picture 5 (level 2) gives only 2. Pictures at 3 are
        // skipped, and the walk wraps round to 1/2, or to 5/2 going backward.
        assertEquals("1/2 1/1 3/2 3/1 3/0 5/2 1/2 ", walk(reel, "stepForward"));
        assertEquals("5/2 3/0 3/1 3/2 1/1 1/2 5/2 ", walk(reel, "stepBackward"));
    }
}
