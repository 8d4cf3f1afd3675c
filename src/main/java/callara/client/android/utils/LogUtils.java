package callara.client.android.utils;

import callara.client.android.utils.log.LogHelper;

/**
 * Forwards every call to LogHelper unchanged. The overloads without a tag pass null as the tag.
 */
public class LogUtils {

	public static final String LOADDEX="LoadDex";

	public static final String SAFE = "Safe";

	public static final String WEBVIEW = "YourPetWebView";

   /**
	 * Send a VERBOSE log message.
	 * @param tag Used to identify the source of a log message.  It usually identifies
	 * the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static void v(String tag, String msg, Object... args) {
		// Java picks fixed-arity overloads before varargs ones. So v("a", "b") resolves to
		// v(String tag, Object object), and "a" is taken as the tag, not as a format. This applies
		// to every level here.
		LogHelper.v(tag,msg,args);
	}

	public static void v(String tag, Object object) {
		LogHelper.v(tag,object);
	}


   /**
	 * Send a DEBUG log message.
	 * @param tag Used to identify the source of a log message.  It usually identifies
	 * the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static void d(String tag, String msg, Object... args) {
		LogHelper.d(tag,msg,args);
	}

	public static void d(String tag, Object object) {
		LogHelper.d(tag,object);
	}

   /**
	 * Send an INFO log message.
	 * @param tag Used to identify the source of a log message.  It usually identifies
	 * the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static void i(String tag, String msg, Object... args) {
		LogHelper.i(tag,msg,args);
	}


	public static void i(String tag, Object object) {
		LogHelper.i(tag,object);
	}

   /**
	 * Send a WARN log message.
	 * @param tag Used to identify the source of a log message.  It usually identifies
	 * the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static void w(String tag, String msg, Object... args) {
		LogHelper.w(tag,msg,args);
	}

	public static void w(String tag, Object object) {
		LogHelper.w(tag,object);
	}

   /**
	 * Send an ERROR log message.
	 * @param tag Used to identify the source of a log message.  It usually identifies
	 * the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static void e(String tag, String msg, Object... args) {
		LogHelper.e(tag,msg,args);
	}

	public static void e(String tag, Object object) {
		LogHelper.e(tag,object);
	}

	/**
	 * What a Terrible Failure: Report a condition that should never happen.
	 * @param tag Used to identify the source of a log message.
	 * @param msg The message you would like logged.
	 */
	public static void wtf(String tag, String msg, Object... args) {
		LogHelper.wtf(tag,msg,args);
	}

	public static void wtf(String tag, Object object) {
		LogHelper.wtf(tag,object);
	}

	/**
	 * Log a json string.
	 * @param tag used to identify the source of a log message.
	 * @param json json content
	 */
	public static void json(String tag, String json) {
		LogHelper.json(tag,json);
	}


   /**
	 * Send a VERBOSE log message.
	 * @param msg The message you would like logged.
	 */
	public static void v(String msg, Object... args) {
		// A single argument such as v("text") resolves to v(Object) rather than this varargs
		// method, for the same overload rule. Only a call with two or more arguments after the
		// message, or an explicit Object[], reaches this method. A call with one extra argument
		// binds to v(String tag, Object object) instead.
		LogHelper.v(null, msg,args);
	}

	public static void v(Object object) {
		LogHelper.v(null,object);
	}


   /**
	 * Send a DEBUG log message.
	 * @param msg The message you would like logged.
	 */
	public static void d(String msg, Object... args) {
		LogHelper.d(null,msg,args);
	}

	public static void d(Object object) {
		LogHelper.d(null,object);
	}

   /**
	 * Send an INFO log message.
	 * @param msg The message you would like logged.
	 */
	public static void i(String msg, Object... args) {
		LogHelper.i(null,msg,args);
	}


	public static void i(Object object) {
		LogHelper.i(null,object);
	}

   /**
	 * Send a WARN log message.
	 * @param msg The message you would like logged.
	 */
	public static void w(String msg, Object... args) {
		LogHelper.w(null,msg,args);
	}

	public static void w(Object object) {
		LogHelper.w(null,object);
	}

   /**
	 * Send an ERROR log message.
	 * @param msg The message you would like logged.
	 */
	public static void e(String msg, Object... args) {
		LogHelper.e(null,msg,args);
	}

	public static void e(Object object) {
		LogHelper.e(null,object);
	}

	/**
	 * What a Terrible Failure: Report a condition that should never happen.
	 * @param msg The message you would like logged.
	 */
	public static void wtf(String msg, Object... args) {
		LogHelper.wtf(null,msg,args);
	}

	public static void wtf(Object object) {
		LogHelper.wtf(null,object);
	}

	/**
	 * Log a json string.
	 * @param json json content
	 */
	public static void json(String json) {
		LogHelper.json(null,json);
	}

}
