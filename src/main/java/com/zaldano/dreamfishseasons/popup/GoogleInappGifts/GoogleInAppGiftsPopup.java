/*
 * Builds a dialog listing pending in-app gifts read from the database and lets the user claim them
 * one at a time. The constructor inflates the layout, loads the gift list, posts a list refresh to
 * the main thread and prepares the dialog, which showGoogleInAppGiftPopup then displays. A claim
 * either adds Fish Bucks or resolves a store item, which is granted at once if it is local and
 * downloaded through VirtualitemDownloader if not. After each grant the record is deleted, the
 * gift leaves the shared list, an award message appears and the list is redrawn. The flags
 * inProgress and isItemDownloading are shared by the adapter, the dialog listeners and the
 * download callbacks, and cancelling the dialog releases its bitmaps.
 */
package com.zaldano.dreamfishseasons.popup.GoogleInappGifts;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.IStoreModel;
import com.dalrinor.gapi.store.StoreItemIconListener;
import com.dalrinor.gapi.store.StoreItemListener;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.menu.adapter.DialogNotificationAdapter;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;

public class GoogleInAppGiftsPopup implements View.OnClickListener {
	private Button mCloseBtn;
	private Button mClaimButton;

	/**
	 * Obtained in the constructor; getView fetches it again if it is still null.
	 */
	private LayoutInflater mInflater = null;

	/**
	 * Holds the ListView, which is looked up on the first refresh and then reused.
	 */
	private ListView mGiftAdapter = null;
	private Dialog mGiftpopupDialog = null;
	private View mGiftpopupView = null;
	private RelativeLayout mDownloadView = null;
	private TextView mNoGiftText = null;

	/**
	 * Thumbnails keyed as "store_category_item_thumb". The cancel listener sets it to null, and
	 * only the icon listener builds it again.
	 */
	private HashMap<String, Bitmap> virtualItemBitmapHashMap = null;
	/**
	 * Shared by the popup and the adapter. The adapter's constructor reassigns this field to
	 * whatever list it is given.
	 */
	private ArrayList<GoogleInappGiftInfo> mGiftsList = null;

	/**
	 * True between the download callbacks onDownloadingStart and onSuccess, onFail or onCancel.
	 * While it is set, the close button is ignored and all keys are consumed.
	 */
	private boolean isItemDownloading = false;
	private BitmapDrawable mGiftsBackgroundDrawable = null;
	private Bitmap mGiftBackgroundbitmap = null;

	private GiftListAdapterClass mGiftListAdapterClass = null;
	/**
	 * Lets only one claim run at a time. Each claim path must clear it, either directly or through
	 * the award, retry or download callbacks.
	 */
	private boolean inProgress = false;

	private Context mContext = null;

	public GoogleInAppGiftsPopup(final Context aContext) {

		if (aContext != null) {
			mContext = aContext;
			mInflater = (LayoutInflater) aContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (mInflater != null) {
				mGiftpopupView = mInflater.inflate(
						R.layout.googleinappgiftreward, null);
			}

			if (mGiftpopupView != null) {
				ViewFactory.getInstance().scaleView(mGiftpopupView);
				mDownloadView = (RelativeLayout) mGiftpopupView
						.findViewById(R.id.DownloadView);
				mCloseBtn = (Button) mGiftpopupView
						.findViewById(R.id.closeButton);

				RelativeLayout backgroundLayout = (RelativeLayout) mGiftpopupView
						.findViewById(R.id.giftspopupscreen);

				// Kept in a field so that the cancel listener can recycle it when the dialog
				// closes.
				mGiftBackgroundbitmap = TextureManager.getInstance()
						.getBitmap("googleinappgift_giftbg");
				mGiftsBackgroundDrawable = new BitmapDrawable(
						mGiftBackgroundbitmap);
				backgroundLayout
						.setBackgroundDrawable(mGiftsBackgroundDrawable);

				mCloseBtn.setOnClickListener(this);

				mNoGiftText = (TextView) mGiftpopupView
						.findViewById(R.id.nogifttext);

				// An initial capacity of 3 is only a starting size; the map grows as thumbnails
				// are added.
				virtualItemBitmapHashMap = new HashMap<String, Bitmap>(3);

				// Gifts are loaded before the refresh is posted. The Runnable reads mGiftsList
				// later, on the main looper.
				mGiftsList = GoogleInappUtil
						.getAllGiftsFromDatabase(mContext);
				populateAllGiftsandSetListView();

				mGiftpopupDialog = new Dialog(aContext,
						R.style.TransparentDialog);
				mGiftpopupDialog.setContentView(mGiftpopupView);

				// The key listener swallows keys during a download, and the cancel listener
				// releases resources when the dialog closes.
				mGiftpopupDialog.setOnKeyListener(onKeyPressed);
				mGiftpopupDialog.setOnCancelListener(onDialogDismiss);
			}
		}
	}

