/*
 * Reads IM alert settings from the private "im_config" preferences file. init creates the single
 * instance from a context, and later calls leave it unchanged. getInstance throws a
 * RuntimeException until init has run; IMManager.init makes that call. Each getter returns true
 * when its key has never been written.
 */
package com.cyrotec.god.app.im;

import android.content.Context;
import android.content.SharedPreferences;

public class IMSharePrefenceKeys {


    /**
     * Static, so the preferences and editor opened by the single constructor call are shared
     * through the instance.
     */
    private static SharedPreferences mSharedPreferences;
    private static SharedPreferences.Editor mEditor;

    private String SHARED_KEY_SETTING_NOTIFICATION = "shared_key_setting_notification";
    private String SHARED_KEY_SETTING_SOUND = "shared_key_setting_sound";
    private String SHARED_KEY_SETTING_VIBRATE = "shared_key_setting_vibrate";
    private String SHARED_KEY_SETTING_SPEAKER = "shared_key_setting_speaker";
    private String SHARED_KEY_HALO_ACCOUNT = "shared_key_halo_account";

    public static String PREFERENCE_NAME = "im_config";

    private static IMSharePrefenceKeys sIMSharePrefenceKeys;

    private IMSharePrefenceKeys(Context cxt) {
        mSharedPreferences = cxt.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }


    /**
     * Synchronized so that concurrent first calls create only one instance; the context of any
     * later call is ignored.
     */
    public static synchronized void init(Context cxt) {
        if (sIMSharePrefenceKeys == null) {
            sIMSharePrefenceKeys = new IMSharePrefenceKeys(cxt);
        }
    }

    public static IMSharePrefenceKeys getInstance() {
        if (sIMSharePrefenceKeys == null) {
            throw new RuntimeException("please init first!");
        }

        return sIMSharePrefenceKeys;
    }


    /**
     * whether msg notification is enabled
     */
    public boolean getSettingMsgNotification() {
        return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_NOTIFICATION, true);
    }

    /**
     * whether msg sound is enabled
     */
    public boolean getSettingMsgSound() {
        return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_SOUND, true);
    }

    /**
     * whether msg vibrate is enabled
     */
    public boolean getSettingMsgVibrate() {
        return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_VIBRATE, true);
    }

    /**
     * whether msg speaker is enabled
     */
    public boolean getSettingMsgSpeaker() {
        return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_SPEAKER, true);
    }

    /**
     * Wipes the whole file with a synchronous commit; afterwards every getter falls back to its
     * default of true.
     */
    public void clear() {
        mEditor.clear();
        mEditor.commit();
    }

}
