package com.obrenia.taoquanzi.utils;

/**
 * Flag values for the 说说 detail page. For comments, 1 is open; for favorites, 1 is not yet
 * favorited.
 */
public class ConstantLanMu {
    //说说详情  --评论
    public static final int DETAIL_BUY_COMMEMT_UNHIDDEN=1;//开启 1隐藏 0
    public static final int DETAIL_BUY_COMMEMT_HIDDEN=0;//隐藏
    //说说详情  --收藏
    public static final int DETAIL_BUY_STATUS_NOFINISH=1;//未收藏 1已收藏
    public static final int DETAIL_BUY_STATUS_FINISH=0;//已收藏 0未收藏
    
    public static final String DETAIL_BUY_ITEMID="itemid";//跳转说说详情id
}
