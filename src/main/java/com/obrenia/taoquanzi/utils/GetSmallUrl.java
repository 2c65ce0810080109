/*
 * Derives a thumbnail address from an image URL and returns it only when AQuery already has that
 * thumbnail cached; otherwise it returns the URL it was given. One shared instance is used, and
 * its imgUrl field is overwritten on every call.
 */
package com.obrenia.taoquanzi.utils;

import android.content.Context;
import android.text.TextUtils;

import com.androidquery.AQuery;
import com.obrenia.taoquanzi.R;

import java.io.File;

/**
 *<Br> 类型：GetSmallUrl
 *<Br> 功能描述：获取缩略图地址
 */

public class GetSmallUrl
{
	private GetSmallUrl(){};
    public static GetSmallUrl instance=null;
    public String imgUrl;
    
    public static GetSmallUrl getInstance(){
    	
    	if (instance==null) {
    		
    		synchronized (GetSmallUrl.class) {
    			
				if (instance==null) {
					
					instance = new GetSmallUrl();
				}
    		}
    	}
    	
    	return instance;
    }
    /**
     * 只适用于url以./xxx.jpg结尾的地址
     * */
    public String getUrl(Context context, String url)
    {
       
        if (!TextUtils.isEmpty(url))
        {
	        imgUrl = url;
	        // The URL must contain a '.', or lastIndexOf gives -1 and substring throws. For
	        // example "a/p.jpg" becomes "a/p", then the photo_small string, then ".jpg".
	        imgUrl = url.substring(0, url.lastIndexOf("."));
	        imgUrl += context.getResources().getString(R.string.photo_small);
	        imgUrl += url.substring(url.lastIndexOf(".", url.length() - 1));
	        // 判断是否有缓存如果有缓存就用小图如果没有就用大图
	        AQuery aq = new AQuery(context);
	        File file = aq.getCachedFile(imgUrl);
	        if (file != null && file.exists())
	        {
	            url = imgUrl;
	        }
        }
        return url;
    }
}
