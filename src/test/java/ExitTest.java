/*
 * Pressing Exit on the root menu must leave the emulator no longer running Booklet's MIDlet.
 */
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitEndsTheMidlet() throws Exception {
        Phone.start();
        Phone.press("Exit");
        assertNotSame(Booklet.midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
    }
}
