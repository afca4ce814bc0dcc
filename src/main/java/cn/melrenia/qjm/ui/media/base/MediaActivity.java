/*
 * Opens a station screen. onCreate reads the channel and programme from the intent extras,
 * registers the activity with the shared playlist manager, and puts a ChannelPlayListFragment in
 * the play-list slot, telling it the channel id and whether the channel is video. That fragment
 * talks back through the main-thread handler. A loaded list goes to onPlaylistLoaded, which picks
 * the item to start on and hands the list to the manager. A tapped row goes to onSelectIndex,
 * which plays it. The listener registration is undone in onDestroy.
 */
package cn.melrenia.qjm.ui.media.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.bean.media.play.PlayItem;
import cn.melrenia.qjm.bean.media.play.PlayListResult;
import cn.melrenia.qjm.ui.base.BaseActivity;
import cn.melrenia.qjm.ui.base.BaseFragment;
import cn.melrenia.qjm.ui.fragment.media.ChannelPlayListFragment;
import cn.melrenia.qjm.ui.media.playlist.PlaylistManager;
import cn.melrenia.qjm.ui.media.service.PlayService;

import com.devbrackets.android.playlistcore.listener.PlaylistListener;

import java.util.List;

/**
 * A radio or TV station: its play list (extras "cid", "pid", "isvideo", "liveurl",
 * "channelname", "programname") under the player. The play-list fragment posts each loaded list
 * to {@link #getHandler()} (what 1) and a tapped row (what 2, its position).
 */
public abstract class MediaActivity extends BaseActivity implements PlaylistListener<PlayItem> {

    /** Connects the screen to the play service. */
    public class ServiceConnector {
        public void connect() {
            startService(new Intent(MediaActivity.this, PlayService.class));
        }
    }

    protected PlaylistManager playlistManager;
    protected final ServiceConnector serviceConnector = new ServiceConnector();
    protected String channelName;
    protected String programName;
    protected String liveUrl;
    protected int selectedIndex;
    protected int cid;
    protected int pid;
    protected boolean isVideo;

    /**
     * Bound to the main looper, so both messages are handled on the UI thread whichever thread
     * posts them; a what-1 message with no obj is ignored.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            if (msg.what == 1 && msg.obj != null) {
                PlayListResult<PlayItem> list = (PlayListResult<PlayItem>) msg.obj;
                onPlaylistLoaded(list.getList(), list.getSelectedListener());
            } else if (msg.what == 2) {
                // For what 2, msg.obj must be the row position as an Integer.
                onSelectIndex((Integer) msg.obj);
            }
        }
    };

    public Handler getHandler() {
        return handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        cid = intent.getIntExtra("cid", 0);
        pid = intent.getIntExtra("pid", 0);
        // The extra is an int flag: only 1 means video, and a missing extra counts as audio.
        isVideo = intent.getIntExtra("isvideo", 0) == 1;
        liveUrl = intent.getStringExtra("liveurl");
        channelName = intent.getStringExtra("channelname");
        programName = intent.getStringExtra("programname");
        // The manager is set up before the fragment that feeds it is added.
        setupPlaylistManager();
        Bundle args = new Bundle();
        args.putInt("logicID", cid);
        args.putInt("isvideo", isVideo ? 1 : 0);
        fm.beginTransaction().replace(R.id.play_list_content, BaseFragment.newInstance(this, ChannelPlayListFragment.class, args)).commit();
    }

    protected void setupPlaylistManager() {
        playlistManager = AppContext.getPlaylistManager();
        playlistManager.registerPlaylistListener(this);
    }

    /** Plays the programme at that position of the list. */
    protected void onSelectIndex(int index) {
        selectedIndex = index;
        playlistManager.play(index, false);
    }

    /** Takes a loaded play list; true when it has a programme to play. */
    public boolean onPlaylistLoaded(List<PlayItem> items, PlayListResult.OnPlayItemSelectedListener itemSelectedListener) {
        if (items.isEmpty()) {
            return false;
        }
        // Starts from the listener's index, capped at the last item; for example, index 7 in a
        // 5-item list gives 4.
        selectedIndex = Math.min(itemSelectedListener.getSelectedIndex(), items.size() - 1);
        for (int i = 0; i < items.size(); i++) { // the programme the screen was opened for, if listed
            // When several items carry that id, the last one wins.
            if (items.get(i).getId() == pid) {
                selectedIndex = i;
            }
        }
        // programName follows the chosen item, replacing the value taken from the extra.
        programName = items.get(selectedIndex).getTitle();
        // Hands the whole list and the chosen position to the shared manager.
        playlistManager.setParameters(items, selectedIndex);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, so the shared manager does not keep calling a
        // destroyed activity.
        playlistManager.unRegisterPlaylistListener(this);
        super.onDestroy();
    }
}
