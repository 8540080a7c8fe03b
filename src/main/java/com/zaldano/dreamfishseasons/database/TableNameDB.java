/*
 * Declares only string constants and has no behaviour, so nothing is called and no call order
 * applies. The constants fall into three runs: a leading group of TABLE_ literals, a long run of
 * lower-case keys for individual row fields, and a final block of resource keys that runs to the
 * end. Because each field is a compile-time String constant, its literal is copied into every
 * class that reads it, so changing a value takes effect only once those classes are recompiled.
 * Several fields share one literal and several near-identical names hold different literals, so
 * any lookup must go by the value, never by the field name.
 */
package com.zaldano.dreamfishseasons.database;

/**
 * Every field of an interface is implicitly public, static and final. The written modifiers
 * therefore change nothing, and the later fields declared as plain public static String are
 * constants just the same. Equal constant literals are interned, so two fields holding the same
 * text are the same String object and compare equal even with ==.
 */
public interface TableNameDB {

	/**
	 * These three literals are opaque and follow no pattern that other fields in this file share.
	 * Nothing here derives them or checks them, so they can only be kept as written: any other
	 * text is simply a different key.
	 */
	public static final String USER_TABLE_ENCRYPTED_HASH_KEY = "4F5DFGHDDDD1E";
	public static final String USER_TABLE_ENCRYPTED = "FE8F8344D6D59";
	public static final String USER_TABLE_ENCRYPTED_VALUE = "62FE4FA1C682A5218812CCDB979FA";


	/**
	 * The table literals mix three styles: capitalised words such as User, lower camel case such
	 * as mysteryBreedTanks, and snake case, often with a tf_ prefix. A new name therefore can't be
	 * inferred from its neighbours and has to be copied exactly, letter case included, because
	 * Java string comparison is case-sensitive.
	 */
	public static final String TABLE_USER = "User";
	/**
	 * Unlike its neighbours, this literal holds a space and a digit. A separate resource key with
	 * the text default_tank_name is declared much further down. The two constants are independent,
	 * so editing one leaves the other unchanged.
	 */
	public static final String DEFAULT_TANK_NAME = "Tank 1";
	public static final String TABLE_FISH = "Fish";
	public static final String TABLE_FOODBRICK = "FoodBrick";
	public static final String TABLE_PLANT = "Plant";
	public static final String TABLE_TANK = "Tank";
	public static final String TABLE_INVENTORY = "Inventory";
	public static final String TABLE_DECORATION = "Decoration";
	public static final String TABLE_LEVEL = "Level";
	public static final String TABLE_FRIEND = "Friend";
	public static final String TABLE_BACKGROUND = "Background";
	/**
	 * The fl_ breeding constants further down hold this literal, and the mysteryBreedTanks and
	 * breedfish literals below, with fl_ prepended. That visible pairing survives only if both
	 * sides are changed together.
	 */
	public static final String TABLE_BREEDED_FISH = "BreededFish";
	public static final String TABLE_MYSTERY = "Mystery";
	public static final String TABLE_MYSTERY_BREED_TANKS = "mysteryBreedTanks";
	public static final String TABLE_CONNECT_LOG = "Connect_Log";
	public static final String TABLE_EXCEPTION_LOG = "Exception_Log";
	public static final String TABLE_PURCHASE_HISTORY = "PurchaseHistory";
	public static final String TABLE_INAPP_TRANSACTION_STATUS = "InAppTransactionStatus";
	/**
	 * The field name contains TF, but the literal has no tf_ prefix. Go by the literal when
	 * matching it.
	 */
	public static final String TABLE_TF_AMAZON_INAPP = "amazon_inapp_purchase";

	public static final String TABLE_BREED_FISH_TANKS= "breedfish";

	public static final String TABLE_TUTORIAL= "tf_tutorial_table";
	public static final String TABLE_TF_INAPP_NOTIFICATION = "tf_InApp_Notification_Details";
	/**
	 * This literal and the rewards table literal three lines down are both spelled with gifitng.
	 * Each must be reproduced exactly as written, since any other spelling is a different
	 * identifier.
	 */
	public static final String TABLE_MASS_GIFTING = "mass_gifitng_table";

	public static final String TABLE_ACTIVE_EVENT = "active_event_table";
	/**
	 * The field name contains a double underscore; the literal itself does not.
	 */
	public static final String TABLE_EVENT__GIFTING_REWARDS = "gifitng_rewards_table";

	/**
	 * These three logging literals drop the LOGGING_INAPP part of their field names and are plain
	 * PascalCase words, unlike TABLE_TF_INAPP_LOG directly after them. The GOOGELRESPONSE spelling
	 * in the next field name belongs to the name only; its literal reads GoogleResponse.
	 */
	public static final String TABLE_LOGGING_INAPP_USERACTION = "UserAction";
	public static final String TABLE_LOGGING_INAPP_INAPPNOTIFICATION = "InAppNotification";
	public static final String TABLE_LOGGING_INAPP_GOOGELRESPONSE = "GoogleResponse";
	public static final String TABLE_TF_INAPP_LOG="tf_InAppLog";

	/**
	 * This literal and TABLE_SPECIALITEMS below both end in _1, which is part of the identifier
	 * itself.
	 */
	public static final String TABLE_NEW_EVENT = "tf_new_event_1";

	public static final String TABLE_SPECIALITEMS = "tf_special_items_1";

	public static final String TABLE_EXTENDED_TROPHIES = "ExtendedTrophies";
	public static final String TABLE_FBCOMPETITION = "tf_facebook_competition";

	/**
	 * The literal is camel case, which sets it apart from the snake_case column keys around it.
	 */
	public static final String PRIMARY_KEY = "primaryKey";

	/**
	 * This literal equals the resource key coins declared near the end of the file, and USER_BUCKS
	 * likewise equals the resource key bucks. Because equal constants are interned, each pair is
	 * the same String object at runtime and can't be told apart by value.
	 */
	public static final String USER_COINS = "coins";
	/**
	 * Each of ten plain user keys (coins, bucks, experience, level, and the purchased, deducted
	 * and offer variants of coins and bucks) is declared directly before an _ENCRYPTION constant
	 * holding an opaque literal. The pairing rests on placement alone: nothing in this file links
	 * the two values.
	 */
	public static final String USER_COINS_ENCRYPTION = "D6824DD81B866";

	public static final String USER_BUCKS = "bucks";

	public static final String USER_BUCKS_ENCRYPTION = "861DD1EC4F831";

	public static final String USER_EXPERIENCE = "experience";

	public static final String USER_EXPERIENCE_ENCRYPTION = "1B4D6D59AA31A";

	public static final String USER_LEVEL = "level";

	public static final String USER_LEVEL_ENCRYPTION = "2C78466EFE8F1";

	public static final String USER_LAST_LOGIN_REWARD_TIME = "last_login_reward_time";

	public static final String USER_SELECTED_TANK_ID = "selected_tank_id";

	public static final String USER_LAST_VISITED = "last_visited";

	public static final String USER_GAME_DETAILS = "gamedetails";

	/**
	 * The purchased, deducted and offer keys repeat the coins-then-bucks layout of the first four
	 * user keys. Each one is followed by its own opaque partner, so adding another counter in the
	 * same style means adding two constants.
	 */
	public static final String USER_PURCHASED_COINS = "purchasedcoins";

	public static final String USER_PURCHASED_COINS_ENCRYPTION = "F49672FA72489";

	public static final String USER_PURCHASED_BUCKS = "purchasedbucks";

	public static final String USER_PURCHASED_BUCKS_ENCRYPTION = "24DECC9863DD2";

	public static final String USER_DEDUCTED_COINS = "deductedcoins";

	public static final String USER_DEDUCTED_COINS_ENCRYPTION = "3CA6FB94FF52E";

	public static final String USER_DEDUCTED_BUCKS = "deductedbucks";

