/*
 * Builds a WebView in code with JavaScript on and loads the url extra with the params extra
 * appended.
 */
package com.solnevio.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows a platform page (agreement, forgot password, ad) in a WebView: extras url + params, title. */
public class H5WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			setTitle(title);
		}
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		String params = intent.getStringExtra("params");
		// Appended as is, with no separator added: url "a/page" and params "?id=3" load
		// "a/page?id=3".
		webView.loadUrl(intent.getStringExtra("url") + (params == null ? "" : params));
	}
}
