/*
 * Stand-in for applib's DefaultHXSDKModel, the settings model of the Easemob helper library
 * (not available here). Written from the app's callers only: TaoPengYouHXSDKModel extends it,
 * NotifySettingsDialogFragment reads and writes its message settings.
 */
package applib.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat settings of the app. The message-notice switches are kept in preferences; the muted
 * users and groups in valueCache (a subclass may keep them elsewhere too).
 */
public class DefaultHXSDKModel {

	public enum Key {
		DisabledGroups, DisabledIds
	}

	private static final String PREFS = "hxsdk_model";
	private static final String MSG_NOTIFICATION = "setting_msg_notification";
	private static final String MSG_SOUND = "setting_msg_sound";
	private static final String MSG_VIBRATE = "setting_msg_vibrate";

	protected Context context;
	protected Map<Key, Object> valueCache = new HashMap<Key, Object>();
	private final SharedPreferences preferences;

	public DefaultHXSDKModel(Context ctx) {
		context = ctx;
		preferences = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public boolean isDebugMode() {
		return false;
	}

	/** whether a signed-in user stays signed in when the app starts again */
	public boolean isAutoLogin() {
		return true;
	}

	public boolean getUseHXRoster() {
		return false;
	}

	public String getAppProcessName() {
		return context.getApplicationInfo().processName;
	}

	public void setDisabledGroups(List<String> groups) {
		valueCache.put(Key.DisabledGroups, groups);
	}

	@SuppressWarnings("unchecked")
	public List<String> getDisabledGroups() {
		Object groups = valueCache.get(Key.DisabledGroups);
		return groups == null ? new ArrayList<String>() : (List<String>) groups;
	}

	public void setDisabledIds(List<String> ids) {
		valueCache.put(Key.DisabledIds, ids);
	}

	@SuppressWarnings("unchecked")
	public List<String> getDisabledIds() {
		Object ids = valueCache.get(Key.DisabledIds);
		return ids == null ? new ArrayList<String>() : (List<String>) ids;
	}

	public boolean getSettingMsgNotification() {
		return preferences.getBoolean(MSG_NOTIFICATION, true);
	}

	public void setSettingMsgNotification(boolean enable) {
		preferences.edit().putBoolean(MSG_NOTIFICATION, enable).commit();
	}

	public boolean getSettingMsgSound() {
		return preferences.getBoolean(MSG_SOUND, true);
	}

	public void setSettingMsgSound(boolean enable) {
		preferences.edit().putBoolean(MSG_SOUND, enable).commit();
	}

	public boolean getSettingMsgVibrate() {
		return preferences.getBoolean(MSG_VIBRATE, true);
	}

	public void setSettingMsgVibrate(boolean enable) {
		preferences.edit().putBoolean(MSG_VIBRATE, enable).commit();
	}
}