	public static final String USER_DEDUCTED_BUCKS_ENCRYPTION = "D43F2114424F9";

	/**
	 * The field name says OFFERS, but the literal uses the singular offercoins, and offerbucks in
	 * the same way. Callers have to match the literal.
	 */
	public static final String USER_OFFERS_COINS = "offercoins";

	public static final String USER_OFFERS_COINS_ENCRYPTION = "CC3BF8343E798";

	public static final String USER_OFFERS_BUCKS = "offerbucks";

	public static final String USER_OFFERS_BUCKS_ENCRYPTION = "91445DF9C28F5";

	/**
	 * The literal is exactly invitationccceptcount, and that text is the key. A reader expecting
	 * another spelling would find no match.
	 */
	public static final String USER_INVITATION_COUNT = "invitationccceptcount";

	public static final String USER_DATABASE_VERSION = "database_version";

	public static final String TANK_LAST_CLEANED = "last_cleaned";

	public static final String TANK_LAST_TAPPED = "last_tapped";

	public static final String TANK_LAST_LOVED = "last_loved";

	public static final String TANK_ID = "tank_id";

	public static final String TANK_BACKGROUND = "background";
	public static final String TANK_TYPE = "tank_type";
	public static final String TANK_IS_LOCKED = "is_locked";
	public static final String TANK_SHOWER_ITEM = "shower_item";
	public static final String TANK_SHOWER_ITEM_CATEGORY = "shower_item_category";
	public static final String TANK_IS_SHOWER_ENABLE = "is_shower_enable";

	/**
	 * The fish_item_id and item_id literals are distinct keys, so a fish row's item and a generic
	 * item_id column are not interchangeable.
	 */
	public static final String FISH_ITEM_ID = "fish_item_id";

	public static final String FISH_BIRTH_TIME = "birth_time";

	/**
	 * INVENTORY_LAST_FED_TIME further down holds this same literal, last_fed_time. Any code that
	 * treats the two fields as different columns is still addressing one name.
	 */
	public static final String FISH_LAST_FED_TIME = "last_fed_time";

	public static final String ITEM_ID = "item_id";

	public static final String STORE_ID = "store_id";

	public static final String ANIMATION_COUNT = "animationcount";

	public static final String IS_ANIMATABLE = "isanimatable";

	public static final String FISH_IS_BREEDABLE = "is_breedable";

	public static final String EVOLVE_TIME_IN_MIN = "evolve_time_in_min";

	public static final String COUNT = "count";

	public static final String IS_EVOLVABLE = "is_evolvable";

	public static final String COUNT_IN_STORE = "count_in_store";

	public static final String MAX_STOCK = "max_stock";

	/**
	 * The literal inserts an underscore inside restock, giving re_stock_in, so it does not follow
	 * the field name's word split.
	 */
	public static final String RESTOCK_IN = "re_stock_in";

	public static final String PROBABILITY_FOR_TICKET = "probability_for_ticket";

	public static final String FISH_CHANCES = "fish_chances";

	public static final String TICKET_ASSIGNMENT_TIME = "ticket_assignment_time";

	public static final String FOODBRICK_CREATION_TIME = "creation_time";

	public static final String REMAINING_TIME = "remaining_time";

	/**
	 * The literal spells recieved, while DEVICE_RECEIVED_TIME below uses received. Each key has to
	 * be written exactly as its own literal shows.
	 */
	public static final String REQUEST_RECIEVED_TIME = "request_recieved_time";

	public static final String RESPONSE_SENT_TIME = "response_sent_time";

	public static final String DEVICE_SENT_TIME = "device_sent_time";

	public static final String DEVICE_RECEIVED_TIME = "device_received_time";

	public static final String UNUSED_REWARD_PRIMARY_KEY = "unused_reward_primary_key";

	// Movement keys used to know the movement of the entity from
	// one location to another wrt time

	public static final String POSITIONX = "positionx";

	/**
	 * Every axis gets its own key, in three X/Y pairs for position, destination and scale. A
	 * stored point therefore spans two keys, and renaming one of a pair without the other splits
	 * the coordinate.
	 */
	public static final String POSITIONY = "positiony";

	public static final String DIRECTION = "direction";

	public static final String DESTINATIONX = "destinationx";

	public static final String DESTINATIONY = "destinationy";

	public static final String SCALEDX = "scaledx";

	public static final String SCALEDY = "scaledy";

	public static final String Z_INDEX = "z_index";

	public static final String MAX_Z_INDEX = "max_z_index";

	public static final String NAME = "name";

	public static final String VALUE = "value";

	/**
	 * This literal starts with a capital S, while EVENT_STATE, EPISODE_STATE and the other state
	 * keys are all lower case.
	 */
	public static final String STATE = "State";

	public static final String LEVEL_TITLE = "title";

	public static final String LEVEL_REQUIRED_XP = "required_xp";

	public static final String LEVEL_REWARD_COINS = "reward_coins";

	public static final String LEVEL_REWARD_BUCKS = "reward_bucks";

	/**
	 * LEVEL_LID, TROPHY_ID and MYSTERY_ID use the short literals lid, tid and mid. The literal tid
	 * is also held by LOGGER_TRANSACTION_ID in the logger block.
	 */
	public static final String LEVEL_LID = "lid";

	public static final String TROPHY_ID = "tid";

	public static final String AWARDED = "awarded";

	public static final String MYSTERY_ID = "mid";

	public static final String SKIN = "skin";

	public static final String PRE_ADDED = "pre_added";

	public static final String IS_LOCAL = "local";

	public static final String SPECIALDECORATION = "is_special_decoration";

	public static final String LAST_DB_SAVE_TIME = "last_db_save_time";

	public static final String GIFT_TYPE = "g_type";

	public static final String GIFT_VALUE = "g_value";

	public static final String GIFT_ACKED = "acked";

	/**
	 * GIFT_CLAIMED and CLAIMED both hold claimed, so they are one key under two names.
	 */
	public static final String GIFT_CLAIMED = "claimed";

	public static final String CLAIMED = "claimed";

	public static final String CONSUMED = "consumed";

	public static final String COMPLETED = "completed";

	public static final String UNIQUE_GIFT_ID = "uniqueGiftId";

	/**
	 * This is the only literal in the column run written entirely in upper case, exactly matching
	 * its field name.
	 */
	public static final String CURRENT_TIER = "CURRENT_TIER";

	public static final String CATEGORY_ID = "category_id";

	public static final String REWARD_TYPE = "reward_type";

	public static final String REWARD_VALUE = "reward_value";

	public static final String TAPME_COUNTER = "tapme_counter";

	public static final String POPME_COUNTER = "popme_counter";

	/**
	 * The sender side has four keys (name, UDID, game, type) and the recipient side has three,
	 * with no recipient type. All are camel case with UDID in capitals.
	 */
	public static final String SENDER_NAME = "senderName";

	public static final String SENDER_UDID = "senderUDID";

	public static final String SENDER_GAME = "senderGame";

	public static final String SENDER_TYPE = "senderType";

	public static final String RECIPIENT_NAME = "recipientName";

	public static final String RECIPIENT_UDID = "recipientUDID";

	public static final String RECIPIENT_GAME = "recipientGame";

	public static final String CURRENT_EPISODE = "current_episode";

	public static final String TUTORIAL_STEPS = "tutorial_steps";

	/**
	 * This literal differs from SKIN above only by its capital letter. The type literal that
	 * follows is shared with no other field.
	 */
	public static final String FRIEND_SKIN = "Skin";
	public static final String FRIEND_TYPE = "type";

	public static final String BUBBLEZ_STORE_ID = "bubblez_store_id";
	public static final String BUBBLEZ_CAT_ID = "bubblez_cat_id";
	public static final String BUBBLEZ_ITEM_ID = "bubblez_item_id";

