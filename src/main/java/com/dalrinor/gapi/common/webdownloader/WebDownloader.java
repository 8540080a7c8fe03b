package com.dalrinor.gapi.common.webdownloader;

import android.os.AsyncTask;
import android.util.Log;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.logger.Logger;
import com.dalrinor.gapi.common.util.Constants;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

@Deprecated
public class WebDownloader {

	/**
	 * WebDownloadListener
	 */
	private WebDownloadListener webDownloadListener = null;

	/**
	 * URL of file to be downloaded.
	 */
	private String url = "";

	/**
	 * URL object.
	 */
	private URL urlObj = null;

	/**
	 * Time out after which download should be terminated.
	 */
	private int timeout = 120; // in seconds

	/**
	 * Name of new file.
	 */
	private String fileName = null;

	/**
	 * Content tag for identification of downloading content.
	 */
	private int tag;

	/**
	 * Location of downloading content.
	 */
	private String downloadPath;

	/**
	 * Handle task.
	 */
	private AsyncTask<Void, Void, Integer> newTask;

	/**
	 * Helping variable to handle timeout
	 */
	private boolean listenerCalled = false;

	/**
	 * Set when the user invalidates the request, so no timeout is reported for it.
	 */
	private volatile boolean userCancelled = false;

	/**
	 * Reference of downloading file
	 */
	private File dFile = null;

	/**
	 * Helping variable to handle timeout
	 */
	private Timer timer;

	/**
	 * Reference of downloading input stream.
	 */
	private InputStream dInputStream = null;

	/**
	 * Handle returned errorMessage
	 */
	private String errorMessage;

	/**
	 * Reference of downloading FileOutputStream
	 */
	private FileOutputStream fileoutputstream = null;

	/**
	 * This is the parameterized constructor for initialization
	 * @param _listener WebDownloadListener
	 * @param _url URL of file you want to download
	 * @param _tag Content tag for identification of downloading content.
	 * @param _downloadPath Location of downloading content.
	 * @param _fileName Name of downloaded file
	 */
	protected WebDownloader(WebDownloadListener _listener, String _url,
			int _tag, String _downloadPath, String _fileName) {

		webDownloadListener = _listener;
		fileName = _fileName;
		tag = _tag;
		downloadPath = _downloadPath;
		url = _url;

		try {
			// URL does not encode spaces itself, so they are escaped first, e.g. "my file.zip"
			// becomes "my%20file.zip".
			urlObj = new URL(url.replaceAll(" ", "%20"));
		} catch (Exception e) {
			GapiLog.e(WebDownloader.class.getName(), e);
			// The failure is reported with a null downloader because construction has not
			// finished. urlObj stays null, and startDownloading then fails without connecting.
			_listener.onDownloadFailed(null, Constants.StatusType.kGAURLNill,"inavlid URL, returning nil object");
			urlObj = null;
		}
	}

	/**
	 * This method creates an instance of WebDownloader class.
	 *
	 * @param _listener WebDownloadListener
	 * @param _url URL of file you want to download
	 * @param _tag Content tag for identification of downloading content.
	 * @param _downloadPath Location of downloading content.
	 * @param _fileName Name of downloaded file
	 * @return object of WebDownloader class.
	 */
	static public WebDownloader getInstance(WebDownloadListener _listener,
			String _url, int _tag, String _downloadPath, String _fileName) {
		WebDownloader downloader = null;
		// The constructor calls the listener without a null check, so a null listener must be
		// rejected here.
		if (_listener == null) {
			Logger.logWithLevel(Log.DEBUG,
					"WebDownload: Invalid Parameter: WebDownloader can't be nil");
		} else {
			downloader = new WebDownloader(_listener, _url, _tag, _downloadPath,
					_fileName);
		}
		return downloader;
	}

