/*
 * Holds one picture entry's fields as plain getters and setters, with no validation and no
 * defaults beyond Java's null and 0.
 */
package com.telnelio.model;

/**
 * One pic entry of index_info.xml: a "top" banner or a "bottom" advertisement placed by pos.
 */
public class Pic {
	private String style;
	private String name;
	private String picurl;
	private String linkurl;
	/**
	 * An int, so an entry that was never given a position reads as 0 rather than null.
	 */
	private int pos;
	private String toptime;
	private String bottomtime;

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getLinkurl() {
		return linkurl;
	}

	public void setLinkurl(String linkurl) {
		this.linkurl = linkurl;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public void setToptime(String toptime) {
		this.toptime = toptime;
	}

	public String getBottomtime() {
		return bottomtime;
	}

	public void setBottomtime(String bottomtime) {
		this.bottomtime = bottomtime;
	}
}
