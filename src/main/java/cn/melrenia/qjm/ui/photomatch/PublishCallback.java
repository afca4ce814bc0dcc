/*
 * Moves the results of PhotoMatchPublishActivity's loads into its adapter. After a cached load, it
 * sets cachedItems as the whole list and, if the network is up and the cache holds the key, starts
 * a refresh. After a fetch, it appends fetchedItems. In both cases it records the adapter's row
 * count as totalCount.
 */
package cn.melrenia.qjm.ui.photomatch;

import cn.melrenia.qjm.adapter.photomatch.ListAdapter;
import cn.melrenia.qjm.bean.photomatch.PhotoMatch;
import cn.melrenia.qjm.ui.base.BaseListActivity;

class PublishCallback extends BaseListActivity<PhotoMatch, ListAdapter<PhotoMatch>>.PageCallback {

	final PhotoMatchPublishActivity outer;

	PublishCallback(PhotoMatchPublishActivity outer) 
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
			 // After cached rows are shown, a refresh replaces them with fresh data, but only when
			 // online, the key is cached and a load task exists.
			 if (outer.appContext.isNetworkConnected() && outer.dataCache.contains(outer.cacheKey)
                   )
             {
             	if ( outer.loadTask != null)
             	{
             		outer.dataLoader.refresh();
             	}
             }
		} 
		else 
		{
			outer.adapter.addItems(outer.fetchedItems);
		}
		
		// Set after either branch, so totalCount matches the rows now held by the adapter.
		outer.totalCount = outer.adapter.getDataCount();
	}

	@Override
	public void onError(Throwable error) 
	{
		super.onError(error);
	}
}
