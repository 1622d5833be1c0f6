package com.fenrara;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The open activities (weakly held, as BaseActivity never removes them), to close them together.
 */
public class MryAcitivityManager {
	private List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	public void addActivity(Activity activity) {
		activities.add(new WeakReference<Activity>(activity));
	}

	/**
	 * Finishes every activity except keep (which may be null).
	 */
	public void killExceptItem(Activity keep) {
		for (WeakReference<Activity> ref : activities) {
			Activity activity = ref.get();
			if (activity != null && activity != keep) {
				activity.finish();
			}
		}
		activities.clear();
		if (keep != null) {
			addActivity(keep);
		}
	}

	public void killAllActivity() {
		killExceptItem(null);
	}

	public void killActivityAndProcess() {
		killAllActivity();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