	/**
	 * This method creates an instance of WebDownloader class.
	 * @param _listener WebDownloadListener
	 * @param _url URL of file you want to download
	 * @param _tag Content tag for identification of downloading content.
	 * @param _downloadPath Location of downloading content.
	 * @return object of WebDownloader class.
	 * Instead of using fileName parameter, system extracts filename from url
	 */
	static public WebDownloader getInstance(WebDownloadListener _listener,
			String _url, int _tag, String _downloadPath) {
		WebDownloader downloader = null;
		if (_listener == null) {
			Logger.logWithLevel(Log.DEBUG,"WebDownload: Invalid Parameter: WebDownloader can't be nil");
		} else {
			downloader = new WebDownloader(_listener, _url, _tag, _downloadPath, null);
		}
		return downloader;
	}

	/**
	 * This method returns locally set user specific identifier of downloaded file.
	 * @return tag Content tag for identification of downloading content.
	 */
	public int getTag() {
		return tag;
	}

	/**
	 * This method sets the receiving response time out value for downloading of the required file.
	 * Default is 120 seconds.
	 * @param value timeout in seconds.
	 */
	public void setTimeout(int value) {
		this.timeout = value;
	}

	public int getTimeout() {
		return this.timeout;
	}

	/**
	 * This method starts the downloading of the file asynchronously
	 */
	public void startDownloadingAsynchronously() {

		// The timer starts before the task so the whole download counts against the timeout. If it
		// fires first, cancelRequest cancels the task and onCancelled reports kGAResponseTimeout.
		userCancelled = false;
		startTimer();
		newTask = getTask();
		newTask.execute();
	}
	
	/**
	 * No timer is started and newTask stays null, so only the connect and read timeouts apply and
	 * cancelRequest does nothing for this path.
	 */
	public void startDownloadingThread(){

		Thread thread = new Thread() {

			@Override
			public void run() {

				try {
					startDownloading();
					webDownloadListener.onDownloadCompleted(
							getWebDownloader(), downloadPath, fileName);

				} catch (Exception e) {
					// The status is null here, unlike the other paths.
					webDownloadListener.onDownloadFailed(getWebDownloader(),
							null, e.getMessage());
				}
			}
		};
		
		thread.start();
	}
	
	private WebDownloader getWebDownloader(){
		
		return this;
	}

	/**
	 * This method creates new asyncTask
	 */
	private AsyncTask<Void, Void, Integer> getTask() {

		return new AsyncTask<Void, Void, Integer>() {

			@Override
			protected void onCancelled() {

				// This stops the pending timeout so RemindTask cannot run again after the failure
				// has been reported.
				timer.cancel();
				if (webDownloadListener != null && !userCancelled) {
					webDownloadListener.onDownloadFailed(WebDownloader.this,
							Constants.StatusType.kGAResponseTimeout,
							"Request Timeout.");
				}
				super.onCancelled();
			}

			@Override
			protected Integer doInBackground(Void... params) {

				try {
					startDownloading();

				} catch (Exception e) {
					errorMessage = e.getMessage();
					return 0;
				}
				synchronized (WebDownloader.this) {
					listenerCalled = true;
				}
				return 1;
			}

			@Override
			protected void onPostExecute(Integer x) {

				// This is set before the timer is cancelled, so a RemindTask already running sees
				// it and does not cancel a finished download.
				listenerCalled = true;
				timer.cancel();
				if (x == 0) {
					if (webDownloadListener != null) {
						webDownloadListener.onDownloadFailed(
								WebDownloader.this,
								Constants.StatusType.kGAResponseFailure, errorMessage);
					}
				} else {
					if (webDownloadListener != null) {
						webDownloadListener.onDownloadCompleted(
								WebDownloader.this, downloadPath, fileName);
					}
				}
			}

		};
	}

	/**
	 * This method starts the downloading of the file synchronously.
	 * A timer is used to enforce the timeout value.
	 */
	public void startDownloadingSynchronously() {

		startTimer();
		try {
			if(null != webDownloadListener){
			webDownloadListener.downloadStarted();
			}
			startDownloading();
		} catch (Exception e) {
			 GapiLog.e(WebDownloader.class.getName(), e);
			listenerCalled = true;
			timer.cancel();
			if (webDownloadListener != null) {
				webDownloadListener.onDownloadFailed(WebDownloader.this,
						Constants.StatusType.kGAResponseFailure, "Cannot download.");
			}
			return;
		}
		timer.cancel();
		listenerCalled = true;
		if (webDownloadListener != null) {
			// This path passes the file name, including one extracted from the URL.
			webDownloadListener.onDownloadCompleted(WebDownloader.this,
					downloadPath, fileName);
		}
	}

