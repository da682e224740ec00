/*
 * Shows locally stored image campaigns in a slider and lets the user share a screenshot of the
 * screen. Campaign names are the keys of prefsHelper.campaignPrefs. Each value is a JSON list of
 * RowData whose text is a local image file path. The spinner's selection goes to showCampaign,
 * which decodes that list and hands it to CampaignSliderAdapter. showCampaign opens the progress
 * dialog and the adapter's load callbacks close it. Failures are sent through
 * errorReporter.pushError, together with the name and uId held in the default preferences.
 */
package com.selletix.tapalinterceptionapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.selletix.tapalinterceptionapp.Helper.BrandAdapter;
import com.selletix.tapalinterceptionapp.Helper.PreferenceManager2;
import com.selletix.tapalinterceptionapp.Helper.RowData;
import com.selletix.tapalinterceptionapp.Helper.TouchImageView;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.smarteist.autoimageslider.SliderView;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class CampaignActivity extends AppCompatActivity {

    SliderView sliderView;
    Typeface nexaFont,nexaBoldFont;
    LinearLayout checkboxGrid;
    Spinner brandSpinner;
    /**
     * Campaign names, rebuilt in setupViews from the keys of the campaign preferences.
     */
    String[] campaigns;
    /**
     * Starts as the "Select Campaign" placeholder until the user picks a real campaign.
     */
    String selectedCampaign;
    private SharedPreferences prefs;
    private RequestQueue requestQueue;
    private ServerApi errorReporter;
    TextView rangeView;
    ImageView screenShot;
    /**
     * Replaced with a freshly decoded list each time showCampaign runs for a named campaign.
     */
    ArrayList<RowData> images;
    /**
     * Non-cancelable, so it stays up until code dismisses it: the slider adapter does so after a
     * load, a failed load or a missing file, and so do the catch blocks.
     */
    ProgressDialog progressDialog;
    CircularProgressView progressView;
    /**
     * Assigned in onCreate before setupViews runs, because setupViews reads campaignPrefs through
     * it.
     */
    PreferenceManager2 prefsHelper;
    CampaignSliderAdapter sliderAdapter;

    /**
     * The placeholder name only makes the slider and grid visible; any other name is looked up as
     * a key whose value is a JSON list of slides.
     */
    private void showCampaign(String campaign) {
        if(campaign.equalsIgnoreCase("Select Campaign")){
            sliderView.setVisibility(View.VISIBLE);
            checkboxGrid.setVisibility(View.VISIBLE);
        }
        else{
            images = new ArrayList<>();
            // "N/A" is the default for an absent key, so a stored value equal to "n/a" in any case
            // is treated the same as a missing campaign.
            String json = prefsHelper.campaignPrefs.getString(campaign,"N/A");
            if(json.equalsIgnoreCase("N/A")){
                Toast.makeText(this, "no image found", Toast.LENGTH_SHORT).show();
            }
            else{
                Gson gson = new Gson();
                // A TypeToken supplies the generic list type that Gson needs to build RowData
                // elements.
                images = gson.fromJson(json,new TypeToken<ArrayList<RowData>>(){}.getType());
                // An empty list leaves the slider as it was and shows no message.
                if(images.size() > 0){
                    sliderView.bringToFront();
                    checkboxGrid.setBackgroundColor(Color.TRANSPARENT);
                    checkboxGrid.setVisibility(View.VISIBLE);
                    // The dialog is shown before the adapter is attached; it is closed from the
                    // adapter's bind path once the first image settles.
                    progressDialog.setMessage("Please Wait..");
                    progressDialog.show();
                    sliderAdapter = new CampaignSliderAdapter(this, images);
                    sliderView.setVisibility(View.VISIBLE);
                    sliderView.setSliderAdapter(sliderAdapter);
                    // Turns off wrap-around, so sliding stops at the first and last slide.
                    sliderView.setInfiniteAdapterEnabled(false);
                }
            }
        }
    }

    /**
     * Captures the window's root view, writes it as a JPEG to Pictures/.CAMPAIGNS/share.jpg,
     * overwriting that file on each call, and shares a MediaStore copy of the same bitmap through
     * a chooser.
     */
    private void shareScreenshot(){
        try {
            String file_path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES) +"/.CAMPAIGNS";
            File folder = new File(file_path);
            Date now = new Date();
            CharSequence date  = android.text.format.DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);

            boolean success = true;
            if (!folder.exists()) {
                // An existing folder keeps success true; only a failed mkdirs skips the capture.
                success = folder.mkdirs();
            }
            if (success) {
                String path = file_path + File.separator +   "share.jpg" ;
                // create bitmap screen capture
                View v1 = getWindow().getDecorView().getRootView();
                v1.setDrawingCacheEnabled(true);
                // The bitmap is copied while the drawing cache is still enabled, just before
                // caching is turned off again.
                Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
                v1.setDrawingCacheEnabled(false);

                File imageFile = new File(path);

                FileOutputStream outputStream = new FileOutputStream(imageFile);
                int quality = 100;
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                outputStream.flush();
                outputStream.close();

                // The shared stream is the MediaStore entry created here, not the share.jpg file
                // written above.
                Uri bmpUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "share", null));

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                shareIntent.setType("image/png");
                startActivity(Intent.createChooser(shareIntent, "Share via"));
            } else {
                Log.d("---","Can't create directory to save image");

            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Throwable is caught, so errors as well as exceptions are reported; name and uId fall
            // back to "N/A" when unset.
            String user = prefs.getString("name","N/A");
            String uId = prefs.getString("uId","N/A");
            errorReporter.pushError(Log.getStackTraceString(e),uId,user,requestQueue);
        }
    }

    /**
     * Binds views and fonts, creates the error reporter and request queue, loads campaign names
     * and wires the share button and the spinner, then shows the placeholder state.
     */
    public void setupViews() {
        try {
            nexaFont=  Typeface.createFromAsset(getAssets(), "fonts/nexa_webfont.ttf");
            nexaBoldFont=  Typeface.createFromAsset(getAssets(), "fonts/nexa_bold.ttf");
            brandSpinner = (Spinner) findViewById(R.id.brandSpinner);
            brandSpinner.bringToFront();
            checkboxGrid = findViewById(R.id.checkboxGrid);
            rangeView = (TextView) findViewById(R.id.range);
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            prefs.edit();
            errorReporter = new ServerApi();
            requestQueue = Volley.newRequestQueue(this);
            rangeView.bringToFront();
            rangeView.setTypeface(nexaBoldFont);
            progressView = findViewById(R.id.progress_view);
            progressView.setVisibility(View.INVISIBLE);
            campaigns = new String[] { };
            sliderView = findViewById(R.id.imageSlider);
            screenShot = findViewById(R.id.screenShot);
            images = new ArrayList<>();
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            //LOAD PREFS
            Map<String,?> keys = prefsHelper.campaignPrefs.getAll();
            ArrayList<String> campaignsList = new ArrayList<>();
            for(Map.Entry<String,?> entry : keys.entrySet()){
                campaignsList.add(entry.getKey());
            }
            campaigns = campaignsList.toArray(new String[campaignsList.size()]);
            // With no campaigns it shows a toast and goes back, but the rest of this method still
            // runs, setting up listeners and the adapter.
            if(campaigns.length == 0){
                Toast.makeText(this, "No Campaign Found", Toast.LENGTH_SHORT).show();
                onBackPressed();
            }
            screenShot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // Disabling the button for 2000 ms keeps repeated taps from starting
                        // several captures and share dialogs.
                        screenShot.setEnabled(false);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                screenShot.setEnabled(true);
                            }
                        },2000);
                        Toast.makeText(CampaignActivity.this, "Please Wait", Toast.LENGTH_SHORT).show();
                        shareScreenshot();
                    }catch (Exception e){
                        // Re-enables at once on failure, without waiting for the delayed
                        // re-enable.
                        screenShot.setEnabled(true);
                        e.printStackTrace();
                        String user = prefs.getString("name","N/A");
                        String uId = prefs.getString("uId","N/A");
                        errorReporter.pushError(Log.getStackTraceString(e),uId,user,requestQueue);
                    }
                }
            });

            selectedCampaign = "Select Campaign";
            BrandAdapter brandAdapter = new BrandAdapter(this, R.layout.custom_textview);
            brandAdapter.addAll(campaigns);
            // The placeholder is appended after all campaign names, and the initial selection is
            // taken from the adapter's reported count.
            brandAdapter.add("Select Campaign");
            brandSpinner.setAdapter(brandAdapter);
            brandSpinner.setSelection(brandAdapter.getCount());
            brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        ((TextView) adapterView.getChildAt(0)).setTextColor(Color.parseColor("#ffffff"));
                        ((TextView) adapterView.getChildAt(0)).setTypeface(nexaFont);
                        // Both branches store the selected item's text and pass it to
                        // showCampaign, so choosing the placeholder reaches its reset path.
                        if (brandSpinner.getSelectedItem() == "Select Brand") {
                            selectedCampaign = brandSpinner.getSelectedItem().toString();
                            showCampaign(selectedCampaign);
                        } else {
                            selectedCampaign = brandSpinner.getSelectedItem().toString();
                            showCampaign(selectedCampaign);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if(progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        String user = prefs.getString("name","N/A");
                        String uId = prefs.getString("uId","N/A");
                        errorReporter.pushError(Log.getStackTraceString(e),uId,user,requestQueue);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Applies the placeholder state at once, before any selection event arrives.
            showCampaign(selectedCampaign);
        } catch (Exception e) {
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            e.printStackTrace();
            String user = prefs.getString("name","N/A");
            String uId = prefs.getString("uId","N/A");
            errorReporter.pushError(Log.getStackTraceString(e),uId,user,requestQueue);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must be set before setupViews looks up views, and prefsHelper
        // must exist before it reads campaigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campaign);
        getSupportActionBar().hide();
        prefsHelper = PreferenceManager2.getInstance(this);
        // The isTablet resource decides whether rotation is allowed; devices where it is false are
        // locked to portrait.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setupViews();
    }

    /**
     * Inner class so it can dismiss the activity's progress dialog and recolor its grid while
     * binding slides.
     */
    public class CampaignSliderAdapter extends SliderViewAdapter<CampaignSliderAdapter.SlideViewHolder> {
        private Context context;
        private ArrayList<RowData> slides;

        public CampaignSliderAdapter(Context context, ArrayList<RowData> slides) {
            this.context = context;
            this.slides = slides;
        }

        @Override
        public int getCount() {
            return slides.size();
        }

        @Override
        public void onBindViewHolder(CampaignSliderAdapter.SlideViewHolder viewHolder, final int position) {
            // Each slide's text is used directly as a file path; only existing files are handed to
            // Glide.
            File imageFile = new File(slides.get(position).getText());
            if(imageFile.exists()){
                // The target size comes from the image view's measured dimensions at bind time.
                int width=viewHolder.image.getMeasuredWidth();
                int height=viewHolder.image.getMeasuredHeight();

                RequestOptions requestOptions = new RequestOptions();
                requestOptions.override(width,height);
                RequestBuilder<Drawable> requestBuilder = Glide.with(viewHolder.root).load(slides.get(position).getText());
                requestBuilder.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Both callbacks only close the dialog and return false, so Glide still
                        // applies its default result or error handling to the view.
                        if(progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if(progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        return false;
                    }
                });
                requestBuilder.apply(requestOptions);
                // into starts the load, after the listener and size options have been attached.
                requestBuilder.into(viewHolder.image);
                viewHolder.image.bringToFront();
            }else{
                // A missing file turns the grid's background from transparent to semi-opaque
                // white, shows a toast and closes the dialog.
                checkboxGrid.setBackgroundColor(Color.parseColor("#EAFFFFFF"));
                Toast.makeText(context, "File not found", Toast.LENGTH_SHORT).show();
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
        }

        @Override
        public CampaignSliderAdapter.SlideViewHolder onCreateViewHolder(ViewGroup parent) {
            // Inflating with a null parent means the item root's layout parameters from XML are
            // not applied.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_layout_item, null);
            return new CampaignSliderAdapter.SlideViewHolder(itemView);
        }

        /**
         * Keeps the item root, which scopes the Glide request, and the zoomable image view that
         * receives the picture.
         */
        class SlideViewHolder extends SliderViewAdapter.ViewHolder {
            View root;
            TouchImageView image;
            public SlideViewHolder(View itemView) {
                super(itemView);
                image = (TouchImageView) itemView.findViewById(R.id.image);
                root = itemView;
            }
        }
    }
}
