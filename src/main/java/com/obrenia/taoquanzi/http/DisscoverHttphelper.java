/*
 * Fetches a discovery list. getData packs params and tocken into one encoded string under the key
 * data and posts it. It parses the JSON reply into type, then URL-decodes and HTML-unescapes each
 * item's text fields when the inherited flags ask for it. A status of -99 clears the saved token
 * and sends the request again through post, and the listener hears nothing from that first reply.
 * Replies that arrive once isOutTime is set are dropped; any other reply or error that gets past
 * the -99 branch then cancels the pending myRunnable on mHandler. When either decode flag is on,
 * type must be castable to DisscoverList.
 */
package com.obrenia.taoquanzi.http;

import android.content.Context;
import android.text.TextUtils;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.JsonParseException;
import com.obrenia.http.OnErrorListener;
import com.obrenia.http.OnGetDataListener;
import com.obrenia.taoquanzi.data.DisscoverData;
import com.obrenia.taoquanzi.data.DisscoverList;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DisscoverHttphelper extends TaoPengYouHttpHelper{
    public DisscoverHttphelper(Context context) {
        super(context);
    }

    @Override
    public <T> void getData(final String tocken, final Map<String, Object> params, final Class<T> type, final TaoPengYouListener<T> listener) {
        Map<String, Object> des_params=new HashMap<String, Object>();
        String des=TaoPengYouHttpUtils.getInstance().getHttpContent(params,tocken);
        // The whole request goes as this one value; params and tocken reach it only through
        // getHttpContent.
        des_params.put("data",des);
        httpHelper.post(0,
                des_params,
                JSONObject.class,
                new OnGetDataListener<JSONObject>() {
                    @Override
                    public void onGetData(int requestId, JSONObject data) {
                        if(isOutTime){
                            return ;
                        }
                        // -1234 stays when status is missing or not an int, so such a reply skips
                        // the -99 branch and is parsed as normal.
                        int status=-1234;
                        try {
                            status=data.getInt("status");
                        } catch (JSONException e) {

                        }
                        if(-99==status){
                            SharePreferenceUtils.getInstance().SaveToken(null);
                            // Returns before the myRunnable cancel below, and the listener gets no
                            // callback for this reply.
                            post(params,type,listener);
                            return;
                        }
                        if(listener!=null){
                            String json=data.toString();
                            try {
                                T temp=gson.fromJson(json,type);
                                if(isNeedUrlDec){
                                    UrlDec((DisscoverList) temp);
                                }
                                // URL decoding runs before unescaping. For example, "%26amp%3B"
                                // becomes "&amp;" and then "&". In the reverse order the result
                                // would stay "&amp;".
                                if(isHtmlDec){
                                    HtmlDec((DisscoverList) temp);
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
                        if(isOutTime){
                            return ;
                        }
                        if(listener!=null){
                            // Errors reach the listener unchanged, with the same request id,
                            // status code and message.
                            listener.onError(requestId,ajaxStatusCode,errorString);
                        }
                        if(mHandler!=null){
                            mHandler.removeCallbacks(myRunnable);
                        }
                    }
                });
    }

    /**
     * Decodes as UTF-8, in place, each item's title, introduce, address, nickname and company.
     * Null or empty fields, and a null or empty list, are skipped. For example,
     * "Shanghai%20Pudong+Rd" becomes "Shanghai Pudong Rd", since "+" also turns into a space. A
     * bad escape such as "%zz" throws IllegalArgumentException, which getData reports as a
     * transform error.
     */
    private void UrlDec(DisscoverList data) throws UnsupportedEncodingException {
        if(data!=null&&data.getList()!=null&&data.getList().size()>0){
            for(DisscoverData item:data.getList()){
                if(!TextUtils.isEmpty(item.getTitle()))
                item.setTitle(URLDecoder.decode(item.getTitle(), "UTF-8"));
                if(!TextUtils.isEmpty(item.getIntroduce()))
                item.setIntroduce(URLDecoder.decode(item.getIntroduce(), "UTF-8"));
                if(!TextUtils.isEmpty(item.getAddress()))
                item.setAddress(URLDecoder.decode(item.getAddress(), "UTF-8"));
                if(!TextUtils.isEmpty(item.getNickname()))
                item.setNickname(URLDecoder.decode(item.getNickname(), "UTF-8"));
                if(!TextUtils.isEmpty(item.getCompany()))
                item.setCompany(URLDecoder.decode(item.getCompany(), "UTF-8"));
            }
        }
    }
    /**
     * Unescapes HTML 4 entities in the same five fields, in place, so "Tom &amp; Jerry" becomes
     * "Tom & Jerry"; null or empty fields and lists are skipped.
     */
    private void HtmlDec(DisscoverList data){
        if(data!=null&&data.getList()!=null&&data.getList().size()>0){
            for(DisscoverData item:data.getList()){
                if(!TextUtils.isEmpty(item.getTitle()))
                item.setTitle(StringEscapeUtils.unescapeHtml4(item.getTitle()));
                if(!TextUtils.isEmpty(item.getIntroduce()))
                item.setIntroduce(StringEscapeUtils.unescapeHtml4(item.getIntroduce()));
                if(!TextUtils.isEmpty(item.getAddress()))
                item.setAddress(StringEscapeUtils.unescapeHtml4(item.getAddress()));
                if(!TextUtils.isEmpty(item.getNickname()))
                item.setNickname(StringEscapeUtils.unescapeHtml4(item.getNickname()));
                if(!TextUtils.isEmpty(item.getCompany()))
                item.setCompany(StringEscapeUtils.unescapeHtml4(item.getCompany()));
            }
        }
    }
}
