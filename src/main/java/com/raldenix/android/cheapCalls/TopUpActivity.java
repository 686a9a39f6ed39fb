/*
 * Runs the top-up flow through numbered dialogs. A choice in list 1 (position 0 in-app purchase, 1
 * external top-up, 2 prepaid code) leads to terms dialog 4 or 5. A positive answer to dialog 4
 * loads the in-app catalogue through a progress loader with id 0, and a positive answer to dialog
 * 5 opens the prepaid code entry. Once the catalogue arrives, the inventory is scanned for owned
 * products: an owned one is verified on a background thread, otherwise the products are offered in
 * selection dialog 2, and a choice there starts a purchase thread. The billing result returns
 * through onActivityResult, which starts a status check thread, and one shared progressDialog
 * shows each stage.
 */
package com.raldenix.android.cheapCalls;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldenix.android.cheapCalls.backend.BackendResult;
import com.raldenix.android.cheapCalls.backend.BackendResultInappProducts;
import com.raldenix.android.cheapCalls.backend.User;
import com.raldenix.android.cheapCalls.framework.BaseFragmentActivity;
import com.raldenix.android.cheapCalls.adapter.AccountLoader;
import com.raldenix.android.cheapCalls.support.AnalyticsTracker;
import com.raldenix.android.cheapCalls.support.AppPrefs;
import com.raldenix.android.commons.billing.BillingClient;
import com.raldenix.android.commons.billing.Inventory;
import com.raldenix.android.commons.billing.InventoryListener;
import com.raldenix.android.commons.billing.OwnedListener;
import com.raldenix.android.commons.billing.Purchase;
import com.raldenix.android.commons.billing.PurchaseListener;
import com.raldenix.android.commons.billing.QueryListener;
import com.raldenix.android.commons.inapp.InAppProduct;
import com.raldenix.android.commons.inapp.InAppProducts;
import com.raldenix.android.commons.fragments.ItemSelectedListener;
import com.raldenix.android.commons.fragments.ItemSelectionDialog;
import com.raldenix.android.commons.fragments.OnAsyncTaskLoaderResultReceived;
import com.raldenix.android.commons.fragments.ProgressAsyncTaskLoaderDialog;
import com.raldenix.android.commons.fragments.SimpleDialogResultListener;
import com.raldenix.android.commons.fragments.SimplePositiveNegativeDialog;
import com.raldenix.android.commons.logging.Log2;

import java.util.ArrayList;
import java.util.List;

/**
 * Top-Up via in-app purchase, external top-up or prepaid code
 */
