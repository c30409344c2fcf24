/*
 * Walks the All birds list of eight records, three per page, where a page shows [Previous page]
 * first when an earlier page exists and [Next page] last when a later one does. Records open with
 * their own field layout, and their Next and Prev keys cross page edges.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ListTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Before
    public void openList() throws Exception {
        Phone.home();
        Phone.choose(0);
    }

    @Test
    public void pagesMoveForwardAndBack() throws Exception {
        assertEquals("Birds A-Z: *Blackbird Blue Tit Chaffinch [Next page] | Back", Phone.show());
        // Row 3 is [Next page], since the first page has no [Previous page] row.
        Phone.choose(3);
        assertEquals("Birds A-Z: [Previous page] *Magpie Robin Song Thrush [Next page] | Back", Phone.show());
        Phone.choose(4);
        assertEquals("Birds A-Z: [Previous page] *Starling Wren | Back", Phone.show());
        Phone.choose(0);
        assertEquals("Birds A-Z: [Previous page] *Magpie Robin Song Thrush [Next page] | Back", Phone.show());
    }

    @Test
    public void recordShowsItsOwnLayout() throws Exception {
        Phone.choose(0);
        assertEquals("[1/8] Blackbird: Name=Blackbird Family=Thrushes Note=Sings from rooftops at dusk. "
                + "Picture=[image] | Next Back", Phone.show());
        Phone.press("Next");
        assertEquals("[2/8] Blue Tit: Name=Blue Tit Family=Tits Picture=[no image] | Next Prev Back", Phone.show());
        Phone.press("Next");
        // Chaffinch puts Note before Family and has no Name or Picture.
        assertEquals("[3/8] Chaffinch: Note=Its song ends in a flourish. Family=Finches | Next Prev Back",
                Phone.show());
        Phone.press("Next");
        assertEquals("[4/8] Magpie: Name=Magpie Family=null Note=Collects shiny things. Picture=[image] | Next Prev Back",
                Phone.show());
    }

    @Test
    public void nextAndPrevCrossPagesAndBackShowsThePage() throws Exception {
        Phone.choose(3);
        Phone.choose(4);
        // Row 2 of the last page is Wren, the eighth record, so its screen has no Next.
        Phone.choose(2);
        assertEquals("[8/8] Wren: Name=Wren Family=Wrens Picture=[no image] | Prev Back", Phone.show());
        Phone.press("Prev");
        Phone.press("Prev");
        assertEquals("[6/8] Song Thrush", Phone.current().getTitle());
        Phone.press("Back");
        // Song Thrush, index 5, sits at 5 % 3 = 2 on the second page, shown as row 3 after
        // [Previous page].
        assertEquals("Birds A-Z: [Previous page] Magpie Robin *Song Thrush [Next page] | Back", Phone.show());
    }
}
