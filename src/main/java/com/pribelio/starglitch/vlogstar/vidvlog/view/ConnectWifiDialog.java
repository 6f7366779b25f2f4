/*
 * Shows a bitmap supplied by the caller with two text buttons, and passes each tap on a button to
 * a registered listener. onCreate sets the layout. If the bitmap is null, the layout is shown but
 * no click handlers, fonts or image are applied. Once setOnDismissListener has been called,
 * dismissing the dialog first runs the caller's listener and then recycles the bitmap, so the
 * caller must not use that bitmap afterwards.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.application.VideoApplication;

public class ConnectWifiDialog extends Dialog {
    /**
     * Set in the constructor and cleared only by the dismiss wrapper, after that wrapper has
     * recycled it.
     */
    private Bitmap icon;
    private ConnWifiInterface connWifiInterface;

    public ConnectWifiDialog(Context context, int themeResId, Bitmap icon) {
        super(context, themeResId);
        this.icon = icon;
    }

    public void setConnWifiListener(ConnectWifiDialog.ConnWifiInterface connWifiInterface) {
        this.connWifiInterface = connWifiInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
    }

    private void initLayout() {
        setContentView(R.layout.dialog_connwifi);
        // With no icon, taps on the setting and cancel texts do nothing and the image view stays
        // empty.
        if (icon == null) {
            return;
        }
        findViewById(R.id.text_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If no listener has been set, the tap is ignored. Neither handler dismisses the
                // dialog, so the implementer must do that.
                if (connWifiInterface != null) {
                    connWifiInterface.onClickConnWifi();
                }
            }
        });
        findViewById(R.id.text_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (connWifiInterface != null) {
                    connWifiInterface.onClickCancel();
                }

            }
        });

        ((TextView) findViewById(R.id.text_top)).setTypeface(VideoApplication.HomeFont);
        ((TextView) findViewById(R.id.text_setting)).setTypeface(VideoApplication.HomeFont);
        ((TextView) findViewById(R.id.text_cancel)).setTypeface(VideoApplication.HomeFont);

        ((ImageView) findViewById(R.id.image_wifi)).setImageBitmap(icon);//设置图片

    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // Recycling happens only inside this wrapper, so it is installed even when listener is
        // null. The null check runs only at dismissal.
        super.setOnDismissListener(di -> {
            if (listener != null) {
                listener.onDismiss(di);
            }
            // The isRecycled check keeps a bitmap that was already recycled elsewhere from being
            // recycled twice.
            if (icon != null && !icon.isRecycled()) {
                icon.recycle();
            }
            icon = null;
        });
    }

    public interface ConnWifiInterface {

        public void onClickConnWifi();

        public void onClickCancel();

    }
}
