package com.obrenia.db.data;

/**
 * 会话实体类
 * @ClassName: DbConversation
 */
public class DbConversation {

    /**
     * Public fields with no accessors. id starts null; priority and time start at zero.
     */
    public String id;
    
    /**
     * 优先级
     */
    public int priority;
    
    /**
     * 时间
     */
    public long time;
}
