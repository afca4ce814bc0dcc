/*
 * Bottom-sheet menu for a long-pressed image, shown as a one-row list with QR detection,
 * open-image and cancel actions. A caller posts the image URL into imageUrlData, and the observer
 * starts a background thread. That thread loads the bitmap, scans it for QR codes with HMS Scan
 * Kit, stores the decoded strings and sends a message to a main-looper handler. The handler
 * updates the single ScanState and refreshes the row. While scanning, the row shows a disabled
 * loading button; success leaves the button clickable, and failure hides it.
 */
package cn.melrenia.qjm.ui.fragment.bottomsheet;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.common.CommonUtils;
import cn.melrenia.qjm.common.ImageLoader;
import cn.melrenia.qjm.common.WebActions;
import cn.melrenia.qjm.ui.fragment.base.BaseBottomSheetDialogFragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.huawei.hms.ml.scan.HmsScanBase;

import decoration.LineDivider;

import java.util.ArrayList;
import java.util.List;

import viewholder.PictureMenuHolder;

/**
 * 图片长摁操作菜单
 */
public class WebPictureLongClickMenuFragment extends BaseBottomSheetDialogFragment {
    /**
     * Observed with this fragment as the lifecycle owner, so a URL posted before the views exist
     * is still delivered once the fragment is active.
     */
    private final MutableLiveData<String> imageUrlData = new MutableLiveData<>();
    private Thread scanThread;
    private Handler handler;
    /**
     * Written on the scan thread and read on the main thread when the QR button is clicked; a
     * failure message sets it to null.
     */
    private String[] scanResults;
    private RecyclerView recyclerView;
    /**
     * Read later for "img_url" when the open-image button is clicked.
     */
    private Bundle args;

    /**
     * Row states indexed by adapter position; the handler only changes index 0.
     */
    private List<ScanState> itemStates = new ArrayList<>(1);

    @Override
    protected int getLayoutId() {
        return R.layout.web_picture_longclick_menu;
    }

    public MutableLiveData<String> getImageUrlData() {
        return imageUrlData;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        args = getArguments();
        if (args == null && savedInstanceState != null) {
            args = savedInstanceState;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 结束正在执行的任务
        try {
            // Exceptions are ignored, for example when no scan was ever started; removing pending
            // messages keeps the handler from touching the list after destroy.
            scanThread.interrupt();
            scanThread = null;
            handler.removeCallbacksAndMessages(null);
            handler = null;
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        recyclerView = rootView.findViewById(R.id.lvList);
        // 默认也就是LinearLayoutManager.VERTICAL，可以不写
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // 分隔线
        recyclerView.addItemDecoration(new LineDivider(getContext(), 1));

        // The first state is visible and scanning, so the row shows loading until a result
        // arrives.
        itemStates.add(new ScanState());
        final PictureAdapter adapter = new PictureAdapter();
        recyclerView.setAdapter(adapter);

        // Bound to the main looper so that notifyItemChanged runs on the UI thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // what 1 means at least one QR code was decoded; any other value hides the button
                // and drops the results.
                if (msg.what == 1) {
                    itemStates.get(0).scanning = false;
                    itemStates.get(0).visible = true;
                } else {
                    itemStates.get(0).scanning = false;
                    itemStates.get(0).visible = false;
                    scanResults = null;
                }
                // 通知Item刷新
                adapter.notifyItemChanged(0);
            }
        };

        imageUrlData.observe(this, new Observer<String>() {
            @Override
            public void onChanged(final String url) {
                // The message is obtained on the main thread; the worker fills in what and sends
                // it.
                final Message msg = handler.obtainMessage();
                // A null or empty URL skips the scan and sends 0 at once, which hides the QR
                // button.
                if (!CommonUtils.isEmpty(url)) {
                    scanThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Loaded on the worker thread, off the main thread.
                                Bitmap bitmap = ImageLoader.loadBitmap(url, true);
                                // 设置分析器模式
                                HmsScanAnalyzerOptions options = new
                                        HmsScanAnalyzerOptions.Creator()
                                        .setViewType(1)
                                        .setHmsScanTypes(HmsScanBase.QRCODE_SCAN_TYPE)
                                        .setPhotoMode(true).create();
                                //扫描bitmap图片
                                HmsScan[] hmsScans = ScanUtil.decodeWithBitmap(getContext(), bitmap, options);
                                // The options limit decoding to QR codes in photo mode; for
                                // example, two codes found give a two-element scanResults in
                                // decode order and what 1.
                                if (hmsScans != null && hmsScans.length > 0) {
                                    scanResults = new String[hmsScans.length];
                                    for (int q = 0; q < hmsScans.length; ++q) {
                                        scanResults[q] = hmsScans[q].originalValue;
                                    }

                                    msg.what = 1;
                                } else {
                                    msg.what = 0;
                                }
                            } catch (Exception ex) {
                                // Pending messages are cleared here, but msg has not been queued
                                // yet, so it is still sent below with what 0.
                                msg.what = 0;
                                ex.printStackTrace();

                                try {
                                    handler.removeCallbacksAndMessages(null);
                                    scanThread.interrupt();
                                    scanThread = null;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Reached on every path through run, so the row always leaves its
                            // scanning state.
                            msg.sendToTarget();
                        }
                    });
                    scanThread.start();
                } else {
                    msg.what = 0;
                    msg.sendToTarget();
                }
            }
        });
    }

    class PictureAdapter extends RecyclerView.Adapter<PictureMenuHolder> {
        @Override
        public void onBindViewHolder(@NonNull PictureMenuHolder holder, final int position) {
            ScanState itemState = itemStates.get(position);
            if (itemState.visible) {
                holder.qrCodeButton.setVisibility(View.VISIBLE);
            } else {
                // A hidden button also has its loading animation stopped.
                holder.qrCodeButton.stopLoading();
                holder.qrCodeButton.setVisibility(View.GONE);
            }

            if (!itemState.scanning) {
                // 二维码功能可用
                holder.qrCodeButton.setClickable(true);
                holder.qrCodeButton.setFocusable(true);
                holder.qrCodeButton.setText("识别二维码");
                holder.qrCodeButton.stopLoading();
                holder.qrCodeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // scanResults is read at click time, so it holds whatever the last scan
                        // stored.
                        WebActions.handleScanResults(requireActivity(), scanResults);
                    }
                });
            } else {
                // 二维码扫描中
                holder.qrCodeButton.setClickable(false);
                holder.qrCodeButton.setFocusable(false);
                holder.qrCodeButton.setText("正在检测二维码...");
                holder.qrCodeButton.startLoading();
            }

            holder.openImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL comes from the arguments at click time; when the key is missing, an
                    // empty string is passed.
                    String url = args.getString("img_url", "");
                    WebActions.openImage(getContext(),
                            null, url, null, null, null);
                }
            });

            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the sheet the same way hideSheet does.
                    if (behavior != null) {
                        setCancelable(true);
                        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    }
                }
            });
        }

        @NonNull
        @Override
        public PictureMenuHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.web_picture_longclick_menu_item, parent, false);
            return new PictureMenuHolder(view);
        }

        @Override
        public int getItemCount() {
            // Follows itemStates, so there is one row per state.
            return itemStates.size();
        }
    }

    /**
     * Display state of one row: whether the QR button shows, and whether it is still loading.
     */
    class ScanState {
        public boolean visible;
        public boolean scanning;

        public ScanState() {
            visible = true;
            scanning = true;
        }
    }
}
