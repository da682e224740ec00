/*
 * Runs a survey screen that loads one of three stored question lists (BA, non-productive or
 * productive), shows one inflated row per question, and on submit turns the user's choices into a
 * JSON record saved to the local database. onCreate defers setupViews by 100 ms. setupViews reads
 * preferences and the launching intent and picks the list. It then either routes straight on when
 * the list is empty or calls showQuestions. Each row keeps its question code, type and chosen
 * single answer in TextViews of that row, and collectAnswers reads them back when Submit is
 * pressed. A record is stored only when every single and multiple choice question is answered and
 * a location is available, after which the screen hands off to the next one chosen by survey kind
 * and module flags.
 */
package com.selletix.tapalinterceptionapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.selletix.tapalinterceptionapp.Helper.LocationHelper;
import com.selletix.tapalinterceptionapp.Helper.PreferenceManager2;
import com.selletix.tapalinterceptionapp.Helper.ProductCatalog;
import com.selletix.tapalinterceptionapp.Helper.QuestionReciever;
import com.selletix.tapalinterceptionapp.Helper.ReportEntry;
import com.selletix.tapalinterceptionapp.Helper.TapalDatabaseHelper;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity state is filled in by setupViews rather than in onCreate itself, so every view, helper
 * and preference field below stays null until that delayed call has run.
 */
public class QuestionaireScreen extends AppCompatActivity   {

    private PreferenceManager2 prefsHelper;
    private LinearLayout linearLayout ;
    private LayoutInflater inflater;
    /**
     * Question definitions parsed from the stored JSON; setupViews replaces this with the parsed
     * list that showQuestions renders.
     */
    private ArrayList<ReportEntry> questions;
    private Intent intent;
    private RadioButton maleRadio, femaleRadio , shemaleRadio;

    private Button resStockButton , dayStartButton, questionaireButton, backButton , submitButton;
    private SharedPreferences defaultPrefs, testPrefs;
    private SharedPreferences.Editor defaultPrefsEditor, testPrefsEditor;
    CircularProgressView progressView;
    Typeface typeface;
    RelativeLayout toolbar;
    TextView headerText, mainText, mainText2;
    /**
     * timeStamp is captured once in setupViews in the default locale and reused by the restock
     * button; isBASurvey holds the raw preference string, which is compared against exactly
     * "True".
     */
    String timeStamp, userName, userId, userCity , userStore,isBASurvey;
    /**
     * Written by collectAnswers and read by the submit handler right after it; each pass starts
     * true and is cleared by any unanswered single or multiple choice question.
     */
    boolean isComplete = false;
    /**
     * True when the isTablet resource is false; it selects the phone add-item screen and keeps the
     * default option text size.
     */
    boolean isPhone = false;

    private ServerApi errorLogger;
    private RequestQueue requestQueue;

    private LocationHelper locationHelper;
    /**
     * Rebuilt on every collectAnswers call, with one object per question row in screen order.
     */
    private JSONArray answers;

