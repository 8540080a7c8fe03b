package com.dalrinor.gapi.common.logger;

/**
 * Generic class to help with logging messages
 
 * LogLevel describes where a log message should be printed based on the <i>logThreshold</i> 
 * currently set.
 * 
 * Logger.LOG_ALL     prints all log events.
 * Logger.LOG_VERBOSE  prints verbose logs. 
 * Logger.LOG_DEBUG   prints debug logs.
 * Logger.LOG_NONFATAL prints any errors that should not cause the app to crash.
 * Logger.LOG_EXCEPTION  prints any logs associated with Exceptions.
 * Logger.LOG_FATAL   prints fatal logs (like AssertionCheck failures)
 * Logger.LOG_SILENT  silence all logs
 * 
 *
 */
public class Logger 
{
	/**
	 * Log level: All
	 * all messages are always logged
	 */
	public static final int LOG_ALL = 6;
	
	/**
	 * Log level: Verbose
	 * messages that appear in debug or verbose mode
	 */
	public static final int LOG_VERBOSE = 5;
	
	/**
	 * Log level: Debug
	 * messages that appear in debug mode
	 */
	public static final int LOG_DEBUG = 4;
	
	/**
	 * Log level: Errors
	 * messages that only appear during error situations
	 *  (non-fatal errors)
	 */
	public static final int LOG_NONFATAL_ERROR = 3;
	
	/**
	 * Log level: Errors
	 * messages that only appear during error situations
	 *  (exceptions)
	 */
	public static final int LOG_EXCEPTION = 2;
	
	/**
	 * Log level: Fatal
	 * messages that only appear during error situations
	 *  (fatal)
	 */
	public static final int LOG_FATAL = 1;
	
	/**
	 * Log level: Silent
	 * no messages ever appear in the log
	 */
	public static final int LOG_SILENT = 0;
	
	/**
	 * LOG_ALL (6) is the highest level, so by default every level passes.
	 */
	private static int logThreshold =  	LOG_ALL;		// Default threshold

	/**
	 * contains log threshold for message logging
	 * @param myThreshold
	 *            the log threshold
	 */
	public static void setLogThreshold(int myThreshold)
	{
		// Any int is accepted. Below 0 blocks every defined level, and above 6 passes them all.
		logThreshold = myThreshold;
	
	}
	
	/**
	 * Checks the given log level against the threshold; nothing is printed.
	 * @param myLevel  which log level we're trying to print from
	 * @param myFormat  an array of Strings
	 */
	public static void logWithLevel(int myLevel, String... myFormat)
	{
		// Smaller numbers are more severe, and a message passes when its level is at or below the
		// threshold. For example, with LOG_DEBUG (4), LOG_FATAL through LOG_DEBUG pass and
		// LOG_VERBOSE (5) returns here. A passing message is still not printed.
		if( myLevel > logThreshold )
		{
			return;	
		}
		
	}		
}
