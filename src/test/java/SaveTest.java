/*
 * Checks SaveStore end to end, by playing and exiting one phone and then starting another on the
 * same files, and directly, by comparing the bytes of record 1 with the static fields they come
 * from and loading them back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** Job 14: SaveStore keeps the progress in the record store, and a new start loads it. */
public class SaveTest {

    /**
     * Deletes a file or a whole folder tree, children first, since File.delete does not remove a
     * folder that is not empty; failures are ignored.
     */
    private static void delete(File file) {
        File[] inside = file.listFiles();
        for (int i = 0; inside != null && i < inside.length; i++) {
            delete(inside[i]);
        }
        file.delete();
    }

    @Test
    public void progressSavedOnExitIsLoadedByTheNextStart() throws Exception {
        // Clearing MicroEmulator's folder in the home directory makes the first phone start with
        // no saved record stores.
        delete(new File(System.getProperty("user.home"), ".microemulator"));
        Phone first = Phone.withFiles();
        first.toMainMenu();
        // Reset progress, play the easy tutorial's skip into a game, leave it and exit.
        first.key(Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.FIRE);
        first.await("the tutorial", () -> "StoryScreen".equals(first.screenName()));
        first.key(Phone.MENU, Phone.DOWN, Phone.FIRE);
        first.await("the board", () -> "PuzzleScreen".equals(first.screenName())
                && first.num(first.screen(), "state") == 0);
        first.key(Phone.MENU, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        first.key(Phone.UP, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        // The exit stops the game, and the second phone must find what it left.
        assertFalse(first.flag(first.game, "running"));

        Phone second = Phone.withFiles();
        try {
            assertTrue(second.flag("AppCore", "endingSeen"));
            assertFalse(second.flag("AppCore", "hasProgress"));
            second.toMainMenu();
            assertEquals("0/0", second.menu());
            // With no progress, FIRE on the main menu and FIRE again lead straight into a game.
            second.key(Phone.FIRE, Phone.FIRE);
            second.await("the game at once", () -> "PuzzleScreen".equals(second.screenName()));
        } finally {
            second.close();
        }
    }

    @Test
    public void saveWritesTheLayoutThatLoadRestores() throws Exception {
        Phone phone = Phone.full();
        try {
            int[] levels = (int[]) phone.get("PuzzleScreen", "faceLevels");
            int[] progress = (int[]) phone.get("PuzzleScreen", "faceProgress");
            int[] limits = (int[]) phone.get("ReelScene", "frameLimits");
            phone.set("AppCore", "endingSeen", true);
            phone.set("AppCore", "hasProgress", false);
            phone.set("AppCore", "vibrateEnabled", true);
            phone.set("AppCore", "hardMode", true);
            System.arraycopy(new int[] {0, 1, 2, 0, 1, 2}, 0, levels, 0, 6);
            System.arraycopy(new int[] {4, 5, 6, 7, 0, 1}, 0, progress, 0, 6);
            System.arraycopy(new int[] {0, 1, 2, 3, 0, 1}, 0, limits, 0, 6);
            phone.call("SaveStore", "save");
            byte[] record = (byte[]) phone.call(phone.get("SaveStore", "store"), "getRecord", 1);
            // One byte per value in record 1: three flag bytes with hasProgress's 0 in the middle,
            // the six levels, the six progress values, one more flag byte, then the six frame
            // limits, 22 bytes in all.
            assertArrayEquals(new byte[] {1, 0, 1, 0, 1, 2, 0, 1, 2, 4, 5, 6, 7, 0, 1, 1, 0, 1, 2, 3, 0, 1}, record);

            phone.set("AppCore", "endingSeen", false);
            phone.set("AppCore", "hardMode", false);
            System.arraycopy(new int[6], 0, levels, 0, 6);
            System.arraycopy(new int[6], 0, progress, 0, 6);
            System.arraycopy(new int[6], 0, limits, 0, 6);
            // Load writes back into the same arrays, so the zeroed arrays and cleared flags must
            // come back as saved.
            phone.call("SaveStore", "load");
            assertTrue(phone.flag("AppCore", "endingSeen"));
            assertTrue(phone.flag("AppCore", "hardMode"));
            assertArrayEquals(new int[] {0, 1, 2, 0, 1, 2}, levels);
            assertArrayEquals(new int[] {4, 5, 6, 7, 0, 1}, progress);
            assertArrayEquals(new int[] {0, 1, 2, 3, 0, 1}, limits);
        } finally {
            phone.close();
        }
    }
}
