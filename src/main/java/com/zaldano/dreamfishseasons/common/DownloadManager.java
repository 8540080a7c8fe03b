/*
 * Downloads store item archives and reports the outcome to a caller's listener. downloadResources
 * hands a list of items to a static MultiZipDownloader, whose callbacks go to an inner listener.
 * That listener counts successes, updates the loading window's percentage on the UI thread and
 * stores each finished path on its item. The first failure or cancel clears the downloader and is
 * the only one passed on; success is reported once the count reaches the item total.
 * downloadMissingVirtualItems fetches one item's default zip and, on failure, offers a retry
 * dialog that calls the method again.
 */
package com.zaldano.dreamfishseasons.common;

import android.os.Handler;
import android.os.Looper;

import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.multizipdownloader.MultiZipDownloader;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.StoreResourceModel;
import com.dalrinor.gapi.store.StoreItemListener;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.LoadingWindow;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotification;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;

import java.io.File;
import java.util.ArrayList;

public class DownloadManager {
    /**
     * Shared by every instance and replaced on each non-empty downloadResources call, so
     * onDownloadFailure clears whichever loader was created last.
     */
    private static MultiZipDownloader zipLoader = null;
    /**
     * Shown for the no-space error; both of its buttons only hide the dialog.
     */
    DialogNotification dialogNotification = new DialogNotification() {
        @Override
        public void onCancel() {
            DialogManager.getInstance().hide();
        }

        @Override
        public void onOk() {
            DialogManager.getInstance().hide();
        }
    };
    public static boolean canceldownLoad = false;

