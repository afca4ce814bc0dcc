/*
 * Lets a signed-in user pick photos for a photo match, reorder or replace them in a list, and send
 * them in two steps: the image files first, then a description of the uploaded images. Picked
 * paths come back through onActivityResult into selectedImages, which the adapter shows. The send
 * button runs its checks, then uploadImages calls the repository, marks each item from the
 * server's answer, and posts message 1 to the handler, which builds and uploads the description.
 * The dialog field serves every step as both the progress dialog and the result dialog. When the
 * activity finishes, onPause clears the dialog and the handler so that late callbacks stop early.
 */
package cn.melrenia.qjm.ui.photomatch;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.AppException;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.adapter.photomatch.ImageAdapter;
import cn.melrenia.qjm.albums.MainActivity;
import cn.melrenia.qjm.http.RequestCallback;
import cn.melrenia.qjm.compotent.DragSortCallback;
import cn.melrenia.qjm.compotent.SwipeCallback;
import cn.melrenia.qjm.api.response.ApiResponse;
import cn.melrenia.qjm.model.photomatch.image.PhotoItem;
import cn.melrenia.qjm.model.photomatch.image.upload.UploadImage;
import cn.melrenia.qjm.model.photomatch.image.upload.UploadResponse;
import cn.melrenia.qjm.ui.base.BaseActivity;
import cn.melrenia.qjm.ui.photomatch.data.PhotoMatchRepository;
import cn.melrenia.qjm.util.DialogUtil;
import cn.melrenia.qjm.util.FileUtil;
import cn.melrenia.qjm.util.NetworkUtil;
import cn.melrenia.qjm.util.StringUtil;
import cn.melrenia.qjm.util.ToastUtil;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import ezy.ui.layout.LoadingLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.wasabeef.recyclerview.animators.FadeInAnimator;

import org.xutils.common.util.LogUtil;
import org.xutils.http.request.UriRequest;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 图片赛 上传图片activity
 *
 */
public class PhotoMatchUploadImageActivity extends BaseActivity {

    @ViewInject(R.id.lvList)
    private RecyclerView recyclerView;
    private ImageAdapter<PhotoItem> adapter;

    @ViewInject(R.id.emptyLoading)
    private LoadingLayout loadingLayout;

    /**
     * Shared progress and result dialog of a send; null means none exists, and the repository
     * callbacks check for null before changing its text.
     */
    private SweetAlertDialog dialog;

    private BottomSheetBehavior bottomSheetBehavior;

    @ViewInject(R.id.pop_inducate)
    private ImageView popIndicator;

    /**
     * Receives message 1 after a file upload succeeds; it is set by initHandler and dropped in
     * onPause when the activity finishes.
     */
    private Handler handler;

    // 当前选择的图片
    private List<PhotoItem> selectedImages = new ArrayList<>();

    private PhotoMatchRepository repository;

    private String matchRule;
    /**
     * Sent inside the description; it is replaced by the id extra in onCreate, which also falls
     * back to 1.
     */
    private int itemId = 1;

    /**
     * Set by the adapter's replace callback so the next picker result overwrites the item at
     * replaceIndex instead of appending; both are reset after a result with code 1.
     */
    private boolean replacing = false;
    private int replaceIndex = -1;

    @Event(R.id.toolbarBack)
    private void backClick(View view) {
        confirmExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both extras are read before the layout is set; a missing rule leaves matchRule null, and
        // showMatchRule passes it on as it is.
        itemId = getIntent().getIntExtra("id", 1);
        matchRule = getIntent().getStringExtra("rule");
        setContentView(R.layout.photo_match_image_upload_main2);
        x.view().inject(this);
        setNeedNetWorkConnectionTip(false);
        super.onCreate(savedInstanceState);

        repository = new PhotoMatchRepository(appContext);
        initView();
    }

