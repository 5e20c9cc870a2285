import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void showsIntroThenMenu() throws Exception {
        BookReader midlet = MidletHarness.start();
        assertTrue(MidletHarness.current(midlet) instanceof IntroCanvas);
        long started = System.currentTimeMillis();
        MidletHarness.waitFor(midlet, MenuCanvas.class, 8000);
        assertTrue(System.currentTimeMillis() - started >= 4000);
    }
}
