/*
 * Loads one web page in a WebView with JavaScript on. Link navigation stays inside the view, a bar
 * shows load progress, and the page title becomes the screen title. Subclasses change only getUrl.
 */
package com.cn.brivofen.convention.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;

/**
 * 网页界面: 显示Intent中LINKURL的网页, 标题为网页标题
 */
public class WebActivity extends BaseActivity {

	private WebView webView;
	private ProgressBar myProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web_activity);
		initView();
		initData();
	}

	@Override
	public void initView() {
		initTitle("", true, false);
		myProgressBar = (ProgressBar) findViewById(R.id.myProgressBar);
		webView = (WebView) findViewById(R.id.web_activity_webview);
	}

	@Override
	public void initData() {
		webView.getSettings().setJavaScriptEnabled(true);
		// 网页中的链接也在本界面打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the URL in this view keeps the WebView from handing
				// the link to another app.
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar hides once progress reaches 100 and shows again whenever a new load
				// reports less.
				myProgressBar.setVisibility(newProgress == 100 ? View.INVISIBLE : View.VISIBLE);
				myProgressBar.setProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				setTitle(title);
			}
		});
		// Runs after both clients are set, so even the first load reports its progress and title.
		webView.loadUrl(getUrl());
	}

	/**
	 * 要显示的网页地址
	 */
	protected String getUrl() {
		return getIntent().getStringExtra("LINKURL");
	}
}
