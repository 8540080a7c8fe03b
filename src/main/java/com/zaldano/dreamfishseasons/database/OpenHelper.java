/*
 * Creates and migrates the game's local SQLite database through the Android SQLiteOpenHelper life
 * cycle, at schema version 30. On a new file, onCreate builds every table and seeds it: one
 * background, one tank, fifteen rows in each of the two breeding-tank tables, eighty level rows
 * and a default user row. On an older file, onUpgrade reruns the same table builders. Their CREATE
 * TABLE IF NOT EXISTS statements and column-existence checks let it bring any earlier schema
 * forward without adding duplicates. Only the one-off data changes for stored versions 1 and 26
 * read the old version number. Table and column probes go through isTableExist and
 * isColumnExsistsInTable, and both callbacks release SQLite memory in a finally block, so this
 * also happens when a step throws.
 */
package com.zaldano.dreamfishseasons.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.bean.BreedingTank;
import com.zaldano.dreamfishseasons.common.bean.FriendDB;
import com.zaldano.dreamfishseasons.common.bean.UserDB;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.crypto.EncryptionUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Package-private, so only code in the database package can build it. Every public db_ and create
 * method takes the SQLiteDatabase it works on as an argument instead of opening its own, so it can
 * run inside the onCreate or onUpgrade call that SQLiteOpenHelper wraps in a transaction.
 */
class OpenHelper extends SQLiteOpenHelper {

    private final String tag = "OpenHelper";

    /**
     * The version passed here is the number SQLiteOpenHelper compares with the one stored in the
     * file. A new file goes to onCreate, a lower stored version goes to onUpgrade, and a higher
     * one goes to onDowngrade. db_insertDefaultUserValues writes the same number as the text "30"
     * into User.database_version, so the two should change together. BaseActivity.getContext()
     * must already return a context when the helper is built, because the application context is
     * read from it here.
     */
    public OpenHelper(String databaseName) {
        super(BaseActivity.getContext().getApplicationContext(), databaseName, null, 30);

    }

    /**
     * Creates three event tables: an item record with id, type and count, an info table holding
     * the current event id and version, primary fish and a tutorial flag, and a plain list of item
     * ids. Both onCreate and onUpgrade call it. Because of IF NOT EXISTS, a second call leaves
     * existing tables and their rows as they are.
     */
    public void db_createEventTables(SQLiteDatabase db) {
        String createTable = "";
        createTable = "CREATE TABLE IF NOT EXISTS  tp_events_record (id integer NOT NULL PRIMARY KEY AUTOINCREMENT, "
                + "item_id  varchar, item_type integer , item_count integer)";
        db.execSQL(createTable);
        createTable = "CREATE TABLE IF NOT EXISTS  tp_events_info(id integer NOT NULL PRIMARY KEY AUTOINCREMENT," +
                " current_event_id integer, current_event_version integer , primary_fish  integer, is_tutorial_done integer)";
        db.execSQL(createTable);
        createTable = "CREATE TABLE IF NOT EXISTS  tp_events_item_record (id integer NOT NULL PRIMARY KEY AUTOINCREMENT, "
                + "item_id  varchar)";
        db.execSQL(createTable);
    }

    /**
     * tp_breed_event takes its event_id from the caller, since that key has no AUTOINCREMENT, and
     * is_completed starts at 0. Reward rows get their own AUTOINCREMENT dbid and point back to an
     * event only through the plain event_id column. SQLite enforces no link, so a reward row can
     * outlive its event row.
     */
    public void db_createBreedingEventTables(SQLiteDatabase db) {
        String createTable = "";
        createTable = "CREATE TABLE IF NOT EXISTS tp_breed_event (event_id integer NOT NULL PRIMARY KEY, version integer,"
                + " is_completed integer DEFAULT 0, traps_json varchar)";
        db.execSQL(createTable);
        createTable = "CREATE TABLE IF NOT EXISTS tp_breed_event_reward (dbid integer NOT NULL PRIMARY KEY AUTOINCREMENT, "
                + "event_id integer, reward_item_id varchar, count integer DEFAULT 0, is_claimed integer)";
        db.execSQL(createTable);
    }

    /**
     * Builds four training-event tables. The event row starts with tutorial_state 1 and
     * is_completed 0. Reward rows default to zero required offspring and to not hidden.
     * tf_train_event_tanks repeats the nine-column layout of breedfish, so code that reads tank
     * rows by position can read either table.
     */
    public void db_createTrainingEventTables(SQLiteDatabase db) {
        String createTable = "";
        createTable = "CREATE TABLE IF NOT EXISTS tf_training_event (event_id integer NOT NULL PRIMARY KEY, is_completed integer DEFAULT 0,tutorial_state integer DEFAULT 1)";
        db.execSQL(createTable);
        createTable = "CREATE TABLE IF NOT EXISTS tf_train_event_reward (dbid integer NOT NULL PRIMARY KEY AUTOINCREMENT, "
                + "event_id integer, reward_item_value varchar, reward_item_fish_id_list varchar, reward_item_type integer, required_number_offsprings integer DEFAULT 0, is_claimed integer, is_hidden integer DEFAULT 0)";
        db.execSQL(createTable);
        createTable = "CREATE TABLE IF NOT EXISTS tf_train_event_fish (dbid integer NOT NULL PRIMARY KEY AUTOINCREMENT, event_id integer, fish_id varchar ,is_train_able integer DEFAULT 0)";
        db.execSQL(createTable);
        createTable = "CREATE TABLE IF NOT EXISTS tf_train_event_tanks (obj_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, aviary_status INTEGER, price INTEGER, price_type INTEGER, fish1_id varchar, fish2_id varchar, fish3_id varchar, time INTEGER, is_speedup_valid INTEGER)";
        db.execSQL(createTable);
    }

    /**
     * Each of the fifteen STATE_TABLE columns starts as the text {} when a row is inserted without
     * it, and tutorial_state starts at 1. The event_id key is supplied by the caller.
     */
    public void db_createNewEventTables(SQLiteDatabase db) {

        String createTable = "";
        createTable = "CREATE TABLE IF NOT EXISTS tf_new_event_1 (event_id integer PRIMARY KEY NOT NULL , event_name varchar, tutorial_state integer DEFAULT (1), STATE_TABLE1 TEXT DEFAULT \"{}\", STATE_TABLE2 TEXT DEFAULT \"{}\", STATE_TABLE3 TEXT DEFAULT \"{}\", STATE_TABLE4 TEXT DEFAULT \"{}\", STATE_TABLE5 TEXT DEFAULT \"{}\", STATE_TABLE6 TEXT DEFAULT \"{}\", STATE_TABLE7 TEXT DEFAULT \"{}\", STATE_TABLE8 TEXT DEFAULT \"{}\", STATE_TABLE9 TEXT DEFAULT \"{}\", STATE_TABLE10 TEXT DEFAULT \"{}\", STATE_TABLE11 TEXT DEFAULT \"{}\", STATE_TABLE12 TEXT DEFAULT \"{}\", STATE_TABLE13 TEXT DEFAULT \"{}\", STATE_TABLE14 TEXT DEFAULT \"{}\", STATE_TABLE15 TEXT DEFAULT \"{}\")";

        db.execSQL(createTable);

    }

    /**
     * The quest id is the primary key and is not auto-assigned, so inserting the same quest_id
     * twice fails the primary key constraint. The same layout is repeated for the folklore quest
     * table in createFolkLoreEventTables.
     */
    public void db_createQuestTable(SQLiteDatabase db) {
        String createTable = "";
        createTable = "CREATE TABLE IF NOT EXISTS  tp_quest_info (quest_id integer NOT NULL PRIMARY KEY, "
                + "quest_info varchar, quest_status integer)";
        db.execSQL(createTable);
    }

    /**
     * Five columns are NOT NULL: productId, actionSource, status, actionTime and userInfo. An
     * insert that leaves any of them out fails. Order, transaction and notification ids and the
     * exception trace may stay null.
     */
    public void db_createInAppLoggingTable(SQLiteDatabase db) {
        String createTable = "";

        createTable = "CREATE TABLE IF NOT EXISTS tf_InAppLog(id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
                + "requestId text,productId text NOT NULL,actionSource text NOT NULL,status text NOT NULL,actionTime long NOT NULL,"
                + "userInfo text NOT NULL, orderId text, transactionId text, notificationId text, exceptionTrace text)";
        db.execSQL(createTable);
    }

    /**
     * Keyed by the text request id, so the table holds one row per reqId and a second plain insert
     * with the same reqId fails. Every column except amount, which defaults to 0, must be
     * supplied.
     */
    public void db_createAmazonInAppLoggingTable(SQLiteDatabase db) {
        String createTable = "";

        createTable = "CREATE TABLE IF NOT EXISTS amazon_inapp_purchase (reqId text NOT NULL PRIMARY KEY,"
                + "currencyType text NOT NULL,amount text NOT NULL DEFAULT 0,status text NOT NULL,productId text NOT NULL,"
                + "purchaseTime text NOT NULL,updatedTime text NOT NULL)";
        db.execSQL(createTable);
    }

    /**
     * One row per notificationId, which is the text primary key. isDiscarded defaults to 0 when a
     * row is inserted without it.
     */
    public void db_createInAppDiscardedNotificationTable(SQLiteDatabase db) {
        String createTable = "";
        createTable = "CREATE TABLE IF NOT EXISTS tf_InApp_Notification_Details (notificationId text PRIMARY KEY,"
                + "isDiscarded text DEFAULT 0,transactionId text DEFAULT nul)";
        db.execSQL(createTable);
    }

    /**
     * Special items carry both raw positions and the scaledx/scaledy pair that convertXYPositions
     * fills. The clam columns hold an opened flag and a start time. onUpgrade adds is_free_item
     * and the scaled columns to older copies of this table.
     */
    public void db_createSpecialItemTable(SQLiteDatabase db) {

        String createTable = "";

        createTable = "CREATE TABLE IF NOT EXISTS tf_special_items_1(primaryKey INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "positionx INTEGER, positiony INTEGER, tank_id INTEGER, store_id INTEGER, category_id INTEGER, virtualitem_id INTEGER," +
                " is_clam_opened INTEGER, clam_start_time long, show_open_me_pop_up INTEGER, is_free_item SHORT," +
                "scaledx INTEGER, scaledy INTEGER) ";

        db.execSQL(createTable);

    }

