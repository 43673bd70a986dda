package com.lanvitix.jb_clube.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * The terminal's id (sent as did/dId and shown on the login screens): the Android id, or else a
 * random id made once and kept in the "settings" preferences.
 */
public class DeviceId {
    private static final String KEY = "device_id";

    public static String getDeviceId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String id = sp.getString(KEY, null);
        // A stored id is returned first, so it stays the same even if ANDROID_ID changes later.
        if (id != null)
            return id;
        id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.isEmpty())
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        // apply writes in the background; the id is returned at once.
        sp.edit().putString(KEY, id).apply();
        return id;
    }
}
