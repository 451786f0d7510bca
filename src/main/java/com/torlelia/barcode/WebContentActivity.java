/*
 * Shows web pages in a WebView under a header whose title depends on the page. onCreate restores a
 * saved WebView state when the saved flag is present. Otherwise it loads the page named in the
 * launching intent, falling back to a fixed help page. The hardware back key steps back through
 * WebView history before it leaves the activity.
 */
package com.torlelia.barcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.torlelia.barcode.customviews.TorleliaHeaderComponent;

public class WebContentActivity extends Activity {

	TorleliaHeaderComponent header;
	WebView webView;
	Button backButton;

	private final View.OnClickListener backClickListener = new WebBackListener(this);

	private final View.OnClickListener doneClickListener = new WebDoneListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_web_content);
		header = (TorleliaHeaderComponent) findViewById(R.id.web_header);
		header.titleText.setText(getString(R.string.help_title));
		header.scanButton.setOnClickListener(new WebCloseListener(this));
		webView = (WebView) findViewById(R.id.web_contents);
		webView.setWebViewClient(new WebViewClientImpl(this));

		Intent intent = getIntent();

		// Only onSaveInstanceState sets this flag, and only when a page URL existed, so
		// restoreState is attempted only for state that was actually saved.
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("webview_state_present",
						false)) {
			webView.restoreState(savedInstanceState);
		} else if (intent != null) {
			String url = intent.getStringExtra("requested_page");
			if (url != null && !"".equals(url)) {
				webView.loadUrl(url);
				// Two specific addresses switch the title to about or terms. Every other page
				// keeps the help title set above.
				if (url.equals("http://docs.app.example/android/about/index.html")) {
					header.titleText.setText(getString(R.string.about_title));
				}
				if (url.equals("http://qrcode.example/static/terms_and_conditions")) {
					header.titleText.setText(getString(R.string.terms_title));
				}
			} else {
				webView.loadUrl("http://docs.app.example/android/help/index.html");
			}
		} else {
			webView.loadUrl("http://docs.app.example/android/help/index.html");
		}

		backButton = (Button) findViewById(R.id.web_back_button);
		backButton.setOnClickListener(backClickListener);
		findViewById(R.id.web_done_button).setOnClickListener(doneClickListener);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		String url = webView.getUrl();
		// Nothing is saved while the WebView has no URL. The flag then stays absent, and onCreate
		// loads a page from scratch.
		if (url != null && url.length() > 0) {
			webView.saveState(outState);
			outState.putBoolean("webview_state_present", true);
		}
	}
}
