package com.dalrinor.gapi.common.webfetcher;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Constants;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Fetches one URL with HttpURLConnection: GET, or POST when built with a parameter table.
 * startFetchingAsynchronously runs the request on its own thread; when it is called on the main
 * thread, the delegate's callbacks are posted back to the main looper. Each run reports at most one
 * of onSuccess, onError or onCancel; later ones from subclasses or the base are dropped.
 */
public class WebFetcher {

	private static final String MULTIPART_CONTENT_TYPE = "multipart/form-data; boundary=----------V2ymHFg03ehbqgZCaKO6jy";
	private static final int DEFAULT_TIMEOUT_SECONDS = 30;

	public HttpURLConnection con = null;
	protected String url = null;
	protected int tag = 0;
	protected Hashtable<String, Object> params = null;
	protected byte[] postBytes = null;
	protected String contentType = null;
	protected WebFetcherInterface delegate = null;
	protected BufferedInputStream bis = null;

	private int timeoutSeconds = DEFAULT_TIMEOUT_SECONDS;
	private volatile boolean cancelled = false;
	private volatile boolean reported = false;
	private Handler callbackHandler = null;

	public static WebFetcher webFetcherGetRequestWithDelegate(WebFetcherInterface delegate, String url, int tag) {
		WebFetcher fetcher = new WebFetcher(delegate, url, tag);
		if (fetcher.url == null) {
			fetcher = null;
		}
		return fetcher;
	}

	public static WebFetcher webFetcherPostRequestWithDelegate(WebFetcherInterface delegate, String url, int tag, Hashtable<String, Object> params) {
		WebFetcher fetcher = new WebFetcher(delegate, url, tag, params);
		if (fetcher.url == null) {
			fetcher = null;
		}
		return fetcher;
	}

	protected WebFetcher(WebFetcherInterface delegate, String url, int tag) {
		this.delegate = guard(delegate);
		this.tag = tag;
		this.url = checkedUrl(url);
	}

	public WebFetcher(WebFetcherInterface delegate, String url, int tag, Hashtable<String, Object> params) {
		this(delegate, url, tag);
		this.params = (params != null) ? params : new Hashtable<String, Object>();
	}

	private static String checkedUrl(String url) {
		if (url == null) {
			return null;
		}
		try {
			new URL(url);
			return url;
		} catch (MalformedURLException e) {
			GapiLog.e(WebFetcher.class.getName(), e);
			return null;
		}
	}

	public void setTimeout(int seconds) {
		timeoutSeconds = seconds;
	}

	public void startFetchingAsynchronously() {
		cancelled = false;
		reported = false;
		callbackHandler = (Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper())
				? new Handler(Looper.getMainLooper()) : null;
		onPreExecute();
		new Thread(new Runnable() {
			@Override
			public void run() {
				fetch();
			}
		}, "WebFetcher-" + tag).start();
	}

	public void startFetchingSynchronously() {
		cancelled = false;
		reported = false;
		callbackHandler = null;
		onPreExecute();
		fetch();
	}

	public void invalidateRequest() {
		cancelled = true;
		HttpURLConnection connection = con;
		if (connection != null) {
			connection.disconnect();
		}
		if (delegate != null) {
			delegate.onCancel(this);
		}
	}

	protected void onPreExecute() {
	}

	protected void onProgress() {
	}

	private void fetch() {
		try {
			startFetching();
			if (!cancelled && delegate != null) {
				onProgress();
				delegate.onSuccess(this, bis);
			}
		} catch (Exception e) {
			if (cancelled) {
				return;
			}
			GapiLog.i(WebFetcher.class.getName(), url + " failed: " + e);
			if (delegate != null) {
				delegate.onError(this, statusTypeFor(e), descriptionFor(e));
			}
		}
	}

