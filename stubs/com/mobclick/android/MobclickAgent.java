// Stand-in for the MobclickAgent analytics SDK, which is not rebuilt here: it records and sends
// nothing, and only lets the activities' calls run.
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
