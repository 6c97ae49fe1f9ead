/*
 * Decides whether a group's social-actions and member-count policies apply to the current user,
 * and limits mentions to match. The social-actions state is read from ChatFull fields and cached
 * per chat id as a boolean in the private "group_policy" preferences. The Chat-based check
 * consults the ChatFull held by MessagesController first and the preference second. Member-count
 * hiding travels in ChatFull.restricted_sponsored. Holders of admin rights by
 * ChatObject.hasAdminRights are exempt from both restrictions.
 */
package org.telegram.messenger;

import android.content.Context;
import android.content.SharedPreferences;

import org.telegram.tgnet.TLRPC;

public class GroupSocialPolicy {

    /**
     * getDisableSocialActionsState matches these participants.version values exactly. Any other
     * version leaves the decision to the later checks.
     */
    private static final int SOCIAL_ACTIONS_PARTICIPANTS_VERSION_OFF = -10087;
    private static final int SOCIAL_ACTIONS_PARTICIPANTS_VERSION_ON = -10086;
    /**
     * UNKNOWN means the ChatFull says nothing, so callers fall back to the stored preference.
     */
    private static final int SOCIAL_ACTIONS_STATE_UNKNOWN = -1;
    private static final int SOCIAL_ACTIONS_STATE_DISABLED = 0;
    private static final int SOCIAL_ACTIONS_STATE_ENABLED = 1;
    /**
     * Used only as the value returned by getMemberCountHiddenRequestMsgId.
     */
    private static final int MEMBER_COUNT_HIDDEN_REQUEST_MSG_ID = -10088;
    private static final String PREFS_NAME = "group_policy";
    private static final String KEY_DISABLE_SOCIAL_ACTIONS_PREFIX = "disable_social_actions_";

