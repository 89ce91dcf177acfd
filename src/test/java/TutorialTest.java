/*
 * Opens the tutorial from the main menu, waits for each of its messages in turn and presses FIRE
 * on each, then checks that it returns to the menu with the ending marked seen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/** Job 8: the scripted tutorial, from the menu, to its end and back to the menu. */
public class TutorialTest {

    private Phone phone;

    @After
    public void close() throws Exception {
        phone.close();
    }

    @Test
    public void tutorialShowsItsStepsInOrderThenMarksItSeen() throws Exception {
        phone = Phone.full();
        phone.toMainMenu();
        // Three steps down from the first entry reach the tutorial.
        phone.key(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        phone.await("the tutorial", () -> "StoryScreen".equals(phone.screenName()));
        Object story = phone.screen();
        // 15 to 22 teach easy mode, 23 and 24 hard mode, and 25 closes.
        for (int id = 15; id <= 25; id++) {
            // A text's lines are split on '|', the form messageLines holds them in.
            String[] lines = phone.text(id).split("\\|");
            phone.await("message " + id, () -> phone.flag(story, "dialogVisible")
                    && Arrays.equals(lines, (String[]) phone.get(story, "messageLines")));
            if (id == 17) {
                // The script moved the cursor by itself: right, then down twice.
                assertEquals("1,2", phone.num(story, "x") + "," + phone.num(story, "y"));
            }
            phone.key(Phone.FIRE);
        }
        phone.await("the main menu", () -> "SelectMenu".equals(phone.screenName()));
        assertTrue(phone.flag("AppCore", "endingSeen"));
    }
}
