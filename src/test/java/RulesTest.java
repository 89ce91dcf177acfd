/*
 * Checks, on a full phone, how a failed image load is shown and ends the game on the next key, how
 * ResourceManager finds its pack, how key codes map to actions and how LangLoader reads a string
 * file.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Job 16, and the rules under every job: keys, strings and images. */
public class RulesTest {

    private Phone phone;

    @After
    public void close() throws Exception {
        phone.close();
    }

    /**
     * Looks for pure red, alpha masked off, in the top-left 100 by 12 pixels.
     */
    private boolean redText() throws Exception {
        java.awt.image.BufferedImage shown = phone.display();
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 12; y++) {
                if ((shown.getRGB(x, y) & 0xFFFFFF) == 0xFF0000) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void missingImageShowsItsErrorInRedAndTheNextKeyEnds() throws Exception {
        phone = Phone.full("gfx/3-30.png");
        phone.await("the error", () -> phone.get(phone.game, "errorMessage") != null && redText());
        // Any key after the error ends the game: running drops and MicroEmulator's bridge no
        // longer reports it as the current MIDlet.
        phone.key(Phone.UP);
        assertFalse(phone.flag(phone.game, "running"));
        Object current = phone.type("org.microemu.MIDletBridge").getMethod("getCurrentMIDlet").invoke(null);
        assertFalse(phone.game.equals(current));
    }

    @Test
    public void imagesComeFromTheFirstPackThatHasTheSplash() throws Exception {
        phone = Phone.full();
        assertEquals(3, phone.num("AppCore", "screenType"));
        // With screenType cleared to -1, detectResolution works it out again and gives the same 3;
        // the value is then put back.
        phone.set("AppCore", "screenType", -1);
        assertEquals(3, phone.call("ResourceManager", "detectResolution"));
        phone.set("AppCore", "screenType", 3);
        assertFalse((Boolean) phone.call("ResourceManager", "isDemo"));
        assertNull(phone.call(phone.get(phone.game, "resourceLoader"), "getImage", 99));
        assertTrue(((String) phone.get(phone.game, "errorMessage")).startsWith("ResourceManager::GetImage(id:99), pack:3"));
    }

    @Test
    public void keyCodesMapToActions() throws Exception {
        phone = Phone.full();
        // Pairs of key code and action: the codes are the characters '2', '8', '4', '6', '5', '*',
        // '#' and '1', plus the soft keys -6 and -7, which share actions 6 and 7 with '*' and '#';
        // '1' maps to 0.
        int[][] digits = {{50, 1}, {56, 2}, {52, 3}, {54, 4}, {53, 5}, {42, 6}, {35, 7}, {-6, 6}, {-7, 7}, {49, 0}};
        for (int[] key : digits) {
            assertEquals("key " + key[0], key[1], phone.call(phone.game, "mapKeyCode", key[0]));
        }
        Object canvas = phone.call(phone.get(phone.game, "view"), "getCanvas");
        // Canvas.UP, DOWN, LEFT, RIGHT and FIRE, by the device's own key codes.
        int[][] actions = {{1, 1}, {6, 2}, {2, 3}, {5, 4}, {8, 5}};
        for (int[] action : actions) {
            int code = (Integer) phone.call(canvas, "getKeyCode", action[0]);
            assertEquals("action " + action[0], action[1], phone.call(phone.game, "mapKeyCode", code));
        }
    }

    @Test
    public void stringsSkipBlankLinesOfEitherEndingReadUtf8AndKeepAnUnendedLastLine() throws Exception {
        phone = Phone.full();
        assertTrue((Boolean) phone.call("LangLoader", "loadLang", 7, 0, true));
        assertEquals("One", phone.text(0));
        assertEquals("Two", phone.text(1));
        // Multibyte UTF-8 characters come through, and a '|' stays inside the string rather than
        // splitting it.
        assertEquals("Th\u0436ree\u2014|4", phone.text(2));
        assertEquals("Four", phone.text(3));
        // Index -1 gives an empty string, while index 4, past the four lines, gives null and sets
        // the error message.
        assertEquals("", phone.text(-1));
        assertNull(phone.text(4));
        assertEquals("4 lang string is not exist", phone.get(phone.game, "errorMessage"));
        assertTrue((Boolean) phone.call("LangLoader", "loadLang", 7, 2, true));
        assertNull(phone.text(2));
        assertFalse((Boolean) phone.call("LangLoader", "loadLang", 8, 0, true));
    }
}
