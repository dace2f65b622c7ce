/*
 * Application entry that starts ACRA crash reporting, which the annotation configures to PUT JSON
 * reports to a fixed URI with basic auth.
 */
package com.belteza.ftmmorpg;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

@ReportsCrashes(
		formUri = "http://crash-reports.example:5984/acra-mmorpg/_design/acra-storage/_update/report",
		httpMethod = HttpSender.Method.PUT,
		reportType = HttpSender.Type.JSON,
		formUriBasicAuthLogin="YOUR_ACRA_LOGIN",
		formUriBasicAuthPassword="YOUR_ACRA_PASSWORD"
)
public class GameApplication extends Application {
	@Override
	public void onCreate() {
		try {
			// Loading AsyncTask here makes its static state initialize on the main thread; any
			// failure is ignored.
			Class.forName("android.os.AsyncTask");
		} catch (Throwable t) {}

		ACRA.init(this);
		super.onCreate();
	}
}
