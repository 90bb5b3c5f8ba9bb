/*
 * Shows a full-screen, borderless dialog listing vouchers from the shared UConfigs.data rows, and
 * on closing hands over to popup ads. The constructor sets the window flags and layout. It then
 * binds a SimpleAdapter that maps five keys of each row map onto five text views of the item
 * layout. dismiss, reached from the close icon or from a back-key cancel, calls
 * Utils.doShowADDialog with UConfigs.popupList when that list is set. The vouchers are therefore
 * shown before those ads.
 */
package com.solnevio.sdk.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.solnevio.sdk.bean.AdBean;
import com.solnevio.sdk.bean.UConfigs;
import com.solnevio.sdk.utils.ResourceUtils;
import com.solnevio.sdk.utils.Utils;

public class VoucherDialog extends Dialog {
    private Context mContext;
    private ListView mVoucherListView;
    private ImageView closeImageView;

    private AdBean mADBean;

    @SuppressLint("HandlerLeak")
    public VoucherDialog(Context context, AdBean mADBean) {
        super(context);
        this.mContext = context;
        this.mADBean = mADBean;
        // requestWindowFeature has to come before setContentView or the platform throws. The
        // window is made full screen, transparent behind the layout, and given a translucent
        // navigation bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setCanceledOnTouchOutside(false);
        setContentView(ResourceUtils.getLayoutId(mContext, "pj_dialog_voucher_new"));
        closeImageView = (ImageView) findViewById(ResourceUtils.getId(mContext, "iv_alert_ad_close"));
        mVoucherListView = (ListView) findViewById(ResourceUtils.getId(mContext, "pj_dialog_voucher_list"));
        // Returning false leaves every key to the default Dialog handling, so back cancels the
        // dialog, and cancel goes through dismiss as well.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                return false;
            }
        });
        closeImageView.setOnClickListener(mCloseImageViewListener);
        // Each map in UConfigs.data supplies one row, and the key and id arrays pair up by
        // position: "deduct" fills pj_dialog_voucher_deduct and "achieveMoney" fills
        // pj_dialog_voucher_achieveMoney. A key missing from a map leaves that view's text empty.
        SimpleAdapter mAdapter = new SimpleAdapter(mContext, UConfigs.data, ResourceUtils.getLayoutId(mContext, "voucher_list_item"), new String[]{"deduct", "expiredEnd", "achieveMoneyAndDeduct", "applicableRangeDesc", "achieveMoney"}, new int[]{ResourceUtils.getId(mContext, "pj_dialog_voucher_deduct"), ResourceUtils.getId(mContext, "pj_dialog_voucher_expiredEnd"), ResourceUtils.getId(mContext, "pj_dialog_voucher_achieveMoney_deduct"), ResourceUtils.getId(mContext, "pj_dialog_voucher_applicableRangeDesc"), ResourceUtils.getId(mContext, "pj_dialog_voucher_achieveMoney")});
        mVoucherListView.setAdapter(mAdapter);
    }

    private View.OnClickListener mCloseImageViewListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            VoucherDialog.this.dismiss();
        }
    };

    @Override
    public void dismiss() {
        super.dismiss();
        if (UConfigs.popupList != null) {
            Utils.doShowADDialog(UConfigs.popupList);
        }
    }

    @Override
    public void show() {
        super.show();
        // After super.show the window's width and height are both set to MATCH_PARENT, stretching
        // it over the screen instead of the default dialog size.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attributes);
    }
}
