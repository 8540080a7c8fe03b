/*
 * Schedules, cancels and clears local notifications for regular, mystery and training event
 * breeding tanks, the daily spin, deep dive, bubble fish and mini game events, all through static
 * calls on TFAbstractNotificationManager. Each notification has an integer ID. The ID is built by
 * writing a PADDING prefix as decimal text, sometimes followed by a tank object ID or day number,
 * and parsing the result, so scheduling and cancelling the same item must build the ID the same
 * way. A single preference switch gates every schedule method, and toggleNotifications flips it
 * and then either rebuilds or tears down notifications. Daily spin scheduling keeps a per-day flag
 * and a timestamp in the default shared preferences so it normally schedules once per spin day.
 * Breeding delays are tank start time plus breeding time minus the current game time, in seconds.
 */
package com.zaldano.dreamfishseasons.notification;

import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.BubbleFishManager;
import com.zaldano.dreamfishseasons.common.bean.BreedingTank;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.deepdive.model.DeepDiveEvent;
import com.zaldano.dreamfishseasons.event.handler.EventManager;
import com.zaldano.dreamfishseasons.popup.DailySpin.DailySpinUtil;
import com.zaldano.dreamfishseasons.trainingevent.model.TFTrainingEventBreedingTank;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Lazily created singleton with no per-instance state; the private constructor leaves getInstance
 * as the only way to obtain it.
 */
public class TFNotificationManager {
    private static final String TAG = "TFNotificationManager";
    private static TFNotificationManager instance = null;

    /**
     * Preference key whose stored value is this key plus "-" plus the spin day last scheduled,
     * compared against today's value to skip repeat scheduling on the same day.
     */
    private static final String KEY_DAILY_SPIN_NOTIFICATION_FLAG = "KEY_DAILY_SPIN_NOTIFICATION_FLAG";
    /**
     * Preference key holding the game time of the last daily spin scheduling, used only for the
     * day-1 override.
     */
    private static final String KEY_DAILY_SPIN_NOTIFICATION_TIME_STAMP = "KEY_DAILY_SPIN_NOTIFICATION_TIME_STAMP";

    /**
     * Preference key for the global on/off switch; a missing value reads as on.
     */
    private static final String KEY_NOTIFICATION_TOGGLE = "KEY_NOTIFICATION_TOGGLE";

    /**
     * Daily spin IDs are this prefix's text followed by the day number, so day 2 gives 892 and its
     * reminder, using the prefix below, 7892.
     */
    private static final int PADDING_DAILY_SPIN_NOTIF = 89;
    private static final int PADDING_DAILY_SPIN_NOTIF_REMINDER = 789;
    private static final int PADDING_MYSTERY = 999;
    /**
     * Breeding tank IDs are 99 followed by the tank's object ID, for example tank 12 gives 9912;
     * mystery tanks use 999 and training event tanks 9999 the same way.
     */
    private static final int PADDING_BREED = 99;
    private static final int PADDING_TRAININ_EVENT_BREED = 9999;

    /**
     * Deep dive, bubble fish and mini game IDs use the prefix alone, so each of these schedule
     * methods always targets the same single ID.
     */
    private static final int PADDING_DEEP_DIVE_CLAM_NOTIF = 666;
    private static final int PADDING_DEEP_DIVE_SUBMARINE_TICKETS_NOTIF = 777;

    private static final int PADDING_BUBBLE_FISH_FREE_FISH_NOTIF = 888;
    private static final int PADDING_BUBBLE_FISH_LOVE_FISH_NOTIF = 889;
    private static final int PADDING_BUBBLE_FISH_POP_FISH_NOTIF = 890;

    private static final int PADDING_PLAY_MINI_GAME_NOTIF = 887;


    private TFNotificationManager() {
    }

    public static TFNotificationManager getInstance() {
        if (instance == null) {
            instance = new TFNotificationManager();
        }
        return instance;
    }

    /*
     * Toggle
     */
    public void toggleNotifications() {
        // Reads the stored switch, with missing meaning on, and writes its inverse, so the first
        // toggle on a fresh install turns notifications off.
        boolean notificationsOn = TFPreferencesManager.getDefaultSharedPreferences().getBoolean(KEY_NOTIFICATION_TOGGLE, true);//default is true
        TFPreferencesManager.getDefaultSharedPreferences().putBoolean(KEY_NOTIFICATION_TOGGLE, !notificationsOn);

        // Re-reads the value just written, so this branch follows the new state: on rebuilds
        // breeding, mystery and daily spin notifications, off tears everything down.
        if (isNotificationsOn()) {
            rescheduleAllNotifications();
        } else {
            // cancelAllNotifications does not touch deep dive or bubble fish IDs, so those are
            // removed by the two explicit calls that follow, and the displayed notifications are
            // cleared last.
            cancelAllNotifications();
            unschduleDeepDiveNotifications();
            unschduleBubbleEventNotifications();
            clearAllNotifications();
        }
    }

    /*
     * Status
     */
    public boolean isNotificationsOn() {
        // The default of true matches toggleNotifications, so every schedule method treats a
        // never-set switch as enabled.
        return TFPreferencesManager.getDefaultSharedPreferences().getBoolean(KEY_NOTIFICATION_TOGGLE, true);//default is true
    }

    /**
     * Cancels both the main and the reminder notification for one spin day, building IDs exactly
     * as scheduleDailySpinNotification does.
     */
    public void unscheduleDailySpinNotification(int day) {
        try {

            int index = TapFishUtil.parseInt(PADDING_DAILY_SPIN_NOTIF + "" + day);
            int indexReminder = TapFishUtil.parseInt(PADDING_DAILY_SPIN_NOTIF_REMINDER + "" + day);
            TFAbstractNotificationManager.cancelNotification(index);
            TFAbstractNotificationManager.cancelNotification(indexReminder);
        } catch (Exception e) {
            // Any failure, including one while building the ID, is logged and swallowed, so the
            // loop in cancelAllDailySpinNotifications keeps going.
            GapiLog.e(TAG, e);
        }
    }

