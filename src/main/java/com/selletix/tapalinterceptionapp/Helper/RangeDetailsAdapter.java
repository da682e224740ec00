/*
 * Shows a list of LookupItem values in a RecyclerView, one row per item, putting each item's code
 * in the rangeName view and its label in the count view of the row_range_details layout. The row
 * count and row contents always come from the list passed in.
 */
package com.selletix.tapalinterceptionapp.Helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selletix.tapalinterceptionapp.R;

import java.util.ArrayList;
import java.util.List;

public class RangeDetailsAdapter extends RecyclerView.Adapter<RangeDetailsAdapter.RangeViewHolder> {
    /**
     * items is the caller's own list, so later changes to it show up after the adapter is
     * notified; itemsCopy is a separate snapshot filled once in the constructor.
     */
    List<LookupItem> items,itemsCopy;

    public RangeDetailsAdapter(Context context, List<LookupItem> items) {
        this.items = items;
        itemsCopy=new ArrayList<>();
        itemsCopy.addAll(this.items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RangeViewHolder viewHolder, int i) {
        LookupItem item = items.get(i);
        viewHolder.rangeName.setText(item.getCode());
        viewHolder.count.setText(item.getLabel());
    }

    @Override
    public RangeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_range_details, viewGroup, false);
        return new RangeViewHolder(itemView);
    }

    /**
     * Finds the two TextViews once per inflated row, so binding a recycled row does not search the
     * view tree again.
     */
    public static class RangeViewHolder extends RecyclerView.ViewHolder {
        TextView rangeName,count;
        RangeViewHolder(View itemView) {
            super(itemView);
            rangeName= (TextView) itemView.findViewById(R.id.rangeName);
            count= (TextView) itemView.findViewById(R.id.count);
        }
    }
}
