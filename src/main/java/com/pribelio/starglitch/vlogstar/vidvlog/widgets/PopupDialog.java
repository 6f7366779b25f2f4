/*
 * Shows a small dialog of part actions (edit, move, copy, delete) with a pointer triangle whose
 * horizontal offset the caller sets. The onePart flag hides move and delete when the dialog is
 * created. setOnClickListener and setTriangleMaginLeft look up views inflated in onCreate, so they
 * must be called after the dialog has been created, for example after show().
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.pribelio.starglitch.vlogstar.vidvlog.R;

import nobo.svideop.lib.sysutillib.DensityUtil;

public class PopupDialog extends Dialog {
    public PopupDialog(Context context, boolean onePart, int theme) {
        super(context, theme);
        this.onePart = onePart;
    }

    private boolean onePart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_popup);
        triangle = findViewById(R.id.popup_triangle);
        if (onePart) {
            findViewById(R.id.btn_del).setVisibility(View.GONE);
            findViewById(R.id.btn_move).setVisibility(View.GONE);
        }
    }

    private View triangle;

    public void setOnClickListener(View.OnClickListener listener) {
        findViewById(R.id.btn_edit).setOnClickListener(listener);
        findViewById(R.id.btn_move).setOnClickListener(listener);
        findViewById(R.id.btn_copy).setOnClickListener(listener);
        findViewById(R.id.btn_del).setOnClickListener(listener);
    }

    /**
     * Centres the 12 dp wide triangle on leftmagin by subtracting half its width, then clamps the
     * result to 6–160 dp. At 2 px per dp, leftmagin 100 gives 88 px, which is kept; leftmagin 10
     * gives −2, which is raised to 12 px.
     */
    public void setTriangleMaginLeft(int leftmagin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(getContext(), 12), DensityUtil.dip2px(getContext(), 6));
        int magin = leftmagin - DensityUtil.dip2px(getContext(), 6);
        //太右边
        if (magin > DensityUtil.dip2px(getContext(), 160)) {
            magin = DensityUtil.dip2px(getContext(), 160);
        }
        //太左边
        else if (magin < DensityUtil.dip2px(getContext(), 6)) {
            magin = DensityUtil.dip2px(getContext(), 6);
        }
        params.leftMargin = magin;
        triangle.setLayoutParams(params);
    }
}