    /**
     * Schedules the next daily spin notification plus a reminder, normally once per spin day. It
     * needs notifications on and the activity's dailySpinEnabled flag; a null activity throws and
     * ends in the catch below.
     */
    public void scheduleDailySpinNotification() {
        try {
            if (isNotificationsOn()) {
                if (TapFishActivity.getActivity().dailySpinEnabled) {

                    int today = DailySpinUtil.getToday();
                    // The flag embeds the spin day as it stands now, before the wrap and increment
                    // below, so it records the day this call started from; day 3 stores the key
                    // followed by "-3".
                    String todayFlag = KEY_DAILY_SPIN_NOTIFICATION_FLAG + "-" + today;
                    // Once cancelAllDailySpinNotifications has removed this preference, the
                    // default returned cannot match todayFlag, so the next call always schedules.
                    String dailySpinNotificationFlag = TFPreferencesManager.getDefaultSharedPreferences().getString(KEY_DAILY_SPIN_NOTIFICATION_FLAG, "");

                    long currentTime = GameTimeUtil.getInstance().getCurrentTime();
                    // With no stored timestamp the default is currentTime, so the difference below
                    // is zero and the override cannot trigger on the first run.
                    long savedTime = TFPreferencesManager.getDefaultSharedPreferences().getLong(KEY_DAILY_SPIN_NOTIFICATION_TIME_STAMP, currentTime);

                    // reschedule on day 1 once two days have passed since the last scheduling
                    boolean overrideCurrent = false;
                    // Only day 1 can force a repeat; on any other day a flag left from an earlier
                    // day already differs from todayFlag and schedules anyway.
                    if (today == 1 && (currentTime - savedTime) >= 172800) {
                        overrideCurrent = true;
                    }

                    if (!todayFlag.equals(dailySpinNotificationFlag) || overrideCurrent) {
                        // Day 5 wraps to 0 so that the increment below turns it into day 1, while
                        // days 1 to 4 become 2 to 5.
                        if (today == 5) {
                            today = 0;
                        }

                        // For a non-negative remaining time, hours, minutes and seconds come from
                        // its remainder modulo one day and are recombined below, so the delay
                        // equals timeToJackpot % 86400; 90000 s becomes 1 h 0 m 0 s, a 3600 s
                        // delay.
                        long timeToJackpot = DailySpinUtil.getRemainingClaimtimeforToday();
                        // The int cast applies to the remainder before dividing, so this is
                        // integer division and any fraction of an hour is dropped.
                        int hours = (int) (timeToJackpot % 86400) / 3600;
                        int minutes = (int) Math.floor((timeToJackpot % 86400) % 3600 / 60);
                        int seconds = (int) ((timeToJackpot % 86400) % 3600) % 60;

                        // -1 from getRemainingClaimtimeforToday replaces the parts computed above.
                        // The wait becomes "lasttime" plus 120 hours (432000 s) minus now, again
                        // reduced modulo one day. A time already past wraps into the next day, and
                        // a missing "lasttime" counts as now.
                        if (timeToJackpot == -1) {
                            TFSharedPreferences pref = TFPreferencesManager.getDefaultSharedPreferences();
                            long serverTime = GameTimeUtil.getInstance().getCurrentTime();
                            long firstLoginTime = pref.getLong("lasttime", serverTime);
                            long tempTimeToFirstDay = (firstLoginTime + (3600 * 120));
                            long difference = tempTimeToFirstDay - serverTime;
                            if (difference < 0) {
                                // Java's remainder keeps the dividend's sign, so adding 86400
                                // lands the value in 1 to 86400; a difference of -90000 gives
                                // -3600 + 86400 = 82800 seconds.
                                difference = difference % 86400 + 86400;
                            }
                            hours = (int) ((difference) % 86400) / 3600;
                            minutes = (int) Math.floor(((difference) % 86400) % 3600 / 60);
                            seconds = (int) (((difference) % 86400) % 3600) % 60;
                        }

                        // Each part came from the same remainder, so this rebuilds it exactly; 2 h
                        // 5 m 10 s gives 7510 seconds.
                        int totalTimeInSeconds = hours * 3600 + minutes * 60 + seconds;


                        String title;
                        String message;

                        String title2;
                        String message2;

                        // After the increment today names the day being announced: 5 gets the free
                        // spin text, any other value gets the claim-reward text with that day
                        // number.
                        today++;
                        if (today == 5) {
                            title = "Daily Spin";
                            message = "Spin For Free is Ready!!";

                            title2 = "Daily Spin";
                            message2 = "Reminder!! Spin For Free is Ready";
                        } else {
                            title = "Daily Spin";
                            message = "Claim Reward for Day : " + (today);

                            title2 = "Daily Spin";
                            message2 = "Reminder!! Claim Reward for Day : " + (today);
                        }


                        // IDs use the announced day, for example day 4 gives 894 and 7894, which
                        // unscheduleDailySpinNotification(4) cancels on a later call.
                        int index = TapFishUtil.parseInt(PADDING_DAILY_SPIN_NOTIF + "" + today);
                        int indexReminder = TapFishUtil.parseInt(PADDING_DAILY_SPIN_NOTIF_REMINDER + "" + today);
                        TFAbstractNotificationManager.startNotification(title, message, index, totalTimeInSeconds);//seconds
                        // The reminder fires 43200 seconds after the main notification, so a 3600
                        // s delay puts it at 46800 s.
                        TFAbstractNotificationManager.startNotification(title2, message2, indexReminder, totalTimeInSeconds + (12 * 3600));//seconds

                        // Both preferences are written only after both notifications were started;
                        // an exception above skips these writes, so the next call tries again.
                        TFPreferencesManager.getDefaultSharedPreferences().putString(KEY_DAILY_SPIN_NOTIFICATION_FLAG, todayFlag);
                        TFPreferencesManager.getDefaultSharedPreferences().putLong(KEY_DAILY_SPIN_NOTIFICATION_TIME_STAMP, currentTime);

                        // today was already incremented, so today - 1 is the spin day this call
                        // started from; after the 5-to-0 wrap it is 0, so day 5 is used instead.
                        // That cancels the earlier day's pair, for example 893 and 7893 when moving to day 4.
                        unscheduleDailySpinNotification(today == 1 ? 5 : today - 1);//cancel the previous day notification
                    }
                }
            }
        } catch (Exception e) {
            // Logged and not rethrown, so rescheduleAllNotifications and other callers carry on.
            GapiLog.e(TAG, e);
        }
    }


