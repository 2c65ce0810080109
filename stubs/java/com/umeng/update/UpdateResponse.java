/*
 * Stand-in for Umeng's self-update UpdateResponse (the update service cannot be had here).
 * Written from the app's callers only: it is only passed through.
 */
package com.umeng.update;

/** what the update check found */
public class UpdateResponse {
}
