package com.allavik.db;

/**
 * One name/value row of the product detail list (ZhanpinInfoActivity).
 */
public class ZhanpinInfoDTO {
	private String name;
	private String info;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
}