    /**
     * Schedules one tank's ready notification with ID 99 followed by its object ID, using config
     * text with fixed fallbacks and the goal text when isGoalComplete is true. With start 1000,
     * breedingTime 600 and now 1300 the delay is 300 seconds; a delay of zero or less schedules
     * nothing.
     */
    public void scheduleBreedingTankNotification(BreedingTank tank, long breedingTime, boolean isGoalComplete) {


        // The config lookups run before the notifications-on check, so they happen even when
        // nothing will be scheduled.
        String title = GapiConfig.getInstance().getMsgById("breed_pushnotification_title");
        if (title == null || title.length() <= 0)
            title = "Congratulations !!";
        String message = GapiConfig.getInstance().getMsgById("breed_pushnotification_desc");
        String[] tokens = new String[]{"" + tank.getObjId()};
        if (message == null || message.length() <= 0)
            message = "Offspring(s) in Breeding Tank(s) are Ready.";

        //this is for pushnotification "Event goal is achieved you can claim your rewards".
        String goalAchievedMsg= GapiConfig.getInstance().getMsgById("pushnotification_goal");
        if(goalAchievedMsg==null || goalAchievedMsg.length() <=0)
            goalAchievedMsg= "Event goal is achieved you can claim your rewards.";
            // Despite its indentation this if is not nested in the one above; it applies whichever
            // source the goal text came from.
            if(isGoalComplete)
                message = goalAchievedMsg;

        try {
            if (isNotificationsOn()) {
                long startTime = tank.getTime();
                long difference = (startTime + breedingTime) - GameTimeUtil.getInstance().getCurrentTime();
                if (difference > 0) {
                    int index = TapFishUtil.parseInt(PADDING_BREED + String.valueOf(tank.getObjId()));
                    TFAbstractNotificationManager.startNotification(title, message, index, difference);//seconds
                }
            }
        } catch (Exception e) {
            GapiLog.e(TAG, e);
        }
    }

    /**
     * Calls only clearNotification, never cancelNotification, for each regular cage's ID.
     */
    public void clearAllBreedingNotifications() {
        try {
            ArrayList<BreedingTank> tanks = TapFishDataHelper.getInstance().populateAllCages();
            for (BreedingTank tank : tanks) {
                int index = TapFishUtil.parseInt(PADDING_BREED + String.valueOf(tank.getObjId()));
                TFAbstractNotificationManager.clearNotification(index);
            }
        } catch (Exception e) {
            GapiLog.e(TAG, e);
        }
    }

    /**
     * Cancels every regular cage's notification, then collects cages with status 704 whose ready
     * time, start plus breeding time, is not yet past. It sorts those by ready time and schedules
     * the earliest; each later one is scheduled only if it comes more than 86400 seconds after the
     * one last scheduled.
     */
    public void resetBreedPushNotification() {

        long breedingTime = 0;
        int breedingTime1;
        int breedingTime2;
        short aviaryId = 2;
        short categoryId = 0;
        short itemId;
        long breedTime1;
        // Index into the sorted ready times of the tank scheduled most recently, starting at the
        // earliest.
        int rp = 0;

        // Ready times of qualifying tanks; the map below finds the tank for each time. Two tanks
        // with the same ready time keep two list entries, but the map holds only the one put last,
        // so that tank is found for both entries.
        ArrayList<Long> breedingTimesOf704 = new ArrayList<Long>();
        HashMap<Long, BreedingTank> breedingTanksOf704 = new HashMap<Long, BreedingTank>();


        ArrayList<BreedingTank> breadTankDB = TapFishDataHelper.getInstance().populateAllCages();

        for (int i = 0; i < breadTankDB.size(); i++) {
            itemId = TapFishUtil.parseShort(breadTankDB.get(i).getFish3Id());

            TapFishUtil.getVirtualItem(aviaryId, categoryId, itemId);

            breedingTime = 0;
            // Breeding time stays 0 unless both parent fish items are present, making the ready
            // time just the start time.
            if (breadTankDB.get(i).getFish1Item() != null && breadTankDB.get(i).getFish2Item() != null) {
                breedingTime1 = breadTankDB.get(i).getFish1Item().getTimeToBreed();
                breedingTime2 = breadTankDB.get(i).getFish2Item().getTimeToBreed();
                breedingTime = TapFishUtil.getFishBreedingTime(breedingTime1, breedingTime2);
            }


            // The test uses >=, so a tank ready exactly now still qualifies, though
            // scheduleBreedingTankNotification then sees a delay of zero or less and skips it.
            if (breadTankDB.get(i).getAviaryStatus() == 704 && breadTankDB.get(i).getTime() + breedingTime >= GameTimeUtil.getInstance().getCurrentTime()) {
                breedingTimesOf704.add(breadTankDB.get(i).getTime() + breedingTime);
                breedingTanksOf704.put(breadTankDB.get(i).getTime() + breedingTime, breadTankDB.get(i));

                //cancel notification of eggs which are in status of 704.
                unscheduleBreedingTankNotification(breadTankDB.get(i));

            } else {
                //cancel notification of breeding tank is eggs not of status 704.
                unscheduleBreedingTankNotification(breadTankDB.get(i));
            }
        }

        int breedTimesArrayLength = breedingTimesOf704.size();
        // Ascending sort, so index 0 is the soonest ready tank.
        Collections.sort(breedingTimesOf704);

        GapiLog.i("sorted Array", breedingTimesOf704.toString());

        // When no tank qualifies nothing is scheduled, and every regular breeding notification
        // stays cancelled.
        if (breedingTanksOf704.size() > 0) {

            itemId = TapFishUtil.parseShort(breedingTanksOf704.get(breedingTimesOf704.get(0)).getFish3Id());

            TapFishUtil.getVirtualItem(aviaryId, categoryId, itemId);

            breedTime1 = 0;
            if (breedingTanksOf704.get(breedingTimesOf704.get(0)).getFish1Item() != null && breedingTanksOf704.get(breedingTimesOf704.get(0)).getFish2Item() != null) {
                breedingTime1 = breedingTanksOf704.get(breedingTimesOf704.get(0)).getFish1Item().getTimeToBreed();
                breedingTime2 = breedingTanksOf704.get(breedingTimesOf704.get(0)).getFish2Item().getTimeToBreed();
                breedTime1 = TapFishUtil.getFishBreedingTime(breedingTime1, breedingTime2);
            }

            // false keeps the normal breed message; the goal message is only used by
            // eventGoalAchieved.
            scheduleBreedingTankNotification(breedingTanksOf704.get(breedingTimesOf704.get(0)), breedTime1, false);

            // schedule further notifications only for eggs ready more than a day after the last scheduled one
            for (int j = rp + 1; j < breedTimesArrayLength; j++) {
                // With ready times now+100, now+5000, now+90000 and now+100000, the first is
                // scheduled and +5000 is skipped. +90000 exceeds 100 + 86400, so it is scheduled
                // and rp moves to it. +100000 is skipped because it falls within a day of +90000.
                if (breedingTimesOf704.get(j) > breedingTimesOf704.get(rp) + 86400) {
                    rp = j;

                    itemId = TapFishUtil.parseShort(breedingTanksOf704.get(breedingTimesOf704.get(rp)).getFish3Id());

                    TapFishUtil.getVirtualItem(aviaryId, categoryId, itemId);
                    if (breedingTanksOf704.get(breedingTimesOf704.get(rp)).getFish1Item() != null && breedingTanksOf704.get(breedingTimesOf704.get(rp)).getFish2Item() != null) {
                        breedingTime1 = breedingTanksOf704.get(breedingTimesOf704.get(rp)).getFish1Item().getTimeToBreed();
                        breedingTime2 = breedingTanksOf704.get(breedingTimesOf704.get(rp)).getFish2Item().getTimeToBreed();
                        breedTime1 = TapFishUtil.getFishBreedingTime(breedingTime1, breedingTime2);
                    }

                    scheduleBreedingTankNotification(breedingTanksOf704.get(breedingTimesOf704.get(rp)), breedTime1, false);
                }
            }
        }
    }

