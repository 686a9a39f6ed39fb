/*
 * Immutable pair of a sender number and a text for one user message.
 */
package com.raldenix.android.cheapCalls.backend;

/**
 * One user message (title{n}, text{n}). The title holds the sender's number, which the list
 * shows as a contact name where one is found.
 */
public class UserMessage {
    private String sender;
    private String text;

    /**
     * Both values are stored as given; no contact lookup happens here.
     */
    public UserMessage(final String sender, final String text) {
        this.sender = sender;
        this.text = text;
    }

    public String getSender() {
        return sender;
    }

    public String getText() {
        return text;
    }
}
