/*
 * Checks GroupSocialPolicy: the per-chat disable-social-actions flag, which is stored by chat id
 * and can also be read from a ChatFull cached in an account's MessagesController; syncing that
 * flag from a ChatFull; the hidden member count; who may manage the setting; and whom members may
 * mention once social actions are restricted. Each test uses its own chat ids from 201 to 208. The
 * helpers build megagroups as TL_channel with megagroup set, ChatFulls with a given participants
 * version, and group or channel participants.
 */
package org.telegram.messenger;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.tgnet.TLRPC;

@RunWith(RobolectricTestRunner.class)
public class GroupSocialPolicyTest {

    private static TLRPC.Chat megagroup(long id) {
        TLRPC.Chat chat = new TLRPC.TL_channel();
        chat.id = id;
        chat.megagroup = true;
        return chat;
    }

    /**
     * Only the participants version is set; the other ChatFull fields keep their defaults.
     */
    private static TLRPC.ChatFull fullWithVersion(long id, int version) {
        TLRPC.ChatFull full = new TLRPC.ChatFull();
        full.id = id;
        full.participants = new TLRPC.TL_chatParticipants();
        full.participants.version = version;
        return full;
    }

    private static TLRPC.ChatParticipant participant(TLRPC.ChatParticipant participant, long userId) {
        participant.user_id = userId;
        return participant;
    }

    /**
     * Wraps a channel participant the way a group's participant list carries it, with the user id
     * on the outer object.
     */
    private static TLRPC.ChatParticipant inChannel(TLRPC.ChannelParticipant channelParticipant, long userId) {
        TLRPC.TL_chatChannelParticipant participant = new TLRPC.TL_chatChannelParticipant();
        participant.channelParticipant = channelParticipant;
        return participant(participant, userId);
    }

    @Test
    public void storedFlagOrCachedChatFullDisablesSocialActions() {
        TLRPC.Chat chat = megagroup(201);
        // Off with nothing stored; the stored flag then turns it on for chat 201 only.
        assertFalse(GroupSocialPolicy.isDisableSocialActionsEnabled(chat));
        GroupSocialPolicy.setDisableSocialActionsEnabled(201, true);
        assertTrue(GroupSocialPolicy.isDisableSocialActionsEnabled(chat));
        assertFalse(GroupSocialPolicy.isDisableSocialActionsEnabled(202));
        // A negative chat id is expected to be neither stored nor reported.
        GroupSocialPolicy.setDisableSocialActionsEnabled(-5, true);
        assertFalse(GroupSocialPolicy.isDisableSocialActionsEnabled(-5));
        assertFalse(GroupSocialPolicy.isDisableSocialActionsEnabled(null));

        // A cached ChatFull with participants version -10086 turns the flag on when read through
        // account 0's cache, but not through account 1 and not by id alone, so reading it stores
        // nothing.
        TLRPC.ChatFull enabled = fullWithVersion(203, -10086);
        MessagesController.getInstance(0).putChatFull(enabled);
        assertTrue(GroupSocialPolicy.isDisableSocialActionsEnabled(0, megagroup(203)));
        assertFalse(GroupSocialPolicy.isDisableSocialActionsEnabled(1, megagroup(203)));
        assertFalse(GroupSocialPolicy.isDisableSocialActionsEnabled(203));

        // A cached TL_channelFull with no mark for 201 does not override the stored flag.
        TLRPC.ChatFull disabled = new TLRPC.TL_channelFull();
        disabled.id = 201;
        MessagesController.getInstance(0).putChatFull(disabled);
        assertTrue(GroupSocialPolicy.isDisableSocialActionsEnabled(chat));
    }

