/*
 * Groups a list of messages with a message id and status, set only through the constructor and
 * read only by toString, and offers a process-wide static map for caching messages.
 */
package com.raldenix.android.cheapCalls.im;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChatMessages {

    public static Map messagesCache = new HashMap();

    private String msgId;
    private String status;
    private ArrayList messages;

    public ChatMessages(){}

    public ChatMessages(ArrayList messages, String msgId, String status) {
        this.messages = messages;
        this.msgId = msgId;
        this.status = status;
    }

    @Override
    public String toString() {
        return "ChatMessages{" +
                "messages=" + messages +
                ", msgid='" + msgId + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
