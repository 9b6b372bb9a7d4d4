package com.allavik.db;

/**
 * An exhibition entry of the catalogue list (HuiKan, JsonUtil).
 */
public class HuikanDTO {
	private int id;
	private int type;
	private String exhibit_name;
	public void setId(int id) {
		this.id = id;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getExhibit_name() {
		return exhibit_name;
	}
	public void setExhibit_name(String exhibit_name) {
		this.exhibit_name = exhibit_name;
	}
}
