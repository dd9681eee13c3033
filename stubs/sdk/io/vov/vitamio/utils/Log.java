// Stand-in for Vitamio's logger (io.vov.vitamio.utils.Log): hands on to android.util.Log.
package io.vov.vitamio.utils;

public class Log {
	public static void e(String msg, Object... args) {
		android.util.Log.e("Vitamio", args.length == 0 ? msg : String.format(msg, args));
	}
}
