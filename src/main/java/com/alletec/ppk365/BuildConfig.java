package com.alletec.ppk365;

public final class BuildConfig {
	public final static boolean DEBUG=true;
}
