/*
 * Builds a help screen from a tree of sections declared in code: each HelpTheme holds
 * HelpThemeItem steps, and each step holds text or image HelpContent pieces. onCreate binds the
 * container, creates the image list and calls build(). build() assembles the themes in display
 * order and asks each one to build its view, which in turn builds its items and asks each content
 * piece for a view, and then appends the result to the container. Each asset ImageView is recorded
 * in a shared list so onDestroy can recycle its bitmap. onCreate also stores a preference flag
 * each time the screen opens.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.application.VideoApplication;

import mobi.alriro.ffplayerlib.bitmap.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

import nobo.svideop.lib.activity.FragmentActivityTemplate;
import nobo.svideop.lib.sysutillib.DensityUtil;
import nobo.svideop.lib.sysutillib.PreferencesUtil;

/**
 * Help screen activity; all section model classes are inner classes so they can use the activity
 * as their Context and share its fields.
 */
public class TutotialActivity extends FragmentActivityTemplate {

    /**
     * Container that receives one view per theme; ImageHelpContent also takes its Resources from
     * here, so it must be bound before build() runs.
     */
    private LinearLayout content;
    /**
     * Every ImageView created by ImageHelpContent.getView is added here so onDestroy can recycle
     * its bitmap.
     */
    private List<ImageView> imageViews;

