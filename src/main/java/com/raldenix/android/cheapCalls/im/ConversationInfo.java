package com.raldenix.android.cheapCalls.im;

import com.raldenix.android.cheapCalls.backend.BackendResult;

/**
 * Conversation summary from the backend: title, text, sender, time and a flag for new messages.
 */
public class ConversationInfo extends BackendResult {
    String title;
    String text;
    String sender;
    String time;
    boolean isNew;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public boolean isNew() {
        return isNew;
    }

    public String getTitle() {
        return title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSender() {
        return sender;
    }

    public  void setTime(String time) {
        this.time = time;
    }

}
