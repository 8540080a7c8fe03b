package com.zaldano.dreamfishseasons.popup.store;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.deepdive.model.SpecialItem;
import com.zaldano.dreamfishseasons.fish.MysteryFishHandler;
import com.zaldano.dreamfishseasons.folklore.FolkloreEvent;
import com.zaldano.dreamfishseasons.tutorial.TutorialController;
import com.zaldano.dreamfishseasons.tutorial.TutorialUtil;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.zaldano.engine.common.ReStockTimedEvent;
import com.mobclix.android.sdk.MobclixAdViewListener;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Store screen logic. Each row's icon layout is recorded in modelVewMap, keyed by its store item,
 * while rows are bound.
 */
public class StoreManager implements MobclixAdViewListener {
	private Dialog storeDialog = null;
	
	private int level = 1;
	private String store_pannel_days1=null;
	private String store_pannel_buy1=null;
	private String store_pannel_coins1=null;
	private String store_pannel_use=null;
	private String store_pannel_last_for = null;
	public HashMap<IStoreModel, View> modelVewMap;

	
	/**
	 * Binds store items to rows. VgItemHashMap maps each buy button to the position it was last
	 * bound for. Recycled buttons overwrite their entry, so a button always points at the row it
	 * currently shows.
	 */
	class VirtualItemAdapter extends BaseAdapter{
		private ArrayList<IStoreItemModel> items=null;
		HashMap<Button, Integer> VgItemHashMap = new HashMap<Button, Integer>();
		
		
		
		/**
		 * Caches the row's child views so a recycled row does not repeat the findViewById lookups.
		 */
		class ViewHolder {
			ImageView lockView;
			ImageView soldOutImage;
			TextView offerLetTime;
			ImageView newImage;
			ImageView saleImage;
			RelativeLayout virtualItemIconLayout;
			Button buyBtn;
			TextView levelRequiredText;
			TextView vgName;
			TextView coinsText;
			LinearLayout buyPriceLayout;
			ImageView currencyImage;
			ImageView growtimeImage;
			TextView saleBuyPriceText;
			TextView textView;
			TextView line;
			RelativeLayout buyBtnLayout;
			Button buyButtonDisabled;
			RelativeLayout layout;
			 TextView sellText;
			 Button previewBtn;
			TextView reStockText;
			TextView adultText;
			TextView breedableText;
			TextView fishbuyxps;
			ImageView infoBtutton;
			ImageView sellforImage;
			ImageView buyxpImage;
			RelativeLayout vItemsBonusLayout;
			TextView reStockText1;
			ImageView bonusItemInfoBtn;
		}