	public static final String RATE_APP_MESSAGE = "rate_app_message";

	/**
	 * Order ids appear under three spellings: OrderId here, order_id for IATS_ORDER_ID, and
	 * orderId for LOGGER_ORDER_ID. Likewise ProductId here differs only in case from the productId
	 * shared by AMAZON_PRODUCT_ID and LOGGER_PRODUCT_ID.
	 */
	public static final String ORDER_ID = "OrderId";
	public static final String PRODUCT_ID = "ProductId";
	/**
	 * The field name is spelled PUCHASE, but its literal is PurchaseTime. AMAZON_PURCHASE_TIME
	 * holds purchaseTime, which differs only in the first letter.
	 */
	public static final String PUCHASE_TIME = "PurchaseTime";
	public static final String SIGNATURE = "Signature";

	public static final String IS_PREPARED = "is_prepared";

	/**
	 * IATS_STATUS, AMAZON_STATUS and LOGGER_CURRENT_STATUS all hold the literal status.
	 */
	public static final String IATS_STATUS = "status";
	/**
	 * The name is singular, but the literal is the plural tokens.
	 */
	public static final String IATS_TOKEN = "tokens";
	public static final String IATS_ORDER_ID = "order_id";
	public static final String IATS_SKU = "sku";

	public static final String FRIEND_UDID = "udid";

	/**
	 * The literal is done, which has no textual link to the field name. Match on done.
	 */
	public static final String FRIEND_ENCRYPTED = "done";

	public static final String CUSTOM = "Custom";

	public static final String INVENTORY_INVENTORY_CREATED = "inventory_created";

	public static final String INVENTORY_OBJECT_CREATED = "object_created";

	public static final String INVENTORY_LAST_FED_TIME = "last_fed_time";

	/**
	 * The BREEDFISHTANK_ keys keep only their last word in the literal, so obj_id, row_id, time
	 * and price carry no breeding prefix. They can collide with same-named keys of other features
	 * if stored side by side.
	 */
	public static final String BREEDFISHTANK_OBJ_ID = "obj_id";

	public static final String BREEDFISHTANK_ROW_ID = "row_id";

	public static final String BREEDFISHTANK_AVIARY_STATUS = "aviary_status";

	public static final String BREEDFISHTANK_TIME = "time";

	public static final String BREEDFISHTANK_PRICE = "price";

	public static final String BREEDFISHTANK_PRICE_TYPE = "price_type";

	public static final String BREEDFISHTANK_IS_SPEEDUP_VALID = "is_speedup_valid";

	/**
	 * Three numbered fish id keys run from fish1_id to fish3_id. A fourth slot would need its own
	 * constant, since nothing here builds these names from a number.
	 */
	public static final String FISH1_ID = "fish1_id";

	public static final String FISH2_ID = "fish2_id";

	public static final String FISH3_ID = "fish3_id";

	/**
	 * EVENT_POINTS holds event_points, whereas the opaque-looking ENC_EVENT_POINTS further down
	 * holds an unrelated literal. POINTS is a third, separate key.
	 */
	public static final String EVENT_POINTS = "event_points";

	public static final String POINTS = "points";

	public static final String EVENT_REWARDS = "event_rewards";

	public static final String EVENT_UNCLAIMED_REWARDS = "event_unclaimed_rewards";

	public static final String EVENT_STATE = "event_state";

	public static final String EPISODE_ID = "episode_id";

	public static final String EPISODE_STATE = "episode_state";

	public static final String EVENT_GIFTING_DELAY = "event_gifting_delay";

	/**
	 * The literal event_status leaves out the refund and gifting words of the field name, and it
	 * is distinct from EVENT_STATE, whose literal is event_state.
	 */
	public static final String EVENT_REFUND_GIFTING_STATUS = "event_status";

	public static final String EVENT_END_TIME = "event_end_time";

	public static final String STORY_END_REWARDS = "story_end_rewards";

	/**
	 * TRAINING_EVENT_TUTORIAL_STATE in the training block holds the same literal, tutorial_state.
	 */
	public static final String EVENT_TUTORIAL_STATE = "tutorial_state";

	public static final String EVENT1_NAME = "event1_name";

	public static final String REWARD_ITEM_STORE_ID = "reward_item_store_id";

	public static final String REWARD_ITEM_CAT_ID = "reward_item_cat_id";

	public static final String REWARD_ITEM_VID = "reward_item_virtual_id";

	public static final String PROMOTION_ID = "promotion_id";

	public static final String PROMOTION_TYPE = "promotion_type";

	public static final String PROMOTION_STATE = "promotion_state";

	/**
	 * The literal is just percentage, shorter than the field name suggests.
	 */
	public static final String REFUNDED_USER_PERCENTAGE = "percentage";

	public static final String REFUNDED_ITEM_NAME = "refund_item_name";

	public static final String DOWNLOAD_PATH = "downloadpath";

	/**
	 * The literal uses the plural rewards, whereas the field name says REWARD.
	 */
	public static final String EVENT_REWARD_TIER_VERSION = "event_rewards_tier_version";

	public static final String EVENT_VERSION = "event_version";

	public static final String EVENT_NAME = "event_name";

	/**
	 * TRAINING_EVENT_ID holds this same literal, event_id. Likewise IS_COMPLETED below shares
	 * is_completed with TRAINING_EVENT_IS_COMPLETED.
	 */
	public static final String EVENT_ID = "event_id";

	/**
	 * The literal abbreviates to sr_number, which does not mirror SERIAL_NO.
	 */
	public static final String SERIAL_NO = "sr_number";

	public static final String ARTIFACT_ID = "artifact_id";

	public static final String COMPLETE_TYPE = "complete_type";

	public static final String IS_COMPLETED = "is_completed";


	public static final String MINI_GAME_ID = "mini_game_id";


	public static final String EVENT_INSTANCE_NO = "event_instance_no";

	public static final String TEMPRATURE_ADJUSTMENT = "temprature_adjustment";

	public static final String SEND_INVITE_DESCRIPTION = "send_invite_description";

	public static final String TUTORIAL_FISH_COUNT = "tutorial_fish_count";

	public static final String ACTION_SOURCE = "actionSource";

	/**
	 * The AMAZON_ keys are camel case. AMAZON_STATUS and AMAZON_PRODUCT_ID share their literals
	 * with keys from other groups, and AMAZON_REQUEST_ID uses reqId where LOGGER_REQUEST_ID uses
	 * requestId.
	 */
	public static final String AMAZON_PURCHASE_TIME = "purchaseTime";

	public static final String AMAZON_AMOUNT = "amount";

	public static final String AMAZON_CURRENCY_TYPE = "currencyType";

	public static final String AMAZON_STATUS = "status";

	public static final String AMAZON_PRODUCT_ID = "productId";

	public static final String AMAZON_UPDATED_TIME = "updatedTime";

	public static final String AMAZON_REQUEST_ID = "reqId";

	public static final String IS_CLAM_OPENED = "is_clam_opened";

	public static final String CLAM_START_TIME = "clam_start_time";

	public static final String VIRTUAL_ITEM_ID = "virtualitem_id";

	/**
	 * In each fl_ pair the trailing underscore is swapped between name and value. FLEVENT_STATE_
	 * holds fl_event_state with no trailing underscore, and FLEVENT_STATE holds fl_event_state_
	 * with one. Choose the field by the literal you need.
	 */
	public static final String FLEVENT_STATE_ = "fl_event_state";

	public static final String FLEVENT_TANK_ = "fl_event_tank";

	public static final String FLEVENT_FISH_ = "fl_event_fish";

	public static final String FLEVENT_DECORATION_ = "fl_event_decoration";

	public static final String FLEVENT_PLANT_ = "fl_event_plant";

	public static final String FLEVENT_FOODBRICK_ = "fl_event_foodbrick";

