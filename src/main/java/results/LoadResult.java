package results;

import java.util.ArrayList;
import java.util.List;

/**
 * A loaded page: its items, and the code the loader sends as the message's what (1, loaded).
 */
public abstract class LoadResult {
    /**
     * Each result has one list. getList hands back this same list, not a copy, so callers fill it
     * directly.
     */
    private final List list = new ArrayList();

    public int getCode() {
        // Every result reports 1.
        return 1;
    }

    public List getList() {
        return list;
    }
}