    @Test
    public void syncWithChatFullAcceptsOrRefusesEachState() {
        // With no ChatFull there is nothing to sync, and false comes back.
        assertFalse(GroupSocialPolicy.syncWithChatFull(204, null));
        // Version -10086 turns the stored flag on, and the call returns true.
        assertTrue(GroupSocialPolicy.syncWithChatFull(204, fullWithVersion(204, -10086)));
        assertTrue(GroupSocialPolicy.isDisableSocialActionsEnabled(204));
        // With false as a third argument, version -10087 and a bare TL_channelFull both return
        // true and leave the flag in place; version 3 in the two-argument form also returns true.
        assertTrue(GroupSocialPolicy.syncWithChatFull(204, fullWithVersion(204, -10087), false));
        assertTrue(GroupSocialPolicy.syncWithChatFull(204, new TLRPC.TL_channelFull(), false));
        assertTrue(GroupSocialPolicy.syncWithChatFull(204, fullWithVersion(204, 3)));
        // The two-argument form with version -10087 returns false and turns the stored flag off.
        assertFalse(GroupSocialPolicy.syncWithChatFull(204, fullWithVersion(204, -10087)));
        assertFalse(GroupSocialPolicy.isDisableSocialActionsEnabled(204));

        // translations_disabled set makes the ChatFull count as on despite version -10087; a bare
        // TL_channelFull then returns false and the flag is off.
        TLRPC.ChatFull translationsDisabled = fullWithVersion(204, -10087);
        translationsDisabled.translations_disabled = true;
        assertTrue(GroupSocialPolicy.syncWithChatFull(204, translationsDisabled));
        assertFalse(GroupSocialPolicy.syncWithChatFull(204, new TLRPC.TL_channelFull()));
        assertFalse(GroupSocialPolicy.isDisableSocialActionsEnabled(204));
    }

    @Test
    public void applyDisableSocialActionsStateStoresTheFlagAndMarksTheChatFull() {
        // With no ChatFull only the stored flag changes; with one, translations_disabled is set to
        // match, and false clears both.
        GroupSocialPolicy.applyDisableSocialActionsState(205, null, true);
        assertTrue(GroupSocialPolicy.isDisableSocialActionsEnabled(205));
        TLRPC.ChatFull full = new TLRPC.ChatFull();
        GroupSocialPolicy.applyDisableSocialActionsState(205, full, true);
        assertTrue(full.translations_disabled);
        GroupSocialPolicy.applyDisableSocialActionsState(205, full, false);
        assertFalse(full.translations_disabled);
        assertFalse(GroupSocialPolicy.isDisableSocialActionsEnabled(205));
    }

    @Test
    public void onlyMegagroupMembersWithoutAdminRightsLoseCounts() {
        TLRPC.Chat chat = megagroup(206);
        TLRPC.ChatFull full = new TLRPC.ChatFull();
        // A fresh ChatFull is not marked, so the count shows.
        assertFalse(GroupSocialPolicy.shouldHideMemberCount(chat, full));
        // Once marked, a megagroup member without admin rights gets the count hidden, and
        // shouldShowOnlineCount is false for such a megagroup; a plain group keeps the count, and
        // a plain group or a null chat shows the online count.
        GroupSocialPolicy.applyMemberCountHiddenState(full, true);
        assertTrue(GroupSocialPolicy.isMemberCountHidden(full));
        assertTrue(GroupSocialPolicy.shouldHideMemberCount(chat, full));
        assertFalse(GroupSocialPolicy.shouldShowOnlineCount(chat));
        assertFalse(GroupSocialPolicy.shouldHideMemberCount(new TLRPC.Chat(), full));
        assertTrue(GroupSocialPolicy.shouldShowOnlineCount(new TLRPC.Chat()));
        assertTrue(GroupSocialPolicy.shouldShowOnlineCount(null));

        // Any admin_rights object, even with no right set, brings back both the member count and
        // the online count.
        chat.admin_rights = new TLRPC.TL_chatAdminRights();
        assertFalse(GroupSocialPolicy.shouldHideMemberCount(chat, full));
        assertTrue(GroupSocialPolicy.shouldShowOnlineCount(chat));
    }

