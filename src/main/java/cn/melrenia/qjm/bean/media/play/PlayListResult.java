package cn.melrenia.qjm.bean.media.play;

import cn.melrenia.qjm.net.entity.base.DataResult;

/**
 * A channel's play list.
 */
public class PlayListResult<T extends PlayItem> extends DataResult<T> {
}