    /**
     * Replaces one breeding notification with the event goal text when hatching event eggs would
     * reach the goal. It returns early unless EventManager exists and the event is active, has a
     * remaining-time string, has started and is enabled.
     */
    public void eventGoalAchieved() {

        boolean isEventGoal = false;
        if (EventManager.getInstance() == null) {
            return;
        }
        if (EventManager.getInstance().isEventActive()) {
            if (EventManager.getInstance().getEventTimeRemainingString() != null) {
                if (EventManager.getInstance().isEventStarted()) {
                    isEventGoal = true;
                }
            }
        }

        if (!isEventGoal) {
            return;
        }

        if (!EventManager.getInstance().isEventEnable()) {
            return;
        }

        StoreVirtualItem egg;
        long breedingTime;
        short aviaryId = 2;
        short categoryId = 0;
        short itemId;
        long breedTime2;
        int breedingTime1;
        int breedingTime2;

        // Collects cages whose offspring is an event breed, with status 704 and a ready time not
        // yet past, in the order populateAllCages returns them; unlike resetBreedPushNotification
        // this list is never sorted.
        ArrayList<BreedingTank> breadTankDB = TapFishDataHelper.getInstance().populateAllCages();
        ArrayList<BreedingTank> eventFishEgges = new ArrayList<BreedingTank>();

        for (int i = 0; i < breadTankDB.size(); i++) {
            itemId = TapFishUtil.parseShort(breadTankDB.get(i).getFish3Id());

            egg = TapFishUtil.getVirtualItem(aviaryId, categoryId, itemId);

            breedingTime = 0;
            if (breadTankDB.get(i).getFish1Item() != null && breadTankDB.get(i).getFish2Item() != null) {
                breedingTime1 = breadTankDB.get(i).getFish1Item().getTimeToBreed();
                breedingTime2 = breadTankDB.get(i).getFish2Item().getTimeToBreed();
                breedingTime = TapFishUtil.getFishBreedingTime(breedingTime1, breedingTime2);
            }

            // A null virtual item for the offspring ID leaves the tank out.
            if (egg != null) {
                if (EventManager.getInstance().isEventBreed(egg.getVirtualItemId())) {
                    if (breadTankDB.get(i).getAviaryStatus() == 704 && breadTankDB.get(i).getTime() + breedingTime >= GameTimeUtil.getInstance().getCurrentTime()) {
                        eventFishEgges.add(breadTankDB.get(i));
                    }
                }
            }
        }

        ArrayList<BreedingTank> goalAchievedArray = new ArrayList<BreedingTank>();

        // Each egg is passed its 1-based position j + 1 as the second argument, so the third
        // collected egg is checked with 3.
        for (int j = 0; j < eventFishEgges.size(); j++) {

            itemId = TapFishUtil.parseShort(eventFishEgges.get(j).getFish3Id());

            egg = TapFishUtil.getVirtualItem(aviaryId, categoryId, itemId);
            if (egg != null)
                if (EventManager.getInstance().isGoalWillAcheive(egg.getVirtualItemId(), j + 1)) {
                    goalAchievedArray.add(eventFishEgges.get(j));
                }
        }

        // Every tank that passes has its normal breed notification cancelled, but only the first
        // is scheduled again below, so the rest get no notification from this method.
        for (int k = 0; k < goalAchievedArray.size(); k++) {
            unscheduleBreedingTankNotification(goalAchievedArray.get(k));
        }

        // The goal message goes to the first passing tank in populateAllCages order, not
        // necessarily the soonest ready one.
        if (goalAchievedArray.size() > 0) {
            itemId = TapFishUtil.parseShort(goalAchievedArray.get(0).getFish3Id());

            TapFishUtil.getVirtualItem(aviaryId, categoryId, itemId);

            breedTime2 = 0;
            if (goalAchievedArray.get(0).getFish1Item() != null && goalAchievedArray.get(0).getFish2Item() != null) {
                breedingTime1 = goalAchievedArray.get(0).getFish1Item().getTimeToBreed();
                breedingTime2 = goalAchievedArray.get(0).getFish2Item().getTimeToBreed();
                breedTime2 = TapFishUtil.getFishBreedingTime(breedingTime1, breedingTime2);
            }

            // true: the goal text replaces the breed message.
            scheduleBreedingTankNotification(goalAchievedArray.get(0), breedTime2, true);
        }
    }

