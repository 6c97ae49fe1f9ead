/*
 * Uses UserConfig.selectedAccount throughout; each step seeds its own input, calls one feature and
 * prints what comes back, and the bubble-radius change is completed by draining the main looper.
 */
package org.telegram.messenger;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.tgnet.TLRPC;

/**
 * The README's example: the app starts through its manifest, then a few of its calls run on input
 * made here and each result is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() {
        int account = UserConfig.selectedAccount;

        TLRPC.User user = new TLRPC.User();
        user.id = 42;
        TLRPC.PeerSettings settings = new TLRPC.PeerSettings();
        settings.share_contact = true;
        // As ContactStateTest expects, share_contact alone resolves to PENDING_RECEIVED.
        MessagesController.getInstance(account).putPeerSettings(user.id, settings);
        System.out.println("contact state of user 42 who shared a contact: " + ContactState.resolve(account, user));

        GroupFollowedMembers.setStarred(account, 1001, 7, true);
        GroupFollowedMembers.setStarred(account, 1001, 3, true);
        // Ids 7 and 3 were starred in that order; GroupFollowedMembersTest expects the list back
        // in ascending order.
        System.out.println("starred members of chat 1001: " + java.util.Arrays.toString(GroupFollowedMembers.getUserIds(account, 1001)));

        StringBuilder titles = new StringBuilder();
        for (HsAppearanceSettings.ThemeSpec theme : HsAppearanceSettings.themes()) {
            titles.append(theme.id).append('=').append(theme.title).append(' ');
        }
        System.out.println("built-in themes: " + titles.toString().trim());

        System.out.println("bubble radius before: " + HsAppearanceSettings.current(account).messageBubbleRadius);
        HsAppearanceSettings.setMessageBubbleRadius(account, 10, () -> System.out.println("the server refused the change"));
        // Runs the tasks queued on the main looper, so anything the change posts there is done
        // before current() is read again.
        shadowOf(Looper.getMainLooper()).idle();
        HsAppearanceSettings.Settings current = HsAppearanceSettings.current(account);
        System.out.println("bubble radius after: " + current.messageBubbleRadius + ", server updated_at: " + current.updatedAt);
    }
}
