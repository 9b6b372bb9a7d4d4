package com.allavik.db;

/**
 * One label/value row of the exhibitor detail list (ExhibitionInfoActivity).
 */
public class ExhibitionInfoDTO {
	private String name;
	private String content;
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
}
