/*
 * Shows a dialog that lists export resolutions for a Project, each with a name and an estimated
 * file size, and writes the chosen resolution and bitrate back into that Project. onCreate builds
 * one QualityBean per allowed VideoResolution through setMbps, drops the beans that setMbps left
 * without a name, reverses the order and hands the list to ListAdapter. The adapter applies row 0
 * to the project when it is built, and each row tap applies that row, so the project holds the
 * highlighted choice. The export button passes the same Project to the registered listener, and a
 * tap on the root layout dismisses the dialog.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.application.VideoApplication;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobi.alriro.ffplayerlib.core.VideoResolution;
import mobi.alriro.ffplayerlib.core.Project;
import mobi.alriro.ffplayerlib.part.VideoPart;

public class VideoQualityDialog2 extends Dialog {

    /**
     * Rows in display order; onCreate replaces it with the reversed list, which the adapter also
     * holds.
     */
    private List<QualityBean> dpiItems;

    private Project videoProject;

    private View btnExport;
    private View rootLayout;
    private ListView listView;

    /**
     * Project duration, copied once in the constructor and used by setMbps for the size estimate.
     */
    private long time = 0;
    /**
     * setMbps subtracts this and adds it back, so it leaves the bitrate unchanged.
     */
    private int minMbps = 100 * 1000;


    public VideoQualityDialog2(Context context,  Project videoProject ,int themeResId) {
        super(context, themeResId);
        this.time = videoProject.getDuration();
        this.videoProject = videoProject;
    }


    /**
     * Fills a bean from its resolution: the bitrate, the size text and the label. Only the 1080,
     * 720, 480 and 320 cases set a name. Any other resolution keeps a null name, and onCreate
     * removes those beans later. The bitrate arithmetic reduces to the resolution's own bitrate,
     * which is rounded to an int for setHighOutBitrate.
     */
    private QualityBean setMbps(QualityBean bean){
        float mbps = (bean.dpi.bitrate - minMbps) * 1.0f + minMbps;
        bean.setHighOutBitrate(Math.round(mbps));
        // The size is rounded to a whole number here, so the text below always ends in ".00". For
        // example, 4000000 with time 30000 gives round(0.5 * 30) = 15, shown as "15.00M".
        float size = (Math.round(mbps / 8000000f * time / 1000f));
        // Rounding up to two places cannot change a value that is already whole. The format call
        // then fixes two decimals, and Locale.US keeps a dot as the separator whatever the device
        // locale.
        size = new BigDecimal(size).setScale(2, BigDecimal.ROUND_UP)
                .floatValue();
        bean.setSzie(String.format(Locale.US, "%.2f", size) + "M");
        if(bean.dpi.dpi == 1080) {
            bean.setName("Full HD 1080"+ getContext().getResources().getString(R.string.save_pixel));
        }else if(bean.dpi.dpi == 720) {
            bean.setName("HD 720"+ getContext().getResources().getString(R.string.save_pixel));
        }else if(bean.dpi.dpi == 480) {
            bean.setName("Normal 480"+ getContext().getResources().getString(R.string.save_pixel));
        }else if(bean.dpi.dpi == 320) {
            bean.setName("320"+ getContext().getResources().getString(R.string.save_pixel));
        }
        return bean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_video_quality2);

        initWindow();

        rootLayout = findViewById(R.id.root_layout);

        btnExport = findViewById(R.id.btn_export);

        listView = ((ListView) findViewById(R.id.quality_list));

        dpiItems = new ArrayList<>();

        int max = 0;

        for (VideoPart p : videoProject.getVideoParts()){
            int r = Math.min(p.getVideoWidth(),p.getVideoHeight());
            if(r > max){
                max = r ;
            }
        }

        // Each device flag drops one entry from the end of VideoResolution.values(), so the loop
        // below takes only the first num constants in declaration order. With both flags set, two
        // are dropped; for example, five constants would leave three.
        int num = VideoResolution.values().length;
        if (VideoApplication.isMediumPhone){
            num = num -1;
        }

        if (VideoApplication.isLowPhone){
            num = num -1;
        }


        for(int i=0;i< num;i++){
            VideoResolution dpi = VideoResolution.values()[i];
            QualityBean b = new QualityBean();
            b.dpi = dpi;
            dpiItems.add(setMbps(b));
        }

        // Reached when num is zero or less and the loop added nothing; DPI_320 keeps the list from
        // being empty.
        if (dpiItems.size() == 0){
            QualityBean b = new QualityBean();
            b.dpi = VideoResolution.DPI_320;
            dpiItems.add(setMbps(b));
        }


        // Walks backwards so that removing item i does not shift the items still to be checked.
        for (int i = dpiItems.size() - 1; i >= 0; i --) {
            if (dpiItems.get(i).getName() == null || dpiItems.get(i).getName().equals("")) {
                dpiItems.remove(i);
            }
        }

        // Fills the list in reverse, so the last kept resolution becomes row 0, which the adapter
        // applies as the default.
        List<QualityBean> dpiItems2 = new ArrayList<>();

        for (int i = 0; i < dpiItems.size(); i ++) {
            dpiItems2.add(dpiItems.get(dpiItems.size() - i -1));
        }

        dpiItems = dpiItems2;

        // The adapter's constructor reads item 0, so the list needs at least one row at this
        // point.
        final ListAdapter adapter = new ListAdapter(getContext(), dpiItems);

        listView.setAdapter(adapter);

        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The dialog does not dismiss itself here, and while no listener is set the button does
        // nothing.
        btnExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(exportListener != null) {
                    exportListener.onExport(videoProject);
                }
            }
        });
    }


    /**
     * Shares the dialog's bean list and writes each selection straight into videoProject.
     */
    private class ListAdapter extends BaseAdapter {
        private Context context;

        List<QualityBean> lists;

        /**
         * Starts at 0 to match the row the constructor applies, so the first highlighted row and
         * the project settings agree.
         */
        public int selectPos = 0;

        public ListAdapter(Context context,List<QualityBean> list) {
            this.context = context;
            this.lists = list;

            // Sets the resolution, the bitrate and a frame rate on the project before any row is
            // shown or tapped.
            videoProject.setResolution(list.get(0).dpi);
            videoProject.setIndex(list.get(0).getHighOutBitrate());
            videoProject.setFrameRate(10);
        }

        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public Object getItem(int i) {
            return lists.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {

            // A new row view is inflated on every call; convertView is not reused.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dip_layout, null);

            TextView dqDpiText = convertView.findViewById(R.id.video_dpi_txt);
            TextView dqSizeText = convertView.findViewById(R.id.video_size_txt);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Records the tapped row and copies its resolution and bitrate into the
                    // project. notifyDataSetChanged then redraws every row, so only the new
                    // selection is coloured.
                    selectPos = i;

                    videoProject.setResolution(lists.get(selectPos).dpi);
                    videoProject.setIndex(lists.get(selectPos).getHighOutBitrate());

                    notifyDataSetChanged();
                }
            });

            dqDpiText.setText(lists.get(i).getName());
            dqSizeText.setText(lists.get(i).getSzie());

            dqDpiText.setTypeface(VideoApplication.DialogFont);
            dqSizeText.setTypeface(VideoApplication.DialogFont);
            // The selected row gets the highlight colour and every other row gets grey.
            if (i == selectPos) {
                dqDpiText.setTextColor(Color.parseColor("#FF4A90E2"));
                dqSizeText.setTextColor(Color.parseColor("#FF4A90E2"));
            } else {
                dqDpiText.setTextColor(Color.parseColor("#666666"));
                dqSizeText.setTextColor(Color.parseColor("#666666"));
            }
            return convertView;
        }
    }

    /**
     * Row data. name stays null unless setMbps knows the resolution, and szie holds the formatted
     * size, such as "15.00M".
     */
    public class QualityBean {
        private String name;
        private String szie;

        public VideoResolution dpi;

        private int highOutBitrate;

        public int getHighOutBitrate() {
            return highOutBitrate;
        }

        public String getName() {
            return name;
        }

        public QualityBean() {
        }

        public String getSzie() {
            return szie;
        }

        public void setHighOutBitrate(int highOutBitrate) {
            this.highOutBitrate = highOutBitrate;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSzie(String szie) {
            this.szie = szie;
        }
        public QualityBean(String name,String szie) {
            this.name = name;
            this.szie = szie;
        }
    }

    /**
     * Optional; while it is null the export button has no effect.
     */
    private VideoQualityOnExportListener exportListener;

    public void setExportListener(VideoQualityOnExportListener exportListener) {
        this.exportListener = exportListener;
    }

    public interface VideoQualityOnExportListener{
        void onExport(Project videoProject);
    }


    /**
     * Called from onCreate after setContentView, so the window settings apply to the inflated
     * layout.
     */
    public void initWindow(){
        // 设置窗口大小和位置
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);

        //下面的代码将dialog的window设成透明色
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

}
