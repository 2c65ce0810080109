package com.obrenia.taoquanzi.data;

/**
 * An element of CityList.
 */
public class CityData {

}