    /**
     * Declares every section in the order it appears on screen. A step id of 0 hides the step
     * heading. Extra mipmap ids passed to TextHelpContent are icons drawn over the "!replace!"
     * markers in the string, one per marker. Nothing is inflated until the loop at the end.
     */
    private void build() {
        List<HelpTheme> helpThemes = new ArrayList<>();
        // The first theme passes isTop true, so its title gets a 24dp top margin.
        helpThemes.add(
                new HelpTheme(R.string.trim_video,true)
                    .addHelpThemeItem(
                        new HelpThemeItem(R.string.step_1)
                            .addHelpContent(
                                new TextHelpContent(R.string.move_to_time_and_click,R.mipmap.img_trim_4)
                            )
                            .addHelpContent(
                                new ImageHelpContent("help/img_trim_1.webp")
                            )
                    ).addHelpThemeItem(
                        new HelpThemeItem(R.string.step_2)
                            .addHelpContent(new TextHelpContent(R.string.trim_success))
                            .addHelpContent(new ImageHelpContent("help/img_trim_2.webp"))
                    ).addHelpThemeItem(
                        new HelpThemeItem(R.string.step_3)
                            .addHelpContent(new TextHelpContent(R.string.select_video_and_delete))
                            .addHelpContent(new ImageHelpContent("help/img_trim_3.webp"))
                    )
        );
        // The last step here uses id 0, so it shows only its text and image with no step label.
        helpThemes.add(
                new HelpTheme(R.string.merge_videos)
                    .addHelpThemeItem(
                        new HelpThemeItem(R.string.step_1)
                            .addHelpContent(new TextHelpContent(R.string.gallery_select_video))
                            .addHelpContent(new ImageHelpContent("help/img_merge_1.webp"))
                    ).addHelpThemeItem(
                        new HelpThemeItem(R.string.step_2)
                            .addHelpContent(new TextHelpContent(R.string.importing_in_editing))
                            .addHelpContent(new ImageHelpContent("help/img_merge_2.webp"))
                    ).addHelpThemeItem(
                        new HelpThemeItem(0)
                            .addHelpContent(new TextHelpContent(R.string.click_add,R.mipmap.img_merge_4))
                            .addHelpContent(new ImageHelpContent("help/img_merge_3.webp"))
                    )
        );
        helpThemes.add(
                new HelpTheme(R.string.zoom_video_timeline)
                    .addHelpThemeItem(
                        new HelpThemeItem(R.string.zoom_in)
                            .addHelpContent(new TextHelpContent(R.string.opening_two_fingers))
                            .addHelpContent(new ImageHelpContent("help/img_zoom_1.webp"))
                    ).addHelpThemeItem(
                        new HelpThemeItem(R.string.zoom_out)
                            .addHelpContent(new TextHelpContent(R.string.move_two_fingers))
                            .addHelpContent(new ImageHelpContent("help/img_zoom_2.webp"))
                    ).addHelpThemeItem(
                        new HelpThemeItem(0)
                            .addHelpContent(new TextHelpContent(R.string.zoom_video_timeline_hint))
                            .addHelpContent(new ImageHelpContent("help/img_zoom_3.webp"))

                    )
        );
        // A single unlabeled step: HelpThemeItem(0) hides the heading, which suits a section with
        // one step.
        helpThemes.add(
                new HelpTheme(R.string.move_video)
                .addHelpThemeItem(
                    new HelpThemeItem(0)
                        .addHelpContent(new TextHelpContent(R.string.long_press_video))
                        .addHelpContent(new ImageHelpContent("help/img_move_1.webp"))
                )
        );
        helpThemes.add(
                new HelpTheme(R.string.add_transition)
                    .addHelpThemeItem(
                        new HelpThemeItem(R.string.step_1)
                            .addHelpContent(new TextHelpContent(R.string.click_transition_icon,R.mipmap.img_transition_3))
                            .addHelpContent(new ImageHelpContent("help/img_transition_1.webp"))
                    ).addHelpThemeItem(
                        new HelpThemeItem(R.string.step_2)
                            .addHelpContent(new TextHelpContent(R.string.select_transition))
                            .addHelpContent(new ImageHelpContent("help/img_transition_2.webp"))
                    )
        );
        helpThemes.add(
                new HelpTheme(R.string.add_music_to_video)
                    .addHelpThemeItem(
                            new HelpThemeItem(R.string.step_1)
                                    .addHelpContent(new TextHelpContent(R.string.click_on,R.mipmap.img_music_5))
                                    .addHelpContent(new ImageHelpContent("help/img_music_1.webp"))
                    ).addHelpThemeItem(
                        new HelpThemeItem(R.string.step_2)
                                .addHelpContent(new TextHelpContent(R.string.choose_one_music))
                                .addHelpContent(new ImageHelpContent("help/img_music_2.png"))
                    ).addHelpThemeItem(
                        new HelpThemeItem(R.string.step_3)
                            .addHelpContent(new TextHelpContent(R.string.change_the_both_ends))
                            .addHelpContent(new ImageHelpContent("help/img_music_3.webp"))
                    ).addHelpThemeItem(
                        new HelpThemeItem(R.string.step_4)
                                .addHelpContent(new TextHelpContent(R.string.add_all_or_part_of_it))
                                .addHelpContent(new ImageHelpContent("help/img_music_4.webp"))
                    )
        );

        // Two icon ids go with a string that holds two markers, and this step stacks two images
        // under its text.
        helpThemes.add(
                new HelpTheme(R.string.add_stickers_and_text)
                    .addHelpThemeItem(
                            new HelpThemeItem(R.string.step_1)
                                    .addHelpContent(new TextHelpContent(R.string.click_on_stickers_and_time,R.mipmap.img_stickers_5,R.mipmap.img_stickers_6))
                                    .addHelpContent(new ImageHelpContent("help/img_stickers_1.webp"))
                                    .addHelpContent(new ImageHelpContent("help/img_stickers_2.webp"))
                    ).addHelpThemeItem(
                        new HelpThemeItem(R.string.step_2)
                                .addHelpContent(new TextHelpContent(R.string.add_and_adjust_time))
                                .addHelpContent(new ImageHelpContent("help/img_stickers_3.webp"))
                    ).addHelpThemeItem(
                        new HelpThemeItem(R.string.step_3)
                            .addHelpContent(new TextHelpContent(R.string.cilck_previous_or_text,R.mipmap.img_stickers_7,R.mipmap.img_stickers_8))
                            .addHelpContent(new ImageHelpContent("help/img_stickers_4.webp"))
                    )
        );

        helpThemes.add(
                new HelpTheme(R.string.add_effects)
                    .addHelpThemeItem(
                                new HelpThemeItem(R.string.step_1)
                                        .addHelpContent(new TextHelpContent(R.string.click_on_effects,R.mipmap.img_effects_4))
                                        .addHelpContent(new ImageHelpContent("help/img_effects_1.webp"))
                    ).addHelpThemeItem(
                        new HelpThemeItem(R.string.step_2)
                                .addHelpContent(new TextHelpContent(R.string.select_effect_and_long_press))
                                .addHelpContent(new ImageHelpContent("help/img_effects_2.webp"))
                    ).addHelpThemeItem(
                        new HelpThemeItem(R.string.step_3)
                            .addHelpContent(new TextHelpContent(R.string.click_change_time))
                            .addHelpContent(new ImageHelpContent("help/img_effects_3.webp")
                    )
            )

        );

        helpThemes.add(
                new HelpTheme(R.string.adjust_video_speed)
                        .addHelpThemeItem(
                                new HelpThemeItem(R.string.step_1)
                                        .addHelpContent(new TextHelpContent(R.string.click_on_video_clip))
                                        .addHelpContent(new ImageHelpContent("help/img_speed_1.webp"))
                        ).addHelpThemeItem(
                        new HelpThemeItem(R.string.step_2)
                                .addHelpContent(new TextHelpContent(R.string.click_speed,R.mipmap.img_speed_4))
                                .addHelpContent(new ImageHelpContent("help/img_speed_2.webp"))
                        ).addHelpThemeItem(
                        new HelpThemeItem(R.string.step_3)
                                .addHelpContent(new TextHelpContent(R.string.change_the_speed))
                                .addHelpContent(new ImageHelpContent("help/img_speed_3.webp")
                        )
                )

        );

        helpThemes.add(
                new HelpTheme(R.string.edit_photos)
                        .addHelpThemeItem(
                                new HelpThemeItem(R.string.step_1)
                                        .addHelpContent(new TextHelpContent(R.string.click_one_photo))
                                        .addHelpContent(new ImageHelpContent("help/img_editphoto_1.webp"))
                        ).addHelpThemeItem(
                        new HelpThemeItem(R.string.step_2)
                                .addHelpContent(new TextHelpContent(R.string.click_change_animation_duration))
                                .addHelpContent(new ImageHelpContent("help/img_editphoto_2.webp"))
                                .addHelpContent(new ImageHelpContent("help/img_editphoto_3.webp")
                        )
                )

        );
        // Each theme must be built before getResult, which returns null until build() has run;
        // themes are appended in list order.
        for(HelpTheme helpTheme:helpThemes){
            helpTheme.build();
            content.addView(helpTheme.getResult());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, or the lookups return null.
        setContentView(R.layout.activity_help);
        content = findViewById(R.id.help_content);
        // The back control just closes the activity.
        findViewById(R.id.help_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must be created before build(), because ImageHelpContent.getView adds to this list while
        // the themes are built.
        imageViews = new ArrayList<>();
        build();
        // Stores true under the HELP_RED_DOT preference key after the screen is built, on every
        // create.
        PreferencesUtil.putBoolean(this, "HELP_RED_DOT", "HELP_RED_DOT_KEY", true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles each image's bitmap through BitmapUtil once the activity is torn down, which
        // releases the decoded asset images this screen loaded.
        for(ImageView imageView:imageViews){
            BitmapUtil.recycleImageView(imageView);
        }
    }

    /**
     * One step inside a theme: an optional heading followed by its content views stacked in a
     * vertical LinearLayout.
     */
    private class HelpThemeItem {
        /**
         * String resource for the step heading; 0 means no heading.
         */
        private int stepStrID;
        private List<HelpContent> helpContents;
        private View result;
        private Context context;
        public HelpThemeItem(int stepStrID) {
            this.stepStrID = stepStrID;
            this.context = TutotialActivity.this;
            helpContents = new ArrayList<>();
        }
        /**
         * Returns this so steps can be chained while declaring them in build().
         */
        public HelpThemeItem addHelpContent(HelpContent helpContent) {
            helpContents.add(helpContent);
            return this;
        }
        /**
         * Inflates item_help_theme with no parent. Each build() makes new content views, so
         * building twice would also add more ImageViews to the recycle list.
         */
        public void build(){
            View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                    inflate(R.layout.item_help_theme,null,false);
            TextView textView = view.findViewById(R.id.txt_help_step);
            // GONE rather than INVISIBLE, so an unlabeled step takes no vertical space.
            if(stepStrID!=0) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(stepStrID);
                textView.setTypeface(VideoApplication.ThemeFont);
            }else{
                textView.setVisibility(View.GONE);
            }
            LinearLayout linearLayout = view.findViewById(R.id.linear_Layout);
            // Content views are added in the order they were given to addHelpContent.
            for(HelpContent content:helpContents){
                linearLayout.addView(content.getView());
            }
            result = view;
        }

        /**
         * Null until build() has been called.
         */
        public View getResult() {
            return result;
        }
    }

    /**
     * A grey 14sp text block whose "!replace!" markers can be covered by small inline icons.
     */
    private class TextHelpContent extends HelpContent {
        private int strID;
        /**
         * Marker text that each icon covers; split() treats it as a regex, and it has no regex
         * metacharacters, so it matches literally.
         */
        private String replaceStr="!replace!";
        private Context context;
        /**
         * Icon resource ids in marker order; null when the single-argument constructor is used,
         * and then no icons are drawn.
         */
        private int[] replaceImageID;

        public TextHelpContent(int strID) {
            this.strID = strID;
            this.context = TutotialActivity.this;

        }
        /**
         * Java prefers the non-varargs constructor for a one-int call, so this one runs only when
         * at least one icon id is passed.
         */
        public TextHelpContent(int strID,int... replaceImageID) {
            this.strID = strID;
            this.replaceImageID=replaceImageID;
            this.context = TutotialActivity.this;
        }

        @Override
        public View getView() {
            Log.e("TAG","================================================================");
            TextView textView = new TextView(context);
            textView.setTypeface(VideoApplication.ThemeFont);
            textView.setTextSize(14);
            textView.setTextColor(Color.parseColor("#9B9B9B"));
            // This plain text is replaced at the end by the spannable version.
            textView.setText(strID);
            String disStr = context.getResources().getString(strID);
            SpannableString spannableString = new SpannableString(disStr);
            if(replaceImageID!=null) {
                ImageSpan imageSpans[] = new ImageSpan[replaceImageID.length];
                for (int k = 0; k < imageSpans.length; k++) {
                    float mutiple_x, mutiple_y;
                    // Icons are scaled to 12dp wide with their aspect ratio kept. For example, a
                    // 48x36 image at a density where 12dp is 36px gets bounds of 36 by 36*36/48 =
                    // 27.
                    Drawable drawable = getResources().getDrawable(replaceImageID[k]);
                    BitmapFactory.Options opts = new  BitmapFactory.Options();
                    // This decode is used only for opts.outWidth and opts.outHeight, the source
                    // size that gives the aspect ratio.
                    BitmapFactory.decodeResource(getResources(), replaceImageID[k], opts);
                    float thumb_h = opts.outHeight;
                    float thumb_w = opts.outWidth;
                    int thumb_des_width = DensityUtil.dip2px(context, 12f);
                    mutiple_x = thumb_des_width;
                    mutiple_y = thumb_des_width * thumb_h / thumb_w;

                    drawable.setBounds(0, 0, Math.round(mutiple_x), Math.round(mutiple_y));
                    imageSpans[k] = new ImageSpan(drawable);
                }
                // Put each icon over the "!replace!" marker that follows the matching text part.
                String currentReplaceStr[] = disStr.split(replaceStr);
                if (currentReplaceStr != null) {
                    for (int i = 0; i < imageSpans.length; i++) {
                        // Trace: for "Click A!replace! then B!replace!", split gives ["Click A", "
                        // then B"]. For i=0 the end is 0+7=7, so the icon covers characters 7 to
                        // 16 (the 9-character marker). For i=1 the end is 16+7=23, so it covers 23
                        // to 32.
                        if (i <= currentReplaceStr.length && currentReplaceStr[i] != null) {
                            int end = disStr.indexOf(currentReplaceStr[i]) + currentReplaceStr[i].length();
                            spannableString.setSpan(imageSpans[i], end, end + replaceStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
            // The spannable string replaces the plain text, so the icons appear in place of the
            // marker characters.
            textView.setText(spannableString);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // 10dp above each text block and 30dp at its end edge, so text does not run to the
            // screen edge.
            layoutParams.topMargin= DensityUtil.dip2px(context,10);
            layoutParams.setMarginEnd(DensityUtil.dip2px(context,30));
            textView.setLayoutParams(layoutParams);
            return textView;
        }
    }

    /**
     * An image from the app's assets, drawn at screen width minus 40dp with its aspect ratio kept.
     */
    private class ImageHelpContent extends HelpContent {
        private String imagePath;
        private Context context;
        /**
         * When true, adds a 60dp bottom margin. Only the two-argument constructor sets it;
         * otherwise it defaults to false.
         */
        private boolean isEnd;
        public ImageHelpContent(String imagePath) {
            this.imagePath = imagePath;
            this.context = TutotialActivity.this;
        }
        public ImageHelpContent(String imagePath,boolean isEnd) {
            this.imagePath = imagePath;
            this.context = TutotialActivity.this;
            this.isEnd=isEnd;
        }

        @Override
        public View getView() {
            ImageView imageView = new ImageView(context);
            Bitmap bitmap;
            // Devices flagged by VideoApplication.isLowPhone load through the three-argument
            // BitmapUtil overload instead.
            if(!VideoApplication.isLowPhone) {
                bitmap = BitmapUtil.getImageFromAssets(content.getResources(), imagePath);
            }else{
                bitmap = BitmapUtil.getImageFromAssets(content.getResources(), imagePath, 2);
            }
            imageView.setImageBitmap(bitmap);
            // Recorded so onDestroy can recycle this bitmap.
            imageViews.add(imageView);
            // Width is the screen width minus 20dp on each side, and height scales with it.
            // Example: a 1080px screen at 3x density gives w = 1080 - 120 = 960; a 720x1280 asset
            // gives h = 1280*960/720 = 1706.67, cast to 1706.
            int w = DensityUtil.getScreenWidth(context)- DensityUtil.dip2px(context,20*2);
            float h = (bitmap.getHeight()*w)/((float) bitmap.getWidth());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w,(int) h);
            layoutParams.topMargin=DensityUtil.dip2px(context,10);
            if(isEnd){
                layoutParams.bottomMargin=DensityUtil.dip2px(context,60);
            }
            imageView.setLayoutParams(layoutParams);
            return imageView;
        }
    }

    /**
     * Common type for step content, so HelpThemeItem can stack text and images without knowing
     * which kind each piece is.
     */
    private abstract class HelpContent {
        public abstract View getView();
    }

    /**
     * A titled section that holds its steps in order and builds them into layout_help_theme's
     * inner LinearLayout.
     */
    private class HelpTheme {
        private int titleStrID;
        private List<HelpThemeItem> themeItems;
        private View result;
        /**
         * Set only by the two-argument constructor; when true, build() gives the title_layout a
         * 24dp top margin.
         */
        private boolean isTop;
        private Context context;
        public HelpTheme(int titleStrID) {
            this.titleStrID = titleStrID;
            themeItems = new ArrayList<HelpThemeItem>();
            this.context=TutotialActivity.this;
        }

        public HelpTheme(int titleStrID,boolean isTop) {
            this.titleStrID = titleStrID;
            themeItems = new ArrayList<HelpThemeItem>();
            this.context=TutotialActivity.this;
            this.isTop=isTop;
        }
        /**
         * Returns this so sections can be declared in one chained expression.
         */
        public HelpTheme addHelpThemeItem(HelpThemeItem helpThemeItem) {
            themeItems.add(helpThemeItem);
            return this;
        }
        public void build(){
            View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                    inflate(R.layout.layout_help_theme,null,false);
            TextView textView = view.findViewById(R.id.txt_help_theme);
            // Section titles use TimeFont, while step headings and text use ThemeFont.
            textView.setTypeface(VideoApplication.TimeFont);
            textView.setText(titleStrID);
            if(isTop){
                // Edits the inflated view's existing params in place; the cast assumes
                // title_layout sits in a LinearLayout in layout_help_theme.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.findViewById(R.id.title_layout).getLayoutParams();
                layoutParams.topMargin=DensityUtil.dip2px(context,24);
            }
            LinearLayout linearLayout = view.findViewById(R.id.linear_Layout);
            // Each item must build before its result is read, since getResult is null until then.
            for(HelpThemeItem item:themeItems){
                item.build();
                linearLayout.addView(item.getResult());
            }
            result=view;
        }

        /**
         * Null until build() has been called.
         */
        public View getResult() {
            return result;
        }
    }
}