	public static final String FLEVENT_COLLECTED_ITEMS_ = "fl_event_collected_items";

	/**
	 * The field name says COLLECTION_STATE, but the literal ends in collection_rewards, and its
	 * partner FLEVENT_COLLECTION_STATE holds the same text plus an underscore.
	 */
	public static final String FLEVENT_COLLECTION_STATE_ = "fl_event_collection_rewards";

	public static final String FLEVENT_EPISODE_ = "fl_event_episode";

	public static final String FLEVENT_COLLECTED_ITEMS = "fl_event_collected_items_";

	/**
	 * These two literals begin with fl_special_items and leave out the word event, although their
	 * names start with FLEVENT. The underscore swap still applies.
	 */
	public static final String FLEVENT_SPECIAL_ITEMS = "fl_special_items_";

	public static final String FLEVENT_SPECIAL_ITEMS_ = "fl_special_items";

	public static final String FLEVENT_COLLECTION_STATE = "fl_event_collection_rewards_";

	public static final String FLEVENT_EPISODE = "fl_event_episode_";

	public static final String FLEVENT_STATE = "fl_event_state_";

	public static final String FLEVENT_TANK = "fl_event_tank_";

	public static final String FLEVENT_PLANT = "fl_event_plant_";

	public static final String FLEVENT_DECORATION = "fl_event_decoration_";

	public static final String FLEVENT_FOODBRICK = "fl_event_foodbrick_";

	public static final String FLEVENT_FISH = "fl_event_fish_";

	public static final String FL_SELECTED_TANK = "fl_selected_tank_";

	public static final String FL_SELECTED_TANK_ = "fl_selected_tank";

	public static final String IS_FREE_ITEM = "is_free_item";

	public static final String FREE_ADDED_ITEMS = "free_added_items";




	/**
	 * Twelve tutorial title keys run from 1 to 12 with no gap. Their literals are the lower-case
	 * field names, and df_tutorial_title_1 near the end holds the first of them with df_
	 * prepended.
	 */
	public static final String TUTORIAL_TITLE_1 = "tutorial_title_1";

	public static final String TUTORIAL_TITLE_2 = "tutorial_title_2";

	public static final String TUTORIAL_TITLE_3 = "tutorial_title_3";

	public static final String TUTORIAL_TITLE_4 = "tutorial_title_4";

	public static final String TUTORIAL_TITLE_5 = "tutorial_title_5";

	public static final String TUTORIAL_TITLE_6 = "tutorial_title_6";

	public static final String TUTORIAL_TITLE_7 = "tutorial_title_7";

	public static final String TUTORIAL_TITLE_8 = "tutorial_title_8";

	public static final String TUTORIAL_TITLE_9 = "tutorial_title_9";

	public static final String TUTORIAL_TITLE_10 = "tutorial_title_10";

	public static final String TUTORIAL_TITLE_11 = "tutorial_title_11";

	public static final String TUTORIAL_TITLE_12 = "tutorial_title_12";

	/**
	 * This table literal sits among column keys rather than with the TABLE_ group at the top.
	 */
	public static final String TABLE_PROMOTIONS="tf_promotions";

	/**
	 * This pair also follows the swap: FL_MINI_GAME_STATE ends its literal with an underscore, and
	 * FL_MINI_GAME_STATE_ does not.
	 */
	public static final String FL_MINI_GAME_STATE = "fl_mini_game_state_";

	public static final String FL_MINI_GAME_STATE_ = "fl_mini_game_state";

	public static final String HAPPINESS_VISIT_FREQUENCY = "happiness_visit_frequency";

	public static final String SHOW_OPEN_ME_POP_UP = "show_open_me_pop_up";

	/**
	 * Despite the FL_ prefix in these names, the completed_count and event_gift_tank_id literals
	 * have no fl_ prefix. The underscore still swaps between each pair, and the field name's
	 * COMPELETED spelling does not appear in the literal.
	 */
	public static final String FL_COMPELETED_COUNT_ = "completed_count";

	public static final String FL_COMPELETED_COUNT = "completed_count_";

	public static final String FL_EVENT_GIFT_TANK_ID_ = "event_gift_tank_id";

	public static final String FL_EVENT_GIFT_TANK_ID = "event_gift_tank_id_";

	public static final String FL_EVENT_COMPLETION_DETAILS_ = "fl_event_completion_details";

	public static final String FL_EVENT_COMPLETION_DETAILS = "fl_event_completion_details_";

	/**
	 * The four training-event table literals use tf_training for this one and tf_train for the
	 * fish, reward and tanks tables.
	 */
	public static final String TABLE_TRAINING_EVENT = "tf_training_event";


	public static final String TABLE_TRAINING_EVENT_FISH = "tf_train_event_fish";

	public static final String TABLE_TRAINING_EVENT_REWARD = "tf_train_event_reward";

	public static final String TRAINING_EVENT_DB_ID = "dbid";

	public static final String TRAINING_EVENT_ID = "event_id";

	public static final String TRAINING_EVENT_FISH_ID = "fish_id";

	public static final String TRAINING_EVENT_IS_HIDDEN = "is_hidden";

	public static final String TRAINING_EVENT_IS_CLAIMED = "is_claimed";


	/**
	 * The literal splits the word as is_train_able.
	 */
	public static final String TRAINING_EVENT_IS_TRAINABLE = "is_train_able";

	public static final String TRAINING_EVENT_IS_COMPLETED = "is_completed";

	public static final String TRAINING_EVENT_TUTORIAL_STATE = "tutorial_state";


	public static final String TRAINING_EVENT_REWARD_TYPE = "reward_item_type";

	public static final String TRAINING_EVENT_REWARD_VALUE = "reward_item_value";

	public static final String TRAINING_EVENT_REWARD_FISH_ID_LIST = "reward_item_fish_id_list";

	public static final String TRAINING_EVENT_REQUIRED_NUMBER_OFF_SPRINGS = "required_number_offsprings";

	public static final String TABLE_TRAINING_EVENT_TANKS = "tf_train_event_tanks";


	public static final String LEADERBOARD_INFO = "leaderboard_info";

	public static final String EVENT_LEADERBOARD_VERSION = "event_leaderboard_version";

	/**
	 * The literal mixes case as lBFirstSuccessfulResponse, unlike the snake_case keys around it.
	 */
	public static final String IS_FIRST_TIME_SUCCESSFUL_RESPONSE = "lBFirstSuccessfulResponse";

	/**
	 * LAST_SUCCESS_SCORE and TEMP_LAST_SUCCESS_SCORE hold plain literals. The ENC_ fields below
	 * carry STORE, not SCORE, in their names, and their literals share no text with these.
	 */
	public static final String LAST_SUCCESS_SCORE = "last_success_score";

	public static final String TEMP_LAST_SUCCESS_SCORE = "temp_last_success_score";


	public static final String FBCOMPETITION_ID = "fbcompetition_eventId";
	public static final String FBCOMPETITION_NAME = "fb_competition_name";
	public static final String FBCOMPETITION_PHOTOID = "fbcompetition_photoId";
	public static final String FBCOMPETITION_PHOTOURL = "fbcompetition_photoUrl";



	/**
	 * The literal shares the fbcompetition_ prefix of the competition keys above, although the
	 * field name does not.
	 */
	public static final String FB_USERNAME = "fbcompetition_userName";

	/**
	 * Declared without final, yet fixed all the same because interface fields are implicitly
	 * final, so assigning to it elsewhere will not compile.
	 */
	public static String EVENT_IS_ACTIVE = "is_active";

	public static String TIME_STAMP = "timeStamp";

	public static String	LOGGER_HASH="hash";

	public static String	LOGGER_USER_INFO="userInfo";

	public static String	LOGGER_PRODUCT_VALUE ="pvalue";

	public static String	LOGGER_CURRENT_STATUS="status";

