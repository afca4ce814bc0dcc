/*
 * Lists the launcher's screens by name and opens the one tapped. NAMES and SCREENS are parallel
 * arrays, so a tapped position picks both the title and the class. The day-night entry is a dialog
 * fragment and is shown over this screen; every other entry starts its activity with the same
 * extras.
 */
package cn.melrenia.qjm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.ui.base.BaseActivity;
import cn.melrenia.qjm.ui.commreport.CommUserReportActivity;
import cn.melrenia.qjm.ui.fragment.base.DayNightSwitchDialogFragment;
import cn.melrenia.qjm.ui.media.MediaLivePlayActivity;
import cn.melrenia.qjm.ui.media.MediaTvPlayIndexActivity;
import cn.melrenia.qjm.ui.media.MediaVodPlayActivity;

/**
 * The launcher: lists the screens that start without an item and opens the one tapped.
 */
public class Main extends BaseActivity {

    private static final String[] NAMES = {"登录", "记者投稿", "我要爆料", "选择城市", "深色模式", "直播", "电视", "点播"};
    /**
     * Must keep the order and length of NAMES, since one position indexes both arrays.
     */
    private static final Class<?>[] SCREENS = {UserLogin.class, ReporterReport.class, CommUserReportActivity.class,
            cn.melrenia.qjm.compotent.selectcity.MainActivity.class, DayNightSwitchDialogFragment.class,
            MediaLivePlayActivity.class, MediaTvPlayIndexActivity.class, MediaVodPlayActivity.class};

    /** The news catalog and the on-demand set that the TV and on-demand screens list. */
    private static final int NEWS_CATALOG = 1;
    private static final int VOD_SET = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        ListView list = findViewById(R.id.main_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, NAMES));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A dialog fragment cannot be started as an activity, so it is shown through the
                // fragment manager that BaseActivity sets up in onCreate.
                if (SCREENS[position] == DayNightSwitchDialogFragment.class) {
                    new DayNightSwitchDialogFragment().show(fm, "daynight");
                } else {
                    // The tapped name becomes the window title, and the catalog and set ids are
                    // sent alike to whichever screen opens.
                    startActivity(new Intent(Main.this, SCREENS[position]).putExtra("windowtitle", NAMES[position])
                            .putExtra("logicID", NEWS_CATALOG).putExtra("workmarkid", VOD_SET));
                }
            }
        });
    }
}
