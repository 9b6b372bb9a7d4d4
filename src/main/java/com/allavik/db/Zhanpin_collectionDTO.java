/*
 * Serializable bean with an int id, two cname strings, zhanping_name, an image URL, suoyin and an
 * int regflag. Each field is read and written only through its getter and setter pair, with no
 * checks.
 */
package com.allavik.db;

import java.io.Serializable;

public class Zhanpin_collectionDTO implements Serializable {
	private int id;
	private String cname_zh;
	private String cname_en;
	
	private String zhanping_name;
	private String imageUrl;
	private String suoyin;
	
	private int regflag;
	/**
	 * Leaves id and regflag at 0 and every string at null until the setters are called.
	 */
	public Zhanpin_collectionDTO() {}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public String getCname_en() {
		return cname_en;
	}
	public void setCname_en(String cname_en) {
		this.cname_en = cname_en;
	}
	public String getCname_zh() {
		return cname_zh;
	}
	public void setCname_zh(String cname_zh) {
		this.cname_zh = cname_zh;
	}
	public String getSuoyin() {
		return suoyin;
	}
	public void setSuoyin(String suoyin) {
		this.suoyin = suoyin;
	}
	public String getZhanping_name() {
		return zhanping_name;
	}
	public void setZhanping_name(String zhanping_name) {
		this.zhanping_name = zhanping_name;
	}
	public int getRegflag() {
		return regflag;
	}
	public void setRegflag(int regflag) {
		this.regflag = regflag;
	}
	
	
}
