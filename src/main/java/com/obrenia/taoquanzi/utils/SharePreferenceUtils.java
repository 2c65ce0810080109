/*
 * Keeps the app's small persisted settings in one SharedPreferences file named "info": message
 * list previews and icons, unread counters, click positions, account, token and update details. It
 * also reads and writes the logged-in user's profile in a settings database table through
 * LocationDBManager. init must be given a Context before the first getInstance call, because the
 * private constructor opens the preferences from that static context. Every save method writes
 * with commit, so it blocks until the write finishes and returns whether it succeeded. Every
 * getter returns a fixed default when its key is absent.
 */
package com.obrenia.taoquanzi.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obrenia.db.data.DbSetting;
import com.obrenia.db.helper.LocationDBManager;
import com.obrenia.taoquanzi.data.User;

public class SharePreferenceUtils {
    /**
     * Key names inside the "info" file. Renaming one leaves values already stored under the old
     * name unreachable.
     */
    private static final String PREF_PASSWORD = "passwd";
    private static final String PREF_TOKEN = "token";
    private static final String PREF_VERSION = "version";
    private static final String PREF_FIRSTTIME = "firsttime";
    private static final String PREF_HXID = "hxid";
    private static final String PREF_MESSAGE_BUY = "msgbuy";
    private static final String PREF_MESSAGE_SEYOU = "seyou";
    private static final String PREF_MESSAGE_JOB = "msgjob";
    private static final String PREF_MESSAGE_BUY_SEYOU = "msgbuyse";//for buy seu you
    private static final String PREF_MESSAGE_RESUME = "msgresume";
    private static final String PREF_MESSAGE_SELL = "msgsell";
    private static final String PREF_MESSAGE_BUY_ICON = "msgbuy_icon";
    private static final String PREF_MESSAGE_BUY_SEYOU_ICON = "msgbuyseyou_icon";//for buy seu you
    private static final String PREF_MESSAGE_PAPER = "paper";
    private static final String PREF_MESSAGE_PAPER_ICON = "paper_icon";
    private static final String PREF_MESSAGE_SELL_ICON = "msgsell_icon";
    private static final String PREF_MESSAGE_JOB_ICON = "msgjob_icon";
    private static final String PREF_MESSAGE_RESUME_ICON = "msgresume_icon";
    private static final String PREF_MESSAGE_SEYOU_ICON = "seyou_icon";
    private static final String PREF_PHONE = "phone";
    private static final String PREF_ACCEPTALWAYS = "acceptalways";
    private static final String PREF_UNREAD_LIST_BUY = "listbuy";
    private static final String PREF_UNREAD_LIST_JOB = "listjob";
    private static final String PREF_UNREAD_LIST_SELL = "listsell";
    private static final String PREF_UNREAD_LIST_RESUME = "listresume";
      private static final String PREF_UNREAD_MESSAGE =  "message";
    private static final String PREF_ACCOUNT = "account";

    private static final String PREF_TCB= "msgtcb";

    private static final String PREF_TAOXIAOER_HXID = "taoxiaoerhxid";

    private static final String PREF_UNREAD_COMMENT="uncomment";
    /**
     * Name of the preferences file, which is opened in private mode.
     */
    private static final String SHARENAME = "info";
    
    /**
     * Opened once by the constructor; every save and get method goes through it.
     */
    private SharedPreferences preferences;
    /**
     * Set by init. It must be non-null when getInstance first builds the instance, or the
     * constructor throws NullPointerException.
     */
    private static Context mContext = null;
    /**
     * Only stores the context. Calling init again after the instance exists does not reopen the
     * preferences.
     */
    public static void init(Context context) 
    {
        
        mContext = context;
    }
    