    /**
     * Walks the question rows in display order and builds one JSON object per row with its code,
     * its text and, for type 1 or 2, the answer. Views are looked up by id inside each row, so
     * every child of the container must be a question_item row inflated by showQuestions.
     */
    public void collectAnswers() {
        try {
            isComplete = true;
            answers = new JSONArray();
            for(int a = 0; a < linearLayout.getChildCount(); a++) {
                View ch = linearLayout.getChildAt(a);
                String finalAnswerText = "";
                TextView mainTxt = ch.findViewById(R.id.mainTxt);
                RadioGroup radioGroup = ch.findViewById(R.id.radioSex);
                RadioButton radioMale = ch.findViewById(R.id.radioMale);
                RadioButton radioFemale = ch.findViewById(R.id.radioFemale);
                LinearLayout radioGroupContainer = ch.findViewById(R.id.rad);
                RadioButton radioShemale = ch.findViewById(R.id.radioShemale);
                CheckBox option1 = ch.findViewById(R.id.option1);
                CheckBox option2 = ch.findViewById(R.id.option2);
                TextView tvCode = ch.findViewById(R.id.id);
                TextView tvType = ch.findViewById(R.id.type);
                TextView check = ch.findViewById(R.id.check);

                JSONObject answerObject = new JSONObject();
                // questionID comes from the row's id TextView, which showQuestions filled from the
                // entry's code.
                answerObject.put("questionID",tvCode.getText().toString());
                answerObject.put("question",mainTxt.getText().toString());
                Log.d("questionID123",mainTxt.getText().toString());
                Log.d("questionID123",tvType.getText().toString());
                // Type "1" is a single choice question, type "2" a multiple choice question
                switch (tvType.getText().toString()){
                    case "1":
                        // A single choice answer is the label that the row's group listener copied
                        // into the check TextView; an empty string means no option was picked yet.
                        if(check.getText().toString().equals("")){
                            isComplete = false;
                        }
                        finalAnswerText =  check.getText().toString();
                        answerObject.put("answer",finalAnswerText);

                        break;
                    case "2":
                        ArrayList<String> list = new ArrayList<String>();
                        int counter = 0;
                        // Type 2 rows hold only CheckBoxes directly in the rad container, so each
                        // child can be cast; counter tallies the unchecked ones.
                        for(int i = 0 ; i < radioGroupContainer.getChildCount() ; i ++){
                            CheckBox checkbox = (CheckBox) radioGroupContainer.getChildAt(i);
                            if (checkbox.isChecked()) {
                                list.add(checkbox.getText().toString());
                            } else if (!checkbox.isChecked()) {
                                counter ++ ;
                            }
                        }
                        // All boxes unchecked means unanswered; a container with no children also
                        // matches, since 0 equals 0, so an empty option list can never be
                        // complete.
                        if(counter == radioGroupContainer.getChildCount()){
                            isComplete = false;
                        }
                        // Joins the checked labels with semicolons: checking "Tea" and "Milk"
                        // gives "[Tea, Milk]" from toString, which becomes "Tea;Milk". Brackets
                        // and ", " inside an option's own text are rewritten the same way.
                        finalAnswerText = list.toString().replace("[", "").replace("]", "").replace(", ", ";");
                        answerObject.put("answer",finalAnswerText);
                        break;
                }
                // Rows of any other type reach here with only questionID and question set, and
                // they never change isComplete.
                answers.put(answerObject);
            }
            // The progress indicator started by the submit handler is hidden here, before the
            // handler checks isComplete.
            progressView.stopAnimation();
            progressView.setVisibility(View.INVISIBLE);
            onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
            String fileName = defaultPrefs.getString("name", "N/A");
            String folderName = defaultPrefs.getString("uId", "N/A");
            String fullError = Log.getStackTraceString(e);
            errorLogger.pushError(fullError, folderName, fileName, requestQueue);
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On phones the screen is locked to portrait. setupViews runs 100 ms later on the main
        // thread via a Handler, and until then the buttons have no listeners.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.questionaire_screen );
        getSupportActionBar().hide();
        // The isTablet boolean resource decides which device class this is.
        if(!getResources().getBoolean(R.bool.isTablet)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isPhone = true;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setupViews();
            }
        }, 100);

    }

    /**
     * Reads the stored user details and question JSON, wires every button, and then either renders
     * the questions or leaves at once when none are assigned. It must run before any button or
     * submit path, because those rely on prefsHelper, errorLogger and the preference editors set
     * here.
     */
    public void setupViews ( ) {
        this.prefsHelper = PreferenceManager2.getInstance(this);
        prefsHelper.scheduleCheckoutAlarm(this);
        questions = new ArrayList<>();
        this.inflater = LayoutInflater.from(this);
        // Registers this activity in ProductCatalog's static currentActivity field.
        ProductCatalog.currentActivity = QuestionaireScreen.this;
        linearLayout = findViewById(R.id.mainView);
        intent = getIntent();

        RadioGroup simpleradiogroup=(RadioGroup) findViewById(R.id.radioSex);

        maleRadio = findViewById(R.id.radioMale);
        femaleRadio = findViewById(R.id.radioFemale);

        errorLogger = new ServerApi();
        // In this class the queue is used only to send error reports through errorLogger.
        requestQueue = Volley.newRequestQueue(this);
        shemaleRadio = findViewById(R.id.radioShemale);

        progressView = findViewById(R.id.progress_view);
        progressView.bringToFront();
        progressView.setVisibility(View.INVISIBLE);
        // Default-locale date and time captured once at setup; the restock button passes it as the
        // "time" extra.
        timeStamp = DateFormat.getDateTimeInstance().format(new Date());

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        defaultPrefsEditor = defaultPrefs.edit();
        // The "test" preferences hold the "check" flag, which each hand-off path resets to false.
        testPrefs = getSharedPreferences("test", MODE_PRIVATE);
        testPrefsEditor = testPrefs.edit();

        userName = defaultPrefs.getString("name", "N/A");
        String userPassword = defaultPrefs.getString("password", "N/A");
        userId = defaultPrefs.getString("uId", "N/A");
        userCity = defaultPrefs.getString("city", "N/A");
        userStore = defaultPrefs.getString("store", "N/A");
        String Msgtime = defaultPrefs.getString("RestockMsgTime", "N/A");

        resStockButton = findViewById(R.id.ResStock);
        dayStartButton = findViewById(R.id.dayStart);
        questionaireButton = findViewById(R.id.questionaire);
        backButton = findViewById(R.id.backBtn);
        submitButton = findViewById(R.id.submitBtn);

        toolbar = findViewById(R.id.toolbar);
        headerText = findViewById(R.id.textHeader);
        mainText = findViewById(R.id.mainTxt);
        mainText2 = findViewById(R.id.mainTxt2);

        toolbar.bringToFront();
        headerText.bringToFront();
        resStockButton.bringToFront();
        dayStartButton.bringToFront();

        Typeface.createFromAsset(getAssets(), "fonts/nexa_webfont.ttf");
        typeface = Typeface.createFromAsset(getAssets(), "fonts/nexa_bold.ttf");

        headerText.setTypeface(typeface);
        resStockButton.setTypeface(typeface);
        dayStartButton.setTypeface(typeface);
        questionaireButton.setTypeface(typeface);
        mainText.setTypeface(typeface);
        mainText2.setTypeface(typeface);
        backButton.setTypeface(typeface);
        submitButton.setTypeface(typeface);

        femaleRadio.setTypeface(typeface);
        maleRadio.setTypeface(typeface);
        shemaleRadio.setTypeface(typeface);


        String questionnaire;
        // Only the exact string "True" selects the BA survey; the default "false" and any other
        // casing fall through to the intent's type.
        isBASurvey = prefsHelper.surveyPrefs.getString("isFromBASurvey","false");
        if(isBASurvey.equals("True")){
            questionnaire = prefsHelper.questionPrefs.getString("baQuestions", "N/A");
            headerText.setText("BA QUESTIONAIRE");
        }
        else {
            // The launching intent must carry a "type" extra here, because a missing one makes
            // getStringExtra return null and the equals call throw. "non" picks the non-productive
            // list and any other value picks the productive list.
            if (intent.getStringExtra("type").equals("non")) {
                questionnaire = prefsHelper.questionPrefs.getString("nonProductiveQuestions", "N/A");
            } else {
                questionnaire = prefsHelper.questionPrefs.getString("productiveQuestions", "N/A");
            }
        }

        // An empty string, a missing list ("N/A") or an empty JSON array means there is nothing to
        // ask, so the screen routes onward without rendering.
        if (TextUtils.isEmpty(questionnaire) || questionnaire.equals("N/A") || questionnaire.equals("[]")) {
            Toast.makeText(this, "No Questions is assigned.", Toast.LENGTH_SHORT).show();
            Intent skuIntent = null;

            if(!isBASurvey.equals("True"))
            {
                // Non-productive visits just close; productive ones go to CustomerScreen with
                // CLEAR_TOP, so activities above an existing CustomerScreen are removed.
                if(intent.getStringExtra("type").equals("non"))
                {
                    finish();
                }
                else
                {
                    skuIntent = new Intent(this,CustomerScreen.class);
                    skuIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(skuIntent);

                    finish();
                }

            }else {

                // BA routing depends on two module flags compared without case. Both "false" gives
                // the add-item screen for the device class, and a "true" price flag gives the
                // price range screen. A lone "true" competitor flag gives the competitor screen,
                // and any other mix, such as "yes" with "false", falls to the price range screen.
                String isPriceSurvey = prefsHelper.modulePrefs.getString("ProductPriceWithRangeScreen","false");
                String isCompetitorSurvey = prefsHelper.modulePrefs.getString("CompetitorPriceScreen","false");
                if(isPriceSurvey.equalsIgnoreCase("false")&&isCompetitorSurvey.equalsIgnoreCase("false")){
                    if(isPhone){
                        skuIntent = new Intent(this, ResAddItemScreenMob.class);
                    }else{
                        skuIntent = new Intent(this, ResAddItemScreen.class);
                    }
                }
                else if(isPriceSurvey.equalsIgnoreCase("true")&&isCompetitorSurvey.equalsIgnoreCase("true")){
                    skuIntent = new Intent(this, ProductPriceWithRangeScreen.class);
                }
                else if(isPriceSurvey.equalsIgnoreCase("true")){
                    skuIntent = new Intent(this, ProductPriceWithRangeScreen.class);
                }
                else if(isCompetitorSurvey.equalsIgnoreCase("true")){
                    skuIntent = new Intent(this, CompetitorPriceScreen.class);
                }
                else
                {
                    skuIntent = new Intent(this, ProductPriceWithRangeScreen.class);
                }


                // Extras are copied from this screen's own intent, so it must have been started
                // with extras, because getExtras returns null otherwise.
                Bundle b = getIntent().getExtras();


                skuIntent.putExtra("name", b.getString("name"));
                skuIntent.putExtra("uId", b.getString("uId"));
                skuIntent.putExtra("time", b.getString("time"));
                skuIntent.putExtra("city", b.getString("city"));
                skuIntent.putExtra("store", b.getString("store"));

                // Records the hand-off time and clears the "check" flag before leaving, the same
                // steps the restock button and a BA submit perform.
                defaultPrefsEditor.putString("RestockMsgTime", new Date().toString());
                defaultPrefsEditor.commit();
                testPrefsEditor.putBoolean("check", false);
                testPrefsEditor.commit();
                testPrefsEditor.apply();
                startActivity(skuIntent);

                finish();
            }

        } else {
            Gson gson = new Gson();
            // A TypeToken keeps the generic element type, which Gson needs to build ReportEntry
            // objects instead of generic maps.
            Type type = new TypeToken<ArrayList<ReportEntry>>() {}.getType();
            ArrayList<ReportEntry> storedQuestions = gson.fromJson(questionnaire, type);
            questions = storedQuestions;
            showQuestions(storedQuestions);
        }

        // Restock opens the price range screen with user details read from default preferences and
        // the setup timestamp, then closes this screen.
        resStockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dayStartButton.setEnabled(false);
                resStockButton.setEnabled(false);
                Intent resStockIntent = new Intent(QuestionaireScreen.this, ProductPriceWithRangeScreen.class);
                resStockIntent.putExtra("name", userName);
                resStockIntent.putExtra("uId", userId);
                resStockIntent.putExtra("time", timeStamp);
                resStockIntent.putExtra("city", userCity);
                resStockIntent.putExtra("store", userStore);

                defaultPrefsEditor.putString("RestockMsgTime", new Date().toString());
                defaultPrefsEditor.commit();
                testPrefsEditor.putBoolean("check", false);
                testPrefsEditor.commit();
                testPrefsEditor.apply();
                startActivity(resStockIntent);
                resStockButton.setEnabled(true);
                dayStartButton.setEnabled(true);

                finish();
            }
        });

        // Opens DayStartAddItemScreen with no extras and keeps this screen on the back stack.
        dayStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resStockButton.setEnabled(false);
                dayStartButton.setEnabled(false);
                Intent dayStartIntent = new Intent(QuestionaireScreen.this, DayStartAddItemScreen.class);
                dayStartButton.setEnabled(true);
                resStockButton.setEnabled(true);
                startActivity(dayStartIntent);
            }
        });

        // Starts DayStartAddItemScreen with no extras, the same target as the day start button.
        questionaireButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resStockButton.setEnabled(false);
                dayStartButton.setEnabled(false);
                Intent dayStartIntent = new Intent(QuestionaireScreen.this, DayStartAddItemScreen.class);
                dayStartButton.setEnabled(true);
                resStockButton.setEnabled(true);
                startActivity(dayStartIntent);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new LocationHelper is made on each submit; its location is checked later,
                // before anything is saved.
                locationHelper = new LocationHelper(QuestionaireScreen.this);
                progressView.startAnimation();
                progressView.setVisibility(View.VISIBLE);
                // collectAnswers fills answers and isComplete synchronously, so both are ready for
                // the check that follows.
                collectAnswers();

                if (isComplete) {
                    // This local shadows the field: it uses MEDIUM styles in Locale.US, so stored
                    // records share one format whatever the device language.
                    String timeStamp = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date());
                    Date now = new Date();
                    // Full month name in the device's default locale; the year comes from the
                    // default Calendar.
                    String month = new SimpleDateFormat("MMMM").format(now);
                    String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));

                    try {
                        JSONObject allAnswers = new JSONObject();
                        allAnswers.put("answers", answers);
                        allAnswers.put("editorName", userName);
                        allAnswers.put("time", timeStamp);
                        allAnswers.put("editorUId", userId);
                        allAnswers.put("editorCity", userCity);
                        allAnswers.put("editorStore", userStore);
                        allAnswers.put("month", month);
                        allAnswers.put("year", year);
                        // BA surveys have no customer, so the customer fields are "-" and the
                        // phone comes from the stored contact number; other surveys take these
                        // fields from the launching intent.
                        if(isBASurvey.equals("True")){
                            allAnswers.put("customername","-");
                            allAnswers.put("phone",prefsHelper.contactPrefs.getString("contactNo","-"));
                            allAnswers.put("selectedAge", "-");
                            allAnswers.put("selectedGender", "-");
                            allAnswers.put("selectedArea", "-");
                        }else{

                            allAnswers.put("customername",intent.getStringExtra("customername"));
                            allAnswers.put("phone",intent.getStringExtra("phone"));
                            allAnswers.put("selectedAge",intent.getStringExtra("selectedAge"));
                            allAnswers.put("selectedGender",intent.getStringExtra("selectedGender"));
                            allAnswers.put("selectedArea",intent.getStringExtra("selectedArea"));
                        }

                        // conversion labels the record "BA-Survey", otherwise "non-productive"
                        // when type is "non", otherwise "productive".
                        allAnswers.put("conversion", isBASurvey.equals("True") ? "BA-Survey" :  intent.getStringExtra("type").equals("non") ? "non-productive" : "productive");

                        // Nothing is saved without a location; the user is asked to enable
                        // location services and can submit again.
                        if (locationHelper.getLocation() != null) {
                            String latitude = String.valueOf(locationHelper.getLatitude());
                            String longitude = String.valueOf(locationHelper.getLongitude());
                            allAnswers.put("longitude", longitude);
                            allAnswers.put("latitude", latitude);
                            Date currentTime = new Date();
                            System.out.println("Current time => " + currentTime);

                            // The "hh:mm a" pattern gives a 12-hour time with a marker, so 15:07
                            // is stored as "03:07 PM" in an English locale; the date pattern uses
                            // day, short month name and four-digit year.
                            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
                            String currentDateTimeString = timeFormat.format(currentTime);

                            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
                            String formattedDate = dateFormat.format(currentTime);

                            System.out.println("currentDateTimeString => " + currentDateTimeString);
                            System.out.println("formattedDate => " + formattedDate);
                            prefsHelper.timeEditor.putString("time", currentDateTimeString);
                            prefsHelper.timeEditor.putString("date", formattedDate);
                            String ts = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date());
                            prefsHelper.timeEditor.putString("dateTime", ts);
                            prefsHelper.timeEditor.commit();
                            prefsHelper.timeEditor.apply();

                            // The record is written to the local database first; the broadcast to
                            // QuestionReciever is sent only when prefsHelper reports a network.
                            TapalDatabaseHelper db = new TapalDatabaseHelper(QuestionaireScreen.this);
                            if (db.insertQuestion(allAnswers)) {
                                Toast.makeText(QuestionaireScreen.this, "Question saved sucessfully ", Toast.LENGTH_SHORT).show();
                            }
                            if (prefsHelper.isNetworkAvailable()) {
                                Intent questionIntent = new Intent(QuestionaireScreen.this, QuestionReciever.class);
                                sendBroadcast(questionIntent);
                            }
                            // After saving, routing mirrors the empty-list case in setupViews: BA
                            // surveys go to the screen chosen by the module flags, non-productive
                            // visits close, and productive ones return to CustomerScreen.
                            if(isBASurvey.equals("True")) {

                                Intent skuIntent = null;
                                String isPriceSurvey = prefsHelper.modulePrefs.getString("ProductPriceWithRangeScreen", "false");
                                String isCompetitorSurvey = prefsHelper.modulePrefs.getString("CompetitorPriceScreen", "false");
                                if (isPriceSurvey.equalsIgnoreCase("false") && isCompetitorSurvey.equalsIgnoreCase("false")) {
                                    if(isPhone){
                                        skuIntent = new Intent(QuestionaireScreen.this, ResAddItemScreenMob.class);
                                    }else{
                                        skuIntent = new Intent(QuestionaireScreen.this, ResAddItemScreen.class);
                                    }
                                }
                                else if (isPriceSurvey.equalsIgnoreCase("true") && isCompetitorSurvey.equalsIgnoreCase("true")) {
                                    skuIntent = new Intent(QuestionaireScreen.this, ProductPriceWithRangeScreen.class);
                                } else if (isPriceSurvey.equalsIgnoreCase("true")) {
                                    skuIntent = new Intent(QuestionaireScreen.this, ProductPriceWithRangeScreen.class);
                                } else if (isCompetitorSurvey.equalsIgnoreCase("true")) {
                                    skuIntent = new Intent(QuestionaireScreen.this, CompetitorPriceScreen.class);
                                } else {
                                    skuIntent = new Intent(QuestionaireScreen.this, ProductPriceWithRangeScreen.class);
                                }


                                Bundle b = getIntent().getExtras();


                                skuIntent.putExtra("name", b.getString("name"));
                                skuIntent.putExtra("uId", b.getString("uId"));
                                skuIntent.putExtra("time", b.getString("time"));
                                skuIntent.putExtra("city", b.getString("city"));
                                skuIntent.putExtra("store", b.getString("store"));

                                defaultPrefsEditor.putString("RestockMsgTime", new Date().toString());
                                defaultPrefsEditor.commit();
                                testPrefsEditor.putBoolean("check", false);
                                testPrefsEditor.commit();
                                testPrefsEditor.apply();
                                startActivity(skuIntent);

                                finish();
                            }else{
                                if(intent.getStringExtra("type").equals("non"))
                                {
                                    finish();
                                }
                                else {
                                    Intent customerIntent = new Intent(QuestionaireScreen.this, CustomerScreen.class);
                                    customerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(customerIntent);
                                    finish();
                                }
                            }
                        } else {
                            Toast.makeText(QuestionaireScreen.this, "Please enable location services.", Toast.LENGTH_SHORT).show();

                            submitButton.setEnabled(true);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        String fileName = defaultPrefs.getString("name", "N/A");
                        String folderName = defaultPrefs.getString("uId", "N/A");
                        String fullError = Log.getStackTraceString(e);
                        errorLogger.pushError(fullError, folderName, fileName, requestQueue);
                    }
                } else {
                    // Shown when collectAnswers found an unanswered single or multiple choice
                    // question; nothing is saved.
                    Toast.makeText(QuestionaireScreen.this, "Please complete your questionaire", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Applies the typeface to the first option1 and option2 views that the activity's
        // findViewById finds.
        CheckBox check1 = findViewById(R.id.option1);
        CheckBox check2 = findViewById(R.id.option2);
        check1.setTypeface(typeface);
        check2.setTypeface(typeface);

    }

    /**
     * Clears the container and adds one question_item row per entry, in list order, and each row's
     * id and type TextViews carry the entry's code and type code for collectAnswers. Types 1 and 2
     * get their options built at runtime from getOptions, while any other type reuses the row's
     * two fixed checkboxes.
     */
    public void showQuestions(ArrayList<ReportEntry> storedQuestions) {
        try {
            linearLayout.removeAllViews();

            linearLayout.bringToFront();
            // Shared by all questions; only single and multiple choice questions create a new group
            RadioGroup rg = null;

            for (int i = 0; i < storedQuestions.size(); i++) {
                View view = this.inflater.inflate(R.layout.question_item, null);
                TextView tvCode = view.findViewById(R.id.id);
                TextView tvType = view.findViewById(R.id.type);
                TextView mainTxt = view.findViewById(R.id.mainTxt);
                TextView check = view.findViewById(R.id.check);
                RadioGroup radioGroup = view.findViewById(R.id.radioSex);
                RadioButton radioMale = view.findViewById(R.id.radioMale);
                RadioButton radioFemale = view.findViewById(R.id.radioFemale);
                RadioButton radioShemale =  view.findViewById(R.id.radioShemale);
                CheckBox option1 =  view.findViewById(R.id.option1);
                CheckBox option2 = view.findViewById(R.id.option2);

                LinearLayout radioGRContainer = view.findViewById(R.id.rad);
                LinearLayout check1 = view.findViewById(R.id.check1);
                LinearLayout check2 = view.findViewById(R.id.check2);


                mainTxt.setTypeface(typeface);
                option1.setTypeface(typeface);
                option2.setTypeface(typeface);
                radioFemale.setTypeface(typeface);
                radioMale.setTypeface(typeface);
                radioShemale.setTypeface(typeface);

                tvCode.setText(storedQuestions.get(i).getCode());
                // getName holds the type code ("1", "2" or other) that both this method and
                // collectAnswers switch on.
                tvType.setText(storedQuestions.get(i).getName());
                // An entry with order 3 and description "Do you drink tea?" shows "Q3. Do you
                // drink tea?".
                mainTxt.setText("Q" + storedQuestions.get(i).getOrder() + ". " + storedQuestions.get(i).getDescription());

                    if(storedQuestions.get(i).getName().equals("1") || storedQuestions.get(i).getName().equals("2") ) {
                        // INVISIBLE hides the layout's fixed radio group but keeps its space.
                        radioGroup.setVisibility(View.INVISIBLE);

                        int radioButtonsQuantity = storedQuestions.get(i).getOptions().length;
                        RadioButton[] rb = new RadioButton[radioButtonsQuantity];
                        // The rad container is emptied so that it holds only the generated
                        // options.
                        radioGRContainer.removeAllViews();



                        rg = new RadioGroup(this);
                        rg.setOrientation(LinearLayout.VERTICAL);


                        for (int j = 0; j < radioButtonsQuantity; j++) {
                            if(storedQuestions.get(i).getName().equals("1")) {

                                // Empty option strings are skipped, but ids still use the option
                                // index, so options ["A", "", "C"] yield ids 0 and 2.
                                if (!"".equals(storedQuestions.get(i).getOptions()[j])) {
                                    rb[j] = new RadioButton(this);
                                    rb[j].setText(storedQuestions.get(i).getOptions()[j]);

                                    rb[j].setId(j);
                                    rb[j].setHighlightColor(Color.parseColor("#ffffff"));
                                    rb[j].setTextColor(Color.parseColor("#ffffff"));
                                    if (!isPhone) {
                                        // Tablets use the _10sdp dimension as a pixel size; phones
                                        // keep the default text size.
                                        rb[j].setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimensionPixelSize(R.dimen._10sdp));
                                    }
                                    rb[j].setTypeface(typeface);
                                    rb[j].setButtonTintList(ColorStateList.valueOf(Color.parseColor("#ED1428")));
                                    rg.addView(rb[j]);
                                }
                            }
                            else if (storedQuestions.get(i).getName().equals("2")){
                                if (!"".equals(storedQuestions.get(i).getOptions()[j])) {

                                    // Type 2 checkboxes go straight into the container, which is
                                    // what lets collectAnswers cast each child to CheckBox.
                                    CheckBox cb = new CheckBox(this);
                                    cb.setId(j);
                                    cb.setHighlightColor(Color.parseColor("#ffffff"));
                                    if (!isPhone) {
                                        cb.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimensionPixelSize(R.dimen._10sdp));
                                    }
                                    cb.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#ED1428")));
                                    cb.setTextColor(Color.parseColor("#ffffff"));
                                    cb.setTypeface(typeface);
                                    cb.setText(storedQuestions.get(i).getOptions()[j]);
                                    radioGRContainer.addView(cb);

                                }
                            }
                        }
                        // Type 1 adds one RadioGroup child that holds all the buttons, so only one
                        // of them can be checked at a time.
                        if(storedQuestions.get(i).getName().equals("1")) {
                            radioGRContainer.addView(rg);
                        }

                    }
                    else {
                        // Other types need at least two options, since indexes 0 and 1 are read
                        // directly.
                        option1.setText(storedQuestions.get(i).getOptions()[0]);
                        option2.setText(storedQuestions.get(i).getOptions()[1]);
                        check1.setVisibility(View.VISIBLE);
                        check2.setVisibility(View.VISIBLE);
                    }


                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        RadioButton radio = (RadioButton) QuestionaireScreen.this.findViewById(checkedId);
                    }
                });
                // The layout's fixed radio buttons write their label into the row's check TextView
                // on every change of checked state.
                radioMale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        check.setText(buttonView.getText());
                    }
                });
                radioFemale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        check.setText(buttonView.getText());
                    }
                });
                radioShemale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        check.setText(buttonView.getText());
                    }
                });
                // For type 1, this listener finds the button whose id matches checkedId and copies
                // its label into the row's check TextView, which collectAnswers reads as the
                // answer. The check view is captured per iteration, so each group writes only to
                // its own row.
                if (storedQuestions.get(i).getName().equals("1")) rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                ArrayList<String> list = new ArrayList<String>();
                                for(int j = 0; j < group.getChildCount(); j++){
                                    RadioButton rb = ((RadioButton)group.getChildAt(j));
                                    if (rb.getId() == checkedId  ) {
                                        String option = rb.getText().toString();
                                        list.add(option);
                                        check.setText(option);
                                        return;
                                    }
                                }
                            }
                        });

                option1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton checkBox1, boolean isChecked) {
                    }
                });
                option2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton checkBox2, boolean isChecked) {
                    }
                });
                // Rows are appended in list order, which is also the order in which collectAnswers
                // reports answers.
                linearLayout.addView(view);
            }


        } catch (Exception e) {
            // Rendering errors are reported with the stack trace, and rows added before the
            // failure stay on screen.
            e.printStackTrace();
            String fileName = defaultPrefs.getString("name", "N/A");
            String folderName = defaultPrefs.getString("uId", "N/A");
            String fullError = Log.getStackTraceString(e);
            errorLogger.pushError(fullError, folderName, fileName, requestQueue);
        }
    }



}
