/*
 * Drives MainActivity under Robolectric and checks its WebView through ShadowWebView. It covers
 * the first load and settings, the background drawable swapped on page finish and on errors, how
 * load and HTTP errors replace the page with inline HTML, back-key handling and teardown. The
 * @Before method starts the activity from the package's launch intent and caches the WebView, its
 * shadow and its WebViewClient, which every test then uses. The helpers feed the client synthetic
 * errors and assert on the shadow's last loadDataWithBaseURL call and on the resource the
 * background was created from.
 */
package com.jallatix.weifpapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.*;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private WebView webview;
	private ShadowWebView shadow;
	private WebViewClient client;

	@Before
	public void launch() {
		Intent intent=RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.jallatix.weifpapp");
		// Confirms the launcher entry resolves to MainActivity, so the tests start the same
		// activity a user would.
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// setup() runs the lifecycle through resume, so the WebView is configured and its first
		// load is issued before any test body runs.
		controller=Robolectric.buildActivity(MainActivity.class, intent).setup();
		webview=controller.get().findViewById(R.id.webview);
		shadow=shadowOf(webview);
		// The tests call this client's callbacks directly instead of waiting for a real page load
		// to trigger them.
		client=shadow.getWebViewClient();
	}

	private void assertBackground(int id) {
		// Compares the resource id the shadow recorded when the background drawable was created,
		// so it only works for backgrounds set from a resource.
		assertEquals(id, shadowOf(webview.getBackground()).getCreatedFromResId());
	}

	private void assertErrorPage(String text) {
		assertBackground(R.drawable.err_background);
		// Throws a NullPointerException rather than an assertion failure if no loadDataWithBaseURL
		// call was made.
		assertTrue(shadow.getLastLoadDataWithBaseURL().data.contains(text));
	}

	private void assertPageKept() {
		// Null means the client has not replaced the page with inline data since launch.
		assertNull(shadow.getLastLoadDataWithBaseURL());
		assertBackground(R.drawable.start_page);
	}

	private WebResourceRequest request(boolean mainFrame) {
		// The proxy answers every Uri-returning method with Uri.EMPTY and every other method with
		// mainFrame, so isForMainFrame returns the flag, while a method returning any other type
		// would throw ClassCastException.
		return (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> m.getReturnType()==Uri.class ? Uri.EMPTY : mainFrame);
	}

	private void loadError(boolean mainFrame, int code) {
		client.onReceivedError(webview, request(mainFrame), new WebResourceError() {
			public int getErrorCode() { return code; }
			public CharSequence getDescription() { return ""; }
		});
	}

	private void httpError(boolean mainFrame, int status) {
		// Only the status code matters here, so the mime type, encoding, headers and body are left
		// null.
		client.onReceivedHttpError(webview, request(mainFrame), new WebResourceResponse(null, null, status, "Error", null, null));
	}

	@Test
	public void launchLoadsSiteWithStartBackground() {
		assertEquals("https://www.app-home.example/index.html", shadow.getLastLoadedUrl());
		assertBackground(R.drawable.start_page);
		WebSettings s=webview.getSettings();
		assertTrue(s.getJavaScriptEnabled() && s.getUseWideViewPort() && s.getLoadWithOverviewMode() && s.getBuiltInZoomControls() && s.supportZoom());
		assertNotNull(shadow.getWebChromeClient());
		assertNotNull(client);
	}

	@Test
	public void pageFinishedShowsFinishedBackground() {
		client.onPageFinished(webview, shadow.getLastLoadedUrl());
		assertBackground(R.drawable.finished_page);
	}

	@Test
	public void loadErrorWritesPagePerCode() {
		// A subresource failure must leave the page and the start background untouched.
		loadError(false, WebViewClient.ERROR_TIMEOUT);
		assertPageKept();
		int[] codes={WebViewClient.ERROR_UNKNOWN, WebViewClient.ERROR_CONNECT, WebViewClient.ERROR_TIMEOUT};
		String[] texts={"资料不存在", "连接错误", "网络出现故障"};
		// Later calls overwrite the recorded data, so each check sees only the page written for
		// its own code.
		for (int i=0; i<codes.length; i++) {
			loadError(true, codes[i]);
			assertErrorPage(texts[i]);
		}
	}

	@Test
	public void httpErrorReplacesMainFrameButNot403() {
		httpError(false, 500);
		// Neither a subframe error nor a main-frame 403 may write a page.
		httpError(true, 403);
		assertPageKept();
		httpError(true, 500);
		assertErrorPage("系统在升级中");
	}

	@Test
	public void backStepsThroughHistoryThenFinishes() {
		MainActivity activity=controller.get();
		shadow.setCanGoBack(true);
		// With history available, back is consumed (true) and calls goBack once.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadow.getGoBackInvocations());
		shadow.setCanGoBack(false);
		// Without history the key falls through to the activity's default back handling, which
		// acts on release, so both down and up events are sent.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadow.getGoBackInvocations());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void destroyDestroysWebView() {
		controller.destroy();
		// Running the lifecycle to onDestroy must also destroy the WebView.
		assertTrue(shadow.wasDestroyCalled());
	}
}
