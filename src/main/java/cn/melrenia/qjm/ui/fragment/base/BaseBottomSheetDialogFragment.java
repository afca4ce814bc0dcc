/*
 * Shows a subclass-chosen layout in a Material bottom sheet that opens fully expanded and keeps
 * its inflated view until the fragment is destroyed. onCreate applies the sheet style and fetches
 * the app context. onCreateView inflates the layout once, or detaches the cached copy, injects
 * views with xUtils and then calls initViews. onStart looks up the sheet container's
 * BottomSheetBehavior and attaches any stored callback, and the show listener then expands the
 * sheet. hideSheet and the optional close button both close the sheet through that behavior, so a
 * callback must be set before onStart to be attached.
 */
package cn.melrenia.qjm.ui.fragment.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;

import org.xutils.x;

/**
 * 自定义的底部弹窗抽象类
 */
public abstract class BaseBottomSheetDialogFragment extends BottomSheetDialogFragment {
    protected AppContext appContext;
    protected MaterialButton closeButton;
    protected TextView titleView;
    /**
     * Null until onStart, so every use is guarded.
     */
    protected BottomSheetBehavior<View> behavior;
    protected View rootView;
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback;

    @Override
    public @NonNull Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog bd = super.onCreateDialog(savedInstanceState);
        // 此处设置自动全展开显示
        bd.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The behavior is assigned in onStart; the guard covers a show event that arrives
                // before it.
                if (behavior != null) {
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        return bd;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置全局样式表扩展样式
        setStyle(STYLE_NORMAL, R.style.bottomsheetdialog_fragment);
        appContext = AppContext.getInstance();
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {
        // initViews runs on both branches, so on reuse its listeners are set again and the title
        // is cleared again.
        if (rootView != null) {
            //缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            // attachToRoot is false because the dialog adds the view itself.
            rootView = inflater.inflate(getLayoutId(), container, false);
            // Binds annotated fields of this instance, including subclass fields, to views inside
            // rootView before initViews runs.
            x.view().inject(this, rootView);
        }

        //初始化控件
        initViews(savedInstanceState);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the cache makes the next onCreateView inflate a fresh layout.
        rootView = null;
        if (behavior != null) {
            behavior.removeBottomSheetCallback(bottomSheetCallback);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // 获取弹窗内容容器对应的行为对象
        View bottomSheet = requireDialog().getWindow().findViewById(R.id.design_bottom_sheet);
        behavior = BottomSheetBehavior.from(bottomSheet);
        if (bottomSheetCallback != null) {
            behavior.addBottomSheetCallback(bottomSheetCallback);
        }
    }

    protected void hideSheet() {
        if (behavior != null) {
            // Making the dialog cancelable first lets the sheet be hidden, and moving it to
            // STATE_HIDDEN then closes it.
            setCancelable(true);
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * 获取布局文件Id的抽象函数
     *
     * @return Id值
     */
    protected abstract int getLayoutId();

    /**
     * 初始化布局控件
     */
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // Both btn_close and bottom_title are optional in the layout; if either is missing, its
        // setup is skipped.
        closeButton = rootView.findViewById(R.id.btn_close);
        MaterialButton btnCancel = this.closeButton;
        if (btnCancel != null) {
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideSheet();
                }
            });
        }

        titleView = rootView.findViewById(R.id.bottom_title);
        if (this.titleView != null) {
            // The title is blanked here, so subclasses set their own text after calling
            // super.initViews.
            this.titleView.setText("");
        }
    }

    /**
     * Sizes the whole hint in sp (dip flag true), independent of the field's own text size; for
     * example, sizeSp 12 gives a 12sp hint over every character of hintStr.
     */
    protected void setSizedHint(EditText editTextView, String hintStr, int sizeSp) {
        SpannableString ss = new SpannableString(hintStr);
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(sizeSp, true);
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannedString ret = new SpannedString(ss);
        editTextView.setHint(ret);
    }

    /**
     * 设置BottomSheetBehavior回调
     */
    public void setBottomSheetCallback(BottomSheetBehavior.BottomSheetCallback bottomSheetCallback) {
        // Only attached in onStart, so it has to be set before the sheet starts.
        this.bottomSheetCallback = bottomSheetCallback;
    }
}
