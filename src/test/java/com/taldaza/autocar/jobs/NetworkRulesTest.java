/*
 * Checks the HTTP layer's caching rules, the thread its callbacks run on, and how the screens
 * handle a non-zero status and a non-JSON body. send issues an ApiRequest with a given cache key
 * and mode and records which callback ran and on which thread. cached checks for a non-empty cache
 * file. The backend started in setUp is stopped in the first test to show which answers come from
 * the cache. The last test answers every request from a local stub whose reply can be swapped
 * halfway through.
 */
package com.taldaza.autocar.jobs;

import static com.taldaza.autocar.AppHost.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.download.http.ApiCallback;
import com.download.http.ApiRequest;
import com.download.http.HttpLoader;
import com.download.http.RequestInfo;
import com.sun.net.httpserver.HttpServer;
import com.taldaza.autocar.AppHost;
import com.taldaza.autocar.R;
import com.taldaza.autocar.model.UserInfo;
import com.taldaza.autocar.service.FileUtils;
import com.taldaza.autocar.service.PreferenceHelper;
import com.taldaza.autocar.ui.ExchangeCodeActivity;
import com.taldaza.autocar.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;

/** Jobs 4, 5 and 24 as the networking layer carries them: cache-first and mode 1, main-thread callbacks, parser status and parse errors. */
@RunWith(RobolectricTestRunner.class)
public class NetworkRulesTest {
	/**
	 * UI texts used as markers: the retry prompt, and a price line that appears only once the
	 * discount tab has loaded its data.
	 */
	private static final String RETRY = "加载失败，点击重试";
	private static final String SPECIAL = "现价: 10.88万元";

	private BackendServer server;

	@Before
	public void setUp() {
		server = AppHost.start();
	}

	private static MainActivity openMain(boolean discountTab) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		if (discountTab)
			main.findViewById(R.id.main_tab2_container).performClick();
		return main;
	}

	/**
	 * The key is concatenated straight onto the cache directory path with no separator added. A
	 * missing or empty file both count as not cached.
	 */
	private static boolean cached(String key) {
		return new File(FileUtils.getPageCacheDir() + key).length() > 0;
	}

	/**
	 * Records which callback fired and whether it ran on the main looper. The fields are volatile
	 * because AppHost.until polls them from the test thread.
	 */
	private static final class Call implements ApiCallback {
		volatile String outcome;
		volatile boolean onMainThread;

		private void done(String what) {
			onMainThread = Looper.myLooper() == Looper.getMainLooper();
			outcome = what;
		}

		public void onSuccess(ApiRequest request, Object result, int type) { done("success"); }
		public void onFailure(ApiRequest request, Object task, int netStatus) { done("failure"); }
		public void onError(ApiRequest request, int type) { done("error"); }
	}

	/**
	 * Sends a request of type 17 under the given cache key and mode, and waits until one of the
	 * three callbacks has fired.
	 */
	private static Call send(String cacheKey, int mode) throws InterruptedException {
		Context context = RuntimeEnvironment.getApplication();
		Call call = new Call();
		new ApiRequest(context, call).execute(context, "http://api.example/app/api/?c=sys&a=area&code=1", 17, cacheKey, mode);
		AppHost.until(() -> call.outcome != null);
		return call;
	}

	@Test
	public void repeatedRequestIsAnsweredFromTheCacheButModeOneIsNeverCached() throws Exception {
		MainActivity first = openMain(true);
		// Waits for the data to be both shown and written to the "special_home" cache file, so the
		// second screen below can only get it from the cache.
		AppHost.until(() -> shown(first, SPECIAL) != null && cached("special_home"));
		Call modeOne = send("city_probe", 1);
		assertEquals("success", modeOne.outcome);
		assertTrue(modeOne.onMainThread);
		// With the backend down, the second discount tab still shows the price line, so it was
		// served from the cache.
		server.stop();
		MainActivity second = openMain(true);
		AppHost.until(() -> shown(second, SPECIAL) != null);
		// The same key that mode 1 fetched earlier now fails, which shows mode 1 wrote no cache
		// entry.
		assertEquals("failure", send("city_probe", 0).outcome);
	}

	@Test
	public void aRequestWithoutListenerIsStillCached() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The request is sent with no callback at all, and its cache file must still appear.
		HttpLoader.getInstance(context).fetch(new RequestInfo("http://api.example/app/api/?c=sys&a=area&code=1", null, null, 0, 0, false), "area_probe");
		AppHost.until(() -> cached("area_probe"));
	}

	@Test
	public void nonZeroStatusEmptiesTheCatalogueAndNonJsonGoesToTheParseError() throws Exception {
		// A one-element array lets the handler lambda read a reply that the test replaces later.
		// Each request reads answer[0] afresh.
		String[] answer = {"{\"status\":1,\"msg\":\"维护中\"}"};
		// Port 0 makes the system choose a free port on the loopback address.
		HttpServer stub = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		stub.createContext("/", x -> {
			byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		stub.start();
		try {
			// Points the http.proxyPort property at the stub's port, so requests that go through
			// the configured proxy reach the stub and get answer[0].
			System.setProperty("http.proxyPort", String.valueOf(stub.getAddress().getPort()));
			// Stores a logged-in user with 1000 points, so the exchange screen is reachable and
			// the score has a known baseline.
			UserInfo user = new UserInfo();
			user.userId = "1";
			user.score = 1000;
			PreferenceHelper.saveUserInfo(RuntimeEnvironment.getApplication(), user);
			MainActivity main = openMain(false);
			// Status 1 empties the list and shows the no-data text instead of the retry prompt.
			AppHost.until(() -> shown(main, "暂无数据") != null);
			assertNull(shown(main, RETRY));

			// From here every request gets an HTML body. The code exchange must end in the
			// data-load-failed toast, leave the screen open and keep the score at 1000.
			answer[0] = "<html>maintenance</html>";
			main.findViewById(R.id.main_tab4_container).performClick();
			AppHost.idle(200);
			main.findViewById(R.id.user_jifen_btn1).performClick();
			ExchangeCodeActivity exchange = AppHost.follow(main);
			((EditText) exchange.findViewById(R.id.regisiter_check_edit)).setText("CAR100");
			exchange.findViewById(R.id.regisiter_check_text).performClick();
			AppHost.until(() -> "数据加载失败".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(exchange.isFinishing());
			assertEquals(1000, PreferenceHelper.loadUserInfo(exchange).score);
		} finally {
			// A delay of 0 stops the stub at once, even if the test failed.
			stub.stop(0);
		}
	}
}
