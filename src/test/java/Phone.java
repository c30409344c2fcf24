/*
 * Drives the emulated MIDlet from tests: start boots it and records the splash and root screens,
 * press and choose hand a command straight to ScreenNavigator.instance and then poll until the
 * displayed screen changes, and show flattens the current screen into one string for assertions.
 * All helpers read the screen through MIDletBridge, so they depend on the display that start
 * brings up.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs Booklet in MicroEmulator, headless, and presses its soft keys the way the phone does. The
 * MIDlet starts once per JVM, so each test class runs in its own JVM and goes home between tests.
 */
final class Phone {
    static Displayable first;
    static Displayable root;

    static void start() throws Exception {
        // "--rms memory" keeps record stores in memory, and "--appclassloader system" loads
        // Booklet with the tests' own class loader, so statics such as ScreenNavigator.instance
        // are the ones the tests read.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Booklet"});
        first = waitForChange(null);
        // The first screen shown is kept as the splash; the next different one is the root menu
        // that home returns to.
        root = waitForChange(first);
    }

    static Displayable current() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        return access == null || access.getDisplayAccess() == null ? null : access.getDisplayAccess().getCurrent();
    }

    static Displayable waitForChange(Displayable before) throws InterruptedException {
        // Polls every 50 ms for at most 200 rounds, about ten seconds, and then returns whatever
        // is current even if nothing changed; a null screen counts as no change.
        for (int i = 0; i < 200 && (current() == before || current() == null); i++) {
            Thread.sleep(50);
        }
        return current();
    }

    static Vector commands() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrentUI().getCommandsUI();
    }

    static Command find(String label) {
        Vector commands = commands();
        for (int i = 0; i < commands.size(); i++) {
            Command command = ((CommandUI) commands.elementAt(i)).getCommand();
            if (command.getLabel().equals(label)) {
                return command;
            }
        }
        return null;
    }

    static Displayable press(String label) throws InterruptedException {
        Displayable screen = current();
        // The listener is called directly instead of through a key event; find gives null when no
        // soft key has that label.
        ScreenNavigator.instance.commandAction(find(label), screen);
        return waitForChange(screen);
    }

    static Displayable choose(int row) throws InterruptedException {
        List list = (List) current();
        list.setSelectedIndex(row, true);
        ScreenNavigator.instance.commandAction(List.SELECT_COMMAND, list);
        return waitForChange(list);
    }

    static void home() throws InterruptedException {
        while (current() != root) {
            // Result screens carry "Back to menu" instead of "Back", so whichever is present is
            // pressed, each press waiting for the screen to change.
            press(find("Back") != null ? "Back" : "Back to menu");
        }
    }

    /**
     * The screen as text: "title: rows or items | soft keys", with "label=value" for form items,
     * "*" before the selected row and "[image]" or "[no image]" for an image item.
     */
    static String show() {
        Displayable screen = current();
        // String.valueOf turns a null title into "null"; an empty title gives the leading ": " of
        // the no-records screen.
        StringBuffer text = new StringBuffer(String.valueOf(screen.getTitle())).append(":");
        if (screen instanceof List) {
            List list = (List) screen;
            for (int i = 0; i < list.size(); i++) {
                text.append(list.isSelected(i) ? " *" : " ").append(list.getString(i));
            }
        } else {
            Form form = (Form) screen;
            for (int i = 0; i < form.size(); i++) {
                Item item = form.get(i);
                // A null label is appended as "null", which is how unlabeled items read in the
                // tests.
                text.append(" ").append(item.getLabel()).append("=");
                if (item instanceof ImageItem) {
                    text.append(((ImageItem) item).getImage() != null ? "[image]" : "[no image]");
                } else if (item instanceof TextField) {
                    text.append(((TextField) item).getString());
                } else {
                    text.append(((StringItem) item).getText());
                }
            }
        }
        text.append(" |");
        Vector commands = commands();
        for (int i = 0; i < commands.size(); i++) {
            text.append(" ").append(((CommandUI) commands.elementAt(i)).getCommand().getLabel());
        }
        return text.toString();
    }
}
