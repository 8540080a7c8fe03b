/*
 * Records exceptions that the library catches. Each one is logged first, then passed to the
 * registered database handler along with a timestamp, if a handler has been set.
 */
package com.dalrinor.gapi.common;

import com.dalrinor.gapi.common.logger.GapiLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records exceptions the library catches: logged, and stored through the database handler the game
 * registers with Gapi.setExceptionDbHandler.
 */
public class GapiExceptionHandler {

	private static GapiExceptionHandler instance = null;

	/**
	 * Null until a handler is registered; until then exceptions are only logged.
	 */
	private IExceptionDbHandler dbHandler = null;

	public static synchronized GapiExceptionHandler getInstance() {
		if (instance == null) {
			instance = new GapiExceptionHandler();
		}
		return instance;
	}

	public void setDbHandler(IExceptionDbHandler dbHandler) {
		this.dbHandler = dbHandler;
	}

	public void RegisterException(Exception e) {
		if (e == null) {
			return;
		}
		GapiLog.e(GapiExceptionHandler.class.getName(), e);
		// The handler is copied to a local so that a setDbHandler(null) from another thread
		// between the check and the call cannot cause a null dereference.
		IExceptionDbHandler handler = dbHandler;
		if (handler != null) {
			try {
				// Locale.US keeps the digits ASCII, giving for example "2024-01-31 13:05:09"
				// whatever the device language.
				String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
				handler.insertExceptionLog(time, ExceptionManager.getStackTrace(e));
			} catch (Exception dbError) {
				GapiLog.e(GapiExceptionHandler.class.getName(), dbError);
			}
		}
	}
}