    private static SharedPreferences getPrefs() {
        return ApplicationLoader.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isDisableSocialActionsEnabled(long chatId) {
        // Non-positive ids read as false without touching preferences. An absent key also reads
        // false.
        if (chatId <= 0) {
            return false;
        }
        return getPrefs().getBoolean(KEY_DISABLE_SOCIAL_ACTIONS_PREFIX + chatId, false);
    }

    public static boolean isDisableSocialActionsEnabled(TLRPC.Chat chat) {
        // Uses the currently selected account to look up the ChatFull.
        return isDisableSocialActionsEnabled(UserConfig.selectedAccount, chat);
    }

    public static boolean isDisableSocialActionsEnabled(int currentAccount, TLRPC.Chat chat) {
        if (chat == null) {
            return false;
        }
        // Only an ENABLED ChatFull wins here. A ChatFull reporting DISABLED still falls through,
        // so a stored true preference keeps the result true.
        if (isDisableSocialActionsEnabled(MessagesController.getInstance(currentAccount).getChatFull(chat.id))) {
            return true;
        }
        return isDisableSocialActionsEnabled(chat.id);
    }

    public static boolean syncWithChatFull(long chatId, TLRPC.ChatFull chatInfo) {
        return syncWithChatFull(chatId, chatInfo, true);
    }

    public static boolean syncWithChatFull(long chatId, TLRPC.ChatFull chatInfo, boolean acceptDisabledState) {
        if (chatInfo == null) {
            return isDisableSocialActionsEnabled(chatId);
        }
        int disableSocialActionsState = getDisableSocialActionsState(chatInfo);
        // The preference is written only for ENABLED, or for DISABLED when acceptDisabledState is
        // true. UNKNOWN returns the stored value unchanged. For example, a channel ChatFull with
        // no markers reads DISABLED, and with acceptDisabledState false a stored true survives.
        if (disableSocialActionsState != SOCIAL_ACTIONS_STATE_ENABLED &&
                (disableSocialActionsState != SOCIAL_ACTIONS_STATE_DISABLED || !acceptDisabledState)) {
            return isDisableSocialActionsEnabled(chatId);
        }
        boolean enabled = disableSocialActionsState == SOCIAL_ACTIONS_STATE_ENABLED;
        setDisableSocialActionsEnabled(chatId, enabled);
        return enabled;
    }

    private static boolean isDisableSocialActionsEnabled(TLRPC.ChatFull chatInfo) {
        return getDisableSocialActionsState(chatInfo) == SOCIAL_ACTIONS_STATE_ENABLED;
    }

    private static int getDisableSocialActionsState(TLRPC.ChatFull chatInfo) {
        if (chatInfo == null) {
            return SOCIAL_ACTIONS_STATE_UNKNOWN;
        }
        // Order matters: translations_disabled wins first. The version sentinels come next and
        // apply only to TL_chatParticipants lists. Then any channel ChatFull counts as DISABLED,
        // so a basic group without markers is UNKNOWN.
        if (chatInfo.translations_disabled) {
            return SOCIAL_ACTIONS_STATE_ENABLED;
        }
        if (chatInfo.participants instanceof TLRPC.TL_chatParticipants) {
            switch (chatInfo.participants.version) {
                case SOCIAL_ACTIONS_PARTICIPANTS_VERSION_ON:
                    return SOCIAL_ACTIONS_STATE_ENABLED;
                case SOCIAL_ACTIONS_PARTICIPANTS_VERSION_OFF:
                    return SOCIAL_ACTIONS_STATE_DISABLED;
            }
        }
        if (isChannelFull(chatInfo)) {
            return SOCIAL_ACTIONS_STATE_DISABLED;
        }
        return SOCIAL_ACTIONS_STATE_UNKNOWN;
    }

    private static boolean isChannelFull(TLRPC.ChatFull chatInfo) {
        // Matches any ChatFull class whose simple name begins with this prefix.
        return chatInfo != null && chatInfo.getClass().getSimpleName().startsWith("TL_channelFull");
    }

    public static void setDisableSocialActionsEnabled(long chatId, boolean enabled) {
        // Non-positive ids are ignored, matching the read side.
        if (chatId <= 0) {
            return;
        }
        getPrefs().edit().putBoolean(KEY_DISABLE_SOCIAL_ACTIONS_PREFIX + chatId, enabled).apply();
    }

    public static void applyDisableSocialActionsState(long chatId, TLRPC.ChatFull chatInfo, boolean enabled) {
        // The preference is written first, then mirrored into the ChatFull. Setting the field true
        // makes later reads of this ChatFull report ENABLED. Setting it false only removes that
        // trigger and leaves the version and channel checks to decide.
        setDisableSocialActionsEnabled(chatId, enabled);
        if (chatInfo == null) {
            return;
        }
        chatInfo.translations_disabled = enabled;
    }

    public static boolean shouldHideMemberCount(TLRPC.Chat chat, TLRPC.ChatFull chatInfo) {
        // Only megagroups with the flag set hide the count, and only for users without admin
        // rights. Basic groups never hide it.
        return chat != null && chat.megagroup && isMemberCountHidden(chatInfo) && !ChatObject.hasAdminRights(chat);
    }

    public static boolean shouldShowOnlineCount(TLRPC.Chat chat) {
        // Ignores the hidden flag: non-admins of any megagroup lose the online count. A null chat
        // or a basic group shows it.
        return chat == null || !chat.megagroup || ChatObject.hasAdminRights(chat);
    }

    public static boolean isMemberCountHidden(TLRPC.ChatFull chatInfo) {
        return chatInfo != null && chatInfo.restricted_sponsored;
    }

    public static void applyMemberCountHiddenState(TLRPC.ChatFull chatInfo, boolean hidden) {
        if (chatInfo == null) {
            return;
        }
        chatInfo.restricted_sponsored = hidden;
    }

    public static boolean canManage(TLRPC.Chat chat) {
        // Requires the creator flag or specifically the change_info admin right, not just any
        // admin rights.
        return chat != null && (chat.creator || chat.admin_rights != null && chat.admin_rights.change_info);
    }

    public static boolean isRestrictedForSocialActions(TLRPC.Chat chat) {
        if (chat == null) {
            return false;
        }
        // True only when the policy is on and the user lacks admin rights.
        if (!isDisableSocialActionsEnabled(chat)) {
            return false;
        }
        return !ChatObject.hasAdminRights(chat);
    }

    public static boolean isMentionRestricted(TLRPC.Chat chat) {
        return isRestrictedForSocialActions(chat);
    }

    public static boolean shouldHideMentionHandles(TLRPC.Chat chat) {
        // Unlike isMentionRestricted, this ignores admin rights, so admins also get handles
        // hidden.
        return isDisableSocialActionsEnabled(chat);
    }

    public static boolean canMentionUser(TLRPC.Chat chat, TLRPC.ChatFull chatInfo, TLRPC.User user) {
        return user != null && canMentionUser(chat, chatInfo, user.id);
    }

    public static boolean canMentionUser(TLRPC.Chat chat, TLRPC.ChatFull chatInfo, long userId) {
        // A userId of 0 is always false. Without a restriction any nonzero user is allowed.
        if (chat == null || userId == 0) {
            return false;
        }
        if (!isMentionRestricted(chat)) {
            return true;
        }
        // Under a restriction only listed admin participants qualify. A missing list, or a user
        // absent from it, gives false, and the first matching entry decides.
        if (chatInfo == null || chatInfo.participants == null || chatInfo.participants.participants == null) {
            return false;
        }
        for (int a = 0, N = chatInfo.participants.participants.size(); a < N; a++) {
            TLRPC.ChatParticipant participant = chatInfo.participants.participants.get(a);
            if (participant == null || participant.user_id != userId) {
                continue;
            }
            return isAdminParticipant(participant);
        }
        return false;
    }

    public static boolean isAdminParticipant(TLRPC.ChatParticipant participant) {
        if (participant instanceof TLRPC.TL_chatParticipantCreator) {
            return true;
        }
        if (participant instanceof TLRPC.TL_chatParticipantAdmin) {
            return true;
        }
        // A channel participant wrapper is unwrapped and judged by its inner creator or admin
        // type. Other participant kinds return false.
        if (participant instanceof TLRPC.TL_chatChannelParticipant) {
            return isAdminParticipant(((TLRPC.TL_chatChannelParticipant) participant).channelParticipant);
        }
        return false;
    }

    public static boolean isAdminParticipant(TLRPC.ChannelParticipant participant) {
        // A null participant fails both instanceof tests and returns false.
        return participant instanceof TLRPC.TL_channelParticipantCreator || participant instanceof TLRPC.TL_channelParticipantAdmin;
    }

    public static int getMemberCountHiddenRequestMsgId() {
        return MEMBER_COUNT_HIDDEN_REQUEST_MSG_ID;
    }
}