    /**
     * Mystery cage version of resetBreedPushNotification with 999-prefixed IDs. It cancels every
     * mystery notification, schedules the soonest ready tank with status 704, and schedules later
     * ones only when they come more than 86400 seconds after the one last scheduled.
     */
    public void resetMystryBreedPushNotification() {

        long breedingTime = 0;
        int time1;
        int time2;
        short aviaryId = 2;
        short categoryId = 0;
        short itemId;
        long breedTime1;
        int rp = 0;
        ArrayList<Long> breedingTimesOf704 = new ArrayList<Long>();
        ArrayList<BreedingTank> breadTankDB = TapFishDataHelper.getInstance().populateAllMysteryCages();
        HashMap<Long, BreedingTank> breedingTanksOf704 = new HashMap<Long, BreedingTank>();

        for (int i = 0; i < breadTankDB.size(); i++) {
            itemId = TapFishUtil.parseShort(breadTankDB.get(i).getFish3Id());

            breedingTime = 0;
            if (breadTankDB.get(i).getFish1Item() != null && breadTankDB.get(i).getFish2Item() != null) {
                time1 = breadTankDB.get(i).getFish1Item().getTimeToBreed();
                time2 = breadTankDB.get(i).getFish2Item().getTimeToBreed();
                breedingTime = TapFishUtil.getFishBreedingTime(time1, time2);
            }

            TapFishUtil.getVirtualItem(aviaryId, categoryId, itemId);

            if (breadTankDB.get(i).getAviaryStatus() == 704 && breadTankDB.get(i).getTime() + breedingTime >= GameTimeUtil.getInstance().getCurrentTime()) {
                breedingTimesOf704.add(breadTankDB.get(i).getTime() + breedingTime);
                breedingTanksOf704.put(breadTankDB.get(i).getTime() + breedingTime, breadTankDB.get(i));

                //cancel notification of mystery tanks when eggs are of status 704.
                unschduleMysteryBreedingTankNotification(breadTankDB.get(i));
            } else {
                //cancel notification of mystery tanks when eggs are not of status 704.
                unschduleMysteryBreedingTankNotification(breadTankDB.get(i));
            }
        }

        int breedTimesArrayLength = breedingTimesOf704.size();

        // Sorted ascending so the loop below needs to compare each ready time only with the one
        // last scheduled.
        Collections.sort(breedingTimesOf704);

        if (breedingTanksOf704.size() > 0) {

            itemId = TapFishUtil.parseShort(breedingTanksOf704.get(breedingTimesOf704.get(0)).getFish3Id());

            breedTime1 = 0;
            if (breedingTanksOf704.get(breedingTimesOf704.get(0)).getFish1Item() != null && breedingTanksOf704.get(breedingTimesOf704.get(0)).getFish2Item() != null) {
                time1 = breedingTanksOf704.get(breedingTimesOf704.get(0)).getFish1Item().getTimeToBreed();
                time2 = breedingTanksOf704.get(breedingTimesOf704.get(0)).getFish2Item().getTimeToBreed();
                breedTime1 = TapFishUtil.getFishBreedingTime(time1, time2);
            }

            TapFishUtil.getVirtualItem(aviaryId, categoryId, itemId);
            scheduleMysteryBreedingTankNotification(breedingTanksOf704.get(breedingTimesOf704.get(0)), breedTime1);
            for (int j = rp + 1; j < breedTimesArrayLength; j++) {
                if (breedingTimesOf704.get(j) > breedingTimesOf704.get(rp) + 86400) {
                    rp = j;
                    itemId = TapFishUtil.parseShort(breedingTanksOf704.get(breedingTimesOf704.get(0)).getFish3Id());
                    TapFishUtil.getVirtualItem(aviaryId, categoryId, itemId);

                    // breedTime1 is reset for each tank scheduled here, so a tank missing a parent
                    // item gets a delay of just its start time minus now.
                    breedTime1 = 0;
                    if (breedingTanksOf704.get(breedingTimesOf704.get(rp)).getFish1Item() != null && breedingTanksOf704.get(breedingTimesOf704.get(rp)).getFish2Item() != null) {
                        time1 = breedingTanksOf704.get(breedingTimesOf704.get(rp)).getFish1Item().getTimeToBreed();
                        time2 = breedingTanksOf704.get(breedingTimesOf704.get(rp)).getFish2Item().getTimeToBreed();
                        breedTime1 = TapFishUtil.getFishBreedingTime(time1, time2);
                    }

                    scheduleMysteryBreedingTankNotification(breedingTanksOf704.get(breedingTimesOf704.get(rp)), breedTime1);
                }

            }
        }
    }

