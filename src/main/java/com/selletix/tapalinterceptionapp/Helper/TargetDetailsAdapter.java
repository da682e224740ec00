/*
 * Shows TargetDetail rows (target, assigned, achieved, percentage) in a RecyclerView using the
 * row_target_details layout. A row whose target text is exactly "Total" gets view type 1 and is
 * drawn bold at the _5sdp dimension. Every other row gets type 0 and keeps the layout's own
 * styling. RecyclerView asks getItemViewType first, then inflates a new row or reuses one of the
 * same type, and then calls onBindViewHolder.
 */
package com.selletix.tapalinterceptionapp.Helper;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selletix.tapalinterceptionapp.R;

import java.util.ArrayList;
import java.util.List;

public class TargetDetailsAdapter extends RecyclerView.Adapter<TargetDetailsAdapter.TargetViewHolder> {
    /**
     * items is the caller's list and drives every row; itemsCopy is a snapshot taken in the
     * constructor.
     */
    List<TargetDetail> items,itemsCopy;
    /**
     * Used only to read the dimension resource for the Total row.
     */
    Context context;
    public TargetDetailsAdapter(Context context, List<TargetDetail> items) {
        this.items = items;
        this.context=context;
        itemsCopy=new ArrayList<>();
        itemsCopy.addAll(this.items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // The Total row is a view type of its own, so its bold, resized views are not reused for other rows.
    @Override
    public int getItemViewType(int i) {
        // getTarget must not return null, because equals is called on its result here and again in
        // onBindViewHolder.
        return items.get(i).getTarget().equals("Total") ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(TargetViewHolder viewHolder, int i) {
        TargetDetail item = items.get(i);
        viewHolder.target.setText(item.getTarget());
        viewHolder.assigned.setText(item.getAssigned());
        viewHolder.achieved.setText(item.getAchieved());
        viewHolder.percentage.setText(item.getPercentage());

        // Other rows set no typeface or size here; they rely on the view type split so they never
        // get a view styled by this branch.
        if(item.getTarget().equals("Total")){
            // getDimensionPixelSize already converts the dimension to whole pixels, so setTextSize
            // below uses COMPLEX_UNIT_PX to keep the size from being scaled a second time.
            int size = context.getResources().getDimensionPixelSize(R.dimen._5sdp);
            Typeface typeface=Typeface.defaultFromStyle(Typeface.BOLD);
            viewHolder.target.setTypeface(typeface);
            viewHolder.target.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

            viewHolder.assigned.setTypeface(typeface);
            viewHolder.assigned.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

            viewHolder.achieved.setTypeface(typeface);
            viewHolder.achieved.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

            viewHolder.percentage.setTypeface(typeface);
            viewHolder.percentage.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    @Override
    public TargetViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Both view types inflate the same layout; the type only keeps recycled Total views apart
        // from the rest.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_target_details, viewGroup, false);
        return new TargetViewHolder(itemView);
    }

    public static class TargetViewHolder extends RecyclerView.ViewHolder {
        TextView target,assigned,achieved,percentage;
        TargetViewHolder(View itemView) {
            super(itemView);
            target = (TextView) itemView.findViewById(R.id.target);
            assigned = (TextView) itemView.findViewById(R.id.assigned);
            achieved = (TextView) itemView.findViewById(R.id.achieved);
            percentage = (TextView) itemView.findViewById(R.id.percentage);

        }
    }
}
