package com.zaldano.stubserver;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * The stand-in server's store data, written out as one SQLite file per store with the store,
 * category and store_item tables the client reads by column position (GapiModelFactory,
 * TapFishModelFactory). Every item is local (is_local = 1) unless it needs a picture zip; zip
 * resource ids start with "$z" and are answered by /image.
 */
final class StoreSeed {

	static final class Store {
		String visibleId, name, connectName;
		int position;
		boolean active = true;
		final List<Cat> cats = new ArrayList<Cat>();
	}

	static final class Cat {
		int vid;
		String name;
		String[] attrs;
		final List<Item> items = new ArrayList<Item>();
	}

	static final class Item {
		int vid, local = 1, hours;
		boolean isNew;
		String name, desc, buy, sell, bucket = "default", limitType = "", limitStart = "", thumb, zip;
		String[] attrs;
	}

	private static final String[] FISH = { "_levelrequired", "1", "_xp", "10", "_fish_buy_xp", "10", "_happiness", "5",
			"_timetoadulthood", "7200", "_timetobreed", "3600", "_canbebreeded", "1", "_animateable", "0", "_animationsetcount", "1",
			"_isshowerable", "0", "_is_premium", "0", "_rewardpoints", "0", "_bonuspoint", "0", "_dont_show_in_store", "0" };

	private final List<Store> stores = new ArrayList<Store>();
	private final String event;
	private final long now;
	private final String base;

	private StoreSeed(String event, long now, String base) {
		this.event = event;
		this.now = now;
		this.base = base;
	}

	/** base is the server's own URL ending in "/", for the links the event data carries. */
	static List<Store> build(String event, long now, String base) {
		StoreSeed s = new StoreSeed(event, now, base);
		s.core();
		s.events();
		return s.stores;
	}

	private Store store(String vid, String name, String connectName) {
		Store s = new Store();
		s.visibleId = vid;
		s.name = name;
		s.connectName = connectName;
		s.position = stores.size() + 1;
		stores.add(s);
		return s;
	}

	private Cat cat(Store s, int vid, String name, String... attrs) {
		Cat c = new Cat();
		c.vid = vid;
		c.name = name;
		c.attrs = attrs;
		s.cats.add(c);
		return c;
	}

	private Item item(Cat c, int vid, String name, String buy, String sell, String... attrs) {
		Item i = new Item();
		i.vid = vid;
		i.name = name;
		i.desc = name;
		i.buy = buy;
		i.sell = sell;
		i.attrs = attrs;
		c.items.add(i);
		return i;
	}

	private Item fish(Cat c, int vid, String name, int coins, int level, String... more) {
		Item i = item(c, vid, name, "default,coins," + coins + "|default,fishbucks," + Math.max(1, coins / 100), "coins," + coins / 2,
				concat(concat(FISH, "_levelrequired", String.valueOf(level), "_parentx", "0", "_parenty", "0"), more));
		// A fish's pictures (1, 2, 3, selected) come as a zip from /image; the starter fish's ship in the app (bundled).
		i.local = 0;
		i.zip = "$z" + vid + ",zip";
		i.thumb = "$t" + vid + ",png";
		return i;
	}

	/** The new player's six starter fish ship in the app: drawables l_5_<category>_<item>_1, …, nothing to download. */
	private Item bundled(Item i) {
		i.local = 1;
		i.zip = null;
		i.thumb = null;
		return i;
	}

	/** An item the app does not bundle: its pictures come as a zip (and a thumbnail) from /image, keyed by id. */
	private Item zipped(Item i, String id) {
		i.local = 0;
		i.zip = "$z" + id + ",zip";
		i.thumb = "$t" + id + ",png";
		return i;
	}

