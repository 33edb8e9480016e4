package com.alletec.ppk365.utils.cst;

/**
 * 通用常量: intent extra 的键名和找回密码接口的参数名
 */
public class CST {
	/** extra: 网址或扫描内容 (ShareActivity, ShowBarcodeImage, UpgradeService) */
	public static final String URL = "url";
	/** extra: 新版本的更新说明 (UpdateAppActivity, UpgradeService) */
	public static final String UPDATE_INFO = "update_info";

	/** 找回密码接口的请求参数: 手机号码, 验证码, 新密码 */
	public static final String MOBILE = "mobile";
	public static final String CODE = "code";
	public static final String PWD = "pwd";
}
