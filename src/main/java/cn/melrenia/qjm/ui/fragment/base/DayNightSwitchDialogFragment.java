/*
 * Lets the user choose between following the system, daylight and dark display modes. initViews
 * sets the title, finds the three buttons and puts a check icon on the current mode. Each button
 * stores its mode, moves the check, applies the mode app-wide and then closes the sheet.
 */
package cn.melrenia.qjm.ui.fragment.base;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.melrenia.qjm.R;

import com.google.android.material.button.MaterialButton;

import theme.ThemeConfig;

/**
 * 昼夜模式切换窗口
 */
public class DayNightSwitchDialogFragment extends BaseBottomSheetDialogFragment {
    private MaterialButton followedButton;
    private MaterialButton daylightButton;
    private MaterialButton nightButton;

    @Override
    protected int getLayoutId() {
        return R.layout.day_night_switch_fragment;
    }

    /**
     * 更新选中图标
     */
    private void updateIcons() {
        // Exactly one of the three buttons carries the check icon, and the other two have their
        // icons cleared.
        ThemeConfig.DayNightMode currentMode = appContext.getDayNightMode();
        switch (currentMode) {
            case DARK: {
                nightButton.setIconResource(R.drawable.ic_check_32);
                followedButton.setIcon(null);
                daylightButton.setIcon(null);
                break;
            }
            case DAYLIGHT: {
                followedButton.setIcon(null);
                nightButton.setIcon(null);
                daylightButton.setIconResource(R.drawable.ic_check_32);
                break;
            }
            // FOLLOW_SYS and any unexpected value both mark the follow-system button.
            case FOLLOW_SYS:
            default:
                followedButton.setIconResource(R.drawable.ic_check_32);
                nightButton.setIcon(null);
                daylightButton.setIcon(null);
                break;
        }
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // Calling super first finds closeButton and titleView and blanks the title before this
        // title is set.
        super.initViews(savedInstanceState);

        if (this.titleView != null) {
            this.titleView.setText("深色/夜间模式设置");
        }

        followedButton = rootView.findViewById(R.id.btn_followed);
        daylightButton = rootView.findViewById(R.id.btn_daylight);
        nightButton = rootView.findViewById(R.id.btn_night);
        updateIcons();

        followedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appContext.setDayNightMode(ThemeConfig.DayNightMode.FOLLOW_SYS);
                updateIcons();
                appContext.applyDayNightMode();
                // Closing goes through the close button's listener, which calls hideSheet.
                closeButton.performClick();
            }
        });

        daylightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appContext.setDayNightMode(ThemeConfig.DayNightMode.DAYLIGHT);
                updateIcons();
                appContext.applyDayNightMode();
                closeButton.performClick();
            }
        });

        nightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appContext.setDayNightMode(ThemeConfig.DayNightMode.DARK);
                updateIcons();
                appContext.applyDayNightMode();
                closeButton.performClick();
            }
        });
    }
}
