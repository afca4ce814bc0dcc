package cn.melrenia.qjm.ui.view.list;

import cn.melrenia.qjm.model.BaseModel;

/**
 * The model of the media lists.
 */
public class ListItemDecoration extends BaseModel {
}
