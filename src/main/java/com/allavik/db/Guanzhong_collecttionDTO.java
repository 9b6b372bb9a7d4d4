package com.allavik.db;

/**
 * A visitor in an exhibitor's favourites (Shoucang_guanzhongActivity); strings start as "".
 */
public class Guanzhong_collecttionDTO {
	private int id;
	private String touUrl = "";
	private String name = "";
	private String phone = "";
	private String fax = "";
	private String email = "";
	private String zuoji = "";
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTouUrl() {
		return touUrl;
	}
	public void setTouUrl(String touUrl) {
		this.touUrl = touUrl;
	}
	public String getName() {
		return name;
	}
	public void setCname(String cname) {
		this.name = cname;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getFax() {
		return fax;
	}
	public void setFax(String fax) {
		this.fax = fax;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getZuoji() {
		return zuoji;
	}
	public void setZuoji(String zuoji) {
		this.zuoji = zuoji;
	}
}