    /**
     * This single statement holds the full current column set of active_event_table. onUpgrade
     * adds the same columns one by one to older tables, so a new column must be added both here
     * and as a guarded ALTER TABLE there. is_active defaults to 0 in this statement but is added
     * with default 1 in onUpgrade, so rows that existed before the upgrade read as 1.
     */
    private String getActiveEventTableCreationQuery() {

        String createTable = "CREATE TABLE IF NOT EXISTS active_event_table" +
                "(primaryKey INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, event_version INTEGER, event_instance_no INTEGER, " +
                "event_leaderboard_version text, event_status INTEGER, event_rewards text, event_name text, event_end_time long, " +
                "event_gifting_delay long, event_rewards_tier_version short, leaderboard_info text, " +
                "temp_last_success_score INTEGER Default 0, last_success_score INTEGER Default 0, event_points INTEGER Default 0," +
                "lBFirstSuccessfulResponse TEXT, CURRENT_TIER TEXT, event_specific_data TEXT, event_unclaimed_rewards TEXT, " +
                "muhafiz1 TEXT, muhafiz2 TEXT, muhafiz3 TEXT, is_active INTEGER Default 0)";

        return createTable;
    }

    public void db_createActiveEventTable(SQLiteDatabase db) {

        String createTable = getActiveEventTableCreationQuery();
        db.execSQL(createTable);

    }

    /**
     * Reward rows refer to an entry elsewhere only through the unused_reward_primary_key number,
     * and the reward value is stored as a plain integer next to the store, category and item ids.
     */
    public void db_createGlobalEventRewardsTable(SQLiteDatabase db) {
        String createTable = "";
        createTable = "CREATE TABLE IF NOT EXISTS gifitng_rewards_table(primaryKey INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "reward_type text, unused_reward_primary_key INTEGER, reward_value INTEGER, reward_item_store_id INTEGER, " +
                "reward_item_cat_id INTEGER, reward_item_virtual_id INTEGER, event_name text, refund_item_name text, " +
                "percentage text)";
        db.execSQL(createTable);
    }


    /**
     * g_type and g_value default to the text ITEM and to 0. onUpgrade adds them with the same
     * defaults when an older table lacks them, so new and migrated tables behave alike.
     */
    public void db_createMassGiftingRewardsTable(SQLiteDatabase db) {

        String createTable = "";

        createTable = "CREATE TABLE IF NOT EXISTS mass_gifitng_table(primaryKey INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "uniqueGiftId text, senderType text, senderGame text, " +
                "senderUDID text, senderName text, recipientGame text, " +
                "recipientUDID text, recipientName text, store_id INTEGER, " +
                "category_id INTEGER, virtualitem_id INTEGER, timeStamp text, " +
                "Signature text, Custom text, claimed INTEGER, acked INTEGER," +
                " g_type text DEFAULT \"ITEM\", g_value INTEGER DEFAULT 0)";
        db.execSQL(createTable);
    }

