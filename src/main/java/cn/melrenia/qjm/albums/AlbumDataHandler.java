/*
 * Copies a loaded AlbumList into the activity that encloses it as an inner DataHandler: handleData
 * swaps in a full result as items and empties pendingItems, while loadMore puts only the new batch
 * in pendingItems and leaves items as they were.
 */
package cn.melrenia.qjm.albums;

import adapters.AlbumAdapter;

import cn.melrenia.qjm.ui.base.BasePullRefreshActivity;

import models.Album;
import models.AlbumList;

import results.LoadResult;

class AlbumDataHandler extends BasePullRefreshActivity<Album, AlbumAdapter<Album>>.DataHandler {
    final MainActivity owner;

    AlbumDataHandler(MainActivity activity) {
        activity.super();
        owner = activity;
    }

    @Override
    protected void loadMore(Object data) {
        LoadResult other = (AlbumList) data;
        owner.pendingItems.clear();
        owner.pendingItems.addAll(other.getList());
    }

    @Override
    protected void handleData(Object data) {
        LoadResult other = (AlbumList) data;
        owner.items.clear();
        owner.pendingItems.clear();
        owner.items.addAll(other.getList());
    }
}
