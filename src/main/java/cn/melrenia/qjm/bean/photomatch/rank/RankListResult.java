package cn.melrenia.qjm.bean.photomatch.rank;

import cn.melrenia.qjm.bean.common.list.ApiResult;

import org.json.JSONObject;

/**
 * A page of a contest's ranking.
 */
public class RankListResult extends ApiResult<RankItem> {

    public RankListResult(JSONObject json) {
        // Each item of the data array becomes a RankItem.
        super(json, RankItem::new);
    }
}