public class TopUpActivity 
	extends BaseFragmentActivity
		implements 
			ItemSelectedListener,
			OnAsyncTaskLoaderResultReceived, 
			SimpleDialogResultListener 
{

	/* whether the in-app purchases are supported */
    boolean inAppSupported;
    
    private String pendingSku = "";
    
    /* the catalog of products returned from backend */
    private InAppProducts catalog;
    
    List purchaseItems = new ArrayList();
    
    private Boolean inventoryChecked = false;
    
    /**
     * whether an owned catalogue item was found in the inventory
     */
    private Boolean hasPurchasableItems;
    
	Boolean migrationRequired = false;
	
	/**
	 * Created in onCreate and reused for every stage; its message is replaced before each show, so
	 * it must exist before any dialog or billing callback runs.
	 */
	ProgressDialog progressDialog;
	
	/** the billing client */
	BillingClient billingClient;
	
	/**
	 * in-app inventory
	 */
	Inventory inventory;
	
	/**
	 * Together with the next two fields, holds the arguments of the latest onActivityResult call.
	 */
	int requestCode;
	
	int resultCode;
	
	Intent resultData;
	
	TopUpTask purchaseManager;
	
    /**
     * Each listener and the handler is built once per activity instance with this activity passed
     * in, so their callbacks act on this instance's fields.
     */
    InventoryListener inventoryListener = new PurchaseResultSetter(this);
	
    /**
     * purchase listener
     */
    PurchaseListener purchaseListener = new PurchaseFinishedListener(this);
	
    QueryListener queryListener = new PurchaseQueryListener(this);

	OwnedListener ownedListener = new OwnedItemsListener(this);
    
    Handler purchaseHandler = new PurchaseHandler(this);

	/**
	 * start from a context using this intent
	 * 
	 * @param context
	 */
	public static void start(Context context) {
		
		Intent intent = new Intent(context, TopUpActivity.class);
		context.startActivity(intent);
	}
	
    /**
     * shows purchase result
     * @param result backend result from purchase
     */
    void showPurchaseResult(BackendResult result) {
    	
    	// Assumes the progress dialog created in onCreate; it is dismissed before the result alert
    	// is shown.
    	this.progressDialog.dismiss();
    	
    	// show pop-up info result
    	new AlertDialog.Builder(TopUpActivity.this)
    	.setTitle(result.getMessage())
    	 .setPositiveButton("OK", new CloseOnClickListener(TopUpActivity.this))
    	 .setIcon(result.isSuccess() ? 
    			 android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert)
    	 .show();
    	
    	// Any exception from the toast or the logging is caught here, so the alert above is
    	// unaffected.
    	try {
    		
    		Toast.makeText(getApplicationContext(), result.getMessage(),
    			Toast.LENGTH_LONG).show();
    		
    		if (result.isSuccess()) {
    			
    	    	Log.i("CHEAP_CALLS", "TopUp - OK  " + result.getMessage());
    		} else {
    
		    	Log.i("CHEAP_CALLS", "TopUp - NOK " + result.getMessage());
    		}
    		
    	} catch (Exception e) {
    		
    	}

    	if (result.isSuccess()) {
    		
        }
    }
    
    /**
     * checks the inventory for owned catalogue items
     */
    private void registerLogoutReceiver() {

    	// Without a catalogue or its product ids, hasPurchasableItems is left as it was.
    	if (catalog != null && catalog.getProductIds() != null) {

    		// Reset before the scan so that a true value from an earlier scan does not carry over.
    		this.hasPurchasableItems = false;
    		
    		// check which are owned
    		String[] skus = this.catalog.getProductIds();

    		Purchase purchase = null;
    		
			// Every sku is tested against the inventory, which must already be set. When several
			// are owned, purchase ends up as the last owned one in catalogue order, and only that
			// one is verified. Example: with skus a, b, c where a and c are owned, c is verified.
			for (int i=0; i<skus.length; i++) {
				
				if (inventory.hasPurchase(skus[i])) {
					
					purchase = inventory.getPurchase(skus[i]);
					this.hasPurchasableItems = true;
				}
			}
			
			if (this.hasPurchasableItems) {
				
				// Verification runs off the main thread. The flag stays true, so onInventoryLoaded
				// does not show the selection list.
				new Thread(new PurchaseVerificationTask(this, purchase)).start();
			}
    	}
    }
    
    /**
     * loads the in-app catalogue if supported, else closes
     */
    private void unregisterLogoutReceiver() {

    	// With in-app billing supported, the catalogue is loaded by an AccountLoader behind a
    	// progress dialog with id 0, and its result comes back through onResult. Otherwise a toast
    	// is shown and the activity closes.
    	if (inAppSupported) {
			
    		AnalyticsTracker.trackTopUpEvent(this, "inapp_purchase_show_values", 0);
			
    		ProgressAsyncTaskLoaderDialog.show(this, 0, 
    				getString(R.string.top_up_inapp_catalogue_loading_title),
    				getString(R.string.top_up_inapp_catalogue_loading_message),
    				new AccountLoader(this), 
    				true);

    	} else {
			
    		AnalyticsTracker.trackTopUpEvent(this, "inapp_not_supported", 0);

    		Toast.makeText(this, getString(R.string.top_up_payment_inapp_not_supported_toast), 
    				Toast.LENGTH_LONG).show();
			finish();
		}
    }

	/**
	 * Builds in code a vertical layout with an explanatory text and a numeric input that accepts
	 * decimals. The input field is handed to the OK listener, and cancel goes to
	 * ExitOnClickListener.
	 */
	private void showPrepaidDialog() {

		String topUpText = getString(R.string.top_up_prepaid_text);
		
		LinearLayout topUpLayout = new LinearLayout(this);
		topUpLayout.setOrientation(LinearLayout.VERTICAL);

		TextView topUpTextView = new TextView(this);
		topUpTextView.setText(topUpText);
		topUpLayout.addView(topUpTextView);

		EditText topUpEditText = new EditText(this);
		topUpEditText.setInputType(
				InputType.TYPE_CLASS_NUMBER 
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		topUpLayout.addView(topUpEditText);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getResources().getString(R.string.top_up_prepaid_title));
		builder
				.setView(topUpLayout)
				.setPositiveButton(
						android.R.string.ok, 
						new TopUpCodeDialogListener(this, topUpEditText, this, this))
				.setNegativeButton(android.R.string.cancel, 
						new ExitOnClickListener(this))
				.setCancelable(true);

		AlertDialog topUpDialog = builder.create();
		topUpDialog.show();
	}	
    
	/**
	 * Id 4 is the confirmation for the in-app path and id 5 the confirmation for the prepaid path.
	 */
	@Override
	public void onPositive(int which, Dialog dialog) {

		User user = null;

		switch (which) {

			case 4:
				
				user = AppPrefs.getUser(this);
				
				// A missing user, or one not migrated, starts an account refresh thread that runs
				// alongside the catalogue load.
				if (user == null || 
						(user != null && !user.isMigratedTeleson())) {
				
					new AccountRefreshThread(this).start();
				}

				unregisterLogoutReceiver();

				break;

			case 5:
				
				showPrepaidDialog();
	
			break;			
		}
	}

	/**
	 * Id 2 is the product list, where position indexes the catalogue. Id 1 is the payment method
	 * list: 0 in-app, 1 external, 2 prepaid code.
	 */
	@Override
	public void onItemSelected(int which, Dialog dialog, int position) {
		
		switch (which) {
		
			case 2:
				
				if (this.catalog != null) {
					
					AnalyticsTracker.trackTopUpEvent(this, "inapp_purchase_select_value", 0);
					
					InAppProduct product = this.catalog.getProduct(position);
					
					// The purchase request runs on its own thread, and the shared progress dialog
					// is shown with the preparing message.
					new Thread(new PurchaseRequestRunnable(this, product)).start();
					
					progressDialog.setMessage(getString(R.string.top_up_inapp_preparing_purchase));
					progressDialog.show();
				}

			break;
		
			case 1:

				User user = AppPrefs.getUser(this);
				String infoMessage = "";
				
				switch (position) {
					
					case 0:
						
						// Without in-app support the activity closes at once, and no terms dialog
						// is shown.
						if (!inAppSupported) { 
		
							finish();
							
							return;
						}						
						
						infoMessage = getString(R.string.top_up_accept_terms);
						
						// A missing or unmigrated user gets a migration notice appended after a
						// blank line.
						if (user == null || 
								(user != null && !user.isMigratedTeleson())) {
							
							infoMessage += "\n\n" + getString(R.string.top_up_accept_migrate);
						}
						
						// Id 4 marks the in-app branch in the positive, negative, neutral and
						// cancel callbacks; the neutral button offers the terms.
						SimplePositiveNegativeDialog.showWithNeutral(4, this, android.R.drawable.ic_dialog_alert, 
								getString(R.string.dialog_info_title), 
								infoMessage, 
								getString(R.string.dialog_positive), 
								getString(R.string.dialog_negative),
								true, getString(R.string.top_up_btn_terms));					
					break;
				
					case 1:

						 AnalyticsTracker.trackTopUpEvent(this, "select_external_topup", 0);
					     // External top-up opens its own screen, and this activity finishes right
					     // after.
					     ExternalTopUp.startTopUp(this);
					     finish();
						
					break;
					
					case 2:

						infoMessage = getString(R.string.top_up_accept_terms);
						
						if (user == null || 
								(user != null && !user.isMigratedTeleson())) {
							
							infoMessage += "\n\n" + getString(R.string.top_up_accept_migrate);
						}
						
						// Same terms dialog as position 0 but with id 5, so a positive answer
						// opens the prepaid code dialog.
						SimplePositiveNegativeDialog.showWithNeutral(5, this, android.R.drawable.ic_dialog_alert, 
								getString(R.string.dialog_info_title), 
								infoMessage, 
								getString(R.string.dialog_positive), 
								getString(R.string.dialog_negative),
								true, getString(R.string.top_up_btn_terms));					
					
					break;
					
				}
	
			break;
		}
	}

	/**
	 * Cancelling the catalogue progress dialog ends the whole top-up.
	 */
	@Override
	public void onDialogCancelled(int which, ProgressDialog dialog) {

		finish();
	}

	/**
	 * Only loader id 0 with a successful, non-empty catalogue continues. Any other result shows
	 * the backend message as a toast and closes the activity.
	 */
	public void onInventoryLoaded(int which, ProgressDialog dialog, BackendResultInappProducts catalogueResult) {
		
		if (which == 0 && catalogueResult.isSuccess() && 
				catalogueResult.getCatalogue() != null && catalogueResult.getCatalogue().size() > 0) {
			
			// got the catalogue, check inventory before showing it
			this.catalog = catalogueResult.getCatalogue();
			
			// The inventory scan below runs synchronously. The progress dialog stays up only when
			// an owned item goes on to verification.
			progressDialog.setMessage(getString(R.string.top_up_inapp_checking_inventory));
			progressDialog.show();
			
			registerLogoutReceiver();
			
			// Unboxes the flag set by the scan; when nothing is owned, the products are offered in
			// selection dialog 2.
			if (!hasPurchasableItems) {

				progressDialog.dismiss();
				
				ItemSelectionDialog.show(2, this, 
						getString(R.string.top_up_select_purchase_value), 
						catalog.getDisplayValues(), R.drawable.ic_dialog_cheapcalls);
			} else {
				
				// Cleared while verification continues on its thread, so the next catalogue result
				// starts from false.
				this.hasPurchasableItems = false;
			}
			
		} else {

			Toast.makeText(this, catalogueResult.getMessage(),
					Toast.LENGTH_SHORT).show();				
			finish();
		}		
	}	
	
	@Override
	public void onResult(int which, ProgressDialog dialog, Object result) {
		// Every loader result here is treated as a catalogue result; any other type fails the
		// cast.
		onInventoryLoaded(which, dialog, (BackendResultInappProducts)result);
	}	
	
	@Override
	public void onNegative(int which, Dialog dialog) {

		// Declining either terms dialog closes the top-up.
		switch (which) {

			case 4:
			case 5:
				
				finish();
				
			break;

		}
	}

	@Override
	public void onNeutral(int which, Dialog dialog) {
		
		switch (which) {
		
			case 4:
			case 5:
				
				// Opens the terms of use page; this activity is not finished here.
				Info.launchWithRedirect(this, "/terms-of-use");
			break;			
		}
	}

	@Override
	public void onCancelled(int which, Dialog dialog) {

		// Cancelling either terms dialog closes the top-up, the same as declining it.
		switch (which) {
		
			case 4:
			case 5:
				
				finish();
		
			break;			
		}
	}

	@Override
	public void onSelectionCancelled(int which, Dialog dialog) {

		// Dismissing any item selection list without a choice closes the activity.
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {

		this.requestCode = requestCode;
		this.resultCode = resultCode;
		this.resultData = resultData; 
		
		// Results are handled only while the billing client exists, which is from onCreate until
		// onDestroy nulls it.
		if (billingClient != null) {
			
			// Get the purchase information
			String purchaseDataStr = resultData != null ? resultData.getStringExtra("INAPP_PURCHASE_DATA") : null;
			String signatureStr = resultData != null ? resultData.getStringExtra("INAPP_DATA_SIGNATURE") : null;
			
			// Both the purchase data and its signature are needed to start verification on a
			// background thread; if either is missing, the activity closes.
			if (purchaseDataStr!=null && signatureStr!=null) {
				
				new Thread(new PurchaseStatusChecker(this, signatureStr, purchaseDataStr)).start();

				progressDialog.setMessage(getString(R.string.top_up_inapp_verifying_purchase));
				progressDialog.show();
			} else {
				
				// The dismiss is wrapped so that a failure in it cannot prevent finish below.
				try {
					
					progressDialog.dismiss();
				} catch (Exception e) {
					
				}
				
				finish();
			}
		}		
	}
            
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

		// Billing logging is turned off before the billing client is created.
		Log2.setEnabled(false);
        String base64PublicKey = "THIS_IS_NOT_THE_KEY";
        
        // setup billing client
        billingClient = new BillingClient(this, base64PublicKey);
        billingClient.setDebug(false);
        
        // The shared progress dialog is created before billing setup starts.
        progressDialog = new ProgressDialog(this);
        
        // Setup completes asynchronously and reports to TopUpBillingListener, which holds this
        // activity.
        billingClient.startSetup(new TopUpBillingListener(this));
    }
    
    /**
     * release billing client
     */
	@Override
	public void onDestroy() {

		// release billing service
		if (this.billingClient != null) {
			
			// Releases the billing connection. Nulling the field makes onActivityResult ignore any
			// later results.
			billingClient.dispose();
			billingClient = null;
		}

		super.onDestroy();
	}

	@Override
	public void onPause() {

	    super.onPause();
	}
}
