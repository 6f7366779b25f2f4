/*
 * Shows an overlay card with an editable text box prefilled with defaultTag, revealed and hidden
 * by animating the clip radius of a ZoomCircleLayout. The card is sized from the screen width and
 * its clip centre is placed at the card's middle. 100 ms after construction, a reveal grows the
 * radius from 0 to 1.2 screen widths over getDelay() ms. endAnimation runs the same range
 * backwards and makes the card invisible when it ends. One click listener serves the overlay, its
 * root and the copy button.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;

import nobo.svideop.lib.sysutillib.DensityUtil;
import nobo.svideop.lib.view.layout.ZoomCircleLayout;

public class TagDialog extends FrameLayout {
    private FrameLayout btnCopy;
    private ZoomCircleLayout dialogContent;
    private EditText content;

    /**
     * Lines are split with \n; when the text is set, the caret is placed after its last character.
     */
    public static String defaultTag = "@clipmaker_demo #clipmakerdemo #funimate \n#musically #videooftheday\n#video#love #bestoftheday\n#happiness #cool #family\n#lol #like4like #followme";

    public TagDialog(Context context) {
        this(context, null);
    }

    public TagDialog(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_tag_dialog, this, true);
        TextView title = findViewById(R.id.txt_dialog_title);
        content = findViewById(R.id.txt_dialog_content);
        content.setText(defaultTag);
        content.setSelection(defaultTag.length());
        TextView copy = findViewById(R.id.txt_dialog_copy);
        dialogContent = findViewById(R.id.content);
        btnCopy = findViewById(R.id.btn_dialog_copy);
        LayoutParams lp = (LayoutParams) dialogContent.getLayoutParams();
        // The card's width is 80.6% of the screen width and its height is 1.1034 times that width:
        // a 1080 px screen gives 870 by 959.
        lp.width = (int) (DensityUtil.getScreenWidth(getContext()) * 0.806f);
        lp.height = (int) (lp.width * 1.1034f);
        dialogContent.setLayoutParams(lp);
        dialogContent.setClipOutLines(true);
        // Setting even a null listener marks the card clickable, so taps on it are consumed
        // instead of reaching the listener on the root.
        dialogContent.setOnClickListener(null);
        // The clip centre is half the card size, recomputed from the screen width: 435 by 480 for
        // a 1080 px screen.
        dialogContent.setCenter((int) (DensityUtil.getScreenWidth(getContext()) * 0.806f) / 2, (int) (DensityUtil.getScreenWidth(getContext()) * 0.806f * 1.1034f) / 2);
        // The reveal starts 100 ms after construction, posted on a Handler created here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startAnimation();
            }
        }, 100);
    }

    /**
     * Duration in milliseconds for both the reveal and the hide animation.
     */
    public int getDelay(){
        return 500;
    }

    /**
     * Overrides View.getTag with a String return, so any getTag call on this view yields the
     * current edited text rather than a stored tag.
     */
    public String getTag() {
        return content.getText().toString();
    }

    /**
     * The same listener goes to this view, the root layout and the copy button.
     */
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        findViewById(R.id.root_dialog).setOnClickListener(listener);
        btnCopy.setOnClickListener(listener);
    }

    private void startAnimation() {
        dialogContent.setVisibility(VISIBLE);
        // The end radius of 1.2 screen widths exceeds the distance from the clip centre to any
        // card corner, so the whole card shows by the end: for a 1080 px screen, 1296 against
        // about 648.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, (int) (DensityUtil.getScreenWidth(getContext()) * 1.2f));
        valueAnimator.setDuration(getDelay());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int radius = (int) animation.getAnimatedValue();
                dialogContent.setClipRadius(radius);
            }
        });
        valueAnimator.setTarget(dialogContent);
        valueAnimator.start();
    }

    public void endAnimation() {
        ValueAnimator valueAnimator = ValueAnimator.ofInt((int) (DensityUtil.getScreenWidth(getContext()) * 1.2f), 0);
        valueAnimator.setDuration(getDelay());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int radius = (int) animation.getAnimatedValue();
                dialogContent.setClipRadius(radius);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hiding only after the radius reaches 0 keeps the card visible while it shrinks.
                dialogContent.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.setTarget(dialogContent);
        valueAnimator.start();
    }

}
