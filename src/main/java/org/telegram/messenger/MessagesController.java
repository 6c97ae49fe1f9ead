/*
 * Per-account singleton holding in-memory caches of peer settings by user id and chat fulls by
 * chat id, plus a loader for the server's app config. getInstance creates one controller per
 * account number on first use, and the caches live as long as that instance. loadAppConfig sends
 * TL_help_getAppConfig through the account's ConnectionsManager and, on a JSON-object answer,
 * hands that object on the main thread to HsAppearanceSettings.applyFromAppConfig together with
 * the account's main preferences.
 */
package org.telegram.messenger;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import java.util.concurrent.ConcurrentHashMap;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;

/**
 * One per account. Loaded peer settings and chat fulls land in its in-memory caches.
 */
public class MessagesController {

    private static final SparseArray<MessagesController> instances = new SparseArray<>();

    private final int currentAccount;
    private final ConcurrentHashMap<Long, TLRPC.PeerSettings> peerSettings = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, TLRPC.ChatFull> fullChats = new ConcurrentHashMap<>();
    private boolean appConfigLoaded;

    /**
     * Synchronized so that two threads asking for a new account get the same instance.
     */
    public static synchronized MessagesController getInstance(int account) {
        MessagesController instance = instances.get(account);
        if (instance == null) {
            instance = new MessagesController(account);
            instances.put(account, instance);
        }
        return instance;
    }

    /**
     * Each account keeps its own file; account 0 uses "mainconfig" itself.
     */
    public static SharedPreferences getMainSettings(int account) {
        // For example account 2 reads the file "mainconfig2".
        return ApplicationLoader.applicationContext.getSharedPreferences(account == 0 ? "mainconfig" : "mainconfig" + account, Context.MODE_PRIVATE);
    }

    private MessagesController(int account) {
        currentAccount = account;
    }

    public TLRPC.PeerSettings getPeerSettings(long userId) {
        return peerSettings.get(userId);
    }

    public void putPeerSettings(long userId, TLRPC.PeerSettings settings) {
        // ConcurrentHashMap rejects null values, so null settings throw NullPointerException here.
        peerSettings.put(userId, settings);
    }

    public TLRPC.ChatFull getChatFull(long chatId) {
        return fullChats.get(chatId);
    }

    public void putChatFull(TLRPC.ChatFull chatFull) {
        // Keyed by the chat full's own id; a later full for the same chat replaces the earlier
        // one.
        fullChats.put(chatFull.id, chatFull);
    }

    /**
     * Without force, a config that was loaded once is not asked for again.
     */
    public void loadAppConfig(boolean force) {
        // appConfigLoaded turns true only after a JSON-object answer, so after an error or any
        // other reply the next unforced call asks again.
        if (appConfigLoaded && !force) {
            return;
        }
        ConnectionsManager.getInstance(currentAccount).sendRequest(new TLRPC.TL_help_getAppConfig(), (response, error) -> {
            if (response instanceof TLRPC.TL_help_appConfig && ((TLRPC.TL_help_appConfig) response).config instanceof TLRPC.TL_jsonObject) {
                TLRPC.TL_jsonObject config = (TLRPC.TL_jsonObject) ((TLRPC.TL_help_appConfig) response).config;
                // The flag and the settings update are both applied on the main thread, after the
                // answer arrives.
                AndroidUtilities.runOnUIThread(() -> {
                    appConfigLoaded = true;
                    HsAppearanceSettings.applyFromAppConfig(currentAccount, getMainSettings(currentAccount), config);
                });
            }
        });
    }
}
