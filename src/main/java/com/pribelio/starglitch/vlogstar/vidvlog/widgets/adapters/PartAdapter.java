/*
 * Lays out a timeline strip of video parts from a list of PartShowHandler entries, framed by a
 * filler row at each end, with an add-video button before the trailing filler. Adapter row equals
 * part index plus one because of the leading filler: three parts give six rows, with the filler at
 * 0, parts at rows 1–3, the add button at 4 and the filler at 5. The selected part, the part whose
 * transition button is selected and the moving part are kept as three index fields (-1 for none).
 * onBindViewHolder reads these fields, while the click lambdas update them, repaint the selected
 * holder directly and report to OnItemClickListener. The first part's transition button doubles as
 * the audio mute toggle, and setAutoPlay(true) makes every tap handler return early.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.CircleImageView;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.PartShowHandler;

import mobi.alriro.ffplayerlib.bitmap.BitmapUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.core.VideoTransition;
import mobi.alriro.ffplayerlib.part.VideoPart;

import nobo.svideop.lib.sysutillib.DensityUtil;

public class PartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<PartShowHandler> partShowList;

    /**
     * View-type codes returned by getItemViewType.
     */
    private static int PART_HOLDER = 1;
    private static int ADD_PART_HOLDER = 2;
    private static int FILL_HOLDER = 4;

    private SimpleDateFormat formatter;
    private OnItemClickListener onItemClickListener;
    /**
     * These are part indices (0-based, not adapter rows) for the selected part, the part whose
     * transition button is selected, and the part shown as moving; -1 means none.
     */
    private int selectPartPos = -1;
    private int selectTransPos = -1;
    private int movePos = -1;
    /**
     * Widths in px of the leading and trailing filler rows, computed in the constructor.
     */
    private int handPadding, endPadding;
    private PartHolder seletHolder;//选择的视频
    private boolean isAudioOpen = true;//配乐是否打开了
    private boolean isAutoPlay = false;//是否在自动播放中
    private OnClickAutoMoveListener onClickAutoMoveListener;
    /**
     * PartHolders in creation order, used to find or recycle holders; it is not indexed by part
     * position.
     */
    private List<PartHolder> partHolderList;
    /**
     * Runs the delayed full rebind after a move.
     */
    private Handler handler = new Handler();


    public PartAdapter(Context context, List<PartShowHandler> partShowList) {
        this.context = context;
        // Both fillers start at half the screen width; the head then loses 40 dp and the end 50
        // dp. On a 1080-px screen the head is 540 minus 40 dp in px, and the end is 540 minus 50
        // dp in px.
        handPadding = DensityUtil.getScreenWidth(context) / 2;
        endPadding = handPadding - DensityUtil.dip2px(context, 50f);
        handPadding = handPadding - DensityUtil.dip2px(context, 40f);
        this.partShowList = partShowList;
        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        // GMT keeps a millisecond length from being shifted by the device zone, so 75000 ms
        // formats as 01:15; with no hour field, 3,665,000 ms shows as 01:05.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        partHolderList = new ArrayList<>();
    }

    public void cancelSelctTrans() {
        // With nothing selected i is -1, so row 0, the leading filler, is rebound.
        int i = selectTransPos;
        selectTransPos = -1;
        notifyItemChanged(i + 1);
    }

    public PartHolder clickPart(RecyclerView.LayoutManager lm, int showPosition) {
        // The part's row is one past its index. Only a row currently laid out can be found, and a
        // view not in partHolderList gives null with no state changed.
        View view = lm.findViewByPosition(showPosition + 1);
        PartHolder h = null;
        for (PartHolder holder : partHolderList) {
            if (holder.itemView == view) {
                h = holder;
                break;
            }
        }

        if (h != null) {
            seletHolder = h;
            selectPartPos = showPosition;
            seletHolder.select.setBackgroundResource(R.drawable.shape_part_select_bg);
            seletHolder.mask.setBackgroundResource(R.drawable.shape_part_no_bg);
            return seletHolder;
        }
        return null;
    }

    // parts plus a leading filler, the add button and a trailing filler
    @Override
    public int getItemCount() {
        return partShowList.size() + 3;
    }

    @Override
    public int getItemViewType(int position) {
        // With two parts (count 5), rows 0 and 4 are fillers, row 3 is the add button and rows 1–2
        // are parts.
        if (position == 0 || position == getItemCount() - 1) {
            return FILL_HOLDER;
        }
        if (position == getItemCount() - 2) {
            return ADD_PART_HOLDER;
        }
        return PART_HOLDER;
    }

    public List<PartHolder> getPartHolderList() {
        return partHolderList;
    }

    public int getSelectPartPos() {
        return selectPartPos;
    }

    public int getSelectTransPos() {
        return selectTransPos;
    }

    public void hideMovePart() {
        // Only the selected holder is changed directly; other rows follow movePos when rebound.
        movePos = -1;
        if (seletHolder != null) {
            seletHolder.shadow.setVisibility(View.GONE);
            seletHolder.select.setVisibility(View.VISIBLE);
            seletHolder.mask.setVisibility(View.VISIBLE);
            seletHolder.transButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the index and the selected holder's highlight, but seletHolder itself stays set.
     */
    public void hideSeletPart() {
        selectPartPos = -1;
        if (seletHolder != null) {
            seletHolder.select.setBackground(null);
            seletHolder.mask.setBackgroundResource(R.drawable.shape_part_no_bg);
        }
    }

    public static class FillHolder extends RecyclerView.ViewHolder {

        public FillHolder(View itemView) {
            super(itemView);
        }
    }

    public static class AddPartHolder extends RecyclerView.ViewHolder {
        private ImageView btnAddVideo;


        public AddPartHolder(View itemView) {
            super(itemView);
            btnAddVideo = itemView.findViewById(R.id.btn_add_video);
        }
    }

    public static class PartHolder extends RecyclerView.ViewHolder {
        public CircleImageView image;
        public TextView timeText;
        public View select, mask, shadow;
        public View filterTag;
        public View transButton;
        public ImageView transImage;
        public ImageView imgTag;
        /**
         * Part index from the last binding, not the adapter row.
         */
        public int position;
        public boolean isSelect = false;
        public RelativeLayout layout;

        public PartHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.part_img);
            timeText = itemView.findViewById(R.id.part_time);
            select = itemView.findViewById(R.id.item_select);
            mask = itemView.findViewById(R.id.item_mask);
            shadow = itemView.findViewById(R.id.item_shadow);
            filterTag = itemView.findViewById(R.id.filter_tag);
            transButton = itemView.findViewById(R.id.item_trans);
            transImage = itemView.findViewById(R.id.image_trans);
            imgTag = itemView.findViewById(R.id.img_tag);
            layout = itemView.findViewById(R.id.layout);

        }
    }

    public interface OnClickAutoMoveListener {
        void onSelect(VideoPart videoPart, PartHolder holder, int index);
    }

    public interface OnItemClickListener {
        void onAddVideoClick();

        void onClick();

        void onClickAudio(View view);

        void onClickTransition(View view, VideoPart part);

        void onItemClick(PartHolder holder, VideoPart videoPart, int position, boolean isSelect);

        void onItemLongClick(PartHolder holder, VideoPart videoPart, int position);
    }

    /**
     * partShowList is the constructor's list, so the caller sees the removal. The part sits one
     * row after the leading filler.
     */
    public void onItemDismiss(int position) {
        partShowList.remove(position - 1);
        notifyItemRemoved(position);
    }

    public void onItemMove(int fromPosition, int toPosition) {
        // Only the animation is notified here; partShowList is not reordered by this method. The
        // full rebind one second later refreshes the part index captured by each row's listeners.
        notifyItemMoved(fromPosition, toPosition);
        handler.postDelayed(() -> notifyDataSetChanged(), 1000);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof PartHolder) {
            final PartHolder holder = (PartHolder) viewHolder;
            // The leading filler shifts parts by one, so row 3 shows part 2.
            final int partPosition = position - 1;
            holder.position = partPosition;
            // This local handler is the part's PartShowHandler and hides the Handler field inside
            // this branch.
            final PartShowHandler handler = partShowList.get(partPosition);
            final VideoPart videoPart = handler.getVideoPart();
            VideoTransition transition = videoPart.getHeadTransition();
            if (handler.isTransition()) {
                holder.transButton.setOnClickListener(view -> {
                    if (isAutoPlay) {
                        return;
                    }
                    // Part 0's button acts as the audio toggle instead of a transition.
                    if (partPosition == 0) {
                        onItemClickListener.onClickAudio(view);
                        return;
                    }
                    VideoTransition transition1 = videoPart.getHeadTransition();

                    // A part without a real transition needs at least 2000 ms: a 1500 ms part with
                    // NONE shows a toast, while one that already has a transition can still be
                    // edited.
                    if ((transition1 == null || transition1.getTransitionType() == VideoTransition.TransitionType.NONE) && videoPart.getLengthInTime() < 2 * 1000) {
                        Toast.makeText(context, context.getResources().getString(R.string.video_short_not_transition), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Tapping the selected button again clears it, and any other part takes over;
                    // the full rebind then moves the highlight.
                    if (selectTransPos == partPosition) {
                        selectTransPos = -1;
                    } else {
                        selectTransPos = partPosition;
                    }

                    if (onItemClickListener != null) {
                        onItemClickListener.onClickTransition(view, videoPart);
                    }
                    notifyDataSetChanged();
                });
            } else {
                // Parts without a transition button get a 3 dp tag margin, and their button only
                // shows a toast.
                RelativeLayout.LayoutParams lpTemp = (RelativeLayout.LayoutParams) holder.imgTag.getLayoutParams();
                lpTemp.leftMargin = DensityUtil.dip2px(context, 3f);
                holder.imgTag.setLayoutParams(lpTemp);
                holder.transButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isAutoPlay) {
                            return;
                        }
                        Toast.makeText(context, context.getResources().getString(R.string.video_short_not_transition), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            RelativeLayout.LayoutParams lpTemp = (RelativeLayout.LayoutParams) holder.imgTag.getLayoutParams();
            // 43 dp when the part has a transition button, 3 dp otherwise.
            lpTemp.leftMargin = DensityUtil.dip2px(context, handler.isTransition() ? 43f : 3f);
            holder.imgTag.setLayoutParams(lpTemp);
            // A real transition shows its own icon, using the selected variant if its button is
            // selected; otherwise the default transitions icon is shown.
            if (transition != null && transition.getTransitionType() != VideoTransition.TransitionType.NONE) {
                if (selectTransPos == partPosition) {
                    holder.transImage.setImageBitmap(transition.getSelectBitmap(context));
                } else {
                    holder.transImage.setImageBitmap(transition.getIconBitmap(context));
                }
            } else {
                holder.transImage.setImageResource(R.mipmap.img_top_transitions);
            }

            // This overrides the icon set above: part 0 always shows the mute icon, in its pressed
            // form when audio is off.
            if (partPosition == 0) {
                if (isAudioOpen) {
                    holder.transImage.setImageResource(R.mipmap.img_top_mute);
                } else {
                    holder.transImage.setImageResource(R.mipmap.img_top_mute_pressed);
                }
            }

            // Padding marks the selected transition button; unselected ones are reset because
            // holders are reused.
            if (selectTransPos == partPosition) {
                int pad = DensityUtil.dip2px(context, 2.5f);
                holder.transImage.setPadding(pad, pad, pad, pad);
            } else {
                holder.transImage.setPadding(0, 0, 0, 0);
            }

            if (selectPartPos == partPosition) {
                holder.select.setBackgroundResource(R.drawable.shape_part_select_bg);
                holder.mask.setBackgroundResource(R.drawable.shape_part_no_bg);
            } else {
                holder.select.setBackground(null);
                // The mask background is the same in both cases; only select differs.
                holder.mask.setBackgroundResource(R.drawable.shape_part_no_bg);
            }

            // The moving part shows only its shadow.
            if (movePos == partPosition) {
                holder.shadow.setVisibility(View.VISIBLE);
                holder.select.setVisibility(View.GONE);
                holder.mask.setVisibility(View.GONE);
            } else {
                holder.shadow.setVisibility(View.GONE);
                holder.select.setVisibility(View.VISIBLE);
                holder.mask.setVisibility(View.VISIBLE);
            }

            VideoPart part = handler.getVideoPart();
            // The tag shows only for a part that has its own filter, and only when that filter is
            // set.
            if (part.isAloneFilter() && part.getVideoPartFilters().getVideoFilter() != null) {
                holder.filterTag.setVisibility(View.VISIBLE);
            } else {
                holder.filterTag.setVisibility(View.GONE);
            }
            // Holders are reused, so the old thumbnail bitmap is recycled before the new one is
            // set.
            BitmapUtil.recycleImageView(holder.image);
            new Date().getTime();
            holder.image.setImageBitmap(handler.getThumbBitmap());
            holder.image.setClipOutLines(true);
            holder.image.setClipRadius(DensityUtil.dip2px(context, 2f));
            holder.timeText.setText(formatter.format(handler.getLengthInTime()));
            DensityUtil.dip2px(context, 6f);

            // Width comes from the handler in px; -1 is MATCH_PARENT height.
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(handler.getWidth(), -1);
            holder.itemView.setLayoutParams(lp);

            holder.image.setOnClickListener(view -> {
                if (isAutoPlay) {
                    return;
                }
                // Tapping the selected part deselects it and reports false. Tapping another part
                // reports true, calls the auto-move listener, then rebinds the old and new rows.
                // For example, with part 2 selected, a tap on part 4 rebinds rows 3 and 5 and sets
                // selectPartPos to 4.
                if (selectPartPos == partPosition) {
                    seletHolder.isSelect = false;
                    hideSeletPart();
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(holder, handler.getVideoPart(), partPosition, false);
                    }
                } else {
                    if (seletHolder != null) {
                        hideSeletPart();
                    }
                    seletHolder = holder;
                    seletHolder.isSelect = true;
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(holder, handler.getVideoPart(), partPosition, true);
                    }
                    if (null != onClickAutoMoveListener) {
                        onClickAutoMoveListener.onSelect(handler.getVideoPart(), holder, partPosition);
                    }
                    // Runs before selectPartPos is updated, so both the old and the new row are
                    // rebound.
                    notifyItemChanged(selectPartPos + 1);
                    notifyItemChanged(partPosition + 1);
                    selectPartPos = partPosition;
                    showSeletPart();
                }
                // Any part tap also clears the transition selection.
                cancelSelctTrans();
            });

            holder.image.setOnLongClickListener(view -> {
                if (isAutoPlay) {
                    return false;
                }
                // A long press clears both selections and makes this holder current, but leaves
                // selectPartPos at -1.
                hideSeletPart();
                cancelSelctTrans();
                seletHolder = holder;
                seletHolder.isSelect = true;
                if (onItemClickListener != null) {
                    onItemClickListener.onItemLongClick(holder, handler.getVideoPart(), partPosition);
                }
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(100);
                // Returning false leaves the long press unconsumed, so the view may still deliver
                // its click on release.
                return false;
            });

        } else if (viewHolder instanceof AddPartHolder) {

            // The add-button row is 50 dp wide and full height.
            int addWidth = DensityUtil.dip2px(context, 50);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(addWidth, -1);

            viewHolder.itemView.setLayoutParams(lp);

            ((AddPartHolder) viewHolder).btnAddVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAutoPlay) {
                        return;
                    }
                    if (onItemClickListener != null) {
                        onItemClickListener.onAddVideoClick();
                    }
                }
            });
        } else if (viewHolder instanceof FillHolder) {
            int addWidth = DensityUtil.dip2px(context, 50);

            // The leading filler uses handPadding and the trailing one endPadding, and both are 50
            // dp tall.
            if (position == 0) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(handPadding, addWidth);
                viewHolder.itemView.setLayoutParams(lp);
            } else {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(endPadding, addWidth);
                viewHolder.itemView.setLayoutParams(lp);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only part holders are tracked, for clickPart, showSeletPart(int) and release.
        if (viewType == PART_HOLDER) {
            View view = View.inflate(context, R.layout.item_video_part_list, null);
            PartHolder partHolder = new PartHolder(view);
            partHolderList.add(partHolder);
            return partHolder;
        }
        if (viewType == ADD_PART_HOLDER) {
            View view = View.inflate(context, R.layout.item_add_part_list, null);
            return new AddPartHolder(view);
        }

        if (viewType == FILL_HOLDER) {
            View view = new View(context);
            return new FillHolder(view);
        }
        return null;
    }

    /**
     * Recycles every tracked thumbnail and forgets the holders; clickPart finds nothing until new
     * part holders are created.
     */
    public synchronized void release() {
        for (PartHolder holder : partHolderList) {
            BitmapUtil.recycleImageView(holder.image);
        }
        partHolderList.clear();
    }

    public void setAudioOpen(boolean b) {
        isAudioOpen = b;
        // A full rebind makes part 0's mute icon reflect the new state.
        notifyDataSetChanged();
    }

    public void setAutoPlay(boolean autoPlay) {
        // While true, every tap and long-press handler returns early.
        isAutoPlay = autoPlay;
    }

    public void setOnClickAutoMoveListener(OnClickAutoMoveListener onClickAutoMoveListener) {
        this.onClickAutoMoveListener = onClickAutoMoveListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    public void showMovePart() {
        // The moving part is whichever part is selected, or -1 if none is.
        movePos = selectPartPos;
        if (seletHolder != null) {
            seletHolder.shadow.setVisibility(View.VISIBLE);
            seletHolder.select.setVisibility(View.GONE);
            seletHolder.mask.setVisibility(View.GONE);
            seletHolder.transButton.setVisibility(View.INVISIBLE);
        }
    }

    public void showSeletPart() {
        // Needs seletHolder to be set; it only repaints that holder.
        seletHolder.select.setBackgroundResource(R.drawable.shape_part_select_bg);
        seletHolder.mask.setBackgroundResource(R.drawable.shape_part_no_bg);
    }

    public void showSeletPart(int poss) {
        // poss indexes partHolderList in creation order, not a part or adapter position.
        if (partHolderList != null) {
            partHolderList.get(poss).select.setBackgroundResource(R.drawable.shape_part_select_bg);
            partHolderList.get(poss).mask.setBackgroundResource(R.drawable.shape_part_no_bg);
        }
    }

}
