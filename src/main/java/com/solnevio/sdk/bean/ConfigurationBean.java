package com.solnevio.sdk.bean;

/** The game's SDK configuration from the server, kept as the AppCacheUtils "configuration". */
public class ConfigurationBean {
	public TitleBean title;
	public String exitAdImg;
	public String exitAdUrl;
	public int floatOpen;

	public static class TitleBean {
		public String img;
		public String text;
	}
}
