package com.allavik.db;

/**
 * A visitor's appointment with an exhibitor, as listed in Message and YuyueJiluActivity.
 */
public class GuanMessageDTO {
	private int id;
	private int accept;
	private String cname_zh;
	private String cname_en;
	private String zhan;
	private String time;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getAccept() {
		return accept;
	}
	public void setAccept(int accept) {
		this.accept = accept;
	}
	public String getCname_zh() {
		return cname_zh;
	}
	public void setCname_zh(String cname_zh) {
		this.cname_zh = cname_zh;
	}
	public String getCname_en() {
		return cname_en;
	}
	public void setCname_en(String cname_en) {
		this.cname_en = cname_en;
	}
	public String getZhan() {
		return zhan;
	}
	public void setZhan(String zhan) {
		this.zhan = zhan;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
