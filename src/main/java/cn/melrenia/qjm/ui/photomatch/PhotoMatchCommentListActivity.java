/*
 * Shows the comments on one target id as a paged list, and lets a logged-in user post comments and
 * delete their own through a popup menu. onCreate reads the id and title from the intent, sets the
 * layout, runs the base setup and calls initData. initView builds the ItemListAdapter and wires
 * the send button and item taps. fetchPage loads a page on a background thread through
 * PhotoMatchRepository and posts it as a Message; the ResultHandler from startLoad fills
 * cachedItems or fetchedItems, and CommentListCallback moves them into the adapter. Posting and
 * deleting show a progress dialog that is reused for the result.
 */
package cn.melrenia.qjm.ui.photomatch;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.melrenia.qjm.AppException;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.adapter.base.BaseItemAdapter;
import cn.melrenia.qjm.adapter.photomatch.ItemListAdapter;
import cn.melrenia.qjm.http.RequestCallback;
import cn.melrenia.qjm.bean.UserInfo;
import cn.melrenia.qjm.bean.common.list.ApiResult;
import cn.melrenia.qjm.model.content.photomatch.CommentBean;
import cn.melrenia.qjm.model.content.photomatch.CommentListResult;
import cn.melrenia.qjm.util.DialogUtil;
import cn.melrenia.qjm.util.StringUtil;
import cn.melrenia.qjm.util.ToastUtil;
import cn.melrenia.qjm.ui.base.BaseListActivity;
import cn.melrenia.qjm.ui.base.LoadAction;
import cn.melrenia.qjm.ui.photomatch.data.PhotoMatchRepository;

import org.xutils.common.util.LogUtil;
import org.xutils.http.request.UriRequest;
import org.xutils.view.annotation.Event;

public class PhotoMatchCommentListActivity extends BaseListActivity<CommentBean, ItemListAdapter<CommentBean>> {

    /**
     * id对应的标题
     * */
    private String title;

    /**
     * 输入栏
     */
    private EditText commentInput;

    /**
     * 发表按钮
     */
    private Button sendButton;

    /**
     * 输入管理器
     */
    private InputMethodManager inputMethodManager;

    /**
     * 评论删除列表项的弹出窗
     */
    protected PopupWindow popupWindow;

    /**
     * 评论业务逻辑接口
     */
    private PhotoMatchRepository commentApi;

    /**
     * Header label that shows title; found and filled in initView.
     */
    private TextView titleView;

    @Event(value = R.id.btn_back)
    private void backClick(View view){finish();}

    @Event(value = R.id.btn_userinfo_setting)
    private void btn_UserInfoOnClick(View view){ToastUtil.openUserInfo((Context) PhotoMatchCommentListActivity.this);}

    @Override
    protected void initView() {
        super.initView();
        // The adapter is created here, after super.initView(), and then attached to recyclerView
        // below.
        adapter = new ItemListAdapter<CommentBean>();
        //初始化评论按钮
        sendButton = (Button) findViewById(R.id.btn_send);
        // The send button is the only path to sendComment.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        // title must already be read from the intent when initView runs, or the header shows
        // nothing.
        titleView = (TextView) findViewById(R.id.news_detail_catlogName);
        titleView.setText(title);

        recyclerView.setAdapter(adapter);
        // A tap opens the delete menu only for the comment's author. Other users get a refusal
        // dialog, and a logged-in user with a uid of -1 or lower gets the login prompt.
        adapter.setOnItemClickListener(new BaseItemAdapter.OnItemClickListener() {

            @Override
            public void onClick(View view) {
                Object tag = view.getTag();
                if (tag == null) {
                    return;
                }
                // The item view's tag holds its position in the adapter.
                Integer pos = (Integer) tag;

                if (pos >= 0) {
                    CommentBean comment = (CommentBean) adapter.getItem(pos);
                    if (comment == null) {
                        return;
                    }
                    // userid stays -1 when getLoginUser returns null, and the author check below
                    // then decides.
                    int userid = -1;
                    UserInfo user = appContext.getLoginUser();
                    if (user != null) {
                        userid = user.getUid();
                        if (userid <= -1) {
                            DialogUtil.createAutoCloseDialog(PhotoMatchCommentListActivity.this, "未登录", "请点击界面右上角登录按钮，登录后重试", 2000).show();
                            return;
                        }

                    }
                    if (userid != comment.getUserId()) {
                        DialogUtil.createErrorDialog(PhotoMatchCommentListActivity.this, "操作被拒绝", "您只能对自己的发表的评论进行该操作", null).show();
                        return;
                    }
                    // The popup is anchored to the footer view, not to the tapped item.
                    showCommentMenu(findViewById(R.id.footer), comment);
                }
            }
        });
    }

