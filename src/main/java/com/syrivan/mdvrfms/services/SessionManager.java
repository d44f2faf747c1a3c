/*
 * Stores the signed-in user's values as typed entries in the app-private "mdvr_session"
 * preferences file, with one getter and one setter per key. Absent strings read as "", booleans as
 * false and fcmNavigation as 0. Every setter opens its own editor and calls apply, so a read sees
 * the value at once while the disk write happens in the background. clear() walks the stored keys
 * and removes all but CLIENT_KEYS in a single apply, so client settings outlive a user logout.
 */
package com.syrivan.mdvrfms.services;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;

/**
 * Session values of the signed-in user, kept in their own preferences file.
 */
public class SessionManager {
    /** What the client login stored, the device's FCM token and the XTRAMIX flag: kept by {@link #clear()}. */
    private static final List<String> CLIENT_KEYS = Arrays.asList("fcmEnabled", "mdvrEnabled", "passwordValidation",
            "languageId", "mdvripaddress", "fcmToken", "XTRAMIX");
    /**
     * Preferences are keyed by file name, so separate SessionManager instances in one process read
     * and write the same data; AlertsTest relies on this when it builds a fresh one.
     */
    private final SharedPreferences preferences;

    public SessionManager(Context context) {
        // This is a different file from AppUtils' "mdvr_app", so AppUtils.clearSharedPreference
        // leaves these values alone.
        preferences = context.getSharedPreferences("mdvr_session", Context.MODE_PRIVATE);
    }

    private String getString(String key) {
        return preferences.getString(key, "");
    }

    private void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Reads 0 when the key was never set or after clear(), since fcmNavigation is not in
     * CLIENT_KEYS.
     */
    public int getFcmNavigation() {
        return preferences.getInt("fcmNavigation", 0);
    }

    public void setFcmNavigation(int fcmNavigation) {
        preferences.edit().putInt("fcmNavigation", fcmNavigation).apply();
    }

    public String getAlertDetails() {
        return getString("alertDetails");
    }

    public void setAlertDetails(String alertDetails) {
        putString("alertDetails", alertDetails);
    }

    public String getAlerttypeid() {
        return getString("alerttypeid");
    }

    public void setAlerttypeid(String alerttypeid) {
        putString("alerttypeid", alerttypeid);
    }

    public String getUnitNo() {
        return getString("unitNo");
    }

    public void setUnitNo(String unitNo) {
        putString("unitNo", unitNo);
    }

    /**
     * Returns the stored text rather than a boolean, and "" when unset.
     */
    public String isVideoAvailable() {
        return getString("videoAvailable");
    }

    public void setVideoAvailable(String videoAvailable) {
        putString("videoAvailable", videoAvailable);
    }

    public String getVideobaseurl() {
        return getString("videobaseurl");
    }

    public void setVideobaseurl(String videobaseurl) {
        putString("videobaseurl", videobaseurl);
    }

    public String getVideofiles() {
        return getString("videofiles");
    }

    public void setVideofiles(String videofiles) {
        putString("videofiles", videofiles);
    }

    public String getVehicleno() {
        return getString("vehicleno");
    }

    public void setVehicleno(String vehicleno) {
        putString("vehicleno", vehicleno);
    }

    public String getLanguageId() {
        return getString("languageId");
    }

    public void setLanguageId(String languageId) {
        putString("languageId", languageId);
    }

    public String getMdvripaddress() {
        return getString("mdvripaddress");
    }

    public void setMdvripaddress(String mdvripaddress) {
        putString("mdvripaddress", mdvripaddress);
    }

    public String getUserId() {
        return getString("userId");
    }

    public void setUserId(String userId) {
        putString("userId", userId);
    }

    public String getFcmToken() {
        return getString("fcmToken");
    }

    public void setFcmToken(String fcmToken) {
        putString("fcmToken", fcmToken);
    }

    public boolean getFcmEnabled() {
        return preferences.getBoolean("fcmEnabled", false);
    }

    public void setFcmEnabled(boolean fcmEnabled) {
        putBoolean("fcmEnabled", fcmEnabled);
    }

    public boolean getMdvrEnabled() {
        return preferences.getBoolean("mdvrEnabled", false);
    }

    public void setMdvrEnabled(boolean mdvrEnabled) {
        putBoolean("mdvrEnabled", mdvrEnabled);
    }

    public boolean isXTRAMIX() {
        return preferences.getBoolean("XTRAMIX", false);
    }

    public void setXTRAMIX(boolean xtramix) {
        putBoolean("XTRAMIX", xtramix);
    }

    /**
     * The value survives clear() because passwordValidation is listed in CLIENT_KEYS.
     */
    public void setPasswordValidation(boolean passwordValidation) {
        putBoolean("passwordValidation", passwordValidation);
    }

    /** Drops the signed-in user's values (logout); the client's stay for the next user. */
    public void clear() {
        // One editor gathers every removal, so they land in a single apply rather than one write
        // per key.
        SharedPreferences.Editor editor = preferences.edit();
        // Removals go through the editor, not the map being iterated, so the loop does not change
        // the key set it walks.
        for (String key : preferences.getAll().keySet()) {
            // Example: with userId, unitNo, fcmNavigation, fcmToken and languageId stored, the
            // first three are removed and fcmToken and languageId stay.
            if (!CLIENT_KEYS.contains(key)) editor.remove(key);
        }
        editor.apply();
    }
}
