/*
 * Stores one string under "location_photo" in its own private preferences file and reads it back
 * wrapped in OldPhotoUrlData.
 */
package com.dalmelia.learn.loginmodule.userdata;

import android.content.Context;

/**
 * The hash of the avatar URL whose image was last saved as the head image.
 */
public class LocationPhotoUrl {

    private static final String PREF_NAME = "lm_location_photo";

    public static class OldPhotoUrlData {
        public String locationPhoto;
    }

    public static OldPhotoUrlData getLocationPhoto(Context context) {
        OldPhotoUrlData data = new OldPhotoUrlData();
        // Null when nothing has been saved yet.
        data.locationPhoto = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString("location_photo", null);
        return data;
    }

    public static void setLocationPhoto(Context context, String photo) {
        // commit writes synchronously, so the value is stored by the time this returns.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString("location_photo", photo).commit();
    }
}