    private void initView() {
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottomSheetLayout));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(appContext);
        recyclerView.setLayoutManager(linearLayoutManager);

        FadeInAnimator itemAnimator = new FadeInAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        // Every kind of item animation lasts 300 ms, so added images, removals after sending, drag
        // moves and replaced images all fade at the same pace.
        recyclerView.getItemAnimator().setAddDuration(300L);
        recyclerView.getItemAnimator().setRemoveDuration(300L);
        recyclerView.getItemAnimator().setMoveDuration(300L);
        recyclerView.getItemAnimator().setChangeDuration(300L);

        // The adapter shows selectedImages; tapping an image records its position and opens the
        // picker limited to one image, whose result replaces that item.
        adapter = new ImageAdapter<>(selectedImages, new ImageAdapter.OnImageReplaceListener() {
            @Override
            public void onImageReplace(int position) {
                replacing = true;
                replaceIndex = position;
                // 点击了图片
                startImagePicker(0, 1);
            }
        });
        // DragSortCallback on the adapter drives drag sorting and swipe dismissal; the listener
        // below only reacts to the results.
        DragSortCallback dragSortCallback = new DragSortCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(dragSortCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        dragSortCallback.setDragListener(new DragSortCallback.DragListener() {

            @Override
            public void onItemDismiss(int position) {
                // Once a dismissal leaves the adapter empty, both lists are cleared and the empty
                // view is shown through post, so it runs from the view's message queue after the
                // current touch handling.
                if (adapter.getItemCount() == 0) {
                    if (loadingLayout != null) {
                        adapter.getItems().clear();
                        selectedImages.clear();
                        loadingLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingLayout.showEmpty();
                            }
                        });
                    }
                }
            }

            @Override
            public void onItemMove(int from, int to) {
                LogUtil.e("条目被拖拽了");
            }
        });

        recyclerView.addOnItemTouchListener(new SwipeCallback(recyclerView) {

            // A tap on an item only tells the user to drag to sort; a long press does nothing.
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder) {
                ToastUtil.showToast(PhotoMatchUploadImageActivity.this, "拖拽进行排序", 3000);
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder holder) {
            }
        });
        recyclerView.setAdapter(adapter);

        loadingLayout.showEmpty();

        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // The indicator icon follows only the two settled states; dragging or settling
                // states leave it as it is.
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    popIndicator.setImageDrawable(getResources().getDrawable(R.drawable.window_pop_up_press));
                } else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    popIndicator.setImageDrawable(getResources().getDrawable(R.drawable.window_pop_down_press));
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });

        initHandler();
    }

    /**
     * 底部选择图片事件
     */
    @Event(R.id.imageList)
    private void selectImage(View view) {
        // An open sheet is collapsed first, then the picker allows up to 5 images per pick; later
        // picks append more images.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        // 选择图片
        startImagePicker(0, 5);
    }


    /**
     * 发送 / 重新发送处理
     */
    @Event(R.id.text_send)
    private void sendButtonClick(View view) {
        // 先隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden first, so it is gone whichever check below stops the send.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        // 如果没有网络
        if (!appContext.isNetworkConnected()) {
            DialogUtil.createAutoCloseDialog(this, "网络异常", "请检查网络是否连接正常", 2000).show();
            return;
        }

        // 如果没有图片
        if (selectedImages.size() <= 0) {
            DialogUtil.createAutoCloseDialog(this, "请添加图片", "没有图片附件.", 2000).show();
            return;
        }

        if (!appContext.isLogin()) {
            DialogUtil.createAutoCloseDialog(this, "", "您当前还未登录，请登录后再进行提交", 2000).show();
            return;
        }

        // Any earlier dialog is dismissed and dropped here, so showProgressDialog always builds a
        // fresh progress dialog for this send rather than toggling the old one.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        checkNetworkAndUpload();
    }

    /**
     * 赛事规则
     */
    @Event(R.id.rule)
    private void showMatchRule(View view) {
        ToastUtil.showMessage(this, matchRule);
    }

    @Event({R.id.tv_desc, R.id.pop_inducate})
    private void toggleMatchDesc(View view) {
        // The state is read once, so after the first branch expands the sheet the second test
        // still sees COLLAPSED and does not close it again; any other state is ignored.
        int state = bottomSheetBehavior.getState();
        if (state == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        if (state == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 from the picker is handled, with the paths in the selectItems extra;
        // any other code goes straight to super.
        if (resultCode == 1) {
            List<String> items = data.getStringArrayListExtra("selectItems");
            List<PhotoItem> images = new ArrayList<>(items.size());

            int errorImageCount = 0;
            // Each path becomes a PhotoItem with its file size and suffix; invalid items, and
            // items already in the list by PhotoItem equality, count as errors. For example, 4
            // paths with one invalid and one already added give 2 new items and report 2.
            for (String path : items) {
                long size = 0;
                size = FileUtil.getFileOrDirSize(new File(path));
                String suffix = FileUtil.getSuffix(path);
                PhotoItem image = new PhotoItem(suffix, path, size, 0);
                if (!image.isValid()) {
                    errorImageCount++;
                } else {
                    if (!selectedImages.contains(image)) {
                        images.add(image);
                    } else {
                        errorImageCount++;
                    }
                }
            }

            // The warning only reports the count; the valid new images are still added below.
            if (errorImageCount > 0) {
                DialogUtil.createWarningDialog(this, "系统提示:", " " + errorImageCount + " 张无效图片", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                }).show();
            }

            if (!replacing) {
                addImages(images);
            } else {
                // In replace mode only the first picked image is used: its path goes into the
                // existing item, which keeps its place. If every pick was rejected, images is
                // empty, get(0) throws, the exception is logged and the item stays as it was.
                try {
                    PhotoItem item = adapter.getItems().get(replaceIndex);
                    item.setPath(images.get(0).getPath());
                    item.setUploaded(false); // the new file is sent on the next send
                    adapter.notifyItemChanged(replaceIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("error------>"+e.getMessage());
                } finally {
                    // Reset even after an exception, so the next pick appends again.
                    replacing = false;
                    replaceIndex = -1;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 确认是否退出上传提示
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Cleanup runs only when finishing, not on every pause, so a send keeps its dialog and
        // handler while the app is in the background.
        if (isFinishing()) {
            LogUtil.e("清理");
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }

            try {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            } catch (Exception e) {
            }
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Covers a dialog that is still showing when destruction follows a pause in which the
        // activity was not finishing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    private void checkNetworkAndUpload() {
        if (!appContext.isNetworkConnected()) {
            DialogUtil.createAutoCloseDialog(this, "网络异常", "请检查网络是否连接正常", 2000).show();
            return;
        }

        // Any network type other than WiFi needs the user's confirmation before uploadImages runs;
        // cancelling only closes the dialog.
        if (NetworkUtil.getNetworkType(appContext) != NetworkUtil.NetworkType.WIFI) {
            DialogUtil.createConfirmDialog(this, "流量提示:", "我们推荐您在有WIFI网络连接的情况下再上传图片，你确定要继续吗？", new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog d) {
                    d.dismiss();
                    uploadImages();
                }
            }, new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismissWithAnimation();
                }
            }).show();
        } else {
            uploadImages();
        }
    }

    /**
     * 准备上传图片
     */
    private void uploadImages() {
        showProgressDialog();
        List<PhotoItem> images = new ArrayList<>();
        // Only items not yet uploaded are sent; they are collected from the end of the list
        // backward, so images holds them in reverse display order.
        for (int i = selectedImages.size() - 1; i >= 0; i--) {
            PhotoItem image = selectedImages.get(i);
            if (!image.isUploaded()) {
                images.add(image);
            }
        }

        repository.uploadImages(images, new RequestCallback<UploadResponse>() {
            @Override
            public void onErr(String msg) {
                // A failed file upload clears both flags on every item, because false && anything
                // is false, so the next send sends every image again.
                updateItemState(null, false, false);
                // The same progress dialog is reused as the result dialog; onPause has cleared it
                // when the activity finished during the request.
                if (dialog == null) {
                    return;
                }
                dialog.setTitleText("发送失败");
                dialog.setContentText(msg);
                dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        dialog = null;
                    }
                });
                dialog.changeAlertType(1);
            }

            @Override
            public void onSucc(UploadResponse response, UriRequest request) {
                LogUtil.e("图片上传成功：" + response.getImages().size());
                // Each answer entry is matched to a list item by name; an entry marked
                // unsuccessful clears that item's uploaded flag.
                for (UploadImage image : response.getImages()) {
                    updateItemState(image, image.isSuccess(), false);
                }
                // The description step runs through the handler as message 1. This only happens
                // after a successful file upload, and not once onPause has dropped the handler of
                // the finished activity.
                if (handler == null) {
                    return;
                }
                // Posting instead of calling directly runs the description step on the handler's
                // looper thread.
                Message message = handler.obtainMessage();
                message.what = 1;
                message.sendToTarget();
            }
        });
    }

    /**
     * 显示确认对话框
     */
    private void confirmExit() {
        DialogUtil.createConfirmDialog(this, "提示", "未发送的信息将丢失，你确定退出吗？", new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
                PhotoMatchUploadImageActivity.this.finish();
            }
        }, new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
            }
        }).show();
    }


    /**
     * A dialog that is already showing is dismissed, and a hidden one is shown again. A
     * new dialog is created only when none exists.
     */
    private void showProgressDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismissWithAnimation();
            } else {
                dialog.show();
            }
        } else {
            dialog = DialogUtil.createProgressDialog(this, "正在发送，请稍候...");
            // Back on the progress dialog closes it and finishes the activity without the exit
            // confirmation; the request keeps running, and its callbacks find the handler and the
            // dialog cleared by onPause.
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        try {
                            if (PhotoMatchUploadImageActivity.this.dialog != null) {
                                PhotoMatchUploadImageActivity.this.dialog.dismissWithAnimation();
                            }
                            PhotoMatchUploadImageActivity.this.finish();
                        } catch (Exception e) {
                        }
                        return true;
                    }
                    return false;
                }
            });
            dialog.show();
        }
    }

    private void initHandler() {
        // Any earlier handler is emptied first so that its pending messages cannot start a second
        // description upload.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        @SuppressLint("HandlerLeak")
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == 1) {
                    // Only items whose file is on the server but whose description is not are
                    // described, so a retry after a failed description covers the same items.
                    List<PhotoItem> images = new ArrayList<>();
                    for (PhotoItem item : selectedImages) {
                        if (item.isUploaded() && !item.isDescUploaded()) {
                            images.add(item);
                        }
                    }

                    String content = "";
                    // buildDescription combines those items with itemId and the logged-in user's
                    // uid; if it throws AppException, content stays empty and the else branch
                    // reports the packing error.
                    try {
                        content = PhotoItem.buildDescription(images, itemId, AppContext.getInstance().getLoginUser().getUid());
                    } catch (AppException e) {
                        e.printStackTrace();
                    }

                    if (!StringUtil.isEmpty(content)) {
                        repository.uploadDescription(content, new RequestCallback<ApiResponse>() {
                            @Override
                            public void onErr(String msg) {
                                // A failed description keeps the uploaded items marked, so the
                                // next send skips their files and retries only the description.
                                updateItemState(null, true, false);
                                LogUtil.e("上传描述失败：" + msg);
                                if (dialog == null) {
                                    return;
                                }
                                dialog.setTitleText("发送失败");
                                dialog.setContentText(msg);
                                dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                        dialog = null;
                                    }
                                });
                                dialog.changeAlertType(1);
                            }

                            @Override
                            public void onSucc(ApiResponse response, UriRequest request) {
                                // Every uploaded item now gets its description flag; items whose
                                // file failed keep both flags false and stay in the list.
                                updateItemState(null, true, true);
                                LogUtil.e("上传描述成功");
                                // Result code 17 is set as soon as the description succeeds, even
                                // if the user never confirms the dialog.
                                setResult(17);
                                if (dialog == null) {
                                    return;
                                }
                                dialog.setTitleText("发送成功");
                                dialog.setContentText("请等待审核");
                                dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                        dialog = null;

                                        // 刷新列表 移除发送成功的
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // cur is the adapter position of the current
                                                // item: a removal moves the later items up.
                                                int cur = 0;
                                                // Items are removed only after the user confirms the
                                                // success dialog. Example with A and C sent and B
                                                // failed: A is removed at position 0 and cur stays
                                                // 0, B moves cur to 1, and C is then removed at
                                                // position 1, leaving only B.
                                                for (Iterator iterator = selectedImages.iterator(); iterator.hasNext(); ) {
                                                    PhotoItem selectedImage = (PhotoItem) iterator.next();
                                                    if (selectedImage.isUploaded() && selectedImage.isDescUploaded()) {
                                                        iterator.remove();
                                                        adapter.notifyItemRemoved(cur);
                                                        continue;
                                                    }
                                                    cur++;
                                                }
                                                // An empty list shows the empty view; otherwise the
                                                // failed images remain and the user is asked to
                                                // retry.
                                                if (adapter.getItemCount() == 0 && loadingLayout != null) {
                                                    loadingLayout.showEmpty();
                                                } else {
                                                    ToastUtil.showToast(PhotoMatchUploadImageActivity.this, "列表中剩余的为未上传成功的图片，请重试", 3000);
                                                }

                                            }
                                        });
                                    }
                                });
                                dialog.changeAlertType(2);
                            }
                        });
                    } else {
                        // Reached when content is empty; the packing error is reported on the same
                        // shared dialog.
                        dialog.setTitleText("发送失败");
                        dialog.setContentText("打包图片描述错误");
                        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                dialog = null;
                            }
                        });
                        dialog.changeAlertType(1);
                    }
                }

            }
        };
        this.handler = handler;
    }

    private void addImages(List<PhotoItem> images) {
        // The empty view is replaced by the list before the new items are handed to the adapter.
        loadingLayout.showContent();
        adapter.addItems(images);
    }

    private void startImagePicker(int chooseType, int maxItem) {
        // The picker gets the choice type, a selected count of 0 and the maximum; its answer
        // returns through onActivityResult under request code 1, which that method does not check.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("q_type", chooseType);
        intent.putExtra("selected", 0);
        intent.putExtra("max", maxItem);
        startActivityForResult(intent, 1);
    }

    private void updateItemState(UploadImage image, boolean sendSuccess, boolean descUpload) {
        for (PhotoItem item : selectedImages) {
            // A null image applies the flags to every item in the list that the server holds. This
            // covers the failure paths and the final description success, where no per-file answer
            // exists.
            if (image == null) {
                // Flags can only stay or drop for items that were never uploaded: with sendSuccess
                // and descUpload both true, an uploaded item gets both flags, while an item that
                // failed stays false on both.
                item.setUploaded(sendSuccess && item.isUploaded());
                item.setDescUploaded(descUpload && item.isUploaded());
                continue;
            }
            // Only the first item with a matching name is updated, because of the break below, and
            // a successful entry also stores the server URL on it.
            if (!item.getName().equals(image.getName())) {
                continue;
            }

            if (sendSuccess) {
                item.setUrl(image.getUrl());
            }
            item.setUploaded(sendSuccess);
            item.setDescUploaded(descUpload);
            break;
        }
    }
}
