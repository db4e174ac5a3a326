package yjk.youjuku.Manager;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Keeps the activities that register themselves, so that exit() can close them all.
 */
public class ActivityManager {
	private static ActivityManager m_instance = new ActivityManager();
	private ArrayList<Activity> m_activityList = new ArrayList<Activity>();// 已注册的界面

	public static ActivityManager getInstance() {
		return m_instance;
	}

	// 注册界面
	public void addActivity(Activity activity) {
		m_activityList.add(activity);
	}

	// 关闭所有已注册的界面
	public void exit() {
		for (Activity activity : m_activityList) {
			activity.finish();
		}
		m_activityList.clear();
	}
}
