package com.valvirex.vulture.utils;

import com.valvirex.android.rest.model.ServerConfigResponse;

/**
 * Holds the server configuration once it has been fetched; null until then.
 */
public class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    private volatile ServerConfigResponse serverConfig;

    public static ConfigManager getIns() {
        return INSTANCE;
    }

    public ServerConfigResponse getServerConfig() {
        return serverConfig;
    }

    public void setServerConfig(ServerConfigResponse serverConfig) {
        this.serverConfig = serverConfig;
    }
}
