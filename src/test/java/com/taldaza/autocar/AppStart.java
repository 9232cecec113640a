package com.taldaza.autocar;


import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldaza.autocar.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start: Robolectric is its host here, so this does the launcher's part and no more.
 * It starts the backend stand-in, launches the launcher Activity, lets the splash hand over,
 * prints the Activity reached and the texts on its screen, and saves a picture to target/screen.png.
 * Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppHost.start();
		Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next;
		while ((next = AppHost.waitForStart(activity)) != null) {
			System.out.println("started: " + next.getComponent().getClassName());
			if (next.getComponent().getClassName().endsWith("WizzardActivity"))
				continue; // the first-run wizard opens over the main screen
			activity = AppHost.launch(next);
		}
		AppHost.idle(3000);
		System.out.println("reached: " + activity.getClass().getName());
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: target/screen.png");
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  text: " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
