/*
 * Shows each AnimTextRes of an AnimTextManager as a square text button and keeps one selected
 * position, drawn in a highlight colour. setSelectPos sets the selection from code without calling
 * the listener. A tap selects the item and then reports its resource with key true. After release
 * the item count is zero and no taps are reported.
 */
package nobo.svideop.animtext.widgets.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import nobo.svideop.animtext.resources.AnimTextManager;
import nobo.svideop.animtext.resources.AnimTextRes;

/**
 * The text animation styles as a row of named buttons; a tap selects one and reports it.
 */
public class AnimTextAdapter extends RecyclerView.Adapter<AnimTextAdapter.Holder> {

    public interface OnClickAnimTextListener {
        /** key is true when the user tapped the item. */
        void onClickItem(AnimTextRes res, boolean key);
    }

    private Context context;
    private AnimTextManager manager;
    private OnClickAnimTextListener listener;
    /**
     * A value of -1 matches no row, so nothing is highlighted.
     */
    private int selectPos = -1;

    public AnimTextAdapter(Context context, AnimTextManager manager) {
        this.context = context;
        this.manager = manager;
    }

    public void setListener(OnClickAnimTextListener listener) {
        this.listener = listener;
    }

    public void setSelectPos(int pos) {
        selectPos = pos;
        // Rebinds every row, so the old highlight is cleared as well as the new one drawn.
        notifyDataSetChanged();
    }

    /** Drops the listener and the list; the adapter shows nothing afterwards. */
    public void release() {
        listener = null;
        manager = null;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Each item is a fixed 72dp square.
        view.setLayoutParams(new RecyclerView.LayoutParams((int) (72 * density), (int) (72 * density)));
        view.setGravity(Gravity.CENTER);
        view.setTextSize(13);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final AnimTextRes res = (AnimTextRes) manager.getRes(position);
        TextView view = (TextView) holder.itemView;
        view.setText(res.getName());
        view.setTextColor(position == selectPos ? 0xFFFFDB75 : Color.WHITE);
        view.setOnClickListener(v -> {
            // The position is read from the holder at tap time, not captured at bind, since the
            // row may have moved since. NO_POSITION occurs while the row is removed or the data is
            // refreshing, and such a tap is ignored.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            setSelectPos(pos);
            if (listener != null) {
                // res is the resource captured when this row was bound.
                listener.onClickItem(res, true);
            }
        });
    }

    @Override
    public int getItemCount() {
        // After release the manager is null, so the count is zero and onBindViewHolder is never
        // asked for a row.
        return manager == null ? 0 : manager.getCount();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
