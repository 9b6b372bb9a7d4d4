package com.allavik.db;

/**
 * A map entry: name, type and, for downloaded maps, its page, picture and version (Map, UpdateMap, JsonUtil).
 */
public class MapDTO {
	private int id;
	private String mapname;
	private String type;
	private String url;
	private String html;
	private int version;
	public void setId(int id) {
		this.id = id;
	}
	public String getMapname() {
		return mapname;
	}
	public void setMapname(String mapname) {
		this.mapname = mapname;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getHtml() {
		return html;
	}
	public void setHtml(String html) {
		this.html = html;
	}
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
}
