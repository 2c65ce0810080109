/*
 * Orders friends by their header string for sorting a contact list into sections: "@" comes first,
 * "#" comes last, and all other headers compare lexically. A null friend or a null header compares
 * as equal.
 */
package com.obrenia.taoquanzi.utils;

import com.obrenia.db.data.DbFriend;

import java.util.Comparator;

public  class PinyinComparator implements Comparator<DbFriend> {
    
    public int compare(DbFriend o1, DbFriend o2) {
        if (o1 == null || o2 == null || null == o1.getHeader() || null == o2.getHeader())
            return 0;
        
        if (o1.getHeader().equals(o2.getHeader()))
            return 0;
        // Example: "@" against "B" gives -1, and "#" against "B" gives 1.
        if (o1.getHeader().equals("@") || o2.getHeader().equals("#"))
        {
            return -1;
        }
        else if (o1.getHeader().equals("#") || o2.getHeader().equals("@"))
        {
            return 1;
        }
        else
        {
            return o1.getHeader().compareTo(o2.getHeader());
        }
    }

}