    /**
     * Works like scheduleBreedingTankNotification but with the mystery prefix and message, and
     * reads config text only when a notification will actually be scheduled; object ID 5 gives ID
     * 9995.
     */
    public void scheduleMysteryBreedingTankNotification(BreedingTank tank, long breedingTime) {
        try {
            if (isNotificationsOn()) {
                long startTime = tank.getTime();
                long difference = (startTime + breedingTime) - GameTimeUtil.getInstance().getCurrentTime();
                if (difference > 0) {
                    int index = TapFishUtil.parseInt(PADDING_MYSTERY + String.valueOf(tank.getObjId()));
                    String title = GapiConfig.getInstance().getMsgById("breed_pushnotification_title");
                    if (title == null || title.length() <= 0)
                        title = " Congratulations!";
                    String message = GapiConfig.getInstance().getMsgById("breed_mystry_lab_pushnotification_desc");
                    String[] tokens = new String[]{"" + tank.getObjId()};
                    if (message == null || message.length() <= 0)
                        message = "Offspring(s) in Mystery Tank(s) are Ready.";
                    TFAbstractNotificationManager.startNotification(title, message, index, difference);//seconds

                }
            }
        } catch (Exception e) {
            GapiLog.e(TAG, e);
        }
    }

    /**
     * Cancels one regular cage's scheduled notification; the ID must match
     * scheduleBreedingTankNotification's, 99 followed by the object ID.
     */
    public void unscheduleBreedingTankNotification(BreedingTank tank) {
        try {
            int index = TapFishUtil.parseInt(PADDING_BREED + String.valueOf(tank.getObjId()));
            TFAbstractNotificationManager.cancelNotification(index);
        } catch (Exception e) {
            GapiLog.e(TAG, e);
        }
    }

    /**
     * Mystery counterpart with the 999 prefix, matching scheduleMysteryBreedingTankNotification.
     */
    public void unschduleMysteryBreedingTankNotification(BreedingTank tank) {
        try {
            int index = TapFishUtil.parseInt(PADDING_MYSTERY + String.valueOf(tank.getObjId()));
            TFAbstractNotificationManager.cancelNotification(index);
        } catch (Exception e) {
            GapiLog.e(TAG, e);
        }
    }

    /**
     * Uses the fixed ID 777. The event name comes from the active event cast to DeepDiveEvent;
     * with no handler or no active event the name is left out of the message, and an active event
     * of another type makes the cast throw into the catch.
     */
    public void scheduleAvailSubmarineTicketsNotification(long timeRemainingInNotification) {
        if (isNotificationsOn()) {
            try {
                int index = TapFishUtil.parseInt(PADDING_DEEP_DIVE_SUBMARINE_TICKETS_NOTIF + "");
                String message = "";
                String event = "";
                if (EventHandler.getInstance() != null) {
                    DeepDiveEvent activeEvent = (DeepDiveEvent) EventHandler.getInstance().getActiveEvent();
                    if (activeEvent != null)
                        event = activeEvent.getEventVirtualItem().getName();
                }
                message = "The " + event + " event ends soon!";
                String title = "Use all your tickets";
                // The caller's value is passed unchanged as the delay, which elsewhere in this
                // class is in seconds.
                TFAbstractNotificationManager.startNotification(title, message, index, timeRemainingInNotification);
            } catch (Exception e) {
                GapiLog.e(TAG, e);
            }
        }
    }


    /**
     * Fixed ID 666; the delay comes straight from the caller and the text is fixed.
     */
    public void scheduleFreeClamNotification(long timeRemainingInNotification) {
        if (isNotificationsOn()) {
            try {
                int index = TapFishUtil.parseInt(PADDING_DEEP_DIVE_CLAM_NOTIF + "");
                String message = "A free White clam has been placed in your tank. What\uffd5s inside?\0";
                String title = "Free Clam\0";
                TFAbstractNotificationManager.startNotification(title, message, index, timeRemainingInNotification);
            } catch (Exception e) {
                GapiLog.e(TAG, e);
            }
        }
    }

    /**
     * Calls both clearNotification and cancelNotification for the clam ID 666 and the ticket ID
     * 777, matching how clearAllNotifications and cancelAllNotifications split displayed and
     * scheduled notifications.
     */
    public void unschduleDeepDiveNotifications() {
        try {
            int index = TapFishUtil.parseInt(PADDING_DEEP_DIVE_CLAM_NOTIF + "");
            int indexNumber = TapFishUtil.parseInt(PADDING_DEEP_DIVE_SUBMARINE_TICKETS_NOTIF + "");
            TFAbstractNotificationManager.clearNotification(index);
            TFAbstractNotificationManager.cancelNotification(index);

            TFAbstractNotificationManager.clearNotification(indexNumber);
            TFAbstractNotificationManager.cancelNotification(indexNumber);
        } catch (Exception e) {
            GapiLog.e(TAG, e);
        }
    }


    /**
     * Fixed ID 888; the fish name is read from BubbleFishManager when scheduling, so the text
     * reflects the event at that moment.
     */
    public void scheduleFreeBubbleFishNotification(long timeRemainingInNotification) {
        if (isNotificationsOn()) {
            try {
                int index = TapFishUtil.parseInt(PADDING_BUBBLE_FISH_FREE_FISH_NOTIF + "");
                String EventFishName = BubbleFishManager.getInstance().getEventFishName();
                String message = "A free " + EventFishName + " has been placed in your tank. Check it out!\0";
                String title = "Free " + EventFishName;
                TFAbstractNotificationManager.startNotification(title, message, index, timeRemainingInNotification);
            } catch (Exception e) {
                GapiLog.e(TAG, e);
            }
        }
    }

    /**
     * Fixed ID 889, with the delay taken directly from the caller.
     */
    public void scheduleLoveFishNotification(long timeRemainingInNotification) {
        if (isNotificationsOn()) {
            try {
                int index = TapFishUtil.parseInt(PADDING_BUBBLE_FISH_LOVE_FISH_NOTIF + "");
                String EventFishName = BubbleFishManager.getInstance().getEventFishName();
                String message = "Come back to love your fish and get a free " + EventFishName + " for the Bubble Festival";
                String title = "Love Fish";
                TFAbstractNotificationManager.startNotification(title, message, index, timeRemainingInNotification);
            } catch (Exception e) {
                GapiLog.e(TAG, e);
            }
        }
    }