    /**
     * Get all BreedingTanks
     *
     * @param sqLiteDatabase database to read from
     * @return ArrayList<BreedingTank>, or null if the database is not open
     */
    private ArrayList<BreedingTank> getBreedingTanks(SQLiteDatabase sqLiteDatabase) {
        ArrayList<BreedingTank> breedDBs = null;

        Cursor cursor = null;

        // When the database is null or closed, no cursor is opened and the method returns null
        // rather than an empty list.
        if (null != sqLiteDatabase && sqLiteDatabase.isOpen()) {
            try {
                StringBuilder query = new StringBuilder();
                query.append("select * from ");
                query.append("breedfish");

                // The table name is fixed, so the cursor's column order follows the breedfish
                // CREATE statement in onCreate: obj_id, aviary_status, price, price_type,
                // fish1_id, fish2_id, fish3_id, time, is_speedup_valid.
                cursor = sqLiteDatabase.rawQuery(query.toString(), null);
                // Capacity is sized from the row count plus one, so filling the list needs no
                // resize. An empty table still yields an empty, non-null list.
                breedDBs = new ArrayList<BreedingTank>(cursor.getCount() + 1);

                if (cursor.moveToFirst()) {
                    do {
                        BreedingTank breedDB = new BreedingTank();
                        // Columns are read by position, 0 to 8, not by name. If a column is
                        // inserted into breedfish before is_speedup_valid, these reads shift onto
                        // the wrong fields.
                        breedDB.setObjId(cursor.getInt(0));
                        breedDB.setAviaryStatus(cursor.getInt(1));
                        breedDB.setPrice(cursor.getInt(2));
                        breedDB.setPriceType(cursor.getInt(3));
                        // fish1_id and fish2_id are declared varchar but are read as shorts.
                        // fish3_id is kept as the stored string, which
                        // db_patchBreedingTankFishThreeId compares and uses as a map key.
                        breedDB.setFish1Id(cursor.getShort(4));
                        breedDB.setFish2Id(cursor.getShort(5));
                        breedDB.setFish3Id(cursor.getString(6));
                        breedDB.setTime(cursor.getLong(7));
                        breedDB.setIsSpeedupValid(cursor.getInt(8));

                        breedDBs.add(breedDB);

                    } while (cursor.moveToNext());
                }

                // The cursor is closed as soon as the rows are copied. The finally block below
                // closes it too when a read throws, and its isClosed check makes the second close
                // a no-op on the normal path.
                if (null != cursor && !cursor.isClosed()) {
                    cursor.close();
                }
            } finally {
                if (null != cursor && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return breedDBs;
    }

    /**
     * Rewrites breeding results through the id map from
     * TapFishUtil.getBreedingCombinationResultList. The key is the stored fish3 id and the value
     * is the id it becomes. onUpgrade calls it on every upgrade, whatever the old version.
     */
    public void db_patchBreedingTankFishThreeId(SQLiteDatabase sqLiteDatabase) {
        HashMap<String, String> list = TapFishUtil.getBreedingCombinationResultList();
        ArrayList<BreedingTank> tanks = getBreedingTanks(sqLiteDatabase);
        // The tank list is read once, before any update runs. Each UPDATE then changes every
        // breedfish row whose fish3_id matches, not only the tank in hand, so two tanks holding
        // the same id are both rewritten by the first update.
        for (BreedingTank tank : tanks) {
            String fish3Id = tank.getFish3Id();
            // A fish3 id of "0" is the value the seeded rows in onCreate start with, so those rows
            // are skipped. An id with no entry in the map is also left as it is.
            if (!fish3Id.equalsIgnoreCase("0")) {
                String newId = list.get(fish3Id);
                if (null != newId) {
                    String query = "UPDATE " + "breedfish" + " SET " + "fish3_id" + " = " + "\""
                            + newId + "\"" + " WHERE " + "fish3_id" + " = " + "\"" + fish3Id + "\"";
                    sqLiteDatabase.execSQL(query);
                }
            }
        }
    }

    /**
     * Runs once, when the database file has no stored version. It builds every table the upgrade
     * path also builds and seeds starting data. The order matters: tables are created before their
     * seed rows, and db_insertDefaultUserValues runs after all tables exist. Any exception
     * propagates to SQLiteOpenHelper, which then keeps the file without a version, so the next
     * open calls onCreate again.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        try {
            String createTable = "";
            // Fish rows link to a tank through tank_id and to a store item through the store,
            // category and virtual item ids. is_bubble_fish appears here and is also added by
            // onUpgrade to older Fish tables.
            createTable = "CREATE TABLE IF NOT EXISTS Fish "
                    + "(primaryKey INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, name TEXT, birth_time long, last_fed_time long, is_breedable INTEGER, "
                    + "tank_id INTEGER, store_id INTEGER, category_id INTEGER, virtualitem_id INTEGER, is_bubble_fish INTEGER)";
            db.execSQL(createTable);
            // Plant and Decoration share a position, direction, tank and item layout, plus a
            // z_index that defaults to 0. Decoration also has is_shower_able. The scaled columns
            // start null until convertXYPositions fills them.
            createTable = "CREATE TABLE IF NOT EXISTS Plant"
                    + "(primaryKey INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, positionx INTEGER, positiony INTEGER, direction INTEGER, tank_id INTEGER,"
                    + " store_id INTEGER, category_id INTEGER, virtualitem_id INTEGER, z_index INTEGER DEFAULT 0,"
                    + "scaledx INTEGER, scaledy INTEGER) ";
            db.execSQL(createTable);

            createTable = "CREATE TABLE IF NOT EXISTS Decoration"
                    + "(primaryKey INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, positionx INTEGER, positiony INTEGER, direction INTEGER, tank_id INTEGER,"
                    + " store_id INTEGER, category_id INTEGER, virtualitem_id INTEGER, is_shower_able INTEGER, z_index INTEGER DEFAULT 0,"
                    + "scaledx INTEGER, scaledy INTEGER) ";
            db.execSQL(createTable);
            createTable = "CREATE TABLE IF NOT EXISTS FoodBrick" +
                    "(primaryKey INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, positionx INTEGER, positiony INTEGER, creation_time long," +
                    " tank_id INTEGER, store_id INTEGER, category_id INTEGER, virtualitem_id INTEGER," +
                    "scaledx INTEGER, scaledy INTEGER) ";
            db.execSQL(createTable);
            // The tab between primaryKey and INTEGER is ordinary SQL whitespace, so this declares
            // the same kind of key column as the other tables.
            createTable = "CREATE TABLE IF NOT EXISTS Background"
                    + "(primaryKey\tINTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, store_id INTEGER, category_id INTEGER, virtualitem_id INTEGER)";

            db.execSQL(createTable);

            // Inventory rows keep a name, a position, creation and feeding times and item ids, so
            // an item can hold its state while it sits outside a tank.
            createTable = "CREATE TABLE IF NOT EXISTS Inventory"
                    + "(primaryKey INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, name varchar, positionx INTEGER, positiony INTEGER, "
                    + "object_created long, last_fed_time long, inventory_created long, "
                    + "store_id INTEGER, category_id INTEGER, virtualitem_id INTEGER,is_bubble_fish INTEGER," + "scaledx INTEGER, scaledy INTEGER) ";

            db.execSQL(createTable);
            // Tank rows hold their background, the times they were last cleaned, loved and tapped,
            // the shower settings and a z_index counter. temprature_adjustment and tank_type
            // default to 0. The version 26 step in onUpgrade compares tank_type with
            // TankManager.TANK_TYPE values.
            createTable = "CREATE TABLE IF NOT EXISTS Tank"
                    + "(primaryKey INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, name varchar, background INTEGER, last_cleaned long,"
                    + " last_loved long, last_tapped long, is_locked INTEGER, shower_item INTEGER,"
                    + " is_shower_enable INTEGER, shower_item_category INTEGER, max_z_index INTEGER DEFAULT 0, temprature_adjustment INTEGER DEFAULT 0, tank_type INTEGER DEFAULT 0)";
            db.execSQL(createTable);

            createTable = "CREATE TABLE IF NOT EXISTS BreededFish"
                    + "(primaryKey INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, fish1_id varchar, fish2_id varchar, fish3_id varchar)";

            db.execSQL(createTable);

            // getBreedingTanks reads this table by column position, so the column order here is
            // part of its contract.
            createTable = "CREATE TABLE IF NOT EXISTS breedfish(obj_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, aviary_status INTEGER, price INTEGER, price_type INTEGER,"
                    + " fish1_id varchar, fish2_id varchar, fish3_id varchar, time INTEGER, is_speedup_valid INTEGER )";
            db.execSQL(createTable);

            // The User table holds a single player row that db_insertDefaultUserValues writes. The
            // invitation column is spelled invitationccceptcount, and every other reference in
            // this class must use that exact spelling.
            createTable = "CREATE TABLE IF NOT EXISTS User(primaryKey INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, coins long,"
                    + " bucks long, experience long, selected_tank_id INTEGER, level int, purchasedcoins long,"
                    + " purchasedbucks long, offercoins long, offerbucks long, deductedcoins long,"
                    + " deductedbucks long, last_visited long, database_version varchar, happiness_visit_frequency TEXT DEFAULT \"\", invitationccceptcount  INTEGER DEFAULT 0, gamedetails TEXT DEFAULT \"\","
                    + " last_login_reward_time long)";
            db.execSQL(createTable);

            createTable = "CREATE TABLE IF NOT EXISTS Level(lid INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, required_xp INTEGER, title varchar, reward_coins INTEGER, reward_bucks INTEGER )";
            db.execSQL(createTable);

            // done defaults to 0, which encryptBookMarkFriendUdids treats as a row whose udid is
            // not yet encrypted.
            createTable = "CREATE TABLE IF NOT EXISTS Friend(primaryKey INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT"
                    + ", name varchar, udid varchar, type varchar, Skin varchar, done INTEGER DEFAULT 0 )";

            db.execSQL(createTable);

            // On an empty Background table, this row receives primaryKey 1.
            String insertQuery = "insert into Background(store_id, category_id, virtualitem_id) values (1, 81, 319)";
            db.execSQL(insertQuery);

            // The default tank gets background 1, the key the Background row above just received,
            // and primaryKey 1 on an empty Tank table, which matches selected_tank_id 1 in the
            // default user row. last_cleaned is set 43200 before the current game time, and
            // last_loved and last_tapped 86400 before it, all in the units of
            // GameTimeUtil.getCurrentTime. The trailing values leave it unlocked, with shower_item
            // 0 and the shower enabled.
            insertQuery = "insert into Tank(name, background, last_cleaned, last_loved, last_tapped, is_locked, shower_item, is_shower_enable) values (" + "\"Tank 1\", " + 1 + ", "
                    + (GameTimeUtil.getInstance().getCurrentTime() - 43200L) + ", "
                    + (GameTimeUtil.getInstance().getCurrentTime() - 86400L) + ", "
                    + (GameTimeUtil.getInstance().getCurrentTime() - 86400L) + ", 0,0 ,1 )";
            db.execSQL(insertQuery);

            // Fifteen breedfish rows are seeded: one with aviary_status 701 and price 0, one with
            // 700 and price 1000 in price type 0, and thirteen with 700 and price 40 in price type
            // 1. Every row starts with fish ids "0", time 0 and is_speedup_valid 1.
            insertQuery = "insert into breedfish(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (701,0,0,"
                    + "\"0\",\"0\",\"0\",0,1" + ")";
            db.execSQL(insertQuery);

            insertQuery = "insert into breedfish(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,1000,0,"
                    + "\"0\",\"0\",\"0\",0,1" + ")";
            db.execSQL(insertQuery);

            //Adding the new breeding tanks
            insertQuery = "insert into breedfish(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,40,1,"
                    + "\"0\",\"0\",\"0\",0,1" + ")";
            db.execSQL(insertQuery);
            insertQuery = "insert into breedfish(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,40,1,"
                    + "\"0\",\"0\",\"0\",0,1" + ")";
            db.execSQL(insertQuery);
            insertQuery = "insert into breedfish(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,40,1,"
                    + "\"0\",\"0\",\"0\",0,1" + ")";
            db.execSQL(insertQuery);
            insertQuery = "insert into breedfish(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,40,1,"
                    + "\"0\",\"0\",\"0\",0,1" + ")";
            db.execSQL(insertQuery);
            insertQuery = "insert into breedfish(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,40,1,"
                    + "\"0\",\"0\",\"0\",0,1" + ")";
            db.execSQL(insertQuery);
            insertQuery = "insert into breedfish(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,40,1,"
                    + "\"0\",\"0\",\"0\",0,1" + ")";
            db.execSQL(insertQuery);
            insertQuery = "insert into breedfish(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,40,1,"
                    + "\"0\",\"0\",\"0\",0,1" + ")";
            db.execSQL(insertQuery);
            insertQuery = "insert into breedfish(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,40,1,"
                    + "\"0\",\"0\",\"0\",0,1" + ")";
            db.execSQL(insertQuery);
            insertQuery = "insert into breedfish(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,40,1,"
                    + "\"0\",\"0\",\"0\",0,1" + ")";
            db.execSQL(insertQuery);
            insertQuery = "insert into breedfish(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,40,1,"
                    + "\"0\",\"0\",\"0\",0,1" + ")";
            db.execSQL(insertQuery);
            insertQuery = "insert into breedfish(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,40,1,"
                    + "\"0\",\"0\",\"0\",0,1" + ")";
            db.execSQL(insertQuery);
            insertQuery = "insert into breedfish(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,40,1,"
                    + "\"0\",\"0\",\"0\",0,1" + ")";
            db.execSQL(insertQuery);
            insertQuery = "insert into breedfish(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,40,1,"
                    + "\"0\",\"0\",\"0\",0,1" + ")";
            db.execSQL(insertQuery);

            // Eighty required-XP thresholds, one per Level row in order. The reward and bucks
            // arrays below are sized 80 to match, and the insert loop indexes all three by the
            // same i.
            int[] XP = {1, 15, 25, 55, 105, 500, 1000, 2000, 4000, 6000, 8000, 10000, 12000, 14000, 16000, 18000, 20000, 22000, 24000, 26000, 28000, 30000, 32500, 35000, 37500, 40000, 42500, 45000, 47500, 50000, 55000, 60000, 65000, 70000, 75000, 80000, 85000, 90000, 95000, 100000, 110000, 120000, 130000, 140000, 150000, 160000, 170000, 180000, 190000, 200000, 220000, 240000, 260000, 280000, 300000, 320000, 340000, 360000, 380000, 400000, 440000, 480000, 520000, 560000, 600000, 640000, 680000, 720000, 760000, 800000, 880000, 960000, 1040000, 1120000, 1200000, 1280000, 1360000, 1440000, 1520000, 1600000};

            // Unset entries stay 0 by Java array defaults, so the first two levels grant no coins.
            // From index 2 the values rise from 3 up to 55000 for indexes 66 to 79.
            int[] reward = new int[80];
            reward[2] = 3;
            reward[3] = 5;
            reward[4] = 40;
            reward[5] = 50;
            reward[6] = 100;
            reward[7] = 200;
            reward[8] = 200;
            reward[9] = 200;
            reward[10] = 200;
            reward[11] = 200;
            reward[12] = 200;
            reward[13] = 200;
            reward[14] = 200;
            reward[15] = 200;
            reward[16] = 200;
            reward[17] = 200;
            reward[18] = 200;
            reward[19] = 200;
            reward[20] = 200;
            reward[21] = 250;
            reward[22] = 250;
            reward[23] = 250;
            reward[24] = 250;
            reward[25] = 250;
            reward[26] = 250;
            reward[27] = 250;
            reward[28] = 250;
            reward[29] = 500;
            reward[30] = 500;
            reward[31] = 500;
            reward[32] = 500;
            reward[33] = 500;
            reward[34] = 500;
            reward[35] = 500;
            reward[36] = 500;
            reward[37] = 500;
            reward[38] = 500;
            reward[39] = 2500;
            reward[40] = 2500;
            reward[41] = 2500;
            reward[42] = 2500;
            reward[43] = 5000;
            reward[44] = 5000;
            reward[45] = 10000;
            reward[46] = 10000;
            reward[47] = 25000;
            reward[48] = 25000;
            reward[49] = 35000;
            reward[50] = 35000;
            reward[51] = 35000;
            reward[52] = 35000;
            reward[53] = 35000;
            reward[54] = 35000;
            reward[55] = 35000;
            reward[56] = 35000;
            reward[57] = 35000;
            reward[58] = 35000;
            reward[59] = 35000;
            reward[60] = 45000;
            reward[61] = 45000;
            reward[62] = 45000;
            reward[63] = 45000;
            reward[64] = 45000;
            reward[65] = 45000;
            reward[66] = 55000;
            reward[67] = 55000;
            reward[68] = 55000;
            reward[69] = 55000;
            reward[70] = 55000;
            reward[71] = 55000;
            reward[72] = 55000;
            reward[73] = 55000;
            reward[74] = 55000;
            reward[75] = 55000;
            reward[76] = 55000;
            reward[77] = 55000;
            reward[78] = 55000;
            reward[79] = 55000;

            // Index 0 stays 0, so the first level grants no bucks. Every index from 1 to 79 grants
            // one.
            int[] bucks = new int[80];
            bucks[1] = 1;
            bucks[2] = 1;
            bucks[3] = 1;
            bucks[4] = 1;
            bucks[5] = 1;
            bucks[6] = 1;
            bucks[7] = 1;
            bucks[8] = 1;
            bucks[9] = 1;
            bucks[10] = 1;
            bucks[11] = 1;
            bucks[12] = 1;
            bucks[13] = 1;
            bucks[14] = 1;
            bucks[15] = 1;
            bucks[16] = 1;
            bucks[17] = 1;
            bucks[18] = 1;
            bucks[19] = 1;
            bucks[20] = 1;
            bucks[21] = 1;
            bucks[22] = 1;
            bucks[23] = 1;
            bucks[24] = 1;
            bucks[25] = 1;
            bucks[26] = 1;
            bucks[27] = 1;
            bucks[28] = 1;
            bucks[29] = 1;
            bucks[30] = 1;
            bucks[31] = 1;
            bucks[32] = 1;
            bucks[33] = 1;
            bucks[34] = 1;
            bucks[35] = 1;
            bucks[36] = 1;
            bucks[37] = 1;
            bucks[38] = 1;
            bucks[39] = 1;
            bucks[40] = 1;
            bucks[41] = 1;
            bucks[42] = 1;
            bucks[43] = 1;
            bucks[44] = 1;
            bucks[45] = 1;
            bucks[46] = 1;
            bucks[47] = 1;
            bucks[48] = 1;
            bucks[49] = 1;
            bucks[50] = 1;
            bucks[51] = 1;
            bucks[52] = 1;
            bucks[53] = 1;
            bucks[54] = 1;
            bucks[55] = 1;
            bucks[56] = 1;
            bucks[57] = 1;
            bucks[58] = 1;
            bucks[59] = 1;
            bucks[60] = 1;
            bucks[61] = 1;
            bucks[62] = 1;
            bucks[63] = 1;
            bucks[64] = 1;
            bucks[65] = 1;
            bucks[66] = 1;
            bucks[67] = 1;
            bucks[68] = 1;
            bucks[69] = 1;
            bucks[70] = 1;
            bucks[71] = 1;
            bucks[72] = 1;
            bucks[73] = 1;
            bucks[74] = 1;
            bucks[75] = 1;
            bucks[76] = 1;
            bucks[77] = 1;
            bucks[78] = 1;
            bucks[79] = 1;

            // Writes one Level row per threshold, with title 0. For example, i = 4 inserts
            // required_xp 55, reward_coins 40 and reward_bucks 1. On an empty table the
            // AUTOINCREMENT lid runs from 1 to 80, so lid is i + 1.
            for (int i = 0; i < XP.length; i++) {
                insertQuery = "insert into Level(required_xp, title, reward_coins, reward_bucks) values (" + XP[i] + ", 0, " + reward[i] + ", " + bucks[i] + ")";
                db.execSQL(insertQuery);
            }

            // This table and its fifteen seed rows repeat the breedfish layout and values.
            // onUpgrade repeats both the CREATE and the same rows for files that lack the table,
            // so a change here should also be made there.
            String select = "CREATE TABLE IF NOT EXISTS mysteryBreedTanks (obj_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, aviary_status INTEGER, price INTEGER, price_type INTEGER, fish1_id varchar, fish2_id varchar, fish3_id varchar, time INTEGER, is_speedup_valid INTEGER)";
            db.execSQL(select);

            insertQuery = "insert into mysteryBreedTanks(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (701,0,0,"
                    + "\"0\",\"0\",\"0\",0,1" + ")";
            db.execSQL(insertQuery);
            insertQuery = "insert into mysteryBreedTanks(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,1000,0,"
                    + "\"0\",\"0\",\"0\",0,1" + ")";
            db.execSQL(insertQuery);

            //Adding the new breeding tanks
            insertQuery = "insert into mysteryBreedTanks(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,40,1,"
                    + "\"0\",\"0\",\"0\",0,1" + ")";
            db.execSQL(insertQuery);
            insertQuery = "insert into mysteryBreedTanks(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,40,1,"
                    + "\"0\",\"0\",\"0\",0,1" + ")";
            db.execSQL(insertQuery);
            insertQuery = "insert into mysteryBreedTanks(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,40,1,"
                    + "\"0\",\"0\",\"0\",0,1" + ")";
            db.execSQL(insertQuery);
            insertQuery = "insert into mysteryBreedTanks(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,40,1,"
                    + "\"0\",\"0\",\"0\",0,1" + ")";
            db.execSQL(insertQuery);
            insertQuery = "insert into mysteryBreedTanks(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,40,1,"
                    + "\"0\",\"0\",\"0\",0,1" + ")";
            db.execSQL(insertQuery);
            insertQuery = "insert into mysteryBreedTanks(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,40,1,"
                    + "\"0\",\"0\",\"0\",0,1" + ")";
            db.execSQL(insertQuery);
            insertQuery = "insert into mysteryBreedTanks(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,40,1,"
                    + "\"0\",\"0\",\"0\",0,1" + ")";
            db.execSQL(insertQuery);
            insertQuery = "insert into mysteryBreedTanks(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,40,1,"
                    + "\"0\",\"0\",\"0\",0,1" + ")";
            db.execSQL(insertQuery);
            insertQuery = "insert into mysteryBreedTanks(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,40,1,"
                    + "\"0\",\"0\",\"0\",0,1" + ")";
            db.execSQL(insertQuery);
            insertQuery = "insert into mysteryBreedTanks(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,40,1,"
                    + "\"0\",\"0\",\"0\",0,1" + ")";
            db.execSQL(insertQuery);
            insertQuery = "insert into mysteryBreedTanks(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,40,1,"
                    + "\"0\",\"0\",\"0\",0,1" + ")";
            db.execSQL(insertQuery);
            insertQuery = "insert into mysteryBreedTanks(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,40,1,"
                    + "\"0\",\"0\",\"0\",0,1" + ")";
            db.execSQL(insertQuery);
            insertQuery = "insert into mysteryBreedTanks(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,40,1,"
                    + "\"0\",\"0\",\"0\",0,1" + ")";
            db.execSQL(insertQuery);

            // Trophy rows take their tid from the caller. The claimed, awarded and consumed
            // columns have no defaults.
            select = "CREATE TABLE IF NOT EXISTS ExtendedTrophies (tid INTEGER NOT NULL PRIMARY KEY, claimed INTEGER, awarded INTEGER, consumed INTEGER)";
            db.execSQL(select);

            // The same builders run again in onUpgrade. Because each uses IF NOT EXISTS, calling
            // them here after the inline tables above cannot fail on a table that already exists.
            db_createEventTables(db);
            db_createBreedingEventTables(db);
            db_createQuestTable(db);
            db_createTrainingEventTables(db);
            db_createInAppLoggingTable(db);
            db_createAmazonInAppLoggingTable(db);
            db_createInAppDiscardedNotificationTable(db);
            db_createSpecialItemTable(db);
            db_createNewEventTables(db);
            db_createActiveEventTable(db);
            db_createGlobalEventRewardsTable(db);
            db_createMassGiftingRewardsTable(db);
            // This statement is written out twice, here and in onUpgrade, so any change to the
            // column list must be made in both places. All four columns are NOT NULL, and order_id
            // is the text primary key.
            String createTableQuery = "CREATE TABLE IF NOT EXISTS InAppTransactionStatus (order_id TEXT NOT NULL PRIMARY KEY,tokens TEXT NOT NULL,sku TEXT NOT NULL, status INTEGER NOT NULL)";
            db.execSQL(createTableQuery);
            db_createFbCompetitionTable(db);
            // Runs after every table exists, including User, which it writes to.
            db_insertDefaultUserValues(db);
            createFolkLoreEventTables(db);
            db_createPromotionTables(db);

        }finally {
            // Runs whether table creation succeeded or threw, so SQLite frees the cache memory it
            // can spare.
            SQLiteDatabase.releaseMemory();
        }
    }

    private boolean isColumnExsistsInTable(SQLiteDatabase db, String tableName, String columnName) {
        Cursor c = null;
        try {
            c = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            if (c != null && c.moveToFirst()) {
                do {
                    // compareTo is an exact, case-sensitive match, so callers must pass the name
                    // spelled as it was created. For example, passing Skin finds the Friend
                    // column, while skin would not.
                    if (0 == c.getString(1).compareTo(columnName)) {
                        return true;
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            // The exception is wrapped so the log names the table that was being probed. Execution
            // then falls through to return false.
            GapiLog.e("OpenHelper", new RuntimeException("isColumnExsistsInTable(" + tableName + ")", e));
        } finally {
            if (null != c && !c.isClosed()) {
                c.close();
            }
        }
        return false;
    }


    /**
     * Returns true only when sqlite_master holds a table row with exactly this name. The
     * comparison is by stored name, so callers must use the spelling from CREATE TABLE. The table
     * name is placed inside single quotes in the SQL text.
     */
    private boolean isTableExist(SQLiteDatabase db, String tableName) {
        boolean result = false;
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name='" + tableName + "'", null);
            if (null != c && (c.moveToFirst())) {
                int res = c.getInt(0);
                // SELECT 1 yields the constant 1 for a matching row, so reading it back confirms a
                // match. When there is no row, moveToFirst fails and result stays false.
                result = (res == 1);
                return result;
            }
        } catch (Exception e) {
            // A failed query is logged, and the method returns the false that result still holds.
            GapiLog.e("OpenHelper", e);
        } finally {
            if (null != c && !c.isClosed()) {
                c.close();
            }
        }

        return result;
    }

    /**
     * Brings any older file to version 30 in one call rather than step by step per version. Nearly
     * every step is guarded by IF NOT EXISTS, IF EXISTS or a column check, so it runs whatever
     * oldVersion is. The two exceptions are the version 1 feeding-time shift and the version 26
     * gift-tank cleanup. An exception thrown here, for example by encryptBookMarkFriendUdids,
     * leaves SQLiteOpenHelper's transaction uncommitted, so the stored version stays old and the
     * upgrade runs again on the next open.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        try {
            String dropQuery;
            // Only a file created at version 1 shifts feeding times. Each shift is guarded by
            // isTableExist, because an UPDATE on a missing table would throw.
            if (oldVersion == 1) {
                // Rows fed less than 216000 units before now have 43200 added to last_fed_time.
                // For example, with now at 1000000, a fish fed at 900000 is 100000 ago and becomes
                // 943200, while one fed at 700000 is 300000 ago and is left unchanged.
                String update_fed_time = "Update Fish SET last_fed_time = (last_fed_time + 43200) WHERE "
                        + GameTimeUtil.getInstance().getCurrentTime()
                        + " - last_fed_time < 216000";
                if (isTableExist(db, "Fish")) {
                    db.execSQL(update_fed_time);
                }

                // The same shift is applied to Inventory rows, whose last_fed_time follows the
                // same rule as Fish.
                update_fed_time = "Update Inventory SET last_fed_time = (last_fed_time + 43200) WHERE (" +
                        " " + GameTimeUtil.getInstance().getCurrentTime() + " - last_fed_time) < 216000";
                if (isTableExist(db, "Inventory")) {
                    db.execSQL(update_fed_time);
                }

            }
            // Drop the legacy folklore tables
            String drop_table_for_folklore = "DROP TABLE IF EXISTS fl_breedfish ;";
            // The dropped names have no trailing underscore, so they differ from the fl_..._
            // tables that createFolkLoreEventTables builds and
            // checkAndAddMissingColumnsInFolkloreTables extends. IF EXISTS makes each drop a no-op
            // when the table is absent.
            db.execSQL(drop_table_for_folklore);
            drop_table_for_folklore = "DROP TABLE IF EXISTS fl_BreededFish ;";
            db.execSQL(drop_table_for_folklore);
            drop_table_for_folklore = "DROP TABLE IF EXISTS completed_count ;";
            db.execSQL(drop_table_for_folklore);
            drop_table_for_folklore = "DROP TABLE IF EXISTS fl_event_completion_details ;";
            db.execSQL(drop_table_for_folklore);
            drop_table_for_folklore = "DROP TABLE IF EXISTS event_gift_tank_id ;";
            db.execSQL(drop_table_for_folklore);
            drop_table_for_folklore = "DROP TABLE IF EXISTS fl_mini_game_state ;";
            db.execSQL(drop_table_for_folklore);
            drop_table_for_folklore = "DROP TABLE IF EXISTS fl_mysteryBreedTanks ;";
            db.execSQL(drop_table_for_folklore);
            drop_table_for_folklore = "DROP TABLE IF EXISTS fl_quest_info ;";
            db.execSQL(drop_table_for_folklore);
            drop_table_for_folklore = "DROP TABLE IF EXISTS fl_selected_tank ;";
            db.execSQL(drop_table_for_folklore);
            drop_table_for_folklore = "DROP TABLE IF EXISTS fl_event_collected_items ;";
            db.execSQL(drop_table_for_folklore);
            drop_table_for_folklore = "DROP TABLE IF EXISTS fl_event_collection_rewards ;";
            db.execSQL(drop_table_for_folklore);
            drop_table_for_folklore = "DROP TABLE IF EXISTS fl_event_decoration ;";
            db.execSQL(drop_table_for_folklore);
            drop_table_for_folklore = "DROP TABLE IF EXISTS fl_event_episode ;";
            db.execSQL(drop_table_for_folklore);
            drop_table_for_folklore = "DROP TABLE IF EXISTS fl_event_fish ;";
            db.execSQL(drop_table_for_folklore);
            drop_table_for_folklore = "DROP TABLE IF EXISTS fl_event_foodbrick ;";
            db.execSQL(drop_table_for_folklore);
            drop_table_for_folklore = "DROP TABLE IF EXISTS fl_event_plant ;";
            db.execSQL(drop_table_for_folklore);
            drop_table_for_folklore = "DROP TABLE IF EXISTS fl_special_items ;";
            db.execSQL(drop_table_for_folklore);
            drop_table_for_folklore = "DROP TABLE IF EXISTS fl_event_state ;";
            db.execSQL(drop_table_for_folklore);
            drop_table_for_folklore = "DROP TABLE IF EXISTS fl_event_tank ;";
            db.execSQL(drop_table_for_folklore);



            // Each shower column is added only when missing, because SQLite's ADD COLUMN fails on
            // a name the table already has. is_shower_enable is added with default 1, so existing
            // tanks read as shower-enabled, while the other two start at 0.
            if (!isColumnExsistsInTable(db, "Tank", "shower_item")) {
                String add_shower_item_column = "ALTER TABLE Tank ADD COLUMN shower_item INTEGER DEFAULT 0;";
                db.execSQL(add_shower_item_column);
            }
            if (!isColumnExsistsInTable(db, "Tank", "is_shower_enable")) {
                String add_shower_item_column = "ALTER TABLE Tank ADD COLUMN is_shower_enable INTEGER DEFAULT 1;";
                db.execSQL(add_shower_item_column);
            }
            if (!isColumnExsistsInTable(db, "Tank", "shower_item_category")) {
                String add_shower_item_column = "ALTER TABLE Tank ADD COLUMN shower_item_category INTEGER DEFAULT 0;";
                db.execSQL(add_shower_item_column);
            }
            if (!isColumnExsistsInTable(db, "Decoration", "is_shower_able")) {
                String add_is_shower_able_column = "ALTER TABLE Decoration ADD COLUMN is_shower_able INTEGER DEFAULT 0;";
                db.execSQL(add_is_shower_able_column);
            }



        // Event tables are ensured before the breedfish patch. The patch itself assumes breedfish
        // exists and is open, because getBreedingTanks returns null otherwise.
        db_createEventTables(db);
        db_patchBreedingTankFishThreeId(db);

        // IF NOT EXISTS alone would skip the CREATE but still run the fifteen inserts on every
        // upgrade. The explicit existence check keeps the seed rows to a single set.
        if (!isTableExist(db, "mysteryBreedTanks")) {
            String select = "CREATE TABLE IF NOT EXISTS mysteryBreedTanks (obj_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, aviary_status INTEGER, price INTEGER, price_type INTEGER, fish1_id varchar, fish2_id varchar, fish3_id varchar, time INTEGER, is_speedup_valid INTEGER)";
            db.execSQL(select);

            // Same fifteen seed rows as in onCreate: one with status 701, one priced 1000 in price
            // type 0, and thirteen priced 40 in price type 1, all with fish ids "0".
            String insertQuery = "insert into mysteryBreedTanks(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (701,0,0,"
                    + "\"0\",\"0\",\"0\",0,1" + ")";
            db.execSQL(insertQuery);
            insertQuery = "insert into mysteryBreedTanks(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,1000,0,"
                    + "\"0\",\"0\",\"0\",0,1" + ")";
            db.execSQL(insertQuery);

            //Adding the new breeding tanks
            insertQuery = "insert into mysteryBreedTanks(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,40,1,"
                    + "\"0\",\"0\",\"0\",0,1" + ")";
            db.execSQL(insertQuery);
            insertQuery = "insert into mysteryBreedTanks(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,40,1,"
                    + "\"0\",\"0\",\"0\",0,1" + ")";
            db.execSQL(insertQuery);
            insertQuery = "insert into mysteryBreedTanks(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,40,1,"
                    + "\"0\",\"0\",\"0\",0,1" + ")";
            db.execSQL(insertQuery);
            insertQuery = "insert into mysteryBreedTanks(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,40,1,"
                    + "\"0\",\"0\",\"0\",0,1" + ")";
            db.execSQL(insertQuery);
            insertQuery = "insert into mysteryBreedTanks(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,40,1,"
                    + "\"0\",\"0\",\"0\",0,1" + ")";
            db.execSQL(insertQuery);
            insertQuery = "insert into mysteryBreedTanks(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,40,1,"
                    + "\"0\",\"0\",\"0\",0,1" + ")";
            db.execSQL(insertQuery);
            insertQuery = "insert into mysteryBreedTanks(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,40,1,"
                    + "\"0\",\"0\",\"0\",0,1" + ")";
            db.execSQL(insertQuery);
            insertQuery = "insert into mysteryBreedTanks(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,40,1,"
                    + "\"0\",\"0\",\"0\",0,1" + ")";
            db.execSQL(insertQuery);
            insertQuery = "insert into mysteryBreedTanks(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,40,1,"
                    + "\"0\",\"0\",\"0\",0,1" + ")";
            db.execSQL(insertQuery);
            insertQuery = "insert into mysteryBreedTanks(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,40,1,"
                    + "\"0\",\"0\",\"0\",0,1" + ")";
            db.execSQL(insertQuery);
            insertQuery = "insert into mysteryBreedTanks(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,40,1,"
                    + "\"0\",\"0\",\"0\",0,1" + ")";
            db.execSQL(insertQuery);
            insertQuery = "insert into mysteryBreedTanks(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,40,1,"
                    + "\"0\",\"0\",\"0\",0,1" + ")";
            db.execSQL(insertQuery);
            insertQuery = "insert into mysteryBreedTanks(aviary_status,price,price_type,fish1_id,fish2_id,fish3_id,time,is_speedup_valid) values (700,40,1,"
                    + "\"0\",\"0\",\"0\",0,1" + ")";
            db.execSQL(insertQuery);
        }


        // ExtendedTrophies and the table builders below rely only on IF NOT EXISTS, so an existing
        // table keeps its rows.
        String select = "CREATE TABLE IF NOT EXISTS ExtendedTrophies (tid INTEGER NOT NULL PRIMARY KEY, claimed INTEGER, awarded INTEGER, consumed INTEGER)";
        db.execSQL(select);

        db_createBreedingEventTables(db);
        db_createQuestTable(db);
        db_createTrainingEventTables(db);
        db_createInAppLoggingTable(db);
        db_createInAppDiscardedNotificationTable(db);
        db_createSpecialItemTable(db);
        db_createNewEventTables(db);
        db_createActiveEventTable(db);
        db_createGlobalEventRewardsTable(db);


        // is_bubble_fish is added with default 0 to both Fish and Inventory, so every fish that
        // existed before the upgrade reads as not a bubble fish.
        if (!isColumnExsistsInTable(db, "Fish", "is_bubble_fish")) {
            String add_shower_item_column = "ALTER TABLE Fish ADD COLUMN is_bubble_fish INTEGER DEFAULT 0;";
            db.execSQL(add_shower_item_column);
        }
        if (!isColumnExsistsInTable(db, "Inventory", "is_bubble_fish")) {
            String add_shower_item_column = "ALTER TABLE Inventory ADD COLUMN is_bubble_fish INTEGER DEFAULT 0;";
            db.execSQL(add_shower_item_column);
        }

        // The active_event_table columns are added one at a time, each only when missing. Together
        // with the full CREATE in getActiveEventTableCreationQuery, this gives old and new files
        // the same column set. ADD COLUMN appends to the end, so in migrated tables the column
        // positions can differ from the CREATE order, and readers should look columns up by name.
        if (!isColumnExsistsInTable(db, "active_event_table", "event_end_time")) {
            String add_shower_item_column = "ALTER TABLE active_event_table ADD COLUMN event_end_time long DEFAULT 0;";
            db.execSQL(add_shower_item_column);
        }

        if (!isColumnExsistsInTable(db, "active_event_table", "event_gifting_delay")) {
            String add_shower_item_column = "ALTER TABLE active_event_table ADD COLUMN event_gifting_delay long DEFAULT 0;";
            db.execSQL(add_shower_item_column);
        }

        if (!isColumnExsistsInTable(db, "active_event_table", "event_rewards_tier_version")) {
            String add_shower_item_column = "ALTER TABLE active_event_table ADD COLUMN event_rewards_tier_version short DEFAULT 0;";
            db.execSQL(add_shower_item_column);
        }

        // Exception_Log is removed on every upgrade, and IF EXISTS makes this a no-op once it is
        // gone.
        dropQuery = "DROP TABLE IF EXISTS Exception_Log ;";
        db.execSQL(dropQuery);


        // Existing special items read is_free_item as 0 after this column is added.
        if (!isColumnExsistsInTable(db, "tf_special_items_1", "is_free_item")) {
            String insert_query = "ALTER TABLE tf_special_items_1 ADD COLUMN is_free_item short DEFAULT 0;";
            db.execSQL(insert_query);
        }

        // Decoration and Plant get z_index 0 and Tank gets max_z_index 0. Items that existed
        // before the upgrade therefore share one layer until the game assigns new values.
        if (!isColumnExsistsInTable(db, "Decoration", "z_index")) {
            String insert_query = "ALTER TABLE Decoration ADD COLUMN z_index INTEGER DEFAULT 0;";
            db.execSQL(insert_query);
        }

        if (!isColumnExsistsInTable(db, "Plant", "z_index")) {
            String insert_query = "ALTER TABLE Plant ADD COLUMN z_index INTEGER DEFAULT 0;";
            db.execSQL(insert_query);
        }

        if (!isColumnExsistsInTable(db, "Tank", "max_z_index")) {
            String insert_query = "ALTER TABLE Tank ADD COLUMN max_z_index INTEGER DEFAULT 0;";
            db.execSQL(insert_query);
        }

        // These leaderboard and score columns mirror the CREATE statement. The score and point
        // columns default to 0, and the text columns stay null.
        if (!isColumnExsistsInTable(db, "active_event_table", "leaderboard_info")) {
            String query = "ALTER TABLE active_event_table ADD COLUMN leaderboard_info text ;";
            db.execSQL(query);
        }
        if (!isColumnExsistsInTable(db, "active_event_table", "temp_last_success_score")) {
            String query = "ALTER TABLE active_event_table ADD COLUMN temp_last_success_score INTEGER  DEFAULT 0; ";
            db.execSQL(query);
        }
        if (!isColumnExsistsInTable(db, "active_event_table", "last_success_score")) {
            String query = "ALTER TABLE active_event_table ADD COLUMN last_success_score INTEGER  DEFAULT 0; ";
            db.execSQL(query);
        }
        if (!isColumnExsistsInTable(db, "active_event_table", "event_points")) {
            String query = "ALTER TABLE active_event_table ADD COLUMN event_points INTEGER  DEFAULT 0; ";
            db.execSQL(query);
        }
        if (!isColumnExsistsInTable(db, "active_event_table", "lBFirstSuccessfulResponse")) {
            String query = "ALTER TABLE active_event_table ADD COLUMN lBFirstSuccessfulResponse TEXT ; ";
            db.execSQL(query);
        }

        if (!isColumnExsistsInTable(db, "active_event_table", "CURRENT_TIER")) {
            String query = "ALTER TABLE active_event_table ADD COLUMN CURRENT_TIER TEXT ; ";
            db.execSQL(query);
        }

        // Adds the scaled position columns to five tables before any code can write to them.
        addScaledXYColumns(db);


        if (!isColumnExsistsInTable(db, "active_event_table", "event_unclaimed_rewards")) {
            String query = "ALTER TABLE active_event_table ADD COLUMN event_unclaimed_rewards TEXT ; ";
            db.execSQL(query);
        }


        // Each of these three text columns is added without a default, so existing rows hold null.
        if (!isColumnExsistsInTable(db, "active_event_table", "muhafiz1")) {
            String query = "ALTER TABLE active_event_table ADD COLUMN muhafiz1 TEXT ;";
            db.execSQL(query);
        }


        if (!isColumnExsistsInTable(db, "active_event_table", "muhafiz2")) {
            String query = "ALTER TABLE active_event_table ADD COLUMN muhafiz2 TEXT ;";
            db.execSQL(query);
        }


        if (!isColumnExsistsInTable(db, "active_event_table", "muhafiz3")) {
            String query = "ALTER TABLE active_event_table ADD COLUMN muhafiz3 TEXT ;";
            db.execSQL(query);
        }


        if (!isColumnExsistsInTable(db, "active_event_table", "event_specific_data")) {
            String query = "ALTER TABLE active_event_table ADD COLUMN event_specific_data TEXT ; ";
            db.execSQL(query);
        }

        // Must match the inline statement in onCreate. Otherwise a new file and an upgraded file
        // would end up with different columns.
        String createTableQuery = "CREATE TABLE IF NOT EXISTS InAppTransactionStatus (order_id TEXT NOT NULL PRIMARY KEY,tokens TEXT NOT NULL,sku TEXT NOT NULL, status INTEGER NOT NULL)";
        db.execSQL(createTableQuery);

        // These builders run again on every upgrade, and each is idempotent through IF NOT EXISTS
        // or its own column check.
        db_createMassGiftingRewardsTable(db);
        db_createFbCompetitionTable(db);
        db_addInvitationCountToUserTable(db);

        if (!isColumnExsistsInTable(db, "Tank", "temprature_adjustment")) {
            String query = "ALTER TABLE Tank ADD COLUMN temprature_adjustment INTEGER  DEFAULT 0 ;";
            db.execSQL(query);
        }
        // The DEFAULT '' here uses an empty string literal, matching the DEFAULT "" in the
        // onCreate User table.
        if (!isColumnExsistsInTable(db, "User", "happiness_visit_frequency")) {
            String query = "ALTER TABLE User ADD COLUMN happiness_visit_frequency TEXT  DEFAULT '' ;";
            db.execSQL(query);
        }

        if (!isColumnExsistsInTable(db, "User", "last_login_reward_time")) {
            String insert_query = "ALTER TABLE User ADD COLUMN last_login_reward_time long DEFAULT 0;";
            db.execSQL(insert_query);
        }

        // A default User row is inserted only when the gamedetails column is first added, so this
        // insert happens at most once per file.
        if (!isColumnExsistsInTable(db, "User", "gamedetails")) {
            String query = "ALTER TABLE User ADD COLUMN gamedetails TEXT  DEFAULT '' ;";
            db.execSQL(query);
            db_insertDefaultUserValues(db);
        }

        // Existing Friend rows get done 0, so encryptBookMarkFriendUdids, which runs below, then
        // encrypts them.
        if (!isColumnExsistsInTable(db, "Friend", "done")) {
            String query = "ALTER TABLE Friend ADD COLUMN done INTEGER  DEFAULT 0 ;";
            db.execSQL(query);
        }


        // Removes FRIEND-type rows before encryption, so only the remaining Friend types are
        // encrypted.
        deleteFriendsRecord(db);
        encryptBookMarkFriendUdids(db);
        // The folklore tables must exist before their missing columns are checked. For a freshly
        // created table, every check then finds its column and adds nothing.
        createFolkLoreEventTables(db);
        checkAndAddMissingColumnsInFolkloreTables(db);


        // Existing tanks get tank_type 0 when this column is added. The version 26 step below
        // compares against TankManager.TANK_TYPE values.
        if (!isColumnExsistsInTable(db, "Tank", "tank_type")) {
            String query = "ALTER TABLE Tank ADD COLUMN tank_type INTEGER  DEFAULT 0 ;";
            db.execSQL(query);
        }

        db_createPromotionTables(db);

        // Migrated mass-gifting rows get g_type ITEM and g_value 0, the same defaults the CREATE
        // uses.
        if (!isColumnExsistsInTable(db, "mass_gifitng_table", "g_type")) {
            String query = "ALTER TABLE mass_gifitng_table ADD COLUMN g_type TEXT DEFAULT \"ITEM\";";
            db.execSQL(query);
        }

        if (!isColumnExsistsInTable(db, "mass_gifitng_table", "g_value")) {
            String query = "ALTER TABLE mass_gifitng_table ADD COLUMN g_value INTEGER Default 0;";
            db.execSQL(query);
        }

        // Version 26: keep only one gift tank, the one holding item 5/126/3283; other gift tanks become normal tanks
        if (oldVersion == 26) {
            // Looks for fish with store 5, category 126 and virtual item 3283. The ids are written
            // as quoted text, and SQLite compares them with the INTEGER columns through type
            // affinity.
            String query = "SELECT tank_id FROM Fish WHERE virtualitem_id= '3283' AND store_id= '5' AND category_id= '126' ";
            Cursor cursor = db.rawQuery(query, null);

            // Only the first matching fish is read. Its tank_id is the single gift tank that keeps
            // its type.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                // The item is in the Fish table: every other gift tank becomes a normal tank
                String column_name = "tank_id";
                int tankID_index = cursor.getColumnIndex(column_name);
                int tankID_value = cursor.getInt(tankID_index);
                // For example, with gift tanks 2, 5 and 7 and the fish in tank 5, tanks 2 and 7
                // become TANK_COINS_NORMAL and tank 5 stays TANK_GIFT.
                query = "UPDATE " + "Tank" + " SET " + "tank_type" + " = " + "\"" + TankManager.TANK_TYPE.TANK_COINS_NORMAL.value + "\" "
                        + "WHERE "
                        + "tank_type" + " = \"" + TankManager.TANK_TYPE.TANK_GIFT.value + "\" AND "
                        + "primaryKey" + " != \"" + tankID_value + "\"";
                db.execSQL(query);
            } else {
                // Look for the item in the Inventory table
                query = "SELECT name FROM Inventory WHERE virtualitem_id= '3283' AND store_id= '5' AND category_id= '126' ";
                // The first cursor is closed before the variable is reused for the Inventory
                // query, so the Fish cursor is released.
                cursor.close();
                cursor = db.rawQuery(query, null);

                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    // The item is in the Inventory: keep the last gift tank, the others become normal tanks
                    query = "SELECT * FROM " + "Tank" + " WHERE "
                            + "tank_type" + " = \"" + TankManager.TANK_TYPE.TANK_GIFT.value + "\"";
                    Cursor cursor1 = db.rawQuery(query, null);
                    if (cursor1.getCount() > 0) {
                        // The gift tank kept is the row the cursor reports last. For example, with
                        // rows returned in the order 2, 5, 7, tank 7 is kept and tanks 2 and 5
                        // become normal tanks.
                        if (cursor1.moveToLast()) {
                            String column_name = "primaryKey";
                            int tankID_index = cursor1.getColumnIndex(column_name);
                            int tankID_value = cursor1.getInt(tankID_index);
                            query = "UPDATE " + "Tank" + " SET " + "tank_type" + " = " + "\"" + TankManager.TANK_TYPE.TANK_COINS_NORMAL.value + "\" "
                                    + "WHERE "
                                    + "tank_type" + " = \"" + TankManager.TANK_TYPE.TANK_GIFT.value + "\" AND "
                                    + "primaryKey" + " != \"" + tankID_value + "\"";
                            db.execSQL(query);
                        }
                    }
                    cursor1.close();
                } else {
                    // The item is nowhere: all gift tanks become normal tanks
                    query = "UPDATE " + "Tank" + " SET " + "tank_type" + " = " + "\"" + TankManager.TANK_TYPE.TANK_COINS_NORMAL.value + "\" "
                            + "WHERE "
                            + "tank_type" + " = \"" + TankManager.TANK_TYPE.TANK_GIFT.value + "\"";
                    db.execSQL(query);
                }
            }
            // Closes whichever cursor the branch above left open: the Fish cursor, or the
            // Inventory cursor that replaced it.
            cursor.close();
        }

        // Added with default 1, so an event row that existed before the upgrade counts as active,
        // whereas a fresh table defaults is_active to 0.
        if (!isColumnExsistsInTable(db, "active_event_table", "is_active")) {
            String add_shower_item_column = "ALTER TABLE active_event_table ADD COLUMN is_active INTEGER Default 1;";
            db.execSQL(add_shower_item_column);
        }
        }finally {
            // Runs whether the upgrade completed or threw, so SQLite frees its spare memory in
            // both cases.
            SQLiteDatabase.releaseMemory();
        }

    }

    /**
     * Builds the starting player in a UserDB bean and copies its getters into ContentValues for a
     * single User insert: 50 coins, 2 bucks, level 1, selected tank 1 and zeroed purchase, offer
     * and deduction totals. It is called from onCreate, and from onUpgrade when the gamedetails
     * column is first added.
     */
    private void db_insertDefaultUserValues(SQLiteDatabase db) {
        UserDB userDb = new UserDB();
        userDb.setPrimaryKey(1);
        userDb.setCoins(50L);
        userDb.setBucks(2L);
        userDb.setExperience(0L);
        userDb.setSelectedTankID(1);
        userDb.setLevel(1);
        userDb.setPurchaseCoins(0L);
        userDb.setPurchaseBucks(0L);
        userDb.setOfferCoins(0L);
        userDb.setOfferBucks(0L);
        userDb.setDeductedCoins(0L);
        userDb.setDeductedBucks(0L);
        userDb.setHappinessVisitFrequency("");
        userDb.setLastVisitedTime(GameTimeUtil.getInstance().getCurrentTime());
        // Written as text to match the varchar database_version column. It stays equal to the
        // version number the constructor passes.
        userDb.setDatabaseVersion("30");
        userDb.setInvitationAcceptCount(0);


        // ContentValues keys must match the User column names exactly, including the
        // invitationccceptcount spelling. A key with no matching column makes the insert fail.
        ContentValues contentValues = new ContentValues();

        contentValues.put("coins", userDb.getCoins());
        contentValues.put("bucks", userDb.getBucks());

        contentValues.put("experience", userDb.getExperience());
        contentValues.put("selected_tank_id", userDb.getSelectedTankID());
        contentValues.put("level", userDb.getLevel());

        contentValues.put("purchasedcoins", userDb.getPurchaseCoins());
        contentValues.put("purchasedbucks", userDb.getPurchaseBucks());

        contentValues.put("offercoins", userDb.getOfferCoins());
        contentValues.put("offerbucks", userDb.getOfferBucks());

        contentValues.put("deductedcoins", userDb.getDeductedCoins());
        contentValues.put("deductedbucks", userDb.getDeductedBucks());

        contentValues.put("last_visited", userDb.getLastVisitedTime());
        contentValues.put("database_version", userDb.getDatabaseVersion());

        contentValues.put("invitationccceptcount", userDb.getInvitationAcceptCount());
        contentValues.put("happiness_visit_frequency", userDb.getHappinessVisitFrequency());
        // gamedetails and last_login_reward_time take whatever the bean's getters return, since no
        // setter above assigns them.
        contentValues.put("gamedetails", userDb.getChowkidar());
        contentValues.put("last_login_reward_time", userDb.getLastLoginRewardTime());



        // The insert carries no primaryKey value, so SQLite assigns the next AUTOINCREMENT key to
        // the row.
        db.insert("User", null, contentValues);
    }

    /**
     * Removes every Friend row whose type is exactly FRIEND, through a bound argument, and leaves
     * all other types in place. A null or closed database is skipped without error.
     */
    public void deleteFriendsRecord(SQLiteDatabase db) {
        if (null != db && db.isOpen()) {
            db.delete("Friend", "type = ? ", new String[]{"FRIEND"});
        }
    }

    /**
     * Encrypts the udid of every Friend row not yet marked done and marks it done.
     */
    public void encryptBookMarkFriendUdids(SQLiteDatabase db) {
        Cursor cursor = null;

        if (null != db && db.isOpen()) {
            try {
                StringBuilder query = new StringBuilder();
                query.append("select * from ");
                query.append("Friend");

                // All Friend rows are read. Rows already marked done are skipped inside the loop,
                // so a repeated call re-encrypts nothing.
                cursor = db.rawQuery(query.toString(), null);

                if (cursor.moveToFirst()) {
                    // Column positions are looked up by name once, before the loop, because every
                    // row shares them.
                    int pk = cursor.getColumnIndex("primaryKey");
                    int name = cursor.getColumnIndex("name");
                    int udid = cursor.getColumnIndex("udid");
                    int type = cursor.getColumnIndex("type");
                    int skin = cursor.getColumnIndex("Skin");
                    int isEncryptedIndex = cursor.getColumnIndex("done");
                    boolean isEncryptionSuccessfull = true;
                    do {
                        int isEncrypted = cursor.getInt(isEncryptedIndex);
                        // A done value of 0 or below marks a row as not yet encrypted. The column
                        // defaults to 0 and the update below sets it to 1.
                        if (isEncrypted <= 0) {
                            FriendDB friend = new FriendDB();
                            String udidString = cursor.getString(udid);
                            String encryptedUDID = EncryptionUtil.encryptString(udidString);
                            // A null result leaves that row unmarked and the loop moves on. Rows
                            // that encrypt are still updated, and the failure is raised only after
                            // all rows have been tried.
                            if (null == encryptedUDID) {
                                isEncryptionSuccessfull = false;
                            } else {
                                friend.udid = encryptedUDID;
                                friend.primaryKey = cursor.getInt(pk);
                                friend.name = cursor.getString(name);
                                friend.type = cursor.getString(type);
                                friend.skin = cursor.getString(skin);

                                ContentValues contentValues = new ContentValues();
                                contentValues.put("name", friend.name);
                                contentValues.put("type", friend.type);
                                contentValues.put("Skin", friend.skin);
                                contentValues.put("udid", friend.udid);
                                contentValues.put("done", 1);
                                // The whole row is rewritten by key, with the encrypted udid and
                                // done = 1. A later call therefore skips it instead of encrypting
                                // the ciphertext again.
                                db.update("Friend", contentValues, "primaryKey=" + friend.primaryKey, null);
                            }
                        }
                    } while (cursor.moveToNext());

                    if (null != cursor && !cursor.isClosed()) {
                        cursor.close();
                    }

                    // Throwing here makes onUpgrade fail. SQLiteOpenHelper then leaves the version
                    // uncommitted, and the encryption is retried on the next open. The cursor is
                    // already closed above, and the finally block's isClosed check turns its close
                    // into a no-op.
                    if (!isEncryptionSuccessfull) {
                        throw new IllegalStateException("Unable to secure friends, created null id after conversion");
                    }
                }
            } finally {
                if (null != cursor && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Adds nullable scaledx and scaledy columns to Plant, Decoration, FoodBrick, Inventory and
     * tf_special_items_1, checking each separately because a table can have one column without the
     * other. No default is given, so existing rows hold null until convertXYPositions computes
     * them.
     */
    private void addScaledXYColumns(SQLiteDatabase db) {
        if (!isColumnExsistsInTable(db, "Plant", "scaledx")) {
            String query = "ALTER TABLE Plant ADD COLUMN scaledx INTEGER ;";
            db.execSQL(query);
        }
        if (!isColumnExsistsInTable(db, "Plant", "scaledy")) {
            String query = "ALTER TABLE Plant ADD COLUMN scaledy INTEGER ;";
            db.execSQL(query);
        }

        if (!isColumnExsistsInTable(db, "Decoration", "scaledx")) {
            String query = "ALTER TABLE Decoration ADD COLUMN scaledx INTEGER ;";
            db.execSQL(query);
        }
        if (!isColumnExsistsInTable(db, "Decoration", "scaledy")) {
            String query = "ALTER TABLE Decoration ADD COLUMN scaledy INTEGER ;";
            db.execSQL(query);
        }

        if (!isColumnExsistsInTable(db, "FoodBrick", "scaledx")) {
            String query = "ALTER TABLE FoodBrick ADD COLUMN scaledx INTEGER ;";
            db.execSQL(query);
        }
        if (!isColumnExsistsInTable(db, "FoodBrick", "scaledy")) {
            String query = "ALTER TABLE FoodBrick ADD COLUMN scaledy INTEGER ;";
            db.execSQL(query);
        }

        if (!isColumnExsistsInTable(db, "Inventory", "scaledx")) {
            String query = "ALTER TABLE Inventory ADD COLUMN scaledx INTEGER ;";
            db.execSQL(query);
        }
        if (!isColumnExsistsInTable(db, "Inventory", "scaledy")) {
            String query = "ALTER TABLE Inventory ADD COLUMN scaledy INTEGER ;";
            db.execSQL(query);
        }

        if (!isColumnExsistsInTable(db, "tf_special_items_1", "scaledx")) {
            String query = "ALTER TABLE tf_special_items_1 ADD COLUMN scaledx INTEGER ;";
            db.execSQL(query);
        }
        if (!isColumnExsistsInTable(db, "tf_special_items_1", "scaledy")) {
            String query = "ALTER TABLE tf_special_items_1 ADD COLUMN scaledy INTEGER ;";
            db.execSQL(query);
        }
    }

    /**
     * Lists the first sixteen columns of active_event_table with their types, the same ones
     * getActiveEventTableCreationQuery starts with. It leaves out event_specific_data,
     * event_unclaimed_rewards, the three muhafiz columns and is_active.
     */
    private String getActiveEventTableColumnNamesAndTypes() {
        return "(primaryKey INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, event_version INTEGER, event_instance_no INTEGER, " +
                "event_leaderboard_version text, event_status INTEGER, event_rewards text, event_name text, event_end_time long, " +
                "event_gifting_delay long, event_rewards_tier_version short, leaderboard_info text, " +
                "temp_last_success_score INTEGER Default 0, last_success_score INTEGER Default 0, event_points INTEGER Default 0," +
                "lBFirstSuccessfulResponse TEXT, CURRENT_TIER TEXT )";
    }

    /**
     * Names the same sixteen columns, in the same order, as
     * getActiveEventTableColumnNamesAndTypes. A column added to one string has to be added at the
     * same position in the other for the two to line up.
     */
    private String getActiveEventTableColumnNames() {
        return "primaryKey, event_version, event_instance_no, event_leaderboard_version, event_status, event_rewards, " +
                "event_name, event_end_time, event_gifting_delay, event_rewards_tier_version, leaderboard_info, " +
                "temp_last_success_score, last_success_score, event_points, lBFirstSuccessfulResponse, CURRENT_TIER";
    }

    /**
     * Converts the same five tables that addScaledXYColumns extends. A table that does not exist
     * is skipped inside the per-table method.
     */
    public void convertXYPositions(SQLiteDatabase db) {
        convertXYPositions("Plant", db);
        convertXYPositions("Decoration", db);
        convertXYPositions("FoodBrick", db);
        convertXYPositions("Inventory", db);
        convertXYPositions("tf_special_items_1", db);
    }

    // Stores positions as fractions of the screen size, scaled by 10000
    private void convertXYPositions(String tableName, SQLiteDatabase db) {
        // Skips a null or closed database and a missing table. Each call updates every row of the
        // table in one statement, using the current GameUIManager screen size, so it should run
        // once that size is known.
        if (null != db && db.isOpen() && isTableExist(db, tableName)) {
            // The screen size and the 10000.0 factor are concatenated into the SQL text. The
            // result therefore depends on the screen size at the moment of the call, not when the
            // row was saved.
            String query = "update " + tableName + " set scaledx = (positionx/" + GameUIManager.screenWidth + ") *"
                    + 10000.0F + ", scaledy = (positiony/" + GameUIManager.screenHeight + ") *" + 10000.0F;
            db.execSQL(query);
        }
    }

    /**
     * Overridden with an empty body. Opening a file with a higher stored version therefore does
     * not throw, as SQLiteOpenHelper's default would, and the schema is left as found.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Builds the folklore event tables, all named with a trailing underscore. These include event
     * copies of the fish, tank, decoration, plant, food brick and breeding tables, plus
     * collection, quest, mini-game, state and completion tables. It does nothing on a null or
     * closed database. Both onCreate and onUpgrade call it, and IF NOT EXISTS keeps existing
     * tables and rows.
     */
    public void createFolkLoreEventTables(SQLiteDatabase db) {

        if (null != db && db.isOpen()) {
            // The event fish table adds is_dummy_fish, is_dancing_fish and pre_added, all
            // defaulting to 0, to the main Fish layout.
            String createTable = "CREATE TABLE IF NOT EXISTS fl_event_fish_ "
                    + "(primaryKey INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, name TEXT, birth_time long, last_fed_time long, is_breedable INTEGER, "
                    + "tank_id INTEGER, store_id INTEGER, category_id INTEGER, virtualitem_id INTEGER, is_bubble_fish INTEGER, is_dummy_fish INTEGER DEFAULT 0, is_dancing_fish INTEGER DEFAULT 0,"
                    + " pre_added INTEGER DEFAULT 0)";
            db.execSQL(createTable);

            // Unlike the main Tank table, this key has no AUTOINCREMENT, so each event tank row
            // takes the primaryKey the caller gives it.
            createTable = "CREATE TABLE IF NOT EXISTS fl_event_tank_(primaryKey INTEGER NOT NULL PRIMARY KEY, name varchar, background INTEGER, last_cleaned long, " +
                    "last_loved long, last_tapped long, is_locked INTEGER, shower_item INTEGER," +
                    " is_shower_enable INTEGER, shower_item_category INTEGER, max_z_index INTEGER DEFAULT 0, temprature_adjustment INTEGER DEFAULT 0, tank_type INTEGER DEFAULT 0)";
            db.execSQL(createTable);

            // Decorations add a special-decoration flag, destination coordinates and pre_added,
            // all defaulting to 0. checkAndAddMissingColumnsInFolkloreTables adds the same columns
            // to older copies of the table.
            createTable = "CREATE TABLE IF NOT EXISTS fl_event_decoration_"
                    + "(primaryKey INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, positionx INTEGER, positiony INTEGER, direction INTEGER, tank_id INTEGER,"
                    + " store_id INTEGER, category_id INTEGER, virtualitem_id INTEGER, is_shower_able INTEGER, z_index INTEGER DEFAULT 0,"
                    + "scaledx INTEGER, scaledy INTEGER, is_special_decoration INTEGER DEFAULT 0,destinationx INTEGER DEFAULT 0, destinationy INTEGER DEFAULT 0, pre_added INTEGER DEFAULT 0)";
            db.execSQL(createTable);

            createTable = "CREATE TABLE IF NOT EXISTS fl_event_plant_"
                    + "(primaryKey INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, positionx INTEGER, positiony INTEGER, direction INTEGER, tank_id INTEGER,"
                    + " store_id INTEGER, category_id INTEGER, virtualitem_id INTEGER, z_index INTEGER DEFAULT 0,"
                    + "scaledx INTEGER, scaledy INTEGER, pre_added INTEGER DEFAULT 0) ";
            db.execSQL(createTable);

            createTable = "CREATE TABLE IF NOT EXISTS fl_event_collected_items_ (primaryKey INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, collection_id INTEGER, artifact_id INTEGER," +
                    " count INTEGER DEFAULT 0)";
            db.execSQL(createTable);


            // Holds one row per event id, with tutorial and tap counters that start at 0. The
            // episode, reward lists, breed button state and selected tank stay null until they are
            // written.
            createTable = "CREATE TABLE IF NOT EXISTS fl_event_state_ (event_id INTEGER PRIMARY KEY NOT NULL, event_name TEXT, tutorial_state INTEGER DEFAULT 0, " +
                    "popme_counter INTEGER DEFAULT 0, tapme_counter INTEGER DEFAULT 0, tutorial_fish_count INTEGER DEFAULT 0, current_episode INTEGER, episode_state INTEGER, " +
                    "free_added_items TEXT, story_end_rewards TEXT, breed_button_state INTEGER, fl_selected_tank_ INTEGER )";

            db.execSQL(createTable);

            // One reward state per collection id, starting at 0.
            createTable = "CREATE TABLE IF NOT EXISTS fl_event_collection_rewards_ (collection_id integer PRIMARY KEY NOT NULL, State INTEGER DEFAULT 0) ";
            db.execSQL(createTable);

            createTable = "CREATE TABLE IF NOT EXISTS fl_event_foodbrick_"
                    + "(primaryKey INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, positionx INTEGER, positiony INTEGER, creation_time long," +
                    " tank_id INTEGER, store_id INTEGER, category_id INTEGER, virtualitem_id INTEGER," +
                    "scaledx INTEGER, scaledy INTEGER) ";
            db.execSQL(createTable);

            // Store items for the event carry their stock, restock and point values, plus a ticket
            // time and evolve settings. None of these columns has a default.
            createTable = "CREATE TABLE IF NOT EXISTS fl_special_items_(primaryKey INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                    "virtualitem_id INTEGER, name TEXT, probability_for_ticket long, store_id INTEGER, category_id INTEGER, max_stock INTEGER," +
                    " re_stock_in INTEGER, count_in_store INTEGER, points INTEGER, ticket_assignment_time long, is_evolvable INTEGER, evolve_time_in_min INTEGER) ";

            db.execSQL(createTable);

            createTable = "CREATE TABLE IF NOT EXISTS fl_quest_info_ (quest_id integer NOT NULL PRIMARY KEY, "
                    + "quest_info varchar, quest_status integer)";
            db.execSQL(createTable);


            createTable = "CREATE TABLE IF NOT EXISTS fl_BreededFish_"
                    + "(primaryKey INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, fish1_id varchar, fish2_id varchar, fish3_id varchar)";

            db.execSQL(createTable);

            createTable = "CREATE TABLE IF NOT EXISTS fl_breedfish_(obj_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, aviary_status INTEGER, price INTEGER, price_type INTEGER,"
                    + " fish1_id varchar, fish2_id varchar, fish3_id varchar, time INTEGER, is_speedup_valid INTEGER )";
            db.execSQL(createTable);


            createTable = "CREATE TABLE IF NOT EXISTS fl_mysteryBreedTanks_(obj_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, aviary_status INTEGER, price INTEGER, price_type INTEGER, " +
                    "fish1_id varchar, fish2_id varchar, fish3_id varchar, time INTEGER, is_speedup_valid INTEGER)";
            db.execSQL(createTable);


            createTable = "CREATE TABLE IF NOT EXISTS fl_mini_game_state_(primaryKey INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                    "episode_id INTEGER, mini_game_id INTEGER, name varchar, value varchar) ";
            db.execSQL(createTable);


            // completed_count_ starts at 0 and event_gift_tank_id_ at -1 in a new row.
            createTable = "CREATE TABLE IF NOT EXISTS fl_event_completion_details_(primaryKey INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                    "event_id INTEGER, completed_count_ INTEGER DEFAULT 0, event_gift_tank_id_ INTEGER DEFAULT -1)";
            db.execSQL(createTable);
        }

    }


    /**
     * Adds the folklore columns that older copies of these tables lack, each only when missing. It
     * must run after createFolkLoreEventTables, because the probe returns false for a missing
     * table and the ALTER that follows would then throw. The added columns match the CREATE
     * statements, and new fish, decoration and plant columns default to 0.
     */
    private void checkAndAddMissingColumnsInFolkloreTables(SQLiteDatabase db) {
        if (!isColumnExsistsInTable(db, "fl_event_state_", "breed_button_state")) {
            String query = "ALTER TABLE fl_event_state_ ADD COLUMN breed_button_state INTEGER ;";
            db.execSQL(query);
        }

        if (!isColumnExsistsInTable(db, "fl_event_state_", "fl_selected_tank_")) {
            String query = "ALTER TABLE fl_event_state_ ADD COLUMN fl_selected_tank_ INTEGER ;";
            db.execSQL(query);
        }


        if (!isColumnExsistsInTable(db, "fl_event_fish_", "pre_added")) {
            String query = "ALTER TABLE fl_event_fish_ ADD COLUMN pre_added INTEGER DEFAULT 0;";
            db.execSQL(query);
        }

        if (!isColumnExsistsInTable(db, "fl_event_tank_", "tank_type")) {
            String query = "ALTER TABLE fl_event_tank_ ADD COLUMN tank_type INTEGER DEFAULT 0;";
            db.execSQL(query);
        }


        if (!isColumnExsistsInTable(db, "fl_event_decoration_", "pre_added")) {
            String query = "ALTER TABLE fl_event_decoration_ ADD COLUMN pre_added INTEGER DEFAULT 0;";
            db.execSQL(query);
        }

        if (!isColumnExsistsInTable(db, "fl_event_plant_", "pre_added")) {
            String query = "ALTER TABLE fl_event_plant_ ADD COLUMN pre_added INTEGER DEFAULT 0;";
            db.execSQL(query);
        }

        if (!isColumnExsistsInTable(db, "fl_event_decoration_", "destinationx")) {
            String query = "ALTER TABLE fl_event_decoration_ ADD COLUMN destinationx INTEGER DEFAULT 0;";
            db.execSQL(query);
        }

        if (!isColumnExsistsInTable(db, "fl_event_decoration_", "destinationy")) {
            String query = "ALTER TABLE fl_event_decoration_ ADD COLUMN destinationy INTEGER DEFAULT 0;";
            db.execSQL(query);
        }



        if (!isColumnExsistsInTable(db, "fl_event_decoration_", "is_special_decoration")) {
            String query = "ALTER TABLE fl_event_decoration_ ADD COLUMN is_special_decoration INTEGER DEFAULT 0;";
            db.execSQL(query);
        }
    }

    /**
     * Creates the competition table once, and does nothing on a null or closed database. Each row
     * keeps an event id, a user name, a competition name and a photo id with its URL.
     */
    public void db_createFbCompetitionTable(SQLiteDatabase db) {

        if (null != db && db.isOpen()) {
            String createTable = "CREATE TABLE IF NOT EXISTS tf_facebook_competition"
                    + "(primaryKey INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, fbcompetition_eventId INTEGER, fbcompetition_userName TEXT, fb_competition_name TEXT, fbcompetition_photoId INTEGER, fbcompetition_photoUrl TEXT) ";

            db.execSQL(createTable);

        }
    }

    /**
     * Adds the invitation count to User only when the column is missing. Existing users read 0,
     * and a null or closed database is skipped.
     */
    public void db_addInvitationCountToUserTable(SQLiteDatabase db) {
        if (null != db && db.isOpen() && !isColumnExsistsInTable(db, "User", "invitationccceptcount")) {
            String add_shower_item_column = "ALTER TABLE User ADD COLUMN invitationccceptcount INTEGER DEFAULT 0;";
            db.execSQL(add_shower_item_column);
        }
    }


    /**
     * remaining_time and last_db_save_time are NOT NULL, so every promotion insert must supply
     * both. The promotion state and type have no defaults.
     */
    public void db_createPromotionTables(SQLiteDatabase db) {
        if (null != db && db.isOpen()) {
            String createTable = "CREATE TABLE IF NOT EXISTS tf_promotions"
                    + "(primaryKey INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, item_id TEXT, promotion_id INTEGER, remaining_time long NOT NULL, " +
                    "last_db_save_time long NOT NULL, promotion_state INTEGER, promotion_type INTEGER) ";

            db.execSQL(createTable);

        }
    }
}
