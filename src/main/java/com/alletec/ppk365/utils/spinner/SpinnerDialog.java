/*
 * Answers province, city and district queries from one tab-separated raw resource that load parses
 * once and caches statically for the process. Each query scans that list for rows whose parent
 * column equals the requested code, so an unknown code yields an empty list. getDistrict first
 * checks whether the code is a province's and, if so, descends to its first city.
 */
package com.alletec.ppk365.utils.spinner;

import android.content.Context;

import com.alletec.ppk365.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 省、市、区三级地区表, 读自 res/raw/db_region.txt.
 * 表的每行: 代码<TAB>上级代码<TAB>名称, 省的上级代码为0; 以#开头的行为注释.
 */
public class SpinnerDialog {
	private static final String ROOT = "0";
	/** 读入的地区表, 每项为 {代码, 上级代码, 名称} */
	private static List<String[]> regions = null;

	/** 所有省 */
	public static List<RegionListItem> getProvince(Context context) {
		return children(context, ROOT);
	}

	/** 代码为 pcode 的省下的市 */
	public static List<RegionListItem> getCity(Context context, String pcode) {
		return children(context, pcode);
	}

	/**
	 * 代码为 pcode 的市下的区; pcode 为省的代码时, 给出该省第一个市下的区
	 * (选择省后、选择市前的区列表)
	 */
	public static List<RegionListItem> getDistrict(Context context, String pcode) {
		if (isProvince(context, pcode)) {
			List<RegionListItem> cities = children(context, pcode);
			if (cities.isEmpty()) {
				return cities;
			}
			// Example: if 110000 is a province whose first city in file order is 110100, asking
			// for districts of 110000 returns those of 110100.
			pcode = cities.get(0).getPcode();
		}
		return children(context, pcode);
	}

	private static boolean isProvince(Context context, String code) {
		for (String[] region : load(context)) {
			if (region[0].equals(code)) {
				// The first row with this code decides; a code found only in the parent column is
				// not treated as a province.
				return ROOT.equals(region[1]);
			}
		}
		return false;
	}

	private static List<RegionListItem> children(Context context, String pcode) {
		List<RegionListItem> list = new ArrayList<RegionListItem>();
		for (String[] region : load(context)) {
			if (region[1].equals(pcode)) {
				list.add(new RegionListItem(region[2], region[0]));
			}
		}
		return list;
	}

	/**
	 * Synchronized so concurrent first calls parse once. regions is assigned only after a full
	 * read, so a failed read leaves it null and the next call tries again.
	 */
	private static synchronized List<String[]> load(Context context) {
		if (regions != null) {
			return regions;
		}
		List<String[]> list = new ArrayList<String[]>();
		InputStream in = context.getResources().openRawResource(R.raw.db_region);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in,
					"UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] fields = line.split("\t");
				// Rows without exactly three tab-separated fields are dropped without notice.
				if (fields.length == 3) {
					list.add(new String[] { fields[0].trim(), fields[1].trim(),
							fields[2].trim() });
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read db_region", e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		regions = list;
		return regions;
	}
}
