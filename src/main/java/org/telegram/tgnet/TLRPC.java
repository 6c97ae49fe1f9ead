/*
 * Plain data classes for API objects: users, peer settings, chats and their full info,
 * participants, JSON values, app log events, the app config request and answer, and errors.
 * Variants are subclasses that callers tell apart with instanceof; ChatObject.isChannel tests for
 * TL_channel, and loadAppConfig tests for TL_help_appConfig and TL_jsonObject. Every ArrayList
 * field starts as an empty list.
 */
package org.telegram.tgnet;

import java.util.ArrayList;

public class TLRPC {

    public static class User extends TLObject {
        public long id;
        public boolean contact;
        public boolean mutual_contact;
    }

    public static class PeerSettings extends TLObject {
        public boolean need_contacts_exception;
        public boolean share_contact;
        public boolean add_contact;
        public boolean block_contact;
    }

    public static class Chat extends TLObject {
        public long id;
        public boolean creator;
        public boolean megagroup;
        /**
         * Any non-null value, even with every right false, makes ChatObject.hasAdminRights true.
         */
        public TL_chatAdminRights admin_rights;
    }

    /**
     * Only this subclass makes ChatObject.isChannel true; the megagroup flag itself lives on Chat.
     */
    public static class TL_channel extends Chat {
    }

    public static class TL_chatAdminRights extends TLObject {
        public boolean change_info;
    }

    public static class ChatFull extends TLObject {
        public long id;
        public ChatParticipants participants;
        public boolean translations_disabled;
        public boolean restricted_sponsored;
    }

    public static class TL_channelFull extends ChatFull {
    }

    public static class ChatParticipants extends TLObject {
        public int version;
        public ArrayList<ChatParticipant> participants = new ArrayList<>();
    }

    public static class TL_chatParticipants extends ChatParticipants {
    }

    public static class ChatParticipant extends TLObject {
        public long user_id;
    }

    public static class TL_chatParticipantCreator extends ChatParticipant {
    }

    public static class TL_chatParticipantAdmin extends ChatParticipant {
    }

    /**
     * Wraps a ChannelParticipant inside a group's participant list, with the user id kept on the
     * outer object.
     */
    public static class TL_chatChannelParticipant extends ChatParticipant {
        public ChannelParticipant channelParticipant;
    }

    public static class ChannelParticipant extends TLObject {
    }

    public static class TL_channelParticipantCreator extends ChannelParticipant {
    }

    public static class TL_channelParticipantAdmin extends ChannelParticipant {
    }

    public static class JSONValue extends TLObject {
    }

    public static class TL_jsonObjectValue extends TLObject {
        public String key;
        public JSONValue value;
    }

    public static class TL_jsonObject extends JSONValue {
        /**
         * Members are key-value pairs in list order; nothing here stops the same key appearing
         * twice.
         */
        public ArrayList<TL_jsonObjectValue> value = new ArrayList<>();
    }

    public static class TL_jsonString extends JSONValue {
        public String value;
    }

    public static class TL_jsonNumber extends JSONValue {
        /**
         * Numbers arrive as doubles, including integer settings.
         */
        public double value;
    }

    public static class TL_jsonBool extends JSONValue {
        public boolean value;
    }

    public static class TL_jsonArray extends JSONValue {
        public ArrayList<JSONValue> value = new ArrayList<>();
    }

    public static class TL_inputAppEvent extends TLObject {
        public double time;
        public String type;
        public long peer;
        public JSONValue data;
    }

    public static class TL_help_saveAppLog extends TLObject {
        public ArrayList<TL_inputAppEvent> events = new ArrayList<>();
    }

    public static class TL_help_getAppConfig extends TLObject {
    }

    public static class TL_help_appConfig extends TLObject {
        public JSONValue config;
    }

    public static class TL_boolTrue extends TLObject {
    }

    /**
     * ConnectionsManager passes a response of this type as the delegate's error argument, with a
     * null answer.
     */
    public static class TL_error extends TLObject {
        public int code;
        public String text;
    }
}
