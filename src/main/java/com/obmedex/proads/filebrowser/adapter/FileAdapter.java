/*
 * Feeds a RecyclerView with FileItem rows, shows a case-insensitive, name-filtered subset of them
 * and supplies fast-scroll section letters. items holds the full list and filteredItems the shown
 * one. Both start as the same list, and FileFilter replaces filteredItems and then refreshes the
 * whole view. Each bound row stores its position as a view tag. ItemClickListener reads that tag
 * to find the clicked item in filteredItems and passes it to the registered OnItemClickListener.
 */
package com.obmedex.proads.filebrowser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.obmedex.proads.filebrowser.R;
import com.obmedex.proads.filebrowser.model.FileItem;

import java.util.ArrayList;
import java.util.List;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> implements Filterable, FastScrollRecyclerView.SectionedAdapter {
    /**
     * Package-private so that ItemClickListener can read it directly; while it is null, row taps
     * do nothing.
     */
    OnItemClickListener itemClickListener;
    List<FileItem> items;
    private Context context;
    /**
     * getItemCount, binding, section names and clicks all index into this list; only
     * publishResults replaces it.
     */
    List<FileItem> filteredItems;
    private FileFilter filter;

    public FileAdapter(List<FileItem> list, Context ctx) {
        super();
        items = list;
        filteredItems = list;
        context = ctx;
    }

    public Filter getFilter() {
        // Created on first request and reused, so every call returns the same filter.
        if (filter == null) {
            filter = new FileFilter();
        }
        return filter;
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    @Override
    public FileAdapter.FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.file_item, parent, false);
        return new FileViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public String getSectionName(int position) {
        // The fast-scroll label is the upper-cased first character of the underlying file's name,
        // so "readme.txt" gives "R". It uses getFile().getName(), not the display name from
        // getName().
        return Character.toString(filteredItems.get(position).getFile().getName().charAt(0)).toUpperCase();
    }

    @Override
    public void onBindViewHolder(FileAdapter.FileViewHolder holder, int position) {
    	FileItem file = filteredItems.get(holder.getAdapterPosition());
    	// The position is stored under tag_first_id because the holder's one click listener is
    	// created once and the holder is later rebound to other positions.
    	holder.folderLayout.setTag(R.id.tag_first_id,position);
        holder.iconView.setImageResource(file.getIconResId());
        // This text stays empty unless FileItem.setSpaceVisible(true) filled it.
        holder.modifiedView.setText(filteredItems.get(holder.getAdapterPosition()).getSpaceInfo());
        holder.nameView.setText(file.getName());
    }

    public interface OnItemClickListener {
        void onItemClick(FileItem item, int position);
    }

	public class FileViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView modifiedView;
        public ImageView iconView;
        public View folderLayout;
        public FileViewHolder(View convertView) {
            super(convertView);
            nameView = convertView.findViewById(R.id.filename);
            modifiedView = convertView.findViewById(R.id.filemodifiedinfo);
            iconView = convertView.findViewById(R.id.file_icon);
            folderLayout = convertView.findViewById(R.id.layout_folder);
            // One listener per holder, tied to this adapter so that it reads the current
            // filteredItems at click time.
            folderLayout.setOnClickListener(new ItemClickListener(this,FileAdapter.this));
        }
    }

    private class FileFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            // A null or empty constraint brings back the full list.
            if (constraint != null && constraint.length() > 0) {
                List<FileItem> fi = new ArrayList<FileItem>();
                for (FileItem f : items) {
                    // The match is a case-insensitive substring test on the file's own name, so
                    // "DOC" matches "mydocs.pdf".
                    if (f.getFile().getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        fi.add(f);
                    }
                }
                result.count = fi.size();
                result.values = fi;
            } else {
                result.count = items.size();
                result.values = items;
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constrain, FilterResults results) {
            // Filter calls this on the main thread after performFiltering finishes.
            // notifyDataSetChanged rebinds every row because no diff is computed.
            filteredItems = (ArrayList<FileItem>) results.values;
            notifyDataSetChanged();
        }

    }

}
