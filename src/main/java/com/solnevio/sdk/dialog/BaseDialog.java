package com.solnevio.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/** A title-less dialog that keeps its context in mContext for the subclass's look-ups. */
public class BaseDialog extends Dialog {
	protected Context mContext;

	public BaseDialog(Context context) {
		super(context);
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
