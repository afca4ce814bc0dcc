/*
 * Adds a bottom toolbar to the web view page that shows comment, star and share counts and sends
 * those interactions. Once the views are bound, a background HandlerThread starts, and a Handler
 * on its looper requests the counts. The HTTP callback turns the result into a message (1 with
 * data, 0 on any failure) on that handler, which reposts refreshToolBar onto the handler created
 * on the thread that ran initView. Button replies call refreshToolBar directly. clearThead drops
 * both handlers and quits the thread, and every later send first checks toolBarHandler for null.
 */
package cn.melrenia.qjm.ui.base;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.http.HttpClient;
import cn.melrenia.qjm.http.RequestCallback;
import cn.melrenia.qjm.bean.UserInfo;
import cn.melrenia.qjm.api.InteractionInfo;
import cn.melrenia.qjm.api.InteractionBase;
import cn.melrenia.qjm.util.StringUtil;
import cn.melrenia.qjm.util.ToastUtil;

import java.io.IOException;
import java.util.HashMap;

import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.http.request.UriRequest;

/**
 * 文字的webview内容页
 */
public class BottomBarWebViewFragment extends WebViewFragment {
    protected LinearLayout b_toolbar;//底部栏

    protected TextView comment_count;//评论数
    protected TextView star_count;//点赞数
    protected TextView share_count;//分享数

    /**
     * Created only while null by initBottomToolbarThead; quit and set to null by clearThead.
     */
    protected HandlerThread handlerThread;
    protected Handler toolBarHandler;//后台线程handler
    protected Handler refreshToolBarUIHandler;//主线程handler

    @Override
    protected void clearThead() {
        // Each teardown step has its own try, so a field that is already null (clearThead run
        // twice, or before setup) skips only that step instead of aborting the rest.
        try {
            toolBarHandler.removeCallbacksAndMessages(null);
            toolBarHandler = null;
        } catch (Exception ignored) {
        }
        try {
            refreshToolBarUIHandler.removeCallbacksAndMessages(null);
            refreshToolBarUIHandler = null;
        } catch (Exception ignored) {
        }

        try {
            // Setting the field to null lets a later initBottomToolbarThead start a fresh thread.
            handlerThread.quit();
            handlerThread = null;
        } catch (Exception ignored) {
        }
    }

    /**
     * Fetches the counts for id, adding namespace only when it is non-empty, and reports to
     * toolBarHandler. Every outcome other than a 200 response whose parsed body reports success
     * ends as empty message 0, which hides the toolbar.
     */
    protected void getMeta(String id, String nameSpace) {

        RequestParams params = HttpClient.buildParams("http://www.newsportal.example/index.php?m=api&c=jsonpost&a=bottominteraction", new HashMap<String, Object>() {{
            put("id", id);
            if (!StringUtil.isEmpty(nameSpace)) {
                put("namespace", nameSpace);
            }
        }}, null);
        try {
            HttpClient.send(params, new RequestCallback<String>() {
                @Override
                public void onSucc(String s, UriRequest uriRequest) {
                    try {
                        LogUtil.e("返回的code：" + uriRequest.getResponseCode());
                        if (uriRequest.getResponseCode() == 200) {

                            LogUtil.e("json:" + s);
                            InteractionInfo meta = InteractionInfo.parse(s);
                            if (meta != null && meta.isSuccess()) {
                                Message message = new Message();
                                message.what = 1;
                                message.obj = meta;
                                // clearThead may have nulled the handler while the request was in
                                // flight, so each send checks it first.
                                if (toolBarHandler != null) {
                                    toolBarHandler.sendMessage(message);
                                }
                            } else if (toolBarHandler != null) {
                                toolBarHandler.sendEmptyMessage(0);
                            }
                        } else if (toolBarHandler != null) {
                            toolBarHandler.sendEmptyMessage(0);
                        }
                    } catch (Exception e) {
                        LogUtil.e("error--->" + e.getMessage());
                        e.printStackTrace();
                        if (toolBarHandler != null) {
                            toolBarHandler.sendEmptyMessage(0);
                        }
                    }
                }

                @Override
                public void onErr(String s) {
                    LogUtil.e("error--->" + s);
                    if (toolBarHandler != null) {
                        toolBarHandler.sendEmptyMessage(0);
                    }
                }
            });
        } catch (Throwable e) {
            // Covers failures thrown by send itself, before any callback runs.
            LogUtil.e("error--->" + e.getMessage());
            e.printStackTrace();
            if (toolBarHandler != null) {
                toolBarHandler.sendEmptyMessage(0);
            }
        }

    }

