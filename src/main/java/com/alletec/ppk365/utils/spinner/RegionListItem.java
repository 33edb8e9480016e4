/*
 * A region's display name and code, fixed at construction; SpinnerDialog matches the code against
 * the parent column to list the level below.
 */
package com.alletec.ppk365.utils.spinner;

/**
 * 地区表中的一项: 名称和代码 (代码用来查询下一级地区)
 */
public class RegionListItem {
	private String name;
	private String pcode;

	public RegionListItem(String name, String pcode) {
		this.name = name;
		this.pcode = pcode;
	}

	public String getName() {
		return name;
	}

	/** 本地区的代码, 作为 getCity/getDistrict 的参数 */
	public String getPcode() {
		return pcode;
	}
}