   public boolean SaveUnReadComment(int uncomment)
   {
	   // Unread comment count; the getter returns 0 when it was never saved.
	   return  preferences.edit().putInt(PREF_UNREAD_COMMENT, uncomment).commit();
   }
   public int  getUnReadComment()
   {
	   return preferences.getInt(PREF_UNREAD_COMMENT, 0);
   }
    public boolean SaveTaoXiaoer(String hxid)
    {
        // Stores the given hxid under the taoxiaoer key; getTaoXiaoer returns null until it is
        // saved.
        return  preferences.edit().putString(PREF_TAOXIAOER_HXID, hxid).commit();
    }
    
    public String getTaoXiaoer()
    {
        return  preferences.getString(PREF_TAOXIAOER_HXID, null);
    }
    
    public boolean DescriptionBuy(String descrip)
    {
        // Description texts use these keys: buy uses "apply", sell uses "supply", and recruit and
        // resume use keys of the same name. Each getter returns null when unset.
        return preferences.edit().putString("apply", descrip).commit();
    }
    
    public String getDescriptionBug()
    {
        return preferences.getString("apply", null);
    }
    
    public boolean DescriptionSell(String descrip)
    {
        return preferences.edit().putString("supply", descrip).commit();
    }
    
    public String getDescriptionSell()
    {
        return preferences.getString("supply", null);
    }
    
    public boolean DescriptionRecruit(String descrip)
    {
        return preferences.edit().putString("recruit", descrip).commit();
    }
    
    public String getDescriptionRecruit()
    {
        return preferences.getString("recruit", null);
    }
    
    public boolean DescriptionResume(String descrip)
    {
        return preferences.edit().putString("resume", descrip).commit();
    }
    
    public String getDescriptionResume()
    {
        return preferences.getString("resume", null);
    }
    
    public  boolean SaveListJobMsg(String marrname)
    {
        // The list message setters store one string per tab, each with a parallel _ICON key for
        // its icon. Values are stored as given, and the getters return null when unset.
        return  preferences.edit().putString(PREF_MESSAGE_JOB,marrname).commit();
    }
    
    
    
    public String getListJobMsg()
    {
            return preferences.getString(PREF_MESSAGE_JOB, null);
    }
    
    
    
    public  boolean SaveListJobMsgIcon(String marrname)
    {
        return  preferences.edit().putString(PREF_MESSAGE_JOB_ICON,marrname).commit();
    }
    
    
    
    public String getListJobMsgIcon()
    {
            return preferences.getString(PREF_MESSAGE_JOB_ICON, null);
    }
    
    public  boolean SaveListResumeMsg(String marrname)
    {
        return  preferences.edit().putString(PREF_MESSAGE_RESUME,marrname).commit();
    }
    
    
    
    public String getListResumeMsg()
    {
            return preferences.getString(PREF_MESSAGE_RESUME, null);
    }
    
    
    
    public  boolean SaveListResumeMsgIcon(String marrname)
    {
        return  preferences.edit().putString(PREF_MESSAGE_RESUME_ICON,marrname).commit();
    }
    
    
    
    public String getListResumeMsgIcon()
    {
            return preferences.getString(PREF_MESSAGE_RESUME_ICON, null);
    }
    
    
    /**
     * for papers
     */
    
    public  boolean SaveListPaperMsg(String marrname)
    {
        return  preferences.edit().putString(PREF_MESSAGE_PAPER,marrname).commit();
    }
    
    
    
    public String getListPaperMsg()
    {
            return preferences.getString(PREF_MESSAGE_PAPER, null);
    }
    
    
    
    public  boolean SaveListPaperMsgIcon(String marrname)
    {
        return  preferences.edit().putString(PREF_MESSAGE_PAPER_ICON,marrname).commit();
    }
    
    
    
    public String getListPaperMsgIcon()
    {
            return preferences.getString(PREF_MESSAGE_PAPER_ICON, null);
    }
    
    
    public  boolean SaveListSeyouMsg(String marrname)
    {
        return  preferences.edit().putString(PREF_MESSAGE_SEYOU,marrname).commit();
    }
    
    
    
    public String getListSeyouMsg()
    {
            return preferences.getString(PREF_MESSAGE_SEYOU, null);
    }
    
    
    
