/*
 * Handles a tap on a file row by reading the position stored as a tag during binding. It then
 * reports the item at that position in the adapter's filtered list to the adapter's click
 * listener, if one is set.
 */
package com.obmedex.proads.filebrowser.adapter;

import android.view.View;

import com.obmedex.proads.filebrowser.R;

class ItemClickListener implements View.OnClickListener {
    final FileAdapter.FileViewHolder holder;
    final FileAdapter adapter;

    ItemClickListener(FileAdapter.FileViewHolder holder, FileAdapter filter) {
        super();
        this.holder=holder;
        adapter=filter;

    }
    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag(R.id.tag_first_id);
        if(null!=adapter.itemClickListener){
       	 adapter.itemClickListener.onItemClick(adapter.filteredItems.get(position), position);
       }
    }
}
