package com.evletix.mzsdk;

import android.content.Intent;

/**
 * The activity's lifecycle as MZSDK passes it on to a channel plugin; every call does nothing
 * unless overridden.
 */
public class ActivityCallbackAdapter {
	public void onCreate() {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onStop() {
	}

	public void onRestart() {
	}

	public void onDestroy() {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onBackPressed() {
	}
}