			/**
			 * Returns null when the item list is null or the item at this position is null.
			 * Otherwise it returns a fully bound row.
			 */
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if(items!=null){
					final StoreVirtualItem vi = (StoreVirtualItem) items.get(position);
				if(vi!=null){
				
					ViewHolder holder;
					if(convertView==null)
					{
					// The layout is resolved by name at runtime rather than through R.layout.
					convertView = (RelativeLayout) View.inflate(BaseActivity.getContext(), BaseActivity.getContext()
								.getResources().getIdentifier("virtualitemrow", "layout", BaseActivity.getContext().getPackageName()), null);
					holder = new ViewHolder();
					holder.textView=(TextView) convertView.findViewById(R.id.virtualItemDescription);
					holder.layout=(RelativeLayout)convertView.findViewById(R.id.LinearLayout01);
					holder.virtualItemIconLayout=(RelativeLayout)convertView.findViewById(R.id.LinearLayout02);
					holder.newImage=(ImageView) convertView.findViewById(R.id.newimage);
					holder.saleImage=(ImageView) convertView.findViewById(R.id.saleimage);
					holder.buyBtn=(Button) convertView.findViewById(R.id.Button01);
					holder.buyButtonDisabled=(Button) convertView.findViewById(R.id.ButtonDisabled);
					new GameUIManager().setTypeFace(holder.buyButtonDisabled);
					holder.soldOutImage=(ImageView) convertView.findViewById(R.id.ImageView01);
					holder.lockView=(ImageView) convertView.findViewById(R.id.ImageView03);
					holder.levelRequiredText=(TextView) convertView.findViewById(R.id.LevelRequiredText);
					holder.offerLetTime=(TextView) convertView.findViewById(R.id.TextView07);
					holder.currencyImage=(ImageView) convertView.findViewById(R.id.ImageView02);
					holder.sellforImage=(ImageView) convertView.findViewById(R.id.sellforImageView);
					holder.buyxpImage=(ImageView) convertView.findViewById(R.id.buyxpImageView);
					holder.growtimeImage=(ImageView) convertView.findViewById(R.id.growtimeImageView);
					holder.vgName=(TextView) convertView.findViewById(R.id.TextView01);
					holder.line=(TextView) convertView.findViewById(R.id.line);
					holder.coinsText=(TextView) convertView.findViewById(R.id.text);
					holder.buyPriceLayout=(LinearLayout) convertView.findViewById(R.id.buyPriceLayout);
					holder.saleBuyPriceText=(TextView) convertView.findViewById(R.id.TextView06);
					holder.previewBtn=(Button) convertView.findViewById(R.id.PreviewBtn);
					holder.sellText=(TextView) convertView.findViewById(R.id.TextView03);
					holder.adultText=(TextView) convertView.findViewById(R.id.TextView04);
					holder.breedableText=(TextView)convertView.findViewById(R.id.TextView05);
					holder.infoBtutton=(ImageView) convertView.findViewById(R.id.infoButton);
					holder.reStockText=(TextView)convertView.findViewById(R.id.restockText);
					// reStockText1 is looked up inside LinearLayout01. reStockText is the first
					// restockText match from the row root, so the two fields need not be the same
					// view.
					holder.reStockText1=(TextView)convertView.findViewById(R.id.LinearLayout01).findViewById(R.id.restockText);
					holder.vItemsBonusLayout=(RelativeLayout)convertView.findViewById(R.id.bonusVirtualItemsLayout);
					holder.buyBtnLayout=(RelativeLayout)convertView.findViewById(R.id.RelativeLayout01);
					holder.bonusItemInfoBtn=(ImageView)convertView.findViewById(R.id.bonusItemInfoButton);
					holder.fishbuyxps=(TextView) convertView.findViewById(R.id.buyxps);
					// Scaling runs only on a fresh inflation. Recycled rows were already scaled,
					// and scaling them again would shrink or grow them twice.
					ViewFactory.getInstance().scaleView(convertView);
					convertView.setTag(holder);
					}
					else
					{
						holder = (ViewHolder) convertView.getTag();
					}
					
					
					// Every visible branch below sets or resets its views, because a recycled row
					// still carries the previous item's state.
					final RelativeLayout.LayoutParams prms = (RelativeLayout.LayoutParams)holder.buyPriceLayout.getLayoutParams();
					prms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					holder.buyPriceLayout.setLayoutParams(prms);
					ArrayList<StoreVirtualItem> giftItems = TapFishUtil.getGiftVirtualItem(vi);
					if(giftItems!=null && !giftItems.isEmpty()){						
						holder.vItemsBonusLayout.setTag(position);						
						holder.vItemsBonusLayout.setOnClickListener(itemRewardsInfoButtonClickListener);						
						holder.vItemsBonusLayout.setVisibility(View.VISIBLE);
						holder.bonusItemInfoBtn.setVisibility(View.VISIBLE);
					}
					else{
						holder.vItemsBonusLayout.setVisibility(View.GONE);
						holder.bonusItemInfoBtn.setVisibility(View.GONE);
						holder.vItemsBonusLayout.setOnClickListener(null);
					}
					
					if (UserManager.getInstance() != null)
						level = UserManager.getInstance().level;
					
					level = UserManager.getInstance().level;
					// virtual item infomation
					if(vi.getDescription()!=null && !vi.getDescription().equals("") && !vi.getDescription().equalsIgnoreCase(vi.getName())){
						holder.textView.setVisibility(View.VISIBLE);
						holder.textView.setText(vi.getDescription());
					}
					else{
						holder.textView.setVisibility(View.GONE);
					}
					// Rows are recycled, so one icon layout can end up stored under several items.
					// Only the entry for the item bound last matches what the layout shows.
					if(modelVewMap!=null){
					modelVewMap.put(vi, holder.virtualItemIconLayout);
					}
					
					holder.layout.setBackgroundDrawable(new BitmapDrawable(TextureManager.getInstance()
							.getBitmap("virtual_row_background")));
					// virtual item is new?
					if (vi.isIsnew()) {
						holder.newImage.setImageBitmap(TextureManager.getInstance().getBitmap("flagnew"));
						holder.newImage.setVisibility(View.VISIBLE);
						holder.newImage.bringToFront();
					} else {
						holder.newImage.setVisibility(View.GONE);
					holder.newImage.setImageBitmap(null);
					}
					// Both thumbnail slots are cleared before one is chosen. Otherwise a recycled
					// row could still show the previous item's picture in the slot not used now.
					ImageView iaggg=(ImageView)holder.virtualItemIconLayout.findViewById(R.id.iconImage);
					iaggg.setImageBitmap(null);
					iaggg=(ImageView)holder.virtualItemIconLayout.findViewById(R.id.backGroundThumbImage);
					iaggg.setImageBitmap(null);
					
					ImageView iconImage=null;
					// Backgrounds draw into backGroundThumbImage. Every other store draws into
					// iconImage.
					if(!vi.getStoreName().equalsIgnoreCase("Backgrounds"))
					{
						iconImage=(ImageView)holder.virtualItemIconLayout.findViewById(R.id.iconImage);
					}
					else
					{
						iconImage=(ImageView)holder.virtualItemIconLayout.findViewById(R.id.backGroundThumbImage);
					}
					iconImage.setVisibility(View.VISIBLE);
					
					// virtual item is on sale?
					if (!vi.getActive_bucket().equalsIgnoreCase("default"))
					{
						holder.saleImage=(ImageView) convertView.findViewById(R.id.saleimage);
						holder.saleImage.setImageBitmap(TextureManager.getInstance().getBitmap("flagsale"));
						if(!vi.isIsnew())
						{
							// Margins are reset to zero here because a recycled row may still hold
							// the -15 offset.
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.saleImage.getLayoutParams();
							params.setMargins(0, 0, 0, 0);
							holder.saleImage.setLayoutParams(params);
						}
						else
						{
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.saleImage.getLayoutParams();
							// When the new flag is also shown, a -15 px top margin lifts the sale
							// flag so the two flags do not sit in the same spot.
							params.setMargins(0, -15, 0, 0);											
							holder.saleImage.setLayoutParams(params);
						}
						holder.saleImage.setVisibility(View.VISIBLE);
						holder.saleImage.bringToFront();
					}
					else
					{
						holder.saleImage.setVisibility(View.GONE);
						holder.saleImage.setImageBitmap(null);
					}
					GapiLog.i("test2",vi.getActive_bucket()+" "+vi.getActiveBucket());
					
					
					// replace the loading spinner
					if (holder.virtualItemIconLayout.findViewById(2) != null) {
						ProgressBar spinner = (ProgressBar) holder.virtualItemIconLayout.findViewById(2);
						holder.virtualItemIconLayout.removeView(spinner);
					}
					ProgressBar spinner = new ProgressBar(BaseActivity.getContext());
					spinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
					spinner.setPadding(5, 5, 5, 5);
					spinner.setId(2);
					holder.virtualItemIconLayout.addView(spinner);
					// if virtual item is local?
					if (!vi.isLocal()) {
						if(!vi.getThumbnailPath().equals("") ){
						spinner.setVisibility(View.GONE);
						iconImage.setVisibility(View.VISIBLE);					
						
						iconImage.setImageBitmap(TextureManager.getInstance().getBitmap(vi.getThumbnailPath()+ "/thumb.png"));
						}
						else{
							iconImage.setImageBitmap(null);
							spinner.setVisibility(View.VISIBLE);					
						}
			
						
					} else {
						
						spinner.setVisibility(View.GONE);
						Bitmap bitmap = getBitmapVirtualItem(vi);
						iconImage.setImageBitmap(bitmap);
					}
					holder.buyBtn.setText(GapiConfig.getInstance().getMsgById("buy"));
					holder.buyButtonDisabled.setText(GapiConfig.getInstance().getMsgById("buy"));
					// Button tags hold "<action>,<position>". Owned backgrounds and showerable
					// decorations switch the action to "use" further down.
					holder.buyBtn.setTag("buy,"+position);
					holder.vItemsBonusLayout.setTag("bonus,"+position);
					holder.buyBtn.setOnClickListener(clickListener);
					
					// check if level is ok
					if (vi.getLevel() > level) {
						holder.buyBtn.setVisibility(View.GONE);
						holder.lockView.setVisibility(View.VISIBLE);
						holder.buyButtonDisabled.setVisibility(View.INVISIBLE);
						holder.levelRequiredText.setVisibility(View.VISIBLE);
						holder.levelRequiredText.setText("Level Req " + vi.getLevel());						
					} else {
						holder.levelRequiredText.setVisibility(View.INVISIBLE);
						holder.buyBtn.setVisibility(View.VISIBLE);
						holder.lockView.setVisibility(View.GONE);
					}					
					
					// check for offer sale
					long startTimeInSec = 0;
					holder.offerLetTime.setVisibility(View.GONE);
					// Time-limited offers are only checked when the limit type is "time". Any
					// other limit type shows no sold-out flag.
					if(vi.getLimitType()!=null && vi.getLimitType().equalsIgnoreCase("time"))
					{
						// The start time is read as seconds since the epoch. If parsing fails,
						// startTimeInSec stays 0. The window then ends getLimitNoOfHours hours
						// after the epoch, so the offer shows as expired.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");						
						try {
					         Date date_time = sdf.parse(vi.getLimitStartTime());
					         startTimeInSec = date_time.getTime() / 1000;
					        
						}catch (ParseException e){
							Log.w("ParseException(vi.getLimitStartTime())", ""+e);
					        }				
						if(GameTimeUtil.getInstance().getCurrentTime()>=startTimeInSec)
						{
							// getLimitNoOfHours must be numeric. Long.parseLong throws on anything
							// else, and that exception is not caught here.
							startTimeInSec = startTimeInSec +
										Long.valueOf(Long.parseLong(vi.getLimitNoOfHours()))*60*60;
							// Once the window has passed, the item is sold out. Owned backgrounds
							// and owned showerable decorations are the exception: they keep an
							// active button so they can still be used.
							if(startTimeInSec < GameTimeUtil.getInstance().getCurrentTime())
							{
								holder.soldOutImage.setVisibility(View.VISIBLE);
								holder.buyButtonDisabled.setVisibility(View.VISIBLE);
								holder.buyBtn.setVisibility(View.INVISIBLE);
								holder.levelRequiredText.setVisibility(View.INVISIBLE);
								holder.lockView.setVisibility(View.GONE);
								
								if(vi.getStoreName().equalsIgnoreCase("Backgrounds"))
									{
									long bgID = TapFishDataHelper.getInstance().getBackgroundID(vi.getStoreVisibleId(),vi.getCategorVisibleId(), vi.getVirtualItemId());
									if (bgID > 0) {
										holder.soldOutImage.setVisibility(View.INVISIBLE);
										holder.buyBtn.setVisibility(View.VISIBLE);
										holder.lockView.setVisibility(View.GONE);
									}
								}
								if(vi.getStoreName().equalsIgnoreCase("Decorations"))
								{
									if(vi.isShowerable())
									{
										long decID = TapFishDataHelper.getInstance().getDecoration(vi.getStoreVisibleId(),vi.getCategorVisibleId(), vi.getVirtualItemId(), 0);
										if (decID > 0) {
											holder.soldOutImage.setVisibility(View.INVISIBLE);
											holder.buyBtn.setVisibility(View.VISIBLE);
											holder.lockView.setVisibility(View.GONE);
										}
									}
								}
							}
							else{	
								
								
								// Days, hours and minutes are worked out from the seconds left.
								// For example, 90061 s gives 1 day, 1 hour and 1 minute, shown as
								// "Limited Offer: \n1 Day, 1 Hr, 1 Minute Left". Negative parts
								// are clamped to 0.
								long timeLeftForSaleOff = 	startTimeInSec - GameTimeUtil.getInstance().getCurrentTime();
								
								String displayTime="";
								long days=0;
								long hours=0;
								long minutes=0;
								boolean flag =false;
								
					         
						        days = ((timeLeftForSaleOff/(24*60)) / 60);
					            hours = ((timeLeftForSaleOff-(24*days*60*60)) / 3600);
								minutes = ((timeLeftForSaleOff-(24*days*60*60) -(hours*60*60))/60);
								if(days<0){days=0;}
								if(hours<0){hours=0;}
								if(minutes<0){minutes=0;}					
									
								
								displayTime=displayTime+(days>0?(days+(days>1?" Days, ":" Day, ")):"");
								if(displayTime.equals("")){flag=true;}
								displayTime=displayTime+(hours>0?(hours+(hours>1?" Hrs, ":" Hr, ")):"");
								if(displayTime.equals("") || flag){flag=true;}
								displayTime=displayTime+(minutes>0?(minutes+(minutes>1?" Minutes ":" Minute ")):"");
								// When every part is zero, less than a minute remains.
								if(displayTime.equals("")){displayTime="Less than a minute ";}							
								displayTime="Limited Offer: \n"+displayTime+"Left";
								holder.offerLetTime.setText(displayTime);
								holder.offerLetTime.setVisibility(View.VISIBLE);
								holder.soldOutImage.setVisibility(View.INVISIBLE);
								
								
								
							}
						}						
					}
					else
					{
						holder.soldOutImage.setVisibility(View.INVISIBLE);
					}
					new GameUIManager().setStandardButton(holder.buyBtn, R.layout.virtualitem_button_pressed);
					holder.vgName.setText(""+vi.getName());
					// An alpha of 0 makes the text glyphs of line fully transparent.
					holder.line.setTextColor(Color.argb(0, 200, 0, 0));
					holder.line.setTextSize(11);
					holder.coinsText.setTextColor(Color.YELLOW);
					holder.coinsText.setTypeface(null, Typeface.BOLD);
					holder.coinsText.setTextSize(12);			
					holder.fishbuyxps.setTextColor(Color.YELLOW);
					holder.fishbuyxps.setTypeface(null, Typeface.BOLD);
					holder.fishbuyxps.setTextSize(12);	
					
					
					// Coins take precedence over fish bucks. When both are zero the price shows
					// "0" with the coin icon.
					String price="0 "+store_pannel_coins1; 
					String xp="+";
					long coins = (long)vi.getPrice("default_coins");
					long fishBucks = (long)vi.getPrice("default_fishbucks");
					long xps=vi.getFishBuyXPs();
					if(xps<=0)
					{
						xp=xp+"0";
					}
					else
					{
						xp=xp+xps;
					}
					holder.fishbuyxps.setText(xp);
					if (coins == 0L && fishBucks == 0L) {						
						holder.currencyImage.setImageBitmap(TextureManager.getInstance().getBitmap("coins"));
						price = coins+"";
					} else {
						if (!vi.getActive_bucket().equalsIgnoreCase("default"))
						{
						
							// Sale prices carry a leading space, so 500 coins shows as " 500".
							price = " ";
						
						String testBul="";
						testBul = vi.getLimitType()+"  "+vi.getLimitNoOfHours()+"  "+vi.getLimitStartTime();
						GapiLog.i("test2","limit strings  "+testBul);
						}
						if (coins > 0L) {
							holder.currencyImage.setImageBitmap(TextureManager.getInstance().getBitmap("coins"));
							if (!vi.getActive_bucket().equalsIgnoreCase("default"))
								price = price+coins;
							else
								price=coins+"";
						} else if (fishBucks > 0L) {
							holder.currencyImage.setImageBitmap(TextureManager.getInstance().getBitmap("bucks"));
							if(!vi.getActive_bucket().equalsIgnoreCase("default"))
								price = price+fishBucks;
							else
								price=fishBucks+"";
						}
						
					}
					holder.saleBuyPriceText.setTextColor((Color.RED));
					holder.saleBuyPriceText.setTextSize(12);
					// On sale, the red text shows the sale price from getCoins or getBucks, again
					// with coins first. coinsText keeps the default price with a trailing space
					// added.
					if (!vi.getActive_bucket().equalsIgnoreCase("default"))
					{
					long salePriceCoins = (long)vi.getCoins();
					long salePriceFishBucks = (long)vi.getBucks();
					String salePrice="";
					
					if (salePriceCoins == 0L && salePriceFishBucks == 0L) {						
						salePrice = salePriceCoins+"";
					} else {
						if (salePriceCoins > 0L) {
							salePrice = salePriceCoins+"";
						} else if (salePriceFishBucks > 0L) {
							salePrice = salePriceFishBucks+"";
						}
					}
					
					holder.saleBuyPriceText.setVisibility(View.VISIBLE);
					holder.line.setVisibility(View.VISIBLE);
					holder.saleBuyPriceText.setText(salePrice);
					price=price+" ";
					holder.coinsText.setText(price);
					
					}
					else
					{
						holder.line.setVisibility(View.INVISIBLE);
						holder.saleBuyPriceText.setVisibility(View.INVISIBLE);
					}
					holder.coinsText.setText(price);
					// line gets price without its last two characters. The length check keeps a
					// one-character price such as "0" from passing -1 to substring.
					if(price.length()>1){
					holder.line.setText(price.substring(0, price.length()-2));
					}
					else
					{
						holder.line.setText("");
					}
					
					
					
					
					// The preview button is hidden by default. Only the Backgrounds branch shows
					// it.
					new GameUIManager().setStandardButton(holder.previewBtn, R.layout.virtualitem_button_pressed);
					
					holder.previewBtn.setVisibility(View.GONE);
					holder.sellText.setVisibility(View.VISIBLE);
					holder.fishbuyxps.setVisibility(View.VISIBLE);
					holder.adultText.setVisibility(View.VISIBLE);
					
					
					
					//Show Sell Price
					if(holder.sellforImage!=null){
						holder.sellforImage.setImageBitmap(TextureManager.getInstance().getBitmap("coins"));
						}
					if(holder.buyxpImage!=null){
						holder.buyxpImage.setImageBitmap(TextureManager.getInstance().getBitmap("xp_star"));
						}
					if(holder.growtimeImage!=null){
						holder.growtimeImage.setImageBitmap(TextureManager.getInstance().getBitmap("timer_clock"));
						}
					
					if (vi.getStoreName().equalsIgnoreCase("Fish Eggs")) {
								holder.sellText.setText("+" + vi.getSellingPrice());
								// Adulthood minutes are split into hours and minutes. For example,
								// 135 gives " 2 hrs 15 mins", and 0 gives an empty string.
								int timeSegnemt=vi.getTimeAdulthood()/60;
								int timeInMins=vi.getTimeAdulthood()%60;
								String hrsMins="";
								if(timeSegnemt>0)
								{
									hrsMins=hrsMins+(timeSegnemt==1?" "+timeSegnemt+" hr":" "+timeSegnemt+" hrs");										
								}
								if(timeInMins>0)
								{
									hrsMins=hrsMins+(timeInMins==1?" "+timeInMins+" min":" "+timeInMins+" mins");
								}								
								holder.adultText.setText(hrsMins);
								displayMysteryEgg(vi,holder);
							} else if (vi.getStoreName().equalsIgnoreCase("Plant")||vi.getStoreName().equalsIgnoreCase("Decorations")) {
								
								holder.fishbuyxps.setVisibility(View.GONE);
								holder.buyxpImage.setImageBitmap(null);
								holder.growtimeImage.setImageBitmap(null);
								holder.sellText.setText("+" + vi.getSellingPrice());
								holder.adultText.setText("Happiness +"+ vi.getHappiness());
								if(vi.getStoreName().equalsIgnoreCase("Decorations"))
								{
									if(vi.isShowerable())
									{
										long decID = TapFishDataHelper.getInstance().getDecoration(vi.getStoreVisibleId(),vi.getCategorVisibleId(),
												vi.getVirtualItemId(), 0);
												if (decID > 0) {												
													holder.buyBtn.setText(store_pannel_use);
													holder.buyBtn.setTag("use,"+position);
												}
												else
												{
													holder.buyBtn.setText(store_pannel_buy1);
													holder.buyBtn.setTag("buy,"+position);
												}
									}
								}
							}
							
							else if (vi.getStoreName().equalsIgnoreCase("Food Bricks")) {
								holder.sellText.setVisibility(View.GONE);
								holder.sellforImage.setImageBitmap(null);
								holder.buyxpImage.setImageBitmap(null);
								holder.fishbuyxps.setVisibility(View.GONE);
								// getFoodBrickTime is divided by 24 and shown with up to two
								// decimals. For example, 36 shows "1.5".
								double brickTime = (double)vi.getFoodBrickTime()/24;
								DecimalFormat df = new DecimalFormat("#.##");
								String brickTimeInStr = df.format(brickTime);
								holder.adultText.setText(store_pannel_last_for+" "+brickTimeInStr+" "+store_pannel_days1);
							} 
							else if (vi.getStoreName().equalsIgnoreCase("Backgrounds")) {
								holder.previewBtn.setVisibility(View.VISIBLE);
								holder.sellText.setVisibility(View.GONE);
								holder.adultText.setVisibility(View.GONE);
								holder.fishbuyxps.setVisibility(View.GONE);
								holder.sellforImage.setImageBitmap(null);
								holder.buyxpImage.setImageBitmap(null);
								holder.growtimeImage.setImageBitmap(null);
								int pos=position;
								long bgID = TapFishDataHelper.getInstance().getBackgroundID(vi.getStoreVisibleId(),vi.getCategorVisibleId(),
										vi.getVirtualItemId());								
								if (bgID > 0) {
									holder.buyBtn.setText(store_pannel_use);
									holder.buyBtn.setTag("use,"+position);
									}
								else{									
									holder.buyBtn.setText(store_pannel_buy1);
									holder.buyBtn.setTag("buy,"+position);
								}
								holder.previewBtn.setOnClickListener(new PreviewButtonClickListner(items,holder.buyBtn,holder.previewBtn,pos));
							}else if (vi.getStoreName().equalsIgnoreCase("SpecialItem")) {
							
								holder.sellText.setVisibility(View.GONE);
								holder.adultText.setVisibility(View.GONE);
								holder.fishbuyxps.setVisibility(View.GONE);
								holder.sellforImage.setImageBitmap(null);
								holder.buyxpImage.setImageBitmap(null);
								holder.growtimeImage.setImageBitmap(null);
								
								HashMap<String, SpecialItem> specialItemsMap = null;
								EventHandler eventHandler = EventHandler.getInstance();
								if(eventHandler!=null)
								{
									// Special items come only from event version 4 (DeepDiveEvent)
									// or version 5 (BubbleFishEvent). For any other version the
									// map stays null and no stock is shown.
									if(eventHandler.getEventVersion() == 4)
									{
										DeepDiveEvent deepDiveEvent =(DeepDiveEvent) eventHandler.getActiveEvent();
										if(deepDiveEvent!=null)
											specialItemsMap = deepDiveEvent.getSpecialItem();
									}
									if(eventHandler.getEventVersion() == 5)
									{
										BubbleFishEvent bubbleFishEvent= (BubbleFishEvent) eventHandler.getActiveEvent();
										if(bubbleFishEvent!=null)
											specialItemsMap = bubbleFishEvent.getSpecialItem();
									}
									
									SpecialItem specialItem = specialItemsMap != null ? specialItemsMap.get(vi.getName()) : null;
									TFSharedPreferences lap = TFPreferencesManager.getDefaultSharedPreferences();
									long lastClamDropTime = lap.getLong("lastClamDropTime"+vi.getName(), -123);
									int clamCount = lap.getInteger("clamCount"+vi.getName(), -123);
									if(specialItem!=null)
									{
										// The first time an item is seen, its stock starts at the
										// maximum.
										if(clamCount == -123)
										{
											lap.putInteger("clamCount"+vi.getName(),specialItem.getMaxStock());
											clamCount = specialItem.getMaxStock();
										}
										// One unit is restocked for each full getReStockIn()*60
										// seconds since the last drop. For example, with
										// getReStockIn() of 30 and dif of 4000, 4000 / 1800 gives
										// 2 units. The total is capped at getMaxStock().
										long dif = StoreController.getInstance().getRestockTime(vi.getName()) - lastClamDropTime;
										int itemForRestock = 0;
										// While the last drop time is -123, dif is meaningless, so
										// nothing is restocked.
										if(lastClamDropTime!=-123)
											itemForRestock = (int) (dif / (specialItem.getReStockIn()*60));
										if(itemForRestock>0)
										{
											if(itemForRestock+clamCount<=specialItem.getMaxStock())
											{
												lap.putInteger("clamCount"+vi.getName(),itemForRestock+clamCount);
												clamCount= clamCount+itemForRestock;
											}
											else
											{
												lap.putInteger("clamCount"+vi.getName(),specialItem.getMaxStock());
												clamCount = specialItem.getMaxStock();
											}
											lap.putLong("lastClamDropTime"+vi.getName(),StoreController.getInstance().getRestockTime(vi.getName()));
										}
										// A full stock resets the drop time to -123, so no restock
										// accrues until the next purchase records a new drop time.
										if(clamCount == specialItem.getMaxStock())
										{
											lap.putLong("lastClamDropTime"+vi.getName(),-123L);
										}
										float timeRemaining = 0;
										// A dif of 0 means a whole restock interval is still
										// ahead.
										if(dif==0)
										{
											timeRemaining = specialItem.getReStockIn()*60;
										}
										else
										{
											timeRemaining = (specialItem.getReStockIn()*60 - dif);
										}
										if(TankManager.getInstance().getCurrentTank()!=null && TankManager.getInstance().getCurrentTank().getClams()!=null)
										{
											if(clamCount<=0)
											{
												holder.soldOutImage.setVisibility(View.VISIBLE);
												holder.buyBtn.setVisibility(View.INVISIBLE);
												holder.buyButtonDisabled.setVisibility(View.VISIBLE);
											}
											String reStockString = clamCount +" Available";
											// A countdown timer runs only while stock is below the
											// maximum and time remains. Any earlier timer for this
											// item is removed first, so each item has at most one
											// scheduled restock event.
											if(lastClamDropTime!=-123 && clamCount !=specialItem.getMaxStock() && timeRemaining>0 && lastClamDropTime!=-123)
											{
												reStockString = reStockString+"\nRestocks within ";
												holder.reStockText1.setTextColor(Color.YELLOW);
												new GameUIManager().setTypeFace(holder.reStockText1);
												long restockTime = StoreController.getInstance().getRestockTime(vi.getName());
												
												
												Event event = eventHandler.getActiveEvent();
												if(event!=null)
												{												
													
													if(event.getTimerEvent().containsKey(vi.getName()))
													{
														event.getTimedEventScheduler().removeTimedEvent((TimedEvent) event.getTimerEvent().get(vi.getName()));
														event.getTimerEvent().remove(vi.getName());
													}													
													int eventTime = TapFishUtil.getRemainingSecondsforRestockTimer((int) timeRemaining);
													// A timer of 0 seconds is raised to 60.
													if(eventTime==0)
													{
														eventTime=60;
													}
													ReStockTimedEvent reStockTimedEvent=new ReStockTimedEvent(eventTime, restockTime,holder.reStockText1,reStockString,(int)timeRemaining,vi,clamCount,specialItem.getReStockIn(),holder.soldOutImage,holder.buyBtn, this);
													event.getTimerEvent().put(vi.getName(), reStockTimedEvent);
													event.getTimedEventScheduler().addTimedEvent(reStockTimedEvent);
												}	
											}
											else
											{
												holder.reStockText1.setTextColor(Color.YELLOW);
												new GameUIManager().setTypeFace(holder.reStockText1);
												holder.reStockText1.setText(reStockString);
												Event event = eventHandler.getActiveEvent();
												if(event!=null && event.getTimerEvent()!=null && event.getTimerEvent().containsKey(vi.getName()))
												{
													((TimedEvent)event.getTimerEvent().get(vi.getName())).finish();
													event.getTimedEventScheduler().removeTimedEvent((TimedEvent) event.getTimerEvent().get(vi.getName()));
													event.getTimerEvent().remove(vi.getName());
												}
											}
										}
									}
								}
							}

					
						//show breedable
							boolean islimitedBreedableFish=vi.isLimitedBreedable();
							
									// "(Limited Breedable)" adds an info button whether or not the
									// fish can breed.
									if(vi.getCanBreeded())
									{
										
										if(islimitedBreedableFish)
										{
											holder.breedableText.setText("(Limited Breedable)");
											holder.breedableText.setVisibility(View.VISIBLE);
											holder.infoBtutton.setVisibility(View.VISIBLE);
											holder.infoBtutton.setOnClickListener(new infoButtonListener(vi));
										}
										else
										{
											holder.breedableText.setText("(Breedable)");
											holder.breedableText.setVisibility(View.VISIBLE);
											holder.infoBtutton.setVisibility(View.GONE);
										}
									}
									else
									{
										if(islimitedBreedableFish)
										{
											holder.breedableText.setText("(Limited Breedable)");
											holder.breedableText.setVisibility(View.VISIBLE);
											holder.infoBtutton.setVisibility(View.VISIBLE);
											holder.infoBtutton.setOnClickListener(new infoButtonListener(vi));
										}
										else
										{
											holder.breedableText.setVisibility(View.GONE);
											holder.infoBtutton.setVisibility(View.GONE);
										}
									}
									// The showerable label replaces the breed label, and the
									// animated label replaces both, since it is written last.
									if (vi.isShowerable())
									{
										holder.breedableText.setVisibility(View.VISIBLE);
										holder.breedableText.setText("(ShowerAble)");
									}
									if (vi.isAnimatable())
									{
										holder.breedableText.setVisibility(View.VISIBLE);
										holder.breedableText.setText("(Animated)");
									}
									
									// Limited-time fish use the same restock scheme as special
									// items, under the keys "fishCount<name>" and
									// "lastEggDropTime<name>".
									if(vi.getIsLimitedTimeFish())
									{	
										vi.showLimitedTimeFish(vi);	
										TFSharedPreferences lap = TFPreferencesManager.getDefaultSharedPreferences();
										String reStockString = "";
										long lastFishEggDropTime = lap.getLong("lastEggDropTime"+vi.getName(), -123);
										int fishEggCount = lap.getInteger("fishCount"+vi.getName(), -123);
										
											
											if(fishEggCount == -123)
											{
												lap.putInteger("fishCount"+vi.getName(),vi.getMaxStock());
												fishEggCount = vi.getMaxStock();
											}
											
											long dif = StoreController.getInstance().getRestockTime(vi.getName()) - lastFishEggDropTime;
											int itemForRestock = 0;
											if(lastFishEggDropTime!=-123)
												itemForRestock = (int) (dif / (vi.getReStockIn()*60));
											if(itemForRestock>0)
											{
												if(itemForRestock+fishEggCount<=vi.getMaxStock())
												{
													lap.putInteger("fishCount"+vi.getName(),itemForRestock+fishEggCount);
													fishEggCount= fishEggCount+itemForRestock;
												}
												else
												{
													lap.putInteger("fishCount"+vi.getName(),vi.getMaxStock());
													fishEggCount = vi.getMaxStock();
												}
												lap.putLong("lastEggDropTime"+vi.getName(),StoreController.getInstance().getRestockTime(vi.getName()));
												
											}
											if(fishEggCount == vi.getMaxStock())
											{
												lap.putLong("lastEggDropTime"+vi.getName(),-123L);
											}
											float timeRemaining = 0;
											if(dif==0)
											{
												timeRemaining = vi.getReStockIn()*60;
											}
											else
											{
												timeRemaining = (vi.getReStockIn()*60 - dif);
											}
											if(TankManager.getInstance().getCurrentTank()!=null && TankManager.getInstance().getCurrentTank().getAllFishes()!=null)
											{
												if(fishEggCount<=0)
												{
													holder.soldOutImage.setVisibility(View.VISIBLE);
													holder.buyBtn.setVisibility(View.INVISIBLE);
													holder.buyButtonDisabled.setVisibility(View.VISIBLE);
												}
												
												// When exactly zero time remains, one unit is
												// counted here and the restock time for this name is
												// reset in StoreController.
												if (timeRemaining ==0)
												{
													fishEggCount++;
													StoreController.getInstance().restockTimeHashMap.put(vi.getName(), (long)vi.getReStockIn());
												}
												
												if(fishEggCount>0)
													reStockString = "In Stock: "+fishEggCount;
												else
													reStockString = "0 Available";
												
												
												// The countdown text replaces the stock text only
												// when stock is 0.
												if(lastFishEggDropTime!=-123 && fishEggCount ==0 && timeRemaining>0 && lastFishEggDropTime!=-123)
												{
													reStockString = "Restock in :";
													holder.reStockText1.setTextColor(Color.YELLOW);
													new GameUIManager().setTypeFace(holder.reStockText1);
														 // The cast applies to timeRemaining before the
														 // multiplication, so milliseconds are computed in
														 // int. This holds only up to 2,147,483 seconds.
														 String diff = TapFishUtil.getRemainingTimeWithoutSecondsforRestockTimer((int) timeRemaining*1000);
														 reStockString = reStockString+diff;
												}
											}
											else
											{
												holder.reStockText1.setTextColor(Color.YELLOW);
												new GameUIManager().setTypeFace(holder.reStockText1);
												holder.reStockText1.setText(reStockString);
											
											}
									
											// This runs on every path for limited-time fish, so
											// the text set here is the one shown.
											holder.reStockText1.setTextColor(Color.YELLOW);
											new GameUIManager().setTypeFace(holder.reStockText1);
											holder.reStockText1.setText(reStockString);
										
										}
									else
									{
										// Rows without a limited-time fish clear the text left
										// over from a recycled row.
										holder.reStockText1.setText("");
									}
									
									
									TextView text = new TextView(BaseActivity.getContext());
									text.setText(""+vi.getName());
									
									VgItemHashMap.put(holder.buyBtn, position);
						
					
					final int pos = position;
					final StoreVirtualItem tempVi=vi;
					// Only the row at position 0 reports to the tutorial. The "Shown" action waits
					// for a global layout, so the buy button has a size by then.
					if(pos==0)
					{
						HashMap<String, Object> data = new HashMap<String, Object>();
						data.put("VirtualItem", tempVi);
						TutorialController.getInstance().logTutorialActionOfType(
								TutorialUtil.kTutorialActionType.GreenSnapperListViewAboutToBeShown, data);
						
						ViewTreeObserver vto = holder.buyBtn.getViewTreeObserver();
						final ViewHolder finalHolder = holder;
						vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							
							@Override
							public void onGlobalLayout() {
								 HashMap<String, Object> params = new HashMap<String, Object>();
								 params.put("StoreDialog",storeDialog);
								 params.put("ClickListener",clickListener);
								 params.put("BuyButton",finalHolder.buyBtn);
								 params.put("VirtualItem", tempVi);
								 TutorialController.getInstance().logTutorialActionOfType(
			              		     TutorialUtil.kTutorialActionType.GreenSnapperListViewShown, params);
								 
								 ViewTreeObserver obs = finalHolder.buyBtn.getViewTreeObserver();
								 // The listener removes itself, so "Shown" is reported once per
								 // bind and not on every later layout pass.
								 obs.removeGlobalOnLayoutListener(this);
							}
						});
						
					}
					return convertView;
				}
				else{
					return null;
				}
				}
				return null;
			}	
			
			
			/**
			 * Mystery eggs only appear when the event version is 7. The active event is then cast
			 * to FolkloreEvent.
			 */
			private void displayMysteryEgg(final StoreVirtualItem fishVirtualItem, ViewHolder holder) {
				
				if(EventHandler.getInstance()!=null && EventHandler.getInstance().getEventVersion()==7)
				{
					// The egg id has the form "<store>_<category>_<visible id>". It must match the
					// event's mystery egg id exactly.
					String eventEggId = fishVirtualItem.getStoreVisibleId()+"_"+fishVirtualItem.getCategorVisibleId()+"_"+fishVirtualItem.getVisible_id();
					String mysteryEggId = ((FolkloreEvent)EventHandler.getInstance().getActiveEvent()).getMysteryEggId();
					if(eventEggId.equals(mysteryEggId))
					{
						String mysteryEggSpecialItemAttr = fishVirtualItem.getAttribute("_special_item_attributes");
						
						if(mysteryEggSpecialItemAttr==null || mysteryEggSpecialItemAttr.length()<=0)
						{
							return;
						}
						
						// "&#x0A;" entities are stripped before parsing. An attribute that becomes
						// empty shows nothing.
						mysteryEggSpecialItemAttr = mysteryEggSpecialItemAttr.replaceAll("&#x0A;", "");
						
						if(mysteryEggSpecialItemAttr==null || mysteryEggSpecialItemAttr.length()<=0)
						{
							return;
						}						
						
						MysteryFishHandler mysteryFish=new MysteryFishHandler();
						mysteryFish.parseData(mysteryEggSpecialItemAttr);						
						int count = mysteryFish.getRestockCount();
						int currentAvailable = mysteryFish.getAvailableStock(fishVirtualItem,mysteryFish.getRestockTime(),count);
						long timeToRestock = mysteryFish.getTimeToRestock(fishVirtualItem);
						// getRestockTime() is in minutes, so it is converted to seconds here. For
						// example, 30 becomes 1800.
						int restockTime = mysteryFish.getRestockTime()*60;
						// A negative time is moved forward by whole intervals. For example, -2500
						// becomes -700 and then 1100. The restock time must be positive when
						// timeToRestock is negative, or this loop never ends.
						while(timeToRestock<0)
						{
							timeToRestock+=restockTime;
						}						
						String text = currentAvailable+" Available";
						// The restock time is shown only while fewer than the restock count are
						// available and some time remains.
						if(currentAvailable<mysteryFish.getRestockCount() && timeToRestock>0)
							{
								text+="\nRestock in "+TapFishUtil.getRemainingTimeWithoutSecondsforRestockTimer(timeToRestock*1000);
							}
						holder.sellText.setText(text);
					}
					
				}				
			}
			
		}
	
	
}
