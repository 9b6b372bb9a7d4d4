package com.allavik.db;

/**
 * A news item of the home page lists (News, Gonggao, Tongqi, ShouYeAdapter).
 */
public class ShouyeDTO {
	private int newsid;
	private String title;
	private String url;
	private String contentabout;
	public void setNewsid(int newsid) {
		this.newsid = newsid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getContentabout() {
		return contentabout;
	}
	public void setContentabout(String contentabout) {
		this.contentabout = contentabout;
	}
}
