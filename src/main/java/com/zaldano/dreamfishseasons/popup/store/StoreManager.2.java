package com.zaldano.dreamfishseasons.popup.store;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.StoreCategoryModel;
import com.dalrinor.gapi.gamestore.models.StoreModel;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.ads.AdsManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.menu.TransparentDialog;
import com.zaldano.dreamfishseasons.popup.OptionMenuPopup;
import com.zaldano.dreamfishseasons.popup.store.listener.StoreListener;
import com.zaldano.dreamfishseasons.tutorial.TutorialController;
import com.mobclix.android.sdk.MobclixAdViewListener;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Drives the store dialog through three levels: the store list, one store's categories, and one
 * category's items. myState holds the current level and visibilityOfDialog() moves back one level.
 */
public class StoreManager implements MobclixAdViewListener {

    private Dialog storeDialog = null;
    private Button backButton = null;
    private Button menuButton = null;
    private TextView titleTextView = null;
    private ListView storeLayout = null;
    private ListView categoryLayout = null;
    private ListView virtualItemLayout = null;

    private VirtualItemAdapter viStoredAdapter = null;

    private StoreListener storeListener = null;

    /**
     * Index into stores, not a visible id.
     */
    private int currentStore = 0;

    /**
     * Navigation depth: 1 is the store list, 2 is inside a store, 3 is inside a category. show()
     * and hide() reset it to 1.
     */
    private int myState = 1;

    private String previousStoreName = null;

    private ArrayList<StoreModel> stores = null;

    private boolean showingFromUserMsg = false;
    private boolean showingCategoryFromUserMsg = false;
    /**
     * -1 means no item to scroll to. It is only cleared by being overwritten.
     */
    private int itemIdToScrollTo = -1;
    /**
     * When false, showStoreItemFromUSerMessage() hides the menu button.
     */
    public boolean isVisible = true;

    /*
     * call to show appropriate store view
     */
    private void visibilityOfDialog() {

        // Pending thumbnail and item-path requests are cancelled before the view below is
        // replaced.
        Gapi.getInstance().cancelFetchThumbnail();
        Gapi.getInstance().cancelStoreItemPath();

        if(TapFishBaseActivity.getActivity()!=null){
            TapFishBaseActivity.getActivity().setGameState((short) 0);
        }

        // Each case steps back one level from the current depth.
        switch (myState) {
            case 1:
                hide();
                OptionMenuPopup.getInstance().show();
                break;
            //set view to store view
            case 2:
                boolean isFishEgg = (StoreController.getInstance().visitingFishEgg  == "VISITING_FISH_FROM_FISH_EGGS" && currentStore == StoreController.getInstance().fishEggId);
                // Outside the Folklore activity, a fish-egg visit to the fish store closes on Back
                // instead of returning to the store list. So does any view opened from a user
                // message.
                if((isFishEgg && !TapFishBaseActivity.getContext().getClass()
                        .getName().equals(TapFishFolkloreActivity.class.getName())) || (showingFromUserMsg || showingCategoryFromUserMsg)){
                    hide();
                    OptionMenuPopup.getInstance().show();
                }else{
                    showStoreView();
                }
                break;
            //set view to category view
            case 3:
                if(showingFromUserMsg){
                    hide();
                }else{
                    // During a fish-egg visit, store index 0 is replaced by the fish store so the
                    // category view shows the fish store's categories.
                    if (currentStore == 0 && StoreController.getInstance().visitingFishEgg.equals("VISITING_FISH_FROM_FISH_EGGS")) {
                        currentStore = getFishStoreId();
                    }

                    showCategoryView();
                }
                break;
            //hide dialog
            default:
                if (TapFishBaseActivity.getActivity() != null) {
                    TapFishBaseActivity.getActivity().setGameState((short) 0);
                }
                hide();
                break;
        }
    }

    public int getNewItemId(StoreCategoryModel category, String sId) {
        // Copies the category's items and sorts them by id so matching runs in a fixed order.
        ArrayList<StoreVirtualItem> tempList = new ArrayList<StoreVirtualItem>(category.items.values());
        Collections.sort(tempList, new TapFishUtil.VirtualItemArrayByIdSorter());

        StoreVirtualItem tmp = null;
        for (int i = 0; i < tempList.size(); i++) {
            tmp = tempList.get(i);
            if (tmp != null) {
                // The visible id is compared as text, so visible id 42 matches "42".
                if (sId.equals(tmp.getVisible_id() + "")) {
                    // Positions are 1-based and rows are 0-based. Position 3 gives row 2. No match
                    // falls through to row 0.
                    return (tmp.position - 1);
                }
            }
        }

        return 0;
    }

