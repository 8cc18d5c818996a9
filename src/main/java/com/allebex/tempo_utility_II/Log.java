package com.allebex.tempo_utility_II;

/**
 * Wrapper over android.util.Log; with LOG false every call here is a no-op.
 */
public final class Log {

	/**
	 * Private constructor: only static methods are used.
	 */
	private Log(){}
	
	// enable this to be able to read app specific log messages in the system log.
	private final static boolean LOG = false;
   
	public static final void i(String tag, String msg){
		if (LOG)
		 android.util.Log.i(tag, msg);
	}
	
	public static final void w(String tag, String msg){
		if (LOG)
		 android.util.Log.w(tag, msg);
	}

	public static final void e(String tag, String msg){
		if (LOG)
		 android.util.Log.e(tag, msg);
	}
	
	public static final void d(String tag, String msg){
		if (LOG)
		 android.util.Log.d(tag, msg);
	}
	
	public static final void v(String tag, String msg){
		if (LOG)
		 android.util.Log.v(tag, msg);
	}
	
}
