/*
 * This dialog has two buttons, an optional title and two text areas, and the whole view is
 * inflated in the constructor. Setters change the texts. Button clicks are forwarded to the
 * listener only after one has been registered.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.application.VideoApplication;

public class CustomDialog extends Dialog implements View.OnClickListener {

    /**
     * This stays null until setOnClickCancelAndDeleteListener gets a non-null listener. Only then
     * are the buttons wired to onClick.
     */
    private OnClickCancelAndDeleteListener listener;
    private Context context;
    private TextView noContent;
    private TextView title;
    private TextView content;
    private TextView leftBtn;
    private TextView rightBtn;

    /**
     * The fonts come from VideoApplication statics, so they must already be loaded. The title
     * starts hidden until setTitle is called.
     */
    public CustomDialog(Context context) {
        super(context, R.style.dialog);

        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
        title = view.findViewById(R.id.dialog_custom_title);
        content = view.findViewById(R.id.dialog_custom_content);
        noContent = view.findViewById(R.id.dialog_custom_content_no_title);
        leftBtn = view.findViewById(R.id.dialog_custom_cancel);
        rightBtn = view.findViewById(R.id.dialog_custom_confirm);
        title.setTypeface(VideoApplication.TextFont);
        content.setTypeface(VideoApplication.ThemeFont);
        noContent.setTypeface(VideoApplication.TextFont);
        leftBtn.setTypeface(VideoApplication.TextFont);
        rightBtn.setTypeface(VideoApplication.TextFont);
        setContentView(view);
        title.setVisibility(View.GONE);
    }

    public TextView getContent() {
        return content;
    }

    public TextView getNoContent() {
        return noContent;
    }


    public TextView getTitle() {
        return title;
    }

    /**
     * The cancel button id maps to onClickLeft and the confirm button id maps to onClickRight.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_custom_cancel) {
            listener.onClickLeft(v);
        } else if (v.getId() == R.id.dialog_custom_confirm) {
            listener.onClickRight(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public void setCancel(String pressToSave) {
        if (leftBtn != null) {
            leftBtn.setText(pressToSave);
        }
    }

    /**
     * The content typeface set in the constructor is replaced with the plain default style, and
     * fake bold is cleared.
     */
    public void setContent(String changeText) {
        if (content != null) {
            content.setText(changeText);
            content.getPaint().setFakeBoldText(false);
            content.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }

    public void setDelete(String pressToDelete) {
        if (rightBtn != null) {
            rightBtn.setText(pressToDelete);
        }

    }

    public void setNoContent(String noFileOrViewPrefer) {
        if (noContent != null) {
            noContent.setText(noFileOrViewPrefer);
        }
    }

    /**
     * A null listener is ignored, so any earlier listener and its click wiring stay in place.
     */
    public void setOnClickCancelAndDeleteListener(OnClickCancelAndDeleteListener listener) {
        if (listener != null) {
            rightBtn.setOnClickListener(this);
            leftBtn.setOnClickListener(this);
            this.listener = listener;
        }
    }

    //设置标题
    public void setTitle(String str) {
        // This makes the title visible, since the constructor hides it.
        if (title != null) {
            title.setVisibility(View.VISIBLE);
            title.setText(str);
        }
    }

    public interface OnClickCancelAndDeleteListener {
        void onClickLeft(View v);

        void onClickRight(View v);
    }
}
