/*
 * Fetches a CollectList. getData sends params and tocken as one encoded value under data and
 * parses the JSON reply into type. When the inherited flags ask, it URL-decodes and then
 * HTML-unescapes each item's title, introduce, address and company. A -99 status clears the saved
 * token and repeats the request through post, with no listener call for that reply. Replies after
 * isOutTime is set are dropped; other replies and errors cancel the pending myRunnable on
 * mHandler. When a decode flag is on, type must be castable to CollectList.
 */
package com.obrenia.taoquanzi.http;

import android.content.Context;
import android.text.TextUtils;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.JsonParseException;
import com.obrenia.http.OnErrorListener;
import com.obrenia.http.OnGetDataListener;
import com.obrenia.taoquanzi.data.CollectData;
import com.obrenia.taoquanzi.data.CollectList;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectHttphelper extends TaoPengYouHttpHelper {
    public MyCollectHttphelper(Context context) {
        super(context);
    }

    @Override
    public <T> void getData(final String tocken, final Map<String, Object> params, final Class<T> type, final TaoPengYouListener<T> listener) {
        Map<String, Object> des_params=new HashMap<String, Object>();
        String des=TaoPengYouHttpUtils.getInstance().getHttpContent(params,tocken);
        // All of params and tocken travel inside this one value.
        des_params.put("data", des);
        httpHelper.post(0,
                des_params,
                JSONObject.class,
                new OnGetDataListener<JSONObject>() {
                    @Override
                    public void onGetData(int requestId, JSONObject data) {
                        if(isOutTime){
                            return ;
                        }
                        // -1234 stays when status is absent or not an int, so such a reply is
                        // parsed instead of taking the -99 branch.
                        int status=-1234;
                        try {
                            status=data.getInt("status");
                        } catch (JSONException e) {

                        }
                        if(-99==status){
                            SharePreferenceUtils.getInstance().SaveToken(null);
                            // The listener passes to the repeated request; this reply ends before
                            // the myRunnable cancel below.
                            post(params,type,listener);
                            return;
                        }
                        if(listener!=null){
                            String json=data.toString();
                            try {
                                T temp=gson.fromJson(json,type);
                                if(isNeedUrlDec){
                                    UrlDec((CollectList) temp);
                                }
                                // This runs after URL decoding, so "%26amp%3B" becomes "&amp;" and
                                // then "&".
                                if(isHtmlDec){
                                    HtmlDec((CollectList) temp);
                                }
                                listener.onGetData(requestId,temp);
                            }catch (UnsupportedEncodingException e){
                                // The listener gets null if the charset is not supported.
                                listener.onGetData(requestId, null);
                            }catch (JsonParseException | IllegalArgumentException e){
                                // A reply that can't be read as type fails as a network error does.
                                listener.onError(requestId, AjaxStatus.TRANSFORM_ERROR, e.getMessage());
                            }
                        }
                        if(mHandler!=null){
                            mHandler.removeCallbacks(myRunnable);
                        }
                    }
                },
                new OnErrorListener() {
                    @Override
                    public void onError(int requestId, int ajaxStatusCode, String errorString) {
                        // An error that comes after isOutTime is set is ignored entirely,
                        // including the cancel of myRunnable.
                        if(isOutTime){
                            return ;
                        }
                        if(listener!=null){
                            listener.onError(requestId,ajaxStatusCode,errorString);
                        }
                        if(mHandler!=null){
                            mHandler.removeCallbacks(myRunnable);
                        }
                    }
                });
    }

    /**
     * Decodes only four fields per item, as UTF-8 and in place; null or empty fields and a null or
     * empty list are skipped. For example, "Beijing%2C+Chaoyang" becomes "Beijing, Chaoyang". A
     * bad escape such as "%zz" throws IllegalArgumentException, which getData reports as a
     * transform error.
     */
    private void UrlDec(CollectList data) throws UnsupportedEncodingException {
        if(data!=null&&data.getList()!=null&&data.getList().size()>0){
            for(CollectData item:data.getList()){
                if(!TextUtils.isEmpty(item.getTitle()))
                    item.setTitle(URLDecoder.decode(item.getTitle(), "UTF-8"));
                if(!TextUtils.isEmpty(item.getIntroduce()))
                    item.setIntroduce(URLDecoder.decode(item.getIntroduce(), "UTF-8"));
                if(!TextUtils.isEmpty(item.getAddress()))
                    item.setAddress(URLDecoder.decode(item.getAddress(), "UTF-8"));
                if(!TextUtils.isEmpty(item.getCompany()))
                    item.setCompany(URLDecoder.decode(item.getCompany(), "UTF-8"));
            }
        }
    }
    /**
     * Unescapes HTML 4 entities in the same four fields, so "A &lt; B" becomes "A < B"; null or
     * empty fields and lists are skipped.
     */
    private void HtmlDec(CollectList data){
        if(data!=null&&data.getList()!=null&&data.getList().size()>0){
            for(CollectData item:data.getList()){
                if(!TextUtils.isEmpty(item.getTitle()))
                    item.setTitle(StringEscapeUtils.unescapeHtml4(item.getTitle()));
                if(!TextUtils.isEmpty(item.getIntroduce()))
                    item.setIntroduce(StringEscapeUtils.unescapeHtml4(item.getIntroduce()));
                if(!TextUtils.isEmpty(item.getAddress()))
                    item.setAddress(StringEscapeUtils.unescapeHtml4(item.getAddress()));
                if(!TextUtils.isEmpty(item.getCompany()))
                    item.setCompany(StringEscapeUtils.unescapeHtml4(item.getCompany()));
            }
        }
    }
}
