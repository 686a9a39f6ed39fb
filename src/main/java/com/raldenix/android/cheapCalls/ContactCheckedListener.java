/*
 * Click listener that copies the favorite star's current checked state into the contact's
 * favoriteChecked field on each click.
 */
package com.raldenix.android.cheapCalls;

import android.view.View;

class ContactCheckedListener implements View.OnClickListener {
    final Contact contact;

    ContactCheckedListener(Contact contact) {
        this.contact = contact;
    }

    @Override
    public void onClick(View v) {
        contact.favoriteChecked = contact.favoriteStar.isChecked();
    }
}
