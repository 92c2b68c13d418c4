/*
 * Shows one fixed site full-screen in a WebView and swaps background drawables as loading starts,
 * finishes or fails. onCreate builds the shared HTML head, configures the view and starts the
 * load. The client callbacks replace a failed main-frame load with a local message page built from
 * that head. The back key steps through page history before leaving the activity.
 */
package com.jallatix.weifpapp;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
	/**
	 * Doctype, viewport and style head shared by every error page; each error handler appends its
	 * own body and closing tags to it.
	 */
	private String errorHtml;
	private WebView webview;
	//网址
	private String myurl="https://www.app-home.example/index.html";
	
	//chrome客户端
	private WebChromeClient webchromeclient=new WebChromeClient(){
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	};
	//web客户端
	private WebViewClient webviewclient=new WebViewClient(){
		@Override
		public void onPageFinished(WebView view, String url) {
			// Clearing the colour lets the drawable show behind the page, replacing the start
			// image; the error page (about:blank) keeps its own.
			if("about:blank".equals(url)) return;
			webview.setBackgroundColor(Color.TRANSPARENT);
			webview.setBackgroundResource(R.drawable.finished_page);
		}
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
			// Failed sub-resources such as images or scripts are ignored, so only a failed
			// top-level page is replaced.
			if(!request.isForMainFrame()) return;
			// Default message for any error code other than the two checked below.
			String errorPage=errorHtml+" \t<body >\t\t<div id='Lay1'>\t\t\t<h2> \t网络出现故障。谢谢关注！\t</h2>\t\t</div>\t</body></html>";
			int errcode=error.getErrorCode();
			if( errcode==ERROR_UNKNOWN){
				errorPage=errorHtml+" \t<body >\t\t<div id='Lay1'>\t\t\t<h2> \t资料不存在，请返回。谢谢关注！\t</h2>\t\t</div>\t</body></html>";

			}else if( errcode==ERROR_CONNECT){
				errorPage=errorHtml+" \t<body >\t\t<div id='Lay1'>\t\t\t<h2> \t连接错误，请返回。谢谢关注！\t</h2>\t\t</div>\t</body></html>";

			}


			// The colour is cleared so the error drawable shows behind the transparent message
			// page.
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setBackgroundResource(R.drawable.err_background);
			// Loading the string as data replaces the failed page in place, with no network
			// request.
			view.loadDataWithBaseURL(null, errorPage, "text/html","UTF-8", null);

		}

		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
			// Like onReceivedError, only main-frame responses are handled here.
			if(!request.isForMainFrame()) return;
			int errcode=errorResponse.getStatusCode();
			String errorPage=errorHtml+" \t<body >\t\t<div id='Lay1'>\t\t\t<h2> \t系统在升级中。谢谢关注！\t</h2>\t\t</div>\t</body></html>";
			// A 403 status keeps whatever the server sent; any other main-frame HTTP error replaces
			// the page with the upgrade notice.
			if(403==errcode){
				return;
			}else{
				view.setBackgroundColor(Color.TRANSPARENT);
				view.setBackgroundResource(R.drawable.err_background);
				view.loadDataWithBaseURL(null, errorPage, "text/html","UTF-8", null);
			}

		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getResources();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The head is built before loadUrl runs below, so an error callback that fires early
		// already has a complete head to append to.
		errorHtml="<!DOCTYPE html><html>\t<head><meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">";
		errorHtml=errorHtml+"<meta name=\"viewport\" content=\"initial-scale=1.0, maximum-scale=1.0, user-scalable=no\" /><meta charset=\"UTF-8\">";
		errorHtml=errorHtml+" <style type=\"text/css\">\t#Lay1 {\tposition: absolute;\tcolor:#CC00FF;text-align: center;\tmargin:0px;\twidth:100%;\theight:100px;\ttop:20%;\t}</style></head>\t";

		webview=findViewById(R.id.webview);
		webview.setBackgroundColor(Color.TRANSPARENT);
		// The start image stays visible until onPageFinished swaps in the finished-page drawable.
		webview.setBackgroundResource(R.drawable.start_page);
		WebSettings webSettings=webview.getSettings();
		webSettings.setJavaScriptEnabled(true);

		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webview.loadUrl(myurl);
		webview.setWebChromeClient(webchromeclient);
		webview.setWebViewClient(webviewclient);

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (webview.canGoBack()) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				webview.goBack();
				return true;
			}
		}
		// If there is no history, or for any other key, the default handling runs, so Back then
		// closes the activity as usual.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed after the activity's own teardown, and the field is cleared so
		// the destroyed view is not reused.
		webview.destroy();
		webview=null;
	}
}
