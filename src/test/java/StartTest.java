/*
 * Starts the MIDlet on the memory store and follows the intro: the first image, then the second
 * within four seconds, then the menu no earlier than 4.5 seconds after start. It then checks that
 * the store was seeded with five records and that bookSize matches the length of the book
 * resource.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void showsBothIntroImagesThenTheMenuAndSeedsTheStore() throws Exception {
        BookReader midlet = MidletHarness.start();
        long started = System.currentTimeMillis();
        IntroCanvas intro = MidletHarness.waitFor(midlet, IntroCanvas.class, 2000);
        assertEquals("/themes/Intro/Intro.jpg", intro.imagePath);
        // The image path is polled because the intro swaps images on its own timer.
        while (intro.imagePath.endsWith("Intro.jpg") && System.currentTimeMillis() - started < 4000) {
            Thread.sleep(20);
        }
        assertEquals("/themes/Intro/Intro2.jpg", intro.imagePath);
        MidletHarness.paint(intro);
        MidletHarness.waitFor(midlet, MenuCanvas.class, 5000);
        assertTrue(System.currentTimeMillis() - started >= 4500);
        // record 1 holds the settings, then Beginning, the two chapters of /content and End
        assertEquals(5, midlet.recordStore.getNumRecords());
        // available() on the resource stream gives the book's full length, which must equal
        // bookSize.
        assertEquals(midlet.bookSize, midlet.getClass().getResourceAsStream("/text/Khatabeh_ar.txt").available());
    }
}