	public static String	LOGGER_DELETED="deleted";

	public static String	LOGGER_IS_REFUNDED="isrefunded";

	public static String	LOGGER_IS_DISCARDED="isDiscarded";

	public static String	LOGGER_NOTIFICATION_ID="notificationId";

	public static String	LOGGER_ACTION_TIME="actionTime";

	public static String	LOGGER_REQUEST_ID="requestId";

	public static String	LOGGER_RAW="raw";

	public static String	LOGGER_ORDER_ID="orderId";

	public static String	LOGGER_PRODUCT_ID="productId";

	/**
	 * LOGGER_TRANSACTION_ID holds tid, the same text as TROPHY_ID, while LOGGER_TRANSACATION_ID on
	 * the next field holds transactionId. The two names differ by one letter and point at
	 * different keys.
	 */
	public static String	LOGGER_TRANSACTION_ID="tid";

	public static String	LOGGER_TRANSACATION_ID="transactionId";

	public static String	LOGGER_EXCEPTION_TRACE="exceptionTrace";

	/**
	 * EXCEPTION_TIME and EXCEPTION_BODY are snake case, while LOGGER_EXCEPTION_TRACE just above is
	 * camel case.
	 */
	public static final String EXCEPTION_TIME = "exception_time";

	public static final String EXCEPTION_BODY = "exception_body";

	/* encrypt column name */

	public static String ENC_LAST_SUCCESS_STORE = "muhafiz1";

	/**
	 * The three ENC_ literals share one stem with the suffixes 1 to 3. They do not derive from the
	 * literals of the plain keys their names echo.
	 */
	public static String ENC_TEMP_LAST_SUCCESS_STORE = "muhafiz2";
	
	/**
	 * Declared between ENC_ fields, but it holds a plain readable literal like the column keys.
	 */
	public static String BREED_BUTTON_STATE = "breed_button_state";
	
	public static String ENC_EVENT_POINTS = "muhafiz3";


	/**
	 * This literal, is_shower_able, is a different key from TANK_IS_SHOWER_ENABLE, which holds
	 * is_shower_enable.
	 */
	public static final String IS_SHOWERABLE="is_shower_able";



	/* EVENT TABLE RELATEND COLUMN NAMES */


	public static final String EVENT_SPECIFIC_DATA = "event_specific_data";


	/**
	 * FL_QUEST_INFO_ below holds this literal with fl_ prepended, and FL_QUEST_INFO holds that
	 * text plus a trailing underscore.
	 */
	public static final String QUEST_INFO = "quest_info";

	public static final String QUEST_ID ="quest_id";

	public static final String QUEST_STATUS = "quest_status";


	public static final String COLLECTION_ID = "collection_id";


	public static String FL_QUEST_INFO = "fl_quest_info_";


	public static String FL_QUEST_INFO_ = "fl_quest_info";

	/**
	 * The breeding fl_ literals prepend fl_ to the breedfish, mysteryBreedTanks and BreededFish
	 * table literals, keeping their original letter case. Each comes in the usual pair with the
	 * trailing underscore swapped.
	 */
	public static String FL_BREED_FISH_TANKS = "fl_breedfish_";

	public static String FL_BREED_FISH_TANKS_ = "fl_breedfish";

	public static String FL_MYSTERY_BREED_TANKS = "fl_mysteryBreedTanks_";


	public static String FL_MYSTERY_BREED_TANKS_ = "fl_mysteryBreedTanks";


	/**
	 * This pair is declared underscore-named first, the reverse of the other fl_ pairs, but the
	 * swap still holds: FL_BREEDED_FISH_ holds fl_BreededFish, and FL_BREEDED_FISH holds
	 * fl_BreededFish_.
	 */
	public static String FL_BREEDED_FISH_ = "fl_BreededFish";

	public static String FL_BREEDED_FISH = "fl_BreededFish_";


	public static final String IS_BUBBLE_FISH = "is_bubble_fish";


	public static final String IS_DUMMY_FISH = "is_dummy_fish";

	public static final String IS_DANCING_FISH = "is_dancing_fish";


	// String resource keys

