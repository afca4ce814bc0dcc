package cn.melrenia.qjm.model.photomatch.image.upload;

import cn.melrenia.qjm.bean.common.list.ApiResult;

import org.json.JSONObject;

/**
 * The service's answer on an upload of pictures.
 */
public class UploadResponse extends ApiResult<UploadImage> {

    public UploadResponse(JSONObject json) {
        super(json, UploadImage::new);
    }

    /**
     * The same list the base class holds, under this name.
     */
    public java.util.List<UploadImage> getImages() {
        return getItems();
    }
}
