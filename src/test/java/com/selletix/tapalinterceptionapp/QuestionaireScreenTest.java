/*
 * Covers the questionnaire screen in three uses: after a productive order, for a non-productive
 * customer from the hub, and as the BA survey in the check-in chain. The isFromBASurvey survey
 * preference and the intent extras decide which question set is shown, which conversion is stored
 * and where the screen goes next. Answers are checked for completeness and stored as one question
 * row; a productive row is later uploaded to survey-sync/CustomerSurvey and then removed. The
 * helpers find questions by position in mainView and options by label, whether they are radio
 * buttons or check boxes.
 */
package com.selletix.tapalinterceptionapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selletix.tapalinterceptionapp.Helper.PreferenceManager2;
import com.selletix.tapalinterceptionapp.Helper.TapalDatabaseHelper;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuestionaireScreenTest {

    @Before
    public void setUp() {
        Host.device();
        Host.gpsAt(31.5205, 74.3588);
        stub.BackendStub.reset();
    }
    /** The questionnaire as AddItemScreenMob opens it after a productive order (ProductiveQuestionnaire module on). */
    private static QuestionaireScreen afterProductiveOrder() {
        // The surveyEditor change is committed before the screen is built, so the screen reads
        // "false" and stays off the BA-survey path.
        PreferenceManager2 prefs = PreferenceManager2.getInstance(Host.app());
        prefs.surveyEditor.putString("isFromBASurvey", "false");
        prefs.surveyEditor.commit();
        Intent intent = new Intent(Host.app(), QuestionaireScreen.class)
                .putExtra("type", "prod").putExtra("customername", "Sana Malik").putExtra("phone", "03211112222")
                .putExtra("selectedAge", "25-34").putExtra("selectedGender", "Female").putExtra("selectedArea", "Gulberg")
                .putExtra("isFromAddScreen", "True");
        QuestionaireScreen screen = Robolectric.buildActivity(QuestionaireScreen.class, intent).setup().get();
        // Host.run(300) comes before any question view is read.
        Host.run(300);
        return screen;
    }

    private static View question(QuestionaireScreen screen, int index) {
        // Questions are the direct children of mainView, in display order.
        return ((LinearLayout) screen.findViewById(R.id.mainView)).getChildAt(index);
    }

    /** Clicks the option with the given label among the question's choices (radio buttons or check boxes). */
    private static void pick(View question, String label) {
        CompoundButton option = option(question.findViewById(R.id.rad), label);
        if (option == null) {
            // A label that is not offered fails the test instead of leaving the question
            // unanswered.
            throw new AssertionError(label + " is not offered");
        }
        option.performClick();
    }

    private static CompoundButton option(View view, String label) {
        // getText returns a CharSequence, so contentEquals compares its characters with the label.
        if (view instanceof CompoundButton && label.contentEquals(((CompoundButton) view).getText())) {
            return (CompoundButton) view;
        }
        // Depth-first search through nested groups: the first match in child order wins, and null
        // means no option carries that label.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CompoundButton found = option(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(View question) {
        return ((TextView) question.findViewById(R.id.mainTxt)).getText().toString();
    }
    @Test
    public void productiveQuestionnaireIsAnsweredSavedAndUploaded() throws Exception {
        Host.logIn("ali", "ali123");
        QuestionaireScreen screen = afterProductiveOrder();
        // Exactly two questions are shown on this path.
        assertEquals(2, ((LinearLayout) screen.findViewById(R.id.mainView)).getChildCount());
        assertEquals("Q1. Why did you choose this brand?", text(question(screen, 0)));
        assertEquals("Q2. Which teas do you also use at home?", text(question(screen, 1)));
        pick(question(screen, 0), "Price");
        pick(question(screen, 1), "Tapal Danedar");
        // Q2 accepts more than one answer, so both picks stay checked.
        pick(question(screen, 1), "Vital Tea");
        screen.findViewById(R.id.submitBtn).performClick();

        assertEquals("Question saved sucessfully ", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(CustomerScreen.class.getName(), next.getComponent().getClassName());
        // CLEAR_TOP brings back the hub and clears the activities above it instead of stacking a
        // new hub.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(screen.isFinishing());
        TapalDatabaseHelper db = new TapalDatabaseHelper(Host.app());
        List<JSONObject> rows = db.getQuestions();
        assertEquals(1, rows.size());
        // The row is saved locally first, tagged as productive.
        assertEquals("productive", rows.get(0).getString("conversion"));

        // The upload runs later: the loop waits, with a limit of 20000, until the backend has the
        // survey and the local row has been deleted.
        assertTrue(Host.runUntil(() -> !stub.BackendStub.received("survey-sync/CustomerSurvey").isEmpty() && db.getQuestions().isEmpty(), 20000));
        JsonObject sent = JsonParser.parseString(stub.BackendStub.received("survey-sync/CustomerSurvey").get(0)).getAsJsonObject().getAsJsonObject("data");
        assertEquals("productive", sent.get("conversion").getAsString());
        // userid, store and xcoordinate are not among the intent extras; they come from the
        // logged-in session and the GPS fix.
        assertEquals("U1001", sent.get("userid").getAsString());
        assertEquals("Sana Malik", sent.get("customername").getAsString());
        assertEquals("03211112222", sent.get("phone").getAsString());
        assertEquals("Gulberg", sent.get("area").getAsString());
        assertEquals("Imtiaz_Lahore", sent.get("store").getAsString());
        assertEquals("31.5205", sent.get("xcoordinate").getAsString());
        // answers is a JSON string inside data, so it is parsed again; each entry pairs a question
        // id with its answer.
        JsonArray answers = JsonParser.parseString(sent.get("answers").getAsString()).getAsJsonArray();
        assertEquals("q101", answers.get(0).getAsJsonObject().get("questionID").getAsString());
        assertEquals("Price", answers.get(0).getAsJsonObject().get("answer").getAsString());
        assertEquals("q102", answers.get(1).getAsJsonObject().get("questionID").getAsString());
        // The two checked options are sent as one string joined by a semicolon.
        assertEquals("Tapal Danedar;Vital Tea", answers.get(1).getAsJsonObject().get("answer").getAsString());
    }

    @Test
    public void unansweredQuestionBlocksTheSubmit() {
        Host.logIn("ali", "ali123");
        QuestionaireScreen screen = afterProductiveOrder();
        pick(question(screen, 0), "Taste");
        screen.findViewById(R.id.submitBtn).performClick();

        // With only Q1 answered the submit is refused: the screen stays open, starts nothing and
        // stores no row.
        assertEquals("Please complete your questionaire", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertTrue(new TapalDatabaseHelper(Host.app()).getQuestions().isEmpty());
    }

    @Test
    @Config(qualifiers = "sw600dp-xhdpi")
    public void onADenseTabletTheOptionsAreAtTheirDimensionSize() {
        Host.logIn("ali", "ali123");
        QuestionaireScreen screen = afterProductiveOrder();
        float size = screen.getResources().getDimensionPixelSize(R.dimen._10sdp);
        // Option text must match the _10sdp dimension in pixels to within half a pixel, for a
        // radio option and for a check box alike.
        assertEquals(size, option(question(screen, 0).findViewById(R.id.rad), "Price").getTextSize(), 0.5f);
        assertEquals(size, option(question(screen, 1).findViewById(R.id.rad), "Vital Tea").getTextSize(), 0.5f);
    }

    @Test
    public void nonProductiveCustomerFromTheHubAnswersTheNonProductiveQuestions() throws Exception {
        Host.logIn("ali", "ali123");
        // The hub is built directly; the name and phone typed here are what end up in the saved
        // row.
        CustomerScreen hub = Robolectric.buildActivity(CustomerScreen.class).setup().get();
        ((EditText) hub.findViewById(R.id.customerName)).setText("Omer Khan");
        ((EditText) hub.findViewById(R.id.customerPhone)).setText("03335556666");
        hub.findViewById(R.id.nonProductiveBtn).performClick();
        QuestionaireScreen screen = Host.next(QuestionaireScreen.class);
        Host.run(300);
        assertEquals("Q1. Why did you not buy today?", text(question(screen, 0)));
        pick(question(screen, 0), "Brand loyalty");
        // Q2 here is answered with a single option.
        pick(question(screen, 1), "Free sample");
        screen.findViewById(R.id.submitBtn).performClick();

        assertTrue(screen.isFinishing());
        // The screen finishes without starting anything, so the user falls back to the hub
        // underneath.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        List<JSONObject> rows = new TapalDatabaseHelper(Host.app()).getQuestions();
        assertEquals(1, rows.size());
        assertEquals("non-productive", rows.get(0).getString("conversion"));
        assertEquals("Omer Khan", rows.get(0).getString("customername"));
        // answers is stored as text, so the check looks for the answer pair inside it.
        assertTrue(rows.get(0).getString("answers"), rows.get(0).getString("answers").contains("\"answer\":\"Free sample\""));
    }

    @Test
    public void baSurveyAfterCheckInGoesOnToThePriceScreen() throws Exception {
        Host.logIn("ali", "ali123");
        PreferenceManager2 prefs = PreferenceManager2.getInstance(Host.app());
        // With isFromBASurvey "True" and BA_questionaire "Active", the screen shows the BA
        // question set under its own header.
        prefs.surveyEditor.putString("isFromBASurvey", "True");
        prefs.surveyEditor.commit();
        Intent fromCheckIn = new Intent(Host.app(), QuestionaireScreen.class).putExtra("BA_questionaire", "Active")
                .putExtra("name", "ali").putExtra("uId", "U1001").putExtra("time", "Jan 5, 2024 3:07:12 PM")
                .putExtra("city", "Lahore").putExtra("store", "Imtiaz_Lahore");
        QuestionaireScreen screen = Robolectric.buildActivity(QuestionaireScreen.class, fromCheckIn).setup().get();
        Host.run(300);
        assertEquals("BA QUESTIONAIRE", ((TextView) screen.findViewById(R.id.textHeader)).getText().toString());
        assertEquals("Q1. Is the shelf display complete?", text(question(screen, 0)));
        pick(question(screen, 0), "No");
        pick(question(screen, 1), "Wobbler");
        screen.findViewById(R.id.submitBtn).performClick();

        Intent next = shadowOf(Host.app()).getNextStartedActivity();
        // After the BA survey the chain continues to the brand price screen, with the user id and
        // store passed on.
        assertEquals(ProductPriceWithRangeScreen.class.getName(), next.getComponent().getClassName());
        assertEquals("U1001", next.getStringExtra("uId"));
        assertEquals("Imtiaz_Lahore", next.getStringExtra("store"));
        List<JSONObject> rows = new TapalDatabaseHelper(Host.app()).getQuestions();
        assertEquals(1, rows.size());
        assertEquals("BA-Survey", rows.get(0).getString("conversion"));
        // No customer is involved: the name is a dash, and the phone is not one that the intent
        // supplied.
        assertEquals("-", rows.get(0).getString("customername"));
        assertEquals("03001234567", rows.get(0).getString("phone"));
    }
}
