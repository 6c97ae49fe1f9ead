/*
 * Checks ContactState.resolve, which maps a user to a contact state from the contact flags on the
 * user and the PeerSettings cached for that user id in the account's MessagesController.
 */
package org.telegram.messenger;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.tgnet.TLRPC;

@RunWith(RobolectricTestRunner.class)
public class ContactStateTest {

    private static TLRPC.User user(long id) {
        TLRPC.User user = new TLRPC.User();
        user.id = id;
        return user;
    }

    /**
     * Caches the given flags for userId in account 0, replacing any earlier settings for that id,
     * then resolves a bare user with that id.
     */
    private static ContactState.State withSettings(long userId, boolean needContactsException, boolean shareContact, boolean addContact, boolean blockContact) {
        TLRPC.PeerSettings settings = new TLRPC.PeerSettings();
        settings.need_contacts_exception = needContactsException;
        settings.share_contact = shareContact;
        settings.add_contact = addContact;
        settings.block_contact = blockContact;
        MessagesController.getInstance(0).putPeerSettings(userId, settings);
        return ContactState.resolve(0, user(userId));
    }

    @Test
    public void cachedPeerSettingsGiveAPendingRequest() {
        // share_contact alone gives PENDING_RECEIVED.
        assertEquals(ContactState.State.PENDING_RECEIVED, withSettings(101, false, true, false, false));
    }

    @Test
    public void contactsAreFriendsWhateverTheSettings() {
        // block_contact is cached first to show that contact and mutual_contact still win over it.
        withSettings(102, false, false, false, true);
        TLRPC.User contact = user(102);
        contact.contact = true;
        assertEquals(ContactState.State.FRIEND, ContactState.resolve(0, contact));
        TLRPC.User mutual = user(102);
        mutual.mutual_contact = true;
        assertEquals(ContactState.State.FRIEND, ContactState.resolve(0, mutual));
    }

    @Test
    public void firstMatchingFlagDecides() {
        // need_contacts_exception outranks every other flag; add_contact gives NONE even with
        // block_contact set, and block_contact alone gives BLOCKED.
        assertEquals(ContactState.State.PENDING_SENT, withSettings(103, true, true, true, true));
        assertEquals(ContactState.State.NONE, withSettings(103, false, false, true, true));
        assertEquals(ContactState.State.BLOCKED, withSettings(103, false, false, false, true));
        assertEquals(ContactState.State.NONE, withSettings(103, false, false, false, false));
        // No cached settings, a null user, or an account with nothing cached for the id all give
        // NONE.
        assertEquals(ContactState.State.NONE, ContactState.resolve(0, user(104)));
        assertEquals(ContactState.State.NONE, ContactState.resolve(0, null));
        assertEquals(ContactState.State.NONE, ContactState.resolve(1, user(103)));
    }
}
