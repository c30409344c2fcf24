/*
 * Reads the packaged binary data resource and holds the shared string table and per-kind view
 * types. openResource opens resource "/0", checks its header and returns the short that follows.
 * It leaves the stream positioned for load, which must run afterwards and reads the remaining
 * tables in sequence. load hands the navigation tables to ScreenNavigator.instance, so a navigator
 * must already exist. The session factories give each new session the kind count and view-type
 * table.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class BookReader {
    public static BookReader instance;
    private String[] strings;
    private int kindCount;
    private int[] viewTypes;
    private DataInputStream input = null;

    public BookReader() {
        instance = this;
    }

    /**
     * Builds a classpath-absolute resource name from the number, e.g. 12 gives "/12"; openResource
     * uses index 0 for the data file.
     */
    public static final String resourcePath(int index) {
        return (new StringBuffer()).append("/").append(String.valueOf(index)).toString();
    }

    public final PageSession newPageSession(int start, int mode) {
        PageSession session = new PageSession(kindCount, viewTypes);
        session.open(start, mode);
        return session;
    }

    public final PageSession newSearchSession(int count, int[] kindTable, String[] values) {
        SearchSession session = new SearchSession(kindCount, viewTypes);
        session.startSearch(count, kindTable, values);
        return session;
    }

    public final String getString(int index) {
        return strings[index];
    }

    private void readStrings(DataInputStream stream) throws IOException {
        short count = stream.readShort();
        strings = new String[count];
        for (int i = 0; i < count; i++) {
            strings[i] = stream.readUTF();
        }
    }

    private void readViewTypes(DataInputStream stream) throws IOException {
        // kindCount is a signed byte; the table maps each item kind to a view type that decides
        // how a value is rendered.
        kindCount = stream.readByte();
        viewTypes = new int[kindCount];
        for (int i = 0; i < kindCount; i++) {
            viewTypes[i] = stream.readByte();
        }
    }

    public final int openResource() {
        int id = -1;
        // The stream is kept in a field so load can continue reading from just after the header.
        input = new DataInputStream(this.getClass().getResourceAsStream(resourcePath(0)));
        try {
            int magic = input.readInt();
            // A header mismatch ends the VM immediately rather than returning an error id.
            if (magic != 0x01234567) {
                System.exit(-1);
            }
            // -1 stays the result when reading fails; Booklet shows a splash only for a positive
            // id.
            id = input.readShort();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return id;
    }

    /**
     * The read order must match the file layout exactly: view types, layouts, list tables, menus,
     * two shorts that are read and discarded, form tables, then strings. Each reader continues
     * where the previous one stopped.
     */
    public final void load() {
        try {
            readViewTypes(input);
            ScreenNavigator.instance.viewTypes = viewTypes;
            ScreenNavigator.instance.readLayouts(input);
            ScreenNavigator.instance.readListTables(input);
            ScreenNavigator.instance.readMenus(input);
            input.readShort();
            input.readShort();
            ScreenNavigator.instance.readFormTables(input);
            readStrings(input);
            input.close();
            // Once closed, the stream reference is dropped, so openResource must run again before
            // another load.
            input = null;
        } catch (IOException e1) {
            e1.printStackTrace();
            System.exit((-1));
        }
    }
}
