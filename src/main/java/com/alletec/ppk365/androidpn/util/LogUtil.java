/*
 * Builds log tags by prefixing a class's simple name with a fixed string.
 */
package com.alletec.ppk365.androidpn.util;

public class LogUtil {
	/** 
     * 构造log标签
     * 
     */
    public static String makeLogTag(Class cls) {
    	return "Androidpn_" + cls.getSimpleName();   
    }
}