    public  boolean SaveListSeyouMsgIcon(String marrname)
    {
        return  preferences.edit().putString(PREF_MESSAGE_SEYOU_ICON,marrname).commit();
    }
    
    
    
    public String getListSeyouMsgIcon()
    {
            return preferences.getString(PREF_MESSAGE_SEYOU_ICON, null);
    }
    
    // for buy tab
    public  boolean SaveListBuyMsg(String marrname)
    {
        return  preferences.edit().putString(PREF_MESSAGE_BUY,marrname).commit();
    }
    
    
    
    public String getListBuyMsg()
    {
            return preferences.getString(PREF_MESSAGE_BUY, null);
    }
    // for buy tab to seyou

    public  boolean SaveListBuySeyou(String marrname)
    {
        // Has its own key, separate from the plain buy message, so the two values do not overwrite
        // each other.
        return  preferences.edit().putString(PREF_MESSAGE_BUY_SEYOU,marrname).commit();
    }
    
    
    
    public String getListBuySeyou()
    {
            return preferences.getString(PREF_MESSAGE_BUY_SEYOU, null);
    }
    
    
    
    public  boolean SaveListBuyMsgIcon(String marrname)
    {
        return  preferences.edit().putString(PREF_MESSAGE_BUY_ICON,marrname).commit();
    }
    
    
    
    public String getListBuyMsgIcon()
    {
            return preferences.getString(PREF_MESSAGE_BUY_ICON, null);
    }
    

    
    
    public  boolean SaveListBuySeyouMsgIcon(String marrname)
    {
        return  preferences.edit().putString(PREF_MESSAGE_BUY_SEYOU_ICON,marrname).commit();
    }
    
    
    
    public String getListBuySeyouMsgIcon()
    {
            return preferences.getString(PREF_MESSAGE_BUY_SEYOU_ICON, null);
    }
    

    
    
    
    // for sell tag 
    public  boolean SaveListSellMsg(String marrname)
    {
        return  preferences.edit().putString(PREF_MESSAGE_SELL,marrname).commit();
    }
    
    
    
    public String getListSellMsg()
    {
            return preferences.getString(PREF_MESSAGE_SELL, null);
    }
    
    public  boolean SaveListSellMsgIcon(String marrname)
    {
        return  preferences.edit().putString(PREF_MESSAGE_SELL_ICON,marrname).commit();
    }
    
    
    
    public String getListSellMsgIcon()
    {
            return preferences.getString(PREF_MESSAGE_SELL_ICON, null);
    }
    

    
    
    /**
     * Unlike the job and sell counters, this one does not add to the stored value. With tag true
     * it stores count; with tag false it stores 0. Example: if 3 is stored,
     * saveListBuyUnreadCount(true, 2) leaves 2.
     */
    public boolean saveListBuyUnreadCount(boolean tag, int count)
    {
        int countTemp = 0;
        if(tag)
            countTemp = count;
        return preferences.edit().putInt(PREF_UNREAD_LIST_BUY, countTemp).commit(); 
    }
    
    public int getListBuyState()
    {
        return preferences.getInt(PREF_UNREAD_LIST_BUY, 0);
    } 
    
    public boolean saveListJobUnreadCount(boolean tag, int count)
    {
        // Reads the current value through getInstance, which returns this same object once it has
        // been built. With tag true, count is added; with tag false, the value resets to 0.
        // Example: if 3 is stored, (true, 2) stores 5, and (false, 9) stores 0.
        int countTemp = getInstance().getListJobState();
        if(tag)
            countTemp += count;
        else {
            countTemp = 0;
        }
        return preferences.edit().putInt(PREF_UNREAD_LIST_JOB, countTemp).commit(); 
    }
    
