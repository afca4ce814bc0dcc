package cn.melrenia.qjm.bean.photomatch.recommend.detail;

import cn.melrenia.qjm.bean.common.list.ApiResult;
import cn.melrenia.qjm.bean.photomatch.image.ImageBean;

import org.json.JSONObject;

/**
 * A page of the pictures of a recommendation.
 */
public class PhotoMatchDetailResult extends ApiResult<ImageBean> {

    public PhotoMatchDetailResult(JSONObject json) {
        // The pictures are ImageBeans, the same type as a contest's picture page.
        super(json, ImageBean::new);
    }
}
