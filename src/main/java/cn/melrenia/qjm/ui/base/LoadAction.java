package cn.melrenia.qjm.ui.base;

/**
 * Why a list loads: its first load, a pull to refresh, the next page, or a tab scrolled to.
 */
public enum LoadAction {
    /**
     * ACTION_LOADMORE asks for the next page; the other three load the list anew.
     */
    ACTION_INIT, ACTION_REFRESH, ACTION_LOADMORE, ACTION_SCROLL_TAB
}