    public int getListJobState()
    {
        return preferences.getInt(PREF_UNREAD_LIST_JOB, 0);
    } 
    
    
    
    
    public boolean saveListSellUnreadCount(boolean tag, int count)
    {
        // Uses the same add-or-reset rule as the job counter, under its own key.
        int countTemp = getInstance().getListSellState();
        if(tag)
            countTemp += count;
        else {
            countTemp = 0;
        }
        return preferences.edit().putInt(PREF_UNREAD_LIST_SELL, countTemp).commit(); 
    }
    
    public int getListSellState()
    {
        return preferences.getInt(PREF_UNREAD_LIST_SELL, 0);
    } 
    
    // a count of -1 or a negative result resets the stored count to zero
    public boolean saveMessageUnreadCount(boolean tag, int count)
    {
        // With tag true, count is added; with tag false, it is subtracted. Example: if 5 is
        // stored, (false, 2) stores 3, and (false, 7) gives -2, so 0 is stored. A count of -1
        // stores 0 whatever the sum.
        int countTemp = getInstance().getMessageState();
        if(tag)
            countTemp += count;
        else {
            countTemp -= count;
        }
        if(count != -1 && countTemp >= 0)
            return preferences.edit().putInt(PREF_UNREAD_MESSAGE, countTemp).commit(); 
        return preferences.edit().putInt(PREF_UNREAD_MESSAGE, 0).commit();  
    }
    
    public int getMessageState()
    {
        return preferences.getInt(PREF_UNREAD_MESSAGE, 0);
    } 
    
    
    
    public  boolean saveAcceptAlway(boolean acceptalways)
    {
        // Boolean flags like this one and the phone setting read as false when never saved.
        return  preferences.edit().putBoolean(PREF_ACCEPTALWAYS, acceptalways).commit();
    }
    
    public boolean getAcceptAlway()
    {
        return preferences.getBoolean(PREF_ACCEPTALWAYS, false);
    } 
    
    public  boolean savePhoneSetting(boolean isopen)
    {
        return  preferences.edit().putBoolean(PREF_PHONE, isopen).commit();
    }
    
    public boolean getPhoneSetting()
    {
        return preferences.getBoolean(PREF_PHONE, false);
    } 
    
    public  boolean saveAccount(String hxid)
    {
        return  preferences.edit().putString(PREF_ACCOUNT, hxid).commit();
    }
    
    public String getAccount()
    {
        return  preferences.getString(PREF_ACCOUNT, null);
    }
    
    public void setUserInfo(User user)
    {
        // Writes to the settings database, not the preferences. It updates the row when one exists
        // for the user's hxid and inserts a new one otherwise. user must be non-null.
        if(LocationDBManager.getInstance().getSettingsDbHelper().isExist(user.getHxid()))
            LocationDBManager.getInstance().getSettingsDbHelper().updateInfo(user);
        else {
            LocationDBManager.getInstance().getSettingsDbHelper().saveDatas(user);
        }
    }
    
    
    public User getUserInfo()
    {
        // Rebuilds a User from the single settings row returned by getDatas, or returns null when
        // there is no row.
        DbSetting setting = LocationDBManager.getInstance().getSettingsDbHelper().getDatas();
        if(setting == null)
        {
            return null;
        }else {
            User user = new User();
            user.setArea(setting.getArea());
            // Authenticated is true only when the stored value equals "1". The stored value must
            // be non-null for this call.
            user.setAuthenticated(setting.getAuthenticate().equals("1") ? true :false);
            user.setAvatar(setting.getAvatar());
            user.setUserId(setting.getUserid());
            user.setUserName(setting.getUsername());
            user.setJpushid(setting.getJpushid());
            user.setCompany(setting.getCompany());
            user.setMobile(setting.getMobile());
            user.setNick(setting.getNickname());
            user.setIdentity(setting.getIdentify());
            user.setTurename(setting.getTruename());
            user.setHxid(setting.getHxid());
            user.setFirsttime(setting.getFirsttime());
            user.setPasswd(setting.getPwd()); 
            return user;
        }
    
    }
    