    /**
     * Fixed ID 887; of the single-ID notifications this is the only one that clearAllNotifications
     * and cancelAllNotifications also handle.
     */
    public void schedulePlayMiniGameNotification(long timeRemainingInNotification) {
        if (isNotificationsOn()) {
            try {
                int index = TapFishUtil.parseInt(PADDING_PLAY_MINI_GAME_NOTIF + "");
                String message = "Your Mini Game is ready to play!";
                String title = "Play Game";
                TFAbstractNotificationManager.startNotification(title, message, index, timeRemainingInNotification);
            } catch (Exception e) {
                GapiLog.e(TAG, e);
            }
        }
    }

    /**
     * Clears and cancels ID 887; cancelAllNotifications relies on this for the mini game.
     */
    public void unschdulePlayMiniGameNotifications() {
        try {

            int index = TapFishUtil.parseInt(PADDING_PLAY_MINI_GAME_NOTIF + "");

            TFAbstractNotificationManager.clearNotification(index);
            TFAbstractNotificationManager.cancelNotification(index);
        } catch (Exception e) {
            GapiLog.e(TAG, e);
        }

    }

    /**
     * Both variants share ID 890, chosen by popActiveFishes, with the caller's delay.
     */
    public void schedulePopBubbleFishNotification(long timeRemainingInNotification, boolean popActiveFishes) {
        if (isNotificationsOn()) {
            try {
                int index = TapFishUtil.parseInt(PADDING_BUBBLE_FISH_POP_FISH_NOTIF + "");
                String title;
                String message;
                if (popActiveFishes) {
                    // Only a null lookup takes the fallback. The title keeps the text's case while
                    // the message lowercases it, so "Pop your Fishes" yields "Hurry and pop your
                    // fishes before the event expires!".
                    String goalEvent = GapiConfig.getInstance().languageResourcesHashMap.get("bubble_event_pop_notification");
                    if (goalEvent == null) {
                        goalEvent = "Pop your Fishes";
                    }
                    String text = goalEvent;
                    text = text.toLowerCase();
                    message = "Hurry and " + text + " before the event expires!";
                    title = goalEvent;
                } else {
                    title = "Hurry up";
                    String EventFishName = BubbleFishManager.getInstance().getEventFishName();
                    message = "Event is about to expire. Get some " + EventFishName + " to get points";
                }
                TFAbstractNotificationManager.startNotification(title, message, index, timeRemainingInNotification);
            } catch (Exception e) {
                GapiLog.e(TAG, e);
            }
        }
    }

    /**
     * Clears and cancels IDs 888, 889 and 890; toggleNotifications calls this when switching off
     * because cancelAllNotifications does not cover them.
     */
    public void unschduleBubbleEventNotifications() {
        try {
            ArrayList<Integer> indexes = new ArrayList<Integer>();
            indexes.add(TapFishUtil.parseInt(PADDING_BUBBLE_FISH_FREE_FISH_NOTIF + ""));
            indexes.add(TapFishUtil.parseInt(PADDING_BUBBLE_FISH_LOVE_FISH_NOTIF + ""));
            indexes.add(TapFishUtil.parseInt(PADDING_BUBBLE_FISH_POP_FISH_NOTIF + ""));

            for (int i = 0; i < indexes.size(); i++) {
                TFAbstractNotificationManager.clearNotification(indexes.get(i));
                TFAbstractNotificationManager.cancelNotification(indexes.get(i));
            }
        } catch (Exception e) {
            GapiLog.e(TAG, e);
        }
    }

    /*
     * Cancels all scheduled notifications
     */
    public void cancelAllNotifications() {
        // Cancels scheduled notifications for regular, mystery and training event cages, the mini
        // game and all five spin days; that last step also erases the daily spin flag and
        // timestamp. Deep dive and bubble notifications are left to their own methods.
        try {
            ArrayList<BreedingTank> tanks = TapFishDataHelper.getInstance().populateAllCages();
            for (BreedingTank tank : tanks)
                unscheduleBreedingTankNotification(tank);

            ArrayList<BreedingTank> mysteryTanks = TapFishDataHelper.getInstance().populateAllMysteryCages();
            for (BreedingTank tank : mysteryTanks)
                unschduleMysteryBreedingTankNotification(tank);

            ArrayList<BreedingTank> tanksDB = TapFishDataHelper.getInstance().populateAllTrainingEventTanks();

            for (BreedingTank tank : tanksDB)
                unscheduleTrainingEventNotification(tank);

            unschdulePlayMiniGameNotifications();

            cancelAllDailySpinNotifications();


        } catch (Exception e) {
            GapiLog.e(TAG, e);
        }
    }

    /**
     * Clears and cancels first, then schedules regular cages, mystery cages and the daily spin.
     * Training event, mini game, deep dive and bubble notifications are not scheduled again here.
     */
    public void rescheduleAllNotifications() {
        try {
            if (isNotificationsOn()) {
                clearAllNotifications();
                // cancelAllNotifications erases the daily spin flag, which lets
                // scheduleDailySpinNotification at the end schedule again even if it already ran
                // today.
                cancelAllNotifications();

                ArrayList<BreedingTank> tanks = TapFishDataHelper.getInstance().populateAllCages();
                for (BreedingTank tank : tanks) {
                    // Breeding time here is the offspring item's breed time in minutes times 60L,
                    // so the product is a long; 90 minutes gives 5400 seconds. Cages without an
                    // offspring item are skipped, and scheduleBreedingTankNotification skips those
                    // already past.
                    StoreVirtualItem offspringItem = TapFishUtil.getFishVirtualItemByID(TapFishUtil.parseInt(tank.getFish3Id()));
                    if (offspringItem != null)
                        scheduleBreedingTankNotification(tank, offspringItem.getBreedTimeInMinutes() * 60L, false);
                }

                ArrayList<BreedingTank> mysteryTanks = TapFishDataHelper.getInstance().populateAllMysteryCages();
                for (BreedingTank tank : mysteryTanks) {
                    StoreVirtualItem offspringItem = TapFishUtil.getFishVirtualItemByID(TapFishUtil.parseInt(tank.getFish3Id()));
                    if (offspringItem != null)
                        scheduleMysteryBreedingTankNotification(tank, offspringItem.getBreedTimeInMinutes() * 60L);//mystery breed time is same as for fish breeding time
                }

                // Runs after cancelAllNotifications has removed the daily spin flag above.
                scheduleDailySpinNotification();

            }
        } catch (Exception e) {
            GapiLog.e(TAG, e);
        }
    }

