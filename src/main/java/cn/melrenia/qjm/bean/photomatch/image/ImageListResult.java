package cn.melrenia.qjm.bean.photomatch.image;

import cn.melrenia.qjm.bean.common.list.ApiResult;

import org.json.JSONObject;

/**
 * A page of a contest's pictures.
 */
public class ImageListResult extends ApiResult<ImageBean> {

    public ImageListResult(JSONObject json) {
        // Each item of the data array becomes an ImageBean.
        super(json, ImageBean::new);
    }
}
