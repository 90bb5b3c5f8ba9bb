/*
 * Holds the SDK's shared runtime state as public static fields that any class reads and writes
 * directly. The fields cover the current user name and token, login and popup flags, values pulled
 * from the server, splash and exit images, and the JSON popup lists. Among the dialogs shown,
 * AutoLoginDialog reads userName and writes token and isShowLogin, ADTextDialog reads popupList,
 * and ExitGameDialog reads ExitGame_Url. No field is volatile or synchronized, and the values last
 * for the life of the process.
 */
package com.solnevio.sdk.bean;

import android.graphics.Bitmap;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class UConfigs
{
	/**
	 * 标记状态
	 */
	public static String userName = "";
	/**
	 * Filled by AutoLoginDialog.show from the token stored for userName, just before the delayed
	 * token login.
	 */
	public static String token = "";
	public static Boolean isAutoLogin = true;
	public static String onekeyUserName = ""; //一键注册 用户名
	public static String onekeyPassword = ""; //一键注册密码
	
	public static Boolean  isOneKeyRegist = false;
	public static Boolean  isRandomAccount = false;
	
	/**
	 * 拉取服务端存放得参数
	 */

	public static String ExitGame_ADImageUrl = "";
	/**
	 * An empty value makes a tap on the exit ad image only close the dialog.
	 */
	public static String ExitGame_Url = "";
	public static Boolean isFloatOpen = false;
	public static Boolean enterH5WebView = false;

	
	public static String aliPayUrl;
	public static String privatekey;
	public static int reqSecond;//请求在线时长的时间
	
	public static Boolean  floatMove= false;//悬浮窗移动事件
	public static Boolean  isDown = false;
	public static int  onlineStatSecond;
	
	public static String splashUrl;// 联运gif静态启动图Url
	public static String splashFileName;// 联运gif静态启动图名称
	public static int autoLogin = 1;//是否显示小号 切换框
	public static boolean isAccountExist = false;//判断是否登陆过
	
	public static boolean isInit = false;//判断支付是否初始化成功 
	public static boolean isShowLogin = false;
	public static boolean isClick = false;// 判断是否显示切换小号dialog 
	public static byte[] gifSplashByte;// 联运gifByte字节
	public static Bitmap pngSplashBitmap;// 联运pngBitmap
	public static Bitmap exitADBitmap;// 退出广告
	public static int screenOrientation;// 横竖屏状态
	
	/**
	 * 悬浮球提示相关参数
	 */
	public static int openOtherReg;// 是否开启其他注册方式
	public static int openAutoReg = 0;// 是否开启自动注册
	public static int redDotStatus;// 是否显示红点
	public static int flashType;// 切换账号动画类型 
	public static int isCpl;// 是否绑定手机
	public static int webviewProgress;// 加载webview时是否显示进度条
	public static JSONArray popupList;
	public static JSONArray floatTipsList;
	public static JSONArray exitPopupList;
	public static String floatTipsUrl;// 悬浮球气泡广告URl
	public static String floatTipsContent;// 悬浮球气泡广告content
	
	public static List<Map<String, Object>> data;// 绑定的账号列表
}
