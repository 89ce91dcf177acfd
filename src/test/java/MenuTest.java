/*
 * Checks the main menu, the About hint and the Exit question, then pins SelectMenu's cursor rules
 * by calling setMode directly. Positions are read as mode/cursor through Phone.menu. music() reads
 * the enabled flag of the game's SoundPlayer.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 2, 10 and 13, and the rules of SelectMenu they rest on. */
public class MenuTest extends AtTheMainMenu {

    private boolean music() throws Exception {
        return phone.flag(phone.get(phone.game, "soundPlayer"), "enabled");
    }

    @Test
    public void mainMenuMovesWrapsSwitchesSoundAndSelects() throws Exception {
        // Up from row 0 wraps to the last row, which is 6 in mode 6.
        phone.key(Phone.UP);
        assertEquals("6/6", phone.menu());
        assertEquals(phone.text(7), phone.row());
        phone.key(Phone.DOWN);
        assertEquals("6/0", phone.menu());
        phone.key(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
        assertEquals(phone.text(4), phone.row());
        // Row 4 is the sound switch: Right shows text 5 with music off, and Left below turns the
        // player's music on.
        phone.key(Phone.RIGHT);
        assertEquals(phone.text(5), phone.row());
        assertFalse(phone.flag("AppCore", "audioEnabled"));
        assertFalse(music());
        phone.key(Phone.LEFT);
        assertTrue(music());
        // Fire on the sound row leaves the mode and the cursor where they were.
        phone.key(Phone.FIRE);
        assertEquals("6/4", phone.menu());
        phone.key(Phone.UP, Phone.FIRE);
        phone.await("the tutorial", () -> "StoryScreen".equals(phone.screenName()));
    }

    @Test
    public void aboutShowsItsTextUntilAKey() throws Exception {
        // Up twice from row 0 wraps to row 5, About.
        phone.key(Phone.UP, Phone.UP, Phone.FIRE);
        assertTrue(phone.flag("SelectMenu", "showHint"));
        assertArrayEquals(phone.text(66).split("\\|"), (String[]) phone.get("SelectMenu", "hintText"));
        // Any key closes the hint and leaves the cursor on row 5.
        phone.key(Phone.DOWN);
        assertFalse(phone.flag("SelectMenu", "showHint"));
        assertEquals("6/5", phone.menu());
    }

    @Test
    public void exitAsksQuitAndYesSavesAndEndsTheMidlet() throws Exception {
        // Exit on row 6 asks its question in mode 4, with the cursor on choice 1.
        phone.key(Phone.UP, Phone.FIRE);
        assertEquals("4/1", phone.menu());
        assertEquals(phone.text(13), phone.row());
        // Choice 1 returns to the main menu without saving, so the store still holds no records.
        phone.key(Phone.FIRE);
        assertEquals("6/0", phone.menu());
        assertEquals(0, phone.call(phone.get("SaveStore", "store"), "getNumRecords"));
        // This time Down picks choice 2, which writes one record and clears running.
        phone.key(Phone.UP, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertFalse(phone.flag(phone.game, "running"));
        assertEquals(1, phone.call(phone.get("SaveStore", "store"), "getNumRecords"));
        // Once the game has ended, the emulator's current MIDlet is no longer this game object.
        Object current = phone.type("org.microemu.MIDletBridge").getMethod("getCurrentMIDlet").invoke(null);
        assertNotEquals(phone.game, current);
    }

    @Test
    public void menuRules() throws Exception {
        // Without progress the top menu is mode 0; with it, mode 6 with Continue first.
        phone.set("AppCore", "hasProgress", false);
        phone.call("SelectMenu", "setMode", 0);
        assertEquals("0/0", phone.menu());
        assertEquals(phone.text(1), phone.row());
        phone.set("AppCore", "hasProgress", true);
        phone.call("SelectMenu", "setMode", 0);
        assertEquals("6/0", phone.menu());
        // A question's title row is never reached: its choices wrap among themselves.
        phone.call("SelectMenu", "setMode", 4);
        assertEquals("4/1", phone.menu());
        phone.key(Phone.UP);
        // Up from choice 1 wraps to choice 2, passing over title row 0.
        assertEquals("4/2", phone.menu());
        phone.key(Phone.DOWN);
        assertEquals("4/1", phone.menu());
        // The buy menu starts below its separator row, and both ways skip it.
        phone.call("SelectMenu", "setMode", 9);
        assertEquals("9/2", phone.menu());
        phone.key(Phone.UP);
        // Up from row 2 wraps to row 3, passing over the separator and the title, and Down goes
        // back to 2.
        assertEquals("9/3", phone.menu());
        phone.key(Phone.DOWN);
        assertEquals("9/2", phone.menu());
    }
}