    public void setCurrentStore(int currentStore) {
        this.currentStore = currentStore;
    }

    /**
     * Returns the list index of the store whose visible id matches, ignoring case. Returns -1 when
     * stores is null or nothing matches.
     */
    public int getNewStoreId(String num) {
        if (stores != null) {
            for (int i = 0; i < stores.size(); i++) {
                StoreModel smodel = null;
                if ((stores.get(i) != null)) {
                    smodel = stores.get(i);
                    if (smodel.visible_id.equalsIgnoreCase(num)) return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the category's map key parsed as an int, not its visible id. Returns -1 when sModel
     * is null or nothing matches. A non-numeric key throws NumberFormatException.
     */
    public int getNewCategoryId(StoreModel sModel, String cat) {
        if (sModel != null) {
            for (String catId : sModel.categoryList.keySet()) {
                StoreCategoryModel category = sModel.categoryList.get(catId);
                if (category.visible_id.equalsIgnoreCase(cat)) {
                    return Integer.parseInt(catId.toString());
                }
            }
        }

        return -1;
    }

    /**
     * @param storeId The index of a store.
     * @param categoryId The id of a category (in the context of a store).
     * @return A StoreCategoryModel.
     */
    public StoreCategoryModel getStoreCategoryModel(int storeId, int categoryId) {
        // Categories are keyed by the text form of their id, so 5 is looked up as "5".
        return (stores.get(storeId)).categoryList.get(categoryId + "");
    }

    /**
     * itemIdToScrollTo is set only when asked for, and is left unchanged otherwise.
     */
    public void showItem(int store, int category, int item, boolean scrollToItem, boolean fromVI) {
        if (scrollToItem) {
            itemIdToScrollTo = item;
        }
        showItem(store, category, item, fromVI);
    }

    /**
     * Show item (virtual item) of store and a certain category.
     *
     * @param store The index of a store.
     * @param category The id of a category (in the context of a store).
     * @param item The id of a virtual item.
     */
    public void showItem(int store, int category, int item, boolean fromVI) {
        if(backButton != null){
            backButton.setVisibility(View.INVISIBLE );
        }

        // -1 is what getNewStoreId() returns for an unknown store.
        if (store != -1) {
            // Makes Back from depth 2 or 3 close the dialog, since this view was reached from a
            // message and not by browsing.
            showingFromUserMsg = true;

            // category is a visible id here and is turned into the category's map key first.
            int categoryId = getNewCategoryId(stores.get(store), category + "");
            if (categoryId != -1) {
                if(storeLayout != null){
                    storeLayout.setVisibility(View.GONE);
                }
                if (categoryLayout != null) {
                    categoryLayout.setVisibility(View.GONE);
                }
                if (virtualItemLayout != null) {
                    virtualItemLayout.setVisibility(View.GONE);
                }

                StoreCategoryModel scm = stores.get(store).categoryList.get(categoryId + "");
                if (scm != null) {
                    currentStore = store;
                    // Jumps two levels at once, so 1 becomes 3 and Back lands on the category view
                    // instead of passing through the store view.
                    myState += 2;

                    scm = stores.get(store).categoryList.get(categoryId + "");

                    if(titleTextView != null){
                        titleTextView.setText(scm.getName());
                    }

                    previousStoreName = stores.get(store).getName();

                    if(virtualItemLayout != null){
                        VirtualItemAdapter tAd = new VirtualItemAdapter(scm, fromVI, stores.get(store).categoryList.size());
                        virtualItemLayout.setAdapter(tAd);
                        virtualItemLayout.setVisibility(View.VISIBLE);

                        // From here on, store is reused as the row position handed to
                        // setSelection; when several rows match, the last one wins.
                        ArrayList<IStoreItemModel> list = tAd.items;

                        //To scroll to a particular item in the virtual item layout
                        if (itemIdToScrollTo != -1) {
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).getVisible_id() == itemIdToScrollTo) {
                                    store = i;
                                }
                            }
                        }

                        // While the tutorial is unfinished, the target item is scrolled to even
                        // when scrollToItem was false.
                        if(!TutorialController.getInstance().isTutorialComplete()){
                            itemIdToScrollTo = item;
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).getVisible_id() == itemIdToScrollTo) {
                                    store = i;
                                }
                            }
                        }

                        if(virtualItemLayout != null){
                            virtualItemLayout.setSelection(store);
                        }
                    }

                    // Ads are set up and populated only when the dialog is not already open, so
                    // this happens once per opening.
                    if (storeDialog != null && !storeDialog.isShowing()) {
                        setupDfAds();
                        storeDialog.show();
                        populateAdsAndUserMessages();
                    }
                }
            } else {
                Toast.makeText(BaseActivity.getContext(), "Stores are not loaded correctly please restart the game.", Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(BaseActivity.getContext(), "Sorry Item not available yet!", Toast.LENGTH_SHORT).show();
        }

        // The Folklore activity keeps the menu button hidden.
        if(TapFishBaseActivity.getActivity().getClass().getName().equals(TapFishFolkloreActivity.class.getName())){
            setMenuButtonVisibility(false);
        }
    }

