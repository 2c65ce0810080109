/*
 * Stand-in for JPush's TagAliasCallback (the push service cannot be had here).
 * Written from the app's callers only.
 */
package cn.jpush.android.api;

import java.util.Set;

/**
 * The answer to setAlias/setTags: responseCode 0 means success.
 */
public interface TagAliasCallback {

	void gotResult(int responseCode, String alias, Set<String> tags);
}
