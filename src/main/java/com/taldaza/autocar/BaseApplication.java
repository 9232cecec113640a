package com.taldaza.autocar;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;

import com.taldaza.autocar.service.Dimensions;

import java.util.LinkedList;

public class BaseApplication extends Application
{
	// The live activities: BaseActivity adds each on creation (a) and removes it on destruction (b).
	private static final LinkedList<Activity> activities = new LinkedList<Activity>();

	public static void a(Activity activity)
	{
		activities.add(activity);
	}

	public static void b(Activity activity)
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
