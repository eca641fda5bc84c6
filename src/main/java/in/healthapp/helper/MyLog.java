/*
 * Wraps android.util.Log so that each level writes only when Config.ENABLE_LOG is true. Every
 * method catches any exception from the flag check or the log call and prints its stack trace
 * instead of passing it on, so a logging call never throws into the caller.
 */
package in.healthapp.helper;

import android.util.Log;

import in.healthapp.Config;

public class MyLog {

    public static void i(String tag, String string) {
        try {
            if (Config.ENABLE_LOG) {
                Log.i(tag, string);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void e(String tag, String string) {
        try {
            if (Config.ENABLE_LOG) {
                Log.e(tag, string);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void d(String tag, String string) {
        try {
            if (Config.ENABLE_LOG) {
                Log.d(tag, string);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void v(String tag, String string) {
        try {
            if (Config.ENABLE_LOG) {
                Log.v(tag, string);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void w(String tag, String string) {
        try {
            if (Config.ENABLE_LOG) {
                Log.w(tag, string);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