    /**
     * The id extra defaults to 0 when absent. It feeds the cache key, each page fetch and every
     * new comment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        //获取目标ID
        id = getIntent().getIntExtra("id", 0);
        String updatedTime = getIntent().getStringExtra("updatedate");
        title = getIntent().getStringExtra("title");
        setContentView(R.layout.photomatch_comment_list_main);
        super.onCreate(savedInstanceState);
        ToastUtil.setupActivity(this);
        commentApi = new PhotoMatchRepository(appContext);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initData();

        commentInput = (EditText) findViewById(R.id.edt_content);
    }

    /**
     * 发表评论
     */
    private void sendComment() {
        // Posting needs a logged-in user with a uid above -1 and non-empty input. Each failed
        // check shows an auto-closing dialog and sends nothing.
        int userid = -1;

        UserInfo user = appContext.getLoginUser();



        if (user != null) {
            userid = user.getUid();
            if (userid <= -1) {
                DialogUtil.createAutoCloseDialog(PhotoMatchCommentListActivity.this, "未登录", "请点击界面右上角登录按钮，登录后重试", 2000).show();
                return;
            }

            String content = commentInput.getText().toString();
            if (StringUtil.isEmpty(content)) {
                DialogUtil.createAutoCloseDialog(PhotoMatchCommentListActivity.this,"缺少内容","请输入评论内容",1000).show();
                return;
            }
            // The comment is sent against the activity's target id, not any comment.
            submitComment(id, content);
        } else {
            DialogUtil.createAutoCloseDialog(PhotoMatchCommentListActivity.this, "未登录", "请点击界面右上角登录按钮，登录后重试", 2000).show();
        }
    }

    @Override
    protected void buildCacheKey() {
        // Example: id 42 gives "photo_comment_list_42_index_0". The suffix is fixed, and fetchPage
        // passes this same key for every page action.
        cacheKey = "photo_comment_list_" + id + "_index_0";
        LogUtil.e("cacheKey--------------------->"+cacheKey);
    }

    @Override
    protected void startLoad() {
        // The load is set up only once; later calls while loadTask is set do nothing.
        if (loadTask == null) {
            // executeLoad pairs the callback, which copies the lists into the adapter, with this
            // handler, which fills the lists from the result.
            loadTask = executeLoad(new CommentListCallback(this), new ResultHandler() {
                @Override
                protected void onFetched(Object retData) {
                    // retData must be a CommentListResult, or the cast throws ClassCastException.
                    CommentListResult resultList = (CommentListResult) retData;
                    // Both lists are cleared so that only one of them holds the latest page when
                    // the callback runs.
                    cachedItems.clear();
                    fetchedItems.clear();
                    // On refresh the new page goes into fetchedItems, and the callback appends it to
                    // the adapter.
                    fetchedItems.addAll(resultList.getItems());
                }

                @Override
                protected void onCached(Object retData) {
                    CommentListResult resultList = (CommentListResult) retData;
                    cachedItems.clear();
                    fetchedItems.clear();
                    // On load-more, cachedItems is replaced by the returned page, and the callback
                    // sets it as the adapter data.
                    cachedItems.addAll(resultList.getItems());
                }
            });
        }
    }

