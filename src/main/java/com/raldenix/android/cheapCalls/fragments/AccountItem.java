/*
 * Stores one row of the account list, set once in the constructor and never changed.
 * AccountAdapter uses type to pick a branch in its binders, text as the row label, and enabled in
 * its isEnabled.
 */
package com.raldenix.android.cheapCalls.fragments;

class AccountItem {

    // ====================================================================================================
    // FIELDS
    // ====================================================================================================

	final AccountFragment owner;
	
	/**
	 * The meaning of each number belongs to the adapter's switch statements: the same value maps
	 * to different rows in mode 0 and mode 1.
	 */
	private int 	type;
	private String 	text;	
	private boolean enabled;
	
    // ====================================================================================================
    // CONSTRUCTORS
    // ====================================================================================================

	public AccountItem(AccountFragment owner, int type, String text, boolean enabled) {
		this.owner 		= owner;
	    this.text 		= text;	   
	    this.type 	    = type;
	    this.enabled    = enabled;
    }

    // ====================================================================================================
    // GETTER & SETTER
    // ====================================================================================================
	
    public int getType() {
 	   return type;
    }

    public String getText() {
    	return text;
    }  
    
    public boolean isEnabled() {
    	return enabled;
    }
    
}