    public boolean isLoginEver()
    {
        DbSetting setting = LocationDBManager.getInstance().getSettingsDbHelper().getDatas();
        // True only when a settings row exists and holds both a non-empty password and a non-empty
        // username.
        return setting != null && !TextUtils.isEmpty(setting.getPwd()) && !TextUtils.isEmpty(setting.getUsername()); 
    }
    
    public boolean isFirsttime()
    {
        DbSetting setting = LocationDBManager.getInstance().getSettingsDbHelper().getDatas();
        // True when there is no settings row, when its firsttime is empty, or when it equals "1";
        // any other stored value means this is not the first time.
        return setting == null || TextUtils.isEmpty(setting.getFirsttime()) || setting.getFirsttime().equals("1"); 
    }
    
    
    
    
    public boolean SaveToken(String token)
    {
        return  preferences.edit().putString(PREF_TOKEN, token).commit();
    }
    
    
    public String getToken()
    {
        return  preferences.getString(PREF_TOKEN, null);
    }
    
    public boolean SaveFirstTime(Boolean firsttime)
    {
        return  preferences.edit().putBoolean(PREF_FIRSTTIME, firsttime).commit();
    }
    
    public boolean getFirstTime()
    {
        // A preferences-based first-run flag that defaults to true. It is independent of
        // isFirsttime, which reads the database.
        return  preferences.getBoolean(PREF_FIRSTTIME, true);
    }
    
    public boolean SaveVersion(int version)
    {
        return  preferences.edit().putInt(PREF_VERSION, version).commit();
    }
    
    public int getVersion()
    {
        // Returns -1 when no version was saved.
        return  preferences.getInt(PREF_VERSION, -1);
    }
    
    public boolean SavePasswd(String passwd)
    {
        return  preferences.edit().putString(PREF_PASSWORD, passwd).commit();
    }
    
    public String getPasswd()
    {
        return preferences.getString(PREF_PASSWORD, null);
    }
    
    /**
     * Single shared instance, created on demand by getInstance.
     */
    private static SharePreferenceUtils Instance = null;

    private SharePreferenceUtils() {
        // Needs init to have stored a context first. The constructor is private, so instances come
        // only from getInstance.
        preferences = mContext.getSharedPreferences(SHARENAME, Context.MODE_PRIVATE);
    }

    public static SharePreferenceUtils getInstance() {
        // Double lock for thread safe.
        if (Instance == null) {
            // The second null test inside the lock stops two threads that both saw null from each
            // creating an instance. Later calls skip the lock entirely.
            synchronized (SharePreferenceUtils.class) {
                if (Instance == null) {
                    Instance = new SharePreferenceUtils();
                }
            }
        }

        return Instance;
    }
   
    public void ClearAllData() {
        // Removes every key in the "info" file, including the token, counters and click positions.
        // The settings database row is not touched.
        preferences.edit().clear().commit();
    }
    
    public boolean saveHxid(String hxid)
    {
        return preferences.edit().putString(PREF_HXID, hxid).commit();
    }
    
    public String getHxid()
    {
        return preferences.getString(PREF_HXID, null);
    }
    
    //click when to change status
    
    public boolean saveBuyClickCount(int count)
    {
        // The buy click count is stored under "onclick_bug", separate from the per-index position
        // keys below, and defaults to 0.
        return preferences.edit().putInt("onclick_bug", count).commit();
    }
    
    public int getBuyClickCount()
    {
        return preferences.getInt("onclick_bug", 0);
    }
    
    public boolean saveBuyClickPosition(int count, int postion)
    {
        // The position key is built by appending the given index to a prefix. Example:
        // saveBuyClickPosition(2, 7) stores 7 under "onclickbuy2", and getBuyClickPosition(2) then
        // returns 7, or 0 if unset.
        return preferences.edit().putInt("onclickbuy"+count, postion).commit();
    }
    
