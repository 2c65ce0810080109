/*
 * Fetches one summary object. getData sends params and tocken as one encoded value under data and
 * parses the JSON reply into type. When the inherited flags are on, it decodes the titles of the
 * buy, buy2, job, sell, sell2 and resume sections, plus the tcb title and content. A -99 status
 * clears the saved token and repeats the request through post, with no listener call for that
 * reply. Replies after isOutTime is set are dropped; other replies and errors cancel the pending
 * myRunnable on mHandler. When a decode flag is on, type must be castable to LastNewsMsg.
 */
package com.obrenia.taoquanzi.http;

import android.content.Context;
import android.text.TextUtils;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.JsonParseException;
import com.obrenia.http.OnErrorListener;
import com.obrenia.http.OnGetDataListener;
import com.obrenia.taoquanzi.data.LastNewsMsg;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LastColumnHttphelper extends TaoPengYouHttpHelper {
    public LastColumnHttphelper(Context context) {
        super(context);
    }

    @Override
    public <T> void getData(final String tocken, final Map<String, Object> params, final Class<T> type, final TaoPengYouListener<T> listener) {
        Map<String, Object> des_params=new HashMap<String, Object>();
        String des=TaoPengYouHttpUtils.getInstance().getHttpContent(params,tocken);
        // The request body is this single value; the caller's params are sent only inside it.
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
                        // -1234 stays when status is absent or not an int, so the reply is parsed
                        // as normal instead of taking the -99 branch.
                        int status=-1234;
                        try {
                            status=data.getInt("status");
                        } catch (JSONException e) {

                        }
                        if(-99==status){
                            SharePreferenceUtils.getInstance().SaveToken(null);
                            // The same params, type and listener go to the repeated request, and
                            // this reply ends here without the myRunnable cancel below.
                            post(params,type,listener);
                            return;
                        }
                        if(listener!=null){
                            String json=data.toString();
                            try{
                                T temp=gson.fromJson(json,type);
                                if(isNeedUrlDec){
                                    UrlDec((LastNewsMsg) temp);
                                }
                                // Unescaping runs after URL decoding, so an encoded entity such as
                                // "%26lt%3B" first becomes "&lt;" and then "<".
                                if(isHtmlDec){
                                    HtmlDec((LastNewsMsg) temp);
                                }
                                // Reached only when parsing and both optional decode steps finish
                                // without an exception.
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
     * Expects data and all seven sections to be non-null, since each is read without a check; only
     * non-empty strings are decoded as UTF-8. For example, the title "New%20hire+needed" becomes
     * "New hire needed". A bad escape such as "%g1" throws IllegalArgumentException, which getData
     * reports as a transform error.
     */
    private void UrlDec(LastNewsMsg data) throws UnsupportedEncodingException{
        if(!TextUtils.isEmpty(data.getBuy().getTitle())) data.getBuy().setTitle(URLDecoder.decode(data.getBuy().getTitle(),"UTF-8"));
        if(!TextUtils.isEmpty(data.getBuy2().getTitle())) data.getBuy2().setTitle(URLDecoder.decode(data.getBuy2().getTitle(),"UTF-8"));
        if(!TextUtils.isEmpty(data.getJob().getTitle())) data.getJob().setTitle(URLDecoder.decode(data.getJob().getTitle(),"UTF-8"));
        if(!TextUtils.isEmpty(data.getSell().getTitle())) data.getSell().setTitle(URLDecoder.decode(data.getSell().getTitle(),"UTF-8"));
        if(!TextUtils.isEmpty(data.getSell2().getTitle())) data.getSell2().setTitle(URLDecoder.decode(data.getSell2().getTitle(),"UTF-8"));
        if(!TextUtils.isEmpty(data.getResume().getTitle())) data.getResume().setTitle(URLDecoder.decode(data.getResume().getTitle(),"UTF-8"));
        if(!TextUtils.isEmpty(data.getTcb().getContent())) data.getTcb().setContent(URLDecoder.decode(data.getTcb().getContent(),"UTF-8"));
        if(!TextUtils.isEmpty(data.getTcb().getTitle())) data.getTcb().setTitle(URLDecoder.decode(data.getTcb().getTitle(),"UTF-8"));
    }
    /**
     * Unlike UrlDec, this does not test for empty strings. A null field stays null, because
     * unescapeHtml4 returns null for null input; "&lt;b&gt;" becomes "<b>". The seven sections
     * must still be non-null.
     */
    private void HtmlDec(LastNewsMsg data){
        data.getBuy().setTitle(StringEscapeUtils.unescapeHtml4(data.getBuy().getTitle()));
        data.getBuy2().setTitle(StringEscapeUtils.unescapeHtml4(data.getBuy2().getTitle()));
        data.getJob().setTitle(StringEscapeUtils.unescapeHtml4(data.getJob().getTitle()));
        data.getSell().setTitle(StringEscapeUtils.unescapeHtml4(data.getSell().getTitle()));
        data.getSell2().setTitle(StringEscapeUtils.unescapeHtml4(data.getSell2().getTitle()));
        data.getResume().setTitle(StringEscapeUtils.unescapeHtml4(data.getResume().getTitle()));
        data.getTcb().setTitle(StringEscapeUtils.unescapeHtml4(data.getTcb().getTitle()));
        data.getTcb().setContent(StringEscapeUtils.unescapeHtml4(data.getTcb().getContent()));
    }
}
