/*
 * Asks the player to confirm leaving the game, with an optional ad image. Tapping the image
 * dismisses the dialog and, when UConfigs.ExitGame_Url is non-empty, opens H5WebViewActivity in a
 * new task with that URL. Confirming dismisses the dialog, builds uid and token params plus the
 * public params, and posts an exit report on a background thread. It then calls onSure on that
 * thread. Cancelling dismisses the dialog and calls onCancel on the UI thread.
 */
package com.solnevio.sdk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevio.sdk.Consts;
import com.solnevio.sdk.H5WebViewActivity;
import com.solnevio.sdk.bean.UConfigs;
import com.github.kevinsawicki.http.HttpRequest;
import com.solnevio.sdk.listener.ExitGameListener;
import com.solnevio.sdk.utils.ResourceUtils;
import com.solnevio.sdk.utils.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ExitGameDialog extends BaseDialog implements Serializable{
	
	private static String TAG = "gamesdk";

	private ImageView mImageView;
	
	private TextView mSureTV;

	private TextView mCancelTV;

	private ExitGameListener mExitGameListener;
	
	private Bitmap mImageBitMap;

	public ExitGameDialog(Context context, ExitGameListener exitGameListener, Bitmap imageBitMap) {
		super(context);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		setContentView(ResourceUtils.getLayoutId(mContext, "pj_layout_exit"));
		this.mExitGameListener = exitGameListener;
		this.mImageBitMap = imageBitMap;
		setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
		
		initView();
		// If the passed bitmap is null, the ImageView keeps whatever image its layout defines.
		if(mImageBitMap  != null){
			mImageView.setImageBitmap(mImageBitMap);
		}
		// Back is blocked by the key listener, yet a touch outside the window still cancels the
		// dialog.
		setCanceledOnTouchOutside( true );
	}
	
	private void initView() {
		mImageView = (ImageView) findViewById(ResourceUtils.getId(
				mContext, "pj_exit_drawable"));
		mSureTV = (TextView) findViewById(ResourceUtils
				.getId(mContext, "pj_exit_sure_tv"));
		mCancelTV = (TextView) findViewById(ResourceUtils
				.getId(mContext, "pj_exit_cancel_tv"));
		mImageView.setOnClickListener(mImageViewListener);
		mSureTV.setOnClickListener(mSureListener);
		mCancelTV.setOnClickListener(mCancelListener);
	}
	
	private View.OnClickListener mImageViewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	dismiss();
        	// With an empty ExitGame_Url the tap only closes the dialog.
        	if(!TextUtils.isEmpty(UConfigs.ExitGame_Url)){
        		
        		final String adURL = UConfigs.ExitGame_Url;
        		
        		Intent intent = new Intent(mContext, H5WebViewActivity.class);
				intent.putExtra("url", adURL);
				intent.putExtra("params", "?");
				intent.putExtra("url_type", 7);
				intent.putExtra("title", "");
				// Needed because mContext need not be an Activity, and starting an activity from a
				// non-Activity context requires a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
            }
        	
        }
    };

	private View.OnClickListener mSureListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	dismiss();
        	// The params are built on the UI thread and are final so the worker thread can read
        	// them.
        	final Map<String, String> params = new HashMap<String, String>();
			params.put("uid", Consts.CUR_UID);
			params.put("token", Consts.TOKEN);
			Utils.setHttpPublicParams(params);
        	new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						// Both timeouts are 500 ms, so the report gives up quickly rather than
						// holding up the exit.
						HttpRequest http = HttpRequest
								.post("https://api.sdk.example/report/exit.do")
								.readTimeout(500)
								.connectTimeout(500)
								.form(params);

						// The body is read only on HTTP 200 and then discarded; any other status
						// is ignored.
						if (http.ok()) {
							http.body();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// onSure runs on this worker thread after the report attempt, whether it
					// succeeded, failed or threw, so the listener must not touch views directly.
					mExitGameListener.onSure();
				}
			}).start();
        	
        }
    };

    private View.OnClickListener mCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	dismiss();
        	mExitGameListener.onCancel();
        }
    };

	
	
}
