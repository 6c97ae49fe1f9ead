/*
 * Per-account event bus: observers register for an integer event id, and postNotificationName
 * calls each observer registered for that id, in registration order, passing this instance's
 * account. getGlobalInstance returns the instance kept under account -1. Event ids come from a
 * static counter.
 */
package org.telegram.messenger;

import android.util.SparseArray;

import java.util.ArrayList;

public class NotificationCenter {

    /**
     * Starts at 1, so appConfigUpdated is 1 and didSetNewTheme is 2; ids follow declaration order.
     */
    private static int totalEvents = 1;
    public static final int appConfigUpdated = totalEvents++;
    public static final int didSetNewTheme = totalEvents++;

    private static final int GLOBAL_ACCOUNT = -1;
    private static final SparseArray<NotificationCenter> instances = new SparseArray<>();

    private final int currentAccount;
    private final SparseArray<ArrayList<NotificationCenterDelegate>> observers = new SparseArray<>();

    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, int account, Object... args);
    }

    public static synchronized NotificationCenter getInstance(int account) {
        NotificationCenter instance = instances.get(account);
        if (instance == null) {
            instance = new NotificationCenter(account);
            instances.put(account, instance);
        }
        return instance;
    }

    public static NotificationCenter getGlobalInstance() {
        return getInstance(GLOBAL_ACCOUNT);
    }

    private NotificationCenter(int account) {
        currentAccount = account;
    }

    public void addObserver(NotificationCenterDelegate observer, int id) {
        ArrayList<NotificationCenterDelegate> list = observers.get(id);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(id, list);
        }
        // An observer already in the list, by equals, is not added twice, so it is called once per
        // post.
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public void postNotificationName(int id, Object... args) {
        ArrayList<NotificationCenterDelegate> list = observers.get(id);
        if (list == null) {
            return;
        }
        // Iterates a copy, so an observer added during dispatch causes no
        // ConcurrentModificationException and is first called on the next post.
        for (NotificationCenterDelegate observer : new ArrayList<>(list)) {
            observer.didReceivedNotification(id, currentAccount, args);
        }
    }
}
