/*
 * Manages a single shared Google Play in-app billing session: it tracks each launched purchase by
 * request code until the activity result comes back, shows processing and error dialogs, and
 * reconciles purchases still held on the server with local pending-transaction rows.
 * processAllInApps builds the IabHelper, and once setup succeeds it queries the inventory.
 * trySyncingDb then collects the currency purchases that have not been consumed, syncs them into
 * the database, and awards each one. If the database sync fails, the same inventory is tried again
 * after INAPP_RETRY_TIME milliseconds. Callers reach every method through getInstance, so the
 * request-code counter and the pending map are shared.
 */
package com.zaldano.googleinappbilling;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.googleinapp.TFInAppLogger;
import com.zaldano.googleinappbilling.util.IabHelper;
import com.zaldano.googleinappbilling.util.IabResult;
import com.zaldano.googleinappbilling.util.Inventory;
import com.zaldano.googleinappbilling.util.Purchase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

public class InAppBillingManager{
	
	/**
	 * Static, so a helper made by processAllInApps stays in use across calls and is the one
	 * disposeHelper releases.
	 */
	private static IabHelper mHelper;
	private static InAppBillingManager manager=null;
	private ProcessingDialog processingDialog=null;
	/**
	 * Next value handed out by getRequestCode, starting at 10001 and rising by one per call.
	 */
	private static int requestCodes=10001;
	/**
	 * Delay in milliseconds before trySyncingDb tries a failed database sync again.
	 */
	public  static int INAPP_RETRY_TIME = 5000;
	Stack<Purchase> stackSku;

	/**
	 * Purchases whose activity result has not yet arrived, keyed by the request code passed to
	 * launchPurchaseFlow; each entry is removed when handleActivityResult consumes it.
	 */
	private HashMap<Integer,InAppBillingPurchase> handleActivityResponseMap = new HashMap<Integer, InAppBillingPurchase>();

	String base64EncodedPublicKey ="YOUR_BASE64_ENCODED_PUBLIC_KEY";
    /**
     * Holds the boolean returned by startSetup, not the setup result delivered to the listener.
     */
    private boolean newApiSupported=false;
    
	private InAppBillingManager() {
	}
	
	/**
	 * Creates the instance lazily on first use; every later call returns that same object.
	 */
	public static InAppBillingManager getInstance() {
		if(manager==null){
			manager=new InAppBillingManager();
		} 
		return manager;
	}
	public boolean isNewApiSupported()
	{
		return newApiSupported;
	}
	public boolean handleActivityResult(int requestCode,int resultCode,Intent data){
		Log.v("Tag","Testing in handleActivityResult of InAppBillingManager");
		// Removing the entry rather than reading it means a request code is handled at most once.
		InAppBillingPurchase iabPurchase= handleActivityResponseMap.remove(requestCode);
		Log.v("Tag","Testing in handleActivityResult correponding purchase "+iabPurchase);
		return iabPurchase.handleActivityResult(requestCode, resultCode, data);

	}

	public void launchPurchaseFlow(StoreVirtualItem vi) {
		TFInAppLogger.getInstance(null).createAndInsertLog(vi.getDescription(),"InApp v3 - Launch Purchase Flow", null, null);
		InAppBillingPurchase iabPurchase=new InAppBillingPurchase(vi.getDescription());
		Log.v("Tag","Testing launchPurchaseFlow on InAppBillingManager "+iabPurchase);
		// The counter value is not used on its own: the next line joins its decimal digits with
		// the current Unix time in seconds and parses the result, so the request code and the
		// stored transaction id are that combined number.
		int requestCode=getRequestCode();
		// Offset the request code by the current time in seconds
		requestCode=Integer.parseInt(requestCode+(System.currentTimeMillis()/1000)+"");
		TapFishUtil.setInAppV3TransactionId(requestCode);
		Log.v("Tag","Testing requestCode "+requestCode);
		iabPurchase.launchPurchaseFlow(requestCode);
		// Stored under the same code that the activity result will carry, so handleActivityResult
		// and isRequestCodeOfPendingTransaction can find it.
		InAppBillingPurchase temp=handleActivityResponseMap.put(requestCode, iabPurchase);
		Log.v("Tag","Testing launchPurchaseFlow "+temp);
	}//End launchPurchaseFlow
	
