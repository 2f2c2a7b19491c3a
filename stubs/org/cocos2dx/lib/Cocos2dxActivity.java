// Stand-in for the Cocos2d-x engine's activity: no GL view or engine runs here.
package org.cocos2dx.lib;

import android.app.Activity;
import android.view.View;

public class Cocos2dxActivity extends Activity {

	/** There is no GL thread here: the task runs on the UI thread. */
	public void runOnGLThread(Runnable runnable) {
		runOnUiThread(runnable);
	}

	public void hideVirtualKey() {
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
}
