/*
 * Builds the rows of the account screen's list from a list of AccountItem objects, in one of two
 * layouts chosen by mode. getView inflates R.layout.account_row once per recycled view and keeps
 * its three child views in an AccountRowHolder stored as the view's tag. It then hands the row to
 * bindKeyValueRow or bindSimpleRow. Both binders read the stored User through AppPrefs on every
 * call. They check fragment.loadTask to decide whether a row shows its value or a spinner, so the
 * list must be re-bound after that task finishes for the values to appear.
 */
package com.raldenix.android.cheapCalls.fragments;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldenix.android.cheapCalls.R;
import com.raldenix.android.cheapCalls.backend.User;
import com.raldenix.android.cheapCalls.support.AppPrefs;

import java.util.ArrayList;

class AccountAdapter 
    extends BaseAdapter {

	// ====================================================================================================
    // FIELDS
    // ====================================================================================================
	
	final AccountFragment   	fragment;
	/**
	 * Each element is cast to AccountItem by isEnabled and by both binders, so the list may hold
	 * only AccountItem objects or null. A null element counts as enabled, but binding it throws a
	 * NullPointerException at item.getText().
	 */
	private ArrayList<?>       	items;
    private LayoutInflater     	inflater;
    private Context          	context;
    /**
     * Selects the binder in getView: 0 uses bindKeyValueRow and 1 uses bindSimpleRow. Any other
     * value returns the row without setting any text.
     */
    private int                 mode;
    
    // ====================================================================================================
    // CONSTRUCTORS
    // ====================================================================================================
		
    /* mode 0: key/value rows, mode 1: simple rows */
    public AccountAdapter(AccountFragment fragment, Context context, ArrayList<?> items, int mode) {
        super();

        this.fragment 		= fragment;
        this.items          = items;
        this.mode           = mode;
        // The inflater is created once from the constructor's context and reused for every row
        // that getView has to create.
        this.inflater       = LayoutInflater.from(context);
        this.context        = context;
    }

    // ====================================================================================================
    // PUBLIC/PROTECTED METHODS
    // ====================================================================================================
    
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, rather than the element of items.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	AccountRowHolder   holder;
    	
        // A new row looks up its child views once and stores them as its tag. A recycled
        // convertView skips findViewById and reuses that holder, so every binder must set each
        // view state it depends on.
        if (convertView == null) {
            // Inflated with a null parent, so layout parameters from the list are not applied to
            // the row's root.
            convertView = inflater.inflate(R.layout.account_row, null);
            holder = new AccountRowHolder(this);
            holder.keyView           = (TextView) convertView.findViewById(R.id.account_row_key);
            holder.valueView         = (TextView) convertView.findViewById(R.id.account_row_value);
            holder.progressBar 		 = (ProgressBar) convertView.findViewById(R.id.account_progressBar);
            convertView.setTag(holder);
        } else {
            holder = (AccountRowHolder) convertView.getTag();
        }

        // The mode fixed in the constructor applies to every row. A mode other than 0 or 1 leaves
        // a recycled row showing whatever it was last bound to.
        switch (mode) {
            case 0:
                bindKeyValueRow(position, holder);
                break;

            case 1:
                bindSimpleRow(position, holder);
                break;

            default:
                break;
        }        
        return convertView;
    }    
    
    @Override 
    public boolean isEnabled(int position) {
        AccountItem item;
        item = (AccountItem) items.get(position);
        // A null element is treated as enabled, so it stays clickable.
        return (item != null) ?  item.isEnabled() : true; 
    }
    
    private void bindKeyValueRow(int position, AccountRowHolder holder) {
        AccountItem item 				= (AccountItem) items.get(position);       
        holder.keyView.setText(item.getText());
                
        // Reads the user again for each row, so every row bound in one pass sees the same
        // preferences at the time of that pass.
        User user = AppPrefs.getUser(context);
        String lastUserLoggedIn = AppPrefs.getLastLoggedInUser(fragment.getActivity());
        
        // While the load task is null or still running, the value is hidden behind the spinner.
        // Types 2, 3, 4 and 6 below override this, so only types 0, 1, 8 and unknown types wait
        // for the load.
        if (fragment.loadTask != null && fragment.loadTask.isFinished()) {
        	holder.progressBar.setVisibility(View.GONE);
        	holder.valueView.setVisibility(View.VISIBLE);
        } else {
        	holder.progressBar.setVisibility(View.VISIBLE);
        	holder.valueView.setVisibility(View.GONE);
        }
        
    	switch (item.getType()) {
    		case 1:
    			// A user amount of "12.50" shows "12.50 >". A null user or an empty amount falls
    			// back to the default string resource.
    			if (user != null && !TextUtils.isEmpty(user.getAmount())) {
    				holder.valueView.setText(user.getAmount() + " >");
    			} else {
    				holder.valueView.setText(context.getString(R.string.uinfo_account_default_value));
    			}
    			break;
        	case 0:        		
        		// Falls through three sources in order: a verified number as "+" plus digits, with
        		// " >" added only when the user may edit; otherwise the stored email; otherwise
        		// the last logged-in user name. The default string is used only when all three are
        		// missing.
        		if (user != null && user.isNumberVerified() && !TextUtils.isEmpty(user.getVerifiedNumber())) {
    				holder.valueView.setText("+" + user.getVerifiedNumber() + (user.isCanEditUser() ? " >" : ""));        				
        		} else {
        			// The literal text "null" in the email is treated the same as an empty email.
        			if (user != null && !"null".equals(user.getEmail()) && !TextUtils.isEmpty(user.getEmail())) {
                	   	holder.valueView.setText(user.getEmail());
        			} else {
        				if (lastUserLoggedIn != null && !TextUtils.isEmpty(lastUserLoggedIn)) {
                		   	holder.valueView.setText(lastUserLoggedIn);
                		} else {
                			holder.valueView.setText(context.getString(R.string.uinfo_account_default_value));
                		}
        			}
                }	
        		break;

        	// Types 2, 3, 4 and 6 always show ">" at once, whatever the load state.
        	case 2:
        		holder.progressBar.setVisibility(View.GONE);
            	holder.valueView.setVisibility(View.VISIBLE);
        		holder.valueView.setText(">");
        		break;

        	case 3:
        		holder.progressBar.setVisibility(View.GONE);
            	holder.valueView.setVisibility(View.VISIBLE);
        		holder.valueView.setText(">");
        		break;
        		
        	case 4:
        		holder.progressBar.setVisibility(View.GONE);
            	holder.valueView.setVisibility(View.VISIBLE);
        		holder.valueView.setText(">");
        		break;
        		
        	case 6:
        		holder.progressBar.setVisibility(View.GONE);
            	holder.valueView.setVisibility(View.VISIBLE);
        		holder.valueView.setText(">");
        		break;
        		
        	case 8:
        		// Joins each pack that parses to a positive integer. For example, tel "30", sms
        		// "0" and units "" give "30 min " + "" + "" + " >", which is "30 min  >". A pack
        		// string that is not a whole number makes Integer.parseInt throw
        		// NumberFormatException during binding.
        		if (user != null) {
        			holder.valueView.setText(((user.getPackTel() != null && 
        									   !TextUtils.isEmpty(user.getPackTel()) &&
        									   Integer.parseInt(user.getPackTel()) > 0) ? user.getPackTel() + " min " : "") +
        									 ((user.getPackSms() != null &&
        							           !TextUtils.isEmpty(user.getPackSms()) &&
        							           Integer.parseInt(user.getPackSms()) > 0) ? user.getPackSms() + " sms " : "") +
        							         ((user.getPackUnits() != null &&
        							           !TextUtils.isEmpty(user.getPackUnits()) &&
        							           Integer.parseInt(user.getPackUnits()) > 0) ? user.getPackUnits() + " min/sms" : "") + " >");
        		} else {
        			// With no stored user, only ">" is shown.
        			holder.valueView.setText(">");
        		}
        		break;
        			        
    		default:
                holder.valueView.setText(">");
                break;
    	}        
    }      
    
    /**
     * Same load-state handling as bindKeyValueRow, but with a larger key text and its own set of
     * type numbers.
     */
    private void bindSimpleRow(int position, AccountRowHolder holder) {
        AccountItem item = (AccountItem) items.get(position);              
        
        holder.keyView.setText(item.getText());
        // Reset to the medium style on every bind, because a recycled row may still carry the
        // small style set for type 2.
        holder.keyView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        
        User user = AppPrefs.getUser(context);
        
        if (fragment.loadTask != null && fragment.loadTask.isFinished()) {
        	holder.progressBar.setVisibility(View.GONE);
        	holder.valueView.setVisibility(View.VISIBLE);
        } else {
        	holder.progressBar.setVisibility(View.VISIBLE);
        	holder.valueView.setVisibility(View.GONE);
        }
        
        switch (item.getType()) {
        	case 0:        		
        		// Shows the user's reference id. An empty or missing id, or a null user, shows the
        		// default string.
        		if (user != null && !TextUtils.isEmpty(user.getRefId())) {
        			holder.valueView.setText(user.getRefId());
        		} else {
        			holder.valueView.setText(context.getString(R.string.uinfo_account_default_value));
        		}
        		break;
        	
        	case 1:        		
        		holder.progressBar.setVisibility(View.GONE);
            	holder.valueView.setVisibility(View.VISIBLE);
        		holder.valueView.setText(">");
        		break;        		
        	
        	case 2:
        		holder.progressBar.setVisibility(View.GONE);        		
        		// Type 2 hides the spinner and shrinks the key text. The value text is not set
        		// here, and its visibility is left as the load-state branch chose.
        		holder.keyView.setTextAppearance(context, android.R.style.TextAppearance_Small);        		
        		break;

    		default:
                break;
        }
        
    }     

}
