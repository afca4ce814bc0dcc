/*
 * Plays a radio station from a playlist and mirrors the playback state in the UI: a ripple
 * animation, a loading spinner and a single play/pause button. Station and program names, the
 * selected index and the playlist manager come from MediaActivity. The service connects on each
 * onStart, and the current item and state are replayed on each onResume. After that, state changes
 * from the playlist manager drive onPlaybackStateChanged, which swaps between the idle and loading
 * views. A STOPPED state closes the screen.
 */
package cn.melrenia.qjm.ui.media;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.bean.media.play.PlayItem;
import cn.melrenia.qjm.bean.media.play.PlayListResult;
import cn.melrenia.qjm.ui.media.base.MediaActivity;
import cn.melrenia.qjm.util.EventUtil;

import com.devbrackets.android.playlistcore.service.PlaylistServiceCore;
import com.skyfishjy.library.RippleBackground;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AudioStationPlay_JcPlayerActivity extends MediaActivity {
    @ViewInject(R.id.rippleContent)
    private RippleBackground rippleBackground;

    @ViewInject(R.id.btn_play_pause)
    private ImageButton playPauseButton;

    @ViewInject(R.id.btn_pre)
    private ImageButton previousButton;

    @ViewInject(R.id.btn_next)
    private ImageButton nextButton;

    @ViewInject(R.id.player_loading)
    private ProgressBar loadingView;

    @ViewInject(R.id.curr_program)
    private TextView programText;

    @ViewInject(R.id.channel_name)
    private TextView channelText;

    /**
     * 恢复当前播放项与播放状态
     */
    private void restorePlaybackState() {
        // This replays the current item through onItemChanged, the same path a live change would
        // take. Here that method does nothing but return true.
        com.devbrackets.android.playlistcore.data.PlaylistItemChange<PlayItem> item = playlistManager.getCurrentItemChange();
        if (item != null) {
            onItemChanged(item.getCurrentItem(), item.hasNext(), item.hasPrevious());
        }

        // STOPPED is skipped because onPlaybackStateChanged finishes the activity on STOPPED.
        // Without the check, resuming before playback ever started would close the screen
        // immediately.
        PlaylistServiceCore.PlaybackState state = playlistManager.getCurrentPlaybackState();
        if (state != PlaylistServiceCore.PlaybackState.STOPPED) {
            onPlaybackStateChanged(state);
        }
    }

    @Override
    protected void setupPlaylistManager() {
        super.setupPlaylistManager();
        playlistManager.setAllowedMediaType(1);
        setupControls();
    }

    protected void setupControls() {
        // Only play/pause is offered. The previous and next buttons are hidden here, and every
        // state view hides them again.
        previousButton.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.INVISIBLE);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playlistManager.invokePausePlay();
            }
        });

    }


    /**
     * This is shown while playing or paused: the ripple animates, and the spinner is hidden.
     */
    public void showIdleState() {
        playPauseButton.setVisibility(View.VISIBLE);

        previousButton.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.INVISIBLE);
        rippleBackground.startRippleAnimation();
        loadingView.setVisibility(View.INVISIBLE);
    }

    protected void connectService() {
        serviceConnector.connect();
    }

    /**
     * This is shown while seeking: the ripple stops, and the spinner appears next to the
     * play/pause button.
     */
    public void showLoadingState() {
        rippleBackground.stopRippleAnimation();
        playPauseButton.setVisibility(View.VISIBLE);

        previousButton.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        EventUtil.onEvent(this,"qjm_app_media_play");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set and the @ViewInject fields are filled before super.onCreate. That way
        // the buttons and text views already exist if the base class starts the playlist setup
        // during its own onCreate.
        setContentView(R.layout.audio_station_main);
        x.view().inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        rippleBackground.stopRippleAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        restorePlaybackState();
    }

    @Override
    protected void onStart() {
        super.onStart();

        connectService();
    }

    @Override
    public boolean onPlaybackStateChanged(@NonNull PlaylistServiceCore.PlaybackState playbackState) {
        // The idle view is shared by PLAYING and PAUSED. Only the icon differs: PLAYING shows the
        // pause icon, PAUSED shows the play icon.
        switch (playbackState) {
            case STOPPED:
                finish();
                break;
            case SEEKING:
                showLoadingState();
                break;
            case PLAYING:
                showIdleState();
                updatePlayButton(true);
                break;

            case PAUSED:
                showIdleState();
                updatePlayButton(false);
                break;
            case PREPARING:
                // While preparing, the button is hidden so it can't be pressed. It becomes visible
                // again in the next PLAYING, PAUSED or SEEKING state.
                playPauseButton.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
        return true;
    }


    @Override
    public boolean onPlaylistLoaded(List<PlayItem> p, PlayListResult.OnPlayItemSelectedListener itemSelectedListener) {
        boolean t = super.onPlaylistLoaded(p,itemSelectedListener);

        channelText.setText(channelName);
        programText.setText(programName);

        // Playback of selectedIndex starts only when the base class accepts the list. The names
        // are shown either way, and this method always returns true.
        if(t){
            onSelectIndex(selectedIndex);
        }
        return true;
    }

    /**
     * Updates the play/pause button to either the play or pause icon
     *
     * @param forPause If true the icon chosen should represent a pause action
     */
    private void updatePlayButton(boolean forPause) {
        // forPause is true while playing, so the button offers pause. Otherwise it offers play.
        int resId = (forPause ? R.drawable.btn_player_pause_selector : R.drawable.btn_player_play_selector);

        playPauseButton.setImageResource(resId);
    }


    @Override
    public boolean onItemChanged(@Nullable PlayItem item, boolean hasNext, boolean hasPrevious) {
        // Item changes don't alter the UI here. The channel and program text are set only when the
        // playlist loads.
        return true;
    }
}