    public int getBuyClickPosition(int count)
    {
        return preferences.getInt("onclickbuy"+count, 0);
    }
    
    
    public boolean saveSellClickCount(int count)
    {
        // Sell uses the same count and indexed-position scheme as buy, with the "onclick_sell" and
        // "onclicksell" prefixes.
        return preferences.edit().putInt("onclick_sell", count).commit();
    }
    
    public int getSellClickCount()
    {
        return preferences.getInt("onclick_sell", 0);
    }
    
    
    public boolean saveSellClickPosition(int count, int postion)
    {
        return preferences.edit().putInt("onclicksell"+count, postion).commit();
    }
    
    public int getSellClickPosition(int count)
    {
        return preferences.getInt("onclicksell"+count, 0);
    }
    
    
    public boolean saveSeYouClickCount(int count)
    {
        // Se you uses the same scheme, with the "onclick_seyou" and "onclickseyou" prefixes.
        return preferences.edit().putInt("onclick_seyou", count).commit();
    }
    
    public int getSeYouClickCount()
    {
        return preferences.getInt("onclick_seyou", 0);
    }
    
    
    public boolean saveSeYouClickPosition(int count, int postion)
    {
        return preferences.edit().putInt("onclickseyou"+count, postion).commit();
    }
    
    public int getSeYouClickPosition(int count)
    {
        return preferences.getInt("onclickseyou"+count, 0);
    }
    
    
    public boolean saveJobClickCount(int count)
    {
        // Job uses the same scheme, with the "onclick_job" and "onclickjob" prefixes.
        return preferences.edit().putInt("onclick_job", count).commit();
    }
    
    public int getJobClickCount()
    {
        return preferences.getInt("onclick_job", 0);
    }
    
    
    public boolean saveJobClickPosition(int count, int postion)
    {
        return preferences.edit().putInt("onclickjob"+count, postion).commit();
    }
    
    public int getJobClickPosition(int count)
    {
        return preferences.getInt("onclickjob"+count, 0);
    }
    
    public boolean saveResumeClickCount(int count)
    {
        // Resume uses the same scheme, with the "onclick_resume" and "onclickresume" prefixes.
        return preferences.edit().putInt("onclick_resume", count).commit();
    }
    
    public int getResumeClickCount()
    {
        return preferences.getInt("onclick_resume", 0);
    }
    
    
    public boolean saveResumeClickPosition(int count, int postion)
    {
        return preferences.edit().putInt("onclickresume"+count, postion).commit();
    }
    
    public int getResumeClickPosition(int count)
    {
        return preferences.getInt("onclickresume"+count, 0);
    }
    
    
    
    
    //for download apk
    public boolean saveNewsVerison(int version)
    {
        // Update details default as follows when unset: the newest version to 0, the update
        // message to null, both MD5 strings to the empty string, and the force value to 0.
        return preferences.edit().putInt("newsversion", version).commit();
    }
    
    public int getNewsVersion()
    {
        return preferences.getInt("newsversion", 0);
    }
    
    public boolean saveUpdataMessage(String message)
    {
        return preferences.edit().putString("updatamessage", message).commit();
    }
    
    public String getUpdataMessage()
    {
        return preferences.getString("updatamessage", null);
    }
    
    public boolean saveDownApkMD5(String md5)
    {
        // The downloaded file's MD5 is stored under its own key, separate from the server's value.
        return preferences.edit().putString("downApkMd5", md5).commit();
    }
    
    public String getDownApkMD5()
    {
        return preferences.getString("downApkMd5", "");
    }
    
    public boolean saveServerApkMD5(String md5)
    {
        return preferences.edit().putString("serverApkMd5", md5).commit();
    }
    
    public String getServerApkMD5()
    {
        return preferences.getString("serverApkMd5", "");
    }
    
    public Boolean saveUpdataApkforce(int force)
    {
        // The force value is stored as an int under "updataFroce"; the commit result is returned
        // boxed as a Boolean.
        return preferences.edit().putInt("updataFroce", force).commit();
    }
    
    public int getUpdataApkForce()
    {
        return preferences.getInt("updataFroce",0);
    }
     
}
