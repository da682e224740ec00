/*
 * Keeps process-wide, static sync state that any thread or component can read or write. The flags
 * start over as true whenever the app process restarts.
 */
package com.selletix.tapalinterceptionapp.Helper;

/**
 * Static flags of the upload receivers. Each receiver sets its flag to false while its table still
 * holds rows and to true once the table is empty; when every flag is true the receiver rebroadcasts
 * through AppEventBus. A receiver that has not run yet has nothing known to be pending, so every flag
 * starts as true.
 */
public class SyncFlags {

    public static boolean mirSynced = true;
    public static boolean logoutSynced = true;
    public static boolean locationsSynced = true;
    public static boolean questionSynced = true;
    public static boolean packagingSynced = true;
    public static boolean shelfPicturesSynced = true;
    public static boolean restockFinished = true;
    public static boolean outOfStockFinished = true;
    public static boolean productiveSynced = true;
    public static boolean dayStartSynced = true;
    public static boolean nonProductiveSynced = true;

    /** True when every upload receiver has emptied its table. */
    public static boolean allSyncsFinished() {
        // One false flag is enough to make this false. For example, a non-empty MIR table alone
        // keeps every rebroadcast waiting.
        return mirSynced && logoutSynced && locationsSynced && questionSynced && packagingSynced
                && shelfPicturesSynced && restockFinished && outOfStockFinished
                && productiveSynced && dayStartSynced && nonProductiveSynced;
    }
}
