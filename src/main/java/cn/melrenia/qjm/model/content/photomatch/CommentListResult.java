/*
 * Parses a page of comments; ApiResult builds each entry through the CommentBean constructor.
 */
package cn.melrenia.qjm.model.content.photomatch;

import cn.melrenia.qjm.bean.common.list.ApiResult;

import org.json.JSONObject;

/**
 * A page of a picture's comments.
 */
public class CommentListResult extends ApiResult<CommentBean> {

    public CommentListResult(JSONObject json) {
        super(json, CommentBean::new);
    }
}
