/*
 * Asks for a comment in a dialog and sends it through the shared send of InteractionSubmitter,
 * which adds the item id, user and namespace. Nothing is sent until the post button is tapped with
 * text in the field.
 */
package cn.melrenia.qjm.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.http.RequestCallback;
import cn.melrenia.qjm.util.StringUtil;
import cn.melrenia.qjm.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the reader for a comment on an item and sends it; the service answers the new counts.
 */
public class CommentSubmitter extends InteractionSubmitter {

    public CommentSubmitter(AppContext appContext, int uid, String id, String nameSpace) {
        super(appContext, uid, id, nameSpace);
    }

    public void submit(Activity activity, final RequestCallback<String> callback) {
        final EditText input = new EditText(activity);
        input.setHint("写下你的评论");
        // Cancel has no listener, so it only closes the dialog without sending.
        new AlertDialog.Builder(activity).setTitle("发表评论").setView(input)
                .setNegativeButton("取消", null)
                .setPositiveButton("发表", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String content = input.getText().toString();
                        // Text that StringUtil finds empty only shows a toast; the dialog still
                        // closes, because AlertDialog dismisses after a button's listener runs.
                        if (StringUtil.isEmpty(content)) {
                            ToastUtil.showToast(appContext, "请输入评论内容");
                            return;
                        }
                        Map<String, Object> fields = new HashMap<>();
                        fields.put("content", content);
                        // The callback receives the service's answer as a string.
                        send("jsonpost|comment", fields, callback);
                    }
                }).show();
    }
}
