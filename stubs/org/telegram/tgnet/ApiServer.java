package org.telegram.tgnet;

import java.util.HashMap;

/**
 * A plain stand-in for the messenger's API server, which can't be had here. It serves the two
 * requests that the appearance settings send: help.saveAppLog merges each settings update event
 * into the account's server copy, and help.getAppConfig hands that copy back in the app config.
 * Any other request, and every request during an outage, gets an error.
 */
public final class ApiServer {

    private static final String EVENT_UPDATE = "hsgram.appearance_settings.update";

    private static final HashMap<Integer, TLRPC.TL_jsonObject> appearanceSettings = new HashMap<>();
    private static boolean outage;

    private ApiServer() {
    }

    /**
     * Only a test's own call switches the outage on.
     */
    public static synchronized void setOutage(boolean value) {
        outage = value;
    }

    static synchronized TLObject handle(int account, TLObject request) {
        if (outage) {
            return error(500, "SERVICE_UNAVAILABLE");
        }
        if (request instanceof TLRPC.TL_help_saveAppLog) {
            for (TLRPC.TL_inputAppEvent event : ((TLRPC.TL_help_saveAppLog) request).events) {
                if (EVENT_UPDATE.equals(event.type) && event.data instanceof TLRPC.TL_jsonObject) {
                    TLRPC.TL_jsonObject copy = appearanceSettings.computeIfAbsent(account, key -> new TLRPC.TL_jsonObject());
                    for (TLRPC.TL_jsonObjectValue value : ((TLRPC.TL_jsonObject) event.data).value) {
                        put(copy, value.key, value.value);
                    }
                    TLRPC.TL_jsonNumber updatedAt = new TLRPC.TL_jsonNumber();
                    updatedAt.value = System.currentTimeMillis() / 1000;
                    put(copy, "updated_at", updatedAt);
                }
            }
            return new TLRPC.TL_boolTrue();
        }
        if (request instanceof TLRPC.TL_help_getAppConfig) {
            TLRPC.TL_jsonObject config = new TLRPC.TL_jsonObject();
            TLRPC.TL_jsonObject copy = appearanceSettings.get(account);
            if (copy != null) {
                put(config, "appearance_settings", copy);
            }
            TLRPC.TL_help_appConfig appConfig = new TLRPC.TL_help_appConfig();
            appConfig.config = config;
            return appConfig;
        }
        return error(400, "METHOD_INVALID");
    }

    private static void put(TLRPC.TL_jsonObject object, String key, TLRPC.JSONValue value) {
        for (TLRPC.TL_jsonObjectValue entry : object.value) {
            if (entry.key.equals(key)) {
                entry.value = value;
                return;
            }
        }
        TLRPC.TL_jsonObjectValue entry = new TLRPC.TL_jsonObjectValue();
        entry.key = key;
        entry.value = value;
        object.value.add(entry);
    }

    private static TLRPC.TL_error error(int code, String text) {
        TLRPC.TL_error error = new TLRPC.TL_error();
        error.code = code;
        error.text = text;
        return error;
    }
}
