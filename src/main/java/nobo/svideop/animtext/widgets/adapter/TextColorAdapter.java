/*
 * Shows any WBManager whose entries are TextColorRes, such as the text, border or shadow lists, as
 * full-width 40dp rows with a round swatch each. Binding gives each SwatchView its resource and
 * selected flag, and the view paints itself from those two alone. One position is selected at a
 * time. setSelectPos sets it without reporting, and a tap sets it and passes the TextColorRes to
 * the listener.
 */
package nobo.svideop.animtext.widgets.adapter;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import nobo.svideop.animtext.resources.TextColorRes;
import nobo.svideop.lib.resource.manager.WBManager;

/**
 * Round colour swatches of a TextColorRes list; a tap selects one and reports it.
 */
public class TextColorAdapter extends RecyclerView.Adapter<TextColorAdapter.Holder> {

    public interface OnColorListener {
        void onClick(TextColorRes res);
    }

    private final Context context;
    private final WBManager manager;
    private OnColorListener listener;
    /**
     * A value of -1 matches no row, so no swatch starts with a ring.
     */
    private int selectPos = -1;

    public TextColorAdapter(Context context, WBManager manager) {
        this.context = context;
        this.manager = manager;
    }

    public void setListener(OnColorListener listener) {
        this.listener = listener;
    }

    public void setSelectPos(int pos) {
        selectPos = pos;
        // Rebinds every row, so the ring moves off the old swatch.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SwatchView view = new SwatchView(context);
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Every entry of the manager must be a TextColorRes; any other type throws
        // ClassCastException here.
        final TextColorRes res = (TextColorRes) manager.getRes(position);
        SwatchView view = (SwatchView) holder.itemView;
        view.res = res;
        view.setSelected(position == selectPos);
        // Assigning the res field does not trigger a redraw by itself, so the view is invalidated
        // after it and the selected flag are set.
        view.invalidate();
        view.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            // The position is read at tap time, and a tap on a row with NO_POSITION is ignored.
            if (pos == RecyclerView.NO_POSITION) return;
            setSelectPos(pos);
            if (listener != null) {
                listener.onClick(res);
            }
        });
    }

    @Override
    public int getItemCount() {
        return manager.getCount();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    /** A disc of the colour; NONE is a grey ring with a slash, BLUR a soft-edged disc. */
    static class SwatchView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        TextColorRes res;

        SwatchView(Context context) {
            super(context);
            // A software layer lets the BlurMaskFilter of BLUR swatches draw, because
            // hardware-accelerated rendering ignores mask filters on many Android versions.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (res == null) return;
            float cx = getWidth() / 2f, cy = getHeight() / 2f;
            // Take an 80 px high row 200 px wide: cx = 100, cy = 40, r = 24. The selection ring at
            // 1.3 r = 31.2, plus half its 4 px stroke, reaches 33.2 and stays inside the 40 px
            // half-height.
            float r = Math.min(cx, cy) * 0.6f;
            // The one Paint is shared by all drawing here. Its mask filter is cleared up front and
            // again after the blurred disc, so the ring and the next draw are never blurred.
            paint.setMaskFilter(null);
            if (res.getColorType() == TextColorRes.ColorType.NONE) {
                paint.setStyle(Paint.Style.STROKE);
                // The slash ends at 0.7 r on both axes, about 0.99 r from the centre, so it ends
                // on the ring.
                paint.setStrokeWidth(r / 5);
                paint.setColor(Color.GRAY);
                canvas.drawCircle(cx, cy, r, paint);
                canvas.drawLine(cx - r * 0.7f, cy + r * 0.7f, cx + r * 0.7f, cy - r * 0.7f, paint);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(res.getColor());
                if (res.getColorType() == TextColorRes.ColorType.BLUR) {
                    // The blur radius is a third of the disc radius, 8 px for r = 24.
                    paint.setMaskFilter(new BlurMaskFilter(r / 3, BlurMaskFilter.Blur.NORMAL));
                }
                canvas.drawCircle(cx, cy, r, paint);
                paint.setMaskFilter(null);
            }
            // The ring sits at 1.3 r, outside the disc, so it never covers the colour itself.
            if (isSelected()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(r / 6);
                paint.setColor(0xFFFFDB75);
                canvas.drawCircle(cx, cy, r * 1.3f, paint);
            }
        }
    }
}
