/*
 * Keeps a set of starred user ids for each account and chat in a private SharedPreferences file,
 * stored as one comma-separated string. Every query reparses that string through getUserIds.
 * setStarred reads the set, edits it, sorts it and writes it back with apply, so hasAny and
 * isStarred see the change at once. syncFromCloud reads and writes nothing and only posts the
 * callback to the UI thread.
 */
package org.telegram.messenger;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import org.telegram.tgnet.TLRPC;

public final class GroupFollowedMembers {

    private static final String PREFS = "hsgram_group_followed";
    private static final String KEY_PREFIX = "m.";

    private GroupFollowedMembers() {
    }

    private static SharedPreferences prefs() {
        return ApplicationLoader.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String key(int account, long chatId) {
        // Account 0 and chat 42 give the key "m.0.42", so each account keeps separate lists for
        // the same chat.
        return KEY_PREFIX + account + "." + chatId;
    }

    public static boolean supportsChat(TLRPC.Chat chat) {
        // Basic groups (non-channels) and megagroups qualify. Broadcast channels and null do not.
        if (chat == null) return false;
        if (!ChatObject.isChannel(chat)) return true;
        return chat.megagroup;
    }

    public static boolean hasAny(int account, long chatId) {
        return getUserIds(account, chatId).length > 0;
    }

    public static boolean isStarred(int account, long chatId, long userId) {
        for (long id : getUserIds(account, chatId)) {
            if (id == userId) return true;
        }
        return false;
    }

    public static long[] getUserIds(int account, long chatId) {
        // A missing key defaults to "", which returns an empty array.
        String raw = prefs().getString(key(account, chatId), "");
        if (TextUtils.isEmpty(raw)) {
            return new long[0];
        }
        // Blank entries and tokens that fail to parse are skipped, and surrounding spaces are
        // trimmed. For example, "5,,x, 7" yields [5, 7]. ids is sized for every part, and result
        // is then cut down to the count actually parsed.
        String[] parts = raw.split(",");
        long[] ids = new long[parts.length];
        int count = 0;
        for (String part : parts) {
            if (TextUtils.isEmpty(part)) continue;
            try {
                ids[count] = Long.parseLong(part.trim());
                count++;
            } catch (NumberFormatException ignore) {
            }
        }
        long[] result = new long[count];
        System.arraycopy(ids, 0, result, 0, count);
        return result;
    }

    private static void writePrefsIds(int account, long chatId, long[] userIds) {
        // Ids are joined with bare commas. An empty array stores "", which getUserIds reads back
        // as no ids.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < userIds.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(userIds[i]);
        }
        prefs().edit().putString(key(account, chatId), sb.toString()).apply();
    }

    public static void syncFromCloud(int account, long chatId, Runnable callback) {
        if (callback != null) {
            AndroidUtilities.runOnUIThread(callback);
        }
    }

    public static void setStarred(int account, long chatId, long userId, boolean star) {
        // The HashSet drops duplicates, so starring twice stores the id once. Unstarring an absent
        // id still rewrites the same list. Sorting ascending keeps the stored string order fixed.
        HashSet<Long> ids = new HashSet<>();
        for (long id : getUserIds(account, chatId)) {
            ids.add(id);
        }
        if (star) {
            ids.add(userId);
        } else {
            ids.remove(userId);
        }
        ArrayList<Long> list = new ArrayList<>(ids);
        Collections.sort(list);
        long[] result = new long[list.size()];
        for (int i = 0; i < list.size(); i++) {
            result[i] = list.get(i);
        }
        writePrefsIds(account, chatId, result);
    }
}
