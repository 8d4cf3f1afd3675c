/*
 * Static logging front end in which each level method forwards to one shared Logger. Each call
 * passes along the value of SystemUtil.getStackTrace(), taken inside the helper, with the tag, the
 * message and any format arguments. Every level has a format-plus-arguments overload and an
 * Object-message overload.
 */
package callara.client.android.utils.log;

public final class LogHelper {
	/**
	 * Created once when the class loads and shared by all callers and threads.
	 */
	private static Logger logger = new Logger();
	public static boolean configAllowLog = true;
	public static String configTagPrefix = "";

	public static void v(String tag, String msg, Object... args) {
		logger.v(SystemUtil.getStackTrace(), tag, msg, args);
	}

	/**
	 * A call such as v(tag, "text") with no extra arguments binds here, because Java tries
	 * non-varargs overloads before varargs ones.
	 */
	public static void v(String tag, Object msg) {
		logger.v(SystemUtil.getStackTrace(), tag, msg);
	}

	public static void d(String tag, String msg, Object... args) {
		logger.d(SystemUtil.getStackTrace(), tag, msg, args);
	}

	public static void d(String tag, Object msg) {
		logger.d(SystemUtil.getStackTrace(), tag, msg);
	}

	public static void i(String tag, String msg, Object... args) {
		logger.i(SystemUtil.getStackTrace(), tag, msg, args);
	}

	public static void i(String tag, Object msg) {
		logger.i(SystemUtil.getStackTrace(), tag, msg);
	}

	public static void w(String tag, String msg, Object... args) {
		logger.w(SystemUtil.getStackTrace(), tag, msg, args);
	}

	public static void w(String tag, Object msg) {
		logger.w(SystemUtil.getStackTrace(), tag, msg);
	}

	public static void e(String tag, String msg, Object... args) {
		logger.e(SystemUtil.getStackTrace(), tag, msg, args);
	}

	public static void e(String tag, Object msg) {
		logger.e(SystemUtil.getStackTrace(), tag, msg);
	}

	public static void wtf(String tag, String msg, Object... args) {
		logger.wtf(SystemUtil.getStackTrace(), tag, msg, args);
	}

	public static void wtf(String tag, Object msg) {
		logger.wtf(SystemUtil.getStackTrace(), tag, msg);
	}

	public static void json(String tag, String json) {
		logger.json(SystemUtil.getStackTrace(), tag, json);
	}

}
