/*
 * Starts a full phone and waits, by pixel colours and screen fields, through the logo, the splash
 * picture and the Sound? question, then answers yes and checks the main menu and the sound
 * settings it leaves.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Job 1: logo, splash picture, Sound?, then the main menu. */
public class StartTest {

    private Phone phone;

    @After
    public void close() throws Exception {
        phone.close();
    }

    private int pixel(int x, int y) throws Exception {
        // The alpha byte is masked off so colours compare as 0xRRGGBB.
        return phone.display().getRGB(x, y) & 0xFFFFFF;
    }

    @Test
    public void splashAsksSoundAndYesOpensTheMenuWithMusicOn() throws Exception {
        phone = Phone.full();
        phone.await("the logo", () -> pixel(88, 110) == 0xE060A0 && pixel(5, 5) == 0);
        phone.await("the splash picture", () -> pixel(88, 110) == 0x204080);
        phone.await("Sound?", () -> phone.num(phone.screen(), "phase") == 2);
        assertEquals("8/1", phone.menu());
        assertEquals(69, ((int[][]) phone.get("SelectMenu", "optionTable"))[0][0]);
        assertEquals(phone.text(12), phone.row());

        // FIRE answers yes, which must turn on both AppCore's audio flag and the sound player.
        phone.key(Phone.FIRE);
        phone.await("the main menu", () -> "SelectMenu".equals(phone.screenName()));
        assertTrue(phone.flag("AppCore", "audioEnabled"));
        assertTrue(phone.flag(phone.get(phone.game, "soundPlayer"), "enabled"));
        // A fresh install has progress by SaveStore's defaults, so the menu offers Continue.
        assertEquals("6/0", phone.menu());
        assertEquals(phone.text(11), phone.row());
        assertEquals(0, ((int[]) phone.get("SelectMenu", "optionIndex"))[4]);
    }
}
