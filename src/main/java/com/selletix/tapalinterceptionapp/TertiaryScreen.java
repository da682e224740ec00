/*
 * Shows a menu screen with two buttons in the bold font and records itself in ProductCatalog's
 * static currentActivity field. onCreate sets the layout and then calls initViews, which finds the
 * views, applies the font and attaches the click handler.
 */
package com.selletix.tapalinterceptionapp;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selletix.tapalinterceptionapp.Helper.ProductCatalog;

public class TertiaryScreen extends AppCompatActivity {

    private Button resStockButton;
    private Button dayStartButton;
    RelativeLayout toolbar;
    TextView headerText;
    Typeface boldFont;

    public void initViews() {
        // Stored in a static field of ProductCatalog, which then keeps a reference to this
        // activity.
        ProductCatalog.currentActivity = TertiaryScreen.this;
        resStockButton = findViewById(R.id.ResStock);
        dayStartButton = findViewById(R.id.dayStart);

        toolbar = findViewById(R.id.toolbar);
        headerText = findViewById(R.id.textHeader);

        toolbar.bringToFront();
        headerText.bringToFront();
        resStockButton.bringToFront();
        dayStartButton.bringToFront();

        boldFont = Typeface.createFromAsset(getAssets(), "fonts/nexa_bold.ttf");
        Typeface regularFont = Typeface.createFromAsset(getAssets(), "fonts/nexa_webfont.ttf");

        headerText.setTypeface(boldFont);
        resStockButton.setTypeface(boldFont);
        dayStartButton.setTypeface(boldFont);

        // Only this button has a handler, and it opens ResAddItemScreen. Both buttons are disabled
        // and re-enabled inside the same click, before startActivity is called, so they are never
        // left disabled.
        resStockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dayStartButton.setEnabled(false);
                resStockButton.setEnabled(false);
                Intent startingPointIntent = new Intent(TertiaryScreen.this, ResAddItemScreen.class);
                resStockButton.setEnabled(true);
                dayStartButton.setEnabled(true);
                startActivity(startingPointIntent);
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up the buttons and header.
        setContentView(R.layout.tertiary_screen);
        getSupportActionBar().hide();
        initViews();
    }
}
