/*
 * Sets up the app process: on creation it hands the display's pixel width and height to
 * Dimensions. It also keeps a static list of activities that callers add to and remove from,
 * shared by the whole process.
 */
package com.taldaza.autocar;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;

import com.taldaza.autocar.service.Dimensions;

import java.util.LinkedList;

public class BaseApplication extends Application
{
	// The live activities: BaseActivity adds each on creation and removes it on destruction.
	private static final LinkedList<Activity> activities = new LinkedList<Activity>();

	public static void addActivity(Activity activity)
	{
		activities.add(activity);
	}

	public static void removeActivity(Activity activity)
	{
		activities.remove(activity);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		Dimensions.INSTANCE.setSize(metrics.widthPixels, metrics.heightPixels);
	}
}