	/** A limited item, running from a day ago for two weeks when on, or ended a week ago when off. */
	private Item limited(Item i, boolean on) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		i.limitType = "time";
		i.limitStart = f.format(new Date((on ? now - 86400L : now - 15 * 86400L) * 1000L));
		i.hours = on ? 14 * 24 : 24;
		return i;
	}

	private String time(long t) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(t * 1000L));
	}

	private static String[] concat(String[] a, String... b) {
		String[] r = new String[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	private static String lines(String... l) {
		return String.join("\n", l);
	}

	// ---- the stores every start needs ----

	private void core() {
		Cat c = cat(store("1", "Backgrounds", "Backgrounds"), 81, "Backgrounds");
		item(c, 319, "Blue Lagoon", "default,coins,0", "coins,0", "_levelrequired", "1", "_xp", "0", "_dont_show_in_store", "0");
		item(c, 320, "Coral Reef", "default,coins,500", "coins,250", "_levelrequired", "2", "_xp", "20", "_dont_show_in_store", "0");

		Store eggs = store("5", "Fish Eggs", "Fish Eggs");
		c = cat(eggs, 54, "Starter Fish");
		bundled(fish(c, 1, "Goldfish", 20, 1));
		// the featured store's items: new (one unlocked at level 3) and on sale
		bundled(fish(c, 4, "Green Snapper", 40, 1)).isNew = true;
		c = cat(eggs, 1, "Fish");
		Item sale = bundled(fish(c, 406, "Clownfish", 80, 1));
		sale.bucket = "sale";
		sale.buy += "|sale,coins,60";
		bundled(fish(c, 3144, "Blue Tang", 120, 2));
		bundled(fish(c, 3145, "Angelfish", 150, 3)).isNew = true;
		bundled(fish(c, 3146, "Moorish Idol", 200, 4, "_is_premium", "1"));
		// limited-breedable fish: the mystery lab breeds these (its pairs are in store 2 as well)
		fish(c, 3147, "Ghost Koi", 10, 1, "_is_limited_breedable", "1");
		fish(c, 3148, "Shadow Betta", 10, 1, "_is_limited_breedable", "1");
		// the folklore dancing game's leader: a fish whose zip holds a trick's sprite sheet
		fish(c, 3149, "Prince Charming", 10, 1, "_is_trainable", "1", "_sprite_sheet_animation", "1", "_dont_show_in_store", "1").zip = "$zt3149,zip";

		// Breeded: pairs of Fish Eggs items (by visible id) and the fish they give.
		c = cat(store("2", "Breeded", "Breeded"), 0, "Breeded Fish");
		fish(c, 5001, "Golden Snapper", 300, 1, "_parentx", "1", "_parenty", "4", "_canbebreeded", "0");
		fish(c, 5002, "Clown Tang", 400, 2, "_parentx", "406", "_parenty", "3144", "_canbebreeded", "0");
		fish(c, 5003, "Angel Idol", 500, 3, "_parentx", "3145", "_parenty", "3146", "_canbebreeded", "0");
		fish(c, 5004, "Phantom Koi", 600, 1, "_parentx", "3147", "_parenty", "3148", "_canbebreeded", "0");
		// the training event's offspring (its own _off_springss list breeds it): a trainable fish
		fish(c, 5005, "Star Tang", 450, 1, "_canbebreeded", "0", "_is_trainable", "1");

		c = cat(store("4", "Decorations", "Decorations"), 70, "Decorations");
		item(c, 2003, "Treasure Chest", "default,coins,0", "coins,0", "_levelrequired", "1", "_xp", "5", "_happiness", "2", "_dont_show_in_store", "0");
		zipped(item(c, 2004, "Thermostat", "default,coins,300", "coins,150", "_levelrequired", "2", "_xp", "10", "_happiness", "3", "_dont_show_in_store", "0"), "4702004");
		item(c, 2005, "Sunken Ship", "default,fishbucks,5", "coins,100", "_levelrequired", "3", "_xp", "30", "_happiness", "5", "_dont_show_in_store", "0");
		// the folklore mini-games' pieces (fetched with the event's items_to_download): a dress piece and
		// two jigsaw pieces, whose description is their place in the puzzle's grid
		c = cat(stores.get(stores.size() - 1), 71, "Folklore Pieces"); // (in the Decorations store above)
		for (Item piece : new Item[] { item(c, 1, "Glass Slipper", "default,coins,0", "coins,0", "_levelrequired", "1", "_dont_show_in_store", "1"),
				item(c, 11, "Puzzle Left", "default,coins,0", "coins,0", "_levelrequired", "1", "_dont_show_in_store", "1"),
				item(c, 12, "Puzzle Right", "default,coins,0", "coins,0", "_levelrequired", "1", "_dont_show_in_store", "1") }) {
			piece.local = 0;
			piece.zip = "$z471" + piece.vid + ",zip";
			piece.thumb = "$t471" + piece.vid + ",png";
			piece.desc = piece.vid == 11 ? "1_0" : piece.vid == 12 ? "2_0" : piece.name;
		}
		// the folklore event's tutorial item (fetched with items_to_download): its zip ("zh") holds the help splash's picture
		zipped(item(c, 2, "Folklore Help", "default,coins,0", "coins,0", "_levelrequired", "1", "_dont_show_in_store", "1"), "h4712");

		c = cat(store("6", "Plant", "Plant"), 0, "Plants");
		item(c, 300, "Seaweed", "default,coins,0", "coins,0", "_levelrequired", "1", "_xp", "5", "_happiness", "1", "_dont_show_in_store", "0");
		zipped(item(c, 301, "Red Coral", "default,coins,150", "coins,75", "_levelrequired", "2", "_xp", "10", "_happiness", "2", "_dont_show_in_store", "0"), "60301");

		c = cat(store("7", "Food Bricks", "Food Bricks"), 1, "Food Bricks");
		item(c, 1, "Small Food Brick", "default,coins,100", "coins,0", "_levelrequired", "1", "_xp", "5", "_foodbricktime", "12", "_dont_show_in_store", "0");
		item(c, 2, "Large Food Brick", "default,fishbucks,3", "coins,0", "_levelrequired", "3", "_xp", "10", "_foodbricktime", "48", "_dont_show_in_store", "0");

		Store bucks = store("26", "DreamFishCurrency", "DreamFishCurrency");
		c = cat(bucks, 1, "FishBucks");
		// gapi.server.packGift: a bonus gift of this pack, as store_category_item (none by default). A pack's sell
		// price is what it gives, as the in-app sale popup reads it: 20 bucks here, 2000 coins below.
		Item pack = item(c, 1, "20 FishBucks", "default,inapp,1.99", "fishbucks,20", "_levelrequired", "1", "_gifts",
				System.getProperty("gapi.server.packGift", ""), "_rewardpoints", "20");
		pack.desc = "com.zaldano.dreamfish.bucks_20";
		c = cat(bucks, 2, "Coins");
		pack = item(c, 1, "2000 Coins", "default,inapp,0.99", "coins,2000", "_levelrequired", "1", "_gifts", "", "_rewardpoints", "2000");
		pack.desc = "com.zaldano.dreamfish.coins_2000";

		c = cat(store("27", "BreedingLab", "BreedingLab"), 1, "Breeding Tanks");
		// a tank for each of the lab's 15 cages, in cage order (the lab prices cage n from the n-th item), priced
		// as the game's tables seed the cages: the first free, the second 1000 coins, the rest 40 bucks; the
		// mystery lab's likewise. The training event (v3) uses items 1 to 4 as its tanks: breed time and costs
		String trainCosts = "[{\"default_amount\":\"5\",\"currency_type\":\"bucks\",\"sale_amount\":\"3\"}]";
		Cat mystery = cat(store("28", "MysteryLab", "MysteryLab"), 1, "Mystery Tanks");
		for (int n = 1; n <= 15; n++) {
			String price = n == 1 ? "default,coins,0" : n == 2 ? "default,coins,1000" : "default,fishbucks,40";
			item(c, n, "Breeding Tank " + n, price, "coins,0", "_levelrequired", "1", "_trainingevent_tank_time", "60",
					"_trainingevent_initial_breed_costs", n > 1 ? trainCosts : "[{\"default_amount\":\"0\",\"currency_type\":\"coins\",\"sale_amount\":\"0\"}]",
					"_trainingevent_speed_up_costs", trainCosts);
			item(mystery, n, "Mystery Tank " + n, price, "coins,0", "_levelrequired", "1");
		}

		Store conf = store("29", "Configurations", "Configurations");
		c = cat(conf, 4, "General");
		StringBuilder levels = new StringBuilder("general configuration\nlevel,required_xp,reward_coins,reward_bucks\n");
		int[] xp = { 1, 15, 25, 55, 105, 500, 1000, 2000, 4000, 6000, 8000, 10000, 12000, 14000, 16000, 18000, 20000, 22000, 24000, 26000 };
		for (int l = 1; l <= 80; l++) {
			int need = l <= xp.length ? xp[l - 1] : 26000 + (l - 20) * 20000;
			levels.append(l).append(',').append(need).append(',').append(l < 3 ? 0 : l * 10).append(',').append(l < 5 ? 0 : 1).append('\n');
		}
		levels.append(" , , , ");
		item(c, 1, "Levels", "default,coins,0", "coins,0", "_general_configuration", levels.toString());
		if (Boolean.getBoolean("gapi.server.promotions")) {
			// a sale of the 20 FishBucks pack (20% off) and a chest box of the Moorish Idol (50% off),
			// each 48 hours long and shown for an hour
			c = cat(conf, 5, "Promotions");
			limited(item(c, 1, "InAppPromotion", "default,coins,0", "coins,0", "_promotion_items", "[{\"promotion_id\":1,\"item_id\":\"26_1_1\","
					+ "\"total_time_in_hours\":48,\"time_in_min_to_display\":60,\"sale_percentage\":\"20\"}]"), true);
			limited(item(c, 2, "ItemPromotion", "default,coins,0", "coins,0", "_promotion_items", "[{\"promotion_id\":2,\"item_id\":\"5_1_3146\","
					+ "\"total_time_in_hours\":48,\"time_in_min_to_display\":60,\"sale_percentage\":\"50\"}]"), true);
		}

		Store lang = store("30", "LanguageResources", "LanguageResources");
		c = cat(lang, 1, "en");
		int vid = 1;
		for (String[] m : Messages.TEXTS) {
			item(c, vid++, m[0], "default,coins,0", "coins,0").desc = m[1];
		}

		Store special = store("23", "SpecialItem", "SpecialItem");
		c = cat(special, 1, "Special Items");
		item(c, 1, "Small Clam", "default,fishbucks,2", "coins,0", "_levelrequired", "1", "_special_item_attributes", "{\"type\":\"clam\"}");
		item(c, 2, "Big Clam", "default,fishbucks,5", "coins,0", "_levelrequired", "1", "_special_item_attributes", "{\"type\":\"clam\"}");
		// a bubble fish's stock, restock and transform minutes (SpecialItem reads them, and keeps the store item only with them)
		String bubble = "[{\"Value\":{\"sub_attributes\":[{\"Max_stock\":\"3\",\"Re_Stock_After\":\"60\",\"Evolve_Time\":\"60\"}]}}]";
		fish(c, 3, "BubbleFishZ", 100, 1, "_canbebreeded", "0", "_special_item_attributes", bubble);
		fish(c, 4, "Bubble Angel", 300, 1, "_canbebreeded", "0", "_special_item_attributes", bubble);
		fish(c, 7, "Bubble Guppy", 200, 1, "_canbebreeded", "0", "_special_item_attributes", bubble);
		// the trap event's nets: their frames (1.png, …) come in a zip, as the catch screen throws them
		for (Item net : new Item[] { item(c, 5, "Small Net", "default,coins,0", "coins,0", "_levelrequired", "1", "_animationsetcount", "1"),
				item(c, 6, "Big Net", "default,fishbucks,5", "coins,0", "_levelrequired", "1", "_animationsetcount", "1") }) {
			net.local = 0;
			net.zip = "$z230" + net.vid + ",zip";
			net.thumb = "$t230" + net.vid + ",png";
		}

		Store trophies = store("13", "Trophies", "Trophies");
		c = cat(trophies, 1, "Trophies");
		// a trophy's items are bred fish: TrophyModel.checkItems looks each up in store 2, category 0
		item(c, 1, "Reef Collector", "default,coins,0", "coins,0", "_levelrequired", "1", "_trophy_type", "Extended", "_time_limited", "0",
				"_items_to_unlock", "2_0_5001", "_reward_type", "COINS", "_reward_value", "200");
		item(c, 2, "Breeder", "default,coins,0", "coins,0", "_levelrequired", "1", "_trophy_type", "Limited", "_time_limited", "0",
				"_items_to_unlock", "2_0_5001,2_0_5002", "_reward_type", "VIRTUALITEM", "_reward_value", "4_70_2005");

		Store quests = store("17", "Quests", "Quests");
		c = cat(quests, 1, "Quests");
		// task types are TFQuestActionItem's codes (1 buy an item, 10 clean the tank, 14 love fish); an
		// empty _quest_required means none; the quest bar's icons (1.png, 2.png) come in the item's zip
		Item quest = item(c, 1, "Tank Care", "default,coins,0", "coins,0", "_levelrequired", "1", "_start_time", time(now - 86400L), "_no_of_hours", "720",
				"_is_time_limited", "0", "_quest_required", "", "_other_info", "{}",
				"_quest_task_lists", "[{\"task_type\":\"14\",\"task_id\":\"1\",\"action_count\":\"1\",\"action_info\":\"\"},"
						+ "{\"task_type\":\"1\",\"task_id\":\"2\",\"action_count\":\"1\",\"action_info\":\"\"}]",
				"_quest_reward_lists", "[{\"reward_type\":\"coins\",\"reward_info\":\"100\"},{\"reward_type\":\"xp\",\"reward_info\":\"10\"}]");
		quest.local = 0;
		quest.zip = "$z1701,zip";
		quest = item(c, 2, "Clean Up", "default,coins,0", "coins,0", "_levelrequired", "1", "_start_time", time(now - 86400L), "_no_of_hours", "720",
				"_is_time_limited", "0", "_quest_required", "1", "_other_info", "{}",
				"_quest_task_lists", "[{\"task_type\":\"10\",\"task_id\":\"1\",\"action_count\":\"1\",\"action_info\":\"\"}]",
				"_quest_reward_lists", "[{\"reward_type\":\"coins\",\"reward_info\":\"50\"}]");
		quest.local = 0;
		quest.zip = "$z1702,zip";
		// the folklore event's quests (its quest_category_to_run; task 34 plays the mini-game named in
		// action_info; a fourth part 0 hides its start button: the dance starts from the dancing fish, whose
		// win logs "17_3_4_0") and the mini-games they start (shared/EVENTS.md)
		c = cat(quests, 2, "Folklore Quests");
		quest = item(c, 11, "Clean the Ballroom", "default,coins,0", "coins,0", "_levelrequired", "1", "_start_time", time(now - 86400L), "_no_of_hours", "720",
				"_is_time_limited", "0", "_quest_required", "", "_other_info", "{}",
				"_quest_task_lists", "[{\"task_type\":\"34\",\"task_id\":\"1\",\"action_count\":\"1\",\"action_info\":\"17_3_1\"}]",
				"_quest_reward_lists", "[{\"reward_type\":\"coins\",\"reward_info\":\"100\"}]");
		quest.local = 0;
		quest.zip = "$z1711,zip";
		quest = item(c, 12, "The Royal Ball", "default,coins,0", "coins,0", "_levelrequired", "1", "_start_time", time(now - 86400L), "_no_of_hours", "720",
				"_is_time_limited", "0", "_quest_required", "11", "_other_info", "{}",
				"_quest_task_lists", "[{\"task_type\":\"34\",\"task_id\":\"1\",\"action_count\":\"1\",\"action_info\":\"17_3_7\"},"
						+ "{\"task_type\":\"34\",\"task_id\":\"2\",\"action_count\":\"1\",\"action_info\":\"17_3_2\"},"
						+ "{\"task_type\":\"34\",\"task_id\":\"3\",\"action_count\":\"1\",\"action_info\":\"17_3_3\"},"
						+ "{\"task_type\":\"34\",\"task_id\":\"4\",\"action_count\":\"1\",\"action_info\":\"17_3_4_0\"},"
						+ "{\"task_type\":\"34\",\"task_id\":\"5\",\"action_count\":\"1\",\"action_info\":\"17_3_6\"}]",
				"_quest_reward_lists", "[{\"reward_type\":\"coins\",\"reward_info\":\"200\"}]");
		quest.local = 0;
		quest.zip = "$z1712,zip";
		c = cat(quests, 3, "Folklore Mini Games");
		item(c, 1, "Clean Tank Game", "default,coins,0", "coins,0", "_minigame_type", "1", "_event_configurations", lines("clean tank", ">>section_name,unused",
				">>section_name,before", ">>section_name,config", "round,name,param_value", "1,waitingTimeBetweenGames,3600000",
				"1,instructionMessage,Clean - particles in - seconds!", "1,winMessage,The ballroom shines!", "1,loseMessage,Out of time.",
				"1,waitMessage,Rest before the next round.", "1,game_time_in_miliseconds,3000", "1,timeInMilliSecondsForRemovingAlgea,1500",
				"1,maxTimeInMilliSecondsForAddingAlgea,500", "1,minTimeInMilliSecondsForAddingAlgea,400", "1,turnThreshold,3", "1,turnAlgaeImage,algae", " ",
				">>section_name,after", ">>section_name,attempt", "round,type,reward_value", "1,coins,10", " ",
				">>section_name,win", "round,type,reward_value", "1,coins,50", " ",
				">>section_name,general", "name,param_value", "speedupBucks,2", "speedupSaleBucks,1", "speedupSaleOn,false"));
		// find the dress: the slipper (a dress piece) flies onto the mannequin when tapped; a wrong tap costs time
		item(c, 2, "Find Dress Game", "default,coins,0", "coins,0", "_minigame_type", "2", "_event_configurations", lines("find dress", ">>section_name,unused",
				">>section_name,before", "round,action_type,params,sys_action_hierarchy", "1,3,4_70_2003-200-150,1", "1,17,4_71_1-500-300-10-10,2", " ",
				">>section_name,config", "round,name,param_value", "1,waitingTimeBetweenGames,3600000", "1,instructionMessage,Find the slipper! A wrong tap costs - seconds.",
				"1,winMessage,The slipper fits!", "1,loseMessage,Midnight struck.", "1,waitMessage,Rest before the next round.",
				"1,game_time_in_miliseconds,20000", "1,hidden_items_count,1", "1,time_penalty,5000", "1,mannequin,4_70_2003", " ",
				">>section_name,after", ">>section_name,attempt", "round,type,reward_value", "1,coins,5", " ",
				">>section_name,win", "round,type,reward_value", "1,coins,40", " ",
				">>section_name,general", "name,param_value", "speedupBucks,2", "speedupSaleBucks,1", "speedupSaleOn,false"));
		// find the fish: the event's Cinderella fish among look-alikes (dummy fish); a wrong fish loses
		item(c, 3, "Find Fish Game", "default,coins,0", "coins,0", "_minigame_type", "3", "_event_configurations", lines("find fish", ">>section_name,unused",
				">>section_name,before", "round,action_type,params,sys_action_hierarchy", "1,12,5_1_3145,1", "1,12,5_1_3144,2", " ",
				">>section_name,config", "round,name,param_value", "1,waitingTimeBetweenGames,3600000", "1,instructionMessage,Find Cinderella!",
				"1,winMessage,You found her!", "1,loseMessage,That is not Cinderella.", "1,waitMessage,Rest before the next round.",
				"1,game_time_in_miliseconds,20000", "1,switch_tank_id,100", " ",
				">>section_name,after", ">>section_name,attempt", "round,type,reward_value", "1,coins,5", " ",
				">>section_name,win", "round,type,reward_value", "1,coins,30", " ",
				">>section_name,general", "name,param_value", "speedupBucks,2", "speedupSaleBucks,1", "speedupSaleOn,false"));
		// dancing (dancing_game_item_id; a double tap on the leader starts it): the leader dances its trick with
		// its partner (both put in the tank by episode 2's before-actions), which wins
		item(c, 4, "Dancing Game", "default,coins,0", "coins,0", "_minigame_type", "4", "_event_configurations", lines("dancing", ">>section_name,unused",
				">>section_name,before",
				">>section_name,config", "round,name,param_value", "1,waitingTimeBetweenGames,3600000", "1,instructionMessage,The prince asks for a dance!",
				"1,winMessage,What a dance!", "1,loseMessage,The music stopped.", "1,waitMessage,Rest before the next round.",
				"1,danceLeader,5_1_3149", "1,dancePartner,5_1_3146", " ",
				">>section_name,after", ">>section_name,attempt", "round,type,reward_value", "1,coins,5", " ",
				">>section_name,win", "round,type,reward_value", "1,coins,80", " ",
				">>section_name,general", "name,param_value", "speedupBucks,2", "speedupSaleBucks,1", "speedupSaleOn,false"));
		// find the path: the traveller (a Sunken Ship) is tapped from milestone to milestone in a tank of its
		// own, which the game deletes when won; no obstacle comes on this path
		item(c, 6, "Find Path Game", "default,coins,0", "coins,0", "_minigame_type", "6", "_event_configurations", lines("find path", ">>section_name,unused",
				">>section_name,before", "round,action_type,params,sys_action_hierarchy", "1,1,1_81_320-Path Tank-102,1", "1,11,102,2", " ",
				">>section_name,config", "round,name,param_value", "1,waitingTimeBetweenGames,3600000", "1,instructionMessage,Lead the ship home!",
				"1,winMessage,Home at last!", "1,loseMessage,Lost at sea.", "1,waitMessage,Rest before the next round.",
				"1,traveller_id,4-70-2005", "1,flag_item_id,4-70-2003", "1,total_milestones,2", "1,traveller_after_positions,100_300-400_300",
				"1,traveller_before_positions,100_300-350_300", "1,milestone_positions,100_300-400_300",
				"1,obstacle_positions,0_0-380_300", "1,obstacle_ids,4-71-1", "1,obstacle_probability,0-100",
				"1,show_obstacle_probabilities,0", "1,wait_time_after_success,0", "1,wait_time_after_failure,60000",
				"1,trap_messages,A slipper blocks the way.", "1,cross_obstacle_price,5_bucks", "1,confirmation_messages,Move it for ",
				"1,speed_up_cost,2_bucks", "1,switch_tank_id,102", " ",
				">>section_name,after", "round,action_type,params,sys_action_hierarchy", "1,11,100,1", " ",
				">>section_name,attempt", "round,type,reward_value", "1,coins,5", " ",
				">>section_name,win", "round,type,reward_value", "1,coins,70", " ",
				">>section_name,general", "name,param_value", "speedupBucks,2", "speedupSaleBucks,1", "speedupSaleOn,false"));
		// the jigsaw: two pieces joined side by side, in a tank of its own (made, switched to; after the
		// game, switched back from and deleted)
		item(c, 7, "Jigsaw Game", "default,coins,0", "coins,0", "_minigame_type", "7", "_event_configurations", lines("jigsaw", ">>section_name,unused",
				">>section_name,before", "round,action_type,params,sys_action_hierarchy", "1,1,1_81_320-Puzzle Tank-101,1", "1,11,101,2",
				"1,52,4_71_11,3", "1,52,4_71_12,4", " ",
				">>section_name,config", "round,name,param_value", "1,waitingTimeBetweenGames,3600000", "1,instructionMessage,Join the pieces in - seconds!",
				"1,winMessage,The picture is whole!", "1,loseMessage,Out of time.", "1,waitMessage,Rest before the next round.",
				"1,game_time_in_miliseconds,60000", "1,distanceVariance,20", "1,piece_width,100", "1,piece_height,100", "1,overlapping_area,10", " ",
				">>section_name,after", "round,action_type,params,sys_action_hierarchy", "1,11,100,1", "1,23,101,2", " ",
				">>section_name,attempt", "round,type,reward_value", "1,coins,5", " ",
				">>section_name,win", "round,type,reward_value", "1,coins,60", " ",
				">>section_name,general", "name,param_value", "speedupBucks,2", "speedupSaleBucks,1", "speedupSaleOn,false"));

		Store mini = store("31", "MiniGame", "MiniGame");
		c = cat(mini, 1, "Puzzles", "_minigame_rewardss", "[{\"virtual_item_id\":\"5_1_406\",\"probability\":\"100\"}]");
		Item puzzle = item(c, 1, "Reef Puzzle", "default,coins,0", "coins,0", "_levelrequired", "1", "_game_time_in_min", "5");
		puzzle.local = 0;
		puzzle.zip = "$z3101,zip";
		puzzle.thumb = "$t3101,png";
	}

	// ---- event stores (shared/EVENTS.md); gapi.server.event picks the one that runs ----

	private void events() {
		boolean v1 = event.equals("v1"), v2 = event.equals("v2"), v3 = event.equals("v3"), v4 = event.equals("v4"), v5 = event.equals("v5"),
				v7 = event.equals("v7"), photo = event.startsWith("photo"), rating = event.equals("photorating");

		Store s = store("15", "Events", "Events");
		s.active = v1;
		Cat c = cat(s, 1, "Festival");
		limited(item(c, 1, "Breeding Festival", "default,coins,0", "coins,0", "_levelrequired", "1", "_event_version", "1",
				"_event_fish_one", "5,1,406", "_event_fish_two", "5,1,3144", "_trophy_id", "1",
				"_messages", "[{\"Message\":\"Breed the festival fish!\"},{\"Message\":\"Collect the rewards.\"}]",
				"_breeding_resultss", "[{\"FishResultCount\":\"1\",\"FishID\":\"2,0,5002\"}]",
				"_rewardss", "[{\"BreedCount\":\"1\",\"RewardItem\":\"4,70,2005\"},{\"BreedCount\":\"3\",\"RewardItem\":\"5,1,3146\"}]"), v1);

		// the trap event's parents are limited-breedable fish a new player lacks: traps catch them and the
		// mystery lab (which hides them until both are caught) breeds their offspring
		s = store("16", "BreedingEvent", "BreedingEvent");
		s.active = v2;
		c = cat(s, 1, "Trap Event");
		limited(item(c, 1, "Trap Festival", "default,coins,0", "coins,0", "_levelrequired", "1", "_event_version", "2",
				"_event_tutorials", "[{\"key\":\"1\",\"value\":\"Set traps to catch the event fish.\"}]",
				"_event_required_fishs", "[{\"key\":\"1\",\"item_id\":\"5_1_3147\"},{\"key\":\"2\",\"item_id\":\"5_1_3148\"}]",
				"_event_trap_itemss", "[{\"item_id\":\"1\",\"store_id\":\"23_1_5\",\"free_after_time\":\"3600\",\"probability\":\"100\"},"
						+ "{\"item_id\":\"2\",\"store_id\":\"23_1_6\",\"free_after_time\":\"0\",\"probability\":\"100\"}]",
				"_event_reward_items", "[{\"item_id\":\"1\",\"offspring_id\":\"2_0_5004\",\"offspring_count\":\"1\",\"reward_type\":\"coins\",\"reward_value\":\"200\"},"
						+ "{\"item_id\":\"2\",\"offspring_id\":\"2_0_5004\",\"offspring_count\":\"3\",\"reward_type\":\"virtualitem\",\"reward_value\":\"4_70_2005\"}]"), v2);

		s = store("18", "TrainingEvent", "TrainingEvent");
		s.active = v3;
		c = cat(s, 1, "Training");
		limited(item(c, 1, "Trick Training", "default,coins,500|default,fishbucks,5", "coins,0", "_levelrequired", "1", "_event_version", "3",
				"_training_event_tank_limit", "3", "_parentx", "5_1_406", "_parenty", "5_1_3144", "_gifting_delay_time_in_min", "60", "_leaderboardid", "3",
				"_training_event_rewards", "[{\"each_fish_required\":\"1\",\"reward_type\":\"coins\",\"reward_value\":\"100\",\"fish_id_list\":\"all\",\"is_hidden\":\"0\"}]",
				"_fail_loots", "[{\"type\":\"coins\",\"amount\":\"20\",\"percentage\":\"50\"},{\"type\":\"nothing\",\"amount\":\"0\",\"percentage\":\"50\"}]",
				"_off_springss", "[{\"chances_being_breed\":\"100\",\"chances_to_learn_trick\":\"50\",\"fish_id\":\"2_0_5005\",\"trick_id\":\"1\"}]",
				"_event_configurations", lines("training", ">>section_name,general", "rewards_tier_version,1", "move_from_breeding_tank_points,5",
						"successful_training_points,10", "unsuccessful_training_points,2", "event_leaderboard_on_flag,true",
						">>section_name,artifacts", "id,type,value,points", "a1,coins,100,10", "a2,item,4_70_2005,20", " ",
						">>section_name,tiers", "tier,artifact_id", "1,a2", "2,a1", " ", ">>section_name,score", "max_score,10000")), v3);

		s = store("22", "NewEvent", "NewEvent");
		s.active = v4 || v5;
		c = cat(s, 1, "Events");
		if (v5) {
			limited(item(c, 1, "Bubble Fish", "default,coins,0", "coins,0", "_levelrequired", "1", "_event_version", "5", "_timer_interval", "1",
					"_gifting_delay_time_in_min", "60", "_leaderboardid", "1", "_event_configurations", bubbleFish()), true);
		} else {
			limited(item(c, 1, "Deep Dive", "default,coins,0", "coins,0", "_levelrequired", "1", "_event_version", "4", "_timer_interval", "1",
					"_gifting_delay_time_in_min", "60", "_leaderboardid", "1", "_event_configurations", deepDive()), v4);
		}

		s = store("24", "NewEvent", "NewEvent2");
		s.active = v7;
		c = cat(s, 1, "Folklore");
		Item folklore = limited(item(c, 1, "Folklore", "default,coins,0", "coins,0", "_levelrequired", "1", "_event_version", "7", "_timer_interval", "1",
				"_gifting_delay_time_in_min", "60", "_leaderboardid", "1", "_event_configurations", folklore()), v7);
		// the folklore screen downloads the event item's resources (and items_to_download) before it opens
		folklore.local = 0;
		folklore.zip = "$z2401,zip";
		folklore.thumb = "$t2401,png";

		s = store("25", "FacebookEvent", "Facebook Event");
		s.active = photo;
		c = cat(s, 1, "Photo Competition");
		item(c, 1, "Prettiest Tank", "default,coins,0", "coins,0", "_levelrequired", "1",
				"_start_uploading_time", time(rating ? now - 5 * 86400L : photo ? now - 86400L : now - 30 * 86400L), "_no_of_uploading_hours", "96",
				"_start_rating_time", time(rating ? now - 86400L : photo ? now + 3 * 86400L : now - 26 * 86400L), "_no_of_rating_hours", "96",
				"_fb_infomessages", "[{\"Value\":\"Upload a photo of your tank.\"},{\"Value\":\"Rate the other tanks.\"}]",
				"_event_configurations", lines("photo", ">>section_name,rewards", "visible_id,item,store,cat,item", "item,4,70,2005", "coins,500", "bucks,5", " "));
	}

	private String deepDive() {
		return lines("deep dive",
				">>section_name,general", "max_clam_stock,5", "free_clam_drop_time_in_min,60", "ready_to_open_time_of_clam_in_sec,300",
				"paid_dive_price,5", "paid_dive_price_in,bucks", "retreat_price,2", "retreat_price_in,bucks", "paid_dive_price_sale_on,false",
				"paid_dive_sale_price,3", "paid_dive_sale_price_in,bucks", "retreat_price_sale_on,false", "retreat_sale_price,1",
				"retreat_sale_price_in,bucks", "time_before_event_expire_notification_in_min,60", "rewards_tier_version,1", "no_of_target_collections,2",
				">>section_name,artifacts", "id,type,value,points,is_special_collectible", "1,coins,50,5,false", "2,xp,20,5,false",
				"3,item,4_70_2005,20,true", "4,points,10,10,false", "5,item,7_1_1,5,false", " ",
				">>section_name,collections", "collection,artifact,count", "1,1,3", "1,2,2", "1,3,0", "2,2,3", "2,4,2", "2,1,0", " ",
				">>section_name,dive", "collection,dive_level,artifact,probability", "1,1,1,50", "1,1,2,30", "1,1,4,20", "1,2,1,40", "1,2,2,40",
				"1,2,4,20", "1,3,1,30", "1,3,2,40", "1,3,4,30", "1,4,1,30", "1,4,2,30", "1,4,4,40", "1,5,1,20", "1,5,2,30", "1,5,4,50", "2,1,2,50", "2,1,4,50", "2,2,2,50", "2,2,4,50", "2,3,2,50", "2,3,4,50", "2,4,2,50", "2,4,4,50", "2,5,2,50", "2,5,4,50", " ",
				">>section_name,monsters", "collection,dive_level,monster,probability", "1,1,10", "1,2,15", "1,3,20", "1,4,25", "1,5,30", "2,1,10", "2,2,15", "2,3,20", "2,4,25", "2,5,30", " ",
				">>section_name,tiers", "tier,artifact_id", "1,3", "2,1", " ",
				">>section_name,clams", "name,ticket_probability,store,cat,item,points,auto_ticket_sec", "Small Clam,50,23,1,1,10,3600",
				"Big Clam,100,23,1,2,25,7200", " ",
				">>section_name,score", "max_score,10000",
				">>section_name,popups", "toppopupimage_id,9001", "bottompopupimage_id,9002");
	}

	private String bubbleFish() {
		return lines("bubble fish",
				">>section_name,general", "max_free_BubbleFishZ,3", "free_FishZ_drop_time_in_min,60", "no_of_fish_drop_after_love_action,1",
				"time_after_love_fish_notification_in_hrs,4", "time_before_event_expire_notification_in_min,60", "free_fish_special_item,23_1_3",
				"gaurantee_transform_price,5", "gaurantee_transform_price_in,bucks", "speed_up_price,2", "speed_up_price_in,bucks",
				"gaurantee_transform_sale_on,false", "gaurantee_transform_sale_price,3", "gaurantee_transform_sale_price_in,bucks",
				"speed_up_sale_on,false", "speed_up_sale_price,1", "speed_up_sale_price_in,bucks", "invisible_time_of_popup_in_sec,30",
				"visible_time_of_popup_in_sec,10", "display_count_of_popup,3", "no_of_target_collections,1", "rewards_tier_version,1",
				"evolution_failure_points,2",
				">>section_name,artifacts", "id,type,value,points", "b1,coins,50,5", "b2,item,4_70_2005,20", " ",
				">>section_name,collections", "collection,artifact,count", "1,b1,2", "1,b2,0", " ",
				">>section_name,tiers", "tier,artifact_id", "1,b2", "2,b1", " ",
				">>section_name,fish", "name,store,cat,item,points,evolvable", "BubbleFishZ,23,1,3,10,true", "Bubble Angel,23,1,4,30,false",
				"Bubble Guppy,23,1,7,20,true", " ",
				">>section_name,evolution", "fish_id,evolved_fish_id,probability", "3,4,60", "7,4,100", " ",
				">>section_name,score", "max_score,10000",
				">>section_name,popups", "toppopupimage_id,9003", "bottompopupimage_id,9004");
	}

	private String folklore() {
		return lines("folklore",
				">>section_name,general", "dummy_fish_id,5_1_406", "cinderella_fish_id,5_1_3145", "items_to_download,4_71_1:4_71_11:4_71_12:5_1_3149:4_71_2",
				"quest_category_to_run,2", "folklore_help_url,/help/folklore.html", "follklore_tutorial_item_id,4_71_2",
				"help_splash_image_name,help", "mystery_lab_count,1", "breeding_lab_count,1", "flurry_event_id,7", "flurry_event_name,folklore",
				"gift_tank_background_id,1_81_320", "mystery_breeding_parents,5_1_406:5_1_3144", "mystery_breeding_child_id,2_0_5002",
				"mystery_breeding_max_tries,3", "mystery_egg_id,23_1_3", "dancing_game_item_id,17_3_4",
				">>section_name,episodes", "episode_id,name,quest_id", "1,The Lost Slipper,17_2_11", "2,The Royal Ball,17_2_12", " ",
				// the story's slides: an opening, one an episode and the ending; the pictures are in the event item's zip
				">>section_name,story", "episode_id,text,l_t_r_b,image_name", "0,Once upon a tide%2C a fish lost her slipper.,10_10_10_10,background.png",
				"1,The ballroom must shine for the ball.,10_10_10_10,1.png", "2,The ball begins.,10_10_10_10,2.png",
				"3,The slipper fits%2C and the story ends.,10_10_10_10,3.png", " ",
				">>section_name,before", "episode_id,action_type,params,sys_action_hierarchy", "1,1,1_81_320-Folklore Tank-100,1", "2,3,4_70_2004-300-150,1",
				"2,15,5_1_3149,2", "2,22,5_1_3146,3", " ",
				">>section_name,artifacts", "id,type,value,points,is_special_collectible", "1,coins,50,5,false", "2,item,4_70_2005,20,true", " ",
				">>section_name,collections", "collection,artifact,count,probability", "1,1,3,60", "1,2,0,40", " ",
				">>section_name,tiers", "tier,artifact_id", "1,2", "2,1", " ",
				">>section_name,end", "type,reward_value", "coins,500", " ",
				">>section_name,after", "episode_id,action_type,params,sys_action_hierarchy", "1,3,4_70_2003-200-150,1", " ",
				">>section_name,score", "max_score,10000",
				">>section_name,quest_rewards", "quest_no,step_id,type,reward_value", "11,1,item,4_70_2005", "11,1,coins,100", " ");
	}

	// ---- writing a store database ----

	static void writeDb(Store s, File file) throws Exception {
		file.delete();
		Set<String> catAttrs = new LinkedHashSet<String>();
		Set<String> itemAttrs = new LinkedHashSet<String>();
		for (Cat c : s.cats) {
			for (int i = 0; i < c.attrs.length; i += 2) {
				catAttrs.add(c.attrs[i]);
			}
			for (Item it : c.items) {
				for (int i = 0; i < it.attrs.length; i += 2) {
					itemAttrs.add(it.attrs[i]);
				}
			}
		}
		try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + file.getPath())) {
			db.setAutoCommit(false);
			try (Statement st = db.createStatement()) {
				st.executeUpdate("CREATE TABLE store (id TEXT, game_id TEXT, visible_id INTEGER, name TEXT, description TEXT, version REAL,"
						+ " is_new INTEGER, is_local INTEGER, is_active INTEGER, position INTEGER, visible_to TEXT, version_min REAL,"
						+ " thumbnail TEXT, default_zip TEXT, version_max REAL, created_at TEXT, devices TEXT)");
				st.executeUpdate("CREATE TABLE category (id TEXT, visible_id INTEGER, name TEXT, description TEXT, is_active INTEGER,"
						+ " is_new INTEGER, is_local INTEGER, position INTEGER, version_min REAL, version_max REAL, visible_to TEXT,"
						+ " store_id TEXT, parent_id TEXT, level_min INTEGER, created_at TEXT, updated_at TEXT, tags TEXT, thumbnail TEXT,"
						+ " default_zip TEXT" + columns(catAttrs) + ")");
				st.executeUpdate("CREATE TABLE store_item (id TEXT, cat_visible_id INTEGER, visible_id INTEGER, name TEXT, description TEXT,"
						+ " is_active INTEGER, is_new INTEGER, is_local INTEGER, position INTEGER, version_min REAL, version_max REAL,"
						+ " visible_to TEXT, active_bucket TEXT, buy_price TEXT, sell_price TEXT, limit_type TEXT, limit_start_time TEXT,"
						+ " limit_no_of_hours INTEGER, tags TEXT, thumbnail TEXT, default_zip TEXT" + columns(itemAttrs) + ")");
			}
			try (PreparedStatement ps = db.prepareStatement("INSERT INTO store VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")) {
				Object[] v = { s.visibleId, "1", Integer.valueOf(s.visibleId), s.name, s.name, 1.0, 0, 1, s.active ? 1 : 0, s.position, "all", 0.0,
						null, null, 99.0, null, "all" };
				bind(ps, v);
				ps.executeUpdate();
			}
			int pos = 0;
			for (Cat c : s.cats) {
				List<Object> v = new ArrayList<Object>();
				Object[] fixed = { s.visibleId + "_" + c.vid, c.vid, c.name, c.name, 1, 0, 1, ++pos, 0.0, 99.0, "all", s.visibleId, null, 1, null, null,
						null, null, null };
				for (Object o : fixed) {
					v.add(o);
				}
				for (String a : catAttrs) {
					v.add(attr(c.attrs, a, null));
				}
				insert(db, "category", v);
				int ipos = 0;
				for (Item it : c.items) {
					v = new ArrayList<Object>();
					Object[] row = { String.valueOf(it.vid), c.vid, it.vid, it.name, it.desc, 1, it.isNew ? 1 : 0, it.local, ++ipos, 0.0, 99.0, "all", it.bucket, it.buy,
							it.sell, it.limitType, it.limitStart, it.hours, null, it.thumb, it.zip };
					for (Object o : row) {
						v.add(o);
					}
					for (String a : itemAttrs) {
						v.add(attr(it.attrs, a, a.equals("_levelrequired") ? "1" : a.equals("_parentx") || a.equals("_parenty") ? "0" : null));
					}
					insert(db, "store_item", v);
				}
			}
			db.commit();
		}
	}

	private static String columns(Set<String> attrs) {
		StringBuilder sb = new StringBuilder();
		for (String a : attrs) {
			sb.append(", \"").append(a).append("\" TEXT");
		}
		return sb.toString();
	}

	/** The last value given for a name wins, so a later pair overrides a default. */
	private static String attr(String[] pairs, String name, String dflt) {
		String v = dflt;
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			if (pairs[i].equals(name)) {
				v = pairs[i + 1];
			}
		}
		return v;
	}

	private static void insert(Connection db, String table, List<Object> values) throws Exception {
		StringBuilder q = new StringBuilder("INSERT INTO ").append(table).append(" VALUES (");
		for (int i = 0; i < values.size(); i++) {
			q.append(i == 0 ? "?" : ",?");
		}
		try (PreparedStatement ps = db.prepareStatement(q.append(')').toString())) {
			bind(ps, values.toArray());
			ps.executeUpdate();
		}
	}

	private static void bind(PreparedStatement ps, Object[] v) throws Exception {
		for (int i = 0; i < v.length; i++) {
			ps.setObject(i + 1, v[i]);
		}
	}
}
