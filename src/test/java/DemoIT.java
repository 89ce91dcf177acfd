/*
 * Runs the demo build, opened from its JAD, through the main menu, a solved board and the buy
 * screen. solve and buyScreen press the keys and wait for each screen. buyScreen also sends
 * System.out into a buffer, so tests can read the line the game prints for a sent SMS, and close
 * puts the console back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Job 15: the demo suite, opened from its JAD as MicroEmulator opens it. */
public class DemoIT {

    private Phone phone;
    /**
     * Kept so close can restore the console after buyScreen redirects it.
     */
    private final PrintStream out = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void start() throws Exception {
        phone = Phone.demo();
        phone.toMainMenu();
    }

    @After
    public void close() throws Exception {
        System.setOut(out);
        phone.close();
    }

    /** Play, then a board one turn from showing picture, turned. */
    private Object solve(int picture) throws Exception {
        phone.key(Phone.DOWN, Phone.FIRE);
        phone.await("the game", () -> "PuzzleScreen".equals(phone.screenName()));
        Object screen = phone.screen();
        phone.nearlySolved(picture, 2);
        // Fire takes cube 0,0 and Up makes the one turn the board still lacks.
        phone.key(Phone.FIRE, Phone.UP);
        // Waits until the grid has slid off (phase 1, step done) before the next Fire, so that key
        // is not pressed mid-slide.
        phone.await("the grid gone", () -> phone.num(screen, "messagePhase") == 1 && phone.flag(screen, "stepDone"));
        phone.key(Phone.FIRE);
        return screen;
    }

    /** Solves picture 1 and pages through the buy screen to Buy?. */
    private Object buyScreen() throws Exception {
        solve(1);
        phone.await("the buy screen", () -> "CreditsScreen".equals(phone.screenName()));
        Object credits = phone.screen();
        // Text 72 holds the buy page's lines, joined by |.
        assertArrayEquals(phone.text(72).split("\\|"), (String[]) phone.get(credits, "textLines"));
        // Fire pages to the second text, whose rows 3, 5 and 7 carry the code, the number and the
        // price.
        phone.key(Phone.FIRE);
        String[] page = (String[]) phone.get(credits, "altTextLines");
        assertEquals("CUBE 4711", page[3]);
        assertEquals("17171", page[5]);
        assertEquals("1.99 EUR", page[7]);
        // The second Fire opens buy menu mode 9 with the cursor on row 2, below its separator row.
        phone.key(Phone.FIRE);
        assertEquals("9/2", phone.menu());
        assertEquals(phone.text(75), phone.row());
        // Redirected only now, with autoflush, so the buffer holds only what is printed after the
        // buy choice.
        System.setOut(new PrintStream(printed, true));
        return credits;
    }

    @Test
    public void menuShowsPlayAndNewGameAsksNoDifficulty() throws Exception {
        assertTrue(phone.flag("AppCore", "paymentEnabled"));
        assertEquals("0/0", phone.menu());
        assertEquals(70, ((int[][]) phone.get("SelectMenu", "optionTable"))[1][0]);
        phone.key(Phone.FIRE);
        phone.await("the tutorial", () -> "StoryScreen".equals(phone.screenName()));
        phone.key(Phone.MENU, Phone.DOWN, Phone.FIRE);
        phone.await("the game", () -> "PuzzleScreen".equals(phone.screenName()));
        // gameMode false is the easy game, reached with no difficulty menu in between.
        assertFalse(phone.flag(phone.screen(), "gameMode"));
    }

    @Test
    public void onlyPictureZeroCounts() throws Exception {
        Object screen = solve(0);
        phone.await("the message", () -> phone.num(screen, "messagePhase") == 4);
        assertArrayEquals(phone.text(71).split("\\|"), (String[]) phone.get(screen, "messageLines"));
        assertEquals(0, ((int[]) phone.get("PuzzleScreen", "faceProgress"))[0]);
    }

    @Test
    public void sendSmsSendsTheCodeToTheNumberAndReturns() throws Exception {
        buyScreen();
        phone.key(Phone.FIRE);
        String sms = "SMS to 17171: CUBE 4711" + System.lineSeparator();
        assertTrue(printed.toString().contains(sms));
        // The first and last index are equal only if the SMS line was printed exactly once.
        assertEquals(printed.toString().indexOf(sms), printed.toString().lastIndexOf(sms));
        assertEquals("SelectMenu", phone.screenName());
        assertEquals("0/0", phone.menu());
    }

    @Test
    public void backReturnsWithoutSending() throws Exception {
        buyScreen();
        phone.key(Phone.DOWN);
        assertEquals(phone.text(76), phone.row());
        phone.key(Phone.FIRE);
        assertFalse(printed.toString().contains("SMS"));
        assertEquals("SelectMenu", phone.screenName());
    }
}
