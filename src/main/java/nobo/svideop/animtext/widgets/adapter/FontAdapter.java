/*
 * Lists the typefaces from InstaTextView.getTfList(), read at construction, as full-width rows
 * that write a label in their own typeface. Labels come from FontManager by position alone, so
 * each label is matched to a typeface only through their shared index. One selected position is
 * highlighted. setSelection changes it without reporting, while a tap changes it and reports the
 * position.
 */
package nobo.svideop.animtext.widgets.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nobo.svideop.lib.instatextview.resource.manager.FontManager;
import nobo.svideop.lib.instatextview.textview.InstaTextView;

/**
 * The text fonts, in InstaTextView.getTfList() order: each item shows the font's name written in
 * that font. A tap selects it and reports its position.
 */
public class FontAdapter extends RecyclerView.Adapter<FontAdapter.Holder> {

    public interface OnItemPositionListener {
        void onItemPosition(int position);
    }

    private final Context context;
    /**
     * The row count is this list's size, not FontManager's count.
     */
    private final List<Typeface> typefaces;
    private OnItemPositionListener listener;
    /**
     * A value of -1 matches no row.
     */
    private int selection = -1;

    public FontAdapter(Context context) {
        this.context = context;
        this.typefaces = InstaTextView.getTfList();
    }

    public void setOnItemPositionListener(OnItemPositionListener listener) {
        this.listener = listener;
    }

    public void setSelection(int position) {
        selection = position;
        // Rebinds all rows, so the previous highlight is cleared too.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        int height = (int) (48 * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        view.setGravity(Gravity.CENTER);
        view.setTextSize(16);
        view.setSingleLine(true);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        TextView view = (TextView) holder.itemView;
        FontManager fontManager = FontManager.getInstance();
        // This is the fallback label when FontManager has fewer entries than typefaces. For
        // example, with 10 names and 12 typefaces, rows 10 and 11 read "Abc".
        view.setText(position < fontManager.getCount() ? fontManager.getRes(position).getName() : "Abc");
        view.setTypeface(typefaces.get(position));
        view.setTextColor(position == selection ? 0xFFFFDB75 : Color.WHITE);
        view.setOnClickListener(v -> {
            // The adapter position is read at tap time, and a row being removed or refreshed
            // (NO_POSITION) ignores the tap.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            setSelection(pos);
            if (listener != null) {
                listener.onItemPosition(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return typefaces.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