    /*
     * Clears all notifications from the status bar.
     */
    public void clearAllNotifications() {
        // Calls only clearNotification, using the same ID rules as scheduling, for regular,
        // mystery and training event cages, spin days 1 to 5 with reminders, and the mini game.
        try {
            ArrayList<BreedingTank> tanks = TapFishDataHelper.getInstance().populateAllCages();
            for (BreedingTank tank : tanks) {
                int index = TapFishUtil.parseInt(PADDING_BREED + String.valueOf(tank.getObjId()));
                TFAbstractNotificationManager.clearNotification(index);
            }

            ArrayList<BreedingTank> mysteryTanks = TapFishDataHelper.getInstance().populateAllMysteryCages();
            for (BreedingTank tank : mysteryTanks) {
                int index = TapFishUtil.parseInt(PADDING_MYSTERY + String.valueOf(tank.getObjId()));
                TFAbstractNotificationManager.clearNotification(index);
            }

            // Days 1 to 5 give IDs 891 to 895 and reminders 7891 to 7895.
            for (int i = 1; i <= 5; i++) {
                int index = TapFishUtil.parseInt(PADDING_DAILY_SPIN_NOTIF + "" + i);
                int indexReminder = TapFishUtil.parseInt(PADDING_DAILY_SPIN_NOTIF_REMINDER + "" + i);
                TFAbstractNotificationManager.clearNotification(index);
                TFAbstractNotificationManager.clearNotification(indexReminder);
            }


            ArrayList<BreedingTank> tanksDB = TapFishDataHelper.getInstance().populateAllTrainingEventTanks();
            for (BreedingTank tank : tanksDB) {
                int index = TapFishUtil.parseInt(PADDING_TRAININ_EVENT_BREED + String.valueOf(tank.getObjId()));
                TFAbstractNotificationManager.clearNotification(index);
            }

            int index = TapFishUtil.parseInt(PADDING_PLAY_MINI_GAME_NOTIF + "");
            TFAbstractNotificationManager.clearNotification(index);
        } catch (Exception e) {
            GapiLog.e(TAG, e);
        }
    }


    /**
     * Cancels main and reminder for days 1 to 5, then removes both preferences, so the next
     * scheduleDailySpinNotification call passes the once-per-day check.
     */
    public void cancelAllDailySpinNotifications() {
        try {
            for (int i = 1; i <= 5; i++) {
                unscheduleDailySpinNotification(i);
            }
            TFPreferencesManager.getDefaultSharedPreferences().removeKeyValue(KEY_DAILY_SPIN_NOTIFICATION_FLAG);
            TFPreferencesManager.getDefaultSharedPreferences().removeKeyValue(KEY_DAILY_SPIN_NOTIFICATION_TIME_STAMP);
        } catch (Exception e) {
            GapiLog.e(TAG, e);
        }
    }

    /**
     * Training event version of the breeding schedule with prefix 9999, so object ID 3 gives
     * 99993. The delay must be positive, and there is no goal variant.
     */
    public void scheduleTrainingEventBreedingTankNotification(TFTrainingEventBreedingTank tank, long breedingTime) {
        String title = GapiConfig.getInstance().getMsgById("breed_pushnotification_title");
        if (title == null || title.length() <= 0)
            title = "Congratulations !!";
        String message = GapiConfig.getInstance().getMsgById("event3_breed_lab_pushnotification_desc");
        if (message == null || message.length() <= 0)
            message = "Offspring(s) in training Breeding Tank(s) are Ready.";
        try {
            if (isNotificationsOn()) {
                long startTime = tank.getTime();
                long difference = (startTime + breedingTime) - GameTimeUtil.getInstance().getCurrentTime();
                if (difference > 0) {
                    int index = TapFishUtil.parseInt(PADDING_TRAININ_EVENT_BREED + String.valueOf(tank.getObjId()));
                    TFAbstractNotificationManager.startNotification(title, message, index, difference);//seconds
                }
            }
        } catch (Exception e) {
            GapiLog.e(TAG, e);
        }
    }

    /**
     * Builds the same ID as unscheduleTrainingEventNotification but takes the training event tank
     * type; either one cancels what scheduleTrainingEventBreedingTankNotification set.
     */
    public void unscheduleTrainingEventBreedingTankNotification(TFTrainingEventBreedingTank tank) {
        try {
            int index = TapFishUtil.parseInt(PADDING_TRAININ_EVENT_BREED + String.valueOf(tank.getObjId()));
            TFAbstractNotificationManager.cancelNotification(index);
        } catch (Exception e) {
            GapiLog.e(TAG, e);
        }
    }

    /**
     * BreedingTank variant used by cancelAllNotifications for the tanks returned by
     * populateAllTrainingEventTanks.
     */
    public void unscheduleTrainingEventNotification(BreedingTank tank) {
        try {
            int index = TapFishUtil.parseInt(PADDING_TRAININ_EVENT_BREED + String.valueOf(tank.getObjId()));
            TFAbstractNotificationManager.cancelNotification(index);
        } catch (Exception e) {
            GapiLog.e(TAG, e);
        }
    }

}
