package cn.melrenia.qjm.ui.photomatch;

import cn.melrenia.qjm.adapter.photomatch.ImageListAdapter;
import cn.melrenia.qjm.bean.photomatch.image.ImageBean;
import cn.melrenia.qjm.ui.base.BaseListActivity;

/**
 * Loads cached rows first and then, when online, refreshes them from the network.
 */
class ImageListCallback extends BaseListActivity<ImageBean, ImageListAdapter<ImageBean>>.PageCallback {

	final PhotoMatchPublishImageListActivity outer;

	ImageListCallback(PhotoMatchPublishImageListActivity outer) 
	{	outer.super();
		this.outer = outer;
	}

	@Override
	public void onLoaded(boolean isFetching, boolean isEmpty) 
	{
		super.onLoaded(isFetching, isEmpty);
		if (!isFetching) 
		{
			outer.adapter.setCachedItems(outer.cachedItems);
			 // This refreshes only when online, the cache entry exists and the list view is
			 // present.
			 if (outer.appContext.isNetworkConnected() && outer.dataCache.exists(outer.cacheKey)
                    && outer.listView != null)
             {
             	if ( outer.loadTask != null)
             	{
             		outer.dataLoader.refresh();
             	}
             }
		} 
		else 
		{
			// Fetched rows replace the adapter contents wholesale.
			outer.adapter.setItems(outer.fetchedItems);
			
		}
		outer.totalCount = outer.adapter.getCount();
	}

	@Override
	public void onError(Throwable error) {
		super.onError(error);
	}

}
