import org.junit.BeforeClass;

/** Tests that begin at the main menu of a freshly started MIDlet. */
public abstract class MenuStartedTest {
    static MenuCanvas menu;
    static BookReader midlet;

    @BeforeClass
    public static void startMidlet() throws Exception {
        menu = MidletHarness.menu();
        midlet = menu.app.reader;
    }
}
