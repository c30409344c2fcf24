/*
 * Drives the user interface from tables read out of the data stream: menus, paged record lists,
 * record layouts and search forms. An eight-slot stack of screens, with a parallel mode and index
 * per entry, tracks what is shown. commandAction routes each command by the top entry's mode: 0
 * record or message form, 1 paged list, 2 menu, 3 text, 4 image, 5 search form. Menu items open
 * lists, submenus, text, images or search forms, and lists and searches obtain their records from
 * a PageSession. The read methods must be called in BookReader.load's order before showRoot.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class ScreenNavigator implements CommandListener {
    public static ScreenNavigator instance;
    /**
     * Index of the current screen in screens; -1 means empty until showRoot pushes the root menu.
     */
    private int top;

    /**
     * screens, modes and indices are parallel stacks; indices keeps the list or menu index a mode
     * 1 or 2 screen was built from, 0 for other screens.
     */
    private Displayable[] screens;
    private int[] modes;
    private int[] indices;

    private Command okCommand;
    private Command backCommand;
    private Command exitCommand;
    private Command nextPageCommand;
    private Command prevPageCommand;
    private Command nextCommand;
    private Command prevCommand;
    private Command searchCommand;
    private  Command menuCommand;
    private Command newSearchCommand;
    private Command findNextCommand;

    /**
     * Current record source; opening a list or running a search closes it and replaces it, so
     * record forms read the most recently opened session.
     */
    private PageSession session;

    private int layoutCount;
    private int[] layoutStart;
    private int[] layoutLength;

    private int[] itemKinds;
    private int[] labelIds;
    /**
     * Bits used by buildRecordForm: 0x20 appends the value to the title, 0x10 hides the item, and
     * the exact value 2 drops it when its value is missing.
     */
    private int[] itemFlags;

    /**
     * form and spareForm alternate through recycleForm, so the form built most recently is not the
     * one cleared for reuse.
     */
    private Form form;
    private Form spareForm;

    /**
     * Passed as the mode to every newPageSession call made by openList.
     */
    private int sessionMode;
    private int listCount;
    private int[] listTitleIds;
    private int[] listSourceIds;
    /**
     * Per list: string id of the title, source index for getListItems, and start value for
     * newPageSession.
     */
    private int[] listSessionIds;
    public int[] viewTypes;

    private int menuCount;
    private int[] menuTitles;
    /**
     * menuFirst and menuSizes slice the shared menuItem arrays; an item's action chooses the
     * handler in handleSelection, which interprets the target.
     */
    private int[] menuFirst;
    private int[] menuSizes;
    private int[] menuItemLabels;
    private int[] menuItemActions;
    private int[] menuItemTargets;

    /**
     * Four slots per form; a field kind of 255 ends that form's fields early.
     */
    private int[] formFieldKinds;
    private int[] fieldLabels;
    private int formCount;
    private int[] formTitles;
    /**
     * Working state for the search being built: kinds and entered values for up to four fields, of
     * which fieldCount are valid.
     */
    private int[] fieldKinds;
    private String[] fieldValues;
    private int fieldCount;

    public ScreenNavigator() {
        this.top = -1;
        this.screens = new Displayable[8];
        this.modes = new int[8];
        this.indices = new int[8];

        this.okCommand = new Command("OK", Command.OK, 0);
        this.backCommand = new Command("Back", Command.BACK, 9);
        this.exitCommand = new Command("Exit", Command.EXIT, 9);
        this.nextPageCommand = new Command("Next page", Command.SCREEN, 1);
        this.prevPageCommand = new Command("Prev page", Command.SCREEN, 2);
        this.nextCommand = new Command("Next", Command.SCREEN, 1);
        this.prevCommand = new Command("Prev", Command.SCREEN, 2);
        this.searchCommand = new Command("Search", Command.SCREEN, 1);
        this.menuCommand = new Command("Back to menu", Command.BACK, 9);
        this.newSearchCommand = new Command("New search", Command.SCREEN, 9);
        this.findNextCommand = new Command("Find next", Command.SCREEN, 9);

        this.session = null;

	// Four slots match the fixed four fields each search form can have.
	this.fieldKinds = new int[4];
	this.fieldValues = new String[4];

        // Published here so BookReader.load can fill the tables through instance.
        instance = this;
    }

    /**
     * The stored mode and index are what commandAction later uses to route commands from this
     * screen.
     */
    private void push(Displayable screen, int mode, int index) {
        top += 1;
        screens[top] = screen;
        modes[top] = mode;
        indices[top] = index;
        Booklet.display.setCurrent(screen);
    }

    /**
     * Overwrites the top entry in place, used when paging or stepping records so Back still
     * returns to the screen beneath.
     */
    private void replace(Displayable screen, int mode, int index) {
        screens[top] = screen;
        modes[top] = mode;
        indices[top] = index;
        Booklet.display.setCurrent(screen);
    }

    /**
     * Leaving the root menu (top 0) exits the MIDlet instead of emptying the stack.
     */
    private void pop() {
        if (top > 0) {
            Booklet.display.setCurrent(screens[top - 1]);
            screens[top] = null;
            top -= 1;
        } else {
            Booklet.midlet.notifyDestroyed();
        }
    }

    /**
     * Layout i covers the item records layoutStart[i] to layoutStart[i]+layoutLength[i]-1. Each
     * item stores its kind, label string id and display flags.
     */
    public final void readLayouts(DataInputStream stream) {
        try {
            layoutCount = stream.readByte();
            layoutStart = new int[layoutCount];
            layoutLength = new int[layoutCount];
            for (int i = 0; i < layoutCount; i++) {
                layoutStart[i] = stream.readUnsignedShort();
                layoutLength[i] = stream.readUnsignedShort();
            }

            int itemCount = stream.readUnsignedShort();
            itemKinds = new int[itemCount];
            labelIds = new int[itemCount];
            itemFlags = new int[itemCount];
            for (int i = 0; i < itemCount; i++) {
                // Each item record is a signed byte kind, a signed short label id and an int of
                // flags.
                itemKinds[i] = stream.readByte();
                labelIds[i] = stream.readShort();
                itemFlags[i] = stream.readInt();
            }
        } catch (IOException e1) {
            // A read failure is only logged, so later tables are read from wherever the stream
            // stopped.
            e1.printStackTrace();
        }
    }

    private Form recycleForm() {
        Form current = (spareForm != null) ? spareForm : new Form("");

        // Deleting from the end keeps the remaining indices valid while the loop runs.
        for (int i = current.size() - 1; i >= 0; i -= 1) {
            current.delete(i);
        }
        current.removeCommand(backCommand);
        current.removeCommand(nextCommand);
        current.removeCommand(prevCommand);
        current.removeCommand(newSearchCommand);
        current.removeCommand(menuCommand);
        current.removeCommand(findNextCommand);

        spareForm = form;
        form = current;

        return current;
    }

    /**
     * Fills a recycled form with the current record's items in layout order. Browsing titles begin
     * with a position such as "[3/10] " for record index 2 of 10, while search results begin with
     * a fixed caption.
     */
    private Displayable buildRecordForm(boolean isSearchResult) {
        String title = null;

        if (isSearchResult) {
            title = "Search results: ";
        } else {
            int index = session.getRecordIndex() + 1;
            int total = session.recordCount;
            title = (new StringBuffer()).append("[").append(index).append("/")
                    .append(total).append("] ").toString();
        }

        Form form = recycleForm();
        int layoutIndex = session.getLayoutIndex();
        int start = layoutStart[layoutIndex];
        int length = layoutLength[layoutIndex];

        // index walks the layout's item records while n counts them; start 5 and length 3 visit
        // records 5, 6 and 7.
        for (int n = 0, index = start; n < length; n++, index++) {
            int kindIndex = itemKinds[index];
            String label = BookReader.instance.getString(labelIds[index]);
            if ("".equals(label)) {
                label = null;
            }
            int flags = itemFlags[index];
            // The item's kind selects both the session value and, through viewTypes, whether it
            // shows as an image (view type 8) or as text.
            int viewType = viewTypes[kindIndex];

            // The title text is appended even when flag 0x10 hides the item itself.
            if ((flags & 0x20) != 0) {
                title = (new StringBuffer()).append(title).append(session.getText(kindIndex)).toString();
            }
            if ((flags & 0x10) == 0) {
                String stringValue = null;
                Image image = null;
                if (session.isMissing(kindIndex)) {
                    // a missing value is skipped for flag 2, otherwise shown as an empty item
                    if (flags == 2) {
                        continue;
                    }
                } else if (viewType == 8) {
                    image = session.getImage(kindIndex);
                } else {
                    stringValue = session.getText(kindIndex);
                }
                // A missing value with flags other than 2 arrives here with image and stringValue
                // both null, giving an empty item of the matching type.
                if (viewType == 8) {
                    form.append(new ImageItem(label, image, Item.LAYOUT_CENTER, null));
                } else {
                    form.append(new StringItem(label, stringValue));
                }
            }
        }

        if (isSearchResult) {
            form.addCommand(findNextCommand);
            form.addCommand(newSearchCommand);
            form.addCommand(menuCommand);
        } else {
            // Session flag bit 8 withholds Next and bit 4 withholds Prev.
            int flags = session.getFlags();

            if ((flags & 8) == 0) {
                form.addCommand(nextCommand);
            }
            if ((flags & 4) == 0) {
                form.addCommand(prevCommand);
            }
            form.addCommand(backCommand);
        }

        form.setCommandListener(this);
        form.setTitle(title);

        return form;
    }

    /**
     * sessionMode comes first, then a signed-byte list count and per list a title short, a source
     * byte and a session byte.
     */
    public final void readListTables(DataInputStream stream) throws IOException {
        try {
            sessionMode = stream.readByte();
            listCount = stream.readByte();
            listTitleIds = new int[listCount];
            listSourceIds = new int[listCount];
            listSessionIds = new int[listCount];

            for (int i = 0; i < listCount; i += 1) {
                listTitleIds[i] = stream.readShort();
                listSourceIds[i] = stream.readByte();
                listSessionIds[i] = stream.readByte();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an implicit list of the session's current page, framed by optional paging rows. With
     * session flag 16 clear a leading "[Previous page]" row is added and the initial selection
     * shifts by one; with flag 32 clear a trailing "[Next page]" row is added. For example
     * listPosition 2 with a leading row selects row 3, the same item.
     */
    private Displayable buildList(int listIndex) {
        int titleId = listTitleIds[listIndex];
        String title = BookReader.instance.getString(titleId);
        List list = new List(title, List.IMPLICIT);

        int flags = session.getFlags();
        int initialSelection = session.listPosition;

        if ((flags & 16) == 0) {
            list.append("[Previous page]", null);
            initialSelection += 1;
        }

        int sourceIndex = listSourceIds[listIndex];
        String[] items = session.getListItems(sourceIndex);

        for (int i = 0; i < items.length; i++) {
            list.append(items[i], null);
        }

        if ((flags & 32) == 0) {
            list.append("[Next page]", null);
        }

        list.addCommand(backCommand);
        list.setCommandListener(this);
        list.setSelectedIndex(initialSelection, true);

        return list;
    }

    /**
     * Closing the earlier session first means only one session is open at a time.
     */
    private void openList(int listIndex) {
        if (session != null) {
            session.close();
        }

        int sessionIndex = listSessionIds[listIndex];
        session = BookReader.instance.newPageSession(sessionIndex, sessionMode);

        Displayable list = buildList(listIndex);
        push(list, 1, listIndex);
    }

    /**
     * Menu records are title, first item and size; item records are label, action byte and target,
     * stored in parallel arrays.
     */
    public final void readMenus(DataInputStream stream) throws IOException {
        menuCount = stream.readByte();
        menuTitles = new int[menuCount];
        menuFirst = new int[menuCount];
        menuSizes = new int[menuCount];

        for (int i = 0; i < menuCount; i++) {
            menuTitles[i] = stream.readUnsignedShort();
            menuFirst[i] = stream.readUnsignedShort();
            menuSizes[i] = stream.readUnsignedByte();
        }

        int totalItems = stream.readShort();
        menuItemLabels = new int[totalItems];
        menuItemActions = new int[totalItems];
        menuItemTargets = new int[totalItems];

        for (int i = 0; i < totalItems; i++) {
            menuItemLabels[i] = stream.readUnsignedShort();
            menuItemActions[i] = stream.readByte();
            menuItemTargets[i] = stream.readUnsignedShort();
        }
    }

    /**
     * Each form owns exactly four field slots, so form 2 uses slots 8 to 11; all kinds are read
     * before all labels.
     */
    public final void readFormTables(DataInputStream stream) throws IOException {
        formCount = stream.readUnsignedShort();
        formTitles = new int[formCount];
        fieldLabels = new int[formCount * 4];
        formFieldKinds = new int[formCount * 4];
        int totalFields = formCount * 4;

        for (int i = 0; i < formCount; i++) {
            formTitles[i] = stream.readUnsignedShort();
        }

        for (int i = 0; i < totalFields; i++) {
            formFieldKinds[i] = stream.readUnsignedByte();
        }

        for (int i = 0; i < totalFields; i++) {
            fieldLabels[i] = stream.readUnsignedShort();
        }
    }

    /**
     * Menu 0 is the root and gets Exit instead of Back; a menu with first 4 and size 3 lists items
     * 4 to 6.
     */
    private void showMenu(int menuIndex) {
        String title = BookReader.instance.getString(menuTitles[menuIndex]);
        List menu = new List(title, List.IMPLICIT);
        int firstItem = menuFirst[menuIndex];
        int lastItem = firstItem + menuSizes[menuIndex] - 1;

        for (int i = firstItem; i <= lastItem; i++) {
            String itemLabel = BookReader.instance.getString(menuItemLabels[i]);
            menu.append(itemLabel, null);
        }

        if (menuIndex == 0) {
            menu.addCommand(exitCommand);
        } else {
            menu.addCommand(backCommand);
        }

        menu.setCommandListener(this);
        push(menu, 2, menuIndex);
    }

    public final void showRoot() {
        showMenu(0);
    }

    private void showText(String caption, String body) {
        Form form = new Form(caption);
        form.append(body);
        form.addCommand(backCommand);
        form.setCommandListener(this);
        push(form, 3, 0);
    }

    /**
     * When the image resource cannot be read, the form is shown with only its caption.
     */
    private void showImage(String caption, int imageId) {
        Form form = new Form(caption);
        try {
            String resource = BookReader.resourcePath(imageId);
            Image image = Image.createImage(resource);
            form.append(image);
        } catch (IOException e) {
        }
        form.addCommand(backCommand);
        form.setCommandListener(this);
        push(form, 4, 0);
    }

    /**
     * Copies the form's four kinds into fieldKinds and blanks fieldValues, then adds one text
     * field of up to 34 characters per slot until a kind of 255.
     */
    private void showForm(int formIndex) {
        int titleId = formTitles[formIndex];
        String title = BookReader.instance.getString(titleId);
        Form form = new Form(title);
        int fieldStart = formIndex * 4;

        for (int i = 0; i < 4; i += 1) {
            fieldKinds[i] = formFieldKinds[fieldStart + i];
            fieldValues[i] = "";
        }
        // fieldCount stays 0 until Search reads the entered text.
        fieldCount = 0;
        for (int i = fieldStart; i < fieldStart + 4; i++) {
            int kind = formFieldKinds[i];
            if (kind == 255) {
                break;
            }
            int labelId = fieldLabels[i];
            String label = BookReader.instance.getString(labelId);
            form.append(new TextField(label, "", 34, TextField.ANY));
        }
        form.addCommand(backCommand);
        form.addCommand(searchCommand);
        form.setCommandListener(this);
        push(form, 5, 0);
    }

    /**
     * Must run while the search form is on top. Text fields were appended in slot order, so the
     * i-th field's upper-cased text pairs with fieldKinds[i].
     */
    private void readFormFields() {
        Form form = (Form) screens[top];
        int itemCount = form.size();
        int fieldIndex = 0;

        for (int i = 0; i < itemCount; i++) {
            // At most four values are kept, matching the four field slots.
            if (fieldIndex >= 4) {
                break;
            }
            Item item = form.get(i);
            if (item instanceof TextField) {
                TextField field = (TextField) item;
                String text = field.getString().toUpperCase();
                fieldValues[fieldIndex] = text;
                fieldIndex += 1;
            }
        }

        fieldCount = fieldIndex;
    }

    /**
     * Uses the recycled form so a result screen and the "No records found" message can replace
     * each other in place.
     */
    private Displayable buildMessageForm(String message) {
        Form form = recycleForm();

        form.append(message);
        form.addCommand(newSearchCommand);
        form.addCommand(menuCommand);
        form.setCommandListener(this);
        form.setTitle("");

        return form;
    }

    /**
     * Maps the selected row to its item record through menuFirst. The action byte picks the
     * screen: 1 list, 2 submenu, 3 text whose body is the target string id, 4 image whose target
     * is a resource number, 5 search form. Other action values do nothing.
     */
    private void handleSelection(List menu, int menuIndex) {
        int selected = menu.getSelectedIndex();

        if (selected >= 0) {
            int actionIndex = menuFirst[menuIndex] + selected;
            int action = menuItemActions[actionIndex];

            switch (action) {
                case 1:
                    openList(menuItemTargets[actionIndex]);
                    break;
                case 2:
                    showMenu(menuItemTargets[actionIndex]);
                    break;
                case 3:
                    String caption = BookReader.instance.getString(menuItemLabels[actionIndex]);
                    String body = BookReader.instance.getString(menuItemTargets[actionIndex]);
                    showText(caption, body);
                    break;
                case 4:
                    String title = BookReader.instance.getString(menuItemLabels[actionIndex]);
                    int id = menuItemTargets[actionIndex];
                    showImage(title, id);
                    break;
                case 5:
                    showForm(menuItemTargets[actionIndex]);
                    break;
            }
        }
    }

    private void handleNavCommand(Command command, Displayable display, int listIndex) {
        if (command == nextPageCommand) {
            session.nextPage();
            Displayable form = buildList(listIndex);
            replace(form, 1, listIndex);
        }

        if (command == prevPageCommand) {
            session.prevPage();
            Displayable form = buildList(listIndex);
            replace(form, 1, listIndex);
        }

        if (command == List.SELECT_COMMAND || command == okCommand) {
            List list = (List) display;
            int selected = list.getSelectedIndex();
            int flags = session.getFlags();

            // Row 0 is the previous-page row only when flag 16 is clear, and the last row is the
            // next-page row only when flag 32 is clear.
            if (selected == 0 && (flags & 16) == 0) {
                session.prevPage();
                Displayable form = buildList(listIndex);
                replace(form, 1, listIndex);
            } else if (selected == list.size() - 1 && (flags & 32) == 0) {
                session.nextPage();
                Displayable form = buildList(listIndex);
                replace(form, 1, listIndex);
            } else {
                // Removing the leading row's offset gives the page-relative item; row 3 with a
                // leading row selects item 2.
                if ((flags & 16) == 0) {
                    selected -= 1;
                }
                if (selected >= 0) {
                    session.select(selected);
                    Displayable form = buildRecordForm(false);
                    // The record form sits in mode 0 directly above its list, which Back relies on
                    // to rebuild that list.
                    push(form, 0, 0);
                }
            }
        }
    }

    /**
     * Commands from a screen no longer on top only re-show the top screen. Otherwise every check
     * below runs for the one command: mode tests route list and menu selections, and the rest key
     * on which command object arrived.
     */
    public final void commandAction(Command command, Displayable display) {
        if (display != screens[top]) {
            Booklet.display.setCurrent(screens[top]);
            return;
        }

        int mode = modes[top];
        int index = indices[top];

        // Menu rows act only through the implicit list's SELECT_COMMAND.
        if (mode == 2 && command == List.SELECT_COMMAND) {
            List list = (List) display;
            handleSelection(list, index);
        }

        if (mode == 1) {
            handleNavCommand(command, display, index);
        }

        if (command == nextCommand) {
            session.nextRecord();
            Displayable form = buildRecordForm(false);
            replace(form, 0, 0);
        }

        if (command == prevCommand) {
            session.prevRecord();
            Displayable form = buildRecordForm(false);
            replace(form, 0, 0);
        }

        // The fields are read before the push below, while the search form is still the top entry.
        if (command == searchCommand) {
            readFormFields();
            if (session != null) {
                session.close();
            }
            session = BookReader.instance.newSearchSession(fieldCount, fieldKinds, fieldValues);
            if (((SearchSession) session).findNext()) {
                Displayable form = buildRecordForm(true);
                push(form, 0, 0);
            } else {
                Displayable form = buildMessageForm("No records found");
                push(form, 0, 0);
            }
        }

        // Drops the result screen and the search form under it and shows the screen below them;
        // with top 3, slots 3 and 2 are cleared and slot 1 is shown. top > 1 keeps the root in
        // place.
        if (command == menuCommand && top > 1) {
            screens[top] = null;
            top -= 1;
            Booklet.display.setCurrent(screens[top - 1]);
            screens[top] = null;
            top -= 1;
        }

        // Popping the result screen returns to the search form with its entered text still in
        // place.
        if (command == newSearchCommand) {
            pop();
        }

        // Continues the same search and swaps the top form in place.
        if (command == findNextCommand) {
            if (((SearchSession) session).findNext()) {
                Displayable form = buildRecordForm(true);
                replace(form, 0, 0);
            } else {
                Displayable form = buildMessageForm("No records found");
                replace(form, 0, 0);
            }
        }

        if (command == backCommand) {
            // Leaving a record form rebuilds the list beneath it from the session's current page
            // and position instead of reshowing the old list screen.
            if (mode == 0) {
                screens[top] = null;
                top -= 1;
                int listIndex = indices[top];
                Displayable list = buildList(listIndex);
                replace(list, 1, listIndex);
            } else {
                pop();
            }
        }

        if (command == exitCommand) {
            Booklet.midlet.notifyDestroyed();
        }
    }
}
