package com.obrenia.taoquanzi.data;

/**
 * An element of RecordFriends.
 */
public class RecordData {

}