    public void showStoreItem(int store) {
        if (store < stores.size()) {
            if(storeLayout != null){
                storeLayout.setVisibility(View.GONE);
            }
            if(categoryLayout != null){
                categoryLayout.setVisibility(View.GONE);
            }
            if(virtualItemLayout != null){
                virtualItemLayout.setVisibility(View.GONE);
            }

            if (stores.get(store).categoryList != null) {
                // A store with a single category skips the category list and opens its items
                // directly. Depth still goes up by one in both branches, so Back from depth 2
                // returns to the store list.
                if (stores.get(store).categoryList.size() == 1) {
                    myState++;
                    StoreCategoryModel scm = null;
                    // Takes the first entry in iteration order. With one category, that is the
                    // only one.
                    for (String catId : stores.get(store).categoryList.keySet()) {
                        scm = stores.get(store).categoryList.get(catId);
                        break;
                    }

                    if(titleTextView != null){
                        titleTextView.setText(scm.getName());
                    }
                    if(virtualItemLayout != null){
                        virtualItemLayout.setAdapter(new VirtualItemAdapter(scm, false, stores.get(store).categoryList.size()));
                        virtualItemLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    myState++;
                    if(titleTextView != null){
                        titleTextView.setText(stores.get(store).getName());
                    }
                    if (categoryLayout != null) {
                        populateCategoryLayout(stores.get(store));
                        categoryLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            if (storeDialog != null && !storeDialog.isShowing()) {
                setupDfAds();
                storeDialog.show();
                populateAdsAndUserMessages();
            }
        } else {
            Toast.makeText(BaseActivity.getContext(), "Stores are not loaded correctly please restart the game.", Toast.LENGTH_LONG).show();
        }
        if(TapFishBaseActivity.getActivity().getClass().getName().equals(TapFishFolkloreActivity.class.getName())){
            setMenuButtonVisibility(false);
        }
    }

    /**
     * Same flow as showStoreItem(), but also records currentStore and marks the view as opened
     * from a message.
     */
    public void showStoreItemFromUSerMessage(int store) {
        if (store != -1) {
            // Makes Back from depth 2 close the dialog.
            showingCategoryFromUserMsg = true;
            if (store < stores.size()) {
                if (storeLayout != null) {
                    storeLayout.setVisibility(View.GONE);
                }
                if (categoryLayout != null) {
                    categoryLayout.setVisibility(View.GONE);
                }
                if (virtualItemLayout != null) {
                    virtualItemLayout.setVisibility(View.GONE);
                }

                if (stores.get(store).categoryList != null) {
                    currentStore = store;
                    if (stores.get(store).categoryList.size() == 1) {
                        myState++;
                        StoreCategoryModel scm = null;
                        for (String catId : stores.get(store).categoryList.keySet()) {
                            scm = stores.get(store).categoryList.get(catId);
                            break;
                        }

                        if (titleTextView != null) {
                            titleTextView.setText(scm.getName());
                        }
                        if (virtualItemLayout != null) {
                            virtualItemLayout.setAdapter(new VirtualItemAdapter(scm, false, stores.get(store).categoryList.size()));
                            virtualItemLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        myState++;
                        if (titleTextView != null) {
                            titleTextView.setText(stores.get(store).getName());
                        }
                        if (categoryLayout != null) {
                            populateCategoryLayout(stores.get(store));
                            categoryLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    if (storeDialog != null && !storeDialog.isShowing()) {
                        setupDfAds();
                        storeDialog.show();
                        populateAdsAndUserMessages();
                    }
                }
            } else {
                if(backButton != null){
                    backButton.setVisibility(View.VISIBLE);
                }

                Toast.makeText(BaseActivity.getContext(), "Stores are not loaded correctly please restart the game.", Toast.LENGTH_SHORT).show();
            }
        } else {
            backButton.setVisibility(View.VISIBLE);
            Toast.makeText(BaseActivity.getContext(), "Sorry item not available yet!", Toast.LENGTH_SHORT).show();
        }

        if(!isVisible){
            menuButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same layout switch as showStoreItem(), but myState is left unchanged and the dialog is not
     * shown. The caller must already have it open.
     */
    public void showStoreItem1(int store) {
        if (store < stores.size()) {

            if (storeLayout != null) {
                storeLayout.setVisibility(View.GONE);
            }
            if (categoryLayout != null) {
                categoryLayout.setVisibility(View.GONE);
            }
            if (virtualItemLayout != null) {
                virtualItemLayout.setVisibility(View.GONE);
            }

            if (stores.get(store).categoryList != null) {
                if (stores.get(store).categoryList.size() == 1) {
                    StoreCategoryModel scm = null;
                    for (String catId : stores.get(store).categoryList.keySet()) {
                        scm = stores.get(store).categoryList.get(catId);
                        break;
                    }

                    if (titleTextView != null) {
                        titleTextView.setText(scm.getName());
                    }
                    if (virtualItemLayout != null) {
                        virtualItemLayout.setAdapter(new VirtualItemAdapter(scm, false, stores.get(store).categoryList.size()));
                        virtualItemLayout.setVisibility(View.VISIBLE);
                    }
                } else {

                    if (titleTextView != null) {
                        titleTextView.setText(stores.get(store).getName());
                    }
                    if (categoryLayout != null) {
                        populateCategoryLayout(stores.get(store));
                        categoryLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

        } else {
            Toast.makeText(BaseActivity.getContext(), "Stores are not loaded correctly please restart the game.", Toast.LENGTH_LONG).show();
        }
        if (TapFishBaseActivity.getActivity().getClass().getName().equals(TapFishFolkloreActivity.class.getName())) {
            setMenuButtonVisibility(false);
        }
    }

    /**
     * Shows the dialog.
     */
    public void show() {
        if(TapFishBaseActivity.getContext().getClass().getName().equals(TapFishFolkloreActivity.class.getName())){
            setBackButtonVisibility(false);
            setMenuButtonVisibility(false);
        }

        if (virtualItemLayout != null) {
            virtualItemLayout.setClickable(true);
        }

        if (storeLayout != null) {
            // The store list is rebuilt on every show.
            populateStoreLayout(stores); //populate store layout before showing.
        }
        myState = 1;

        if(titleTextView != null){
            titleTextView.setText(GapiConfig.getInstance().getMsgById("store"));
        }

        if(storeLayout != null){
            storeLayout.setVisibility(View.VISIBLE);
        }

        if(categoryLayout != null){
            categoryLayout.setVisibility(View.GONE);
        }

        if(virtualItemLayout != null){
            virtualItemLayout.setVisibility(View.GONE);
        }

        if (storeDialog != null && !storeDialog.isShowing()) {
            setupDfAds();
            storeDialog.show();
        }

        // Resets the fish-egg flag, so a later Back is not treated as a fish-egg visit.
        StoreController.getInstance().visitingFishEgg = "VISITING_FISH_FROM_STORE";
        StoreController.getInstance().viShowing = false;
    }

    /**
     * Shows the virtual item view of the fish store.
     */
    public void showVirtulItem(int lastSelectedListItemIndex) {
        if (virtualItemLayout != null) {
            virtualItemLayout.setClickable(true);
            if (viStoredAdapter != null) {
                virtualItemLayout.setAdapter(viStoredAdapter);
                virtualItemLayout.setSelection(lastSelectedListItemIndex);
            } else {
                // Passes a category count of 1 for the fish store's category model.
                viStoredAdapter = new VirtualItemAdapter(StoreController.getInstance().getCategoryModel(), false, 1);
                virtualItemLayout.setAdapter(viStoredAdapter);
                virtualItemLayout.setSelection(lastSelectedListItemIndex);
            }
        }
        // Depth 3 in the fish store means Back returns to its category view.
        myState = 3;
        currentStore = getFishStoreId();
        if(storeLayout != null){
            storeLayout.setVisibility(View.GONE);
        }
        if(categoryLayout != null){
            categoryLayout.setVisibility(View.GONE);
        }
        if(virtualItemLayout != null){
            virtualItemLayout.setVisibility(View.VISIBLE);
        }

        if (storeDialog != null && !storeDialog.isShowing()) {
            setupDfAds();
            storeDialog.show();
        }

        titleTextView.setText(viStoredAdapter.categoryName);

        StoreController.getInstance().visitingFishEgg = "VISITING_FISH_FROM_STORE";

        if(TapFishBaseActivity.getActivity().getClass().getName().equals(TapFishFolkloreActivity.class.getName())){
            setMenuButtonVisibility(false);
        }
    }

    /**
     * Retrieves the StoreListener.
     *
     * @return the current StoreListener
     */
    public StoreListener getStoreListener() {
        return storeListener;
    }

    /**
     * Sets a StoreListener.
     */
    public void setStoreListener(StoreListener storeListener) {
        this.storeListener = storeListener;
    }

    public void setPosition(int x, int y, int width, int height) {
    }

    /**
     * Hides the dialog.
     */
    public void hide() {
        if (storeDialog != null && storeDialog.isShowing()) {
            // cancel() also runs the dialog's OnCancelListener, if one is set, before dismissing
            // it.
            storeDialog.cancel();
        }
        AdsManager.getInstance().setCurrentAdName(null);

        // The next opening starts at the store list.
        myState = 1;

        if (virtualItemLayout != null) {
            virtualItemLayout.setClickable(true);
        }
        TransparentDialog.getInstance().hide();
        // Cleared on every hide.
        StoreController.getInstance().differenceFromStandardTime = 0L;
    }

    public synchronized void clearAllHashMaps() {
    }

    /**
     * Closes the Store Manager view (remove all elements from the screen)
     */
    public void closeStoreManager() {

        if (TapFishBaseActivity.getActivity() != null) {
            TapFishBaseActivity.getActivity().setGameState((short) 0);
        }

        if (storeLayout != null) {
            storeLayout.setVisibility(View.GONE);
        }
        if (categoryLayout != null) {
            categoryLayout.setVisibility(View.GONE);
        }
        if (virtualItemLayout != null) {
            virtualItemLayout.setVisibility(View.GONE);
        }

        // Dismiss the store manager dialog
        hide();

        // The flag is cleared only when set, and the default store button is switched off with it.
        if (StoreController.getInstance().viShowing) {
            StoreController.getInstance().viShowing = false;
            if (TapFishBaseActivity.getActivity() != null) {
                TapFishBaseActivity.getActivity().toggleDefaultStoreButton(false);
            }
        }

        if(TapFishBaseActivity.getActivity() != null) {
            TapFishBaseActivity.getActivity().setGameState((short) 0);
        }

        //Release the drawables held by the store views
        if(getParentView() != null) {
            unbindDrawables(getParentView());
        }

        if(TapFishBaseActivity.getContext().getClass().getName().equals(TapFishFolkloreActivity.class.getName())){
            TransparentDialog.getInstance().hide();
            PopUpManager.getInstance().isMenuManagerShowing = false;
        }

        //Destroy ads
        AdsManager.getInstance().destroyAds();

        //call for system garbage collection
        TapFishUtil.callSystemGCAndFinalization();
    }

    /**
     * Unbind the drawable resources recursively
     * @param view
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }

        // AdapterViews are left alone because ViewGroup.removeAllViews() throws
        // UnsupportedOperationException on an AdapterView; their rows belong to the adapter.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
}
