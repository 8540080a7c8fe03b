/*
 * Holds the game's shared constants: keys for saved preferences and item attributes, store and
 * category names, numeric codes for selected tools, fish states and tutorial steps, time spans,
 * count limits, file paths and SQL text fragments. The interface declares no methods, so its only
 * use is as a source of these values. Many numeric codes repeat across groups, so a code's meaning
 * depends on which group it is compared against.
 */
package com.zaldano.dreamfishseasons.common;

 /**
  * Every field in an interface is implicitly public static final, so the explicit modifiers on
  * some lines change nothing. Because these are compile-time constants, their values are copied
  * into each class that uses them, so changing one means recompiling those classes.
  */
 public interface FishGameConstants {

	 String ADS_BUY_PRICE = "ADS_BUY_PRICE";
	 String REMOVE_ADS_PRICE = "removeAdsBucks";
	 /**
	  * Most numeric codes are declared as byte, so each value must stay within -128 to 127 or the
	  * line no longer compiles.
	  */
	 byte BUY_ADS_BUCKS = 10;
	 byte ALGAE_EATER_CATEGORY_ID =7;
	 byte MYSTERY_CATEGORY_ID =1;
	 String MYSTERY_STRING = "? ? ?";
	 byte STORE_VISIBLE_ID = 2;
	 byte CATEGORY_VISIBLE_ID = 1;
	 byte MYSTERY_STORE_ID = 14;
	 final byte BREED_STORE_ID = 2;
	 /**
	  * CATEGORY_NAME through CATEGORY_LOCAL run from 2 to 6 with no gaps.
	  */
	 byte CATEGORY_NAME = 2;
	 byte CATEGORY_DESC = 3;
	 byte CATEGORY_ACTIVE = 4;
	 byte CATEGORY_NEW = 5;
	 byte CATEGORY_LOCAL = 6;
	 final byte BREED_CATEGORY_ID = 0;
	 String GOOGLE_CHECKOUT="GoogleCheckout";
	 byte FISH_BUCKS_SELECTED = 11;
	 int MYSTERY_BREED_TANK_LOCKED = 700;
	 int MYSTERY_BREED_TANK_UNLOCK = 701;
	 /**
	  * The default size of 1 sits midway between the 0.5 minimum and 1.5 maximum multipliers,
	  * leaving half a unit of range on each side.
	  */
	 float DF_DEFAULT_FISH_SIZE = 1f;
	 float DF_MIN_SIZE_MULTIPLIER_VALUE= 0.5f;
	 float DF_MAX_SIZE_MULTIPLIER_VALUE= 1.5f;
	 String DF_FISH_SIZE_VALUE = "fish_size_value";
	 public static final String DF_IS_USING_ASPECT_RATIO = "IS_USING_ASPECT_RATIO";
	 public static final boolean DF_IS_USING_ASPECT_RATIO_DEFAULT = false;
	 byte SPECIAL_ITEM_CLAM_SELECTED = 12;
 	 String FISHEGGS_STORE_NAME = "Fish Eggs";
	 String QUEST_STORE_NAME = "Quest";
	 String DECORATIONS_STORE_NAME = "Decorations";
	 String FOODBRICKS_STORE_NAME = "Food Bricks";
	 String ADMOB_STATUS = "ADMOB_STATUS";
	 String INAPP_PROMO = "INAPP_PROMO";
	 String CH_PROMO = "CH_PROMO";
	 String DEFAULT_FISH_NAME = "Green Snapper";
	 byte DEFAULT_FISH_STOREID = 5;
	 byte DEFAULT_FISH_CATEGORYID  =1 ;
	 /**
	  * 4*60*60 is computed as an int and then widened to long, giving 14400. That is four hours
	  * when read as seconds, the unit GameTimeObject stores.
	  */
	 long DEFAULT_FISH_ADULT_AGE= 4*60*60;
	 byte DEFAULT_FISH_ISBREEDABLE = 1;
	 byte BACKGROUND_VIRTUALITEMID = 28;
	 byte DEFAULT_FISH_VIRTUALITEMID = 1;
	 byte EVENT_BACKGROUND_VIRTUALITEMID = 34;
	 /**
	  * ID, POINTER_SELECTED, ALIVE and HATCHING all equal 0, so a byte holding 0 matches each of
	  * them; these codes only have meaning within their own group.
	  */
	 public byte ID = 0;
	 public byte POINTER_SELECTED = 0;
	 byte FEED_SELECTED = 1;
	 byte FEEDING = 2;
	 byte FOODBRICK_FEEDING = 4;
	 /**
	  * FISH_EGG_SELECTED and FEEDING are both 2, and STORE_SELECTED, FOODBRICK_FEEDING and
	  * CATEGORY_ACTIVE are all 4, so comparing one byte against both members of such a pair cannot
	  * tell them apart.
	  */
	 public byte FISH_EGG_SELECTED = 2;
	 public byte LOVE_SELECTED = 6;
	 byte SELL_SELECTED = 5;
	 byte STORE_SELECTED = 4;
	 byte BREED_SELECTED = 3;
	 byte TROPHY_SELECTED = 8;
	 byte COINS_SELECTED = 10;
	 /**
	  * CLEAN_SELECTED is a short while its neighbours are bytes; comparisons with == still work
	  * because both sides are promoted to int.
	  */
	 short CLEAN_SELECTED = 7;
	 byte IS_ACTIVE = 8;
	 public byte POSITION = 9;
	 byte NAME = 3;
	 byte INCREASE_HAPPINESS = 3;
	 public byte HUNGRY  = 1;
	 public byte ALIVE = 0;
	 // Welcome Screen Preferences
	 String IS_WELCOME_SCREEN_SHOWN = "iswelcomescreenshown";
	 /**
	  * The life states run HATCHING 0, MOVING 1, DEAD 2, DEAD_FLOATING 3. HUNGRY above also equals
	  * 1, the same as MOVING.
	  */
	 byte MOVING = 1;
	 byte HATCHING = 0;
	 byte DEAD = 2;
	 byte DEAD_FLOATING = 3;
	 /**
	  * 60*60*70 gives 252000, which is 70 hours in seconds. HUNGRY_TIME and MAXIMUM_HUNGRY_TIME
	  * both come to 79200, or 22 hours, with the factors written in a different order.
	  */
	 int DEAD_TIME =  60 * 60 * 70;
	 public int HUNGRY_TIME =  60 * 60 * 22;
	 public String EMPTY_STRING = "";
	 String FORWARD_SLASH = "/";

	 public int MAXIMUM_HUNGRY_TIME = 22 * 60 * 60;
	 /**
	  * 3*60*60 gives 10800, three hours in seconds.
	  */
	 public int TIME_BETWEEN_LOVE = 3 * 60 * 60;
	 String IS_SPRITE_SHEEET_ANIMATION = "_sprite_sheet_animation";
	 public byte MAX_SMILEY_TIME = 5;
	 byte REPEAT_TRICK_AFTER_DURATION = 20;
	 public static byte SHOWING_TRICK = 5;
	  String NUMBER_1="1";
	  String NUMBER_2="2";
	  String NUMBER_3="3";
	  String NUMBER_OF_TRICK_FRAMES = "_no_of_trick_frames";
	  String TRICK_FISH_FRAME_OFFSET = "_frames_offsets";
	 public  String NUMBER_0="0";
	 String IS_TRAINABLE = "_is_trainable";
	 String TRICK_FRAMES_RATE = "_tricks_frame_rate";
	 String IS_REPEL = "_repel_fish";
	 String DOT_PNG = ".png";
	 String drawable = "drawable";
	 String status = "status";
	 String specialfish = "specialfish";
	 String TRAINING_EVENT_STORE_NAME = "TrianingEvent";
	 String TRAINING_EVENT_SEGMENTATION_ADDED = "TRAINING_EVENT_SEGMENTATION_ADDED";
	 String TRAINING_EVENT_TANK_TIME = "_trainingevent_tank_time";
	 String TRAINING_EVENT_SPEED_UP_COST = "_trainingevent_speed_up_costs";
	 String TRAINING_EVENT_INITIAL_BREED_COST = "_trainingevent_initial_breed_costs";

	 String SPECIALITEMS_STORE_NAME = "SpecialItem";
	 /**
	  * SPECIALITEMS_STORE_NAME and SPECIAL_ITEMS_STORE hold the same text, so either one matches
	  * the same store string.
	  */
	 String SPECIAL_ITEMS_STORE = "SpecialItem";
	 String SPIN_2_WIN_STORE_NAME = "Spin2Win";
	 String BREED_STORE_UPDATED = "BREED_STORE_UPDATED";
	 String MYSTERY_LAB_STORE_NAME = "MysteryLab";
	 String JACKPOTSPIN_STORE_NAME = "JackpotSpin";
	 public final String BREEDED_STORE_NAME = "Breeded";
	 String LANGUAGES_STORE_NAME = "LanguageResources";
	 String EVENT_1_STORE_NAME = "Events";
	 String BREEDING_EVENT_STORE_NAME = "BreedingEvent";
	 String BACKGROUNDS_STORE_NAME = "Backgrounds";
	 String BREEDING_LAB_STORE_NAME = "BreedingLab";
	 String PLANT_STORE_NAME = "Plant";
	 String userGmailAccount = "userGmailAccount";
	  String DEEP_DIVE_STARTED_FIRST_TIME = "DEEP_DIVE_STARTED_FIRST_TIME";
	  byte BACKGROUND_STOREID = 1;
	  byte BACKGROUND_CATEGORYID = 8;
	 String BOOKMARK = "BOOKMARK";
	 String FRIEND = "FRIEND";
	 byte MAXIMUM_FOODBRICK_COUNT = 1;
	 /**
	  * 3*(30*24) evaluates to 2160; unlike the spans above, it has no 60*60 factor.
	  */
	 int WELCOME_BACK_TIME = 3 * (30 * 24);
	 /**
	  * These limits are stored as byte and so cap at 127; the value 100 for friends and bookmarks
	  * still fits, but raising any of them past 127 means changing the type.
	  */
	 byte MAXIMUM_FISH_COUNT = 50;
	 byte MAXIMUM_PLANT_COUNT = 50;
	 byte MAXIMUM_DECORATION_COUNT = 50;
	 byte MAXIMUM_FRIENDS = 100;
	 byte MAXIMUM_BOOKMARKS = 100;
	 short MAXIMUM_DISTINCT_FISH = 25;
	 byte MAXIMUM_DISTINCT_DECORATION = 12;
	 byte MAXIMUM_DISTINCT_PLANT  = 13;
	 String ON = "on";
	 /**
	  * TRUE is capitalised and _TRUE is not. String.equals is case-sensitive, so compare against
	  * the one whose case matches the stored text, or use equalsIgnoreCase.
	  */
	 String TRUE = "True";
	 String _TRUE = "true";

	 String BUCKS = "bucks";
	 String COINS = "coins";

	 byte SYSTEM_TIME_MODE = 1;
	 byte SERVER_TIME_MODE = 2;

	 /**
	  * The disperse rectangle is 200 by 200 and the food rectangle 250 by 250; as shorts, sizes up
	  * to 32767 fit.
	  */
	 public final short DISPERSE_RECT_WIDTH = 200;
	 public final short DISPERSE_RECT_HEIGHT = 200;
	 public final short FOOD_RECT_WIDTH = 250;
	 public final short FOOD_RECT_HEIGHT = 250;
	 String CAN_GENERATE_MULTIPLE_OFFSPRINGS = "_generates_multiple_offsprings";

	 String INAPP_SERVER_COINS_ON_CONNECT = "INAPP_SERVER_COINS_ON_CONNECT";
	 String INAPP_SERVER_BUCKS_ON_CONNECT = "INAPP_SERVER_BUCKS_ON_CONNECT";
	 String ONE_UNDERSCORE ="_";
	 String COMMA = ",";

	 String ONE_SPACE = " ";

	 String SRC = "src";

	 byte TOTAL_DIRT_PARTICLES = 63;

	 /**
	  * 36*60*60 gives 129600, 36 hours in seconds, computed as an int and widened to long.
	  */
	 long TIME_BETWEEN_DIRT = 36 * 60 * 60;

	 String SELECTED_TANK_ID = "selected_tank_id";

	 String FLURRY_APPID = "YOUR_FLURRY_APP_ID";
	 String FLURRY_EVENT_ADD_FRIEND = "FLURRY_EVENT_ADD_FRIEND";
	 String FLURRY_EVENT_BOOKMARK_NEIGHBOR = "FLURRY_EVENT_BOOKMARK_NEIGHBOR";
	 String FLURRY_EVENT_BREED_FISH = "FLURRY_EVENT_BREED_FISH";
	 String FLURRY_EVENT_BUY_VG_BUCKS_GOOGLE = "FLURRY_EVENT_BUY_VG_BUCKS_GOOGLE";
	 String FLURRY_EVENT_BUY_VG_BUCKS_GOOGLE_INAPP = "FLURRY_EVENT_BUY_VG_BUCKS_GOOGLE_INAPP";
	 String FLURRY_EVENT_BUY_VG_BUCKS_PAYPAL = "FLURRY_EVENT_BUY_VG_BUCKS_PAYPAL";
	 String FLURRY_EVENT_BUY_VG_COINS = "FLURRY_EVENT_BUY_VG_COINS";
	 String FLURRY_EVENT_BUY_VG_COINS_GOOGLE = "FLURRY_EVENT_BUY_VG_COINS_GOOGLE";
	 String FLURRY_EVENT_BUY_VG_COINS_GOOGLE_INAPP = "FLURRY_EVENT_BUY_VG_COINS_GOOGLE_INAPP";
	 String FLURRY_EVENT_BUY_VG_COINS_PAYPAL = "FLURRY_EVENT_BUY_VG_COINS_PAYPAL";
	 String FLURRY_EVENT_BUY_VIRTUAL_GOOD = "FLURRY_EVENT_BUY_VIRTUAL_GOOD";
	 String FLURRY_EVENT_SETTING_WALLPAPER = "FLURRY_EVENT_SETTING_WALLPAPER";
	 String FLURRY_EVENT_VISIT_BOOKMARKED_NEIGHBOR = "FLURRY_EVENT_VISIT_BOOKMARKED_NEIGHBOR";
	 String FLURRY_EVENT_VISIT_FRIEND = "FLURRY_EVENT_VISIT_FRIEND";
	 String FLURRY_EVENT_VISIT_NEIGHBOR = "FLURRY_EVENT_VISIT_NEIGHBOR";

	 String TAP_FISH_DEVICE_PREFERENCES = "TFDevicePreferences";
	 String TAP_FISH_TUTORIAL_COMPLETED = "tutorialcompleted";
	 String TAP_FISH_FOLKLORE_TUTORIAL_COMPLETED = "folkloretutorialcompleted";
	 String TAP_FISH_MUSIC = "music";
	 String TAP_FISH_ABOUT_FEEDBACK = "tapfishaboutfeedback";
	 String YES = "yes";
	 String NO = "no";

	 byte TUTORIAL_STEP_SELECT_CLEAN = 0;
	 byte TUTORIAL_STEP_CLEAN_ALGEA = 1;
	 byte TUTORIAL_STEP_SELECT_EGG = 2;
	 byte TUTORIAL_STEP_DROP_EGG = 3;
	 byte TUTORIAL_STEP_CLOSE_STORE = 4;
	 byte TUTORIAL_STEP_SELECT_FOOD = 5;
	 byte TUTORIAL_STEP_FEED_FISH = 6;
	 byte TUTORIAL_STEP_SELL_FISH = 7;
	 byte TUTORIAL_STEP_CONGRATS = 8;

	 byte STORE_DEVICES = 16;
	 byte STORE_THUMB_INDEX = 12;
	 byte STORE_ZIP_INDEX = 13;
	 /**
	  * 3*24*60*60 gives 259200, three days in seconds, well under the int limit.
	  */
	 int TIME_BETWEEN_BREED = 3*24*60 * 60;
	 String _animationsetcount = "_animationsetcount";
	 String _animateable = "_animateable";
	 String _USD = "default_USD";
	 String _inapp = "default_inapp";
	 String _special_item_attribute = "_special_item_attributes";
	 String _limitedtime_item_attribute = "_limitedtime_item_attributes";
	 String _showerable = "_isshowerable";
	 String _islimitedtimefish = "_islimitedtimefish";
	 String _timetobreed = "_timetobreed";
	 String _timetoadulthood = "_timetoadulthood";
	 String _foodbricktime = "_foodbricktime";
	 String _canbebreeded = "_canbebreeded";
	 String _rewardpoints = "_rewardpoints";
	 String _bonuspoints = "_bonuspoint";
	 String _happiness = "_happiness";
	 String _XP = "_xp";
	 String _parentx = "_parentx";
	 String _parenty = "_parenty";
	 String s_ = "s_";
	 String l_ = "l_";
	 String _fishbuyxps = "_fish_buy_xp";

	 String TANK_SHOWER_ = "tank_shower_";

	 String _sub_attributes = "sub_attributes";
	 String _is_premium = "_is_premium";
	 String _fishbucks = "default_fishbucks";
	 String _coins = "default_coins";
	 String _levelrequired = "_levelrequired";
	 String TANK_SHOWER_ITEM = "tank_shower_item";
	 String SHOWER_ENABLED_ALL = "shower_enabled_all";
	 String SHOWER_ITEM_BOUGHT = "shower_item_bought";
	 
	 String INVITIE_UI_SHOWN_LEVEL = "invite_level_";
	 /**
	  * The two request codes, 1000 and 2000, are distinct, so a handler that receives one can tell
	  * which request it answers.
	  */
	 int PAYPAL_REQUEST_CODE = 1000;
	 int WALLPAPER_REQUEST_CODE = 2000;
	 String INAPP_COINS_ADDED_ON_CONNECT = "INAPP_COINS_ADDED_ON_CONNECT";
	 String INAPP_BUCKS_ADDED_ON_CONNECT = "INAPP_BUCKS_ADDED_ON_CONNECT";

	 /**
	  * INAPP_PAYPAL and INAPP_TYPE_PAYPAL hold the same text, so either matches a stored value of
	  * paypal.
	  */
	 String INAPP_PAYPAL = "paypal";
	 String INAPP_GOOGLECHECKOUT = "googlecheckout";
	 String INAPP_TYPE_PAYPAL = "paypal";
	 String INAPP_TYPE_GOOGLE_INAPP = "googleinapp";

	 String ADMOB_DURATION = "ADMOB_DURATION";
	  String INVITE_OTHERS_USER_MESSAGE = "InviteOthers";

	  int NEIGHBOR_MAXIMUM_OPERATION_COUNT = 10;
	  String NEIGHBOR_TOTAL_OPERATION_COUNT = "NEIGHBOR_TOTAL_OPERATION_COUNT";
	  String NEIGHBOR_TOTAL_OPERATION_DONE_TIME = "NEIGHBOR_TOTAL_OPERATION_DONE_TIME";
	  /**
	   * 2*60*60 gives 7200, two hours in seconds.
	   */
	  long NEIGHBOR_TIME_BETWEEN_VISITS = 2 * 60 * 60;
	  String NEIGHBOR_LAST_VISIT = "NEIGHBOR_LAST_VISIT";
	 String NEIGHBOR_BUCKS = "NEIGHBOR_BUCKS";
	 /**
	  * The path ends with a slash, so a file name can be appended directly; the restore paths
	  * below follow the same form.
	  */
	 String NEIGHBOUR_DOWNLOAD_PATH = "data/data/com.zaldano.dreamfishseasons/download/neighbor/";
	 byte NEIGHBOUR_SELECTED  = 9;
	  String VISITING_FISH_FROM_STORE = "VISITING_FISH_FROM_STORE";
	  String VISITING_FISH_FROM_FISH_EGGS = "VISITING_FISH_FROM_FISH_EGGS";
	  String NEIGHBOR_INAPP_BUCKS_ADDED = "NEIGHBOR_INAPP_BUCKS_ADDED";
	  String NEIGHBOR_COINS = "NEIGHBOR_COINS";
	  String NEIGHBOR_INAPP_COINS_ADDED = "NEIGHBOR_INAPP_COINS_ADDED";
	  String NEIGHBOR_XPS = "NEIGHBOR_XPS";
	  String OFFERS_BUCKS_ADDED_ON_CONNECT = "OFFERS_BUCKS_ADDED_ON_CONNECT";
	 String OFFERS_COINS_ADDED_ON_CONNECT = "OFFERS_COINS_ADDED_ON_CONNECT";

	 /**
	  * FishMaxStock and ClamMaxStock share the key Max_stock, and both restock names share
	  * Re_Stock_After, so fish and clam values are read under identical key text.
	  */
	 String FishMaxStock = "Max_stock";
	 String FishReStockAfter = "Re_Stock_After";
	 String ClamMaxStock = "Max_stock";
	 String ClamReStockAfter = "Re_Stock_After";

	 String Fish_Evolve_Time = "Evolve_Time";

	 String TAPJOY_REQUEST_SENT = "TAPJOY_REQUEST_SENT";

	 String PENDING = "PENDING";
	 String ready = "READY";

	 public String default_ = "default";
	 String r = "r";
	 String position_x = "position_x";
	 String position_y = "position_y";
	 String timetoadult = "timetoadult";
	 String width = "width";
	 String height = "height";
	 String selected = "selected";
	 String total_uses = "total_uses";
	 String store = "store";
	 String sourcename = "sourcename";
	 String adultsellprice = "adultsellprice";
	 String trophyrequired = "trophyrequired";

	 String IS_XYPOSITIONS_SCALED = "isXYPositionsScaled";
	 String CURRENCY_STORE_NAME = "Currency";
	 String RESTORE_COUNT = "RESTORE_COUNT";
	 String IS_QA_USER_ENABLED = "IS_QA_USER_ENABLED";
	 String IS_SUPER_USER_ENABLED = "IS_SUPER_USER_ENABLED";
	 String IS_USER_MODE_SELECTED = "IS_USER_MODE_SELECTED";
	 String SUPER_USER_ADDED = "SUPER_USER_ADDED";
	 String QA_PLAY_MODE = "QA_PLAY_MODE";
	 String EVENTONE_SEGMENTATION_ADDED = "EVENTONE_SEGMENTATION_ADDED";
	 String EVENT_SEGMENTATION_ADDED = "NEW_EVENT_SEGMENTATION_ADDED";
	 String DIVE_EVENT_SEGMENTATION_ADDED = "DIVE_EVENT_SEGMENTATION_ADDED";
	 String Current_Local_Time = "currentLocalTime";
	 int DeepDiveEventVersion = 4;
	 String EventVersion = "EventVersion";
	 String DISABLED_PRESTITIALS_LIST = "DISABLED_PRESTITIALS_LIST";
	 String LAST_RESTORE_DATE_TIME = "LAST_RESTORE_DATE_TIME";
	 
	 //restore
	 String RESTORE_LOCATION = "data/data/com.zaldano.dreamfishseasons/databases/";
	 String RESTORE_DOWNLOAD_PATH = "data/data/com.zaldano.dreamfishseasons/download/restore/";
	 /**
	  * Two constants are declared on one line; each is still public static final.
	  */
	 String ERROR = "error", AVAILABLE = "AVAILABLE";
	 String NO_SPACE_LEFT_ERROR_CODE = "No space left on device";
	 /**
	  * OK and Ok differ only in case, so equals treats them as different strings.
	  */
	 String OK = "OK", Ok = "Ok", Cancel = "Cancel";
	 String BREEDED = "breeded";
	 /**
	  * The SQL fragments carry their own spaces so they can be joined by plain concatenation:
	  * dbSelectAll plus a table name plus dbWhere gives "select * from table where ".
	  * dbPrimaryKeyEqual has a leading space but none after the equals sign, so the key value
	  * follows it directly.
	  */
	 String dbWhere=" where ";
	 String dbAnd=" AND ";
	 String dbSelectAll="select * from ";
	 String dbInsertInto="insert into  ";
	 String dbDeleteFrom="delete from ";
	 String dbEndBracket=")";
	 String dbEqual=" = ";

	 String dbPrimaryKeyEqual=" primaryKey=";

	 String IS_GAME_PLAYED_FIRST_TIME = "isgameplayedfirsttime";
	 String IS_ALREADY_DOWNLOADED = "isAlreadyDownloaded";
	 String IS_BREEDABLEFISH_DOWNLOADED = "isBreedableFishDownloaded";

	 String TWO_SPACE = "  ";
	 String THREE_SPACE = "   ";
	 String BUY_ADS_FLAG = "BUY_ADS_FLAG";

	 String USER_MESSAGE_HASH = "user_message_hash";
	
}
