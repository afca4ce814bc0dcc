package cn.melrenia.qjm.ui.base;

/**
 * Where a web page's load is.
 */
public enum WebViewState {
    /**
     * LOADING is set before a load starts, and the page's client then reports one of the other
     * two.
     */
    LOADING, DATA_LOAD_SUCCESS, DATA_LOAD_FAIL
}
