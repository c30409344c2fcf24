/**
 * Steps through the main record store "/1" to each record whose text of kinds[i], upper-cased,
 * contains values[i] for every field i < count. An empty value matches any record.
 */
public final class SearchSession extends PageSession {
    private int count;
    private int[] kinds;
    private String[] values;

    public SearchSession(int kindCount, int[] viewTypes) {
        super(kindCount, viewTypes);
    }

    public final void startSearch(int count, int[] kinds, String[] values) {
        open(1, 1);
        this.count = count;
        this.kinds = kinds;
        this.values = values;
        current = -1;
    }

    /**
     * Moves to the next hit after the current record. Once none is left it stays on the last record,
     * so every later call finds none too.
     */
    public final boolean findNext() {
        for (int r = current + 1; r < recordCount; r++) {
            moveTo(r);
            if (matches()) {
                return true;
            }
        }
        return false;
    }

    private boolean matches() {
        for (int i = 0; i < count; i++) {
            if (getText(kinds[i]).toUpperCase().indexOf(values[i]) < 0) {
                return false;
            }
        }
        return true;
    }
}
