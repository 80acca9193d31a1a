/*
 * One shared instance; the configuration field is volatile, so a value set on one thread is seen
 * by readers on others.
 */
package com.valvirex.vulture.utils;

import android.content.Context;

import com.valvirex.android.rest.model.ServerConfigResponse;
import com.valvirex.vulture.business.PstnNumberManager;

/**
 * Holds the server configuration once it has been fetched; null until then. A new
 * configuration's PSTN numbers go to the phone's contacts.
 */
public class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    private volatile ServerConfigResponse serverConfig;
    private Context context;

    public static ConfigManager getIns() {
        return INSTANCE;
    }

    /**
     * init must run before setServerConfig, or the PSTN save is skipped without notice.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public ServerConfigResponse getServerConfig() {
        return serverConfig;
    }

    public void setServerConfig(ServerConfigResponse serverConfig) {
        this.serverConfig = serverConfig;
        // Null clears the configuration without touching contacts.
        if (serverConfig != null && context != null) {
            new PstnNumberManager(context).savePSTN(serverConfig);
        }
    }
}
