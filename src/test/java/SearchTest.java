/*
 * Drives the Search form: the Name and Family fields are filled and Search opens the first hit,
 * then Find next steps to later hits until a no-records screen with an empty title, which offers
 * New search and Back to menu.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class SearchTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Before
    public void openForm() throws Exception {
        Phone.home();
        Phone.choose(2);
    }

    private static String search(String name, String family) throws Exception {
        Form form = (Form) Phone.current();
        ((TextField) form.get(0)).setString(name);
        ((TextField) form.get(1)).setString(family);
        Phone.press("Search");
        return Phone.current().getTitle();
    }

    @Test
    public void findNextStepsThroughEveryHit() throws Exception {
        assertEquals("Search birds: Name= Family= | Search Back", Phone.show());
        // Lowercase "thrush" finds the family Thrushes, so matching ignores case; Blackbird is the
        // first hit in record order.
        assertEquals("Search results: Blackbird", search("", "thrush"));
        assertEquals("Search results: Blackbird: Name=Blackbird Family=Thrushes Note=Sings from rooftops at dusk. "
                + "Picture=[image] | Find next New search Back to menu", Phone.show());
        assertEquals("Search results: Song Thrush", Phone.press("Find next").getTitle());
        Phone.press("Find next");
        // No record after Song Thrush matches, so the no-records screen follows.
        assertEquals(": null=No records found | New search Back to menu", Phone.show());
    }

    @Test
    public void newSearchKeepsTheTextAndBackToMenuDropsTheForm() throws Exception {
        search("zz", "");
        assertEquals(": null=No records found | New search Back to menu", Phone.show());
        Phone.press("New search");
        // The form still holds "zz" from the earlier search.
        assertEquals("Search birds: Name=zz Family= | Search Back", Phone.show());
        search("", "");
        assertEquals(Phone.root, Phone.press("Back to menu"));
    }

    @Test
    public void everyFieldMustMatch() throws Exception {
        assertEquals("Search results: Blackbird", search("", ""));
        Phone.press("New search");
        // Every field must match: Blackbird's family contains THRUSH but its name has no S, so the
        // first hit is Song Thrush.
        assertEquals("Search results: Song Thrush", search("S", "THRUSH"));
        // The empty title is that of the no-records screen.
        assertEquals("", Phone.press("Find next").getTitle());
    }
}
