/*
 * ImageView that forces a square shape by measuring its height with the same spec as its width.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.view;

import android.content.Context;
import android.util.AttributeSet;

import nobo.svideop.lib.view.image.IgnoreRecycleImageView;

public class SquareImageView extends IgnoreRecycleImageView {

	public SquareImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Passing the width spec for both dimensions gives the height the width's constraints, so
		// an exact 300-pixel width yields a 300 by 300 view.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