	/**
	 * This method starts the downloading of the file.
	 * @throws Exception if there is some problem while downloading of the file.
	 */
	private void startDownloading() throws Exception {

		BufferedInputStream bis = null;

		try {

			InputStream in = null;
			int size = 0;

			// A missing or empty name is replaced by the last URL path segment and kept in the
			// field, so later callbacks see the derived name.
			if (fileName == null || "".equals(fileName))
				fileName = extractFileName(url);

			if (urlObj == null)
				throw new IOException("Invalid URL.");

			if (urlObj != null) {
				URLConnection ucon = null;

				try {
					ucon = urlObj.openConnection();
				} catch (IOException e) {
					Logger.logWithLevel(Log.DEBUG,
							"IO exception while opening connection with the provided url.");
					throw e;
				}
				if (ucon != null) {

					try {
						// The timeout is in seconds and URLConnection expects milliseconds: 120
						// gives 120000 ms for connecting and again for each read.
						ucon.setConnectTimeout(timeout * 1000);
						ucon.setReadTimeout(timeout * 1000);
						ucon.connect();
						size = ucon.getContentLength();
						in = ucon.getInputStream();
						bis = new BufferedInputStream(in);
					} catch (IOException e) {
						Logger.logWithLevel(Log.DEBUG,
								"IO Exception while connecting to provided url.");
						 GapiLog.e(WebDownloader.class.getName(), e);
						throw e;
					}
					File file;
					OutputStream oos = null;
					InputStream ois = null;
					try {
						// Create File Directory
						File f = new File(downloadPath);
						f.mkdirs();

						file = new File(downloadPath + "/" + fileName);

						// An existing file is left untouched until the new copy has fully arrived
						// in "<name>.tmp". A failed download therefore keeps the old file, and
						// only a finished one is copied over it.
						if (file.exists()) {
							// Download into a temporary file, then copy it over the existing one
							File fileTemp = new File(downloadPath + "/"
									+ fileName + ".tmp");

							try {
								fileTemp.createNewFile();
								downloadFile(fileTemp, bis, size);
							} catch (Exception e) {
								GapiLog.e(WebDownloader.class.getName(), e);
								Logger.logWithLevel(Log.VERBOSE,
										"Cannot Download.");
								throw e;
							}
							try {
								oos = new FileOutputStream(file);
								ois = new FileInputStream(fileTemp);

								byte[] buf = new byte[1024];

								int len;

								while ((len = ois.read(buf)) > 0) {
									oos.write(buf, 0, len);
								}
								oos.close();
								ois.close();
								fileTemp.delete();

							} catch (Exception e) {
								Logger.logWithLevel(Log.VERBOSE,
										"Cannot Overwrite previous file.");
								throw e;

							} finally {
								try {
									if (oos != null) {
										oos.close();
									}

									if (ois != null) {
										ois.close();
									}
								} catch (IOException e) {
									GapiLog.e(WebDownloader.class.getName(), e);
								}
							}
						} else {
							try {
								file.createNewFile();
								downloadFile(file, bis, size);
							} catch (Exception e) {
								GapiLog.e(WebDownloader.class.getName(), e);
								Logger.logWithLevel(Log.VERBOSE,
										"Cannot Download.");
								throw e;
							}
						}

					} finally {

						try {
							if (oos != null) {
								oos.close();
							}

							if (ois != null) {
								ois.close();
							}
						} catch (IOException e) {
							GapiLog.e(WebDownloader.class.getName(), e);
						}
					}
				}
			}
		} finally {

			try {
				if (bis != null) {
					bis.close();
				}
			} catch (IOException e) {
				GapiLog.e(WebDownloader.class.getName(), e);
			}
		}
	}

	/**
	 * This method extracts file name from URL
	 * 
	 * @return file name.
	 */
	private static String extractFileName(String filenName) {
		if (filenName != null) {
			int n = filenName.lastIndexOf("/");
			if (n > -1 && filenName.length() > n) {
				filenName = filenName.substring(n + 1, filenName.length());
			}
		}

		return filenName;
	}

