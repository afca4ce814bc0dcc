/*
 * Pushes loaded albums into the activity's adapter after the base callback has run: a full load
 * replaces the adapter's contents with items, and a further load appends pendingItems. It then
 * records the adapter's count as initialPage and shows the content. On error it calls onPageLoaded
 * before the base handling.
 */
package cn.melrenia.qjm.albums;

import adapters.AlbumAdapter;

import cn.melrenia.qjm.ui.base.BasePullRefreshActivity;

import models.Album;

class AlbumRequestCallback extends BasePullRefreshActivity<Album, AlbumAdapter<Album>>.RequestCallback {
    final MainActivity owner;

    AlbumRequestCallback(MainActivity activity) {
        activity.super();
        owner = activity;
    }

    @Override
    public void onSuccess(boolean more, boolean complete) {
        super.onSuccess(more, complete);
        if (!more) {
            owner.adapter.replaceAll(owner.items);
        } else {
            owner.adapter.addAll(owner.pendingItems);
        }
        // 刷新内容
        if (owner.items.size() != owner.adapter.getItemCount()) {
            owner.onPageRefreshed();
        }

        owner.initialPage = owner.adapter.getItemCount();
        owner.loadingLayout.showContent();
    }

    @Override
    public void onError(Throwable ex) {
        owner.onPageLoaded();
        super.onError(ex);
    }
}
