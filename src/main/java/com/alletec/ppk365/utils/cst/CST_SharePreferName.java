/*
 * Names the SharedPreferences files and the keys used inside each, grouped under the file they
 * belong to, so a value is written and read in the same file. All key strings are distinct across
 * the groups.
 */
package com.alletec.ppk365.utils.cst;

/**
 * SharedPreferences 的文件名与键名
 */
public class CST_SharePreferName {
	/* 文件名 */
	/** 设置 (清除缓存时只重置其中的开关) */
	public static final String NAME_SETTING = "ppk_setting";
	/** 清除缓存时不清空的数据: 启动次数, 扫描次数, 主背景图 */
	public static final String NAME_NO_CLEAR = "ppk_no_clear";
	public static final String NAME_PRODUCT = "ppk_product";
	public static final String NAME_LOCATION = "ppk_location";
	public static final String NAME_SCAN_HISTORY = "ppk_scan_history";
	/** 登录状态和账户 */
	public static final String NAME_USERINFO = "ppk_userinfo";
	/** 用户中心缓存 */
	public static final String NAME_USERMAIN = "ppk_usermain";

	/* NAME_SETTING 的键 */
	public static final String SHOW_3PIC = "show_3pic";
	public static final String GPS = "gps";
	public static final String GPS_DIALOG = "gps_dialog";
	public static final String SOUND = "sound";
	public static final String LIGHT = "light";
	/**
	 * AppTestBase.notFirstRun sets this and SHOW_3PIC to false so MainActivity starts without
	 * intro pages or an update check.
	 */
	public static final String AUTOUPDATE = "auto_update";
	/**
	 * The string ends in _date although the constant name does not, so code that reads by string
	 * must use the full value.
	 */
	public static final String UPDATE_DIALOG = "update_dialog_date";

	/* NAME_NO_CLEAR 的键 */
	public static final String START_TIMES = "start_times";
	public static final String MAIN_IMAGE_URL = "main_image_url";
	public static final String MAIN_IMAGE_NAME = "main_image_name";
	public static final String SCAN_ALL_TIMES = "scan_all_times";
	public static final String SCAN_TIMES = "scan_times";
	public static final String SCAN_TIMES_NO_NETWORK = "scan_times_no_network";
	public static final String USER_MAIN_IMAGE_URL = "user_main_image_url";

	/* NAME_LOCATION 的键 */
	public static final String LOC_Longitude = "loc_longitude";
	public static final String LOC_Latitude = "loc_latitude";

	/* NAME_USERINFO 的键 */
	public static final String ISLOGIN = "is_login";
	public static final String USERID = "user_id";

	/* NAME_USERMAIN / NAME_PRODUCT 的键 (也用作 intent extra 的键) */
	public static final String USERMAIN_OBJ = "usermain_obj";
	public static final String USERMAIN_MESSAGE = "usermain_message";
	public static final String PRODUCT_OBJ = "product_obj";
}
