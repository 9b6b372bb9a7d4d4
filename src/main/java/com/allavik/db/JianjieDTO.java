package com.allavik.db;

/**
 * A section of the fair introduction (Jianjie); url starts as "".
 */
public class JianjieDTO {
	private int id;
	private int type;
	private String name;
	private String content;
	private String url = "";
	public void setId(int id) {
		this.id = id;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