    @Test
    public void creatorsAndInfoEditorsManage() {
        TLRPC.Chat chat = megagroup(207);
        // Managing needs creator or the change_info right; an empty admin_rights object is not
        // enough, unlike ChatObject.hasAdminRights, and a null chat cannot manage.
        assertFalse(GroupSocialPolicy.canManage(chat));
        chat.admin_rights = new TLRPC.TL_chatAdminRights();
        assertFalse(GroupSocialPolicy.canManage(chat));
        chat.admin_rights.change_info = true;
        assertTrue(GroupSocialPolicy.canManage(chat));
        TLRPC.Chat created = megagroup(207);
        created.creator = true;
        assertTrue(GroupSocialPolicy.canManage(created));
        assertFalse(GroupSocialPolicy.canManage(null));
    }

    @Test
    public void restrictedMentionsReachOnlyAdminParticipants() {
        TLRPC.Chat chat = megagroup(208);
        // Unrestricted, a non-zero user id can be mentioned without a ChatFull; user id 0 and a
        // null chat cannot.
        assertTrue(GroupSocialPolicy.canMentionUser(chat, null, 3));
        assertFalse(GroupSocialPolicy.canMentionUser(chat, null, 0));
        assertFalse(GroupSocialPolicy.canMentionUser(null, null, 3));
        assertFalse(GroupSocialPolicy.shouldHideMentionHandles(chat));

        // Once the flag is stored, the chat is restricted, mentions are restricted, handles are
        // hidden, and without a ChatFull user 1 cannot be mentioned.
        GroupSocialPolicy.setDisableSocialActionsEnabled(208, true);
        assertTrue(GroupSocialPolicy.isRestrictedForSocialActions(chat));
        assertTrue(GroupSocialPolicy.isMentionRestricted(chat));
        assertTrue(GroupSocialPolicy.shouldHideMentionHandles(chat));
        assertFalse(GroupSocialPolicy.canMentionUser(chat, null, 1));

        TLRPC.ChatFull full = new TLRPC.ChatFull();
        full.participants = new TLRPC.TL_chatParticipants();
        // Group creator and admin, and channel creator and admin wrapped in
        // TL_chatChannelParticipant, stay mentionable; plain participants of either kind and a
        // user missing from the list do not.
        full.participants.participants.add(participant(new TLRPC.TL_chatParticipantCreator(), 1));
        full.participants.participants.add(participant(new TLRPC.TL_chatParticipantAdmin(), 2));
        full.participants.participants.add(participant(new TLRPC.ChatParticipant(), 3));
        full.participants.participants.add(inChannel(new TLRPC.TL_channelParticipantCreator(), 4));
        full.participants.participants.add(inChannel(new TLRPC.TL_channelParticipantAdmin(), 5));
        full.participants.participants.add(inChannel(new TLRPC.ChannelParticipant(), 6));
        assertTrue(GroupSocialPolicy.canMentionUser(chat, full, 1));
        assertTrue(GroupSocialPolicy.canMentionUser(chat, full, 2));
        assertFalse(GroupSocialPolicy.canMentionUser(chat, full, 3));
        assertTrue(GroupSocialPolicy.canMentionUser(chat, full, 4));
        assertTrue(GroupSocialPolicy.canMentionUser(chat, full, 5));
        assertFalse(GroupSocialPolicy.canMentionUser(chat, full, 6));
        assertFalse(GroupSocialPolicy.canMentionUser(chat, full, 7));
        TLRPC.User user = new TLRPC.User();
        user.id = 2;
        // The User overload goes by the user's id, and a null user cannot be mentioned.
        assertTrue(GroupSocialPolicy.canMentionUser(chat, full, user));
        assertFalse(GroupSocialPolicy.canMentionUser(chat, full, (TLRPC.User) null));

        // For a creator the mention restriction is lifted, so plain member 3 becomes mentionable,
        // but handles stay hidden.
        chat.creator = true;
        assertFalse(GroupSocialPolicy.isMentionRestricted(chat));
        assertTrue(GroupSocialPolicy.shouldHideMentionHandles(chat));
        assertTrue(GroupSocialPolicy.canMentionUser(chat, full, 3));
    }
}
