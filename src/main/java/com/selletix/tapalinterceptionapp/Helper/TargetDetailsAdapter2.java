/*
 * Feeds a RecyclerView from a list of TargetDetail rows. Each row is inflated from
 * detailed_row_target_details, and its view holder looks up the four TextViews once. On bind, the
 * holder receives the texts for the row at that position. The row count, the view type and the
 * bound data are all read from the caller's list.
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

/**
 * Adapter with one row per TargetDetail. Rows whose target is "Total" get bold text at the _10sdp
 * size in all four columns.
 */
public class TargetDetailsAdapter2 extends RecyclerView.Adapter<TargetDetailsAdapter2.TargetViewHolder> {
    List<TargetDetail> items;
    List<TargetDetail> allItems;
    Context context;
    /**
     * allItems keeps the caller's list by reference, so changes to it alter the count and the
     * rows. The RecyclerView still needs a notify call before it refreshes. items is a separate
     * one-time copy.
     */
    public TargetDetailsAdapter2(Context context, List<TargetDetail> allItems) {
        this.allItems = allItems;
        this.context=context;
        items = new ArrayList<TargetDetail>();
        items.addAll(allItems);
    }
    @Override
    public TargetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.detailed_row_target_details, parent, false);
        TargetViewHolder evh = new TargetViewHolder(v);
        return evh;
    }
    @Override
    public int getItemCount() {
        // The count comes from allItems, the same list that binding and view-type lookup index, so
        // positions always stay in range.
        return allItems.size();
    }
    // The Total row is a view type of its own, so its bold, resized views are not reused for other rows.
    @Override
    public int getItemViewType(int position) {
        // The match is exact and case-sensitive, so "total" counts as a normal row. The target
        // must be non-null, because equals is called on it.
        return allItems.get(position).getTarget().equals("Total") ? 1 : 0;
    }
    @Override
    public void onBindViewHolder(TargetViewHolder holder, int position) {
        // Every text is set on every bind because holders are reused across positions that share a
        // view type.
        TargetDetail response = allItems.get(position);
        holder.targetText.setText(response.getTarget());
        holder.assignedText.setText(response.getAssigned());
        holder.achievedText.setText(response.getAchieved());
        holder.percentageText.setText(response.getPercentage());
        // No branch resets the normal style. Stale bold text cannot appear only because Total rows
        // have their own view type, so their holders never bind normal rows.
        if(response.getTarget().equals("Total"))
        {
            // getDimensionPixelSize already converts the dimension to whole pixels, so
            // COMPLEX_UNIT_PX below keeps the size from being scaled a second time.
            int fontSize = context.getResources().getDimensionPixelSize(R.dimen._10sdp);
            Typeface tf = Typeface.defaultFromStyle(Typeface.BOLD);
            holder.targetText.setTypeface(tf);
            holder.targetText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            holder.assignedText.setTypeface(tf);
            holder.assignedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            holder.achievedText.setTypeface(tf);
            holder.achievedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            holder.percentageText.setTypeface(tf);
            holder.percentageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }



    }
    public static class TargetViewHolder extends RecyclerView.ViewHolder {
        TextView targetText,assignedText,achievedText,percentageText;
        /**
         * Looks up each view once per inflated row, so binding does no repeated findViewById
         * calls.
         */
        TargetViewHolder(View itemView) {
            super(itemView);
            targetText = itemView.findViewById(R.id.target);
            assignedText = itemView.findViewById(R.id.assigned);
            achievedText = itemView.findViewById(R.id.achieved);
            percentageText = itemView.findViewById(R.id.percentage);

        }
    }
}
