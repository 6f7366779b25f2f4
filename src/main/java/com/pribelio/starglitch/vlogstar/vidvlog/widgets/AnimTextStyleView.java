/*
 * Builds an editing panel for one animated text sticker, with a bottom tab bar and a single frame
 * that holds one editor at a time: the animation list, the font grid, the color view or the
 * setting view. Each tab click empties the frame and then adds the chosen editor. Every editor
 * writes straight into the shared AnimTextSticker and then calls onUpdateTextStyle so the host can
 * redraw. Animation picks also go out through onStartPreviewAnim and onClickAnimt. The animation
 * list is shown on construction and the sticker border is turned on; release removes the list and
 * turns the border off.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.view.SettingView;
import com.pribelio.starglitch.vlogstar.vidvlog.view.TextColorView;

import mobi.alriro.ffplayerlib.core.Project;

import nobo.svideop.animtext.AnimTextSticker;
import nobo.svideop.animtext.DefaultAnimText;
import nobo.svideop.animtext.resources.AnimTextManager;
import nobo.svideop.animtext.resources.AnimTextRes;
import nobo.svideop.animtext.resources.TextColorRes;
import nobo.svideop.animtext.widgets.adapter.AnimTextAdapter;
import nobo.svideop.animtext.widgets.adapter.FontAdapter;
import nobo.svideop.lib.instatextview.text.TextDrawer;
import nobo.svideop.lib.instatextview.textview.InstaTextView;
import nobo.svideop.lib.sysutillib.DensityUtil;

public class AnimTextStyleView extends FrameLayout {

    private Project videoProject;
    private AnimTextSticker animTextSticker;

    private RecyclerView textAnimList;
    private RecyclerView fontList;
    private AnimTextBottomView animTextBottomView;
    private AnimTextStyleListener listener;
    private TextColorView textColorView;
    private AnimTextAdapter adapter;
    private FrameLayout layout;
    private SettingView settingView;

    /**
     * The sticker must be non-null and assigned before iniView runs, because iniView adds the
     * animation list, which reads the sticker's current animation class to preselect a row.
     */
    public AnimTextStyleView(Context context, AnimTextSticker animTextSticker,Project videoProject) {
        super(context);
        this.animTextSticker = animTextSticker;
        this.videoProject = videoProject;
        iniView();

        animTextSticker.setShowBorder(true);
    }

    /**
     * Builds the color editor from the sticker's current state; each of its three callbacks turns
     * a TextColorRes into sticker calls and then notifies the listener.
     */
    private void addColorView(){
        textColorView = new TextColorView(getContext());
        textColorView.iniColorState(animTextSticker);
        textColorView.setListener(new TextColorView.ChangeTextColorListener() {
            @Override
            public void onChangeBorder(TextColorRes res) {
                // NONE turns the border off and COLOR turns it on with the chosen color; any other
                // color type leaves the border as it was but still notifies the listener.
                if(res.getColorType()== TextColorRes.ColorType.NONE){
                    animTextSticker.setUseBorder(false);
                }else if (res.getColorType()== TextColorRes.ColorType.COLOR) {
                    animTextSticker.setUseBorder(true);
                    animTextSticker.setBorderColor(res.getColor());
                }
                if(listener!=null){
                    listener.onUpdateTextStyle();
                }
            }

            @Override
            public void onChangeShadow(TextColorRes res) {
                // BLUR and COLOR both give the shadow a RIGHT_BOTTOM alignment when it has none,
                // so the color has a shadow to show on; they differ only in radius, which is 2 dp
                // converted to pixels for a soft edge or 0.001 for a sharp one.
                if(res.getColorType()== TextColorRes.ColorType.BLUR){
                    if(animTextSticker.getShadowAlign()== TextDrawer.SHADOWALIGN.NONE){
                        animTextSticker.setPaintShadowLayer(TextDrawer.SHADOWALIGN.RIGHT_BOTTOM);
                    }
                    animTextSticker.setShadowColor( res.getColor());
                    animTextSticker.setRadiusShadow(DensityUtil.dip2px(getContext(),2.0f));
                }else if (res.getColorType()== TextColorRes.ColorType.COLOR) {
                    if(animTextSticker.getShadowAlign()== TextDrawer.SHADOWALIGN.NONE){
                        animTextSticker.setPaintShadowLayer(TextDrawer.SHADOWALIGN.RIGHT_BOTTOM);
                    }
                    animTextSticker.setShadowColor( res.getColor());
                    animTextSticker.setRadiusShadow(0.001f);
                }else if(res.getColorType()== TextColorRes.ColorType.NONE){
                    // Setting the alignment to NONE also resets the state the two branches above
                    // check, so the next colored shadow starts again at RIGHT_BOTTOM.
                    animTextSticker.setPaintShadowLayer(TextDrawer.SHADOWALIGN.NONE);
                }
                if(listener!=null){
                    listener.onUpdateTextStyle();
                }
            }

            @Override
            public void onChangeText(TextColorRes res) {
                animTextSticker.setTextColor(res.getColor());
                if(listener!=null){
                    listener.onUpdateTextStyle();
                }
            }
        });
        layout.addView(textColorView);
    }

    /**
     * Loads the setting view's images, adds the view to the frame, fills it from the sticker's
     * current alignments and then wires the listener, so the initial state is applied without
     * sending callbacks.
     */
    private void addSettingView(){
        settingView = new SettingView(getContext());

        settingView.loadImage();

        layout.addView(settingView);

        settingView.iniSettingState(animTextSticker);

        settingView.setListener(new SettingView.SettingListener() {
            @Override
            public void onShadowAlign(TextDrawer.SHADOWALIGN shadowalign) {
                animTextSticker.setPaintShadowLayer(shadowalign);
                if(listener!=null){
                    listener.onUpdateTextStyle();
                }
            }

            @Override
            public void onTextAlign(TextDrawer.TEXTALIGN aign) {
                animTextSticker.setTextAlign(aign);
                if(listener!=null){
                    listener.onUpdateTextStyle();
                }
            }

        });

    }
    /**
     * The grid has 3 columns, and adapter positions are taken as indexes into
     * InstaTextView.getTfList(), both when a click sets the typeface and when the current one is
     * preselected.
     */
    private void addTextFontList(){
        fontList = new RecyclerView(getContext());
        fontList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        FontAdapter adapter = new FontAdapter(getContext());
        fontList.setAdapter(adapter);
        layout.addView(fontList);
        adapter.setOnItemPositionListener(pos -> {
            animTextSticker.setTypeface(InstaTextView.getTfList().get(pos));
            if(listener!=null){
                listener.onUpdateTextStyle();
            }
        });
        // Matching uses reference equality and has no break, so a typeface not in the list selects
        // nothing and a typeface that appears twice selects its last position.
        int i=0;
        for (Typeface tf : InstaTextView.getTfList()) {
            if(animTextSticker.getTypeface()==tf){
                adapter.setSelection(i);
            }
            i++;
        }
    }

    /**
     * Each remove method empties the whole frame, so after the first call the frame is empty and
     * the rest only clear their own fields; the animation remove also releases its adapter.
     */
    private void delAllView(){
        delColorView();
        delTextFontList();
        delAnimTextView();
        delSettingView();
    }

    private void delColorView(){
        layout.removeAllViews();
        textColorView=null;
    }

    private void delSettingView(){
        layout.removeAllViews();
        settingView = null;
    }


    private void iniView(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_anim_text_stype, this, true);

        // A null click listener still makes the root clickable, so touches on empty parts of the
        // panel are consumed instead of reaching views underneath.
        findViewById(R.id.layout).setOnClickListener(null);
        animTextBottomView = findViewById(R.id.anim_text_bottom_view);
        layout = findViewById(R.id.text_style_fl);

        // Tabs are matched by view id; each editor tab clears the frame, adds one editor and
        // reports a key through onClickNum ("typeface", "animText", "color" or "setting"). The key
        // tab clears the frame without adding anything and reports onClickKey followed by
        // "reEdite".
        animTextBottomView.setOnClickListener(view -> {
            if(view.getId()==R.id.bottom_back){
                if(listener!=null){
                    listener.onBack();
                }
            }else if(view.getId()==R.id.bottom_typeface){
                delAllView();
                addTextFontList();

                if(listener!=null){
                    listener.onClickNum("typeface");
                }

            }else if(view.getId()==R.id.bottom_anim){
                delAllView();
                addAnimTextView();

                if(listener!=null){
                    listener.onClickNum("animText");
                }
            }else if(view.getId()==R.id.bottom_color){
                delAllView();
                addColorView();

                if(listener!=null){
                    listener.onClickNum("color");
                }

            }else if(view.getId()==R.id.bottom_setting){
                delAllView();
                addSettingView();

                if(listener!=null){
                    listener.onClickNum("setting");
                }

            }else if(view.getId()==R.id.bottom_key) {
                delAllView();

                if(listener!=null){
                    listener.onClickKey();

                    listener.onClickNum("reEdite");
                }
            }
        });

        // The animation list is the editor shown first.
        addAnimTextView();
    }

    /**
     * Builds a full-width horizontal list centered in the frame and stores its adapter in the
     * field that update and updateAnimText use.
     */
    public void addAnimTextView(){
        textAnimList = new RecyclerView(getContext());
        AnimTextManager manager=new AnimTextManager(getContext());
         adapter = new AnimTextAdapter(getContext(),manager);
         textAnimList.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false));
         textAnimList.setAdapter(adapter);

         LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
         layoutParams.gravity = Gravity.CENTER;
        layout.addView(textAnimList,layoutParams);

         adapter.setListener(new AnimTextAdapter.OnClickAnimTextListener() {
             @Override
             public void onClickItem(AnimTextRes res, boolean key) {


                 // The sticker's animation is changed to the picked class over the whole project
                 // duration before the host is told, so the preview it starts uses the new
                 // animation.
                 animTextSticker.changeAnimation(res.getAnimClass(),videoProject.getDuration());

                 if(listener!=null){
                     listener.onStartPreviewAnim(animTextSticker,key,res);

                     listener.onClickAnimt(res.getName());
                 }
             }
         });

         // Preselects the first row whose animation class equals the sticker's current one; if
         // none match, no row is selected.
         for (int i = 0; i < manager.getCount(); i++) {
            if(((AnimTextRes) manager.getRes(i)).getAnimClass()== animTextSticker.getAnimText().getClass()){
                adapter.setSelectPos(i);
                break;
            }
        }
    }

    /**
     * Releases the adapter held by the list, but the adapter field keeps its reference until
     * release() clears it.
     */
    public void delAnimTextView(){
        layout.removeAllViews();
        if(textAnimList!=null){
            AnimTextAdapter adapter = (AnimTextAdapter) textAnimList.getAdapter();
            adapter.release();
        }
        textAnimList = null;
    }

    public void delTextFontList(){
        layout.removeAllViews();
        fontList = null;
    }

    public AnimTextSticker getAnimTextSticker() {
        return animTextSticker;
    }

    /**
     * Removes the animation list and the color view, hides the sticker border and drops the
     * adapter reference, after which update and updateAnimText do nothing.
     */
    public void release(){
        delAnimTextView();
        delColorView();
        if(animTextSticker!=null){
            animTextSticker.setShowBorder(false);
        }
        if(adapter!=null){
            adapter = null;
        }
    }

    /**
     * onUpdateTextStyle fires at once so the host draws the current style, which means the
     * listener passed in must not be null.
     */
    public void setListener(AnimTextStyleListener listener) {
        this.listener = listener;

        listener.onUpdateTextStyle();
    }

    public void update(){
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Resets the sticker to DefaultAnimText and selects row 0 together with it, scrolling the list
     * to the top when it exists; it does nothing once the adapter field is null.
     */
    public void updateAnimText(){
        if(adapter!=null){
            if(textAnimList!=null){
                textAnimList.scrollToPosition(0);
            }
            animTextSticker.changeAnimation(DefaultAnimText.class,videoProject.getDuration());
            adapter.setSelectPos(0);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Callbacks to the host: onClickNum receives the tab keys listed above, onClickAnimt receives
     * the picked animation's name, and onStartPreviewAnim passes the key flag from the adapter as
     * byUser.
     */
    public interface AnimTextStyleListener{
        void onBack();
        void onClickNum(String key);
        void onClickAnimt(String key);
        void onClickKey();
        void onStartPreviewAnim(AnimTextSticker sticker, boolean byUser,AnimTextRes res);
        void onUpdateTextStyle();
    }


}