    // 评论菜单
    private void showCommentMenu(View view, final CommentBean comment) {
        // If a popup already exists, a tap toggles it: a showing popup is dismissed, a hidden one
        // (closed by a touch outside) is built again for the tapped comment.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow = null;
            // Clearing popupWindow first makes the recursive call take the build branch.
            showCommentMenu(view, comment);
        } else {
            View contentView = getLayoutInflater().inflate(R.layout.photomatch_commet_list_popwindow, null);
            contentView.setFocusable(true);
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A focusable, outside-touchable popup closes on a tap outside, but its reference is
            // kept, so the next tap rebuilds it.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // On older platform versions, PopupWindow only dismisses on an outside touch when a
            // background drawable is set.
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#e6e6e6")));

            TextView del = (TextView) contentView.findViewById(R.id.pop_win_del);
            TextView cancel = (TextView) contentView.findViewById(R.id.pop_win_cancel);

            del.setOnClickListener(new View.OnClickListener() {
                // Login and authorship are checked again at click time. A uid of -1 or lower, or a
                // foreign comment, returns with the popup still open; success and the no-user case
                // fall through to dismiss it.
                @Override
                public void onClick(View v) {
                    int userid = -1;
                    UserInfo user = appContext.getLoginUser();
                    if (user != null) {
                        userid = user.getUid();
                        if (userid <= -1) {
                            DialogUtil.createAutoCloseDialog(PhotoMatchCommentListActivity.this, "未登录", "请点击界面右上角登录按钮，登录后重试", 2000).show();
                            return;
                        }
                        if (userid == comment.getUserId()) {
                            deleteComment(comment);
                        } else {
                            DialogUtil.createErrorDialog(PhotoMatchCommentListActivity.this, "操作被拒绝", "您只能对自己的发表的评论进行该操作", null).show();
                            return;
                        }
                    } else {
                        DialogUtil.createAutoCloseDialog(PhotoMatchCommentListActivity.this, "未登录", "请点击界面右上角登录按钮，登录后重试", 2000).show();
                    }

                    popupWindow.dismiss();
                    popupWindow = null;
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            });
            popupWindow.setAnimationStyle(R.style.Animation);
            // From API level 14, the navigation bar is hidden before the popup appears.
            if (Build.VERSION.SDK_INT >= 14) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
            // The popup sits at the bottom centre of the window that holds the anchor view.
            popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    private void deleteComment(final CommentBean comment) {
        // The same progress dialog object is retitled and switched to a result type once the
        // server answers.
        final SweetAlertDialog dialog = DialogUtil.createProgressDialog(this, "请稍候");
        dialog.show();
        commentApi.deleteComment(comment.getId(), new RequestCallback<String>() {
            @Override
            public void onSucc(String retData, UriRequest request) {
                dialog.setTitleText("操作成功");
                dialog.setContentText("评论已经成功从服务器删除");
                dialog.changeAlertType(2);
                // The comment leaves cachedItems as well as the adapter, so a later setItems from
                // cachedItems cannot bring it back. Both removals match by equals.
                cachedItems.remove(comment);
                adapter.removeItem(comment);
            }

            @Override
            public void onErr(String errMsg) {
                dialog.setTitleText("操作失败");
                dialog.setContentText(errMsg);
                dialog.changeAlertType(1);
            }
        });
    }

    /**
     * 提交评论
     *
     * @param id      目标ID
     * @param content 评论内容
     */
    private void submitComment(int id, String content) {
        final SweetAlertDialog dialog = DialogUtil.createProgressDialog(this, "请稍候");
        dialog.show();
        // On success the input is cleared, the keyboard is hidden and dataLoader is asked to
        // refresh the list.
        commentApi.submitComment(id, content, new RequestCallback<String>() {

            @Override
            public void onSucc(String retData, UriRequest request) {
                dialog.setTitleText("操作成功");
                dialog.setContentText("评论已经保存");
                dialog.changeAlertType(2);
                commentInput.setText("");
                // HIDE_NOT_ALWAYS hides the keyboard unless it was opened with SHOW_FORCED.
                inputMethodManager.hideSoftInputFromWindow(commentInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                dataLoader.refresh();
            }

            @Override
            public void onErr(String errMsg) {
                dialog.setTitleText("操作失败");
                dialog.setContentText(errMsg);
                dialog.changeAlertType(1);
            }

        });
    }

    @Override
    public void fetchPage(final int action, final Handler handler, final LoadAction relate) {
        super.fetchPage(action, handler, relate);
        loadThread = new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {

                    // The last argument is always true here, whatever relate is.
                    ApiResult result = commentApi.loadComments(cacheKey, id, action, getPageSize(), true);
                    msg.what = result.getCount();
                    msg.obj = result;
                } catch (AppException ex) {
                    ex.printStackTrace();
                    msg.what = -1;
                    msg.obj = ex;
                }
                // arg1 is set on both paths, so the handler can always map the reply back to its
                // LoadAction.
                msg.arg1 = relate.ordinal();
                handler.sendMessage(msg);
            }
        };
        loadThread.start();
    }
}
