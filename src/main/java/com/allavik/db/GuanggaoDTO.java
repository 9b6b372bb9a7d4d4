/*
 * Serializable holder of two strings, url and webAdress, each read and written only through its
 * getter and setter.
 */
package com.allavik.db;

import java.io.Serializable;

public class GuanggaoDTO  implements Serializable{
	private String url;
	private String webAdress;
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getWebAdress() {
		return webAdress;
	}
	public void setWebAdress(String webAdress) {
		this.webAdress = webAdress;
	}
	
	
	
}
