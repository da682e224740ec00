/*
 * Shows a list of InterceptedItem rows, each with a label of tracking number, sender name and
 * reference text and an edit button that opens a dialog to change the row's count or remove the
 * row. getView recreates the inflaters and the two asset typefaces on every bind, and
 * showEditDialog uses them, so a dialog can only open after at least one row has been bound. The
 * dialog takes one of two layouts, chosen by the isTablet boolean resource: one built around a
 * number picker, and one where tapping the label adds one and a minus button subtracts one. Every
 * bind, edit and removal assigns the adapter's list to ProductCatalog.orderItems, so that static
 * field and this adapter refer to the same list object.
 */
package com.selletix.tapalinterceptionapp.Helper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selletix.tapalinterceptionapp.NumberPicker.NumberPicker;
import com.selletix.tapalinterceptionapp.NumberPicker.interfaces.ValueChangeListener;
import com.selletix.tapalinterceptionapp.NumberPicker.enums.Direction;
import com.selletix.tapalinterceptionapp.R;

import java.util.ArrayList;

/**
 * Edits go straight into the caller's list, because the constructor keeps the reference it is
 * given instead of copying it.
 */
public class ItemListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<InterceptedItem> items;
    /**
     * Assigned only in getView, so they stay null until the first row is bound.
     */
    LayoutInflater inflater,rowInflater;


    /**
     * enabled starts true and nothing in this class changes it; it gates the phone dialog's label
     * and minus handlers. allowNegative sets the phone minus floor to -1 when true and 0 when
     * false.
     */
    boolean enabled = true,allowNegative;

    /**
     * Stays 0 here; the minus handlers write it into the count when a decrement would go below the
     * floor.
     */
    int quantity = 0;
    Button minusButton;
    /**
     * Kept as fields rather than locals, so the views of the most recently built dialog overwrite
     * those of any earlier one.
     */
    TextView countView,priceView ,skuView;

    Typeface regularTypeface,boldTypeface;

    /**
     * Both are rewritten on every showEditDialog call and read later by that dialog's click
     * handlers.
     */
    String countText,className;




    /**
     * allowNegative is used only by the phone layout; the tablet layout works out its own floor
     * from the hosting screen's class name.
     */
    public ItemListAdapter(Context context, ArrayList<InterceptedItem> items, boolean allowNegative) {
        this.context = context;
        this.items = items;
        this.allowNegative= allowNegative;


    }

    /**
     * position must still be a valid index into items when OK or Delete is pressed. On OK,
     * skuLabel is the row label that gets the new text.
     */
    public void showEditDialog(final int position, final TextView skuLabel, final View rowView) {
        final Dialog dialog = new Dialog(this.context);
        boolean isOutOfStock = false;
        // The hosting screen is told apart only by substrings of its class name, so renaming a
        // screen class changes how this dialog behaves.
        className = "";
        try
        {
            className =context.getClass().getName();
            if(className.contains("OutOfStock") || className.contains("ResAddItem") )
            {
                isOutOfStock = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The layout id and the branch below both come from this flag, so each layout's view ids
        // must match the branch that looks them up.
        boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);
        dialog.setContentView(isTablet?R.layout.custom:R.layout.custommobile);

        if(isTablet)
        {

            dialog.setTitle("Edit");

            Log.d("Item","----"+items.get(position));

            LinearLayout header =  (LinearLayout)dialog.findViewById(R.id.headerLayout);

            final View headerRow = inflater.inflate(R.layout.dialog_coils_powder, null);

            final TextView sachet =(TextView) headerRow.findViewById(R.id.sachet);
            final TextView sp =(TextView) headerRow.findViewById(R.id.sp);
            final TextView dp =(TextView) headerRow.findViewById(R.id.dp);

            sachet.setTypeface(regularTypeface);
            sp.setTypeface(regularTypeface);
            dp.setTypeface(regularTypeface);

            // Clearing first keeps exactly one header row, even if the layout already has
            // children.
            header.removeAllViews();

            header.addView(headerRow);

            LinearLayout checkboxGrid =  (LinearLayout)dialog.findViewById(R.id.checkboxGrid);


            // Cleared so that the single picker row added below is the only child.
            checkboxGrid.removeAllViews();

            View rowPicker = rowInflater.inflate(R.layout.dialog_row, null);

            NumberPicker np = (NumberPicker)rowPicker.findViewById(R.id.number_picker_custom);
            final NumberPicker np1 = (NumberPicker)rowPicker.findViewById(R.id.number_picker_custom1);
            NumberPicker np2 = (NumberPicker)rowPicker.findViewById(R.id.number_picker_custom2);
            // This local hides the field of the same name. Screens whose class name contains
            // "OutOfStock" cap all three pickers at 1 with a floor of 0, "ResAddItem" screens get
            // a floor of 0, and any other screen gets a floor of -1.
            boolean allowNegative = false;
            if (className.contains("OutOfStock")) {
                np.setMax(1);
                np1.setMax(1);
                np2.setMax(1);
                allowNegative = false;
            }
            else if(!className.contains("ResAddItem"))
            {
                allowNegative = true;
            }
            // If negative numbers are to be enabled
            np.setMin(allowNegative ? -1 : 0);
            // NumberPicker Control variable
            np.setValue(0);


            // If negative numbers are to be enabled
            np1.setMin(allowNegative?-1:0);
            // NumberPicker Control variable
            np1.setValue(0);

            // If negative numbers are to be enabled
            np2.setMin(allowNegative?-1:0);
            // NumberPicker Control variable
            np2.setValue(0);

            // Only the middle picker np1 stays visible, under the header relabelled "Count", so
            // only np1's value is saved on OK.
            np.setVisibility(View.INVISIBLE);
            np2.setVisibility(View.INVISIBLE);
            dp.setVisibility(View.INVISIBLE);
            sachet.setVisibility(View.INVISIBLE);

            sp.setText("Count");


            // Seeds the visible picker with the item's stored page count. The nonzero check
            // further down sets the same value again.
            np1.setValue(items.get(position).getPages());

            // Attach an value listener
            np.setValueChangedListener(new ValueChangeListener() {
                @Override
                public void onValueChanged(int value, Direction direction) {
                    Log.d("---->", value + "");
                }
            });

            np1.setValueChangedListener(new ValueChangeListener() {
                @Override
                public void onValueChanged(int value, Direction direction) {
                    Log.d("---->", value + "");
                }
            });

            np2.setValueChangedListener(new ValueChangeListener() {
                @Override
                public void onValueChanged(int value, Direction direction) {
                    Log.d("---->", value + "");
                }
            });
            Button incrementbtn = (Button)rowPicker.findViewById(R.id.increment);
            Button decrementbtn = (Button)rowPicker.findViewById(R.id.decrement);
            TextView display = (TextView) rowPicker.findViewById(R.id.display);
            // This label shows the sender name, so the "Unavailable" check in the OK handler tests
            // the sender name text.
            final TextView skuLabels = (TextView) rowPicker.findViewById(R.id.skuLabel);
            skuLabels.setText(items.get(position).getSenderName());

            incrementbtn.setTypeface(boldTypeface);
            decrementbtn.setTypeface(boldTypeface);
            display.setTypeface(boldTypeface);
            skuLabels.setTypeface(boldTypeface);


            checkboxGrid.addView(rowPicker);

            // Zero values are skipped and keep the 0 set above.
            if(items.get(position).getQuantity()!=0)
            {
                np.setValue(items.get(position).getQuantity());
            }

            if(items.get(position).getPages()!=0)
            {
                np1.setValue(items.get(position).getPages());
            }

            if(items.get(position).getPriority()!=0)
            {
                np2.setValue(items.get(position).getPriority());
            }




            Button ok_btn = (Button) dialog.findViewById(R.id.dialogButtonOK);
            Button del_btn = (Button) dialog.findViewById(R.id.dialogdel);

            ok_btn.setTypeface(boldTypeface);
            del_btn.setTypeface(boldTypeface);


            // The dialog closes before any change is made, so a rejected update shows only a
            // toast.
            ok_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                    // Check SKU status (Available / Unavailable)

                    if(className.contains("AddItemScreen"))
                    {
                        // Only on screens whose class name contains "AddItemScreen" is a label
                        // containing "Unavailable" refused.
                        if(skuLabels.getText().toString().contains("Unavailable"))
                        {
                            Toast.makeText(context, "Unavailable cannot Update", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {

                            // A nonzero count replaces the item with a new InterceptedItem.
                            // Tracking number, sender name and remarks are copied, reference
                            // becomes "Count-N" and pages becomes N; other fields are not carried
                            // over. For example, 3 gives the label "TN, Sender, Count-3". The row
                            // label is changed directly, with no notifyDataSetChanged.
                            if(np1.getValue()!=0)
                            {
                                skuLabel.setText(items.get(position).getTrackingNumber() + ", "+ items.get(position).getSenderName()+", Count-" + np1.getValue());


                                InterceptedItem updatedItem = new InterceptedItem();
                                updatedItem.setTrackingNumber(items.get(position).getTrackingNumber());
                                updatedItem.setSenderName(items.get(position).getSenderName());
                                updatedItem.setReferenceNumber("Count-"+np1.getValue());
                                updatedItem.setPages(np1.getValue());
                                updatedItem.setRemarks(items.get(position).getRemarks());

                                items.set(position,updatedItem);


                            }
                            else
                            {
                                // A count of 0 removes the row, even if it is the last one.
                                items.remove(position);
                                notifyDataSetChanged();
                            }
                            ProductCatalog.orderItems = items;
                        }
                    }

                    else
                    {
                        // Other screens take the same update or remove path, without the
                        // "Unavailable" check.
                        if(np1.getValue()!=0)
                        {

                            skuLabel.setText(items.get(position).getTrackingNumber() + ", "+ items.get(position).getSenderName()+", Count-" + np1.getValue());


                            InterceptedItem updatedItem = new InterceptedItem();
                            updatedItem.setTrackingNumber(items.get(position).getTrackingNumber());
                            updatedItem.setSenderName(items.get(position).getSenderName());
                            updatedItem.setReferenceNumber("Count-"+np1.getValue());
                            updatedItem.setPages(np1.getValue());
                            updatedItem.setRemarks(items.get(position).getRemarks());

                            items.set(position,updatedItem);


                        }
                        else
                        {
                            items.remove(position);
                            notifyDataSetChanged();
                        }
                        ProductCatalog.orderItems = items;
                    }
                }
            });

            // In the tablet layout, Delete removes the row even when it is the last one.
            del_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    items.remove(position);
                    notifyDataSetChanged();
                    ProductCatalog.orderItems = items;
                }
            });
        }

        else
        {

            final View editRow = rowInflater.inflate(R.layout.productive_row_edit, null);
             // The colour string has an alpha byte, so the edit row's white background is slightly
             // translucent.
             editRow.setBackgroundColor(Color.parseColor("#EAFFFFFF"));
            final Button minus = (Button)editRow.findViewById(R.id.btn_minus);

            priceView =(TextView) editRow.findViewById(R.id.editPrice);


            skuView=(TextView) editRow.findViewById(R.id.skuLabel);


            skuView.setTypeface(boldTypeface);

            final LinearLayout checkboxGrid =  (LinearLayout)dialog.findViewById(R.id.checkboxGrid);
            checkboxGrid.addView(editRow);

            skuView.setText(items.get(position).getSenderName());
            skuView.setTag(items.get(position).getSenderName());

            // The count is taken from the reference text after its hyphen. A stored negative count
            // is written as "Count--1", so it is split on the double hyphen and given its minus
            // sign back. For example, "Count--1" shows -1 and "Count-5" shows 5. A reference text
            // with no hyphen has no second part.
            if(items.get(position).getReferenceNumber().contains("--"))
            {
                countText = items.get(position).getReferenceNumber().split("--")[1];
                priceView.setText("-" + countText);
            }
            else
            {
                countText = items.get(position).getReferenceNumber().split("-")[1];

                priceView.setText(countText);
            }

            // This branch never clears the grid, so the edit row just added is its last child. The
            // click handlers use this index to find it.
            final int lastIndex = checkboxGrid.getChildCount()-1;


            final boolean finalIsOutOfStock = isOutOfStock;
            // Tapping the label increments the count; capped at 1 on out-of-stock screens
            checkboxGrid.getChildAt(checkboxGrid.getChildCount()-1).findViewById(R.id.skuLabel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (enabled){

                        // parseInt requires the shown count to be a plain integer, which the
                        // handlers keep true by writing only String.valueOf results.
                        int count = Integer.parseInt(((TextView) checkboxGrid.getChildAt(checkboxGrid.getChildCount()-1).findViewById(R.id.editPrice)).getText().toString());
                        int newCount = count+1;

                        // Any increment moves away from the floor, so the minus button is turned
                        // back on.
                        checkboxGrid.getChildAt(checkboxGrid.getChildCount()-1).findViewById(R.id.btn_minus).setEnabled(true);

                        countView = (TextView) checkboxGrid.getChildAt(checkboxGrid.getChildCount()-1).findViewById(R.id.editPrice);
                        // On out-of-stock screens the write is skipped once the new count would
                        // pass 1. For example, at 1 a tap would give 2, so the count stays 1.
                        if(! (finalIsOutOfStock && newCount>1))
                        countView.setText(String.valueOf(newCount));


                    }

                }

            });

            checkboxGrid.getChildAt(checkboxGrid.getChildCount()-1).findViewById(R.id.btn_minus).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (enabled){


                        int count = Integer.parseInt(((TextView) checkboxGrid.getChildAt(lastIndex).findViewById(R.id.editPrice)).getText().toString());
                        try {
                            int newCount = count-1;
                            // With negatives allowed the floor is -1, otherwise 0. Reaching the
                            // floor disables minus, and the label handler turns it back on. For
                            // example, with a floor of 0, a count of 1 becomes 0 and minus is
                            // disabled.
                            if (allowNegative)
                            {
                                if(newCount==-1 || newCount<=-1){checkboxGrid.getChildAt(lastIndex).findViewById(R.id.btn_minus).setEnabled(false);}



                                // Normally never false, because minus is disabled at the floor. If
                                // it is false, the count is reset to quantity (0) instead of going
                                // below the floor.
                                if(newCount>=-1)
                                {
                                    countView = (TextView) checkboxGrid.getChildAt(lastIndex).findViewById(R.id.editPrice);
                                    countView.setText(String.valueOf(newCount));
                                }
                                else
                                {
                                    countView = (TextView) checkboxGrid.getChildAt(lastIndex).findViewById(R.id.editPrice);
                                    countView.setText(Integer.toString(quantity));
                                }
                            }
                            else
                                {if(newCount==0 || newCount<=0){checkboxGrid.getChildAt(lastIndex).findViewById(R.id.btn_minus).setEnabled(false);}



                                    if(newCount>=0)
                                    {
                                        countView = (TextView) checkboxGrid.getChildAt(lastIndex).findViewById(R.id.editPrice);
                                        countView.setText(String.valueOf(newCount));
                                    }
                                    else
                                    {
                                        countView = (TextView) checkboxGrid.getChildAt(lastIndex).findViewById(R.id.editPrice);
                                        countView.setText(Integer.toString(quantity));
                                    }

                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }



                    }

                }

            });


            Button ok_btn = (Button) dialog.findViewById(R.id.dialogButtonOK);
            Button del_btn = (Button) dialog.findViewById(R.id.dialogdel);

            // Reads back the count the phone dialog shows. A count of 0, or a label containing
            // "Unavailable", never updates the item.
            ok_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                    // Check SKU status (Available / Unavailable)


                    minusButton = (Button)editRow.findViewById(R.id.btn_minus);
                    priceView =(TextView) editRow.findViewById(R.id.editPrice);


                    skuView=(TextView) editRow.findViewById(R.id.skuLabel);

                    int adapterCount=Integer.parseInt(priceView.getText().toString());

                    if (adapterCount!=0 && !skuView.getText().toString().contains("Unavailable") )
                    {
                        skuLabel.setText(items.get(position).getTrackingNumber() + ", "+ items.get(position).getSenderName()+", Count-" + adapterCount);

                        // Unlike the tablet path, pages is set to 0 here. The count is kept only
                        // in the "Count-N" reference text, which the parser above reads back.
                        InterceptedItem updatedItem = new InterceptedItem();
                        updatedItem.setTrackingNumber(items.get(position).getTrackingNumber());
                        updatedItem.setSenderName(items.get(position).getSenderName());
                        updatedItem.setReferenceNumber("Count-"+adapterCount);
                        updatedItem.setPages(0);
                        updatedItem.setRemarks(items.get(position).getRemarks());

                        items.set(position,updatedItem);
                        priceView.setText(String.valueOf(position));
                        notifyDataSetChanged();

                    }
                    else
                    {
                         // The "Unavailable" check comes first, so such a row is neither updated
                         // nor removed. A count of 0 on any other row removes it, unless it is the
                         // only row left.
                         if(skuView.getText().toString().contains("Unavailable"))
                         {
                             Toast.makeText(context, "Unavailable sku cannot update ", Toast.LENGTH_SHORT).show();
                         }
                         else if(items.size()>1)
                         {
                             items.remove(position);
                             notifyDataSetChanged();
                         }
                         else
                         {
                             Toast.makeText(context, "You cannot empty List ", Toast.LENGTH_SHORT).show();

                         }

                    }

                    // Assigned on every OK, even when nothing changed, so the shared field keeps
                    // pointing at this list.
                    ProductCatalog.orderItems = items;
                }
            });

            del_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                    // Unlike the tablet layout, the phone layout refuses to delete the last
                    // remaining row.
                    if(items.size()>1)
                    {
                        items.remove(position);
                        notifyDataSetChanged();
                        ProductCatalog.orderItems = items;
                    }
                    else
                    {
                        Toast.makeText(context, "You cannot empty list", Toast.LENGTH_SHORT).show();
                    }

                }
            });



        }

        dialog.show();




    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids move when a row above is removed.
        return position;
    }


    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // showEditDialog depends on these being set here. Loading the typefaces again on every
        // bind reads the asset files each time.
        inflater= LayoutInflater.from(context);
        rowInflater= LayoutInflater.from(context);

        regularTypeface= Typeface.createFromAsset(context.getAssets(), "fonts/nexa_webfont.ttf");
        boldTypeface= Typeface.createFromAsset(context.getAssets(), "fonts/nexa_bold.ttf");

        // A recycled row view is reused as is, and its label and click listener are reset below
        // for the new position.
        if (view==null)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.list_item, parent,false);
        }

        final TextView skuLabel =(TextView) view.findViewById(R.id.skuLabel);


        final Button editBtn = (Button) view.findViewById(R.id.editBtn);

        // Assigned on every bind, so the static field follows the adapter's list even before any
        // edit.
        ProductCatalog.orderItems=items;


        skuLabel.setTypeface(regularTypeface);
        // The reference text is shown as stored, such as "Count-3", which is the format the phone
        // dialog parses.
        skuLabel.setText(items.get(position).getTrackingNumber() + ", "+ items.get(position).getSenderName()+", "+ items.get(position).getReferenceNumber());

        final View rowView = view;

        // Edit button click
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // position and skuLabel are captured at bind time. A rebind after a removal sets a
                // new listener with the new position.
                showEditDialog(position, skuLabel, rowView);

            }
        });


        return view;
    }
}
