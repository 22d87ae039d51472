/*
 * Builds a map from package name to app details, covering only apps that count as user apps. It
 * first reads the installed package list through a reflective PackageManager call whose name,
 * parameter types and arguments all come from ClassUtils constants. It then walks recent tasks and
 * skips the home launcher. Each remaining task that resolves to a user app adds a new entry with
 * the current time, and that entry replaces any entry already stored for the same package. The
 * result is null if reflection fails or the package list is null or empty.
 */
package com.meldarex.androidapp.bean.server;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.meldarex.androidapp.utils.ClassUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

public class InstalledAppInfo {

	private Drawable icon;
	private String versionCode;
	private String versionName;
	private String appName;
	private String packageName;
	/**
	 * Set to -1 for apps seen only in the package list, and to the time of the scan for apps found
	 * among recent tasks.
	 */
	private long openTime;// 打开时间，单位: 毫秒

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public long getOpenTime() {
		return openTime;
	}

	public void setOpenTime(long openTime) {
		this.openTime = openTime;
	}

	/**
	 * Returns a map keyed by package name, or null when no package list was read. A package that
	 * appears in both passes ends up with the recent-task entry.
	 */
	public static HashMap<String, InstalledAppInfo> getInstalledApps(PackageManager pm, ActivityManager am) {

		List<PackageInfo> packageInfos;
		HashMap<String, InstalledAppInfo> installedApps = null;
		try {
			// The method is looked up by name at run time, so a name or type list that does not
			// match throws NoSuchMethodException; that is caught below and leaves the result null.
			Class[] methodTypes = ClassUtils.getMethodTypesClass(ClassUtils.METHOD_TYPES);
			Object[] methodParams = ClassUtils.getMethodParamObject(ClassUtils.METHOD_TYPES, ClassUtils.METHOD_PARAMS);
			Method method = pm.getClass().getMethod(ClassUtils.METHOD_NAME, methodTypes);
			packageInfos = (List<PackageInfo>) method.invoke(pm, methodParams);

			if (packageInfos != null && packageInfos.size() > 0) {

				installedApps = new HashMap<String, InstalledAppInfo>();

				for (PackageInfo pi : packageInfos) {

					InstalledAppInfo app = new InstalledAppInfo();
					if (filterApp(pi.applicationInfo)) {

						app.setIcon(pi.applicationInfo.loadIcon(pm));
						app.setVersionName(pi.versionName);
						app.setAppName(pi.applicationInfo.loadLabel(pm).toString());
						app.setPackageName(pi.applicationInfo.packageName);
						// -1 marks an app not seen among recent tasks so far; a later recent-task
						// entry for the same package overwrites this one.
						app.setOpenTime(-1);

						installedApps.put(pi.applicationInfo.packageName, app);
					}

				}

				// Asks for at most 64 recent tasks, including those flagged as excluded from the
				// recents list.
				List<ActivityManager.RecentTaskInfo> list = am.getRecentTasks(64, ActivityManager.RECENT_WITH_EXCLUDED);

				for (ActivityManager.RecentTaskInfo ri : list) {

					Intent intent = new Intent(ri.baseIntent);

					Intent mainIntent = new Intent(Intent.ACTION_MAIN);
					mainIntent.addCategory(Intent.CATEGORY_HOME);
					ActivityInfo homeInfo = mainIntent.resolveActivityInfo(pm, 0);

					// 跳过桌面启动器
					if (homeInfo != null && homeInfo.packageName.equals(intent.getComponent().getPackageName()) && homeInfo.name.equals(intent.getComponent().getClassName())) {
						continue;
					}

					InstalledAppInfo app = new InstalledAppInfo();
					// Resolves the task's base intent to an activity; a task whose intent no
					// longer resolves adds nothing.
					ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
					if (resolveInfo != null) {

						ActivityInfo info = resolveInfo.activityInfo;
						if (filterApp(info.applicationInfo)) {

							app.setIcon(info.loadIcon(pm));
							app.setAppName(info.loadLabel(pm).toString());
							app.setPackageName(info.packageName);
							// Uses the time of this scan as the open time. Because put replaces by
							// key, the new entry also has no versionName, even if the package-list
							// pass set one.
							app.setOpenTime(System.currentTimeMillis());

							installedApps.put(info.packageName, app);
						}
					}

				}

			}

		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return installedApps;
	}

	/**
	 * Returns true for an updated system app or an app without the system flag, and false for a
	 * null info. For example, flags with FLAG_SYSTEM set and FLAG_UPDATED_SYSTEM_APP clear give
	 * false.
	 */
	private static boolean filterApp(ApplicationInfo info) {
		boolean isUserApp = false;

		if (info != null) {
			if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {// 如果用户自己下载的系统app程序，并安装到手机;判断为用户app
				isUserApp = true;
			} else if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {// 除去系统app
				isUserApp = true;
			}
		}
		return isUserApp;
	}

	@Override
	public String toString() {
		return "InstalledAppInfo{icon=" + icon + ", versionCode='" + versionCode + "', versionName='" + versionName + "', appName='" + appName + "', packageName='" + packageName + "', openTime=" + openTime + "}";
	}

}
