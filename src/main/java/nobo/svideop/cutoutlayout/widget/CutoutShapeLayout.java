/*
 * Lists the asset folder once at construction and keeps each file that parses as a shape in two
 * parallel lists, with the resource item and its ShapePath at the same index. The shapes are shown
 * in a horizontal RecyclerView of 64dp squares. A tap stores its position as the selection,
 * rebinds all items so the highlight moves, then passes the position and the item to the listener.
 */
package nobo.svideop.cutoutlayout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cutout.shape.lib.io.ShapePath;

import nobo.svideop.lib.resource.WBImageRes;
import nobo.svideop.lib.resource.WBRes;

/**
 * A row of the cut-out shapes: every file of assets/shape (file-name order), each drawn as its
 * outline. A tap reports the item, a WBImageRes whose image file name is the shape asset.
 */
public class CutoutShapeLayout extends FrameLayout {

    /**
     * Called on the main thread from an item's click. The position indexes the parsed shapes, not
     * the asset listing, since unparseable files are skipped.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, WBRes item);
    }

    private static final String SHAPE_DIR = "shape";

    private final List<WBImageRes> items = new ArrayList<>();
    private final List<ShapePath> shapes = new ArrayList<>();
    private OnItemClickListener listener;
    /**
     * Index of the highlighted item; it stays -1, with nothing highlighted, until the first tap.
     */
    private int selectPos = -1;

    public CutoutShapeLayout(Context context) {
        super(context);
        loadShapes();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new ShapeAdapter());
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private void loadShapes() {
        String[] files = null;
        try {
            files = getContext().getAssets().list(SHAPE_DIR);
        } catch (IOException e) {
            // An IOException is only printed; files stays null and the row stays empty.
            e.printStackTrace();
        }
        if (files == null) return;
        // Sorted so the row follows file-name order rather than the order the asset listing
        // returns.
        Arrays.sort(files);
        for (String file : files) {
            String asset = SHAPE_DIR + "/" + file;
            ShapePath shape = new ShapePath(getContext(), asset);
            // Unparseable files are skipped before either list grows, which keeps items and shapes
            // aligned by index.
            if (!shape.parse()) continue;
            WBImageRes res = new WBImageRes();
            res.setContext(getContext());
            res.setName(file);
            res.setImageType(WBRes.LocationType.ASSERT);
            res.setImageFileName(asset);
            items.add(res);
            shapes.add(shape);
        }
    }

    private class ShapeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // 64dp square items. The adapter creates only ShapeView holders, which
            // onBindViewHolder casts back.
            int size = (int) (64 * getResources().getDisplayMetrics().density);
            ShapeView view = new ShapeView(getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ShapeView view = (ShapeView) holder.itemView;
            view.shape = shapes.get(position);
            view.setSelected(position == selectPos);
            view.invalidate();
            view.setOnClickListener(v -> {
                // The position is read at click time rather than captured at bind, since the item
                // may have moved; NO_POSITION during a pending update ignores the tap.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                selectPos = pos;
                // Rebinds every item, so the old item loses the selected state and the new one
                // gains it.
                notifyDataSetChanged();
                if (listener != null) listener.onItemClick(v, pos, items.get(pos));
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /** The shape filled white, or yellow while selected, fitted into the item with a margin. */
    private static class ShapeView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ShapePath shape;

        ShapeView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (shape == null) return;
            // The margin is 20% of the width on all sides; the shape is scaled to fit what is
            // left, keeping its proportions, and centred. In a 128px item m = 25.6, leaving 76.8,
            // so a 100x50 shape gets s = 0.768 and is drawn at 76.8x38.4.
            float m = getWidth() * 0.2f;
            float w = getWidth() - 2 * m, h = getHeight() - 2 * m;
            float s = Math.min(w / shape.getWidth(), h / shape.getHeight());
            float sw = shape.getWidth() * s, sh = shape.getHeight() * s;
            RectF dst = new RectF((getWidth() - sw) / 2, (getHeight() - sh) / 2, (getWidth() + sw) / 2, (getHeight() + sh) / 2);
            paint.setColor(isSelected() ? 0xFFFFDB75 : Color.WHITE);
            canvas.drawPath(shape.getPath(dst), paint);
        }
    }
}
