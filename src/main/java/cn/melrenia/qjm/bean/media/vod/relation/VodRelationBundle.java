package cn.melrenia.qjm.bean.media.vod.relation;

import cn.melrenia.qjm.net.entity.base.DataResult;

/**
 * The author's other programmes.
 */
public class VodRelationBundle extends DataResult<VodRelatedItem> {
}