	/**
	 * Posts to the main looper, so the UI work runs on the UI thread even when the caller is
	 * already on it. Removals made by the caller right after this call are therefore visible when
	 * the Runnable runs.
	 */
	private void populateAllGiftsandSetListView() {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				if (mGiftpopupView != null) {
					if (mGiftAdapter == null) {
						mGiftAdapter = (ListView) mGiftpopupView
								.findViewById(R.id.giftlistview);
					}
					// Non-empty case: the gift count badge shows the list size, so 3 remaining
					// gifts display "3". The adapter is attached only if the no-gift text view was
					// found.
					if (mGiftsList != null && mGiftsList.size() > 0) {
						if (mNoGiftText != null) {
							RelativeLayout giftButton = TapFishActivity
									.getActivity().giftButtonLayout;
							if (giftButton != null) {
								TextView giftnumber = (TextView) giftButton
										.findViewById(R.id.giftcount);
								if (giftnumber != null) {
									giftnumber.setText(new StringBuilder()
											.append(mGiftsList.size())
											.toString());
								}
							}
							mNoGiftText.setVisibility(View.GONE);
							// The adapter is created once. Calling setAdapter again redraws the
							// rows from the current contents of mGiftsList.
							if (mGiftListAdapterClass == null) {
								mGiftListAdapterClass = new GiftListAdapterClass(
										mGiftsList);
							}
							mGiftAdapter.setAdapter(mGiftListAdapterClass);
						}
					} else {
						// Empty case: the placeholder text is shown and the activity's gift button
						// is hidden.
						if (mNoGiftText != null) {
							mNoGiftText.bringToFront();
							mNoGiftText.setVisibility(View.VISIBLE);
							RelativeLayout giftButton = TapFishActivity
									.getActivity().giftButtonLayout;
							giftButton.setVisibility(View.GONE);
							// Creating the adapter here also replaces mGiftsList with this new
							// empty list.
							if (mGiftListAdapterClass == null) {
								mGiftListAdapterClass = new GiftListAdapterClass(
										new ArrayList<GoogleInappGiftInfo>());
							}
							mGiftAdapter.setAdapter(mGiftListAdapterClass);
						}
					}
				}
			}
		});
	}

	/**
	 * Returns false if the constructor could not build the dialog, or once a cancel has set it to
	 * null.
	 */
	public boolean showGoogleInAppGiftPopup() {

		boolean isDialogShown = false;

		if (mGiftpopupDialog != null) {

			mGiftpopupDialog.show();
			isDialogShown = true;
		}

		return isDialogShown;
	}

	/**
	 * Reached from the adapter's onClick, with inProgress already set and the claim button
	 * disabled, or from the retry dialog. The gift comes from the button's tag.
	 */
	private void claimedButtonPressed(View view) {
		if (view != null) {
			GoogleInappGiftInfo giftInfoObj = (GoogleInappGiftInfo) view
					.getTag();
			if (giftInfoObj != null) {

				String[] giftStr = GoogleInappUtil
						.getSplittedVirtualItemInfo(giftInfoObj
								.getGiftVirtualItem());

				// A single part is read as a Fish Bucks amount. For example, {"250"} adds 250
				// bucks and then reports "You have been awarded 250 Fish Bucks."
				if (giftStr.length == 1) {
					UserManager.getInstance().updateGameBucks(
							TapFishUtil.parseInt(giftStr[0]));
					// Deleting the gift also shows the general award dialog, and clears
					// inProgress, before the bucks message below is shown.
					deleteGiftfromDBandShowWinningMessage(giftInfoObj);
					DialogManager.getInstance().show(
							"You have been awarded " + giftStr[0]
									+ " Fish Bucks.", "", "Ok", "", true,
							false, new DialogNotificationAdapter() {

								@Override
								public void onOk() {
									DialogManager.getInstance().hide();
								}
							});
				} else {
					// More than one part identifies a store item, which is resolved against the
					// local store data.
					StoreVirtualItem vi = GoogleInappUtil
							.getInAppGiftVirtualItem(mContext, giftStr);

					if (vi != null) {
						// A remote item shows the download overlay and asks for the whole item.
						// The downloader keeps the gift and the tapped button so that it can grant
						// the item or offer a retry.
						if (!vi.isLocal()) {
							if (mDownloadView != null) {
								mDownloadView.setVisibility(View.VISIBLE);
							}

							Gapi.getInstance().storeItemPath(
									new VirtualitemDownloader(giftInfoObj, view),
									vi);

						} else {

							// A local item is granted at once, with no download.
							TapFishUtil.claimReward(vi, false, true, true,
									true, true);
							deleteGiftfromDBandShowWinningMessage(giftInfoObj);

						}
					} else {
						// Some Error That this virtual iem is not found remove
						// the entry from the databse and itshow the available
						// gifts

						boolean deleted = GoogleInappUtil
								.deleteGiftRecordFromDatabase(mContext,
										giftInfoObj);
						// The refresh is posted, so the list removal just below is normally done
						// before the refreshed list is drawn.
						populateAllGiftsandSetListView();

						if (deleted && mGiftsList != null) {
							try {
								mGiftsList.remove(giftInfoObj);
							} catch (UnsupportedOperationException e) {
								GapiLog.e("googleinappgiftpopup", e);
							}
						}

						// The unknown gift has been dropped, so the claim button is enabled again
						// and another claim can start.
						setClickabilityofClaimButton(true);
						inProgress = false;
					}
				}
			} else {
				// With no gift in the tag there is nothing to claim, so the guard is released.
				setClickabilityofClaimButton(true);
				inProgress = false;
			}
		}
	}

	/**
	 * Removes the gift from the in-memory list only if the database reports that it was deleted.
	 * It then shows the award dialog with giftAwardedMessage, posts a refresh and clears
	 * inProgress.
	 */
	private void deleteGiftfromDBandShowWinningMessage(
			GoogleInappGiftInfo giftInfoObj) {
		boolean deleted = GoogleInappUtil.deleteGiftRecordFromDatabase(
				mContext, giftInfoObj);
		if (deleted && mGiftsList != null) {
			try {
				mGiftsList.remove(giftInfoObj);
			} catch (UnsupportedOperationException e) {
				GapiLog.e("googleinappgiftpopup", e);
			}
		}
		// A build check picks the dialog title text; the same listener is used either way.
		if (TapFishUtil.isAmazonBuild()) {
			DialogManager.getInstance().show(
					"Your Gift have been Awarded",
					"Amazon InApp Purchase Gift", "Ok", "", true, false,
					giftAwardedMessage);
		} else {
			DialogManager.getInstance().show(
					"Your Gift(s) Awarded",
					"Google InApp Purchase Gift", "Ok", "", true, false,
					giftAwardedMessage);
		}
		populateAllGiftsandSetListView();
		inProgress = false;

	}

	/**
	 * Offers to retry a failed download. Choosing Retry runs the whole claim again with the same
	 * button, whose tag still holds the gift.
	 */
	private void showRetryDialog(final View claimButton) {
		DialogManager
				.getInstance()
				.show(GapiConfig.getInstance().getMsgById(
						"unable_to_download_all_resources"),
						GapiConfig.getInstance().getMsgById(
								"no_internet_connection"),
						GapiConfig.getInstance().getMsgById("retry"),
						GapiConfig.getInstance().getMsgById("cancel"),
						true, true, new DialogNotificationListener() {

							@Override
							public void onOk() {
								DialogManager.getInstance().hide();
							}

							@Override
							public void onDismiss() {
								// isOkPressed separates a Retry from other dismissals. Any
								// dismissal that is not a Retry only clears inProgress.
								if (DialogManager.getInstance().isOkPressed) {
									claimedButtonPressed(claimButton);

								} else {
									inProgress = false;
								}
							}

							@Override
							public void onClose() {

							}

							@Override
							public void onCancel() {
								// Cancel re-enables the specific button that started this claim.
								DialogManager.getInstance().hide();
								if (claimButton != null) {
									claimButton.setClickable(true);
									claimButton.setEnabled(true);
								}
							}
						});

	}

	// Loads the thumbnail of a local item, caching it by its key name
	private Bitmap getBitmapVirtualItem(StoreVirtualItem vi) {

		// Builds the same key format used by getView and the icon listener, so all three share
		// cache entries. For example, store 4, category 7 and item 12 give "4_7_12_thumb".
		String filename = new StringBuilder()
				.append(vi.getStoreVisibleId())
				.append("_")
				.append(vi.getCategorVisibleId())
				.append("_")
				.append(vi.getVirtualItemId())
				.append("_")
				.append("thumb").toString();

		Bitmap bitmap = virtualItemBitmapHashMap.get(filename);

		// A recycled cached bitmap counts as missing and is loaded again.
		if (bitmap == null || bitmap.isRecycled()) {

			bitmap = null;
			if (bitmap == null) {
				// Tries the "store" texture first and then the "2" variant. A "2" bitmap already
				// cached by TextureManager is returned without being added to this map.
				bitmap = TextureManager.getInstance().getNonCachedBitmap(vi,
						"store");
			}

			if (bitmap == null) {
				if (TextureManager.getInstance().isCached(vi, "2")) {
					bitmap = TextureManager.getInstance().getBitmap(vi,
							"2");
					return bitmap;
				}

				bitmap = TextureManager.getInstance().getNonCachedBitmap(vi,
						"2");
			}

			// Only usable bitmaps are stored, so a failed load is tried again on the next call.
			if (bitmap != null && !bitmap.isRecycled()) {
				virtualItemBitmapHashMap.put(filename, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * Only the close button is handled. Cancelling the dialog runs onDialogDismiss, and a close
	 * during a download is ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.closeButton:
			if (mGiftpopupDialog != null && !isItemDownloading) {
				if (mGiftpopupDialog.isShowing()) {
					mGiftpopupDialog.cancel();
				}
			}
			break;

		}
	}

	/**
	 * Reads the outer mGiftsList on every call, so gifts removed by a claim disappear on the next
	 * redraw.
	 */
	private final class GiftListAdapterClass extends BaseAdapter implements
			View.OnClickListener {

		public GiftListAdapterClass(ArrayList<GoogleInappGiftInfo> aGiftsList) {
			mGiftsList = aGiftsList;
		}

		public int getCount() {
			int count = 0;
			if (mGiftsList != null) {
				count = mGiftsList.size();
			}
			return count;
		}

		public Object getItem(int position) {
			return mGiftsList != null && position >= 0
					&& position < mGiftsList.size() ? mGiftsList.get(position)
					: null;
		}

		/**
		 * Every row reports id 0.
		 */
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Binds a row again each time, reusing convertView when the list supplies one.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				if (mInflater == null) {
					mInflater = (LayoutInflater) mContext
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				}
				convertView = mInflater.inflate(R.layout.googleinappgiftrow,
						parent, false);
			}

			GoogleInappGiftInfo giftInfo = mGiftsList
					.get(position);

			RelativeLayout mainLayout = (RelativeLayout) convertView
					.findViewById(R.id.giftrowbackgroundlayout);

			// The row background is loaded uncached each time a row is bound.
			mainLayout.setBackgroundDrawable(new BitmapDrawable(TextureManager
					.getInstance().getNonCachedBitmap(
							"googielnappgift_giftrow")));

			// Stores the button of the row bound most recently, so setClickabilityofClaimButton
			// acts on that button and not necessarily on the one tapped.
			mClaimButton = (Button) convertView
					.findViewById(R.id.giftclaimButton);

			ImageView mGiftImage = (ImageView) convertView
					.findViewById(R.id.giftImage);
			TextView viName = (TextView) convertView
					.findViewById(R.id.giftdescription);

			ProgressBar mProgressBar = (ProgressBar) convertView
					.findViewById(R.id.giftprogressbar);

			GoogleInappGiftInfo taggedObject = mGiftsList
					.get(position);

			// The tag is what claimedButtonPressed reads to find the gift.
			mClaimButton.setTag(taggedObject);
			mClaimButton.setOnClickListener(this);
			// Clears the image so that a reused row does not show the previous item's picture.
			mGiftImage.setImageBitmap(null);

			if (giftInfo != null) {

				String[] reward = GoogleInappUtil
						.getSplittedVirtualItemInfo(giftInfo
								.getGiftVirtualItem());

				// One part means bucks, for example "250 Fish Bucks" with the bucks reward image.
				if (reward.length == 1) {

					viName.setText(new StringBuilder().append(reward[0])
							.append(" Fish Bucks").toString());

					mProgressBar.setVisibility(View.GONE);
					mGiftImage.setVisibility(View.VISIBLE);

					Bitmap giftImage = TextureManager.getInstance().getBitmap(
							"reward_bucks");

					if (giftImage != null) {
						mGiftImage.setImageBitmap(giftImage);
					}

				} else {

					StoreVirtualItem vi = GoogleInappUtil
							.getInAppGiftVirtualItem(mContext, reward);

					if (vi != null) {

						if (viName != null) {
							viName.setText(vi.getName());
						}

						// A remote item uses a cached thumbnail if there is one. Otherwise it
						// starts a fetch, and the listener stores the result and calls
						// notifyDataSetChanged, which rebinds the row and finds the bitmap in the
						// map.
						if (!vi.isLocal()) {

							String filename = new StringBuilder()
									.append(vi.getStoreVisibleId())
									.append("_")
									.append(vi.getCategorVisibleId())
									.append("_")
									.append(vi.getVirtualItemId())
									.append("_")
									.append("thumb")
									.toString();

							// After a cancel has set the map to null, remote rows show no image
							// and start no fetch.
							if (virtualItemBitmapHashMap != null) {

								Bitmap bitmapImage = virtualItemBitmapHashMap
										.get(filename);

								if (bitmapImage != null
										&& !bitmapImage.isRecycled()) {

									mProgressBar.setVisibility(View.GONE);
									mGiftImage.setVisibility(View.VISIBLE);
									mGiftImage.setImageBitmap(bitmapImage);
								} else {
									virtualItemBitmapHashMap.remove(filename);

									mGiftImage.setImageBitmap(null);

									// Downloading the thumbnail of the item
									Gapi.getInstance().fetchStoreTumbnailPath(
											new TapFishStoreItemIconListener(
													this), vi);

								}
							}
						} else {
							// Local items load their thumbnail right away, with no fetch.
							mProgressBar.setVisibility(View.GONE);
							// Getting bitmap for local InApp
							if (virtualItemBitmapHashMap != null) {

								// checking the cache for bitmap
								Bitmap bitmap = getBitmapVirtualItem(vi);
								mGiftImage.setImageBitmap(bitmap);
							}

						}

					}

				}
			}

			return convertView;
		}

		/**
		 * Taps made while a claim is running are ignored. The claim button is disabled before the
		 * claim starts, and any other view id gives the button back at once.
		 */
		@Override
		public void onClick(View v) {
			if (!inProgress) {
				inProgress = true;
				setClickabilityofClaimButton(false);
				switch (v.getId()) {

				case R.id.giftclaimButton:

					claimedButtonPressed(v);
					break;
				default:
					setClickabilityofClaimButton(true);
					break;

				}
			}
		}
	}

	/**
	 * Enables or disables the button together, so it looks inactive as well as ignoring taps.
	 */
	private void setClickabilityofClaimButton(boolean clickAbility) {
		if (mClaimButton != null) {
			mClaimButton.setClickable(clickAbility);
			mClaimButton.setEnabled(clickAbility);
		}
	}

	/**
	 * Listens to the award dialog. Every exit refreshes the list and clears inProgress, and a
	 * dismissal also closes the popup once no gifts remain.
	 */
	DialogNotificationListener giftAwardedMessage = new DialogNotificationListener() {

		@Override
		public void onOk() {
			DialogManager.getInstance().hide();
			populateAllGiftsandSetListView();
			inProgress = false;
		}

		@Override
		public void onDismiss() {
			DialogManager.getInstance().hide();
			populateAllGiftsandSetListView();
			inProgress = false;

			// The list being empty, size 0, means nothing is left to claim, so the popup is
			// cancelled, which in turn runs onDialogDismiss.
			if (mGiftsList != null && mGiftsList.size() == 0) {
				if (mGiftpopupDialog != null) {
					mGiftpopupDialog.cancel();
				}
			}
		}

		@Override
		public void onClose() {

		}

		@Override
		public void onCancel() {
			DialogManager.getInstance().hide();
			populateAllGiftsandSetListView();
			inProgress = false;
		}

	};

	/**
	 * Receives fetched thumbnails for the adapter. Errors and the start of a download are ignored.
	 */
	private class TapFishStoreItemIconListener implements StoreItemIconListener {

		BaseAdapter baseAdapter = null;

		public TapFishStoreItemIconListener(BaseAdapter adapter) {
			baseAdapter = adapter;
		}

		@Override
		public void onError(Constants.StatusType status, String errorDesc) {

		}

		@Override
		public void onDownoadingStart() {

		}

		@Override
		public void onSuccess(IStoreModel stm, Bitmap bitmap) {
			// Only StoreVirtualItem results with a bitmap are cached, but the adapter is notified
			// in every case.
			if (bitmap != null && stm instanceof StoreVirtualItem) {
				StoreVirtualItem vi = (StoreVirtualItem) stm;

				String filename = new StringBuilder()
						.append(vi.getStoreVisibleId()).append("_")
						.append(vi.getCategorVisibleId()).append("_")
						.append(vi.getVirtualItemId()).append("_")
						.append("thumb").toString();

				// Builds the map again if a cancel had set it to null.
				if (virtualItemBitmapHashMap == null) {
					virtualItemBitmapHashMap = new HashMap<String, Bitmap>();
				}
				virtualItemBitmapHashMap.put(filename, bitmap);
			}

			// Notify the base adapter for any UI changes
			baseAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Handles the full download of a remote gift item for one claim, keeping the gift and its
	 * button.
	 */
	private class VirtualitemDownloader implements StoreItemListener {

		private GoogleInappGiftInfo giftInfo = null;
		private View view;

		public VirtualitemDownloader(GoogleInappGiftInfo aGift, View view) {
			giftInfo = aGift;
			this.view = view;
		}

		@Override
		public void onSuccess(IStoreItemModel vi, String path) {

			StoreVirtualItem rewardVI = (StoreVirtualItem) vi;

			rewardVI.setPath(path);

			if (mDownloadView != null) {
				mDownloadView.setVisibility(View.GONE);
			}

			// If the downloaded images fail the check, the path is cleared and a retry is offered
			// instead of granting the item.
			if (TapFishUtil.checkImagesDownloadedarenotCorrect(rewardVI)) {
				rewardVI.setPath("");
				showRetryDialog(view);
				// Re-try download
			} else {
				TapFishUtil.claimReward(rewardVI, false, true, true, true, true);
				deleteGiftfromDBandShowWinningMessage(giftInfo);

			}

			// Cleared on both outcomes, so closing the popup is allowed again.
			isItemDownloading = false;
		}

		@Override
		public void onFail(IStoreItemModel vi, Constants.StatusType arg1, String arg2) {

			if (mDownloadView != null) {
				mDownloadView.setVisibility(View.GONE);
			}

			// A failed download hides the overlay and offers a retry with the same button.
			showRetryDialog(view);
			isItemDownloading = false;
		}

		@Override
		public void onDownloadingStart() {
			isItemDownloading = true; // Downloading entire items

		}

		/**
		 * A cancelled download restores the button and clears both flags, so the user can try
		 * again or close the popup.
		 */
		@Override
		public void onCancel() {

			if (mDownloadView != null) {
				mDownloadView.setVisibility(View.GONE);
			}

			setClickabilityofClaimButton(true);
			inProgress = false;
			isItemDownloading = false;
		}

	}

	/**
	 * Cancelling drops the thumbnail cache and the dialog, so later calls to show return false. It
	 * recycles the background bitmap and re-enables the activity's operations.
	 */
	DialogInterface.OnCancelListener onDialogDismiss = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {

			virtualItemBitmapHashMap = null;
			mGiftpopupDialog = null;
			if (mGiftBackgroundbitmap != null
					&& !mGiftBackgroundbitmap.isRecycled()) {

				mGiftBackgroundbitmap.recycle();
				mGiftBackgroundbitmap = null;

			}

			mGiftsBackgroundDrawable = null;

			TapFishActivity.getActivity().EnableAllOperations();

		}

	};

	/**
	 * Returning true consumes every key, including Back, while an item downloads, so the dialog
	 * cannot be cancelled in the middle of a download.
	 */
	DialogInterface.OnKeyListener onKeyPressed = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

			boolean isEventConsumed = false;

			if (isItemDownloading) {
				isEventConsumed = true;
			}

			return isEventConsumed;
		}
	};

}
