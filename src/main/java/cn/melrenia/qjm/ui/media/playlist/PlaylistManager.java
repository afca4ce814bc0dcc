/*
 * Ties the playlist library's base manager to this app: it names the application instance the
 * manager runs in and PlayService as the service that plays its PlayItems.
 */
package cn.melrenia.qjm.ui.media.playlist;

import android.app.Application;
import android.app.Service;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.bean.media.play.PlayItem;
import cn.melrenia.qjm.ui.media.service.PlayService;

import com.devbrackets.android.playlistcore.manager.BasePlaylistManager;

/**
 * The app's playlist, played by PlayService.
 */
public class PlaylistManager extends BasePlaylistManager<PlayItem> {

    @Override
    protected Application getApplication() {
        return AppContext.getInstance();
    }

    @Override
    protected Class<? extends Service> getMediaServiceClass() {
        return PlayService.class;
    }
}
