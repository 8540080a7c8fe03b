/*
 * Base activity that keeps one static Context shared by the whole process, reads switches from the
 * application's manifest meta-data, and warns the user when free memory is low. onCreate first
 * resolves the debugging flag from the DEBUGGING entry and, when it is on, installs
 * ExceptionManager as the default uncaught-exception handler. It then compares the
 * LOW_MEM_THRESHOLD entry with PhoneStatus free memory. Each lifecycle callback overwrites the
 * shared context, so static helpers such as ExceptionManager reach the most recently active
 * activity through getContext.
 */
package com.dalrinor.gapi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dalrinor.gapi.common.ExceptionManager;
import com.dalrinor.gapi.common.PhoneStatus;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.texture.TextureManager;

public class BaseActivity extends Activity {

	protected static final String LOW_MEM_THRESHOLD = "LOW_MEM_THRESHOLD";
	/**
	 * Static, so once any activity has shown the dialog, checkForLowMemory stops checking for the
	 * rest of the process; it is only ever cleared, never set back to true.
	 */
	private static boolean showLowMemoryDialog = true;

	protected static boolean isDebuggingOn = false;
	private static Context m_context = null;

	protected void onCreate(Bundle savedInstanceState) {
		m_context = this;
		super.onCreate(savedInstanceState);

		// The flag is static, so once it is on, from meta-data or setDebuggingOn, later activities
		// skip re-reading the manifest.
		if (!isDebuggingOn) {
			setDebuggingMode();
		}

		if (isDebuggingOn) {
			Thread.setDefaultUncaughtExceptionHandler(new ExceptionManager());
		}

		Object strThreshold = getMetaData(LOW_MEM_THRESHOLD);

		// Meta-data values may arrive as Integer or String, hence toString; the value must be an
		// integer string, so "20" leads to checkForLowMemory(20).
		if (strThreshold != null && !strThreshold.toString().equals("")) {
			int lowMemThreshold = Integer.parseInt(strThreshold.toString());
			checkForLowMemory(lowMemThreshold);
		}
	}
	public static boolean isDebuggingOn() {
		return isDebuggingOn;
	}

	public static void setDebuggingOn(boolean isDebuggingOn) {
		BaseActivity.isDebuggingOn = isDebuggingOn;
	}

	protected void onRestart() {
		super.onRestart();
		m_context = this;
	}

	protected void onResume() {
		super.onResume();
		m_context = this;
	}

	protected void onStart() {
		super.onStart();
		m_context = this;
	}

	public static Context getContext() {
		return m_context;
	}

	public static void setContextForLiveWallpaper(Context contextReceived) {
		m_context = contextReceived;
	}

	public static void registerReceiverContext(IContextProvider contextProvider){
		if(m_context==null){
			// Sets the context only when no activity has set one, so an activity's context takes
			// precedence over a provider's.
			m_context=contextProvider.getContext();
		}
	}
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared context only if it still belongs to this activity, so destroying an
		// older activity after a newer one started leaves the newer reference in place.
		if (m_context == this) {
			m_context = null;
		}
		TextureManager.getInstance().unRegisterAllBitmaps();
	}

	protected void destroyActivity() {
		// Calls the framework onDestroy directly, skipping this class's context clearing and
		// texture unregistering.
		super.onDestroy();
	}

	protected void setDebuggingMode() {
		try {
			Object debugFlag = getMetaData("DEBUGGING");
			if (debugFlag != null && !debugFlag.toString().equals("")) {
				// parseBoolean yields true only for "true" in any letter case; any other non-empty
				// value turns debugging off.
				isDebuggingOn = Boolean.parseBoolean(debugFlag.toString());
			}
		} catch (Exception e) {
			GapiLog.e(this.getClass().getName(), e);
		}
	}

	protected void checkForLowMemory(int threshold) {
		if (showLowMemoryDialog) {
			float currentFreeMemory = PhoneStatus.getCurrentFreeMemory();

			if (currentFreeMemory <= threshold) {
				onLowMemory();
			}
		}
	}

	protected Object getMetaData(String infoTag) {
		PackageManager manager = this.getPackageManager();
		Object result = null;

		try {
			ApplicationInfo info = manager.getApplicationInfo(
					this.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares no meta-data
			if (info.metaData != null) {
				result = info.metaData.get(infoTag);
			}
		} catch (PackageManager.NameNotFoundException e) {
			GapiLog.e(this.getClass().getName(), e);
		}

		return result;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Clearing the flag only gates checkForLowMemory; system-driven calls to this method still
		// show the dialog every time.
		showLowMemoryDialog = false;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"Your device is low on memory, so you may experience unexpected behavior on Dream Fish. Please close a few other programs that are running in the background to increase available memory.")
				.setCancelable(false).setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							// Empty handler: pressing the button just dismisses the non-cancelable
							// dialog.
							public void onClick(DialogInterface dialog, int id) {

							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

}
