package com.zaldano.dreamfishseasons.popup.store;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.Event;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.event.TimedEvent;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.gamestore.models.IStoreModel;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.bubblefishevent.model.BubbleFishEvent;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.deepdive.model.SpecialItem;
import com.zaldano.dreamfishseasons.tutorial.TutorialController;
import com.zaldano.dreamfishseasons.tutorial.TutorialUtil;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.zaldano.engine.common.ReStockTimedEvent;
import com.mobclix.android.sdk.MobclixAdViewListener;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class StoreManager implements MobclixAdViewListener {

    private Dialog storeDialog =null;

     /**
      * Player level used for lock checks. It starts at 1 and is refreshed from UserManager on
      * every row build.
      */
     private int level = 1;

    /**
     * Text labels used when building rows. Any label still null is concatenated as the text
     * "null".
     */
    private String store_pannel_days1 = null;
    private String store_pannel_buy1 = null;
    private String store_pannel_coins1 = null;
    private String store_pannel_sell1 = null;
    private String store_pannel_use = null;
    private String store_pannel_last_for = null;
    private String fishHour = null;
    private String fishHours = null;
    private String fishDay = null;
    private String fishDays = null;


    public HashMap<IStoreModel, View> modelVewMap;

	


	/**
	 * Adapter that renders store rows for one item list. When items is null, getView returns null
	 * for every position.
	 */
	class VirtualItemAdapter extends BaseAdapter {

        private ArrayList<IStoreItemModel> items = null;

        HashMap<Button, Integer> VgItemHashMap = new HashMap<Button, Integer>();

        /**
         * Builds the complete row for one store item. It returns null when the list or the entry
         * is null. Every entry must be a StoreVirtualItem, or the cast throws.
         */
        public View getView(int position) {

            RelativeLayout convertView;

            if (items != null) {
                final StoreVirtualItem vi = (StoreVirtualItem) items.get(position);
                if (vi != null) {
                    // A new row is inflated on every call and looked up by layout name, so no view
                    // is reused.
                    convertView = (RelativeLayout) View.inflate(BaseActivity.getContext(), BaseActivity.getContext().getResources().getIdentifier("virtualitemrow", "layout", BaseActivity.getContext().getPackageName()), null);

                    ViewFactory.getInstance().scaleView(convertView);

                    // The row is returned as is if scaling left it GONE.
                    if (convertView.getVisibility() == View.GONE) {
                        return convertView;
                    }
                    // The level is re-read for every row, so an unlock takes effect the next time
                    // a row is built.
                    level = UserManager.getInstance().level;

                    //set virtual Item description
                    TextView textView = (TextView) convertView.findViewById(R.id.virtualItemDescription);
                    // The description is shown only when it is non-empty and differs from the
                    // name, ignoring case.
                    if (vi.getDescription() != null && !vi.getDescription().equals("") && !vi.getDescription().equalsIgnoreCase(vi.getName())) {
                        textView.setVisibility(View.VISIBLE);
                        textView.setText(vi.getDescription());
                    } else {
                        textView.setVisibility(View.GONE);
                    }

                    RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.LinearLayout01);

                    RelativeLayout virtualItemIconLayout = (RelativeLayout) convertView.findViewById(R.id.LinearLayout02);

                    // The item's icon layout is recorded here. modelVewMap must be assigned before
                    // getView runs, or this put throws.
                    modelVewMap.put(vi, virtualItemIconLayout);


                    // setting it's background image

                    layout.setBackgroundDrawable(new BitmapDrawable(TextureManager.getInstance().getBitmap("virtual_row_background")));

                    //setting image for New Items
                    ImageView newImage = (ImageView) convertView.findViewById(R.id.newimage);

                    if (vi.isIsnew()) {
                        newImage.setImageBitmap(TextureManager.getInstance().getBitmap("flagnew"));
                        newImage.setVisibility(View.VISIBLE);
                        newImage.bringToFront();
                    } else {
                        newImage.setVisibility(View.GONE);
                        newImage.setImageBitmap(null);
                    }

                    // Create icon image

                    ImageView iconImage = (ImageView) virtualItemIconLayout.findViewById(R.id.iconImage);

                    // Both icon views are cleared first. Backgrounds then draw into the thumb view
                    // and all other stores into iconImage.
                    iconImage.setImageBitmap(null);
                    ((ImageView) virtualItemIconLayout.findViewById(R.id.backGroundThumbImage)).setImageBitmap(null);

                    if (!vi.getStoreName().equalsIgnoreCase("Backgrounds")) {
                        iconImage = (ImageView) virtualItemIconLayout.findViewById(R.id.iconImage);
                    } else {
                        iconImage = (ImageView) virtualItemIconLayout.findViewById(R.id.backGroundThumbImage);
                    }
                    iconImage.setVisibility(View.VISIBLE);

                    //setting the image for sale items
                    ImageView saleImage = (ImageView) convertView.findViewById(R.id.saleimage);

                    // Any active bucket other than "default" counts as a sale. getActive_bucket
                    // must be non-null for these checks.
                    if (!vi.getActive_bucket().equalsIgnoreCase("default")) {
                        saleImage = (ImageView) convertView.findViewById(R.id.saleimage);
                        saleImage.setImageBitmap(TextureManager.getInstance().getBitmap("flagsale"));

                        // When the new flag is also shown, the sale flag's top margin is -15.
                        // Otherwise it is 0.
                        if (vi.isIsnew() == false) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) saleImage.getLayoutParams();
                            params.setMargins(0, 0, 0, 0);
                            saleImage.setLayoutParams(params);

                        } else {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) saleImage.getLayoutParams();
                            params.setMargins(0, -15, 0, 0);
                            saleImage.setLayoutParams(params);
                        }

                        saleImage.setVisibility(View.VISIBLE);
                        saleImage.bringToFront();

                    } else {
                        saleImage.setVisibility(View.GONE);
                        saleImage.setImageBitmap(null);
                    }

                    GapiLog.i("test2", vi.getActive_bucket() + " " + vi.getActiveBucket());

                    // The spinner uses a fixed id of 2. Any view with that id in the icon layout
                    // is removed before a new one is added, so there is at most one spinner.
                    final int progressBarId = 2;

                    if (virtualItemIconLayout.findViewById(progressBarId) != null) {

                        ProgressBar iconSpinner = ((ProgressBar) (virtualItemIconLayout.findViewById(progressBarId)));

                        virtualItemIconLayout.removeView(iconSpinner);
                    }

                    ProgressBar iconSpinner = new ProgressBar(BaseActivity.getContext());
                    iconSpinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                    iconSpinner.setPadding(5, 5, 5, 5);
                    iconSpinner.setId(progressBarId);
                    virtualItemIconLayout.addView(iconSpinner);

                    // Remote items load "<thumbnailPath>/thumb.png" and show the spinner while the
                    // path is empty. Local items get their bitmap directly. getThumbnailPath must
                    // be non-null for remote items.
                    if (vi.isLocal() == false) {
                        if (!vi.getThumbnailPath().equals("")) {
                            iconSpinner.setVisibility(View.GONE);
                            iconImage.setVisibility(View.VISIBLE);
                            iconImage.setImageBitmap(TextureManager.getInstance().getBitmap(vi.getThumbnailPath() + "/" + "thumb.png"));
                        } else {
                            iconImage.setImageBitmap(null);
                            iconSpinner.setVisibility(View.VISIBLE);
                        }

                    } else {
                        iconSpinner.setVisibility(View.GONE);
                        Bitmap bitmap = getBitmapVirtualItem(vi);
                        iconImage.setImageBitmap(bitmap);
                    }

                    Button buyBtn = (Button) convertView.findViewById(R.id.Button01);
                    Button buyButtonDisabled = (Button) convertView.findViewById(R.id.ButtonDisabled);
                    ImageView soldOutImage = (ImageView) convertView.findViewById(R.id.ImageView01);
                    ImageView lockView = (ImageView) convertView.findViewById(R.id.ImageView03);

                    TextView levelRequiredText = (TextView) convertView.findViewById(R.id.LevelRequiredText);
                    buyBtn.setText(GapiConfig.getInstance().getMsgById("buy"));
                    buyButtonDisabled.setText(GapiConfig.getInstance().getMsgById("buy"));

                    buyBtn.setTag("buy");

                    buyBtn.setOnClickListener(clickListener);
                    // An item above the player's level hides buy and shows the lock with "Level
                    // Req N". The disabled button is INVISIBLE rather than GONE, so it still takes
                    // up space.
                    if (vi.getLevel() > level) {
                        buyBtn.setVisibility(View.GONE);
                        lockView.setVisibility(View.VISIBLE);
                        buyButtonDisabled.setVisibility(View.INVISIBLE);

                        levelRequiredText.setVisibility(View.VISIBLE);

                        levelRequiredText.setText("Level Req " + vi.getLevel());
                    } else {
                        levelRequiredText.setVisibility(View.INVISIBLE);
                        buyBtn.setVisibility(View.VISIBLE);
                        lockView.setVisibility(View.GONE);
                    }



                    /*
                    * Time-limited offers: limitStartTime is the start of the sale,
                    * limitNoOfHours is how long the sale lasts.
                    *
                    * once the sale is over the sold out image must come
                    *
                    * */
                    TextView offerLetTime = (TextView) convertView.findViewById(R.id.TextView07);
                    offerLetTime.setVisibility(View.GONE);
                    long saleEndTime = 0;
                    // Only "time" limited items get a countdown or sold-out handling.
                    // limitStartTime is parsed in the default time zone and divided by 1000 to get
                    // seconds. A parse failure leaves saleEndTime at 0.
                    if (vi.getLimitType() != null && vi.getLimitType().equalsIgnoreCase("time")) {

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                        try {
                            saleEndTime = sdf.parse(vi.getLimitStartTime()).getTime() / 1000;
                        } catch (ParseException e) {

                        }

                        // Before the start time nothing below runs: no countdown is shown and
                        // sold-out visibility is left as laid out.
                        if (GameTimeUtil.getInstance().getCurrentTime() >= saleEndTime) {
                            // limitNoOfHours must parse as a long, or NumberFormatException
                            // escapes getView. For example, 48 hours adds 172800 seconds to the
                            // start.
                            saleEndTime = saleEndTime + (Long.valueOf(Long.parseLong(vi.getLimitNoOfHours())) * 60 * 60);
                            // Once the sale has ended the row shows sold out. Backgrounds and
                            // showerable decorations already owned keep the buy button, which is
                            // relabelled "use" further down.
                            if (saleEndTime < GameTimeUtil.getInstance().getCurrentTime()) {

                                soldOutImage.setVisibility(View.VISIBLE);
                                buyBtn.setVisibility(View.INVISIBLE);
                                lockView.setVisibility(View.GONE);
                                if (vi.getStoreName().equalsIgnoreCase("Backgrounds")) {

                                    TapFishDataHelper fdh1 = TapFishDataHelper.getInstance();
                                    long background_id = fdh1.getBackgroundID(vi.getStoreVisibleId(), vi.getCategorVisibleId(), vi.getVirtualItemId());
                                    if (background_id > 0) {
                                        soldOutImage.setVisibility(View.INVISIBLE);
                                        buyBtn.setVisibility(View.VISIBLE);
                                        lockView.setVisibility(View.GONE);
                                    }

                                }

                                if (vi.getStoreName().equalsIgnoreCase("Decorations") && vi.isShowerable()) {
                                    TapFishDataHelper fdh1 = TapFishDataHelper.getInstance();

                                    long decoration_id = fdh1.getDecoration(vi.getStoreVisibleId(), vi.getCategorVisibleId(), vi.getVirtualItemId(), 0);
                                    if (decoration_id > 0) {
                                        soldOutImage.setVisibility(View.INVISIBLE);
                                        buyBtn.setVisibility(View.VISIBLE);
                                        lockView.setVisibility(View.GONE);
                                    }
                                }


                            } else {
                                // remainingTime is never negative here, since saleEndTime is at
                                // least the current time in this branch. For example, 93784 s
                                // gives 1 day, 2 h and 3 min, which shows as "Limited Offer: \n1
                                // Day, 2 Hrs Left".
                                long remainingTime = saleEndTime - GameTimeUtil.getInstance().getCurrentTime();


                                String remainingTimeText = "";
                                long days = remainingTime / (24 * 60 * 60);
                                long hours = (remainingTime - (24 * days * 60 * 60)) / (60 * 60);
                                long minutes = (remainingTime - (24 * days * 60 * 60) - (60 * hours * 60)) / 60;
                                if (days < 0) days = 0;
                                if (hours < 0) hours = 0;
                                if (minutes < 0) minutes = 0;


                                remainingTimeText = remainingTimeText + (days > 0 ? days + (days > 1 ? " Days" + ", " : " Day" + ", ") : "");
                                // Minutes are shown only when there is no day part. For example,
                                // 3720 s gives "1 Hr 2 Minutes Left", while anything under 60 s
                                // gives "Less than a minute Left".
                                boolean insertMinutes = false;
                                if (remainingTimeText.equals(""))
                                    insertMinutes = true;
                                else
                                    insertMinutes = false;

                                remainingTimeText = remainingTimeText + (hours > 0 ? hours + (hours > 1 ? " Hrs " : " Hr ") : "");

                                if (remainingTimeText.equals("") || insertMinutes)
                                    remainingTimeText = remainingTimeText + (minutes > 0 ? minutes + (minutes > 1 ? " Minutes " : " Minute ") : "");

                                if (remainingTimeText.equals(""))
                                    remainingTimeText = "Less than a minute ";

                                remainingTimeText = "Limited Offer: \n" + remainingTimeText + "Left";
                                offerLetTime.setText(remainingTimeText);
                                offerLetTime.setVisibility(View.VISIBLE);
                                soldOutImage.setVisibility(View.INVISIBLE);
                            }
                        }
                    } else {
                        soldOutImage.setVisibility(View.INVISIBLE);
                    }


                    new GameUIManager().setStandardButton(buyBtn, R.layout.virtualitem_button_pressed);
                    ImageView currencyImage = (ImageView) convertView.findViewById(R.id.ImageView02);

                    TextView vgName = (TextView) convertView.findViewById(R.id.TextView01);
                    vgName.setText("" + vi.getName());

                    TextView line=(TextView)convertView.findViewById(R.id.line);
                    // Alpha 0 draws this text fully transparent.
                    line.setTextColor(Color.argb(0, 200, 0, 0));
                    line.setTextSize(11);

                    TextView coinsText = (TextView) convertView.findViewById(R.id.text);
                    coinsText.setTextColor(Color.YELLOW);
                    coinsText.setTypeface(null, Typeface.BOLD);
                    coinsText.setTextSize(12);

                    // Coins take priority over bucks. If both are 0, "0" is shown with the coin
                    // icon. During a sale the text starts with a space, so 150 coins becomes "
                    // 150", and then " 150 " once the sale block appends a space.
                    String pricetoshow = "0 " + store_pannel_coins1;

                    long coins = (long)  vi.getPrice("default_coins");
                    long bucks = (long)  vi.getPrice("default_fishbucks");
                    if (coins == 0 && bucks == 0) {
                        currencyImage.setImageBitmap(TextureManager.getInstance().getBitmap("coins"));
                        pricetoshow = coins + "";
                    } else {

                        if (!vi.getActive_bucket().equalsIgnoreCase("default")) {
                            pricetoshow=" ";

                            String test = "" + vi.getLimitType() + "  " + vi.getLimitNoOfHours() + "  " + vi.getLimitStartTime();
                            GapiLog.i("test2", "limit strings  " + test);

                        }

                        if (coins > 0) {

                            currencyImage.setImageBitmap(TextureManager.getInstance().getBitmap("coins"));

                            if (!vi.getActive_bucket().equalsIgnoreCase("default")) {
                                pricetoshow = pricetoshow + coins;
                            } else {
                                pricetoshow = coins + "";
                            }

                        } else if (bucks > 0) {

                            currencyImage.setImageBitmap(TextureManager.getInstance().getBitmap("bucks"));


                            if (!vi.getActive_bucket().equalsIgnoreCase("default")) {
                                pricetoshow = pricetoshow + bucks;
                            } else {
                                pricetoshow = bucks + "";
                            }

                        }
                    }

                    TextView saleBuyPriceText = (TextView) convertView.findViewById(R.id.TextView06);
                    saleBuyPriceText.setTextColor(Color.RED);
                    saleBuyPriceText.setTextSize(12);
                    // During a sale, the red text shows getCoins, or getBucks when coins are 0,
                    // and it shows "0" when both are 0.
                    if (!vi.getActive_bucket().equalsIgnoreCase("default")) {

                        long coins1 = (long)  vi.getCoins();
                        long bucks1 = (long)  vi.getBucks();
                        String sale_amount = "";

                        if (coins1 == 0 && bucks1 == 0) {
                            sale_amount = "" + coins1;

                        } else if (coins1 > 0) {
                            sale_amount = coins1 + "";
                        } else if (bucks1 > 0) {
                            sale_amount = bucks1 + "";
                        }

                        saleBuyPriceText.setVisibility(View.VISIBLE);
                        line.setVisibility(View.VISIBLE);
                        saleBuyPriceText.setText("" + sale_amount);
                        pricetoshow = pricetoshow + " ";
                        coinsText.setText(pricetoshow);

                    } else {
                        line.setVisibility(View.INVISIBLE);
                        saleBuyPriceText.setVisibility(View.INVISIBLE);
                    }

                    coinsText.setText(pricetoshow);
                    // line receives the price text minus its last two characters. Prices of 0 or 1
                    // characters give an empty string.
                    if(pricetoshow.length()>1){
                        line.setText(pricetoshow.substring(0,pricetoshow.length()-2));
                    }
                    else{
                        line.setText("");
                    }


                    Button previewBtn = (Button) convertView.findViewById(R.id.PreviewBtn);

                    new GameUIManager().setStandardButton(previewBtn, R.layout.virtualitem_button_pressed);


                    TextView sellText = (TextView) convertView.findViewById(R.id.TextView03);
                    TextView adultText = (TextView) convertView.findViewById(R.id.TextView04);
                    TextView breedableText = (TextView) convertView.findViewById(R.id.TextView05);
                    ImageView infoBtutton = (ImageView) convertView.findViewById(R.id.infoButton);

                    previewBtn.setVisibility(View.GONE);
                    sellText.setVisibility(View.VISIBLE);
                    adultText.setVisibility(View.VISIBLE);

                    currencyImage.setImageBitmap(TextureManager.getInstance().getBitmap("coins"));


                    if (vi.getStoreName().equalsIgnoreCase("Fish Eggs")) {

                        sellText.setText("+" + vi.getSellingPrice());


                        // getTimeAdulthood is split into days and hours. For example, 50 gives " 2
                        // <fishDays> 2 <fishHours>", and a zero part is omitted.
                        int days = (int) Math.floor(vi.getTimeAdulthood() / (24));
                        int hours = vi.getTimeAdulthood() % 24;

                        String adult_time = "";

                        if (days > 0) {
                            adult_time = adult_time + (days == 1 ? " " + days + " " + fishDay : " " + days + " " + fishDays);
                        }
                        if (hours > 0) {
                            adult_time = adult_time + (hours == 1 ? " " + hours + " " + fishHour : " " + hours + " " + fishHours);
                        }

                        adultText.setText(adult_time);
                    } else if (vi.getStoreName().equalsIgnoreCase("Plant") || vi.getStoreName().equalsIgnoreCase("Decorations")) {

                        sellText.setText(store_pannel_sell1 + " " + vi.getSellingPrice() + " " + store_pannel_coins1);

                        adultText.setText("Happiness +" + vi.getHappiness());


                        // Showerable decorations that are already owned can be used instead of bought
                        if (vi.getStoreName().equalsIgnoreCase("Decorations")) {
                            if (vi.isShowerable()) {
                                TapFishDataHelper fdh1 = TapFishDataHelper.getInstance();
                                long decoration_id = fdh1.getDecoration(vi.getStoreVisibleId(), vi.getCategorVisibleId(), vi.getVirtualItemId(), 0);
                                if (decoration_id > 0) {
                                    buyBtn.setText(store_pannel_use);
                                    buyBtn.setTag("use");
                                } else {
                                    buyBtn.setText(store_pannel_buy1);
                                    buyBtn.setTag("buy");
                                }
                            }
                        }

                    } else if (vi.getStoreName().equalsIgnoreCase("Food Bricks")) {

                        sellText.setVisibility(View.GONE);

                        // The brick time is divided by 24 and formatted with at most two decimals.
                        // For example, 36 gives 1.5 and 20 gives 0.83.
                        double days = vi.getFoodBrickTime() / 24.0;
                        DecimalFormat twoDForm = new DecimalFormat("#.##");
                        String days1 = twoDForm.format(days);
                        adultText.setText(store_pannel_last_for + " " + days1 + " " + store_pannel_days1);
                    } else if (vi.getStoreName().equalsIgnoreCase("Backgrounds")) {

                        previewBtn.setVisibility(View.VISIBLE);
                        sellText.setVisibility(View.GONE);
                        adultText.setVisibility(View.GONE);

                        // Final copy of the position for the preview listener.
                        final int position1 = position;

                        TapFishDataHelper fdh1 = TapFishDataHelper.getInstance();
                        long background_id = fdh1.getBackgroundID(vi.getStoreVisibleId(), vi.getCategorVisibleId(), vi.getVirtualItemId());
                        // A background already stored by store, category and item id is offered as
                        // "use" instead of "buy".
                        if (background_id > 0) {

                            buyBtn.setText(store_pannel_use);
                            buyBtn.setTag("use");
                        } else {
                            buyBtn.setText(store_pannel_buy1);
                            buyBtn.setTag("buy");
                        }


                        previewBtn.setOnClickListener(new PreviewButtonClickListner(items, buyBtn, previewBtn, position1));
                    } else if (vi.getStoreName().equalsIgnoreCase("SpecialItem")) {
                        sellText.setVisibility(View.GONE);
                        adultText.setVisibility(View.GONE);
                        final EventHandler handler = EventHandler.getInstance();
                        if (handler != null) {
                            /*
                            * Deep dive event
                            * */
                            HashMap<String, SpecialItem> specialItem = null;
                            // Only event versions 4 (DeepDiveEvent) and 5 (BubbleFishEvent) supply
                            // special items. For any other version specialItem stays null, and the
                            // stock block below is skipped.
                            if (handler.getEventVersion() == 4) {
                                DeepDiveEvent deepDiveEvent = (DeepDiveEvent) handler.getActiveEvent();

                                if (deepDiveEvent != null) {
                                    specialItem = deepDiveEvent.getSpecialItem();
                                }
                            }
                            /*
                            * Bubble fish Event
                            * */
                            if (handler.getEventVersion() == 5) {
                                BubbleFishEvent bubbleFishEvent = (BubbleFishEvent) handler.getActiveEvent();
                                if (bubbleFishEvent != null) {
                                    specialItem = bubbleFishEvent.getSpecialItem();
                                }
                            }
                            // Special items are looked up by the virtual item's name, which is
                            // also the key for the preferences and timers.
                            final SpecialItem item = specialItem != null ? specialItem.get(vi.getName()) : null;

                            final TFSharedPreferences pref = TFPreferencesManager.getDefaultSharedPreferences();
                            // -123 marks "nothing stored" for both preference keys, which are
                            // suffixed with the item name. An unset count is seeded with the max
                            // stock. An unset drop time means no restock is counted and no
                            // countdown is shown.
                            final long lastClamDropTime = pref.getLong("lastClamDropTime" + vi.getName(), -123);
                            int clamCount = pref.getInteger("clamCount" + vi.getName(), -123);
                            if (item != null) {
                                if (clamCount == -123) {
                                    pref.putInteger("clamCount" + vi.getName(), item.getMaxStock());
                                    clamCount = item.getMaxStock();
                                }

                                // restock one item per elapsed restock interval, capped at the max stock
                                long dif = StoreController.getInstance().getRestockTime(vi.getName()) - lastClamDropTime;
                                int itemForRestock = 0;
                                if (lastClamDropTime != -123) {
                                    itemForRestock = (int) (dif / (item.getReStockIn() * 60));
                                }

                                if (itemForRestock > 0) {
                                    if (itemForRestock + clamCount <= item.getMaxStock()) {
                                        pref.putInteger("clamCount" + vi.getName(), itemForRestock + clamCount);
                                        clamCount = clamCount + itemForRestock;
                                    } else {
                                        pref.putInteger("clamCount" + vi.getName(), item.getMaxStock());
                                        clamCount = item.getMaxStock();
                                    }
                                    pref.putLong("lastClamDropTime" + vi.getName(), StoreController.getInstance().getRestockTime(vi.getName()));

                                }
                                // Once stock is full the drop time goes back to the -123 marker,
                                // so the next call counts no restock and shows no "Restock in"
                                // text.
                                if (clamCount == item.getMaxStock()) {
                                    pref.putLong("lastClamDropTime" + vi.getName(), -123);
                                }


                                float timeRemaining;
                                // A dif of 0 means the interval has just started, so the full
                                // interval is used. Otherwise the time already elapsed is
                                // subtracted.
                                if (dif == 0) {
                                    timeRemaining = item.getReStockIn() * 60;
                                } else {
                                    timeRemaining = item.getReStockIn() * 60 - dif;
                                }


                                // Stock and sold-out state are updated only while the current tank
                                // and its clams are non-null. Otherwise the row keeps its layout
                                // defaults.
                                if (TankManager.getInstance().getCurrentTank() != null && TankManager.getInstance().getCurrentTank().getClams() != null) {

                                    if (clamCount <= 0) {
                                        soldOutImage.setVisibility(View.VISIBLE);
                                        buyBtn.setVisibility(View.INVISIBLE);
                                    } else {
                                    /*
                                    * Changing the visibility for special item
                                    * */
                                        soldOutImage.setVisibility(View.INVISIBLE);
                                        buyBtn.setVisibility(View.VISIBLE);
                                    }
                                    String reStockString = clamCount + " Available";

                                    // The countdown runs only when a drop time exists, stock is
                                    // below max and time is left. Any timer already registered
                                    // under this item name is removed first, so at most one
                                    // ReStockTimedEvent per name stays scheduled.
                                    if (lastClamDropTime != -123 && clamCount != item.getMaxStock() && timeRemaining > 0 && lastClamDropTime != -123) {
                                        reStockString = reStockString + "\n Restock in ";

                                        RelativeLayout layoutVirtual = (RelativeLayout) convertView.findViewById(R.id.LinearLayout01);

                                        View v = layoutVirtual.findViewById(R.id.restockText);

                                        TextView reStockText = (TextView) v;
                                        reStockText.setTextColor(Color.YELLOW);
                                        new GameUIManager().setTypeFace(reStockText);

                                        {
                                            long restockTime = StoreController.getInstance().getRestockTime(vi.getName());

                                            Event activeEvent = handler.getActiveEvent();
                                            if (activeEvent != null) {

                                                if (activeEvent.getTimerEvent().containsKey(vi.getName())) {
                                                    activeEvent.getTimedEventScheduler().removeTimedEvent((TimedEvent) activeEvent.getTimerEvent().get(vi.getName()));
                                                    activeEvent.getTimerEvent().remove(vi.getName());
                                                }
                                                ReStockTimedEvent timedEvent = new ReStockTimedEvent(60, restockTime, reStockText, reStockString, (int) timeRemaining, vi, clamCount, item.getReStockIn(), soldOutImage, buyBtn, this);
                                                activeEvent.getTimerEvent().put(vi.getName(), timedEvent);
                                                activeEvent.getTimedEventScheduler().addTimedEvent(timedEvent);
                                            }
                                        }
                                    } else {
                                        RelativeLayout layoutVirtual = (RelativeLayout) convertView.findViewById(R.id.LinearLayout01);
                                        View v = layoutVirtual.findViewById(R.id.restockText);

                                        final TextView reStockText = (TextView) v;
                                        reStockText.setTextColor(Color.YELLOW);
                                        new GameUIManager().setTypeFace(reStockText);

                                        reStockText.setText(reStockString);

                                        // With no pending restock, the static "N Available" text
                                        // is shown. A timer still registered for this name is
                                        // finished and unscheduled, so it cannot rewrite the text
                                        // later.
                                        Event activeEvent = handler.getActiveEvent();

                                        /*
                                        * no restock pending: stop the running restock timer for this item
                                        * */
                                        if (activeEvent != null && activeEvent.getTimerEvent() != null) {
                                            if (activeEvent.getTimerEvent().containsKey(vi.getName())) {
                                                ((TimedEvent) activeEvent.getTimerEvent().get(vi.getName())).finish();
                                                activeEvent.getTimedEventScheduler().removeTimedEvent((TimedEvent) activeEvent.getTimerEvent().get(vi.getName()));
                                                activeEvent.getTimerEvent().remove(vi.getName());
                                            }
                                        }
                                    }
                                }

                            }
                        }

                    }


                    /*
                    * Limited breedable items show an info button
                    *
                    * */
                    boolean isLimitedBreedable = vi.isLimitedBreedable();

                    // Limited breedable items show "(Limited Breedable)" and an info button
                    // whether or not they can breed. Other breedable items show "(Breedable)" with
                    // no info button.
                    if (vi.getCanBreeded()) {

                        if (isLimitedBreedable) {
                            breedableText.setText("(Limited Breedable)");
                            breedableText.setVisibility(View.VISIBLE);
                            infoBtutton.setVisibility(View.VISIBLE);
                            infoBtutton.setOnClickListener(new infoButtonListener(vi));
                        } else {
                            breedableText.setText("(Breedable)");
                            breedableText.setVisibility(View.VISIBLE);
                            infoBtutton.setVisibility(View.GONE);
                        }


                    } else if (isLimitedBreedable) {
                        breedableText.setText("(Limited Breedable)");
                        breedableText.setVisibility(View.VISIBLE);
                        infoBtutton.setVisibility(View.VISIBLE);
                        infoBtutton.setOnClickListener(new infoButtonListener(vi));
                    } else {
                        breedableText.setVisibility(View.GONE);
                        infoBtutton.setVisibility(View.GONE);
                    }

                    // These later labels overwrite earlier ones, so "(Animated)" wins over
                    // "(ShowerAble)", and both win over the breedable labels.
                    if (vi.isShowerable()) {
                        breedableText.setVisibility(View.VISIBLE);
                        breedableText.setText("(ShowerAble)");
                    }

                    if (vi.isAnimatable()) {
                        breedableText.setVisibility(View.VISIBLE);
                        breedableText.setText("(Animated)");
                    }

                    TextView tv = new TextView(BaseActivity.getContext());
                    tv.setText("" + vi.getName());


                    // Buy buttons map to their row position. Each call inflates a new button, so
                    // rebuilding a row adds another entry instead of replacing the old one.
                    VgItemHashMap.put(buyBtn, position);

                    final StoreVirtualItem tempVi = vi;
                    // The tutorial is notified once before the first row is laid out and once
                    // after. The layout listener removes itself on its first call, so it fires
                    // only once per row build.
                    if (position == 0) {
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("VirtualItem", tempVi);
                        TutorialController.getInstance().logTutorialActionOfType(TutorialUtil.kTutorialActionType.GreenSnapperListViewAboutToBeShown, params);
                        ViewTreeObserver vto = buyBtn.getViewTreeObserver();
                        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            public void onGlobalLayout() {
                                HashMap<String, Object> params = new HashMap<String, Object>();
                                params.put("StoreDialog", storeDialog);
                                params.put("ClickListener", clickListener);
                                params.put("BuyButton", buyBtn);
                                params.put("VirtualItem", tempVi);
                                TutorialController.getInstance().logTutorialActionOfType(TutorialUtil.kTutorialActionType.GreenSnapperListViewShown, params);
                                ViewTreeObserver obs = buyBtn.getViewTreeObserver();
                                obs.removeGlobalOnLayoutListener(this);
                            }
                        });
                    }
                    return convertView;
                }
            }

            return null;
        }


	}




}
