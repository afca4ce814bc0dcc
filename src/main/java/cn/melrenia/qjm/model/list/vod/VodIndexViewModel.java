package cn.melrenia.qjm.model.list.vod;

/**
 * The view model of the TV index's on-demand list.
 */
public class VodIndexViewModel extends VodListViewModel {

    /**
     * Parses the same way as VodListViewModel; only the action differs.
     */
    @Override
    protected String getAction() {
        return "json|tvvodlist";
    }
}