	/**
	 * This method downloads file
	 * @param downloadingFile File to be downloaded
	 * @param inputStream InputStream
	 * @param totalLengthInBytes Size of file
	 * @throws Exception if exception while downloading file
	 */
	private void downloadFile(File downloadingFile, InputStream inputStream,
			int totalLengthInBytes) throws Exception {

		// These are kept in fields so rollBack can close the stream and delete this file from
		// another thread. In the overwrite case that is the .tmp file, not the original.
		dFile = downloadingFile;
		dInputStream = inputStream;

		if (downloadingFile != null && downloadingFile.exists()) {

			int offset = 0;
			int len1 = 0;
			byte[] data = new byte[1024];
			int counter = 0;
			int downloadedPercentage = 0;

			try {

				fileoutputstream = new FileOutputStream(downloadingFile);

				// Float division: 250000 bytes gives 2500, so after 50000 bytes the progress is
				// 20.
				float percentage = totalLengthInBytes / 100f;

				// The loop ends at end of stream (-1) or on an empty read.
				while ((len1 = inputStream.read(data, 0, 1024)) > -1) {

					if (len1 == 0)
						break;

					fileoutputstream.write(data, 0, len1);

					offset += len1;
					downloadedPercentage = (int) (offset / percentage);

					if (webDownloadListener != null) {

						if (downloadedPercentage > counter) {

							counter = downloadedPercentage;

							if (counter > 100) {
								counter = 100;
							}

						}

						webDownloadListener
								.downloadProgress(counter);
					}

				}

				fileoutputstream.flush();
				fileoutputstream.close();
				inputStream.close();

			} catch (FileNotFoundException fne) {
				throw fne;
			} catch (Exception e) {
				throw e;
			} finally {
				if (fileoutputstream != null) {

					fileoutputstream.close();
				}
				if (inputStream != null) {

					inputStream.close();
				}
			}
		}
	}

	/**
	 * This method is called when user wants to invalidate the request.
	 * If request is in procces then this method will cancel the request.
	 */
	public void invalidateRequest() {
		
		// Cancelling only affects the asynchronous path, because newTask is set only there.
		userCancelled = true;
		cancelRequest();

		if (webDownloadListener != null) {
			webDownloadListener.downloadCanceled();
		}
	}

	/**
	 * This method cancels the request.
	 */
	private void cancelRequest() {

		try {

			if (newTask != null) {
				// cancel(true) interrupts the worker, and onCancelled then reports the timeout
				// failure to the listener unless the user cancelled.
				if (newTask.getStatus() == AsyncTask.Status.RUNNING
						|| newTask.getStatus() == AsyncTask.Status.PENDING) {
					newTask.cancel(true);

					// This runs only while the task is unfinished.
					rollBack();
				}
			}
		} catch (Exception e) {
			GapiLog.e("WebDownloader", e);

		}
	}
	
	/**
	 * This method closes the download streams and deletes the partially downloaded file.
	 */
	private void rollBack() {

		try {
			if (dInputStream != null) {
				// Closing the stream from outside makes a blocked read in downloadFile throw,
				// which ends the worker loop.
				dInputStream.close();
			}

			if (fileoutputstream != null) {
				fileoutputstream.close();
			}
		} catch (IOException e) {
			 GapiLog.e(WebDownloader.class.getName(), e);
		}

		if (dFile != null) {
			dFile.delete();
		}
	}

	/**
	 * class to handle timeout
	 */
	private class RemindTask extends TimerTask {

		public void run() {

			// The task fires once, timeout seconds after startTimer. It cancels only if no result
			// was reported yet; otherwise it clears the flag for the next run.
			synchronized (WebDownloader.this) {
				if (!listenerCalled) {
					if (newTask == null) {
						rollBack();
					} else {
						cancelRequest();
					}
				} else {
					listenerCalled = false;
				}
			}
		}
	}

	/**
	 * This method initiates the timer
	 */
	private void startTimer() {

		timer = new Timer();
		timer.schedule(new RemindTask(), timeout * 1000);

	}
}
