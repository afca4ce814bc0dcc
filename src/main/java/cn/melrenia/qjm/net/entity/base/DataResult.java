package cn.melrenia.qjm.net.entity.base;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a list the service answers.
 */
public class DataResult<T> {
    /**
     * The list is final and filled in place. Readers such as ApiResult.read add to getList() and
     * never replace it.
     */
    protected final List<T> list = new ArrayList<>();

    public List<T> getList() {
        return list;
    }
}
