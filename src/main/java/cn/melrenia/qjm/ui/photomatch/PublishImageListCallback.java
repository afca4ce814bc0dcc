/*
 * Moves the results of PhotoMatchPublishImageListActivity's loads into its adapter. Cached results
 * replace the list and, if the device is online, the key is cached and the recycler view exists, a
 * refresh follows. Fetched results are appended. totalCount then takes the adapter's row count.
 */
package cn.melrenia.qjm.ui.photomatch;

import cn.melrenia.qjm.adapter.photomatch.ImageListAdapter;
import cn.melrenia.qjm.bean.photomatch.image.ImageBean;
import cn.melrenia.qjm.ui.base.BaseListActivity;

class PublishImageListCallback extends BaseListActivity<ImageBean, ImageListAdapter<ImageBean>>.PageCallback {

	final PhotoMatchPublishImageListActivity outer;

	PublishImageListCallback(PhotoMatchPublishImageListActivity outer) 
	{	outer.super();
		this.outer = outer;
	}

	@Override
	public void onLoaded(boolean isFetching, boolean isEmpty) 
	{
		super.onLoaded(isFetching, isEmpty);
		if (!isFetching) 
		{
			outer.adapter.setItems(outer.cachedItems);
			 // Unlike the plain publish callback, this also requires recyclerView to be non-null
			 // before it triggers a refresh.
			 if (outer.appContext.isNetworkConnected() && outer.dataCache.contains(outer.cacheKey)
                    && outer.recyclerView != null)
             {
             	if ( outer.loadTask != null)
             	{
             		outer.dataLoader.refresh();
             	}
             }
		} 
		else 
		{
			// Fetched rows follow those shown; a refresh has emptied the list before.
			outer.adapter.addItems(outer.fetchedItems);
			
		}
		// Updated in both branches, so the count always reflects the adapter after this load.
		outer.totalCount = outer.adapter.getDataCount();
	}

	@Override
	public void onError(Throwable error) {
		super.onError(error);
	}

}