    /**
     * The listener must be non-null, because a null or empty list reports success at once without
     * touching the loading window or the loader.
     */
    public void downloadResources(ArrayList<StoreVirtualItem> items, PostDownloadListener postDownloadListener) {
        if (items != null && items.size() > 0) {
            TapFishActivity.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    LoadingWindow.getInstance().setMessage("Getting Resources : 0%");
                }
            });
            TapFishStoreItemZipListener zipListener = new TapFishStoreItemZipListener();
            // The item count becomes the total that onSuccess compares against, so each item is
            // expected to succeed exactly once.
            zipListener.setTotalDownloads(items.size(), postDownloadListener);
            zipLoader = new MultiZipDownloader(zipListener);
            zipLoader.fetchStoreItems(items);
        } else {
            postDownloadListener.onDownloadSuccess();
        }
    }

    /**
     * Receives callbacks from one MultiZipDownloader run; a new listener is made per call, so its
     * counters belong to that run only.
     */
    private class TapFishStoreItemZipListener implements StoreItemListener {
        private int totalDownloads = 0;
        private int successfulDownloads = 0;

        private PostDownloadListener postDownloadListener = null;
        /**
         * Set by the first onFail or onCancel, so later failures of the same run are logged but
         * not reported again.
         */
        private boolean isFailCalled = false;


        public void setTotalDownloads(int count, PostDownloadListener postDownloadListener) {
            this.totalDownloads = count;
            this.postDownloadListener = postDownloadListener;
            successfulDownloads = 0;
            isFailCalled = false;
        }

        @Override
        public void onFail(IStoreItemModel storeItem, Constants.StatusType statusType, String errorType) {
            GapiLog.i("downloadingResources", "download failure = " + storeItem.getName() + " errortype = " + errorType);
            if (!isFailCalled) {
                isFailCalled = true;
                // The error text is matched ignoring case; only this case shows the no-space
                // dialog and passes its message on, while other errors report an empty string.
                if (errorType != null && errorType.equalsIgnoreCase("No space left on device")) {
                    DialogManager.getInstance().show("No space left on device, Please either move your application to SD Card or uninstall some Third party application", "No space left", "OK", "", true, false, dialogNotification);
                    onDownloadFailure(postDownloadListener, "No space left on device, Please either move your application to SD Card or uninstall some Third party application");
                } else {
                    onDownloadFailure(postDownloadListener, "");
                }
            }
        }

        @Override
        public void onSuccess(IStoreItemModel storeItem, String storeItemPath) {
            successfulDownloads++;
            GapiLog.i("downloadingResources", "download success = " + storeItem.getName());
            GapiLog.i("downloadingResources", successfulDownloads + "   " + totalDownloads);
            TapFishActivity.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Integer percentage, read when the runnable runs, so it may show a later
                    // count; for example 3 of 4 done gives 300 / 4 = 75%.
                    LoadingWindow.getInstance().setMessage("Getting Resources : " + (successfulDownloads * 100 / totalDownloads) + "%");
                }
            });
            ((StoreVirtualItem) storeItem).setPath(storeItemPath);
            // Success is reported when the count equals the total, so for a 4-item list it fires
            // on the fourth onSuccess.
            if (successfulDownloads == totalDownloads) {
                postDownloadListener.onDownloadSuccess();
            }
        }

        @Override
        public void onDownloadingStart() {
            postDownloadListener.onDownloadStart();
        }

        @Override
        public void onCancel() {
            if (!isFailCalled) {
                isFailCalled = true;
                onDownloadFailure(postDownloadListener, "");
            }
        }

    }

    /**
     * Clears the static loader before notifying the listener, so a loader must already have been
     * made by downloadResources; errorType reaches the listener unchanged.
     */
    private void onDownloadFailure(PostDownloadListener dListener, String errorType) {
        zipLoader.clear();
        dListener.onDownloadFailure(errorType);
    }

    /**
     * If the zip already exists, the item's path is set to it, but a download to the same location
     * starts regardless and sets the path again on success.
     */
    public void downloadMissingVirtualItems(final StoreVirtualItem virtualItem) {
        try {
            StoreResourceModel zipModel = virtualItem.getResourceForType("default_zip");
            // The path is the app's download folder plus the resource id with every '$' removed;
            // for example, id 'reef$7' becomes '.../download/reef7'.
            final String zipPath = "/data/data/com.zaldano.dreamfishseasons/download/" + zipModel.getId().replace("$", "");
            File zipfile;
            try {
                zipfile = new File(zipPath);
                if (zipfile.exists()) {
                    virtualItem.setPath(zipPath);
                }
            } catch (Exception e) {
                GapiLog.e("downloadMissingVirtualItems(DownloadManager)", e);
            }

            TapFishUtil.downloadStoreVirtualItem(new DownloadResourcesListener() {

                @Override
                public void onDownloadSuccess() {
                    virtualItem.setPath(zipPath);
                }

                @Override
                public void onDownloadStart() {

                }

                @Override
                public void onDownloadFailure(String msg) {
                    // Posted to the main looper so the dialog work runs on the main thread,
                    // whatever thread delivered the failure.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            DialogNotificationListener dialogListener = new DialogNotificationListener() {

                                @Override
                                public void onOk() {
                                    // Retry blocks game operations, hides the dialog and runs the
                                    // whole method again for the same item; the other three
                                    // choices re-enable operations and hide it.
                                    TapFishActivity.getActivity().DisableAllOperations();
                                    DialogManager.getInstance().hide();
                                    downloadMissingVirtualItems(virtualItem);
                                }

                                @Override
                                public void onDismiss() {
                                    TapFishActivity.getActivity().EnableAllOperations();
                                    DialogManager.getInstance().hide();
                                }

                                @Override
                                public void onClose() {
                                    TapFishActivity.getActivity().EnableAllOperations();
                                    DialogManager.getInstance().hide();
                                }

                                @Override
                                public void onCancel() {
                                    TapFishActivity.getActivity().EnableAllOperations();
                                    DialogManager.getInstance().hide();
                                }
                            };
                            // getInstance(true) creates the special progress dialog if none exists
                            // yet, so this may build one only to hide it.
                            DownloadResourcesDialog.getInstance(true).hide();
                            DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_download_all_resources"), GapiConfig.getInstance().getMsgById("no_internet_connection"), GapiConfig.getInstance().getMsgById("retry"), GapiConfig.getInstance().getMsgById("cancel"), true, true,
                                    dialogListener);
                        }
                    });
                }
            }, virtualItem, zipPath);
        } catch (Exception cException) {
            // Any exception here, for example getId on a null default_zip resource, is only
            // logged.
            GapiLog.e("downloadMissingVirtualItems(DownloadManager)", cException);
        }
    }
}
