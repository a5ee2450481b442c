/*
 * Keeps one process-wide GhostDK created by init and copies each SDK's blocked flag from
 * GhostDKConfiguration into the private SharedPreferences file GHOST_DK_PREFERENCES, keyed by SDK
 * id. init must run first, because the static getters and setters go through Instance and would
 * throw NullPointerException otherwise. enable, blockSdk and unblockSdk each update
 * GhostDKConfiguration and then rewrite the stored flags. The separate SDK_STATUS key holds an
 * on/off switch that defaults to true.
 */
package com.renretix.ghostdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.renretix.ghostdk.utils.Logger;

import java.util.List;

public class GhostDK {
    /**
     * Cached SDK_STATUS value; setIsIronSourceEnabled updates it, yet getIsIronSourceEnabled reads
     * the stored preference instead.
     */
    private static boolean isIronSourceEnabled = true;
    private static GhostDK Instance; // Singleton instance
    /**
     * Changed only by enable and disable, and never persisted.
     */
    private boolean isBlockingEnabled = false;
    private Context context;
    public static final String SDK_STATUS = "sdk_status";
    private SharedPreferences sharedPreferences;
    public static final String GHOST_DK_PREFERENCES = "GHOST_DK_PREFERENCES";

    private GhostDK(Context context) {
        this.context = context;
    }

    public static GhostDK getInstance() {
        return Instance;
    }

    public static void init(Context context) {
        if (Instance == null) {
            Instance = new GhostDK(context);
            Instance.sharedPreferences = context.getSharedPreferences(GHOST_DK_PREFERENCES, Context.MODE_PRIVATE);
            // This runs only on the first init in a process, so every SDK flag and SDK_STATUS
            // start again from their defaults.
            Instance.sharedPreferences.edit().clear().commit();
            // The file was just cleared, so this always yields the default true.
            isIronSourceEnabled = context.getSharedPreferences(GHOST_DK_PREFERENCES, Context.MODE_PRIVATE).getBoolean(SDK_STATUS, true);
        }
    }

    public static boolean getIsIronSourceEnabled() {
        return (Instance.context.getSharedPreferences(GHOST_DK_PREFERENCES, Context.MODE_PRIVATE).getBoolean(SDK_STATUS, true));
    }

    public static void setIsIronSourceEnabled(boolean isEnabled) {
        Logger.d("SET+++setIsIronSourceEnabled", isEnabled + "");
        GhostDK.isIronSourceEnabled = isEnabled;
        SharedPreferences prefs = Instance.context.getSharedPreferences(GHOST_DK_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SDK_STATUS, isEnabled);
        editor.apply();
        editor.commit();
    }

    public void enable(String token, String projectId) {

        isBlockingEnabled = true;
        GhostDKConfiguration.setConfiguration(token, projectId);

        updateSharedPreferences(GhostDKConfiguration.getConfigs());
    }

    public void disable() {
        isBlockingEnabled = false;
    }

    public static boolean getIsBlockingEnabled() {
        return getInstance().isBlockingEnabled;
    }

    public void blockSdk(String sdkId) {
        GhostDKConfiguration.blockSdk(sdkId);

        updateSharedPreferences(GhostDKConfiguration.getConfigs());
    }

    public void unblockSdk(String sdkId) {
        GhostDKConfiguration.unBlockSdk(sdkId);

        updateSharedPreferences(GhostDKConfiguration.getConfigs());
    }

    /**
     * Writes one boolean per config, true when blocked; a null list writes nothing, and ids absent
     * from the list keep their stored value.
     */
    private void updateSharedPreferences(List<GhostDKConfig> configs) {
        if (configs != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            for (GhostDKConfig config : configs) {
                editor.putBoolean(config.getSdkId(), config.getIsBlocked());
                editor.apply();
                editor.commit();
            }
        }
    }

}
