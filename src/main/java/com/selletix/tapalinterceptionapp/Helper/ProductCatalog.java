/*
 * Holds process-wide static state shared by the app's screens: the current order list that
 * ItemListAdapter assigns, pending counters, flags marking uploads in progress, and fixed product
 * catalogs. Static initializers run when the class loads. They fill a product-name-to-SKU-code map
 * and two product-name-to-count maps, with every count starting at 0. There are no methods;
 * callers read and write the fields directly, so a change made by one screen is seen by every
 * other screen in the same process.
 */
package com.selletix.tapalinterceptionapp.Helper;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProductCatalog {

  public static  boolean pendingK;
    /**
     * A static Context that outlives any single screen; nothing in this class sets it.
     */
    public static  Context appContext;

  /**
   * A single entry, so anything that iterates categories sees one category.
   */
  public static String[] categories = new String[]{
          "Sauce"
   };

  /**
   * ItemListAdapter swaps in its own list by reference, so after a bind this field and the
   * adapter's list are one object, and changing either changes both.
   */
  public static ArrayList<InterceptedItem> orderItems = new ArrayList<>();

  /**
   * Plain int counters that start at 0, and nothing in this class updates them.
   */
  public static     int pendingOutOfStockCount,pendingLocationCount,locationsLeft,pendingG,pendingOrderCount,pendingRestockCount;

  public static  String ownCompanyName="ACME";

  /** Activity in front, set by each screen on create; nothing reads it back. */
  public static Activity currentActivity;

  /** Upload progress of the stock receivers; reset to 0 when their queue is empty. */
  public static int syncProgress;

  /** Configuration name logged by ProductPriceScreen; nothing sets it. */
  public static String configApi;


  /**
   * Sixteen labels. The last two, "New to the Category" and "Others", are catch-all choices rather
   * than brand names.
   */
  public static  String[] brandNames = new String[]{
          "American Garden","Suree","Nandos", "Mamasita" ,
          "Heinz" , "Tobasco", "Franks", "National",
          "Shangrila", "Knorr", "Key", "Mitchells",
          "Salman", "Dipitt", "New to the Category", "Others"
  };

  /**
   * Filled by the static block below, with the product names from the array that follows as keys.
   */
  public static Map<String, String> skuCodes = new HashMap<>();
  /**
   * Nineteen product names in a fixed order; the keys of skuCodes and dipittCounts are these same
   * strings.
   */
  public static  String[] dipittProductNames = new String[]{
    "Dipitt Hot Sauce Small Bottle 70ml",
    "Dipitt Hot Sauce Glass Bottle 290ml",
    "Dipitt Buffalo Original Glass Bottle 290ml",
    "Dipitt Buffalo Hot Glass Bottle 290ml",
    "Dipitt Buffalo Extra Hot Glass Bottle 290ml",
    "Dipitt Buffalo Extra Hot Small Bottle 70ml",
    "Dipitt Buffalo Hot Small Bottle 70ml",
    "Dipitt BBQ Glass Bottle 290ml",
    "Dipitt Ketchup Glass Bottle 290ml",
    "Dipitt Chili Garlic Glass Bottle 290ml",
    "Dipitt Habanero Ketchup Glass Bottle 290ml",
    "Dipitt Sweet Thai Chili Sauce Glass Bottle 290ml",
    "Dipitt Marinara Sauce Glass Bottle 290ml",
    "Dipitt Pizza Sauce Glass Bottle 290ml",
    "Dipitt Soya Sauce Glass Bottle 290ml",
    "Dipitt Soya Sauce Small Bottle 70ml",
    "Dipitt Tobasco Sauce Small Bottle 70ml",
    "Dipitt Habanero Sauce Small Bottle 70ml",
    "Dipitt Chipotle Sauce Small Bottle 70ml"
   };



  static {
    // Each code joins an abbreviation of the flavour, SB or GB for the "Small Bottle" or "Glass
    // Bottle" in the name, and the volume. For example, "BBQ Glass Bottle 290ml" maps to
    // D-BBQ-GB-290ML. A name that is not exactly one of the keys gets no code.
    skuCodes.put("Dipitt Hot Sauce Small Bottle 70ml", "D-HS-SB-70ML");
        skuCodes.put("Dipitt Hot Sauce Glass Bottle 290ml", "D-HS-GB-290ML");
        skuCodes.put("Dipitt Buffalo Original Glass Bottle 290ml", "D-BO-GB-290ML");
        skuCodes.put("Dipitt Buffalo Hot Glass Bottle 290ml", "D-BH-GB-290ML");
        skuCodes.put("Dipitt Buffalo Extra Hot Glass Bottle 290ml", "D-BEH-GB-290ML");
        skuCodes.put("Dipitt Buffalo Extra Hot Small Bottle 70ml", "D-BEH-SB-70ML");
        skuCodes.put("Dipitt Buffalo Hot Small Bottle 70ml", "D-BH-SB-70ML");
        skuCodes.put("Dipitt BBQ Glass Bottle 290ml", "D-BBQ-GB-290ML");
        skuCodes.put("Dipitt Ketchup Glass Bottle 290ml", "D-K-GB-290ML");
        skuCodes.put("Dipitt Chili Garlic Glass Bottle 290ml", "D-CC-GB-290ML");
        skuCodes.put("Dipitt Habanero Ketchup Glass Bottle 290ml", "D-HK-GB-290ML");
        skuCodes.put("Dipitt Sweet Thai Chili Sauce Glass Bottle 290ml", "D-STCS-GB-290ML");
        skuCodes.put("Dipitt Marinara Sauce Glass Bottle 290ml", "D-MS-GB-290ML");
        skuCodes.put("Dipitt Pizza Sauce Glass Bottle 290ml", "D-PS-GB-290ML");
        skuCodes.put("Dipitt Soya Sauce Glass Bottle 290ml", "D-SS-GB-290ML");
        skuCodes.put("Dipitt Soya Sauce Small Bottle 70ml", "D-SS-SB-70ML");
        skuCodes.put("Dipitt Tobasco Sauce Small Bottle 70ml", "D-TS-SB-70ML");
        skuCodes.put("Dipitt Habanero Sauce Small Bottle 70ml", "D-HS-SB-70ML");
        skuCodes.put("Dipitt Chipotle Sauce Small Bottle 70ml", "D-CS-SB-70ML");
       }

  /**
   * Each flag starts false and is meant to be set while its kind of upload runs. Nothing in this
   * class ever sets one.
   */
  public static  boolean productiveUploading=false,nonProductiveUploading= false,outOfStockUploading= false,packagingUploading= false,mirUploading= false, shelfPictureUploading= false;
  public static  boolean dayStartUploading=false, restockUploading=false;



  /**
   * Keyed by the same product names as the array above, so a lookup must use the exact string,
   * including spacing and case.
   */
  public static Map<String, Integer> dipittCounts = new HashMap<>();
  static {
    // Every count starts at 0 when the class loads. Since the map is static, counts added later
    // stay until the process ends unless some caller resets them.
    dipittCounts.put("Dipitt Hot Sauce Small Bottle 70ml", 0);
    dipittCounts.put("Dipitt Hot Sauce Glass Bottle 290ml", 0);
    dipittCounts.put("Dipitt Buffalo Original Glass Bottle 290ml", 0);
    dipittCounts.put("Dipitt Buffalo Hot Glass Bottle 290ml", 0);
    dipittCounts.put("Dipitt Buffalo Extra Hot Glass Bottle 290ml", 0);
    dipittCounts.put("Dipitt Buffalo Extra Hot Small Bottle 70ml", 0);
    dipittCounts.put("Dipitt Buffalo Hot Small Bottle 70ml", 0);
    dipittCounts.put("Dipitt BBQ Glass Bottle 290ml", 0);
    dipittCounts.put("Dipitt Ketchup Glass Bottle 290ml", 0);
    dipittCounts.put("Dipitt Chili Garlic Glass Bottle 290ml", 0);
    dipittCounts.put("Dipitt Habanero Ketchup Glass Bottle 290ml", 0);
    dipittCounts.put("Dipitt Sweet Thai Chili Sauce Glass Bottle 290ml", 0);
    dipittCounts.put("Dipitt Marinara Sauce Glass Bottle 290ml", 0);
    dipittCounts.put("Dipitt Pizza Sauce Glass Bottle 290ml", 0);
    dipittCounts.put("Dipitt Soya Sauce Glass Bottle 290ml", 0);
    dipittCounts.put("Dipitt Soya Sauce Small Bottle 70ml", 0);
    dipittCounts.put("Dipitt Tobasco Sauce Small Bottle 70ml", 0);
    dipittCounts.put("Dipitt Habanero Sauce Small Bottle 70ml", 0);
    dipittCounts.put("Dipitt Chipotle Sauce Small Bottle 70ml", 0);

  }
  /**
   * Each key is a product name that begins with one of the other brands in brandNames. Counts
   * start at 0 and follow the same exact-string lookup rule as the other count map.
   */
  public static Map<String, Integer> otherBrandCounts = new HashMap<>();
  static {
    // Some brands get only one entry and others several, so the number of entries per brand is not
    // fixed.
    otherBrandCounts.put("American Garden Hot Sauce Small Bottle 70ml", 0);
    otherBrandCounts.put("American Garden Hot Sauce Glass Bottle 290ml", 0);
    otherBrandCounts.put("American Garden Buffalo Wing Glass Bottle 290ml", 0);
    otherBrandCounts.put("American Garden Steak Sauce Glass Bottle 290ml", 0);
    otherBrandCounts.put("American Garden Marinara Sauce Glass Bottle 290ml", 0);
    otherBrandCounts.put("American Garden Pizza Sauce Glass Bottle 290ml", 0);
    otherBrandCounts.put("American Garden Soya Sauce Glass Bottle 290ml", 0);
    otherBrandCounts.put("American Garden Habanero Sauce Small Bottle 70ml", 0);
    otherBrandCounts.put("Suree Hot Sauce Glass Bottle 290ml", 0);
    otherBrandCounts.put("Suree Sweet Thai Chili Sauce Glass Bottle 290ml", 0);
    otherBrandCounts.put("Suree Soya Sauce Small Bottle 70ml", 0);
    otherBrandCounts.put("Suree Siracha Glass Bottle 290ml", 0);
    otherBrandCounts.put("Nandos Buffalo Extra Hot Glass Bottle 290ml", 0);
    otherBrandCounts.put("Nandos Buffalo Extra Hot Small Bottle 70ml", 0);
    otherBrandCounts.put("Nandos Buffalo Hot Small Bottle 70ml", 0);
    otherBrandCounts.put("Nandos Buffalo Hot Glass Bottle 290ml", 0);
    otherBrandCounts.put("Nandos Peri Peri Mild Glass Bottle 290ml", 0);
    otherBrandCounts.put("Nandos Peri Peri Herb Glass Bottle 290ml", 0);
    otherBrandCounts.put("Mamasita Siracha Glass Bottle 290ml", 0);
    otherBrandCounts.put("Heinz BBQ Glass Bottle 290ml", 0);
    otherBrandCounts.put("Heinz Ketchup Glass Bottle 290ml", 0);
    otherBrandCounts.put("Heinz Chili Garlic Glass Bottle 290ml", 0);
    otherBrandCounts.put("Tobasco Tobasco Sauce Small Bottle 70ml", 0);
    otherBrandCounts.put("Franks Buffalo Extra Hot Glass Bottle 290ml", 0);
    otherBrandCounts.put("Franks Buffalo Extra Hot Small Bottle 70ml", 0);
    otherBrandCounts.put("Franks Buffalo Hot Small Bottle 70ml", 0);
    otherBrandCounts.put("Franks Buffalo Hot Glass Bottle 290ml", 0);
    otherBrandCounts.put("Franks Buffalo Wing Glass Bottle 290ml", 0);
    otherBrandCounts.put("Franks Buffalo Original Glass Bottle 290ml", 0);
    otherBrandCounts.put("Franks Sweet Thai Chili Sauce Glass Bottle 290ml", 0);
    otherBrandCounts.put("National Ketchup Glass Bottle 290ml", 0);
    otherBrandCounts.put("National Chili Garlic Glass Bottle 290ml", 0);
    otherBrandCounts.put("National Soya Sauce Glass Bottle 290ml", 0);
    otherBrandCounts.put("Shangrila Ketchup Glass Bottle 290ml", 0);
    otherBrandCounts.put("Shangrila Chili Garlic Glass Bottle 290ml", 0);
    otherBrandCounts.put("Shangrila Soya Sauce Glass Bottle 290ml", 0);
    otherBrandCounts.put("Knorr Ketchup Glass Bottle 290ml", 0);
    otherBrandCounts.put("Knorr Chili Garlic Glass Bottle 290ml", 0);
    otherBrandCounts.put("Knorr Soya Sauce Glass Bottle 290ml", 0);
    otherBrandCounts.put("Mitchells Ketchup Glass Bottle 290ml", 0);
    otherBrandCounts.put("Mitchells Chili Garlic Glass Bottle 290ml", 0);
    otherBrandCounts.put("Mitchells Soya Sauce Glass Bottle 290ml", 0);
    otherBrandCounts.put("Mitchells Habanero Sauce Glass Bottle 290ml", 0);
    otherBrandCounts.put("Salman Marinara Sauce Glass Bottle 290ml", 0);
    otherBrandCounts.put("Salman Pizza Sauce Glass Bottle 290ml", 0);
    otherBrandCounts.put("Salman Soya Sauce Glass Bottle 290ml", 0);
    otherBrandCounts.put("Key Buffalo Wing Glass Bottle 290ml", 0);
    otherBrandCounts.put("Key Soya Sauce Glass Bottle 290ml", 0);
  }


}
