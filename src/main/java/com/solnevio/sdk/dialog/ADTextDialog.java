/*
 * Shows an ad popup whose HTML content from AdBean renders in a WebView, with a title, a close
 * image and a checkbox. show looks up a shared-preference record keyed by the current user name
 * and the ad id. When that record holds today's day, the dialog stays hidden and the next popup in
 * UConfigs.popupList is started instead. dismiss writes the record when the checkbox is ticked,
 * then also starts the next popup, so popups chain one after another.
 */
package com.solnevio.sdk.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevio.sdk.Consts;
import com.solnevio.sdk.PJSDK;
import com.solnevio.sdk.bean.AdBean;
import com.solnevio.sdk.bean.UConfigs;
import com.solnevio.sdk.utils.ResourceUtils;
import com.solnevio.sdk.utils.TimerUtils;
import com.solnevio.sdk.utils.Utils;

public class ADTextDialog extends Dialog
{

	private Context mContext;
	private String mContentText;

	/** 初始化 */
	private void init()
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The mask includes ALT_FOCUSABLE_IM while the value omits it, so this call sets
		// fullscreen and clears that flag.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		setCanceledOnTouchOutside( false );
		setContentView(ResourceUtils.getLayoutId(mContext,
				"pj_dialog_ad_text"));
	}

	private WebView mTextWebView;
	private CheckBox mCheckbox;
	private ImageView closeImageView;
	private TextView adTextTitle, adTextContent;
	private AdBean mADBean;
	private View.OnClickListener mCloseImageViewListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			dismiss();
		}
	};
	
	@SuppressLint("HandlerLeak")
	public ADTextDialog(Context context, AdBean adBean)
	{
		super(context);
		this.mContext = context;
		this.mADBean = adBean;
		this.mContentText=adBean.getContent();
		// init must run before the findViewById calls because it sets the content view, and
		// requestWindowFeature inside it must come before setContentView.
		init();
		closeImageView = (ImageView) findViewById(ResourceUtils.getId(mContext,
				"pj_dialog_adpop_close"));
		adTextTitle = (TextView) findViewById(ResourceUtils
				.getId(mContext, "pj_dialog_adpop_title"));
		mTextWebView = (WebView) findViewById(ResourceUtils.getId(mContext,
				"pj_dialog_text_webview"));
		mCheckbox = (CheckBox) findViewById(ResourceUtils.getId(mContext,
				"pj_dialog_adpop_checkbox"));
		
		adTextTitle.setText(mADBean.getTitle());
		final WebSettings mWebSettings = mTextWebView.getSettings();
		mWebSettings.setJavaScriptEnabled(true); 
		mWebSettings.setSupportZoom(false); 
		mWebSettings.setBuiltInZoomControls(false); 
		mWebSettings.setDisplayZoomControls(false); 
		mTextWebView.loadDataWithBaseURL(null,mContentText, "text/html", "utf-8", null);
		setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning false leaves every key, Back included, to the dialog's default
				// handling.
				return false;
			}
		});
		
		closeImageView.setOnClickListener(mCloseImageViewListener);
	}

	@Override
	public void show()
	{
		final String popInfo = Utils.get4Sp(mContext, Consts.CUR_USERNAME+"_textpopup_"+mADBean.getId());	
		if(!TextUtils.isEmpty(popInfo)){
			// The stored value is the ad id, an underscore, then the day, so index 1 is the saved
			// day; for example, a record for ad 42 splits into 42 and that day.
			final String date = popInfo.split("_")[1];
			if(!TimerUtils.getToday().equals(date)){
				super.show();
			}else{
				if(UConfigs.popupList!=null){
					// When the ad was muted today the dialog never appears, so the next popup is
					// started here rather than from dismiss.
					Utils.doShowADDialog(UConfigs.popupList);
				}
			}
		}else{
			super.show();
		}
	}
	
	@Override
	public void dismiss() {
		// Only a ticked checkbox writes the record that show reads to skip this ad for the rest of
		// the day.
		if (mCheckbox.isChecked()) {
			Utils.put2Sp(PJSDK.getContext(), Consts.CUR_USERNAME + "_textpopup_"
					+ mADBean.getId(), mADBean.getId() + "_" + TimerUtils.getToday());
		}
		if(UConfigs.popupList!=null){
			Utils.doShowADDialog(UConfigs.popupList);
		}
		super.dismiss();
		
	}
}
