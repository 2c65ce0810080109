/*
 * Groups single-method listener interfaces, one for each Fragment lifecycle step that BaseFragment
 * forwards, plus one that passes along the fragment asking to be closed. Each is set separately on
 * a BaseFragment, which calls it after the matching super call.
 */
package com.obrenia.common.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class FragmentCallback {
	public interface OnAttachCallback {
		abstract void onAttach(Activity activity);
	}

	public interface OnCreateCallback {
		abstract void onCreate(Bundle savedInstanceState);
	}

	public interface OnActivityCreatedCallback {
		abstract void onActivityCreated(Bundle savedInstanceState);
	}

	public interface OnStartCallback {
		abstract void onStart();
	}

	public interface OnResumeCallback {
		abstract void onResume();
	}

	public interface OnPauseCallback {
		abstract void onPause();
	}

	public interface OnStopCallback {
		abstract void onStop();
	}

	public interface OnDestroyViewCallback {
		abstract void onDestroyView();
	}

	public interface OnDestroyCallback {
		abstract void onDestroy();
	}

	public interface OnDetachCallback {
		abstract void onDetach();
	}
	public interface OnRequestCloseListener {
		abstract void onRequestClose(Fragment f);
	}
}
