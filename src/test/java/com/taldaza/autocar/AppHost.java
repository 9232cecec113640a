package com.taldaza.autocar;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.taldaza.autocar.service.LoginManager;
import com.taldaza.autocar.service.PreferenceHelper;
import com.taldaza.autocar.ui.DetailActivity;
import com.taldaza.autocar.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * The host's part for the start and the tests: a backend stand-in reached through the JVM's proxy
 * setting, a mounted SD card (Robolectric's default has none, and the app caches into it), and the
 * launcher's and system's part in starting Activities.
 */
public final class AppHost {
	private static BackendServer server;

	/** Starts a backend with fresh data (stopping the last one) and points the app at it. */
	public static synchronized BackendServer start() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (server != null)
			server.stop();
		server = BackendServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	/** Runs the main looper, with background work in between, for about the given time. */
	public static void idle(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		fail("condition not reached");
	}

	/** Runs the main looper until the activity starts another one (or 5 s pass); returns its intent. */
	public static Intent waitForStart(Activity activity) throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null)
				return next;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		return null;
	}

	/** Creates, starts and resumes the Activity that the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return (T) Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Launches the Activity that the given one starts next; fails if it starts none. */
	public static <T extends Activity> T follow(Activity from) throws Exception {
		Intent next = waitForStart(from);
		assertNotNull("no Activity started", next);
		return launch(next);
	}

	/** Logs the seeded user in through the app's LoginManager and waits until the user is stored. */
	public static void logIn(Context context, boolean autoLogin) throws InterruptedException {
		LoginManager.getInstance().login(context, "13800138000", "123456", autoLogin, null);
		until(() -> PreferenceHelper.loadUserInfo(context) != null);
	}

	/** Types the phone and password into the LoginActivity and confirms. */
	public static void submitLogin(Activity login, String phone, String password) {
		type(login, R.id.login_name_edit, phone);
		type(login, R.id.login_password_edit, password);
		login.findViewById(R.id.login_comfirm).performClick();
	}

	/** Opens the main screen, its first-run wizard already seen, on the "Me" tab. */
	public static MainActivity openMeTab() throws InterruptedException {
		PreferenceHelper.setFirstLogin(RuntimeEnvironment.getApplication(), true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab4_container).performClick();
		idle(200);
		return main;
	}

	/** Shows the special offers tab of the main screen and waits for its four specials; returns their grid. */
	public static GridView openSpecials(MainActivity main) throws InterruptedException {
		main.findViewById(R.id.main_tab2_container).performClick();
		idle(200);
		GridView grid = main.findViewById(R.id.main_client2).findViewById(R.id.discount_gridview_sub);
		until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
		return grid;
	}

	/** Opens the main screen's special offers tab and the detail of its first special. */
	public static DetailActivity openFirstSpecial() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = openSpecials(main);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		return follow(main);
	}

	/** The text of the TextView with the given id under the view (or in the Activity). */
	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Types the text into the EditText with the given id. */
	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The TextView on screen under root whose text contains the given text, or null. */
	public static View shown(View root, String text) {
		if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = shown(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	public static View shown(Activity activity, String text) {
		return shown(activity.getWindow().getDecorView(), text);
	}

	/** Taps a view inside a list row as a touch would: its own click, else the row's item click. */
	public static void tap(View view) {
		while (!(view.getParent() instanceof AbsListView))
			view = (View) view.getParent();
		AbsListView list = (AbsListView) view.getParent();
		int position = list.getPositionForView(view);
		if (!view.performClick())
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
	}
}
