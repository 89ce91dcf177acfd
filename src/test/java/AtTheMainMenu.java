/*
 * Gives each test its own emulated phone, already at the main menu, and stops the game after the
 * test.
 */
import org.junit.After;
import org.junit.Before;

/** Tests that begin on a new phone, past the splash, at the main menu. */
public abstract class AtTheMainMenu {

    protected Phone phone;

    @Before
    public void start() throws Exception {
        phone = Phone.full();
        phone.toMainMenu();
    }

    @After
    public void close() throws Exception {
        phone.close();
    }
}
