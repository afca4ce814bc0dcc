package cn.melrenia.qjm.bean.media.vod.relation;

import cn.melrenia.qjm.net.entity.base.DataResult;

/**
 * The tags of an on-demand programme.
 */
public class VodTagBundle extends DataResult<VodTagItem> {
}
