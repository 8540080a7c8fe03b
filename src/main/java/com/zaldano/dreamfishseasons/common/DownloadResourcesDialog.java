/*
 * Queues batches of store item resource downloads and shows a modal progress dialog while they
 * run. Each downloadResources call turns the items whose zip or thumbnail path is still empty into
 * requests and adds them with their listener as one batch. startDownloading runs the batches one
 * at a time through a new MultiResourceDownloader, whose callbacks come back here. When a batch
 * finishes, its listener gets success or the last recorded error, the next batch starts, and the
 * dialog hides once the queue is empty. Hiding dismisses the dialog, and dismissal drops the
 * singleton and its queue, so the next getInstance builds a fresh one.
 */
package com.zaldano.dreamfishseasons.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.multizipdownloader.MultiResourceDownloadListener;
import com.dalrinor.gapi.common.multizipdownloader.MultiResourceDownloader;
import com.dalrinor.gapi.common.multizipdownloader.ResourceDownloadRequest;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.ResourceDownloader;
import com.dalrinor.gapi.gamestore.models.IStoreModel;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class DownloadResourcesDialog implements MultiResourceDownloadListener, DialogInterface.OnKeyListener, DialogInterface.OnDismissListener {
    /**
     * Single shared instance. Whichever getInstance runs first decides the kind of dialog, and
     * later flag values are ignored until the instance is destroyed or dismissed.
     */
    private static DownloadResourcesDialog downloadResourcesDialog = null;
    private Dialog downloadDialog = null;
    private View view = null;
    private LayoutInflater layoutInflater = null;
    /**
     * Pending batches in arrival order; set to null on dismissal.
     */
    private Queue<MultiResourceDownloadRequest> downloadRequests;
    private MultiResourceDownloadRequest currentRequestBeingProcessed = null;
    /**
     * Set in onDownloadingStart and cleared in onDownloadingFinished; while it is true,
     * startDownloading leaves queued batches waiting.
     */
    private boolean downloadingInProgress = false;
    private TextView percentageText = null, downloadingText = null;
    /**
     * Error text from the most recent onFail; only this one value reaches the batch listener.
     */
    private String errorDesc;
    /**
     * True for the event layout with a progress bar, which is shown when the download starts
     * rather than when it is requested.
     */
    private boolean isSpecialDialog = false;
    private ProgressBar progressBarForDownload = null;

    /**
     * Instantiates a new download resources dialog.
     */
    private DownloadResourcesDialog() {
        layoutInflater = (LayoutInflater) BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.download_view, null);
        // Plain layout with only a message text, so percentageText and progressBarForDownload stay
        // null in this kind of dialog.
        downloadDialog = new Dialog(BaseActivity.getContext(), R.style.Transparent_no_animation);
        downloadDialog.setContentView(view);
        downloadDialog.setOnKeyListener(this);
        downloadDialog.setOnDismissListener(this);
        downloadingText = (TextView) view.findViewById(R.id.TextView01);
        if (downloadingText != null) {
            downloadingText.setDrawingCacheEnabled(false);
        }
        GameUIManager uiManager = new GameUIManager();
        uiManager.setTypeFace(downloadingText);
        downloadRequests = new LinkedList<MultiResourceDownloadRequest>();
    }

    /**
     * Instantiates a new download resources dialog.
     */
    private DownloadResourcesDialog(boolean isSpecialDialog) {
        this.isSpecialDialog = isSpecialDialog;
        layoutInflater = (LayoutInflater) BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The event layout adds the percentage text and progress bar that onTotalProgress updates.
        view = layoutInflater.inflate(R.layout.event_download_view, null);
        percentageText = (TextView) view.findViewById(R.id.event_progress_perc_text);
        if (percentageText != null) {
            percentageText.setDrawingCacheEnabled(false);
        }
        progressBarForDownload = (ProgressBar) view.findViewById(R.id.item_progress);
        downloadDialog = new Dialog(BaseActivity.getContext(), R.style.LigthGrey);
        downloadDialog.setContentView(view);
        downloadDialog.setOnKeyListener(this);
        downloadDialog.setOnDismissListener(this);
        downloadingText = (TextView) view.findViewById(R.id.TextView01);
        if (downloadingText != null) {
            downloadingText.setDrawingCacheEnabled(false);
        }
        GameUIManager uiManager = new GameUIManager();
        uiManager.setTypeFace(downloadingText);
        downloadRequests = new LinkedList<MultiResourceDownloadRequest>();
    }


    public static DownloadResourcesDialog getInstance() {
        if (downloadResourcesDialog == null) {
            downloadResourcesDialog = new DownloadResourcesDialog();
        }
        return downloadResourcesDialog;
    }

    public static DownloadResourcesDialog getInstance(boolean isSpecialDialog) {
        if (downloadResourcesDialog == null) {
            downloadResourcesDialog = new DownloadResourcesDialog(isSpecialDialog);
        }
        return downloadResourcesDialog;
    }

    /**
     * Download resources.
     *
     * @param item        the item
     * @param text        the text
     * @param listener    the listener
     * @param showLoading whether to show the loading dialog
     */
    public void downloadResources(StoreVirtualItem item, String text, DownloadResourcesListener listener, boolean showLoading) {
        ArrayList<StoreVirtualItem> items = new ArrayList<StoreVirtualItem>(1);
        items.add(item);
        downloadResources(items, text, listener, showLoading);
    }

    /**
     * Download resources.
     *
     * @param items       the items
     * @param text        the text
     * @param listener    the listener
     * @param showLoading whether to show the loading dialog
     */
    public void downloadResources(ArrayList<StoreVirtualItem> items, String text, DownloadResourcesListener listener, boolean showLoading) {
        ArrayList<ResourceDownloadRequest> requests = new ArrayList<ResourceDownloadRequest>();
        if (items != null && items.size() > 0) {
            for (StoreVirtualItem item : items) {
                // Only items with an empty path are requested; if none qualify, the batch is empty
                // and the listener succeeds at once.
                if (item.getPath().equalsIgnoreCase("")) {
                    requests.add(new ResourceDownloadRequest(ResourceDownloader.ResourceType.DEFAULT_ZIP, item));
                }
            }
        }
        downloadResources(listener, requests, text, showLoading);
    }

    /**
     * Download thumbnail resources.
     *
     * @param items       the items
     * @param text        the text
     * @param listener    the listener
     * @param showLoading whether to show the loading dialog
     */
    public void downloadThumbnailResources(ArrayList<StoreVirtualItem> items, String text, DownloadResourcesListener listener, boolean showLoading) {
        ArrayList<ResourceDownloadRequest> requests = new ArrayList<ResourceDownloadRequest>();
        if (items != null && items.size() > 0) {
            for (StoreVirtualItem item : items) {
                // Same filter applied to the thumbnail path, requesting THUMBNAIL resources.
                if (item.getThumbnailPath().equalsIgnoreCase("")) {
                    requests.add(new ResourceDownloadRequest(ResourceDownloader.ResourceType.THUMBNAIL, item));
                }
            }
        }
        downloadResources(listener, requests, text, showLoading);
    }

    /**
     * Download resources.
     *
     * @param listener    the listener
     * @param requests    the requests
     * @param text        the text
     * @param showLoading whether to show the loading dialog
     */
    public void downloadResources(DownloadResourcesListener listener, ArrayList<ResourceDownloadRequest> requests, String text, boolean showLoading) {
        // Null or empty requests skip the queue and report success straight away, without showing
        // the dialog.
        if (requests != null && requests.size() > 0) {
            // The plain dialog appears here with the caller's text, while the special one waits
            // for onDownloadingStart.
            if (showLoading && !isSpecialDialog) {
                if (downloadingText != null) {
                    downloadingText.setText(text);
                }
                downloadDialog.show();
            }
            // Queued even while another batch runs; startDownloading begins it only when the
            // running flag is clear.
            downloadRequests.add(new MultiResourceDownloadRequest(requests, listener));
            startDownloading();
        } else {
            listener.onDownloadSuccess();
        }
    }

    private void startDownloading() {
        // Starts the next queued batch only when none is marked running. If the queue is empty and
        // no batch is current, the dialog is hidden instead.
        if (!downloadingInProgress && downloadRequests != null && !downloadRequests.isEmpty()) {
            currentRequestBeingProcessed = downloadRequests.poll();
            if (currentRequestBeingProcessed != null) {
                // A new downloader is made per batch with this object as its listener, so its
                // callbacks drive the queue.
                MultiResourceDownloader mzd = new MultiResourceDownloader(this);
                mzd.fetchStoreItems(currentRequestBeingProcessed.getRequests());
            }
        } else if (currentRequestBeingProcessed == null) {
            hide();
        }
    }

    @Override
    public void onDownloadingStart() {
        downloadingInProgress = true;
        // Uses the batch taken by startDownloading, so a start callback has to follow a poll.
        currentRequestBeingProcessed.getListener().onDownloadStart();
        if (isSpecialDialog) {
            downloadDialog.show();
        }
    }

    @Override
    public void onSuccess(IStoreModel pIStoreModel) {
    }

    @Override
    public void onFail(IStoreModel pIStoreModel, Constants.StatusType status, String errorType) {
        // Only records the error; the listener hears of it once the whole batch ends.
        errorDesc = errorType;
    }

    @Override
    public void onTotalProgress(int progress) {
        if (isSpecialDialog) {
            // Posted to the main looper because the widgets must be changed there; only the
            // special layout has them.
            final int totalProgress = progress;
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    progressBarForDownload.setProgress(totalProgress);
                    percentageText.setText(totalProgress + "%");
                }
            });
        }
    }

    @Override
    public void onDownloadingFinished(int failedDownloads, int successfulDownloads) {
        if (currentRequestBeingProcessed != null) {
            // Any failed download fails the whole batch; for example, 4 successes and 1 failure
            // report failure with the last error text.
            if (failedDownloads == 0) {
                currentRequestBeingProcessed.getListener().onDownloadSuccess();
            } else {
                currentRequestBeingProcessed.getListener().onDownloadFailure(errorDesc);
            }
            currentRequestBeingProcessed = null;
        }
        // Cleared before startDownloading so the next queued batch can begin; with none left and
        // no current batch, the dialog hides.
        downloadingInProgress = false;
        startDownloading();
    }

    /**
     * Hide.
     */
    public synchronized void hide() {
        // The null check covers calls after dismissal, when destroyAllObject has dropped the
        // dialog.
        if (downloadDialog != null && downloadDialog.isShowing()) {
            // cancel also dismisses the dialog, which triggers onDismiss and so clears this
            // instance.
            downloadDialog.cancel();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.content.DialogInterface.OnKeyListener#onKey(android.content. DialogInterface, int, android.view.KeyEvent)
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consumes the back, menu and search keys so the user cannot close the dialog
        // mid-download; other keys pass through.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.content.DialogInterface.OnDismissListener#onDismiss(android .content.DialogInterface)
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Every dismissal clears the singleton and its queue, so batches still waiting are dropped
        // and the next getInstance builds a new dialog.
        destroyAllObject();
    }

    /**
     * Destroy.
     */
    public static void destroy() {
        // Only drops the static reference; an open dialog is not dismissed.
        if (downloadResourcesDialog != null) {
            downloadResourcesDialog = null;
        }
    }

    private void destroyAllObject() {
        // Clearing the static field means getInstance no longer returns this object;
        // percentageText and progressBarForDownload are left set.
        downloadResourcesDialog = null;
        downloadDialog = null;
        view = null;
        layoutInflater = null;
        downloadRequests = null;
        currentRequestBeingProcessed = null;
        downloadingText = null;
    }

}