	/**
	 * Opens the connection, sends the POST body if any, and reads the whole reply into bis. A reply
	 * status other than 200 throws.
	 */
	protected void startFetching() throws Exception {
		if (url == null) {
			throw new MalformedURLException("URL is null");
		}
		con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(timeoutSeconds * 1000);
		con.setReadTimeout(timeoutSeconds * 1000);
		con.setInstanceFollowRedirects(true);
		if (params != null) {
			contentType = null;
			buildPostRequest();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", contentType != null ? contentType : MULTIPART_CONTENT_TYPE);
			byte[] body = (postBytes != null) ? postBytes : new byte[0];
			con.setFixedLengthStreamingMode(body.length);
			OutputStream out = con.getOutputStream();
			try {
				out.write(body);
				out.flush();
			} finally {
				out.close();
			}
		} else {
			con.setRequestMethod("GET");
		}
		int responseCode = con.getResponseCode();
		if (responseCode != HttpURLConnection.HTTP_OK) {
			throw new HttpStatusException(responseCode);
		}
		InputStream in = con.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				if (cancelled) {
					return;
				}
				body.write(buffer, 0, read);
			}
		} finally {
			in.close();
		}
		bis = new BufferedInputStream(new ByteArrayInputStream(body.toByteArray()));
	}

	/**
	 * Form-encodes params (UTF-8) into postBytes; a value that is not a String is sent as its
	 * String.valueOf text.
	 */
	protected void buildPostRequest() {
		StringBuilder form = new StringBuilder();
		try {
			Enumeration<String> keys = params.keys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				Object value = params.get(key);
				if (value == null) {
					continue;
				}
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
			}
			postBytes = form.toString().getBytes("UTF-8");
		} catch (Exception e) {
			GapiLog.e(WebFetcher.class.getName(), e);
		}
		contentType = "application/x-www-form-urlencoded; charset=UTF-8";
	}

	private static Constants.StatusType statusTypeFor(Exception e) {
		if (e instanceof SocketTimeoutException) {
			return Constants.StatusType.kGAResponseTimeout;
		}
		if (e instanceof HttpStatusException) {
			return Constants.StatusType.kGAResponseStatusNoOK;
		}
		if (e instanceof MalformedURLException) {
			return Constants.StatusType.kGAURLNill;
		}
		return Constants.StatusType.kGAResponseFailure;
	}

	private static String descriptionFor(Exception e) {
		if (e instanceof SocketTimeoutException) {
			return "SOCKET_TIMEOUT_EXCEPTION";
		}
		if (e instanceof UnknownHostException || e instanceof ConnectException) {
			return isNetworkAvailable() ? "UNKNOWN_HOST_EXCEPTION" : "INTERNET_NOT_AVAILABLE_ERROR";
		}
		if (e instanceof HttpStatusException || e instanceof ProtocolException) {
			return "CLIENT_PROTOCOL_EXCEPTION";
		}
		return e.toString();
	}

	private static boolean isNetworkAvailable() {
		try {
			Context context = BaseActivity.getContext();
			if (context == null) {
				return true;
			}
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = (manager != null) ? manager.getActiveNetworkInfo() : null;
			return manager == null || (info != null && info.isConnected());
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * Wraps the delegate in a proxy with the same interfaces, so subclasses can still cast it, which
	 * lets through only the first terminal callback of a run and posts callbacks to the main looper
	 * when the run was started there.
	 */
	private WebFetcherInterface guard(final WebFetcherInterface target) {
		if (target == null) {
			return null;
		}
		ArrayList<Class<?>> interfaces = new ArrayList<Class<?>>();
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			collectInterfaces(c, interfaces);
		}
		try {
			return (WebFetcherInterface) Proxy.newProxyInstance(target.getClass().getClassLoader(),
				interfaces.toArray(new Class<?>[interfaces.size()]), new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
						if (method.getDeclaringClass() == Object.class) {
							if ("equals".equals(method.getName())) {
								return proxy == args[0] || target.equals(args[0]);
							}
							return invokeOn(target, method, args);
						}
						String name = method.getName();
						boolean terminal = "onSuccess".equals(name) || "onError".equals(name) || "onCancel".equals(name);
						if (terminal) {
							synchronized (WebFetcher.this) {
								if (reported) {
									return null;
								}
								reported = true;
							}
						}
						Handler handler = callbackHandler;
						if (handler != null && Looper.myLooper() != handler.getLooper()) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									try {
										invokeOn(target, method, args);
									} catch (Throwable t) {
										GapiLog.e(WebFetcher.class.getName(), new Exception(t));
									}
								}
							});
							return null;
						}
						return invokeOn(target, method, args);
					}
				});
		} catch (IllegalArgumentException e) {
			GapiLog.e(WebFetcher.class.getName(), e);
			return target;
		}
	}

	private static void collectInterfaces(Class<?> c, ArrayList<Class<?>> into) {
		for (Class<?> i : c.getInterfaces()) {
			if (!into.contains(i)) {
				into.add(i);
				collectInterfaces(i, into);
			}
		}
	}

	private static Object invokeOn(Object target, Method method, Object[] args) throws Throwable {
		try {
			method.setAccessible(true);
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	private static class HttpStatusException extends Exception {
		private static final long serialVersionUID = 1L;

		HttpStatusException(int code) {
			super("HTTP status " + code);
		}
	}
}
