/*
 * Sends the app's form-encoded POST requests through a caller-supplied Volley RequestQueue and
 * keeps each reply in a field for later polling. Every request method resets its result field,
 * queues a StringRequest whose getParams supplies the form fields, and returns that field at once.
 * The listeners later store the body, or an error marker such as "Error", "ERROR" or "failed", and
 * callers read it through the getters. Row uploads share rowParams and postRow, which keep replies
 * in rowReplies under the upload's URL. Nothing waits for a reply, and one instance holds only the
 * latest reply for each kind of request.
 */
package com.selletix.tapalinterceptionapp;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerApi {

    /**
     * Each stays null until its request answers; loginResult and storeSupervisorInfo end as either
     * the parsed reply or an object with "Error" set to "Error".
     */
    public JSONObject loginResult,errorObject,storeSupervisorInfo;

    /**
     * One raw reply per request kind; null means pending, and "Error" (or "ERROR" for supervisor
     * validation) marks a failed request.
     */
    public String logoutStatus,checkinResponse,checkoutResponse,supervisorValidationState,supervisorCheckinResponse, storeSupervisorError,
            productPriceResponse, competitorPriceResponse;

    // Offline-row uploads: their replies are "<id>,success" (kept by URL in rowReplies), where the id is
    // the local row the receivers delete; a location upload answers "success" or "failed".
    private static final String RECORD_URL = "http://sync.example/interception";
    private static final String DAY_START_URL = "http://sync.example/daystart";
    private static final String OUT_OF_STOCK_URL = "http://sync.example/outofstock";
    private static final String RESTOCK_URL = "http://sync.example/restock";
    /**
     * One slot per URL: a reply for a later row overwrites an earlier one, and entries are never
     * removed.
     */
    private final Map<String, String> rowReplies = new HashMap<>();
    /**
     * sendLocation does not reset this, so it keeps the previous reply until the new one arrives.
     */
    public String locationResult;
    /**
     * Sends a check-in with the coordinates, store, image, force flag and OTP.
     */
    public String checkIn(final String userId, final String xCoordinate, final String yCoordinate, final String store, final String encodedImage, final String forceCheckIn, final String otp, RequestQueue requestQueue ){
        // Reset so that a poll on getCheckinResponse sees null until this request answers, rather
        // than an older reply.
        checkinResponse = null;
        try {
            StringRequest jsObjRequest = new StringRequest(Request.Method.POST,
                    "http://fieldapi.example/Checkin", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    // The body is stored unparsed; callers interpret it.
                    checkinResponse = response;

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    Log.d("Error.Response", "---" + error.getMessage());
                    checkinResponse ="Error";

                }
            }) {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<>();
                    params.put("userid", userId);
                    params.put("xcoordinate", xCoordinate);
                    params.put("ycoordinate", yCoordinate);
                    params.put("store", store);
                    String value ;
                    // TextUtils.isEmpty is true for both null and "", so a missing image goes out
                    // as the marker "emptyProfileImg".
                    value  = (TextUtils.isEmpty(encodedImage) )? "emptyProfileImg" : encodedImage;
                    params.put("image", value);
                    params.put("forceCheckIn", forceCheckIn);
                    params.put("OTP", otp);
                    params.put("version","1");
                    return params;
                }
            };
            // Sets a 0 ms timeout, one retry and a backoff multiplier of 1 for this request only;
            // checkOut and most other requests keep Volley's default policy.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                    0,
                    1,
                    1));
            // Adding request to request queue
            requestQueue.add(jsObjRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Volley hands replies to the listeners later, so when called on the main thread this
        // returns the null set above; the reply is read through getCheckinResponse.
        return checkinResponse;
    }

    /**
     * CheckoutService polls getCheckoutResponse after this call and treats any value other than
     * "Error" as a successful checkout.
     */
    public String checkOut(final String userId, final String xCoordinate, final String yCoordinate, RequestQueue requestQueue){
        checkoutResponse = null;
        try {
            StringRequest jsObjRequest = new StringRequest(Request.Method.POST,
                    "http://fieldapi.example/Checkout", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d("Response", response);
                    checkoutResponse = response;


                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    Log.d("Error.Response", "---" + error.getMessage());
                    // Every network or server error becomes "Error", the one value the checkout
                    // poll rejects.
                    checkoutResponse ="Error";

                }
            }) {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<>();
                    params.put("userid", userId);
                    params.put("xcoordinate", xCoordinate);
                    params.put("ycoordinate", yCoordinate);

                    return params;
                }
            };
            // Adding request to request queue
            requestQueue.add(jsObjRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return checkoutResponse;
    }

    /**
     * A JSON reply containing "id" or "time" is kept as it is. Any other JSON object gets
     * "Error":"Error" added, because put returns that same object. Non-JSON text or a network
     * error gives a fresh {"Error":"Error"}.
     */
    public JSONObject login(final String username, final String password, final String version, final String time, RequestQueue requestQueue){
        loginResult = null;
        try {
            StringRequest jsObjRequest = new StringRequest(Request.Method.POST,
                    "https://fieldapi.example/Login", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonResp = new JSONObject(response);

                        if(jsonResp.has("id")){

                            loginResult = jsonResp;

                        }else if(jsonResp.has("time")){

                            loginResult = jsonResp;

                        }else {
                            loginResult = jsonResp.put("Error","Error");


                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                        loginResult = new JSONObject(Collections.singletonMap("Error", "Error"));
                    }



                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    Log.d("Error.Response", "---" + error.getMessage());
                    try {
                        errorObject = new JSONObject();
                        loginResult = errorObject.put("Error", "Error");
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                }
            }) {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<>();
                    params.put("username", username);
                    params.put("password", password);
                    params.put("time", time);
                    params.put("version", version);

                    return params;
                }
            };
            // Adding request to request queue
            requestQueue.add(jsObjRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loginResult;
    }

    /**
     * Sends the logout time for the user. logoutStatus ends as the reply's "status" value, as
     * "Error" when that key is missing or the request fails, and stays null when the body is not
     * JSON.
     */
    public String logout(final String userId, final String date, RequestQueue requestQueue){
        logoutStatus = null;
        try {
            StringRequest jsObjRequest = new StringRequest(Request.Method.POST,
                    "http://fieldapi.example/Logout", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d("Response", response);
                    try {
                        JSONObject logoutJson = new JSONObject(response);
                        if(logoutJson.has("status")){
                            // get().toString() accepts a status of any JSON type; for example,
                            // true becomes "true".
                            logoutStatus = logoutJson.get("status").toString();
                        }else
                            logoutStatus = "Error";
                        Log.d("Response", logoutStatus);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    Log.d("Error.Response", "---" + error.getMessage());
                    logoutStatus ="Error";

                }
            }) {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<>();
                    params.put("userid", userId);
                    params.put("time", date);

                    return params;
                }
            };
            requestQueue.add(jsObjRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return logoutStatus;
    }
    /**
     * Reports an error message together with the ambassador's id and name. The reply is only
     * logged, and the method returns true in every case, even if building the request threw.
     */
    public Boolean pushError(final String errorMessage, final String baId, final String baName ,RequestQueue requestQueue){


        try {
            StringRequest jsObjRequest = new StringRequest(Request.Method.POST,
                    "http://fieldapi.example/PushError", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d("ResponsePushError---", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if(jsonObject.has("state")){
                            jsonObject.getString("state").equalsIgnoreCase("Success");
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    Log.d("Error.Response", "---" + error.getMessage());


                }
            }) {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<>();
                    params.put("errorMessage", errorMessage);
                    params.put("baId", baId);
                    params.put("baName", baName);

                    return params;
                }
            };
            // Adding request to request queue
            requestQueue.add(jsObjRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * "state" is read first, and "error" overrides it when both keys are present, so
     * {"state":"ok","error":"bad"} gives "bad". Bad JSON or a failed request gives upper-case
     * "ERROR", not the "Error" used elsewhere, and with neither key present the field stays null.
     */
    public String validateSupervisor(final String supervisorName, final String password, final String time, final String version, RequestQueue requestQueue){
        supervisorValidationState = null;
        try {
            StringRequest jsObjRequest = new StringRequest(Request.Method.POST,
                    "https://fieldapi.example/supervisorValidation", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d("Response", response);
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        if(jsonObj.has("state"))
                        supervisorValidationState = jsonObj.getString("state");

                        if(jsonObj.has("error"))
                            supervisorValidationState = jsonObj.getString("error");
                    }catch (JSONException e){
                        e.printStackTrace();
                        supervisorValidationState = "ERROR";

                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    Log.d("Error.Response", "---" + error.getMessage());
                    supervisorValidationState ="ERROR";

                }
            }) {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<>();
                    params.put("supervisorName", supervisorName);
                    params.put("password", password);
                    params.put("time", time);
                    params.put("version", version);

                    return params;
                }
            };
            // Adding request to request queue
            requestQueue.add(jsObjRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return supervisorValidationState;
    }

    /**
     * Polled after checkIn; null while the request is pending.
     */
    public String getCheckinResponse() {
        return checkinResponse;
    }

    public String getCheckoutResponse() {
        return checkoutResponse;
    }

    public String getCompetitorPriceResponse() {
        return competitorPriceResponse;
    }

    public JSONObject getLoginResult() {
        return loginResult;
    }

    /**
     * Polled by CheckoutService together with getCheckoutResponse; only its being non-null is
     * checked there.
     */
    public String getLogoutStatus() {
        return logoutStatus;
    }

    public String getProductPriceResponse() {
        return productPriceResponse;
    }

    /**
     * Looks up a store's supervisor. Unlike the other methods it has no try block, so an exception
     * while queuing reaches the caller.
     */
    public JSONObject fetchStoreSupervisor(final String store, RequestQueue requestQueue){
        storeSupervisorInfo = null;
        storeSupervisorError = null;
        StringRequest jsObjRequest = new StringRequest(Request.Method.POST,
                "http://fieldapi.example/getStoreSupervisor", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("WebService","Response Check :"+response);
                try {
                    JSONObject sSupervisorInfo = new JSONObject(response);
                    // The whole reply is kept even when it carries an "error" key;
                    // storeSupervisorError then holds that message too.
                    storeSupervisorInfo = sSupervisorInfo;

                    if(sSupervisorInfo.has("error")){
                        storeSupervisorError = sSupervisorInfo.getString("error");
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("Error.Response", "---" + error.getMessage());
                // A failed request sets storeSupervisorInfo to {"Error":"Error"} but leaves
                // storeSupervisorError null, so callers have to check both.
                errorObject = new JSONObject();
                try {
                    errorObject.put("Error", "Error");
                    storeSupervisorInfo = errorObject;
                }catch (JSONException e){
                    e.printStackTrace();
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put("store", store);


                return params;
            }
        };
        // Adding request to request queue
        requestQueue.add(jsObjRequest);
        return storeSupervisorInfo;
    }

    public JSONObject getStoreSupervisorInfo() {
        return storeSupervisorInfo;
    }

    public String getSupervisorCheckinResponse() {
        return supervisorCheckinResponse;
    }

    public String getSupervisorValidationState() {
        return supervisorValidationState;
    }

    /**
     * Supervisor check-in with the same empty-image marker, fixed version "1" and retry policy as
     * checkIn.
     */
    public String supervisorCheckIn(final String xCoordinate, final String yCoordinate, final String image, final String supervisorId,
                                    final String store, final String ambassadorName, RequestQueue requestQueue ){
        supervisorCheckinResponse = null;
        try {
            StringRequest jsObjRequest = new StringRequest(Request.Method.POST,
                    "http://fieldapi.example/supervisorCheckin", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {


                    supervisorCheckinResponse = response;

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    Log.d("Error.Response", "---" + error.getMessage());
                    supervisorCheckinResponse = "Error";

                }
            }) {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<>();
                    params.put("ycoordinate", yCoordinate);
                    params.put("xcoordinate", xCoordinate);
                    String value ;
                    value  = (TextUtils.isEmpty(image) )? "emptyProfileImg" : image;
                    params.put("image", value);
                    params.put("supervisorid", supervisorId);
                    params.put("version", "1");
                    params.put("store", store);
                    params.put("ambassadorName", ambassadorName);

                    return params;
                }
            };
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                    0,
                    1,
                    1));
            // Adding request to request queue
            requestQueue.add(jsObjRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return supervisorCheckinResponse;
    }

    /**
     * Sends the competitor price list; baId goes out as "username", and bax and bay as the x and y
     * coordinates. The reply is stored raw, and a failure stores "Error".
     */
    public String fetchCompetitorPrice(final String userId, final String baId, final String store,
                                       final String city, final String month, final String year,
                                       final String time, final String bax, final String bay, final String previousUpdateTime,
                                       final String products, RequestQueue requestQueue) {
        competitorPriceResponse = null;
        try {
            StringRequest jsObjRequest = new StringRequest(Request.Method.POST,
                    "http://fieldapi.example/competitorPrice", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    competitorPriceResponse = response;


                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.d("WebService", "onErrorResponse: "+ volleyError.getMessage());
                    competitorPriceResponse ="Error";

                }
            }) {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<>();
                    params.put("userid", userId);
                    params.put("city", city);
                    params.put("username", baId);
                    params.put("xcoordinate", bax);
                    params.put("ycoordinate", bay);
                    params.put("time", time);
                    params.put("store", store);
                    params.put("previousUpdateTime", previousUpdateTime);
                    params.put("month", month);
                    params.put("year", year);

                    params.put("products", products);


                    return params;
                }
            };
            // Adding request to request queue
            requestQueue.add(jsObjRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return competitorPriceResponse;
    }

    /**
     * Same fields and key mapping as fetchCompetitorPrice, sent to a different endpoint with the
     * reply kept in productPriceResponse.
     */
    public String fetchProductPrice(final String userId, final String baId, final String store,
                                    final String city, final String month, final String year,
                                    final String time, final String bax, final String bay,
                                    final String previousUpdateTime,
                                    final String products, RequestQueue requestQueue) {
        productPriceResponse = null;
        try {

            StringRequest jsObjRequest = new StringRequest(Request.Method.POST,
                    "http://fieldapi.example/productPrice", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    productPriceResponse = response;


                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {

                    Log.d("Error.Response", "---" + volleyError.getMessage());
                    productPriceResponse ="Error";

                }
            }) {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<>();
                    params.put("userid", userId);
                    params.put("city", city);
                    params.put("username", baId);
                    params.put("xcoordinate", bax);
                    params.put("ycoordinate", bay);
                    params.put("time", time);
                    params.put("store", store);
                    params.put("previousUpdateTime", previousUpdateTime);
                    params.put("month", month);
                    params.put("year", year);
                    params.put("products", products);

                    return params;
                }
            };
            // Adding request to request queue
            requestQueue.add(jsObjRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return productPriceResponse;
    }

    /**
     * Uploads one productive / non-productive row (table productive or non_productive). The reply
     * "<id>,success" tells the receiver which row to delete.
     */
    public String sendRecord(final int id, final String userId, final String city, final String store,
                             final String customerName, final String username, final String gender,
                             final String age, final String phone, final String order, final String time,
                             final String month, final String year, final String type,
                             final String xCoordinate, final String yCoordinate, final String area,
                             RequestQueue requestQueue) {
        // Adds the three fields that only these rows carry to the common row fields.
        Map<String, String> params = rowParams(id, userId, city, store, customerName, username, phone, order,
                time, month, year, type, xCoordinate, yCoordinate);
        params.put("gender", gender);
        params.put("age", age);
        params.put("area", area);
        return postRow(RECORD_URL, id, params, requestQueue);
    }

    /**
     * Latest reply for any record upload, which may belong to an earlier row; its id prefix tells
     * which row.
     */
    public String readResponse() {
        return rowReplies.get(RECORD_URL);
    }

    /** Uploads one day-start row (table daystart); reply "<id>,success". */
    public String sendDayStart(final int id, final String userId, final String city, final String store,
                          final String customerName, final String username, final String phone,
                          final String order, final String time, final String month, final String year,
                          final String type, final String xCoordinate, final String yCoordinate,
                          RequestQueue requestQueue) {
        // Day-start rows carry exactly the common fields.
        return postRow(DAY_START_URL, id, rowParams(id, userId, city, store, customerName, username, phone, order,
                time, month, year, type, xCoordinate, yCoordinate), requestQueue);
    }

    public String readDayStartResponse() {
        return rowReplies.get(DAY_START_URL);
    }

    /** Uploads one out-of-stock row (table out_of_stock); reply "<id>,success". */
    public String sendOutOfStock(final int id, final String userId, final String city, final String store,
                          final String customerName, final String username, final String phone,
                          final String order, final String time, final String month, final String year,
                          final String type, final String xCoordinate, final String yCoordinate,
                          RequestQueue requestQueue) {
        return postRow(OUT_OF_STOCK_URL, id, rowParams(id, userId, city, store, customerName, username, phone, order,
                time, month, year, type, xCoordinate, yCoordinate), requestQueue);
    }

    public String getOutOfStockResponse() {
        return rowReplies.get(OUT_OF_STOCK_URL);
    }

    /** Uploads one restock row (table restock); reply "<id>,success". */
    public String sendRestock(final int id, final String userId, final String city, final String store,
                          final String customerName, final String username, final String phone,
                          final String order, final String time, final String month, final String year,
                          final String type, final String xCoordinate, final String yCoordinate,
                          RequestQueue requestQueue) {
        return postRow(RESTOCK_URL, id, rowParams(id, userId, city, store, customerName, username, phone, order,
                time, month, year, type, xCoordinate, yCoordinate), requestQueue);
    }

    public String getRestockResponse() {
        return rowReplies.get(RESTOCK_URL);
    }

    /**
     * Builds the form shared by all row uploads; the id goes out as its decimal string, so id 42
     * is sent as "42" and answered as "42,success".
     */
    private Map<String, String> rowParams(int id, String userId, String city, String store, String customerName,
                                          String username, String phone, String order, String time, String month,
                                          String year, String type, String xCoordinate, String yCoordinate) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        params.put("userid", userId);
        params.put("city", city);
        params.put("store", store);
        params.put("customerName", customerName);
        params.put("username", username);
        params.put("phone", phone);
        params.put("order", order);
        params.put("time", time);
        params.put("month", month);
        params.put("year", year);
        params.put("type", type);
        params.put("xcoordinate", xCoordinate);
        params.put("ycoordinate", yCoordinate);
        return params;
    }

    // The reply is kept under the upload's URL; a failed request keeps "<id>,failed".
    private String postRow(final String url, final int id, final Map<String, String> params, RequestQueue requestQueue) {
        // rowReplies is not cleared before sending, so until this request answers, the entry and
        // the value returned below still hold the previous reply for the URL, or null on the first
        // upload.
        try {
            StringRequest jsObjRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d("Response", response);
                    // Overwrites whatever reply an earlier row to the same URL left.
                    rowReplies.put(url, response);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("Error.Response", "---" + error.getMessage());
                    // Example: a failed upload of row 42 leaves "42,failed", in the same id-first
                    // shape as a success reply.
                    rowReplies.put(url, id + ",failed");
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Returns the map built before queuing, so a retry by Volley sends the same
                    // fields.
                    return params;
                }
            };
            // Adding request to request queue
            requestQueue.add(jsObjRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowReplies.get(url);
    }

    /**
     * Uploads one stored location (table user_locations, written by LocationTrackingService). The
     * reply is "success" or "failed".
     */
    public String sendLocation(final String username, final String city, final String store, final String time,
                               final String month, final String year, final String xCoordinate,
                               final String yCoordinate, final String flag, RequestQueue requestQueue) {
        // Sends one stored location point with its flag; the reply is stored raw, and a network
        // failure stores "failed".
        try {
            StringRequest jsObjRequest = new StringRequest(Request.Method.POST,
                    "http://sync.example/location", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d("Response", response);
                    locationResult = response;

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    Log.d("Error.Response", "---" + error.getMessage());
                    locationResult = "failed";

                }
            }) {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<>();
                    params.put("username", username);
                    params.put("city", city);
                    params.put("store", store);
                    params.put("time", time);
                    params.put("month", month);
                    params.put("year", year);
                    params.put("xcoordinate", xCoordinate);
                    params.put("ycoordinate", yCoordinate);
                    params.put("flag", flag);

                    return params;
                }
            };
            // Adding request to request queue
            requestQueue.add(jsObjRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return locationResult;
    }

    /**
     * Read after sendLocation; it may still show the previous upload's reply until the new one
     * arrives.
     */
    public String getResult() {
        return locationResult;
    }
}
