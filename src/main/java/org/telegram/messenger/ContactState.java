/*
 * Maps a user to one relationship state. It checks the user's contact flags first, then the peer
 * settings that MessagesController caches for the given account.
 */
package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

public final class ContactState {

    public enum State {
        NONE,
        PENDING_SENT,
        PENDING_RECEIVED,
        FRIEND,
        BLOCKED,
    }

    private ContactState() {
    }

    public static State resolve(int currentAccount, TLRPC.User user) {
        if (user == null) {
            return State.NONE;
        }
        // Either flag alone is enough for FRIEND, and the peer settings are then never read.
        if (user.contact || user.mutual_contact) {
            return State.FRIEND;
        }
        TLRPC.PeerSettings settings = MessagesController.getInstance(currentAccount).getPeerSettings(user.id);
        // The flags are tested in a fixed order and the first set one wins. A user with both
        // share_contact and block_contact gives PENDING_RECEIVED, and add_contact gives NONE
        // before block_contact is reached.
        if (settings != null) {
            if (settings.need_contacts_exception) {
                return State.PENDING_SENT;
            }
            if (settings.share_contact) {
                return State.PENDING_RECEIVED;
            }
            if (settings.add_contact) {
                return State.NONE;
            }
            if (settings.block_contact) {
                return State.BLOCKED;
            }
        }
        return State.NONE;
    }
}
