/*
 * String keys under which list rows store their values in a HashMap, grouped by scan history,
 * products, prize winners and bet records. Every value in the class is distinct, so two columns of
 * one row never collide. Renaming a value means rows written under the old string are no longer
 * found under the new one.
 */
package com.alletec.ppk365.utils.cst;

/**
 * 列表每行数据(HashMap)的键名
 */
public class CST_ListViewName {
	/* 扫描历史 */
	public static final String TV_TITLE_SCAN_HISTORY = "tv_title_scan_history";
	public static final String TV_CODE_SCAN_HISTORY = "tv_code_scan_history";
	public static final String TV_DATE_SCAN_HISTORY = "tv_date_scan_history";
	public static final String IMG_SCAN_HISTORY = "img_scan_history";
	public static final String TV_ISONEDFORMAT_SCAN_HISTORY = "tv_isonedformat_scan_history";

	/* 商品列表 */
	public static final String IMG_ICON_PRODUCT = "img_icon_product";
	public static final String TV_TITLE_PRODUCT = "tv_title_product";
	public static final String TV_INTRO_PRODUCT = "tv_intro_product";
	public static final String TV_CODE_PRODUCT = "tv_code_product";

	/* 中奖名单 */
	public static final String LOTTERY_PRIZE_QISHU = "lottery_prize_qishu";
	public static final String LOTTERY_PRIZE_PHONE = "lottery_prize_phone";
	public static final String LOTTERY_PRIZE_MONEY = "lottery_prize_money";
	public static final String LOTTERY_PRIZE_DATE = "lottery_prize_date";

	/* 投注记录 */
	public static final String LOTTERY_TOUZHU_ID = "lottery_touzhu_id";
	public static final String LOTTERY_TOUZHU_NAME = "lottery_touzhu_name";
	public static final String LOTTERY_TOUZHU_DATE = "lottery_touzhu_date";
	public static final String LOTTERY_TOUZHU_PRIZESTATE_GETSTATE = "lottery_touzhu_prizestate_getstate";
	/**
	 * Seven numbered keys, 01 to 07, each holding one value of a bet-record row; their strings
	 * keep only the number and drop the TOUZHU part of the constant name.
	 */
	public static final String LOTTERY_TOUZHU_TOUZHU01 = "lottery_touzhu_01";
	public static final String LOTTERY_TOUZHU_TOUZHU02 = "lottery_touzhu_02";
	public static final String LOTTERY_TOUZHU_TOUZHU03 = "lottery_touzhu_03";
	public static final String LOTTERY_TOUZHU_TOUZHU04 = "lottery_touzhu_04";
	public static final String LOTTERY_TOUZHU_TOUZHU05 = "lottery_touzhu_05";
	public static final String LOTTERY_TOUZHU_TOUZHU06 = "lottery_touzhu_06";
	public static final String LOTTERY_TOUZHU_TOUZHU07 = "lottery_touzhu_07";
}
