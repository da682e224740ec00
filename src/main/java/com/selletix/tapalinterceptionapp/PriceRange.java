/*
 * Activity that only inflates the activity_price_range layout in onCreate; it holds no fields,
 * listeners or other logic.
 */
package com.selletix.tapalinterceptionapp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class PriceRange extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_range);
    }
}
