/*
 * Runs the SDK's application setup, then starts crash reporting and fills GameInfo, which
 * SGActivity later reads.
 */
package com.melrobex.sanguo;

import com.ssy185.sdk.SuperSYApplication;
import com.tencent.bugly.crashreport.CrashReport;
import com.melrobex.entity.GameInfo;

public class SGApplication extends SuperSYApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
		GameInfo.getInstance().initGameInfo(this, ".melrobex");
	}
}
