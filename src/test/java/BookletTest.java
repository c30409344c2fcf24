/*
 * Checks the top-level screens: the splash appears first, then the root menu, and the About
 * submenu opens a text page and a picture page that each return to it with Back. Each test starts
 * from the root through Phone.home.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class BookletTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Before
    public void home() throws Exception {
        Phone.home();
    }

    @Test
    public void splashThenRootMenu() {
        assertTrue(Phone.first instanceof SplashCanvas);
        // The "*" is stripped because the root's highlighted row is whatever an earlier test left
        // it on.
        assertEquals("Garden Birds: All birds About Search | Exit", Phone.show().replace("*", ""));
    }

    @Test
    public void submenuOpensAndBackReturns() throws Exception {
        Phone.choose(1);
        assertEquals("About: Introduction Picture | Back", Phone.show());
        assertEquals(Phone.root, Phone.press("Back"));
    }

    @Test
    public void textPageOpensAndBackReturns() throws Exception {
        Phone.choose(1);
        Phone.choose(0);
        assertTrue(Phone.show().startsWith("Introduction: null=A pocket guide to eight birds"));
        Phone.press("Back");
        // Back lands on the submenu with the row just opened still highlighted.
        assertEquals("About: *Introduction Picture | Back", Phone.show());
    }

    @Test
    public void picturePageOpensAndBackReturns() throws Exception {
        Phone.choose(1);
        Phone.choose(1);
        assertEquals("Picture: null=[image] | Back", Phone.show());
        Phone.press("Back");
        assertEquals("About: Introduction *Picture | Back", Phone.show());
    }
}
