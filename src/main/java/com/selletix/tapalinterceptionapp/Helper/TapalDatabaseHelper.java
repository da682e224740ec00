/*
 * Stores several kinds of field records in a local SQLite database, one table per kind, through an
 * SQLiteOpenHelper at schema version 5 that builds every table in onCreate and rebuilds some of
 * them in onUpgrade. Insert methods turn either a raw string or chosen fields of a JSONObject into
 * one row. Get methods read a capped batch back as strings or JSONObjects that carry each row's
 * id, and that id is the key the matching delete method takes. The currentlyOOS table works
 * differently: it is looked up by store and product and can be emptied in one call. Read failures
 * are caught and logged, and several readers also hand the stack trace to errorReporter with the
 * user name and id kept in default shared preferences.
 */
package com.selletix.tapalinterceptionapp.Helper;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.selletix.tapalinterceptionapp.ServerApi;

import org.json.JSONObject;

/**
 * All database access goes through the inherited getReadableDatabase and getWritableDatabase,
 * which open the file on first use and run onCreate or onUpgrade at that moment. So the first read
 * or write after an install or an app update is the call that builds or changes the tables.
 */
public class TapalDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Used only in the catch blocks of some readers, which pass it a stack trace together with the
     * stored user id, the stored name and requestQueue.
     */
    ServerApi errorReporter;
    /**
     * Default shared preferences of the context; read only for the "name" and "uId" keys, each
     * falling back to "N/A" when unset.
     */
    private SharedPreferences preferences;
    /**
     * Volley queue made once per helper instance and handed to errorReporter.pushError; each new
     * helper instance makes a queue of its own.
     */
    private RequestQueue requestQueue;
    /**
     * File name inside the app's database directory; a different name opens a separate file, which
     * gets onCreate rather than an upgrade of the old one.
     */
    public static final String DATABASE_NAME = "Tapal.db";

    /**
     * Columns of shelf_picture. Several tables reuse the same column strings (images, userID,
     * time, latitude, longitude, type, count); each constant is only used with its own table, so
     * the shared names do not collide.
     */
    public static final String COLUMN_SHELF_PICTURE_ID = "shelf_picture_id";
    public static final String TABLE_SHELF_PICTURE = "shelf_picture";
    public static final String COLUMN_SHELF_PICTURE_ANSWERS = "images";
    public static final String COLUMN_SHELF_PICTURE_USER_ID = "userID";
    public static final String COLUMN_SHELF_PICTURE_TIME = "time";
    public static final String COLUMN_SHELF_PICTURE_LATITUDE = "latitude";
    public static final String COLUMN_SHELF_PICTURE_LONGITUDE = "longitude";
    public static final String COLUMN_SHELF_PICTURE_TYPE = "type";
    public static final String COLUMN_SHELF_PICTURE_COUNT = "count";
    public static final String COLUMN_SHELF_PICTURE_STORENAME = "storename";



    /**
     * Columns of packaging. RANGE is stored in the posters column and COMMENTS in the userFullName
     * column, so the column names differ from the range and comments keys that insertPackaging
     * reads and getPackagings writes.
     */
    public static final String COLUMN_PACKAGING_ID = "package_id";
    public static final String TABLE_PACKAGING = "packaging";
    public static final String COLUMN_PACKAGING_ANSWERS = "images";
    public static final String COLUMN_PACKAGING_USER_ID = "userID";
    public static final String COLUMN_PACKAGING_TIME = "time";
    public static final String COLUMN_PACKAGING_LATITUDE = "latitude";
    public static final String COLUMN_PACKAGING_LONGITUDE = "longitude";
    public static final String COLUMN_PACKAGING_RANGE = "posters";
    public static final String COLUMN_PACKAGING_TYPE = "type";
    public static final String COLUMN_PACKAGING_COUNT= "count";
    public static final String COLUMN_PACKAGING_COMMENTS= "userFullName";


    /**
     * Columns of mir, built from the same column strings as packaging, including range kept in
     * posters and comments kept in userFullName.
     */
    public static final String COLUMN_MIR_ID = "mir_id";
    public static final String TABLE_MIR = "mir";
    public static final String COLUMN_MIR_ANSWERS = "images";
    public static final String COLUMN_MIR_USER_ID = "userID";
    public static final String COLUMN_MIR_TIME = "time";
    public static final String COLUMN_MIR_LATITUDE = "latitude";
    public static final String COLUMN_MIR_LONGITUDE = "longitude";
    public static final String COLUMN_MIR_RANGE = "posters";
    public static final String COLUMN_MIR_TYPE = "type";
    public static final String COLUMN_MIR_COUNT= "count";
    public static final String COLUMN_MIR_COMMENTS= "userFullName";

    /**
     * Columns of logout: a user id, a time string and a coordinate pair for each row.
     */
    public static final String COLUMN_LOGOUT_ID = "logout_id";
    public static final String TABLE_LOGOUT = "logout";
    public static final String COLUMN_LOGOUT_USER_ID = "userID";
    public static final String COLUMN_LOGOUT_TIME = "time";
    public static final String COLUMN_LOGOUT_LATITUDE = "latitude";
    public static final String COLUMN_LOGOUT_LONGITUDE = "longitude";


    /**
     * Columns of question. Many columns hold something other than their name suggests once
     * insertQuestion fills them (editorCity goes to userFullName, selectedGender to
     * touchpoint_latitude, month to type, year to count), and getQuestions reads them back under
     * the JSON keys, so both methods must be changed together.
     */
    public static final String COLUMN_QUESTION_ID = "question_id";
    public static final String COLUMN_QUESTION_USER_ID = "userID";
    public static final String COLUMN_QUESTION_USER_NAME = "userName";
    public static final String COLUMN_QUESTION_TIME = "time";
    public static final String COLUMN_QUESTION_LATITUDE = "latitude";
    public static final String COLUMN_QUESTION_LONGITUDE = "longitude";
    public static final String COLUMN_QUESTION_TOUCHPOINT_NAME = "touchPointName";
    public static final String COLUMN_QUESTION_SERVICE_RSO_NUMBER = "touchPointServingRSONumber";
    public static final String COLUMN_QUESTION_RETAILER_MSISDN = "retailerMSISDN";
    public static final String COLUMN_QUESTION_SERVICE_RSO_NAME = "touchPointServingRSOName";
    public static final String COLUMN_QUESTION_ROUTE_NAME = "routeName";
    public static final String COLUMN_QUESTION_FRANCHISE_ID = "franchiseID";
    public static final String COLUMN_QUESTION_AREA = "area";
    public static final String COLUMN_QUESTION_RETAILER_CONTACT_NUMBER = "retailerContactNumber";
    public static final String COLUMN_QUESTION_SHOP_NAME = "shopName";
    public static final String COLUMN_QUESTION_TOUCHPOINT_CATEGORY = "touchPointCategory";
    public static final String COLUMN_QUESTION_TOUCHPOINT_LATITUDE = "touchpoint_latitude";
    public static final String COLUMN_QUESTION_TOUCHPOINT_LONGITUDE = "touchpoint_longitude";
    public static final String COLUMN_QUESTION_ADDRESS = "address";
    public static final String COLUMN_QUESTION_RETAILER_CODE = "retailerID";
    public static final String COLUMN_QUESTION_ANSWERS = "images";
    public static final String COLUMN_QUESTION_HANGERS = "hangers";
    public static final String COLUMN_QUESTION_BUNTINGS = "buntings";
    public static final String COLUMN_QUESTION_TRADE= "trade";
    public static final String COLUMN_QUESTION_FLYERS = "flyers";
    public static final String COLUMN_QUESTION_POSTERS = "posters";
    public static final String COLUMN_QUESTION_TYPE = "type";
    public static final String COLUMN_QUESTION_COUNT = "count";
    public static final String COLUMN_QUESTION_COMMENTS= "userFullName";
    public static final String TABLE_QUESTION = "question";

    /**
     * The next six tables each hold one opaque text payload per row next to an autoincrement id;
     * the helper never looks inside the string.
     */
    public static final String COLUMN_NONPRODUCTIVE_ID = "_id_nonprod";
    public static final String COLUMN_NONPRODUCTIVE_DATA = "data_nonprod";
    public static final String TABLE_NONPRODUCTIVE = "non_productive";

    public static final String COLUMN_USER_LOCATIONS_ID= "_id_loc";
    public static final String COLUMN_USER_LOCATIONS_DATA= "data_loc";
    public static final String TABLE_USER_LOCATIONS = "user_locations";

    public static final String COLUMN_OUT_OF_STOCK_ID = "_id_out_of_stock";
    public static final String COLUMN_OUT_OF_STOCK_DATA = "data_out_of_stock";
    public static final String TABLE_OUT_OF_STOCK = "out_of_stock";

    public static final String COLUMN_RESTOCK_ID = "_id_restock";
    public static final String COLUMN_RESTOCK_DATA = "data_restock";
    public static final String TABLE_RESTOCK = "restock";

    public static final String COLUMN_DAYSTART_ID = "_id_daystart";
    public static final String COLUMN_DAYSTART_DATA = "data_daystart";
    public static final String TABLE_DAYSTART = "daystart";

    public static final String COLUMN_PRODUCTIVE_ID = "_id_prod";
    public static final String COLUMN_PRODUCTIVE_DATA= "data_prod";
    public static final String TABLE_PRODUCTIVE= "productive";

    /**
     * currentlyOOS rows pair a store and a product with a time string; it is queried by store and
     * product rather than read in capped batches like the payload tables.
     */
    public static final String COLUMN_CURRENTLY_OOS_ID = "_id_currentOOS";
    public static final String COLUMN_CURRENTLY_OOS_PRODUCT = "product_currentlyOOS";
    public static final String COLUMN_CURRENTLY_OOS_TIME = "time_currentlyOOS";
    public static final String COLUMN_CURRENTLY_OOS_STORE= "store_currentlyOOS";
    public static final String TABLE_CURRENTLY_OOS= "currentlyOOS";

    /**
     * Version 5 is passed to SQLiteOpenHelper: an existing database with a lower stored version
     * gets onUpgrade on its next open, and a device with no file gets onCreate.
     */
    public TapalDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 5);
        // Logs where the database file lives on this device.
        Log.d("Path","---->"+context.getDatabasePath(DATABASE_NAME));
        errorReporter = new ServerApi();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit();
        requestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Adds one store and product pair with its time. Nothing prevents the same pair being added
     * twice; getCurrentlyOOSIds then returns both rows under their own ids. True is returned once
     * insert has been called; the row id that insert hands back is not looked at.
     */
    public boolean insertCurrentlyOOS(String store, String product, String date){
        SQLiteDatabase db = this.getWritableDatabase();
        Log.d("DBHelper","insertRowInCurrentlyOOS: Inserting in CurrentlyOOS");
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_CURRENTLY_OOS_STORE, store);
        contentValues.put(COLUMN_CURRENTLY_OOS_PRODUCT, product);
        contentValues.put(COLUMN_CURRENTLY_OOS_TIME, date);
        db.insert(TABLE_CURRENTLY_OOS, null, contentValues);
        return true;
    }
    /**
     * Queues one raw daystart payload exactly as given; the data column has no not-null
     * constraint, so a null string is stored as SQL NULL.
     */
    public boolean insertDayStart(String data){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_DAYSTART_DATA, data);
        db.insert(TABLE_DAYSTART, null, contentValues);
        return true;
    }

    /**
     * Same single-payload pattern as insertDayStart, for user_locations; the string is whatever
     * the caller built.
     */
    public boolean insertUserLocation(String data){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_USER_LOCATIONS_DATA, data);
        db.insert(TABLE_USER_LOCATIONS, null, contentValues);
        return true;
    }

    /**
     * Reads the keys userId, time, longitude and latitude from details; getString throws
     * JSONException for a missing key, and the catch turns that into false. All four reads come
     * before insert, so a missing key leaves no partial row behind.
     */
    public boolean insertLogout(JSONObject details){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_LOGOUT_USER_ID, details.getString("userId"));
            contentValues.put(COLUMN_LOGOUT_TIME, details.getString("time"));
            contentValues.put(COLUMN_LOGOUT_LONGITUDE, details.getString("longitude"));
            contentValues.put(COLUMN_LOGOUT_LATITUDE, details.getString("latitude"));
            db.insert(TABLE_LOGOUT, null, contentValues);
            return true;
        }
        catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Takes editorUId, longitude, latitude, time, image, comments and range from details, while
     * type and count are always filled with "-". As in insertLogout, a missing key throws before
     * insert, so false comes back with nothing written.
     */
    public boolean insertMir(JSONObject details){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_MIR_USER_ID, details.getString("editorUId"));
            contentValues.put(COLUMN_MIR_LONGITUDE, details.getString("longitude"));
            contentValues.put(COLUMN_MIR_LATITUDE, details.getString("latitude"));
            contentValues.put(COLUMN_MIR_TIME, details.getString("time"));
            // The image string goes into the images column declared blob; SQLite keeps a bound
            // string as text there, and getMirs reads it back with getString.
            contentValues.put(COLUMN_MIR_ANSWERS, details.getString("image"));
            contentValues.put(COLUMN_MIR_COMMENTS, details.getString("comments"));
            contentValues.put(COLUMN_MIR_RANGE, details.getString("range"));
            contentValues.put(COLUMN_MIR_TYPE, "-");
            contentValues.put(COLUMN_MIR_COUNT, "-");
            db.insert(TABLE_MIR, null, contentValues);
            return true;
        }
        catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Stores one raw payload in non_productive.
     */
    public boolean insertNonProductive(String data){
        SQLiteDatabase db = this.getWritableDatabase();
        // Logs the open database's version, which is 5 once onCreate or onUpgrade has finished
        // during getWritableDatabase.
        Log.d("Path--","--"+db.getVersion());
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_NONPRODUCTIVE_DATA, data);
        db.insert(TABLE_NONPRODUCTIVE, null, contentValues);
        return true;
    }
    /**
     * Same single-payload insert for out_of_stock.
     */
    public boolean insertOutOfStock(String data){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_OUT_OF_STOCK_DATA, data);
        db.insert(TABLE_OUT_OF_STOCK, null, contentValues);
        return true;
    }

    /**
     * Same keys and "-" defaults as insertMir but written to packaging; getPackagings reads back
     * the same set of columns, so a key added here needs a matching read there.
     */
    public boolean insertPackaging(JSONObject details){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_PACKAGING_USER_ID, details.getString("editorUId"));
            contentValues.put(COLUMN_PACKAGING_LONGITUDE, details.getString("longitude"));
            contentValues.put(COLUMN_PACKAGING_LATITUDE, details.getString("latitude"));
            contentValues.put(COLUMN_PACKAGING_TIME, details.getString("time"));
            contentValues.put(COLUMN_PACKAGING_ANSWERS, details.getString("image"));
            contentValues.put(COLUMN_PACKAGING_COMMENTS, details.getString("comments"));
            contentValues.put(COLUMN_PACKAGING_RANGE, details.getString("range"));
            contentValues.put(COLUMN_PACKAGING_TYPE, "-");
            contentValues.put(COLUMN_PACKAGING_COUNT, "-");
            db.insert(TABLE_PACKAGING, null, contentValues);
            return true;
        }
        catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same single-payload insert for productive.
     */
    public boolean insertProductive(String data){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_PRODUCTIVE_DATA, data);
        db.insert(TABLE_PRODUCTIVE, null, contentValues);
        return true;
    }

    /**
     * Fills all 28 non-id columns of question: 16 come from keys of details and the other 12 are
     * set to "-". Every key is read before insert, so a missing one throws JSONException, nothing
     * is written and false is returned.
     */
    public boolean insertQuestion(JSONObject details){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_QUESTION_USER_ID, details.getString("editorUId"));
            contentValues.put(COLUMN_QUESTION_USER_NAME, details.getString("editorName"));
            // editorCity is stored in the userFullName column; getQuestions returns it under the
            // key city.
            contentValues.put(COLUMN_QUESTION_COMMENTS, details.getString("editorCity"));
            contentValues.put(COLUMN_QUESTION_RETAILER_CODE, details.getString("editorStore"));
            // customername lands in retailerContactNumber and phone in retailerMSISDN;
            // getQuestions maps both back to customername and phone.
            contentValues.put(COLUMN_QUESTION_RETAILER_CONTACT_NUMBER, details.getString("customername"));
            contentValues.put(COLUMN_QUESTION_RETAILER_MSISDN, details.getString("phone"));
            contentValues.put(COLUMN_QUESTION_LONGITUDE, details.getString("longitude"));
            contentValues.put(COLUMN_QUESTION_LATITUDE, details.getString("latitude"));
            // selectedAge and selectedGender use the touchPointCategory and touchpoint_latitude
            // columns and come back as age and gender.
            contentValues.put(COLUMN_QUESTION_TOUCHPOINT_CATEGORY, details.getString("selectedAge"));
            contentValues.put(COLUMN_QUESTION_TOUCHPOINT_LATITUDE, details.getString("selectedGender"));
            contentValues.put(COLUMN_QUESTION_TOUCHPOINT_LONGITUDE, "-");
            contentValues.put(COLUMN_QUESTION_SERVICE_RSO_NAME, "-");
            contentValues.put(COLUMN_QUESTION_SERVICE_RSO_NUMBER, "-");
            contentValues.put(COLUMN_QUESTION_TOUCHPOINT_NAME, "-");
            contentValues.put(COLUMN_QUESTION_ROUTE_NAME, "-");
            contentValues.put(COLUMN_QUESTION_AREA, details.getString("selectedArea"));
            contentValues.put(COLUMN_QUESTION_ADDRESS, "-");
            contentValues.put(COLUMN_QUESTION_TIME, details.getString("time"));
            contentValues.put(COLUMN_QUESTION_FRANCHISE_ID, "-");
            contentValues.put(COLUMN_QUESTION_ANSWERS, details.getString("answers"));
            // conversion is kept in shopName and returned under conversion.
            contentValues.put(COLUMN_QUESTION_SHOP_NAME, details.getString("conversion"));
            contentValues.put(COLUMN_QUESTION_HANGERS, "-");
            contentValues.put(COLUMN_QUESTION_FLYERS, "-");
            contentValues.put(COLUMN_QUESTION_TRADE, "-");
            contentValues.put(COLUMN_QUESTION_BUNTINGS, "-");
            contentValues.put(COLUMN_QUESTION_POSTERS, "-");
            // month and year use the type and count columns and are read back under month and
            // year.
            contentValues.put(COLUMN_QUESTION_TYPE, details.getString("month"));
            contentValues.put(COLUMN_QUESTION_COUNT, details.getString("year"));
            db.insert(TABLE_QUESTION, null, contentValues);
            return true;
        }
        catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same single-payload insert for restock.
     */
    public boolean insertRestock(String data){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_RESTOCK_DATA, data);
        db.insert(TABLE_RESTOCK, null, contentValues);
        return true;
    }

    /**
     * Takes editorUId, longitude, latitude, time, image and storename; type and count get "-".
     * There is no comments or range key here, unlike packaging and mir. A missing key returns
     * false before anything is written.
     */
    public boolean insertShelfPicture(JSONObject details){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_SHELF_PICTURE_USER_ID, details.getString("editorUId"));
            contentValues.put(COLUMN_SHELF_PICTURE_LONGITUDE, details.getString("longitude"));
            contentValues.put(COLUMN_SHELF_PICTURE_LATITUDE, details.getString("latitude"));
            contentValues.put(COLUMN_SHELF_PICTURE_TIME, details.getString("time"));
            contentValues.put(COLUMN_SHELF_PICTURE_ANSWERS, details.getString("image"));
            contentValues.put(COLUMN_SHELF_PICTURE_TYPE, "-");
            contentValues.put(COLUMN_SHELF_PICTURE_COUNT, "-");
            contentValues.put(COLUMN_SHELF_PICTURE_STORENAME, details.getString("storename"));
            db.insert(TABLE_SHELF_PICTURE, null, contentValues);
            return true;
        }
        catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * table is used as the table name as given. queryNumEntries returns a long, which is narrowed
     * to int here.
     */
    public int getEntryCount(String table) {
        // Counts every row rather than the capped batch the get methods return: with 25 rows in
        // question this returns 25 while getQuestions still hands back at most 10.
        SQLiteDatabase db = this.getReadableDatabase();
        return  (int)DatabaseUtils.queryNumEntries(db, table);
    }

    /**
     * Removes every currentlyOOS row but keeps the table. With AUTOINCREMENT ids, new rows
     * continue past the highest id ever handed out instead of restarting at 1.
     */
    public void clearCurrentlyOOS(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from "+ TABLE_CURRENTLY_OOS);
        return;
    }


    /**
     * Deletes the row whose id equals id and returns how many rows went: 1 for a present id, 0
     * when it is already gone. Integer.toString unboxes id, so a null id throws
     * NullPointerException to the caller.
     */
    public Integer deleteNonProductive (Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_NONPRODUCTIVE,
                COLUMN_NONPRODUCTIVE_ID + " = ? ",
                new String[]{Integer.toString(id)});
    }

    /**
     * Same single-row delete for currentlyOOS, matching ids as returned by getCurrentlyOOSIds.
     */
    public Integer deleteCurrentlyOOS (Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_CURRENTLY_OOS,
                COLUMN_CURRENTLY_OOS_ID + " = ?",
                new String[]{Integer.toString(id)});
    }

    /**
     * Single-row delete for daystart; ids come from the prefix of the strings getDayStarts
     * returns.
     */
    public Integer deleteDayStart (Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_DAYSTART,
                COLUMN_DAYSTART_ID + " = ? ",
                new String[]{Integer.toString(id)});
    }

    /**
     * Single-row delete for user_locations, keyed like getUserLocations' id prefix.
     */
    public Integer deleteUserLocation (Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_USER_LOCATIONS,
                COLUMN_USER_LOCATIONS_ID + " = ? ",
                new String[]{Integer.toString(id)});
    }

    /**
     * Single-row delete for productive.
     */
    public Integer deleteProductive (Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_PRODUCTIVE,
                COLUMN_PRODUCTIVE_ID + "= ? ",
                new String[]{Integer.toString(id)});
    }

    /**
     * Single-row delete for packaging, keyed by the package_id that getPackagings puts in each
     * JSONObject.
     */
    public Integer deletePackaging (Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_PACKAGING,
                COLUMN_PACKAGING_ID + " = ? ",
                new String[]{Integer.toString(id)});
    }

    /**
     * Unlike the other deletes, every exception is caught here, including the NullPointerException
     * from a null id, and 0 is returned, so 0 can mean either no matching row or a failure.
     */
    public Integer deleteLogout (Integer id) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            return db.delete(TABLE_LOGOUT,
                    COLUMN_LOGOUT_ID + " = ? ",
                    new String[]{Integer.toString(id)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Single-row delete for mir, keyed by the mir_id from getMirs.
     */
    public Integer deleteMir (Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_MIR,
                COLUMN_MIR_ID + " = ? ",
                new String[]{Integer.toString(id)});
    }

    /**
     * Single-row delete for out_of_stock.
     */
    public Integer deleteOutOfStock (Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_OUT_OF_STOCK,
                COLUMN_OUT_OF_STOCK_ID + " = ? ",
                new String[]{Integer.toString(id)});
    }

    /**
     * Single-row delete for question, keyed by question_id from getQuestions.
     */
    public Integer deleteQuestion (Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_QUESTION,
                COLUMN_QUESTION_ID + " = ? ",
                new String[]{Integer.toString(id)});
    }
    /**
     * Single-row delete for restock.
     */
    public Integer deleteRestock (Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_RESTOCK,
                COLUMN_RESTOCK_ID + " = ? ",
                new String[]{Integer.toString(id)});
    }

    /**
     * Single-row delete for shelf_picture, keyed by shelf_picture_id from getShelfPictures.
     */
    public Integer deleteShelfPicture (Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_SHELF_PICTURE,
                COLUMN_SHELF_PICTURE_ID + " = ? ",
                new String[]{Integer.toString(id)});
    }

    /**
     * Returns the product of every currentlyOOS row for store, in whatever order SQLite yields
     * without an order by; a product recorded twice for that store appears twice. A null store is
     * refused when the argument is bound, and the catch then returns the empty list.
     */
    public ArrayList<String> getCurrentlyOOSProducts(String store) {
        ArrayList<String> array_list = new ArrayList<String>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor res = db.rawQuery("select * from " + TABLE_CURRENTLY_OOS + " where " + COLUMN_CURRENTLY_OOS_STORE + " = ?",
                    new String[]{store});
            // moveToFirst on an empty result leaves the cursor after the last row, so the loop is
            // skipped and an empty list comes back.
            res.moveToFirst();

            while (res.isAfterLast() == false) {
                array_list.add(res.getString(res.getColumnIndex(COLUMN_CURRENTLY_OOS_PRODUCT)));
                res.moveToNext();
            }

        }
        catch (Exception e){
            // On any error the products gathered so far are still returned.
            e.printStackTrace();
            Log.e("DBHelper","getAllCurrentlyOOSProducts: Error"+e.getMessage());
        }
        return array_list;
    }

    /**
     * Reads every logout row with no limit. Columns are renamed in the JSON: userID becomes
     * userid, latitude xcoordinate, longitude ycoordinate, and the id is carried as a string under
     * logout_id for later deleteLogout calls.
     */
    public ArrayList<JSONObject> getLogouts() {
        ArrayList<JSONObject> array_list = new ArrayList<JSONObject>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor res = db.rawQuery("select * from " + TABLE_LOGOUT, null);
            res.moveToFirst();
            while (res.isAfterLast() == false) {
                JSONObject logout = new JSONObject();
                logout.put("logout_id", res.getString(res.getColumnIndex(COLUMN_LOGOUT_ID)));
                logout.put("userid", res.getString(res.getColumnIndex(COLUMN_LOGOUT_USER_ID)));
                logout.put("time", res.getString(res.getColumnIndex(COLUMN_LOGOUT_TIME)));
                logout.put("xcoordinate", res.getString(res.getColumnIndex(COLUMN_LOGOUT_LATITUDE)));
                logout.put("ycoordinate", res.getString(res.getColumnIndex(COLUMN_LOGOUT_LONGITUDE)));
                array_list.add(logout);
                res.moveToNext();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return array_list;
    }

    /**
     * Runs only when no database file exists and builds all twelve tables in their version 5
     * layout; any table that onUpgrade rebuilds must come out with the same columns as here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("Path--","--"+db.getVersion());
        db.execSQL(
                "create table " + TABLE_NONPRODUCTIVE +
                        "(" + COLUMN_NONPRODUCTIVE_ID +
                        " integer primary key autoincrement," + COLUMN_NONPRODUCTIVE_DATA +
                        " text)"
        );

        db.execSQL(
                "create table " + TABLE_PRODUCTIVE +
                        "(" + COLUMN_PRODUCTIVE_ID +
                        " integer primary key autoincrement," + COLUMN_PRODUCTIVE_DATA +
                        " text)"
        );

        db.execSQL(
                "create table " + TABLE_USER_LOCATIONS +
                        "(" + COLUMN_USER_LOCATIONS_ID +
                        " integer primary key autoincrement," + COLUMN_USER_LOCATIONS_DATA +
                        " text)"
        );

        db.execSQL(
                "create table " + TABLE_RESTOCK +
                        "(" + COLUMN_RESTOCK_ID +
                        " integer primary key autoincrement," + COLUMN_RESTOCK_DATA +
                        " text)"
        );

        db.execSQL(
                "create table " + TABLE_OUT_OF_STOCK +
                        "(" + COLUMN_OUT_OF_STOCK_ID +
                        " integer primary key autoincrement," + COLUMN_OUT_OF_STOCK_DATA +
                        " text)"
        );

        db.execSQL(
                "create table " + TABLE_DAYSTART +
                        "(" + COLUMN_DAYSTART_ID +
                        " integer primary key autoincrement," + COLUMN_DAYSTART_DATA +
                        " text)"
        );

        db.execSQL(
                "create table " + TABLE_CURRENTLY_OOS +
                        "(" + COLUMN_CURRENTLY_OOS_ID +
                        " integer primary key autoincrement," + COLUMN_CURRENTLY_OOS_TIME +
                        " text," + COLUMN_CURRENTLY_OOS_PRODUCT +
                        " text," + COLUMN_CURRENTLY_OOS_STORE +
                        " text)"
        );

        // answers (the images column) is declared blob although insertQuestion binds a string to
        // it.
        db.execSQL(
                "create table " + TABLE_QUESTION + "("
                        + COLUMN_QUESTION_ID +  " integer primary key autoincrement,"
                        + COLUMN_QUESTION_USER_ID +  " text,"
                        + COLUMN_QUESTION_USER_NAME +  " text,"
                        + COLUMN_QUESTION_TIME +  " text,"
                        + COLUMN_QUESTION_LATITUDE +  " text,"
                        + COLUMN_QUESTION_LONGITUDE +  " text,"
                        + COLUMN_QUESTION_TOUCHPOINT_NAME + " text,"
                        + COLUMN_QUESTION_SERVICE_RSO_NUMBER+ " text,"
                        + COLUMN_QUESTION_RETAILER_MSISDN +  " text,"
                        + COLUMN_QUESTION_SERVICE_RSO_NAME+ " text,"
                        + COLUMN_QUESTION_ROUTE_NAME +  " text,"
                        + COLUMN_QUESTION_FRANCHISE_ID+ " text,"
                        + COLUMN_QUESTION_AREA +  " text,"
                        + COLUMN_QUESTION_RETAILER_CONTACT_NUMBER+ " text,"
                        + COLUMN_QUESTION_SHOP_NAME +  " text,"
                        + COLUMN_QUESTION_TOUCHPOINT_CATEGORY+ " text,"
                        + COLUMN_QUESTION_TOUCHPOINT_LATITUDE +  " text,"
                        + COLUMN_QUESTION_TOUCHPOINT_LONGITUDE+ " text,"
                        + COLUMN_QUESTION_ADDRESS +  " text,"
                        + COLUMN_QUESTION_RETAILER_CODE+ " text,"
                        + COLUMN_QUESTION_ANSWERS +  " blob,"
                        + COLUMN_QUESTION_HANGERS + " text,"
                        + COLUMN_QUESTION_BUNTINGS +  " text,"
                        + COLUMN_QUESTION_TRADE+ " text,"
                        + COLUMN_QUESTION_FLYERS +  " text,"
                        + COLUMN_QUESTION_POSTERS+ " text,"
                        + COLUMN_QUESTION_TYPE +  " text,"
                        + COLUMN_QUESTION_COUNT+ " text,"
                        + COLUMN_QUESTION_COMMENTS + " text)"
        );

        db.execSQL(
                "create table " + TABLE_MIR + "("
                        + COLUMN_MIR_ID +  " integer primary key autoincrement,"
                        + COLUMN_MIR_USER_ID +  " text,"
                        + COLUMN_MIR_TIME +  " text,"
                        + COLUMN_MIR_LATITUDE +  " text,"
                        + COLUMN_MIR_LONGITUDE +  " text,"
                        + COLUMN_MIR_ANSWERS +  " blob,"
                        + COLUMN_MIR_RANGE+ " text,"
                        + COLUMN_MIR_TYPE +  " text,"
                        + COLUMN_MIR_COUNT+ " text,"
                        + COLUMN_MIR_COMMENTS + " text)"
        );

        db.execSQL(
                "create table " + TABLE_PACKAGING + "("
                        + COLUMN_PACKAGING_ID +  " integer primary key autoincrement,"
                        + COLUMN_PACKAGING_USER_ID +  " text,"
                        + COLUMN_PACKAGING_TIME +  " text,"
                        + COLUMN_PACKAGING_LATITUDE +  " text,"
                        + COLUMN_PACKAGING_LONGITUDE +  " text,"
                        + COLUMN_PACKAGING_ANSWERS +  " blob,"
                        + COLUMN_PACKAGING_RANGE+ " text,"
                        + COLUMN_PACKAGING_TYPE +  " text,"
                        + COLUMN_PACKAGING_COUNT+ " text,"
                        + COLUMN_PACKAGING_COMMENTS + " text)"
        );

        // storename sits before count here; column order does not matter to the code, since every
        // read looks columns up with getColumnIndex.
        db.execSQL(
                "create table " + TABLE_SHELF_PICTURE + "("
                        + COLUMN_SHELF_PICTURE_ID +  " integer primary key autoincrement,"
                        + COLUMN_SHELF_PICTURE_USER_ID +  " text,"
                        + COLUMN_SHELF_PICTURE_TIME +  " text,"
                        + COLUMN_SHELF_PICTURE_LATITUDE +  " text,"
                        + COLUMN_SHELF_PICTURE_LONGITUDE +  " text,"
                        + COLUMN_SHELF_PICTURE_ANSWERS +  " blob,"
                        + COLUMN_SHELF_PICTURE_TYPE +  " text,"
                        + COLUMN_SHELF_PICTURE_STORENAME+ " text,"
                        + COLUMN_SHELF_PICTURE_COUNT+ " text)"
        );

        db.execSQL(
                "create table " + TABLE_LOGOUT + "("
                        + COLUMN_LOGOUT_ID +  " integer primary key autoincrement,"
                        + COLUMN_LOGOUT_USER_ID +  " text,"
                        + COLUMN_LOGOUT_TIME +  " text,"
                        + COLUMN_LOGOUT_LATITUDE +  " text,"
                        + COLUMN_LOGOUT_LONGITUDE +  " text)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logs the stored and target versions, for example 3 and 5.
        Log.d("Older--","---"+oldVersion+"---"+newVersion);

        // SQLiteOpenHelper only calls onUpgrade with a lower stored version, so this holds
        // whenever it runs. Tables are dropped and recreated, not altered, so any rows still
        // waiting in a rebuilt table are lost. From version 2: cases 2 and 4 rebuild
        // user_locations and packaging, the block below rebuilds currentlyOOS, and logout keeps
        // its rows.
        if(oldVersion < newVersion){
            // Each case falls through so older databases get every later change as well
            switch (oldVersion){
                // Reached only from version 1; rebuilds logout and then carries on into case 2.
                case 1:{
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGOUT);
                    db.execSQL(
                            "create table " + TABLE_LOGOUT + "("
                                    + COLUMN_LOGOUT_ID +  " integer primary key autoincrement,"
                                    + COLUMN_LOGOUT_USER_ID +  " text,"
                                    + COLUMN_LOGOUT_TIME +  " text,"
                                    + COLUMN_LOGOUT_LATITUDE +  " text,"
                                    + COLUMN_LOGOUT_LONGITUDE +  " text)"
                    );
                }
                // From version 2 or lower, user_locations is rebuilt, then control runs on into
                // the packaging rebuild.
                case 2:{
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_LOCATIONS);
                    db.execSQL(
                            "create table " + TABLE_USER_LOCATIONS +
                                    "(" + COLUMN_USER_LOCATIONS_ID +
                                    " integer primary key autoincrement," + COLUMN_USER_LOCATIONS_DATA +
                                    " text)"
                    );
                }
                // Versions 3 and 4 share the packaging rebuild, which 1 and 2 also reach; the
                // break ends the switch. A stored version matching no case skips the switch but
                // still gets the block below.
                case 3:
                case 4:
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_PACKAGING);
                    db.execSQL(
                            "create table " + TABLE_PACKAGING + "("
                                    + COLUMN_PACKAGING_ID +  " integer primary key autoincrement,"
                                    + COLUMN_PACKAGING_USER_ID +  " text,"
                                    + COLUMN_PACKAGING_TIME +  " text,"
                                    + COLUMN_PACKAGING_LATITUDE +  " text,"
                                    + COLUMN_PACKAGING_LONGITUDE +  " text,"
                                    + COLUMN_PACKAGING_ANSWERS +  " blob,"
                                    + COLUMN_PACKAGING_RANGE+ " text,"
                                    + COLUMN_PACKAGING_TYPE +  " text,"
                                    + COLUMN_PACKAGING_COUNT+ " text,"
                                    + COLUMN_PACKAGING_COMMENTS + " text)"
                    );
                    break;
            }
        }
        // Every upgrade also makes the currentlyOOS table, which databases before version 5 lack
        {
            // Dropping first lets this run whether or not currentlyOOS already exists, and any of
            // its rows are discarded.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CURRENTLY_OOS);
            db.execSQL(
                    "create table " + TABLE_CURRENTLY_OOS +
                            "(" + COLUMN_CURRENTLY_OOS_ID +
                            " integer primary key autoincrement," + COLUMN_CURRENTLY_OOS_TIME +
                            " text," + COLUMN_CURRENTLY_OOS_PRODUCT +
                            " text," + COLUMN_CURRENTLY_OOS_STORE +
                            " text)"
            );
        }

    }

    /**
     * Returns at most 2 mir rows as JSONObjects, each with its mir_id for deleteMir. With 5 rows
     * stored, one call returns 2; once those 2 are deleted, the next call returns 2 of the
     * remaining 3.
     */
    public ArrayList<JSONObject> getMirs() {
        ArrayList<JSONObject> array_list = new ArrayList<JSONObject>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String query = "select * from " + TABLE_MIR;
            // useLength is the batch cap appended as a limit clause; a value of 0 or less would
            // leave the query unlimited.
            int useLength = 2;
            if (useLength > 0)
                query += " limit " + Integer.toString(useLength);
            Cursor res = db.rawQuery(query, null);

            res.moveToFirst();
            while (res.isAfterLast() == false) {
                JSONObject mir = new JSONObject();
                // Ids and all values are read with getString, so the JSON holds them as strings,
                // for example "12" rather than 12.
                mir.put("mir_id", res.getString(res.getColumnIndex(COLUMN_MIR_ID)));
                mir.put("userid", res.getString(res.getColumnIndex(COLUMN_MIR_USER_ID)));
                mir.put("time", res.getString(res.getColumnIndex(COLUMN_MIR_TIME)));
                mir.put("xcoordinate", res.getString(res.getColumnIndex(COLUMN_MIR_LATITUDE)));
                mir.put("ycoordinate", res.getString(res.getColumnIndex(COLUMN_MIR_LONGITUDE)));
                mir.put("image", res.getString(res.getColumnIndex(COLUMN_MIR_ANSWERS)));
                mir.put("comments", res.getString(res.getColumnIndex(COLUMN_MIR_COMMENTS)));
                mir.put("range", res.getString(res.getColumnIndex(COLUMN_MIR_RANGE)));
                array_list.add(mir);
                res.moveToNext();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return array_list;
    }

    /**
     * Same at-most-2 batch as getMirs, for packaging, with each row's id under package_id for
     * deletePackaging.
     */
    public ArrayList<JSONObject> getPackagings() {
        ArrayList<JSONObject> array_list = new ArrayList<JSONObject>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String query = "select * from " + TABLE_PACKAGING;
            int useLength = 2;
            if (useLength > 0)
                query += " limit " + Integer.toString(useLength);
            Cursor res = db.rawQuery(query, null);

            res.moveToFirst();
            while (res.isAfterLast() == false) {
                JSONObject packaging = new JSONObject();
                // The key names match getMirs except for the id key, so whatever consumes these
                // objects can treat both kinds alike apart from that key.
                packaging.put("package_id", res.getString(res.getColumnIndex(COLUMN_PACKAGING_ID)));
                packaging.put("userid", res.getString(res.getColumnIndex(COLUMN_PACKAGING_USER_ID)));
                packaging.put("time", res.getString(res.getColumnIndex(COLUMN_PACKAGING_TIME)));
                packaging.put("xcoordinate", res.getString(res.getColumnIndex(COLUMN_PACKAGING_LATITUDE)));
                packaging.put("ycoordinate", res.getString(res.getColumnIndex(COLUMN_PACKAGING_LONGITUDE)));
                packaging.put("image", res.getString(res.getColumnIndex(COLUMN_PACKAGING_ANSWERS)));
                packaging.put("comments", res.getString(res.getColumnIndex(COLUMN_PACKAGING_COMMENTS)));
                packaging.put("range", res.getString(res.getColumnIndex(COLUMN_PACKAGING_RANGE)));
                array_list.add(packaging);
                res.moveToNext();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return array_list;
    }

    /**
     * Returns at most 10 question rows with 17 keys that undo insertQuestion's column mapping.
     * Columns that insertQuestion always fills with "-" are not read back.
     */
    public ArrayList<JSONObject> getQuestions() {
        ArrayList<JSONObject> array_list = new ArrayList<JSONObject>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String query = "select * from " + TABLE_QUESTION ;
            int useLength = 10;
            if (useLength > 0)
                query += " limit " + Integer.toString(useLength);
            Cursor res = db.rawQuery(query, null);
            res.moveToFirst();
            while (res.isAfterLast() == false) {
                JSONObject question = new JSONObject();
                question.put("question_id", res.getString(res.getColumnIndex(COLUMN_QUESTION_ID)));
                question.put("answers", res.getString(res.getColumnIndex(COLUMN_QUESTION_ANSWERS)));
                question.put("userid", res.getString(res.getColumnIndex(COLUMN_QUESTION_USER_ID)));
                question.put("time", res.getString(res.getColumnIndex(COLUMN_QUESTION_TIME)));
                question.put("xcoordinate", res.getString(res.getColumnIndex(COLUMN_QUESTION_LATITUDE)));
                question.put("ycoordinate", res.getString(res.getColumnIndex(COLUMN_QUESTION_LONGITUDE)));
                question.put("conversion", res.getString(res.getColumnIndex(COLUMN_QUESTION_SHOP_NAME)));
                // editorName, stored in userName, comes back under ambassador.
                question.put("ambassador", res.getString(res.getColumnIndex(COLUMN_QUESTION_USER_NAME)));
                question.put("month", res.getString(res.getColumnIndex(COLUMN_QUESTION_TYPE)));
                question.put("year", res.getString(res.getColumnIndex(COLUMN_QUESTION_COUNT)));
                question.put("phone", res.getString(res.getColumnIndex(COLUMN_QUESTION_RETAILER_MSISDN)));
                question.put("store", res.getString(res.getColumnIndex(COLUMN_QUESTION_RETAILER_CODE)));
                question.put("age", res.getString(res.getColumnIndex(COLUMN_QUESTION_TOUCHPOINT_CATEGORY)));
                question.put("gender", res.getString(res.getColumnIndex(COLUMN_QUESTION_TOUCHPOINT_LATITUDE)));
                question.put("customername", res.getString(res.getColumnIndex(COLUMN_QUESTION_RETAILER_CONTACT_NUMBER)));
                question.put("city", res.getString(res.getColumnIndex(COLUMN_QUESTION_COMMENTS)));
                question.put("area", res.getString(res.getColumnIndex(COLUMN_QUESTION_AREA)));
                array_list.add(question);
                res.moveToNext();
            }
        }
        catch (Exception e){
            // On failure the rows read so far are kept, and the stack trace goes to
            // errorReporter.pushError along with the preference values for uId and name, "N/A"
            // when unset.
            e.printStackTrace();
            String name = preferences.getString("name", "N/A");
            String uId = preferences.getString("uId", "N/A");
            errorReporter.pushError(Log.getStackTraceString(e), uId, name, requestQueue);
        }
        return array_list;
    }

    /**
     * Returns up to 10 rows, each flattened to the id, a comma and space, then the payload: row 7
     * holding abc gives "7, abc". A payload that itself contains ", " still has the id before the
     * first separator.
     */
    public ArrayList<String> getNonProductives() {
        ArrayList<String> array_list = new ArrayList<String>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String query = "select * from " + TABLE_NONPRODUCTIVE;
            int useLength = 10;
            if (useLength > 0)
                query += " limit " + Integer.toString(useLength);
            Cursor res = db.rawQuery(query, null);
            res.moveToFirst();
            while (res.isAfterLast() == false) {
                array_list.add(res.getString(res.getColumnIndex(COLUMN_NONPRODUCTIVE_ID)) + ", "
                        + res.getString(res.getColumnIndex(COLUMN_NONPRODUCTIVE_DATA)));
                res.moveToNext();
            }
        }
        catch (Exception e){
            e.printStackTrace();
            String name = preferences.getString("name", "N/A");
            String uId = preferences.getString("uId", "N/A");
            errorReporter.pushError(Log.getStackTraceString(e), uId, name, requestQueue);
        }
        return array_list;
    }

    /**
     * Same up-to-10 flattening as getNonProductives, for daystart rows.
     */
    public ArrayList<String> getDayStarts() {
        ArrayList<String> array_list = new ArrayList<String>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String query = "select * from " + TABLE_DAYSTART;
            int useLength = 10;
            if (useLength > 0)
                query += " limit " + Integer.toString(useLength);
            Cursor res = db.rawQuery(query, null);
            res.moveToFirst();
            while (res.isAfterLast() == false) {
                array_list.add(res.getString(res.getColumnIndex(COLUMN_DAYSTART_ID)) + ", "
                        + res.getString(res.getColumnIndex(COLUMN_DAYSTART_DATA)));
                res.moveToNext();
            }
        }
        catch (Exception e){
            e.printStackTrace();
            // String.valueOf turns a null exception message into the text "null" before it is
            // logged.
            Log.d("Message---", String.valueOf(e.getMessage()));
            String name = preferences.getString("name", "N/A");
            String uId = preferences.getString("uId", "N/A");
            errorReporter.pushError(Log.getStackTraceString(e), uId, name, requestQueue);
        }
        return array_list;
    }

    /**
     * Same flattening for user_locations, capped at 5 rows; failures are only printed, not passed
     * to errorReporter.
     */
    public ArrayList<String> getUserLocations() {
        ArrayList<String> array_list = new ArrayList<String>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String query = "select * from " + TABLE_USER_LOCATIONS;
            int useLength = 5;
            if (useLength > 0)
                query += " limit " + Integer.toString(useLength);
            Cursor res = db.rawQuery(query, null);
            res.moveToFirst();
            while (res.isAfterLast() == false) {
                array_list.add(res.getString(res.getColumnIndex(COLUMN_USER_LOCATIONS_ID)) + ", "
                        + res.getString(res.getColumnIndex(COLUMN_USER_LOCATIONS_DATA)));
                res.moveToNext();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return array_list;
    }

    /**
     * Same up-to-10 flattening for productive, with errors reported like getNonProductives.
     */
    public ArrayList<String> getProductives() {
        ArrayList<String> array_list = new ArrayList<String>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String query = "select * from " + TABLE_PRODUCTIVE;
            int useLength = 10;
            if (useLength > 0)
                query += " limit " + Integer.toString(useLength);
            Cursor res = db.rawQuery(query, null);
            res.moveToFirst();
            while (res.isAfterLast() == false) {
                array_list.add(res.getString(res.getColumnIndex(COLUMN_PRODUCTIVE_ID)) + ", "
                        + res.getString(res.getColumnIndex(COLUMN_PRODUCTIVE_DATA)));
                res.moveToNext();
            }
        }
        catch (Exception e){
            e.printStackTrace();
            String name = preferences.getString("name", "N/A");
            String uId = preferences.getString("uId", "N/A");
            errorReporter.pushError(Log.getStackTraceString(e), uId, name, requestQueue);
        }
        return array_list;
    }

    /**
     * Same up-to-10 flattening for out_of_stock.
     */
    public ArrayList<String> getOutOfStocks() {
        ArrayList<String> array_list = new ArrayList<String>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String query = "select * from " + TABLE_OUT_OF_STOCK;
            int useLength = 10;
            if (useLength > 0)
                query += " limit " + Integer.toString(useLength);
            Cursor res = db.rawQuery(query, null);
            res.moveToFirst();
            while (res.isAfterLast() == false) {
                array_list.add(res.getString(res.getColumnIndex(COLUMN_OUT_OF_STOCK_ID)) + ", "
                        + res.getString(res.getColumnIndex(COLUMN_OUT_OF_STOCK_DATA)));
                res.moveToNext();
            }
        }
        catch (Exception e){
            e.printStackTrace();
            String name = preferences.getString("name", "N/A");
            String uId = preferences.getString("uId", "N/A");
            errorReporter.pushError(Log.getStackTraceString(e), uId, name, requestQueue);
        }
        return array_list;
    }

    /**
     * Same up-to-10 flattening for restock.
     */
    public ArrayList<String> getRestocks() {
        ArrayList<String> array_list = new ArrayList<String>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String query = "select * from " + TABLE_RESTOCK;
            int useLength = 10;
            if (useLength > 0)
                query += " limit " + Integer.toString(useLength);
            Cursor res = db.rawQuery(query, null);
            res.moveToFirst();
            while (res.isAfterLast() == false) {
                array_list.add(res.getString(res.getColumnIndex(COLUMN_RESTOCK_ID)) + ", "
                        + res.getString(res.getColumnIndex(COLUMN_RESTOCK_DATA)));
                res.moveToNext();
            }
        }
        catch (Exception e){
            e.printStackTrace();
            String name = preferences.getString("name", "N/A");
            String uId = preferences.getString("uId", "N/A");
            errorReporter.pushError(Log.getStackTraceString(e), uId, name, requestQueue);
        }
        return array_list;
    }

    /**
     * Returns at most 2 shelf_picture rows with their shelf_picture_id, coordinates, image and
     * storename; the "-" type and count columns are not read back, and errors are only printed.
     */
    public ArrayList<JSONObject> getShelfPictures() {
        ArrayList<JSONObject> array_list = new ArrayList<JSONObject>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String query = "select * from " + TABLE_SHELF_PICTURE;
            int useLength = 2;
            if (useLength > 0)
                query += " limit " + Integer.toString(useLength);
            Cursor res = db.rawQuery(query, null);

            res.moveToFirst();
            while (res.isAfterLast() == false) {
                JSONObject shelf = new JSONObject();
                shelf.put("shelf_picture_id", res.getString(res.getColumnIndex(COLUMN_SHELF_PICTURE_ID)));
                shelf.put("userid", res.getString(res.getColumnIndex(COLUMN_SHELF_PICTURE_USER_ID)));
                shelf.put("time", res.getString(res.getColumnIndex(COLUMN_SHELF_PICTURE_TIME)));
                shelf.put("xcoordinate", res.getString(res.getColumnIndex(COLUMN_SHELF_PICTURE_LATITUDE)));
                shelf.put("ycoordinate", res.getString(res.getColumnIndex(COLUMN_SHELF_PICTURE_LONGITUDE)));
                shelf.put("image", res.getString(res.getColumnIndex(COLUMN_SHELF_PICTURE_ANSWERS)));
                shelf.put("storename", res.getString(res.getColumnIndex(COLUMN_SHELF_PICTURE_STORENAME)));
                array_list.add(shelf);
                res.moveToNext();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return array_list;
    }

    /**
     * Maps each currentlyOOS id for the given store and product to its time string. Ids are
     * primary keys, so no entry overwrites another: a pair added three times gives three entries
     * such as {4=t1, 9=t2, 11=t3}, each usable with deleteCurrentlyOOS. The argument array lists
     * store before product to match the placeholders, the reverse of the parameter order.
     */
    public Map<Integer, String> getCurrentlyOOSIds(String product, String store){
        Map<Integer, String> ids = new HashMap<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor res = db.rawQuery("select * from " + TABLE_CURRENTLY_OOS + " where "
                            + COLUMN_CURRENTLY_OOS_STORE + " = ? AND " + COLUMN_CURRENTLY_OOS_PRODUCT + " = ? ",
                    new String[] {store, product});
            res.moveToFirst();
            while (res.isAfterLast() == false){
                ids.put(res.getInt(res.getColumnIndex(COLUMN_CURRENTLY_OOS_ID)),res.getString(res.getColumnIndex(COLUMN_CURRENTLY_OOS_TIME)));
                res.moveToNext();
            }
        }
        catch (Exception e){
            e.printStackTrace();
            // On error the ids collected so far are returned, possibly an empty map.
            Log.e("DBHelper","getCurrentlyOosId: error "+e.getMessage());
        }
        return ids;
    }
}
