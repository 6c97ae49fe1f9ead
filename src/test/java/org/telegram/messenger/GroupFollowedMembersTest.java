/*
 * Checks GroupFollowedMembers: starring and unstarring member ids per account and chat, reading
 * lists stored in the "hsgram_group_followed" preferences, which chats are supported, and that
 * syncFromCloud reports back on the main thread.
 */
package org.telegram.messenger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.tgnet.TLRPC;

@RunWith(RobolectricTestRunner.class)
public class GroupFollowedMembersTest {

    @Test
    public void starredMembersAreKeptPerAccountAndChat() {
        GroupFollowedMembers.setStarred(0, 10, 7, true);
        GroupFollowedMembers.setStarred(0, 10, 5, true);
        // Starring 5 a second time adds no duplicate, and ids come back ascending, 5 before 7,
        // though 7 was starred first.
        GroupFollowedMembers.setStarred(0, 10, 5, true);
        assertArrayEquals(new long[] {5, 7}, GroupFollowedMembers.getUserIds(0, 10));
        assertTrue(GroupFollowedMembers.isStarred(0, 10, 7));
        assertFalse(GroupFollowedMembers.isStarred(0, 10, 6));
        // Stars in account 0, chat 10 do not show up for account 1 or for chat 11.
        assertFalse(GroupFollowedMembers.hasAny(1, 10));
        assertFalse(GroupFollowedMembers.hasAny(0, 11));

        // Unstarring 6, which was never starred, changes nothing.
        GroupFollowedMembers.setStarred(0, 10, 6, false);
        GroupFollowedMembers.setStarred(0, 10, 5, false);
        assertArrayEquals(new long[] {7}, GroupFollowedMembers.getUserIds(0, 10));
        GroupFollowedMembers.setStarred(0, 10, 7, false);
        // Removing the last star leaves the chat with none.
        assertFalse(GroupFollowedMembers.hasAny(0, 10));
    }

    @Test
    public void storedListsSkipEmptyAndUnparsableSegments() {
        // Writes raw lists under keys of the form m.<account>.<chat>, the layout the reader is
        // expected to use.
        ApplicationLoader.applicationContext.getSharedPreferences("hsgram_group_followed", Context.MODE_PRIVATE).edit()
                .putString("m.0.12", "5,,7").putString("m.0.13", "5,x,7").putString("m.0.14", "").commit();
        // Empty and non-numeric segments are dropped, and an empty string yields an empty array.
        assertArrayEquals(new long[] {5, 7}, GroupFollowedMembers.getUserIds(0, 12));
        assertArrayEquals(new long[] {5, 7}, GroupFollowedMembers.getUserIds(0, 13));
        assertArrayEquals(new long[0], GroupFollowedMembers.getUserIds(0, 14));
    }

    @Test
    public void groupsAndMegagroupsAreSupported() {
        // A plain chat counts; a TL_channel counts only with megagroup set; null does not.
        assertTrue(GroupFollowedMembers.supportsChat(new TLRPC.Chat()));
        TLRPC.Chat channel = new TLRPC.TL_channel();
        assertFalse(GroupFollowedMembers.supportsChat(channel));
        channel.megagroup = true;
        assertTrue(GroupFollowedMembers.supportsChat(channel));
        assertFalse(GroupFollowedMembers.supportsChat(null));
    }

    @Test
    public void syncFromCloudCallsBackOnTheUiThread() {
        boolean[] ran = new boolean[1];
        GroupFollowedMembers.syncFromCloud(0, 10, () -> ran[0] = Looper.myLooper() == Looper.getMainLooper());
        // The callback has not run when the call returns; idling the main looper runs it there.
        assertFalse(ran[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran[0]);
    }
}
