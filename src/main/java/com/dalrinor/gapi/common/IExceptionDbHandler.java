package com.dalrinor.gapi.common;

/**
 * Stores an exception's stack trace with the time it happened.
 */
public interface IExceptionDbHandler {

	public boolean insertExceptionLog(String time, String exceptionStackTrace);
}
