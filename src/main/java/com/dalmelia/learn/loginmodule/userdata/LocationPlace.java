/*
 * Keeps two string values in one private preferences file; each is read into a small holder object
 * and written with a synchronous commit.
 */
package com.dalmelia.learn.loginmodule.userdata;

import android.content.Context;

/**
 * The saved region ("1" China, "2" abroad, null unknown) and the state of the foreign login's
 * "don't remind me" box ("checkedds" or "normal").
 */
public class LocationPlace {

    private static final String PREF_NAME = "lm_location_place";

    public static class LocationData {
        public String locationWhere;
    }

    public static class CheckBoxData {
        public String mCheckBoxState;
    }

    public static LocationData getLocation(Context context) {
        LocationData data = new LocationData();
        // There is no default, so an app that has never saved a region gets null here.
        data.locationWhere = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString("location_where", null);
        return data;
    }

    public static void setLocation(Context context, String locationWhere) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString("location_where", locationWhere).commit();
    }

    public static CheckBoxData getCheckBoxState(Context context) {
        CheckBoxData data = new CheckBoxData();
        // Defaults to "normal", so the box counts as unchecked until a state is saved.
        data.mCheckBoxState = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString("checkbox_state", "normal");
        return data;
    }

    public static void setCheckBoxState(Context context, String state) {
        // Any string is stored as given; nothing here limits it to the two known states.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString("checkbox_state", state).commit();
    }
}
