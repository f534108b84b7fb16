package com.beldatra.sdk;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

/**
 * The post-call screen: plays the ad's audio, unless the ad is PCS only, and shows its page (PCS),
 * unless the ad is audio only.
 */
public class PostCallScreenActivity extends Activity {

	public static final String EXTRA_CONTENT_ID = "contentID";
	public static final String EXTRA_MESSAGE_TYPE = "messageType";
	private static final String TAG = "PostCallScreen";

	private String mContentID;
	MediaPlayer mMediaPlayer;
	WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BeldaTraSdk sdk = BeldaTraSdk.getInstance();
		StorageManager storageManager = StorageManager.getInstance();
		mContentID = getIntent().getStringExtra(EXTRA_CONTENT_ID);
		// The type crosses the intent as its ordinal, so reordering MsgType changes what a stored
		// number means. A missing extra gives 0.
		MessageData.MsgType type = MessageData.MsgType.values()[getIntent().getIntExtra(EXTRA_MESSAGE_TYPE, 0)];

		mWebView = new WebView(this);
		mWebView.setWebViewClient(new PcsWebViewClient());
		// The web view is shown even for an audio-only ad, where it stays empty.
		setContentView(mWebView);

		if (type != MessageData.MsgType.ONLY_AUDIO) {
			// getPscUrl gives a file path, loaded here as a file: URI.
			mWebView.loadUrl(Uri.fromFile(new File(storageManager.getPscUrl(mContentID))).toString());
		}
		if (type != MessageData.MsgType.ONLY_PCS) {
			String audioPath = storageManager.getAudioPath(mContentID, sdk.getStorageType(mContentID));
			try {
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setDataSource(audioPath);
				// prepare is synchronous, so it runs on the UI thread before start.
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			} catch (Exception e) {
				SARLog.w("BeldaTraSDK", TAG + ": cannot play " + audioPath + " : " + e);
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (mMediaPlayer != null) {
			// Released so the audio stops with the screen and the player's resources are freed.
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * A tel: link waits for the call and opens the dialler; a link of an allowed protocol opens;
	 * any other does nothing.
	 */
	class PcsWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			BeldaTraSdk sdk = BeldaTraSdk.getInstance();
			if (url.startsWith(WebView.SCHEME_TEL)) {
				// For example, "tel:123" gives "123".
				String number = url.substring(WebView.SCHEME_TEL.length());
				sdk.setWaitForCall(mContentID, number, sdk.getSecurityKey(mContentID));
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
			} else if (sdk.isLegalAddress(url)) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} else {
				SARLog.w("BeldaTraSDK", TAG + ": link not allowed : " + url);
			}
			// Returns true for every link, so the WebView never leaves the ad's page itself.
			return true;
		}
	}
}
