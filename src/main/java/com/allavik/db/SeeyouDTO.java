package com.allavik.db;

/**
 * A visitor who viewed or collected the exhibitor (SeeyouActivity); strings start as "".
 */
public class SeeyouDTO {
	private int id;
	private String touUrl = "";
	private String time = "";
	private String name = "";
	private String cname = "";
	private String cname_en = "";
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
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCname() {
		return cname;
	}
	public void setCname(String cname) {
		this.cname = cname;
	}
	public String getCname_en() {
		return cname_en;
	}
	public void setCname_en(String cname_en) {
		this.cname_en = cname_en;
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
