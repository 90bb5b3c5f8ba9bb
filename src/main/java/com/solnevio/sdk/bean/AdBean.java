package com.solnevio.sdk.bean;

/** One popup of the login answer's popup list: a text ad ("text") or a voucher list ("voucher"). */
public class AdBean {
	private String id;
	private String type;
	private String title;
	private String content;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
