/*
 * Holds the display name and photo id that a phone-number lookup found, along with the
 * CheapCallsDatabase that created it.
 */
package com.raldenix.android.cheapCalls.support;

    public class ContactInfo {
        final CheapCallsDatabase owner;
        public String name;
        public long photoId;

        public ContactInfo(CheapCallsDatabase owner, String name, long photoId) {
            this.owner = owner;
            this.name = name;
            this.photoId = photoId;
        }

        @Override
        public String toString() {
            return "name=" + name + ", photoId=" + photoId;
        }
    }
