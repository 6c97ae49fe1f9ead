package org.telegram.tgnet;

import android.util.SparseArray;

/**
 * Hands each request to the API server of its account (here the stand-in in stubs/) and passes the
 * answer, or the error, to the request's delegate.
 */
public class ConnectionsManager {

    private static final SparseArray<ConnectionsManager> instances = new SparseArray<>();

    private final int currentAccount;

    public static synchronized ConnectionsManager getInstance(int account) {
        ConnectionsManager instance = instances.get(account);
        if (instance == null) {
            instance = new ConnectionsManager(account);
            instances.put(account, instance);
        }
        return instance;
    }

    private ConnectionsManager(int account) {
        currentAccount = account;
    }

    public void sendRequest(TLObject request, RequestDelegate delegate) {
        TLObject response = ApiServer.handle(currentAccount, request);
        if (response instanceof TLRPC.TL_error) {
            delegate.run(null, (TLRPC.TL_error) response);
        } else {
            delegate.run(response, null);
        }
    }
}
