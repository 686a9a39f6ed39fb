/*
 * Maps the chosen entry of the share-code dialog to a language and passes the subject and text
 * strings for that language to the account fragment's shareCode. Indexes 0 to 4 give English,
 * German, French, Spanish and Italian, so the dialog's items must be listed in that order. Any
 * other value, including the negative button constants that DialogInterface uses, does nothing.
 */
package com.raldenix.android.cheapCalls.fragments;

import android.content.DialogInterface;

import com.raldenix.android.cheapCalls.R;

class ShareCodeDialogListener 
    implements DialogInterface.OnClickListener {

    // ====================================================================================================
    // FIELDS
    // ====================================================================================================

    final AccountFragment   fragment;
    
    // ====================================================================================================
    // CONSTRUCTORS
    // ====================================================================================================
    
    ShareCodeDialogListener(AccountFragment fragment) {
        this.fragment = fragment;
    }

    // ====================================================================================================
    // PUBLIC/PROTECTED METHODS
    // ====================================================================================================
    
    @Override
    public void onClick(DialogInterface dialog, int item) {
        // item is the zero-based position of the tapped entry. For example, 2 selects the pair
        // uinfo_share_code_subject_fr and uinfo_share_code_text_fr.
        switch (item) {
            case 0:
                fragment.shareCode(fragment.getString(R.string.uinfo_share_code_subject_en),
                		           fragment.getString(R.string.uinfo_share_code_text_en));                                           
                break;

            case 1:
                fragment.shareCode(fragment.getString(R.string.uinfo_share_code_subject_de),
                		           fragment.getString(R.string.uinfo_share_code_text_de));                                           
                break;

            case 2:
                fragment.shareCode(fragment.getString(R.string.uinfo_share_code_subject_fr),
                		           fragment.getString(R.string.uinfo_share_code_text_fr));                                           
                break;

            case 3:
                fragment.shareCode(fragment.getString(R.string.uinfo_share_code_subject_es),
		           			       fragment.getString(R.string.uinfo_share_code_text_es));            	                
                break;

            case 4:
                fragment.shareCode(fragment.getString(R.string.uinfo_share_code_subject_it),
   				                   fragment.getString(R.string.uinfo_share_code_text_it));
                break;

            // Negative values such as DialogInterface.BUTTON_NEGATIVE, and any index above 4, end
            // here without sharing.
            default:
                break;
        }
    }
    
}