	public void showInAppProcessingDialog(){
		processingDialog=new ProcessingDialog("Processing InApp Transaction...",-1);
		processingDialog.show();
	}//End showInAppProcessingDialog
	
	public void hideInAppProcessingDialog(){
		if(processingDialog!=null && processingDialog.isShowing()){
			// Nulling the field lets the next showInAppProcessingDialog create a new dialog, and a
			// second hide call does nothing.
			processingDialog.cancel();
			processingDialog=null;
		}
	}//End hideInAppProcessingDialog
	
	public void processAllInApps(){
		mHelper=new IabHelper(BaseActivity.getContext(), base64EncodedPublicKey);
		// The inventory is queried only after setup reports success; a failed setup shows nothing
		// and leaves the inventory unread.
		newApiSupported=mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			
			@Override
			public void onIabSetupFinished(IabResult result) {
				Log.v("Tag","Testing response of startSetup in processAllInApps -- response:"+result.getResponse()+" and msg:"+result.getMessage());
				if(result.isSuccess()){
					final IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
						
						@Override
						public void onQueryInventoryFinished(IabResult result, final Inventory inventory) {
							Log.v("Tag","Testing queryingInventoryFinished");
							// A failed query shows the default setup error message, because null
							// is passed.
							if(result.isFailure()){
								//Alert user that an error has occurred
								showErrorDialog(null);
							}else{
								trySyncingDb(inventory);
							}//End else
						}//End onQueryInventoryFinished

					};//End mGotInventoryListener
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}//End if
			}//End onIabSetupFinished
		});//End startSetup
		Log.v("Tag","Testing returnThing - newApiSupported "+newApiSupported);
	}//End processAllInApps
	 
	private void trySyncingDb(final Inventory inventory){
		Log.v("Tag","Testing queryingInventoryFinished Successful");
		// Unconsumed purchases are gathered again on each retry, so a retry works from a fresh
		// stack built from the same inventory.
		Stack<Purchase> 	stackSku					=	getInstance().getSkusNotConsumed(inventory);
		boolean				status						=	getInstance().syncDb(inventory,stackSku);
		// Currency is awarded only after the database matches the server, so every purchase being
		// awarded already has a row.
		if(status){
			Log.v("Tag","Testing size of stackSku is "+stackSku.size());
			if(stackSku.size()>0){
				int			l							=	stackSku.size();
				// The size is read once before the loop because each pop shrinks the stack; the
				// loop empties it.
				for(int i=0;i<l;i++){
					Purchase 	ii  											=	stackSku.pop();
					InAppBillingPurchase obj 									=	new InAppBillingPurchase(ii.getSku());
					obj.awardCurrencyToUser(ii); 
				}//End for
			}//End if
		}else{
			// Retry the sync later if the database could not be updated
			final Handler h=new Handler(Looper.getMainLooper());
			h.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					trySyncingDb(inventory);
				}
			}, INAPP_RETRY_TIME);
		}
	}//End trySyncingDb
	
	// Inserts server purchases missing from the database and deletes database rows no longer on the server
	public boolean syncDb(Inventory inventory,final Stack<Purchase> stackSku){
		Log.v("Tag","Testing syncingdb");
		// Rows are matched to purchases by order id in both directions. The first insert or delete
		// that fails returns false at once and keeps any earlier changes. A retry reads the rows
		// again, so purchases already inserted are found and skipped.
		Stack<InAppTransactionStatus> StackInAppTransactionStatus	= 	TapFishDataHelper.getInstance().getPendingInAppSkusWithStatus();
		boolean flag=false;
		for(int i=0;i<stackSku.size();i++){
			flag=false;
			for( InAppTransactionStatus inAppTransactionStatus: StackInAppTransactionStatus){
				if(inAppTransactionStatus.getOrderId().equals(stackSku.get(i).getOrderId())){
					flag=true;
					break;
				}
			}//End for
			if(!flag){
				// New rows start with status 0 and store the order id, token and SKU.
				boolean status=TapFishDataHelper.getInstance().insertInAppTransactionStatus(new InAppTransactionStatus(stackSku.get(i).getOrderId(), stackSku.get(i).getToken(), stackSku.get(i).getSku(), 0));
				Log.v("Tag","Testing syncingdb inserting a row - status "+status);
				if(!status){
					return false;
				}
			}
		}//End for
		for( InAppTransactionStatus inAppTransactionStatus: StackInAppTransactionStatus){
			flag=false;
			for(int i=0;i<stackSku.size();i++){
				if(inAppTransactionStatus.getOrderId().equals(stackSku.get(i).getOrderId())){
					flag=true;
					break;
				}
			}//End for
			if(!flag){
				boolean status=TapFishDataHelper.getInstance().deleteInAppTransactionStatus(inAppTransactionStatus.getOrderId());
				Log.v("Tag","Testing syncingdb deleting a row - status "+status);
				if(!status){
					return false;
				}
			}
		}
		return true;
	}//End syncDb

	public Stack<Purchase> getSkusNotConsumed(Inventory inventory){
		// Only items in the currency store are checked. Each item's description is used as its
		// SKU, and every item must be a StoreVirtualItem or the cast fails.
		StoreModel 				storeModel									=	TapFishUtil.getStoreModelByName("DreamFishCurrency");
		HashMap<String,StoreCategoryModel> 	values 							=	storeModel.categoryList;
		Stack<Purchase> skus 												=	new Stack<Purchase>();
		Iterator<String> categoryKeyIterator								=	values.keySet().iterator();
		while(categoryKeyIterator.hasNext()){
			StoreCategoryModel 	cat											=	values.get(categoryKeyIterator.next());
			HashMap<String, IStoreItemModel> 	vItems  					=	cat.items;
			Iterator<String> 					Itemkey 					=	vItems.keySet().iterator();
			while(Itemkey.hasNext()){
				StoreVirtualItem 	v											=	(StoreVirtualItem) vItems.get(Itemkey.next());
				if(inventory.hasPurchase(v.getDescription())){
					skus.push(inventory.getPurchase(v.getDescription()));
				}//End if
			}//End while
		}//End while

		 return skus;
	}//End getSkusNotConsumed
	
	private void showErrorDialog(String errorMsg){
		// Null and empty messages both fall back to the default setup error text.
		if(errorMsg==null || errorMsg.equals("")){
			errorMsg="An error has occured while setting up InApp";
		}
		// Ok, close and cancel all just hide the dialog; dismiss does nothing.
		DialogManager.getInstance().show(errorMsg, "", "Ok", "", true,false, new DialogNotificationListener() {

			@Override
			public void onOk() {
				DialogManager.getInstance().hide();
			}//End onOk

			@Override
			public void onClose() {
				DialogManager.getInstance().hide();
			}//End onClose

			@Override
			public void onCancel() {
				DialogManager.getInstance().hide();
			}//End onCancel

			@Override
			public void onDismiss() {
			}//End onDismiss
		});
	}//End showErrorDialog
	
	public int getRequestCode(){
		// Post-increment: the first call returns 10001 and leaves 10002 for the next call.
		int returnValue=requestCodes;
		requestCodes++;
		return returnValue;
	}
	
	public boolean isRequestCodeOfPendingTransaction(int requestCode){
		// True between launchPurchaseFlow storing a code and handleActivityResult removing it.
		return handleActivityResponseMap.keySet().contains(requestCode);
	}
	public void disposeHelper()
	{
		// Guards against a call made before processAllInApps has ever created a helper.
		if(mHelper!=null)
		{
			mHelper.dispose();
		}
	}
}
