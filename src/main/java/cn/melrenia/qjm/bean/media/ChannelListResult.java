package cn.melrenia.qjm.bean.media;

import cn.melrenia.qjm.net.entity.base.DataResult;

/**
 * A page of live channels.
 */
public class ChannelListResult extends DataResult<ChannelItem> {
}
