import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * One open record store, read whole by open and shown a page of records at a time. The store holds
 * an unsigned short record count, then per record a byte layout index and one value per item kind:
 * a short image resource id where the view type is 8 (0: no image), else a UTF string ("": none).
 */
public class PageSession {
    public int recordCount;
    public int listPosition;
    protected int current;
    private int kindCount;
    private int[] viewTypes;
    private int pageSize;
    private int[] layouts;
    private String[][] texts;
    private int[][] imageIds;

    public PageSession(int kindCount, int[] viewTypes) {
        this.kindCount = kindCount;
        this.viewTypes = viewTypes;
    }

    /**
     * Reads the store "/start"; mode is the number of records one list page shows.
     */
    public final void open(int start, int mode) {
        pageSize = mode;
        DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(BookReader.resourcePath(start)));
        try {
            recordCount = stream.readUnsignedShort();
            layouts = new int[recordCount];
            texts = new String[recordCount][kindCount];
            imageIds = new int[recordCount][kindCount];
            for (int r = 0; r < recordCount; r++) {
                layouts[r] = stream.readByte();
                for (int kind = 0; kind < kindCount; kind++) {
                    if (viewTypes[kind] == 8) {
                        imageIds[r][kind] = stream.readShort();
                    } else {
                        texts[r][kind] = stream.readUTF();
                    }
                }
            }
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        moveTo(0);
    }

    public final void close() {
        layouts = null;
        texts = null;
        imageIds = null;
    }

    protected final void moveTo(int index) {
        current = index;
        listPosition = index % pageSize;
    }

    private int pageFirst() {
        return current - listPosition;
    }

    public final int getRecordIndex() {
        return current;
    }

    /**
     * 4 no previous record, 8 no next record, 16 no earlier page, 32 no later page.
     */
    public final int getFlags() {
        int first = pageFirst();
        int flags = 0;
        if (current <= 0) {
            flags |= 4;
        }
        if (current >= recordCount - 1) {
            flags |= 8;
        }
        if (first <= 0) {
            flags |= 16;
        }
        if (first + pageSize >= recordCount) {
            flags |= 32;
        }
        return flags;
    }

    public final String[] getListItems(int kind) {
        int first = pageFirst();
        int count = Math.min(pageSize, recordCount - first);
        String[] items = new String[count];
        for (int i = 0; i < count; i++) {
            items[i] = texts[first + i][kind];
        }
        return items;
    }

    public final void select(int row) {
        moveTo(pageFirst() + row);
    }

    public final void nextRecord() {
        moveTo(current + 1);
    }

    public final void prevRecord() {
        moveTo(current - 1);
    }

    public final void nextPage() {
        moveTo(pageFirst() + pageSize);
    }

    public final void prevPage() {
        moveTo(pageFirst() - pageSize);
    }

    public final int getLayoutIndex() {
        return layouts[current];
    }

    public final String getText(int kind) {
        return texts[current][kind];
    }

    public final boolean isMissing(int kind) {
        if (viewTypes[kind] == 8) {
            return imageIds[current][kind] == 0;
        }
        return "".equals(texts[current][kind]);
    }

    public final Image getImage(int kind) {
        try {
            return Image.createImage(BookReader.resourcePath(imageIds[current][kind]));
        } catch (IOException e) {
            return null;
        }
    }
}
