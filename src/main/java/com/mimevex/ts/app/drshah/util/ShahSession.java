/*
 * Persists the signed-in user, client id and configurable properties in the app's default
 * SharedPreferences, using the key prefixes "ShahUser." and "ShahConfig.". Branches are stored as
 * a JSON array under the config prop "branches". Every write calls commit(), so it is saved
 * synchronously before the setter returns, and getters fall back to "" when a key is missing.
 */
package com.mimevex.ts.app.drshah.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mimevex.ts.app.drshah.model.ShahUser;
import com.google.gson.Gson;

public class ShahSession {
    private SharedPreferences prefs;
    Gson gson = new Gson();

    public void setClientId(String clientId) {
        this.prefs.edit().putString("ShahUser.clientId", clientId).commit();
    }

    public String getClientId() {
        return this.prefs.getString("ShahUser.clientId", "");
    }

    public void setConfigProp(String propName, String value) {
        this.prefs.edit().putString("ShahConfig." + propName, value).commit();
    }

    public String getConfigProp(String propName) {
        return this.prefs.getString("ShahConfig." + propName, "");
    }

    public void clearSessionCache() {
        // Clears every key in the default preferences, so the user, client id, templates and
        // branches all read back as empty afterwards.
        this.prefs.edit().clear().commit();
    }

    public ShahSession(Context ctx) {
        if (ctx == null) {
            System.out.println("ERROR***: ShahSession.ShahSession() : context is null cant get session");
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public void setUser(ShahUser user) {
        setUser(user.getEmailId(), user.getName(), user.getUid(), user.getType(), user.getUserProfilePictureUrl());
    }

    public void setBranches(String[] branches) {
        this.setConfigProp("branches", this.gson.toJson(branches));
    }

    public String[] getBranches() {
        String brJson = this.getConfigProp("branches");
        // If branches were never set, the stored value is "", for which Gson returns null rather
        // than an empty array.
        return this.gson.fromJson(brJson, String[].class);
    }

    /**
     * Each field is committed in its own edit, making five separate writes; the int type is saved
     * as a string.
     */
    public void setUser(String emailId, String name, String uid, int type, String profileUrl) {
        this.prefs.edit().putString("ShahUser.email", emailId).commit();
        this.prefs.edit().putString("ShahUser.Name", name).commit();
        this.prefs.edit().putString("ShahUser.id", uid).commit();
        this.prefs.edit().putString("ShahUser.type", String.valueOf(type)).commit();
        this.prefs.edit().putString("ShahUser.userProfilePictureUrl", profileUrl).commit();
    }

    public ShahUser getUser() {
        ShahUser shahUser = new ShahUser();
        shahUser.setEmailId(this.prefs.getString("ShahUser.email", ""));
        shahUser.setName(this.prefs.getString("ShahUser.Name", ""));
        shahUser.setUid(this.prefs.getString("ShahUser.id", ""));
        // Parses the type back to an int; with no stored user, the default "0" yields type 0.
        shahUser.setType(Integer.parseInt(this.prefs.getString("ShahUser.type", "0")));
        shahUser.setUserProfilePictureUrl(this.prefs.getString("ShahUser.userProfilePictureUrl", ""));
        return shahUser;
    }


}
