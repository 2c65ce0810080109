package com.obrenia.taoquanzi.data;

/**
 * A row of the Messages tab list.
 */
public class InformationData {

}