    //底部按钮数据逻辑界面
    protected void initBottomToolbarData() {
        // Runs on the background looper and only moves the result to refreshToolBarUIHandler,
        // since refreshToolBar touches views. Message 1 carries an InteractionInfo; any other what
        // value, or an exception while posting, passes null and so hides the toolbar.
        toolBarHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                final Object object = msg.obj;
                try {
                    if (msg.what == 1) {
                        refreshToolBarUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshToolBar((InteractionInfo) object);
                            }
                        });
                    } else {
                        refreshToolBarUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshToolBar(null);
                            }
                        });
                    }
                } catch (Exception e) {
                    refreshToolBarUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshToolBar(null);
                        }
                    });
                }
                super.handleMessage(msg);
            }
        };

        // The fetch runs on the background thread; an id of "-1" skips it, so this path never
        // calls refreshToolBar for that page.
        toolBarHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!id.equals("-1")) {
                    getMeta(id, nameSpace);
                }
            }
        });
        // Click listeners are attached here, so the buttons are wired only when
        // initBottomToolbarThead has created a new thread.
        initButtonsClick();
    }

    //*******************获取信息的开线程方法 开始***********************//

    //toolbar对应的线程方法
    protected void initBottomToolbarThead() {
        // new Handler() binds to the looper of the thread running initView, which is where the
        // toolbar's view updates are posted.
        if (refreshToolBarUIHandler == null) {
            refreshToolBarUIHandler = new Handler();
        }
        // The null check keeps a second initView from starting another thread while one is alive.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("toolbarThead");
            handlerThread.start();
            initBottomToolbarData();
        }
    }

    @Override
    protected void initView() {
        b_toolbar = (LinearLayout) rootView.findViewById(R.id.bottom_toolbar);
        comment_count = (TextView) rootView.findViewById(R.id.comment_count);
        star_count = (TextView) rootView.findViewById(R.id.star_count);
        share_count = (TextView) rootView.findViewById(R.id.share_count);
        super.initView();
        // The thread, and with it the first fetch, starts only after the base class has set up the
        // page.
        initBottomToolbarThead();
    }

    @Override
    public int getLayoutID() {
        return R.layout.webview_with_bottombar_fragment;
    }

    protected void initButtonsClick() {
        rootView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // History is cleared before the activity is closed.
                mWebView.clearHistory();
                ToastUtil.closeActivity(getActivity());
            }
        });
        rootView.findViewById(R.id.btn_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // uid stays -1 when no user is set; a user whose uid is -1 is sent as 0.
                int uid = -1;
                if (user != null) {
                    uid = user.getUid();
                    if (uid == -1) {
                        uid = 0;
                    }
                }
                // A successful reply is parsed as InteractionInfo and redraws the counts; a parse
                // IOException or an error reply only shows a toast.
                new CommentSubmitter(appContext, uid, id, nameSpace).submit(getActivity(), new RequestCallback<String>() {
                    @Override
                    public void onSucc(String s, UriRequest uriRequest) {
                        try {
                            refreshToolBar(InteractionInfo.parse(s));
                        } catch (IOException e) {
                            e.printStackTrace();
                            ToastUtil.showToast(appContext, "操作失败:" + e.getMessage());
                        }
                    }

                    @Override
                    public void onErr(String s) {
                        ToastUtil.showToast(appContext, "操作失败:" + s);
                    }
                });
            }
        });

        rootView.findViewById(R.id.btn_star).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int uid = -1;
                if (user != null) {
                    uid = user.getUid();
                    if (uid == -1) uid = 0;
                }
                // Same uid rule as the comment button; the star action passes 0 as the first
                // argument to submit.
                new InteractionSubmitter(appContext, uid, id, nameSpace)
                        .submit(0, getActivity(), new RequestCallback<String>() {
                            @Override
                            public void onSucc(String s, UriRequest uriRequest) {
                                try {
                                    refreshToolBar(InteractionInfo.parse(s));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    ToastUtil.showToast(appContext, "操作失败:" + e.getMessage());
                                }
                            }

                            @Override
                            public void onErr(String s) {
                                ToastUtil.showToast(appContext, "操作失败:" + s);
                            }
                        });
            }
        });

        rootView.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the uid comes from appContext rather than the user field, and a missing
                // login user gives 0, not -1.
                UserInfo userInfo = appContext.getLoginUser();
                int uid = userInfo == null ? 0 : userInfo.getUid();
                if (uid == -1) uid = 0;
                new InteractionSubmitter(appContext, uid, id, nameSpace)
                        .submit(2, getActivity(), new RequestCallback<String>() {
                            @Override
                            public void onSucc(String s, UriRequest uriRequest) {
                                InteractionInfo response;
                                try {
                                    response = InteractionInfo.parse(s);
                                    refreshToolBar(response);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    ToastUtil.showToast(appContext, "操作失败:" + e.getMessage());
                                    // Returning here skips the message toast, since response was
                                    // never assigned.
                                    return;
                                }
                                // On success the server's message is shown after the counts are
                                // redrawn.
                                ToastUtil.showMessage(response.getMessage());
                            }

                            @Override
                            public void onErr(String s) {
                                ToastUtil.showToast(appContext, "操作失败:" + s);
                            }
                        });
            }
        });
    }


    //刷新工具条方法
    protected void refreshToolBar(InteractionBase info) {
        // A null info, as sent for any failed fetch, hides the toolbar but keeps its space
        // (INVISIBLE).
        if (info == null) {
            b_toolbar.setVisibility(View.INVISIBLE);
            return;
        }
        try {
            // Only InteractionInfo is handled; any other InteractionBase fails this cast and falls
            // to the catch, which hides the toolbar.
            InteractionInfo _info = (InteractionInfo) info;
            comment_count.setText(String.valueOf(_info.getCommentCount()));
            star_count.setText(String.valueOf(_info.getStarCount()));
            share_count.setText(String.valueOf(_info.getShareCount()));
            // A count of 0 or less removes its label. For counts 3, 0 and 12, the comment and
            // share labels show and the star label is hidden.
            if (_info.getCommentCount() <= 0) {
                comment_count.setVisibility(View.GONE);
            } else {
                comment_count.setVisibility(View.VISIBLE);
            }
            if (_info.getStarCount() <= 0) {
                star_count.setVisibility(View.GONE);
            } else {
                star_count.setVisibility(View.VISIBLE);
            }
            if (_info.getShareCount() <= 0) {
                share_count.setVisibility(View.GONE);
            } else {
                share_count.setVisibility(View.VISIBLE);
            }
            // Showing the toolbar and its animation is posted, not done inline, so it runs after
            // the current message on refreshToolBarUIHandler's thread. If clearThead has nulled
            // that handler, the exception lands in the catch and the toolbar is hidden.
            refreshToolBarUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    b_toolbar.setVisibility(View.VISIBLE);
                    b_toolbar.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.article_bottom_toolbar_show));
                }
            });
        } catch (Exception e) {
            LogUtil.e("refreshToolBar err:" + e.getMessage());
            b_toolbar.setVisibility(View.INVISIBLE);
        }
    }
    //*******************获取信息的开线程方法 结束***********************//

    @Override
    protected void stateSwitch(WebViewState state) {
        // A failed page load hides the toolbar and stops the fetch thread before the base class
        // handles the state; b_toolbar is null-checked in case the views are not yet bound.
        if (state == WebViewState.DATA_LOAD_FAIL) {
            if (b_toolbar != null) {
                b_toolbar.setVisibility(View.INVISIBLE);
            }
            clearThead();
        }
        super.stateSwitch(state);
    }
}
