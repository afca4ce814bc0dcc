/*
 * Moves the results of PhotoMatchRankActivity's loads into its adapter, on the same pattern as the
 * publish callbacks. It also updates the footer when the adapter's row count differs from
 * cachedItems, and it shows the error view before the base error handling runs.
 */
package cn.melrenia.qjm.ui.photomatch;

import cn.melrenia.qjm.adapter.photomatch.RankAdapter;
import cn.melrenia.qjm.bean.photomatch.rank.RankItem;
import cn.melrenia.qjm.ui.base.BaseListActivity;

class RankCallback extends BaseListActivity<RankItem, RankAdapter<RankItem>>.PageCallback {

	final PhotoMatchRankActivity outer;

	RankCallback(PhotoMatchRankActivity outer) 
	{
		// The qualified super call ties this inner PageCallback to the given activity instance.
		outer.super();
		this.outer = outer;
	}

	@Override
	public void onLoaded(boolean isFetching, boolean isEmpty) 
	{
		super.onLoaded(isFetching, isEmpty);
		if (!isFetching) 
		{
			outer.adapter.setItems(outer.cachedItems);
			if (outer.appContext.isNetworkConnected()
					&& outer.dataCache.contains(outer.cacheKey)
					&& outer.recyclerView != null) {
				if (outer.loadTask != null) {
					outer.dataLoader.refresh();
				}
			}
		} 
		else 
		{
			outer.adapter.addItems(outer.fetchedItems);

		}
		// After a fetch, onFetched has emptied cachedItems, so any rows in the adapter make the
		// two counts differ and the footer is updated.
		if(outer.cachedItems.size() != outer.adapter.getDataCount()){
			outer.updateFooter();
		}
		outer.totalCount = outer.adapter.getDataCount();
	}

	@Override
	public void onError(Throwable error) {
		// The error view is shown first, then the base class handles the error.
		outer.showError();
		super.onError(error);

	}

}