	public static final String about_feedback = "about_feedback";
	/**
	 * The resource-key block runs roughly alphabetically by field name. A key's identity is its
	 * literal, and several literals differ from their names, such as logout_msg holding msg_logout
	 * and invites holding invite, so lookups by field name would miss.
	 */
	public static final String about_mainmessage = "about_mainmessage";
	public static final String about_restoregame = "about_restoregame";
	public static final String about_tap_fish = "about_tap_fish";
	public static final String acceptInviteSubmitError = "accept_invite_submiterror";
	public static final String add_friends = "add_friends";
	public static final String adjust_size_dialogue_message = "adjust_size_dialogue_message";
	public static final String ads_removal_failed = "ads_removal_failed_try_again";
	public static final String ads_removed_from_your_game = "ads_removed_from_your_game";
	public static final String adult_in = "adult_in";
	public static final String already_user_name = "already_user_name";
	public static final String app_name = "app_name";
	public static final String available = "available";
	public static final String background_name = "background_name";
	public static final String billing_response_billing_unavailable = "billing_response_billing_unavailable";
	public static final String billing_response_developer_error = "billing_response_developer_error";
	public static final String billing_response_error = "billing_response_error";
	public static final String billing_response_item_already_owned = "billing_response_item_already_owned";
	public static final String billing_response_item_not_owned = "billing_response_item_not_owned";
	public static final String billing_response_item_unavailable = "billing_response_item_unavailable";
	public static final String billing_response_user_canceled = "billing_response_user_canceled";
	public static final String bonus_package_description = "bonus_package_description";
	public static final String breed = "breed";
	public static final String breed_mystry_lab_pushnotification_desc = "breed_mystry_lab_pushnotification_desc";
	public static final String breed_pushnotification_desc = "breed_pushnotification_desc";
	public static final String breed_pushnotification_title = "breed_pushnotification_title";
	public static final String breeding_popup_cost_info = "breeding_popup_cost_info";
	public static final String breeding_popup_error_message_bucks = "breeding_popup_error_message_bucks";
	public static final String breeding_popup_error_message_coins = "breeding_popup_error_message_coins";
	public static final String breeding_popup_info_1 = "breeding_popup_info_1";
	public static final String breeding_popup_reset_tank = "breeding_popup_reset_tank";
	public static final String bubble_event_pop_notification = "bubble_event_pop_notification";
	/**
	 * The literal swaps fish for event and spells wellcome in lower case, and the next field
	 * follows the same pattern, so neither can be rebuilt from its field name.
	 */
	public static final String bubble_fish_welcome_Message = "bubble_event_wellcome_message";
	public static final String bubble_fish_welcome_back_Message = "bubble_event_wellcome_back_message";
	public static final String bubbleevent_tankfull_msg = "bubbleevent_tankfull_msg";
	public static final String bucks = "bucks";
	public static final String bucks_buy = "bucks_buy";
	/**
	 * This literal, coins_dot and fish_column include a period or colon. Those characters are part
	 * of the key.
	 */
	public static final String bucks_dot = "bucks.";
	public static final String bucks_fishbucks = "bucks_fishbucks";
	public static final String bucks_heading = "bucks_heading";
	public static final String bucks_questionmark = "bucks_questionmark";
	public static final String buy = "buy";
	public static final String buy_fish_bucks = "buy_fish_bucks";
	public static final String buy_fish_coins = "buy_fish_coins";
	public static final String cancel = "cancel";
	public static final String cannot_add_friend_header = "cannot_add_friend_header";
	public static final String cannot_set_user_name_header = "cannot_set_user_name_header";
	public static final String cant_add_more_than = "cant_add_more_than";
	public static final String change = "change";
	public static final String characters_must_length = "characters_must_length";
	public static final String checking_availability = "checking_availability";
	public static final String clean = "clean";
	public static final String click_here = "click_here";
	public static final String close = "close";
	public static final String coins = "coins";
	public static final String coins_dot = "coins.";
	public static final String congratulations_you_have_earned = "congratulations_you_have_earned";
	public static final String connected_to_internet_to_play_tapfish = "connected_to_internet_to_play_tapfish";
	public static final String corrupt_game_state_message = "corrupt_game_state_message";
	public static final String corrupt_game_state_title = "corrupt_game_state_title";
	public static final String current_snapshot_text = "current_snapshot_text";
	public static final String dailybonus = "dailybonus";
	public static final String day = "day";
	public static final String days = "days";
	public static final String deepdive_event_expire = "deepdive_event_expire";
	public static final String deepdive_free_superdive = "deepdive_free_superdive";
	public static final String default_tank_name = "default_tank_name";
	public static final String delete_user = "delete_user";
	public static final String delete_user_from_list = "delete_user_from_list";
	public static final String detail_popup_flip = "detail_popup_flip";
	public static final String detail_popup_selling_price = "detail_popup_selling_price";
	/**
	 * Each of the eleven df_ literals equals df_ plus another literal declared in this file.
	 * Examples are about_mainmessage and, among the column keys, rate_app_message. The two keys of
	 * each pair remain separate constants.
	 */
	public static final String df_about_mainmessage = "df_about_mainmessage";
	public static final String df_about_tap_fish = "df_about_tap_fish";
	public static final String df_app_name = "df_app_name";
	public static final String df_connected_to_internet_to_play_tapfish = "df_connected_to_internet_to_play_tapfish";
	public static final String df_first_time_welcome_screen = "df_first_time_welcome_screen";
	public static final String df_rate_app_message = "df_rate_app_message";
	public static final String df_send_your_feedbacks = "df_send_your_feedbacks";
	public static final String df_tap_fish_help = "df_tap_fish_help";
	public static final String df_tutorial_title_1 = "df_tutorial_title_1";
	public static final String df_tutorial_welcome_body = "df_tutorial_welcome_body";
	public static final String df_tutorial_welcome_title = "df_tutorial_welcome_title";
	public static final String dont_show_this_sponser = "dont_show_this_sponser";
	public static final String dots = "dots";
	public static final String downloading = "downloading";
	public static final String dreamfish_continue_wo_data_btn = "dreamfish_continue_wo_data_btn";
	public static final String dreamfish_restart_app_btn_msg = "dreamfish_restart_app_btn_msg";
	public static final String dreamfish_restore_btn_text = "dreamfish_restore_btn_text";
	public static final String dreamfish_restore_dialog_heading = "dreamfish_restore_dialog_heading";
	public static final String dreamfish_restore_dialog_msg = "dreamfish_restore_dialog_msg";
	public static final String dreamfish_restore_failed_msg = "dreamfish_restore_failed_msg";
	public static final String dreamfish_unexpected_err_while_copying_data = "dreamfish_unexpected_err_while_copying_data";
	public static final String dreamfish_zip_not_found = "dreamfish_zip_not_found";
	public static final String earn_free_fish_bucks = "earn_free_fish_bucks";
	/**
	 * The literal says for_user where the field name says to_user.
	 */
	public static final String enter_bookmark_name_to_user = "enter_bookmark_name_for_user";
	public static final String enter_friend_name = "enter_friend_name";
	public static final String enter_udid = "enter_udid";
	public static final String enter_valid_name = "enter_valid_name";
	public static final String enter_your_name = "enter_your_name";
	public static final String event1_tankfull_msg = "event1_tankfull_msg";
	/**
	 * The literal leaves out the mystry word that appears in the field name.
	 */
	public static final String event3_breed_mystry_lab_pushnotification_desc = "event3_breed_lab_pushnotification_desc";
	public static final String event_expiry_gifting_Message = "event_expiry_gifting_message";
	public static final String fail_restore_message = "fail_restore_message";
	public static final String fb_competition_participate_end_msg = "fb_competition_participate_end_msg";
	public static final String fb_competition_participate_end_title = "fb_competition_participate_end_title";
	public static final String fb_competition_rating_end_msg = "fb_competition_rating_end_msg";
	public static final String fb_competition_rating_end_title = "fb_competition_rating_end_title";
	public static final String fb_competition_rewards_tab_footer_msg = "fb_competition_rewards_tab_footer_msg";
	public static final String featured = "featured";
	public static final String finding_friend = "finding_friend";
	public static final String first_time_welcome_screen = "first_time_welcome_screen";
	public static final String fish_bucks_helping = "fish_bucks_and_helping_support_us";
	public static final String fish_bucks_purchased = "fish_bucks_purchased";
	public static final String fish_coins_helping = "fish_coins_and_helping_support_us";
	public static final String fish_coins_purchased = "fish_coins_purchased";
	public static final String fish_column = "fish:";
	public static final String fish_eggs = "fish_eggs";
	public static final String fish_popup_adult = "fish_popup_adult";
	public static final String fish_popup_adult_sell_price = "fish_popup_adult_sell_price";
	public static final String fish_popup_age = "fish_popup_age";
	public static final String fish_popup_baby = "fish_popup_baby";
	public static final String fish_popup_bred = "fish_popup_bred";
	public static final String fish_popup_breedable = "fish_popup_breedable";
	public static final String fish_popup_current_sell_price = "fish_popup_current_sell_price";
	public static final String fish_popup_happiness = "fish_popup_happiness";
	public static final String fish_popup_hunger = "fish_popup_hunger";
	public static final String fish_popup_hunger_hungry = "fish_popup_hunger_hungry";
	public static final String fish_popup_hunger_nothungry = "fish_popup_hunger_nothungry";
	public static final String fish_popup_hunger_starving = "fish_popup_hunger_starving";
	public static final String fish_popup_left = "fish_popup_left";
	public static final String fish_popup_ready_sell = "fish_popup_ready_sell";
	public static final String fish_popup_rename = "fish_popup_rename";
	public static final String fish_popup_teenager = "fish_popup_teenager";
	public static final String fish_popup_toddler = "fish_popup_toddler";
	public static final String fishbucks = "fishbucks";
	public static final String food = "food";
	public static final String foodbrick_exists = "foodbrick_exists";
	public static final String foodbrick_last_for = "foodbrick_last_for";
	public static final String foodbrick_popup_heading = "foodbrick_popup_heading";
	public static final String foodbrick_popup_less_than_a_min = "foodbrick_popup_less_than_a_min";
	public static final String foodbrick_popup_remaining_time_heading = "foodbrick_popup_remaining_time_heading";
	public static final String free = "free";
	/**
	 * The literal is snake case, free_bucks, unlike the camel-case field name, and the
	 * urlLoadError and acceptInviteSubmitError fields are split in the same way.
	 */
	public static final String freeBucks = "free_bucks";
	public static final String friend_list_updated = "friend_list_updated";
	public static final String friends = "friends";
	public static final String get_random_neighbor = "get_random_neighbor";
	public static final String grows_in = "grows_in";
	public static final String hour = "hour";
	public static final String hours = "hours";
	public static final String iabhelper_async_operation_failed = "iabhelper_async_operation_failed";
	public static final String iabhelper_bad_response = "iabhelper_bad_response";
	public static final String iabhelper_error_base = "iabhelper_error_base";
	public static final String iabhelper_missing_token = "iabhelper_missing_token";
	public static final String iabhelper_not_setup = "iabhelper_not_setup";
	public static final String iabhelper_remote_exception = "iabhelper_remote_exception";
	public static final String iabhelper_send_intent_failed = "iabhelper_send_intent_failed";
	public static final String iabhelper_unexpected_bundle_type = "iabhelper_unexpected_bundle_type";
	public static final String iabhelper_unknown_error = "iabhelper_unknown_error";
	public static final String iabhelper_unknown_purchase_response = "iabhelper_unknown_purchase_response";
	public static final String iabhelper_user_cancelled = "iabhelper_user_cancelled";
	public static final String iabhelper_verification_failed = "iabhelper_verification_failed";
	public static final String image_not_found = "image_not_found";
	public static final String inapp_sale_welcome_message = "inapp_sale_welcome_message";
	public static final String invalid_bookmark = "invalid_bookmark";
	public static final String invalid_entry = "invalid_entry";
	public static final String invalid_friend_name = "invalid_friend_name";
	/**
	 * The literal adds name, giving invalid_username.
	 */
	public static final String invalid_user = "invalid_username";
	public static final String inventory = "inventory";
	public static final String inventory1 = "inventory1";
	public static final String invite_accept_availed_msg = "invite_accept_availed_msg";
	public static final String invite_accept_availed_title = "invite_accept_availed_title";
	public static final String invite_error_msg = "invite_error_msg";
	public static final String invite_submit_failure = "invite_submit_failure";
	public static final String invite_submit_success = "invite_submit_success";
	public static final String invites = "invite";
	public static final String level_up = "level_up";
	public static final String loading_tank = "loading_tank";
	public static final String lock_tank_sell_decoration = "lock_tank_sell_decoration";
	public static final String lock_tank_sell_fish = "lock_tank_sell_fish";
	public static final String lock_tank_sell_plant = "lock_tank_sell_plant";
	public static final String login_after_3_hours = "login_after_3_hours";
	public static final String logout_msg = "msg_logout";
	public static final String love = "love";
	public static final String love_refused_no_fish = "love_refused_no_fish";
	public static final String love_rufused_no_alive_fish = "love_rufused_no_alive_fish";
	public static final String maximum_distinct_decoration_message = "maximum_distinct_decoration_message";
	public static final String maximum_distinct_fish_message = "maximum_distinct_fish_message";
	public static final String maximum_distinct_plant_message = "maximum_distinct_plant_message";
	public static final String message_cleaning_neighbor = "message_cleaning_neighbor";
	public static final String message_feed_fish = "message_feed_fish";
	public static final String message_feeding_neighbor = "message_feeding_neighbor";
	public static final String message_level_up = "message_level_up";
	public static final String message_loading_home = "message_loading_home";
	/**
	 * These four keys are declared in field-name order, so 11_30 comes before 1_5. The numbers
	 * belong to the literals only and are compared against nothing here.
	 */
	public static final String message_login_coins_earn_11_30 = "message_login_coins_earn_11_30";
	public static final String message_login_coins_earn_1_5 = "message_login_coins_earn_1_5";
	public static final String message_login_coins_earn_31 = "message_login_coins_earn_31";
	public static final String message_login_coins_earn_6_10 = "message_login_coins_earn_6_10";
	public static final String message_on_gifting_with_rewards = "message_on_gifting_with_rewards";
	public static final String message_on_gifting_without_rewards = "message_on_gifting_without_rewards";
	public static final String message_restore_game = "message_restore_game";
	public static final String message_restore_game_acquiring = "message_restore_game_acquiring";
	public static final String message_restore_game_parsing = "message_restore_game_parsing";
	public static final String message_tank_clean1 = "message_tank_clean1";
	public static final String message_tank_clean2 = "message_tank_clean2";
	public static final String message_tank_clean3 = "message_tank_clean3";
	public static final String message_tank_full = "message_tank_full";
	public static final String message_visiting_neighbor = "message_visiting_neighbor";
	public static final String message_visiting_neighbor_done = "message_visiting_neighbor_done";
	/**
	 * Both message_tank_full and messge_tank_full are declared, and they differ by one letter.
	 * They are two keys, not one.
	 */
	public static final String messge_tank_full = "messge_tank_full";
	public static final String minute = "minute";
	public static final String move = "move";
	public static final String move_to_tank = "move_to_tank";
	public static final String neighbor_popup_wait_message = "neighbor_popup_wait_message";
	public static final String news = "news";
	public static final String no = "no";
	public static final String no_breedable_buy_now = "no_breedable_buy_now";
	public static final String no_internet_connection = "no_internet_connection";
	public static final String no_limited_breedable_buy_now = "no_limited_breedable_buy_now";
	public static final String no_participation_dialog = "no_participation_dialog";
	public static final String no_space_left_header = "no_space_left_header";
	public static final String no_space_left_message = "no_space_left_message";
	public static final String not_enough_bucks = "not_enough_bucks";
	public static final String not_enough_coins = "not_enough_coins";
	public static final String not_enough_fishbucks = "not_enough_fishbucks";
	public static final String not_found = "not_found";
	public static final String offer_bucks_added = "offer_bucks_added";
	public static final String offer_coins_added = "offer_coins_added";
	public static final String ok = "ok";
	public static final String participation_desc_text = "participation_desc_text";
	public static final String participation_expiry_message = "participation_expiry_message";
	public static final String participation_note_text = "participation_note_text";
	/**
	 * The literal is play_on_FB, which adds a word and keeps FB in capitals.
	 */
	public static final String playFB = "play_on_FB";
	public static final String please_enter_valid_bookmark = "please_enter_valid_bookmark";
	public static final String pointer = "pointer";
	public static final String post_fb_message = "post_fb_message";
	public static final String price_forty_bucks = "price_forty_bucks";
	public static final String price_thousad_coins = "price_thousad_coins";
	public static final String prss_claim_bucks = "prss_claim_bucks";
	public static final String pushnotification_goal = "pushnotification_goal";
	public static final String rating_improvment_detail = "rating_improvment_detail";
	public static final String rating_start_time_message = "rating_start_time_message";
	public static final String remove = "remove";
	public static final String remove_ads = "remove_ads";
	public static final String rename_fish_heading = "rename_fish_heading";
	public static final String rename_tank_heading = "rename_tank_heading";
	public static final String restore = "restore";
	public static final String restore_illegal_game_state_on_server = "restore_illegal_game_state_on_server";
	public static final String retry = "retry";
	public static final String revive = "revive";
	public static final String revive_fish_flush_text = "revive_fish_flush_text";
	public static final String revive_fish_message = "revive_fish_message";
	public static final String revive_fish_revive_text = "revive_fish_revive_text";
	public static final String revive_friend_fish_confirmation = "revive_friend_fish_confirmation";
	public static final String revive_friend_fish_older_version = "revive_friend_fish_older_version";
	public static final String revive_friend_fish_option_finished = "revive_friend_fish_option_finished";
	public static final String revive_pannel_heading = "revive_pannel_heading";
	public static final String sell = "sell";
	public static final String sell_decoration_plant_msg_1 = "sell_decoration_plant_msg_1";
	public static final String sell_decoration_plant_msg_2 = "sell_decoration_plant_msg_2";
	public static final String sell_decoration_plant_msg_3 = "sell_decoration_plant_msg_3";
	public static final String sell_for = "sell_for";
	public static final String sell_popup_question_1_part1 = "sell_popup_question_1_part1";
	public static final String sell_popup_question_1_part2 = "sell_popup_question_1_part2";
	public static final String sell_popup_question_1_part3 = "sell_popup_question_1_part3";
	public static final String sell_popup_question_1_part4 = "sell_popup_question_1_part4";
	public static final String sell_popup_question_1_part5 = "sell_popup_question_1_part5";
	public static final String send_invite_description_fb = "send_invite_description_fb";
	public static final String send_invite_email_body = "send_invite_email_body";
	public static final String send_invite_email_body_fb_participate = "send_invite_email_body_fb_participate";
	public static final String send_invite_email_body_fb_rating = "send_invite_email_body_fb_rating";
	public static final String send_invite_email_title = "send_invite_email_title";
	public static final String send_invite_email_title_fb_participate = "send_invite_email_title_fb_participate";
	public static final String send_invite_email_title_fb_rating = "send_invite_email_title_fb_rating";
	public static final String send_invite_header_fb = "send_invite_header_fb";
	public static final String send_invite_help_url = "send_invite_help_url";
	public static final String send_invite_sms_app_open_error = "send_invite_sms_app_open_error";
	public static final String send_invite_sms_body = "send_invite_sms_body";
	public static final String send_invite_sms_body_fb_participate = "send_invite_sms_body_fb_participate";
	public static final String send_invite_sms_body_fb_rating = "send_invite_sms_body_fb_rating";
	public static final String send_your_feedbacks = "send_your_feedbacks";
	public static final String settings = "settings";
	public static final String skip = "skip";
	public static final String social = "social";
	public static final String speed_up = "speed_up";
	public static final String speedup_already_adult = "speedup_already_adult";
	public static final String speedup_notification_message = "speedup_notification_message";
	public static final String spintowin = "spintowin";
	public static final String store = "store";
	public static final String store_pannel_adult = "store_pannel_adult";
	public static final String store_pannel_sell = "store_pannel_sell";
	public static final String tank_love_done = "tank_love_done";
	public static final String tank_love_refused = "tank_love_refused";
	public static final String tank_new_tank_cost_message_1 = "tank_new_tank_cost_message_1";
	public static final String tank_new_tank_cost_message_2 = "tank_new_tank_cost_message_2";
	public static final String tank_new_tank_name = "tank_new_tank_name";
	public static final String tank_new_tank_not_enough_level_part1 = "tank_new_tank_not_enough_level_part1";
	public static final String tank_new_tank_not_enough_level_part2 = "tank_new_tank_not_enough_level_part2";
	public static final String tank_new_tank_not_enough_message = "tank_new_tank_not_enough_message";
	public static final String tank_sell_adult_fish_part1 = "tank_sell_adult_fish_part1";
	public static final String tank_sell_adult_fish_part2 = "tank_sell_adult_fish_part2";
	public static final String tank_sell_adult_fish_part3 = "tank_sell_adult_fish_part3";
	public static final String tank_sell_no_adult_fish = "tank_sell_no_adult_fish";
	public static final String tanks = "tanks";
	public static final String tap_fish_help = "tap_fish_help";
	/**
	 * The literal continues to thanks_for_purchasing, and is longer than the field name.
	 */
	public static final String thanks_for = "thanks_for_purchasing";
	public static final String thanks_for_supporting_us = "thanks_for_supporting_us";
	public static final String tips_improving_rating = "tips_improving_rating";
	public static final String training_event_breed_message_3 = "training_event_breed_message_3";
	public static final String training_event_breed_message_4 = "training_event_breed_message_4";
	public static final String training_event_breed_message_5 = "training_event_breed_message_5";
	public static final String training_event_breed_message_6 = "training_event_breed_message_6";
	public static final String training_event_intro_message_1 = "training_event_intro_message_1";
	public static final String training_event_intro_message_2 = "training_event_intro_message_2";
	public static final String training_event_tank_message_7 = "training_event_tank_message_7";
	public static final String training_event_tank_message_8 = "training_event_tank_message_8";
	public static final String training_event_tank_message_9 = "training_event_tank_message_9";
	public static final String trainingevent_speedup_already_hatched = "trainingevent_speedup_already_hatched";
	public static final String trophies = "trophies";
	public static final String trophy_unlocked = "trophy_unlocked";
	public static final String tutorial_breeding_complete = "tutorial_breeding_complete";
	public static final String tutorial_breeding_complete_btn = "tutorial_breeding_complete_btn";
	public static final String tutorial_breeding_speedup = "tutorial_breeding_speedup";
	public static final String tutorial_breeding_speedup_btn = "tutorial_breeding_speedup_btn";
	public static final String tutorial_breeding_speedup_cost = "tutorial_breeding_speedup_cost";
	public static final String tutorial_buying_complete = "tutorial_buying_complete";
	public static final String tutorial_buying_complete_btn = "tutorial_buying_complete_btn";
	public static final String tutorial_buying_tap = "tutorial_buying_tap";
	public static final String tutorial_buying_xp = "tutorial_buying_xp";
	public static final String tutorial_clean_complete_btn = "tutorial_clean_complete_btn";
	public static final String tutorial_clean_post_swipe = "tutorial_clean_post_swipe";
	public static final String tutorial_clean_swipe = "tutorial_clean_swipe";
	public static final String tutorial_cleantank_reward = "tutorial_cleantank_reward";
	public static final String tutorial_continue_btn = "tutorial_continue_btn";
	public static final String tutorial_exit_btn = "tutorial_exit_btn";
	public static final String tutorial_exit_message = "tutorial_exit_message";
	public static final String tutorial_feed_tap = "tutorial_feed_tap";
	public static final String tutorial_inf_complete = "tutorial_inf_complete";
	public static final String tutorial_inf_complete_btn = "tutorial_inf_complete_btn";
	public static final String tutorial_inf_xp = "tutorial_inf_xp";
	public static final String tutorial_love_complete = "tutorial_love_complete";
	public static final String tutorial_love_complete_btn = "tutorial_love_complete_btn";
	public static final String tutorial_love_xp = "tutorial_love_xp";
	public static final String tutorial_popup_continue = "tutorial_popup_continue";
	public static final String tutorial_popup_heading = "tutorial_popup_heading";
	public static final String tutorial_popup_message1 = "tutorial_popup_message1";
	public static final String tutorial_popup_message2 = "tutorial_popup_message2";
	public static final String tutorial_popup_message3 = "tutorial_popup_message3";
	public static final String tutorial_popup_message4 = "tutorial_popup_message4";
	public static final String tutorial_popup_message5 = "tutorial_popup_message5";
	public static final String tutorial_popup_message6 = "tutorial_popup_message6";
	public static final String tutorial_popup_message7 = "tutorial_popup_message7";
	public static final String tutorial_popup_message8 = "tutorial_popup_message8";
	public static final String tutorial_popup_message9 = "tutorial_popup_message9";
	public static final String tutorial_sell_complete = "tutorial_sell_complete";
	public static final String tutorial_sell_complete_btn = "tutorial_sell_complete_btn";
	public static final String tutorial_sell_tap = "tutorial_sell_tap";
	public static final String tutorial_sell_xp = "tutorial_sell_xp";
	public static final String tutorial_welcome_body = "tutorial_welcome_body";
	public static final String tutorial_welcome_btn = "tutorial_welcome_btn";
	public static final String tutorial_welcome_title = "tutorial_welcome_title";
	public static final String unable_to_connect_header = "unable_to_connect_header";
	public static final String unable_to_connect_message = "unable_to_connect_message";
	public static final String unable_to_connect_paypal = "unable_to_connect_paypal";
	/**
	 * The literal inserts all, giving unable_to_download_all_resources.
	 */
	public static final String unable_to_download_resources = "unable_to_download_all_resources";
	public static final String unable_to_download_resources_retry = "unable_to_download_resources_retry";
	public static final String unable_to_restore = "unable_to_restore";
	public static final String unlocked = "unlocked";
	public static final String unlocked_all = "unlocked_all";
	public static final String urlLoadError = "url_loaderror";
	public static final String use = "use";
	/**
	 * The 80 in this key and its title partner is text within the literal, and nothing in this
	 * file checks a level against it.
	 */
	public static final String user_level_greater_80_message = "user_level_greater_80_message";
	public static final String user_level_greater_80_title = "user_level_greater_80_title";
	public static final String widget_message = "widget_message";
	public static final String would_like_to_remove_ads = "would_like_to_remove_ads";
	public static final String xp = "xp";
	public static final String yes = "yes";
	public static final String you_dont_have_enough_bucks = "you_dont_have_enough_bucks";
	public static final String your_invite_accepted_msg = "your_invite_accepted_msg";

}
