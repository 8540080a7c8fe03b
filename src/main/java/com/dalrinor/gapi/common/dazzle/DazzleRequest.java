/*
 * Queues log records of four kinds (transactions, events, offers, in-app purchase logs) built from
 * parameter maps, keeps a serialized copy of each kind on device storage, and posts them in JSON
 * batches to a server URL taken from configuration. The single shared instance keeps logsHashMap,
 * mapping each queued record to PENDING or IN_PROGRESS; each Log method adds a PENDING record,
 * rewrites that kind's file, then lets the mode checks decide whether ProcessBatch runs.
 * ProcessBatch marks pending records IN_PROGRESS and posts them through an asynchronous
 * WebFetcher, whose callback removes them after a success reply or returns them to PENDING.
 * Construction reads switches and thresholds from configuration and restores records saved by an
 * earlier run.
 */
package com.dalrinor.gapi.common.dazzle;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.common.webfetcher.WebFetcherInterface;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only getInstance creates it, through the private constructor, so every caller shares one queue,
 * one count and one set of files.
 */
public class DazzleRequest {
	/*
	 * This is the class which logs data for Transactions, Events, In-app Logs
	 * and offers
	 */
	public static boolean OnEnd = false;
	/**
	 * Created on the first getInstance call and not reset anywhere in this class.
	 */
	private static DazzleRequest instance = null;

	/**
	 * Each Log method looks up only the keys its own model uses, so other entries in a map have no
	 * effect; LogInApp reads UDID and userLevel, not udid and user_level.
	 */
	public enum LogParameters {

		udid, device_type, device_model, device_os, game_family_id, game_family,
		game, game_id, game_flavor, game_version, ts,

		// TransactionModel
		quantity, auth, user_id, user_level, item_id, item_name, category_id, category_name, store_id, store_name, currency, currency_name, price, price_bucket,

		// EventModel
		event_type, p_curr_bal, s_curr_bal, p_1, p_2, p_3,

		// OffersModel
		fire_type, offer_id, i_tx_id, i_price_tier, amount, // InApp Logging

		orderId, requestId, productId, currencyType, user_state, actionSource, developerPayLoad, actionTime, transactionState, transaction_state_timestamp, userLevel, gv, currency1, amount1, UDID, exceptionTrace

	};

	/**
	 * Per-kind caps on queued records; a kind's tally includes both PENDING and IN_PROGRESS
	 * entries, so records awaiting a server reply still take room, and a record logged once the
	 * cap is reached is dropped.
	 */
	public int maximumTransactionPool = 10;
	public int maximumOffersPool = 200;
	public int maximumEventsPool = 100;
	public int maximumInAppLogsPool = 100;
	/**
	 * Records added since start minus those confirmed by a successful send, clamped at zero;
	 * records restored from files are not counted, and ProcessBatch itself does not lower it.
	 */
	private int count = 0;
	/**
	 * Count threshold for modes 1 and 3, and the time threshold in seconds for modes 2 and 3; both
	 * can stay 0 if the config read fails, which makes those checks pass whenever the mode
	 * matches.
	 */
	private int countThreshHold = 0;
	private int timeThreshHold = 0;
	/**
	 * Per-kind switches from configuration; a false switch makes the matching Log method do
	 * nothing at all, not even a file write.
	 */
	boolean logOffers = false;
	boolean logTrans = false;
	boolean logEvents = false;
	boolean logInApp = false;
	/**
	 * Milliseconds at the last batch start, or at construction; isTimeOrCommonMode measures
	 * elapsed time from it.
	 */
	private long prevTime = 0;

	/**
	 * Selectors for writeSerializeObjectsOnFile: the first four write one kind's file, ALL writes
	 * all four.
	 */
	final int TRANSACTION = 0;
	final int EVENT = 1;
	final int OFFERS = 2;
	final int INAPPLOGS=3;
	final int ALL = 4;

	GapiConfig config = null;
	JSONObject jsonObj = new JSONObject();
	/**
	 * The only values stored in logsHashMap; ProcessBatch compares them with !=, so values must be
	 * these same field objects.
	 */
	final String IN_PROGRESS = "IN_PROGRESS";
	final String PENDING = "PENDING";
	/**
	 * Queue of all records of every kind, keyed by the model object itself with its send state as
	 * value; entries leave it only when their batch gets a success reply.
	 */
	HashMap<Object, String> logsHashMap = new HashMap<Object, String>();

	/** String to store Url to be loaded. */
	String url = "";

	Date date = null;

	/** Creates the singleton DazzleRequest instance. */
	private DazzleRequest() {
		// If GapiConfig.getInstance returns null, all four switches stay false and every Log
		// method returns before touching config.
		config = GapiConfig.getInstance();

		// ------------------set the variables
		// logOffers,logTrans,logEvents,countThreshHold---------------
		if (config != null) {

			// One try covers all reads, so a failure part-way leaves the later fields at defaults;
			// e.g. a failure in getLogTransaction leaves logTrans, logInApp, url and both
			// thresholds unset while logOffers and logEvents keep their read values.
			try {
				logOffers = config.responseObject.getLogOffer();

				logEvents = config.responseObject.getLogEvent();

				logTrans = config.responseObject.getLogTransaction();

				logInApp=config.responseObject.getLogInApp();
				url = config.responseObject.getDazzleServer();

				countThreshHold = config.responseObject.getCountThreshold();
				timeThreshHold = config.responseObject.getTimeThreshold();
			} catch (Exception e) {

				GapiLog.e(DazzleRequest.class.getName(), e);

			}

		}
		date = new Date();
		// count is still 0 in a new instance, so prevTime starts at construction time and the
		// first time-mode check measures from here.
		if (count == 0) {

			prevTime = date.getTime();

		}
		// Restored records join the queue as PENDING but go out only when a later Log call or
		// OnApplicationTerminate triggers ProcessBatch.
		loadSerializeObjects();
	}

	/**
	 * @return Singleton instance of DazzleRequest.
	 */
	public static DazzleRequest getInstance() {
		// Lazy creation; the config read and file restore in the constructor happen once per
		// process.
		if (instance == null) {
			instance = new DazzleRequest();
		}

		return instance;

	}

	// ---------------------------Log Transaction
	// TRANSACTION-----------------------------------------------
	public void LogTransaction(HashMap<LogParameters, String> logParams) {

		// --------craeting the instance of transaction model
		// ---------------
		TransactionModel transObj = new TransactionModel();
		// --check the LogTrans variable true or false----/
		if (logTrans == true && config.responseObject.logging_type != 0 && transObj != null) {
			// Reached only when transactions are enabled and logging_type is not 0; mode 0 turns
			// all four Log methods off.
			GapiLog.i("Dazzle", "LOgTransaction Entered");

			// A missing user_id becomes an empty string without flagging the record; the required
			// fields below fall back to "-1" or "" and set is_error to "1", so the record is still
			// queued but marked.
			String temp = logParams.get(LogParameters.user_id);

			if (temp != null)
				transObj.user_id = temp.toString();
			else {
				transObj.user_id = "";
			}

			// Here an empty string also counts as missing, since the test uses equals.
			temp = logParams.get(LogParameters.user_level);
			if (temp != null && !temp.equals(""))
				transObj.user_level = temp.toString();
			else {
				transObj.is_error = "1";
				transObj.user_level = "-1";
			}

			temp = logParams.get(LogParameters.item_id);
			if (temp != null && temp != "")
				transObj.item_id = temp.toString();
			else {
				transObj.is_error = "1";
				transObj.item_id = "-1";
			}

			temp = logParams.get(LogParameters.item_name);
			if (temp != null && temp != "")
				transObj.item_name = temp.toString();
			else {
				transObj.is_error = "1";
				transObj.item_name = "";
			}

			temp = logParams.get(LogParameters.category_id);
			if (temp != null && temp != "")
				transObj.category_id = temp.toString();
			else {
				transObj.is_error = "1";
				transObj.category_id = "-1";
			}

			temp = logParams.get(LogParameters.category_name);
			if (temp != null && temp != "")
				transObj.category_name = temp.toString();
			else {
				transObj.is_error = "1";
				transObj.category_name = "";
			}

			temp = logParams.get(LogParameters.store_id);
			if (temp != null && temp != "")
				transObj.store_id = temp.toString();
			else {
				transObj.is_error = "1";
				transObj.store_id = "-1";
			}

			temp = logParams.get(LogParameters.store_name);
			if (temp != null && temp != "")
				transObj.store_name = temp.toString();
			else {
				transObj.is_error = "1";
				transObj.store_name = "";
			}

			temp = logParams.get(LogParameters.currency);
			if (temp != null && temp != "")
				transObj.currency = temp.toString();
			else {
				transObj.is_error = "1";
				transObj.currency = "-1";
			}

			temp = logParams.get(LogParameters.price);
			if (temp != null && temp != "")
				transObj.price = temp.toString();
			else {
				transObj.is_error = "1";
				transObj.price = "-1";
			}

			// price_bucket is optional: missing gives "" and no error flag.
			temp = logParams.get(LogParameters.price_bucket);
			if (temp != null)
				transObj.price_bucket = temp.toString();
			else
				transObj.price_bucket = "";

			temp = logParams.get(LogParameters.ts);
			if (temp != null && temp != "")
				transObj.ts = temp.toString();
			else {
				transObj.is_error = "1";
				transObj.ts = "-1";
			}

			temp = logParams.get(LogParameters.quantity);
			if (temp != null && temp != "")
				transObj.quantity = temp.toString();
			else {
				transObj.is_error = "1";
				transObj.quantity = "-1";
			}

			// Counts queued transactions, pending or in progress, by scanning every key in the
			// shared queue.
			int transCount = 0;
			// ---------------------------limit the logging of
			// TransactionModel-----------

			Set<Object> queuedLogs = logsHashMap.keySet();
			for (Object queuedLog : queuedLogs) {
				if (queuedLog instanceof TransactionModel) {
					transCount++;
				}
			}
			// At the cap the new record is dropped and count is unchanged, yet the file is still
			// rewritten and the mode checks still run, so a full pool can still start a send.
			// Example: with 10 transactions queued and the default cap of 10, an eleventh is lost.
			if (transCount < maximumTransactionPool) {
				logsHashMap.put(transObj, PENDING);
				count++;
			}

			//------- Serialize the pending logs in offline storage until the request is sent---------
			writeSerializeObjectsOnFile(TRANSACTION);

			GapiLog.i("Dazzle", "value of count in trans " + count);

			// --------------checking the thresholds limits----------------
			if (isCountOrCommonMode() == true) {
				// At most one ProcessBatch starts per call; mode 3 passes on either the count or
				// the time test. Example: logging_type 1, countThreshHold 5, count reaching 5
				// starts a batch. Since count falls only after a success reply, every later call
				// before that reply also meets the threshold and starts another batch of whatever
				// is still PENDING.
				ProcessBatch();
			} else {
				if (isTimeOrCommonMode() == true) {
					ProcessBatch();
				} else {
					if (isImmediateMode() == true) {
						ProcessBatch();

					}
				}

			}
		}

	}

	// ---------------------------Log Event EventModel-----------------------------------------------
	public void LogEvent(HashMap<LogParameters, String> logParams) {
		EventModel eventObj = new EventModel();
		// Same gate and flow as LogTransaction; here only event_type, user_level and ts set
		// is_error when missing.
		if (logEvents == true && config.responseObject.logging_type != 0 && eventObj != null) {
			GapiLog.i("Dazzle", "LOgEvent Entered");

			String temp = logParams.get(LogParameters.event_type);
			if (temp != null && temp != "")
				eventObj.event_type = temp.toString();
			else {
				eventObj.event_type = "-1";
				eventObj.is_error = "1";
			}

			// Unlike LogTransaction, a missing user_id becomes "-1" here, still without an error
			// flag.
			temp = logParams.get(LogParameters.user_id);
			if (temp != null && temp != "")
				eventObj.user_id = temp.toString();
			else {
				eventObj.user_id = "-1";
			}

			temp = logParams.get(LogParameters.user_level);
			if (temp != null && !temp.equals(""))
				eventObj.user_level = temp.toString();
			else {
				eventObj.user_level = "-1";
				eventObj.is_error = "1";
			}

			// Balances default to "-1" without flagging the record.
			temp = logParams.get(LogParameters.p_curr_bal);
			if (temp != null && temp != "")
				eventObj.p_curr_bal = temp.toString();
			else {
				eventObj.p_curr_bal = "-1";

			}

			temp = logParams.get(LogParameters.s_curr_bal);
			if (temp != null && temp != "")
				eventObj.s_curr_bal = temp.toString();
			else {
				eventObj.s_curr_bal = "-1";

			}

			temp = logParams.get(LogParameters.ts);
			if (temp != null && temp != "")
				eventObj.ts = temp.toString();
			else {
				eventObj.ts = "-1";
				eventObj.is_error = "1";
			}

			// The free-form p_1 to p_3 default to "" and are not flagged.
			temp = logParams.get(LogParameters.p_1);
			if (temp != null)
				eventObj.p_1 = temp.toString();
			else {
				eventObj.p_1 = "";
			}

			temp = logParams.get(LogParameters.p_2);
			if (temp != null)
				eventObj.p_2 = temp.toString();
			else {
				eventObj.p_2 = "";
			}

			temp = logParams.get(LogParameters.p_3);
			if (temp != null)
				eventObj.p_3 = temp.toString();
			else {
				eventObj.p_3 = "";
			}

			int eventsCount = 0;

			// ---------------------------limit the number of
			// EvenetModel-----------
			Set<Object> queuedLogs = logsHashMap.keySet();
			for (Object queuedLog : queuedLogs) {
				if (queuedLog instanceof EventModel) {
					eventsCount++;
				}
			}
			// Same cap rule as transactions, against maximumEventsPool.
			if (eventsCount < maximumEventsPool) {
				logsHashMap.put(eventObj, PENDING);
				count++;
			}

			GapiLog.i("Dazzle", "value of count in event " + count);

			// Only event.ser is rewritten; the other kinds' files keep their last contents.
			writeSerializeObjectsOnFile(EVENT);
			// --------------checking the thresholds limits----------------
			if (isCountOrCommonMode() == true) {
				ProcessBatch();
			} else {
				if (isTimeOrCommonMode() == true) {
					ProcessBatch();
				} else {
					if (isImmediateMode() == true) {
						ProcessBatch();

					}
				}

			}

		}
	}

	// ---------------------------Log Offer OffersModel-----------------------------------------------
	public void LogOffer(HashMap<LogParameters, String> logParams) {
		OffersModel offerObj = new OffersModel();
		// Required for offers are fire_type, user_level, currency, ts, amount and currency_name;
		// user_id, offer_id, i_tx_id and i_price_tier default to "" with no flag.
		if (logOffers == true && config.responseObject.logging_type != 0 && offerObj != null) {
			GapiLog.i("Dazzle", "LOgOffer Entered");
			String temp = logParams.get(LogParameters.fire_type);
			if (temp != null && temp != "")
				offerObj.fire_type = temp.toString();
			else {
				offerObj.fire_type = "-1";
				offerObj.is_error = "1";
			}

			temp = logParams.get(LogParameters.user_id);
			if (temp != null)
				offerObj.user_id = temp.toString();
			else {
				offerObj.user_id = "";
			}

			temp = logParams.get(LogParameters.user_level);
			if (temp != null && !temp.equals(""))
				offerObj.user_level = temp.toString();
			else {
				offerObj.user_level = "-1";
				offerObj.is_error = "1";
			}

			temp = logParams.get(LogParameters.currency);
			if (temp != null && temp != "")
				offerObj.currency = temp.toString();
			else {
				offerObj.currency = "-1";
				offerObj.is_error = "1";
			}

			temp = logParams.get(LogParameters.offer_id);
			if (temp != null)
				offerObj.offer_id = temp.toString();
			else {
				offerObj.offer_id = "";
			}

			temp = logParams.get(LogParameters.i_tx_id);
			if (temp != null)
				offerObj.i_tx_id = temp.toString();
			else {
				offerObj.i_tx_id = "";
			}

			temp = logParams.get(LogParameters.i_price_tier);
			if (temp != null)
				offerObj.i_price_tier = temp.toString();
			else {
				offerObj.i_price_tier = "";
			}

			temp = logParams.get(LogParameters.ts);
			if (temp != null && temp != "")
				offerObj.ts = temp.toString();

			else {
				offerObj.ts = "-1";
				offerObj.is_error = "1";

			}
			temp = logParams.get(LogParameters.amount);
			if (temp != null && temp != "")
				offerObj.amount = temp.toString();
			else {
				offerObj.amount = "-1";
				offerObj.is_error = "1";
			}

			// currency_name falls back to "" yet still flags the record, unlike the optional
			// fields above that also default to "".
			temp = logParams.get(LogParameters.currency_name);
			if (temp != null && temp != "")
				offerObj.currency_name = temp.toString();
			else {
				offerObj.currency_name = "";
				offerObj.is_error = "1";
			}

			int offersCount = 0;
			
			// ---------------------------limit the number of logging
			// OffersModel-----------
			Set<Object> queuedLogs = logsHashMap.keySet();
			for (Object queuedLog : queuedLogs) {
				if (queuedLog instanceof OffersModel) {
					offersCount++;
				}
			}
			// Same cap rule, against maximumOffersPool, the largest default cap at 200.
			if (offersCount < maximumOffersPool) {
				logsHashMap.put(offerObj, PENDING);
				count++;
			}
			GapiLog.i("Dazzle", "value of count in offer " + count);

			writeSerializeObjectsOnFile(OFFERS);
			// --------------checking the thresholds limits----------------
			if (isCountOrCommonMode()) {
				ProcessBatch();
			} else {
				if (isTimeOrCommonMode()) {
					ProcessBatch();
				} else {
					if (isImmediateMode()) {
						ProcessBatch();

					}
				}

			}

		}
	}
	
	// ---------------------------Log Inapp Model InApp-----------------------------------------------
	public void LogInApp(HashMap<LogParameters, String> logParams) {
		InAppModel inappObj = new InAppModel();
		// In-app records carry no error flag: each missing field just takes a placeholder, "-1"
		// for orderId, productId, developerPayLoad and actionTime, "" for the rest.
		if (logInApp == true && config.responseObject.logging_type != 0 && inappObj != null) {
			GapiLog.i("Dazzle", "LOgInApp Entered");
			String temp = logParams.get(LogParameters.orderId);
			if (temp != null && temp != "")
				inappObj.setOrderId(temp.toString());
			else {
				inappObj.setOrderId("-1");
			}

			temp = logParams.get(LogParameters.requestId);
			if (temp != null)
				inappObj.setRequestId(temp.toString());
			else {
				inappObj.setRequestId("");
			}

			temp = logParams.get(LogParameters.productId);
			if (temp != null && !temp.equals(""))
				inappObj.setProductId(temp.toString());
			else {
				inappObj.setProductId("-1");
			}

			// userLevel is read here, and further down currency1 and amount1, rather than the keys
			// the other Log methods use.
			temp = logParams.get(LogParameters.userLevel);
			if (temp != null)
				inappObj.setUserLevel(temp.toString());
			else {
				inappObj.setUserLevel("");
			}

			temp = logParams.get(LogParameters.actionSource);
			if (temp != null)
				inappObj.setActionSource(temp.toString());
			else {
				inappObj.setActionSource("");
			}

			temp = logParams.get(LogParameters.developerPayLoad);
			if (temp != null && temp != "")
				inappObj.setDeveloperPayLoad(temp.toString());
			else {
				inappObj.setDeveloperPayLoad("-1");

			}

			temp = logParams.get(LogParameters.actionTime);
			if (temp != null && temp != "")
				inappObj.setActionTime(temp.toString());

			else {
				inappObj.setActionTime("-1");

			}
			temp = logParams.get(LogParameters.UDID);
			if (temp != null && temp != "")
				inappObj.setUDID(temp.toString());
			else {
				inappObj.setUDID("");
			}

			temp = logParams.get(LogParameters.exceptionTrace);
			if (temp != null && temp != "")
				inappObj.setExceptionTrace(temp.toString());
			else {
				inappObj.setExceptionTrace("");
			}

			temp = logParams.get(LogParameters.currencyType);
			if (temp != null && temp != "")
				inappObj.setCurrencyType(temp.toString());
			else {
				inappObj.setCurrencyType("");
			}
			temp = logParams.get(LogParameters.currency1);
			if (temp != null && temp != "")
				inappObj.setCurrency(temp.toString());
			else {
				inappObj.setCurrency("");
			}
			temp = logParams.get(LogParameters.amount1);
			if (temp != null && temp != "")
				inappObj.setAmount(temp.toString());
			else {
				inappObj.setAmount("");
			}
			temp = logParams.get(LogParameters.transactionState);
			if (temp != null && temp != "")
				inappObj.setTransactionState(temp.toString());
			else {
				inappObj.setTransactionState("");
			}
			// The state timestamp stands in for the action time only when none was given.
			String actionTime = logParams.get(LogParameters.actionTime);
			// actionTime is read again from the map because inappObj already holds "-1" when it
			// was missing. Example: actionTime absent and transaction_state_timestamp "123" gives
			// action time "123"; with actionTime "100" given, it stays "100".
			temp = logParams.get(LogParameters.transaction_state_timestamp);
			if (temp != null && temp != "" && (actionTime == null || actionTime == ""))
				inappObj.setActionTime(temp.toString());
			// user_state is stored through setStatus.
			temp = logParams.get(LogParameters.user_state);
			if (temp != null && temp != "")
				inappObj.setStatus(temp.toString());
			else {
				inappObj.setStatus("");
			}

			int inappLogsCount = 0;
			// ---------------------------limit the number of logging of
			// InAppModel-----------
			Set<Object> queuedLogs = logsHashMap.keySet();
			for (Object queuedLog : queuedLogs) {
				if (queuedLog instanceof InAppModel) {
					inappLogsCount++;
				}
			}
			// Same cap rule, against maximumInAppLogsPool.
			if (inappLogsCount < maximumInAppLogsPool) {
				logsHashMap.put(inappObj, PENDING);
				count++;
			}
			GapiLog.i("Dazzle", "value of count in InApp " + count);

			writeSerializeObjectsOnFile(INAPPLOGS);
			// --------------checking the thresholds limits----------------
			if (isCountOrCommonMode()) {
				ProcessBatch();
			} else {
				if (isTimeOrCommonMode()) {
					ProcessBatch();
				} else {
					if (isImmediateMode()) {
						ProcessBatch();
					}
				}

			}

		}
	}

	/*This function is to store serialized objects(EventModel, OfferModel and 
	 * TransactionModel and InAppLogs) into file
	 * 1.TRANSACTION for Storing TransactionModel objects
	 * 2.EVENT for Storing EventModel objects
	 * 3.OFFERS for Storing OfferModel objects
	 * 4.INAPPLOGS for Storing InAppModel objects
	 * 5.ALL for Storing Transaction,Event,Offer and InApp models
	 */
	public void writeSerializeObjectsOnFile(int state) {
		// Splits the whole queue by kind, pending and in progress alike, so each written file
		// mirrors every record of that kind still awaiting confirmation.
		Set<Object> objects = logsHashMap.keySet();
		ArrayList<TransactionModel> transArray = new ArrayList<TransactionModel>();
		ArrayList<EventModel> eventArray = new ArrayList<EventModel>();
		ArrayList<OffersModel> offerArray = new ArrayList<OffersModel>();
		ArrayList<InAppModel> inAppArray = new ArrayList<InAppModel>();
		for (Object object : objects) {
			if (object instanceof TransactionModel) {
				transArray.add((TransactionModel) object);
			} else {
				if (object instanceof EventModel) {
					eventArray.add((EventModel) object);
				} else {
					if (object instanceof OffersModel) {
						offerArray.add((OffersModel) object);
					} else if (object instanceof InAppModel) {
						inAppArray.add((InAppModel) object);
					}
				}
			}
		}

		// Only the selected kind's file is written; a state outside 0 to 4 writes nothing.
		if (state == TRANSACTION) {
			WriteTransArray(transArray);
		} else {
			if (state == EVENT) {
				WriteEventArray(eventArray);
			} else {
				if (state == OFFERS) {
					WriteOfferArray(offerArray);
				} else {
					if (state==INAPPLOGS){
						WriteInAppArray(inAppArray);
					}
						
					else{
						// ALL is used after a successful send, so every file is rewritten, with an
						// empty list for a kind that has no records left.
						if (state == ALL) {
						WriteTransArray(transArray);
						WriteEventArray(eventArray);
						WriteOfferArray(offerArray);
						WriteInAppArray(inAppArray);
						}
					}
				}
			}
		}
		return;
	}
	
	//On Termination of Application, this function will be called
	public void OnApplicationTerminate() {
		// Only mode 5 sends here, and mode 5 records are not sent by the checks in the Log
		// methods, since each check requires mode 1, 2, 3 or 4.
		if (config.responseObject.logging_type == 5)
			ProcessBatch();

	}
	/*Checks for the count or common mode:
	 * the number of logs should have reached the count threshold*/
	public boolean isCountOrCommonMode() {
		// Example: threshold 5 with logging_type 1 or 3; count 4 gives false, count 5 gives true.
		if (count >= countThreshHold && (config.responseObject.logging_type == 1 || config.responseObject.logging_type == 3)) {

			return true;

		} else {
			return false;
		}

	}
	/*Checks for the Common mode, to be restricted the time interval after whiuch batches send to the server*/
	public boolean isTimeOrCommonMode() {

		date = new Date();

		// Whole seconds since prevTime, truncated by integer division. Example: 7,999 ms elapsed
		// gives 7, below a threshold of 8; 10,000 ms gives 10 and passes for modes 2 and 3. The
		// test runs only inside a Log call, so an idle app sends nothing when the interval passes.
		long timeCount = (date.getTime() - prevTime) / 1000;
		if (timeCount >= timeThreshHold && (config.responseObject.logging_type == 2 || config.responseObject.logging_type == 3)) {
			GapiLog.i("Dazzle", "Tim count is = " + timeCount + " Time threshold is = " + timeThreshHold);
			return true;

		} else {

			GapiLog.i("Dazzle", "Tim count is = " + timeCount + " Time threshold is = " + timeThreshHold);

			return false;
		}

	}
	/*instantly send full bacthes to the server*/
	public boolean isImmediateMode() {
		// Mode 4 starts a batch on every Log call that passes its gate, even when the new record
		// was dropped by its cap.
		if (config.responseObject.logging_type == 4) {
			return true;
		} else {
			return false;
		}
	}

	// ---------------------Reading and writing the event ,offer and
	// transaction objects to the file-------
	private void WriteTransArray(ArrayList<TransactionModel> tArray) {

		// Each kind has a fixed file name shared with its Read method; the two names must match
		// for restoring to find the records.
		String fileName = "trans.ser";
		writeOnFile(tArray, fileName);

	}

	private ArrayList<?> ReadTransArray() {

		String fileName = "trans.ser";
		return readFromFile(fileName);

	}

	/*serialize events*/
	private void WriteEventArray(ArrayList<EventModel> eArray) {

		String fileName = "event.ser";
		writeOnFile(eArray, fileName);

	}

	private ArrayList<?> ReadEventArray() {
		String fileName = "event.ser";
		return readFromFile(fileName);

	}

	/*serialize offers*/
	private void WriteOfferArray(ArrayList<OffersModel> oArray) {
		String fileName = "offer.ser";
		writeOnFile(oArray, fileName);
	}
	
	/*serialize in-app logs*/
		private void WriteInAppArray(ArrayList<InAppModel> iArray) {
			String fileName = "inapp.ser";
			writeOnFile(iArray, fileName);
		}

	private ArrayList<?> ReadOfferArray() {
		String fileName = "offer.ser";
		return readFromFile(fileName);
	}
	
	private ArrayList<?> ReadInAppArray() {
		String fileName = "inapp.ser";
		return readFromFile(fileName);
	}

	/*writes the given list into the file */
	public void writeOnFile(ArrayList<?> model, String fileName) {
		FileOutputStream fileOut = null;

		ObjectOutputStream out = null;
		try {
			// Files sit directly in the app's data directory, built from the package name of
			// BaseActivity's context, so a context must exist before any write.
			File file = new File("/data/data/" + BaseActivity.getContext().getPackageName() + "/" + fileName);
			if (!file.exists()) {
				file.createNewFile();
			}

			// FileOutputStream truncates the file, so each write replaces the whole stored list
			// rather than appending.
			fileOut = new FileOutputStream(file);
			out = new ObjectOutputStream(fileOut);
			// Standard Java serialization of the list, so the model classes must be serializable;
			// every failure is only logged, and callers cannot tell a write failed.
			out.writeObject(model);

		} catch (FileNotFoundException e) {

			GapiLog.e(DazzleRequest.class.getName(), e);
		} catch (IOException i) {

			GapiLog.e(DazzleRequest.class.getName(), i);
		} catch (Exception e) {

			GapiLog.e(DazzleRequest.class.getName(), e);
		}

		finally {

			// Closing out also closes fileOut; closing fileOut again afterwards has no further
			// effect.
			try {
				if (out != null) {
					out.close();

				}

				if (fileOut != null) {

					fileOut.close();
				}

			} catch (Exception fileCloseEx) {

				GapiLog.e(DazzleRequest.class.getName(), fileCloseEx);
			}

		}
	}
	
	/*Reads the List from the given file*/
	public ArrayList<?> readFromFile(String fileName) {
		// Returns null when the file is missing, empty, unreadable or holds something other than
		// an ArrayList; callers treat null as nothing saved.
		ArrayList<?> myList = null;
		InputStream file = null;

		InputStream buffer = null;
		ObjectInput input = null;
		try {

			// deserialize the stored list
			File MyFile = new File("/data/data/" + BaseActivity.getContext().getPackageName() + "/" + fileName);

			// A missing file is created empty and null is returned; later calls then meet the
			// empty file and return null through the available() test.
			if (!MyFile.exists()) {

				MyFile.createNewFile();
			} else {

				file = new FileInputStream("/data/data/" + BaseActivity.getContext().getPackageName() + "/" + fileName);
				buffer = new BufferedInputStream(file);
				// available() is 0 for an empty file, so no ObjectInputStream, which expects a
				// stream header, is opened on it.
				if (buffer.available() > 0) {

					input = new ObjectInputStream(buffer);
					// The cast checks only that the object is an ArrayList; element types are not
					// checked here but where loadSerializeObjects iterates.
					myList = (ArrayList<?>) input.readObject();
				}
			}

		} catch (ClassNotFoundException e) {

			GapiLog.e(DazzleRequest.class.getName(), e);
		} catch (FileNotFoundException e) {

			GapiLog.i("File", "Exception in ReadOfferArray");
			GapiLog.e(DazzleRequest.class.getName(), e);
		} catch (IOException i) {

			GapiLog.e(DazzleRequest.class.getName(), i);
		} catch (Exception ex) {

			GapiLog.e(DazzleRequest.class.getName(), ex);
		}

		finally {

			try {

				if (file != null) {
					file.close();
				}

				if (buffer != null) {

					buffer.close();
				}

				if (input != null) {

					input.close();
				}
			} catch (Exception fileCloseEx) {

				GapiLog.e(DazzleRequest.class.getName(), fileCloseEx);
			}

		}

		// myList is null unless readObject returned an ArrayList.
		return myList;
	}
	
	/*create one request with all pending offers, events, transactions and in-app logs*/
	public void ProcessBatch() {
		String result = new String();
		JSONObject JsonFinalObject = new JSONObject();
		JSONArray offerJsonArray = new JSONArray();
		JSONArray transJsonArray = new JSONArray();
		JSONArray eventJsonArray = new JSONArray();
		JSONArray inAppJsonArray=new JSONArray();
		TransactionModel transObj = new TransactionModel();
		EventModel eventObj = new EventModel();
		OffersModel offerObj = new OffersModel();
		InAppModel inappObj=new InAppModel();
		SessionModel session = new SessionModel();
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		JSONObject jobj = null;

		GapiLog.i("Dazzle", "in process batch");

		// Records chosen for this request; the same list goes to the callback so exactly these are
		// later confirmed or reverted.
		ArrayList<Object> inProgressLogs = new ArrayList<Object>();

		try {

			date = new Date();

			// prevTime resets when a batch starts, not when it succeeds, so time mode waits a full
			// interval after every attempt.
			prevTime = date.getTime();
			Set<Object> objects = logsHashMap.keySet();

			for (Object object : objects) {
				// Records already IN_PROGRESS belong to an earlier request still awaiting its
				// reply and are skipped, so a record is not sent again until that reply arrives.
				if (logsHashMap.get(object) != IN_PROGRESS) {
					if (object instanceof TransactionModel) {

						// Each kind is turned into JSON by its model's formatter, called on a
						// scratch instance made above.
						jobj = transObj.getTMJsonFormat((TransactionModel) object);
						transJsonArray.put(jobj);
						inProgressLogs.add(object);
						// Replacing the value of a key already in the HashMap is not a structural
						// change, so it is allowed while looping over the key set.
						logsHashMap.put(object, IN_PROGRESS);

					} else {
						if (object instanceof EventModel) {

							jobj = eventObj.getEMJsonFormat((EventModel) object);
							eventJsonArray.put(jobj);
							inProgressLogs.add(object);
							logsHashMap.put(object, IN_PROGRESS);
						} else {
							if (object instanceof OffersModel) {
								jobj = offerObj.getOMJsonFormat((OffersModel) object);
								offerJsonArray.put(jobj);
								inProgressLogs.add(object);
								logsHashMap.put(object, IN_PROGRESS);

							} 
							else
							{
								if(object instanceof InAppModel){
									jobj=inappObj.getInAppMJsonFormat((InAppModel)object);
									inAppJsonArray.put(jobj);
									inProgressLogs.add(object);
									logsHashMap.put(object, IN_PROGRESS);
								}
							}

						}
					}

				}
			}
			// The four lists go into the session's JsonFinalObject under fixed keys after
			// getSMJsonFormat is called; the request is built and sent even when all four lists
			// are empty.
			session.getSMJsonFormat();
			session.JsonFinalObject.put("c_offers_list", offerJsonArray);
			session.JsonFinalObject.put("events_list", eventJsonArray);
			session.JsonFinalObject.put("trans_list", transJsonArray);
			session.JsonFinalObject.put("inapp_list", inAppJsonArray);
			DazzleWebFetcherInterface dIntrface = new DazzleWebFetcherInterface(inProgressLogs);
			result = session.JsonFinalObject.toString();
			// The whole JSON text travels as the single parameter "json".
			params.put("json", result);
			// The send is asynchronous; this method returns before any reply, and the outcome is
			// handled only in DazzleWebFetcherInterface.
			new WebFetcher(dIntrface, url, 0, params).startFetchingAsynchronously();

		} catch (JSONException e) {
			GapiLog.e(DazzleRequest.class.getName(), e);
		} catch (Exception ex) {
			GapiLog.e(DazzleRequest.class.getName(), ex);
		}

		GapiLog.i("Dazzle", "value of JSON " + result);
		GapiLog.i("Dazzle", "value of final count " + count);

	}
	
	/*On app start, load the serialize objects from file*/
	public void loadSerializeObjects() {

		// Unchecked casts assume each file holds only its own kind. Every restored record goes in
		// as PENDING, including ones saved while IN_PROGRESS, so a batch left without a reply when
		// the app stopped is sent again.
		ArrayList<TransactionModel> transArray = (ArrayList<TransactionModel>) ReadTransArray();

		if (transArray != null) {
			for (TransactionModel object : transArray) {
				logsHashMap.put(object, PENDING);
			}
		}

		ArrayList<EventModel> eventArray = (ArrayList<EventModel>) ReadEventArray();
		if (eventArray != null) {
			for (EventModel object : eventArray) {
				logsHashMap.put(object, PENDING);
			}
		}

		ArrayList<OffersModel> offerArray = (ArrayList<OffersModel>) ReadOfferArray();
		if (offerArray != null) {
			for (OffersModel object : offerArray) {
				logsHashMap.put(object, PENDING);
			}
		}
		
		ArrayList<InAppModel> inAppArray = (ArrayList<InAppModel>) ReadInAppArray();
		if (inAppArray != null) {
			for (InAppModel object : inAppArray) {
				logsHashMap.put(object, PENDING);
			}
		}

	}

	// --------------------------WebFetcher interface--------------------------------------------------
	
	/*inner class of Dazzle Request for Web Fetcher*/
	public class DazzleWebFetcherInterface implements WebFetcherInterface {

		/**
		 * Inner, non-static class, so the callbacks reach the outer queue and count directly.
		 */
		private ArrayList<Object> pendingLogs = null;

		/* On successful, cancel, error the generic callback funcitions of webfetcher are overwritten in below methods */
		public DazzleWebFetcherInterface(ArrayList<Object> inProgressLogs) {
			// Holds the list ProcessBatch built for this request, as passed in.
			pendingLogs = inProgressLogs;

		}
		/*
		 * On Cancel function
		 * @param current webfetcher
		 */
		@Override
		public void onCancel(WebFetcher currWebFetcher) {
			// Cancel and error both return the batch to PENDING for the next ProcessBatch; count
			// is unchanged, and the files still hold these records because every write saves
			// in-progress records too.
			revertBatch();

			GapiLog.i("Dazzle", "DazzleRequest OnCancel() called");
		}
		/*
		 * On error function
		 * @param current webfetcher
		 * @param StatusType of response
		 * @param String error description
		 */
		@Override
		public void onError(WebFetcher currWebFetcher, Constants.StatusType errorType, String errorDesc) {
			revertBatch();

			GapiLog.i("Dazzle", "DazzleRequest OnError() called");
		}
		/*
		 * On success functions
		 * @param current web fetcher
		 * @param WebFetcher response object
		 **/
		@Override
		public void onSuccess(WebFetcher currWebFetcher, InputStream response) {
			GapiLog.i("Dazzle", "DazzleRequest OnSuccess() called");
			String varResponse = "";
			try {
				
				// A null stream leaves varResponse empty, which fails the success test below and
				// reverts the batch.
				if (response != null) {
					Writer writer2 = new StringWriter();
					char[] buffer2 = new char[1024];
					try {
						// Reads the body as UTF-8 text in 1024-character chunks; a read failure is
						// logged and the text gathered so far is still tested.
						Reader reader = new BufferedReader(new InputStreamReader(response, "UTF-8"));
						int n2;
						while ((n2 = reader.read(buffer2)) != -1) {
							writer2.write(buffer2, 0, n2);
						}
						response.close();
					} catch (Exception e) {
						GapiLog.e(DazzleRequest.class.getName(), e);
					}

					varResponse = writer2.toString();
				} else {

					GapiLog.i("Dazzle", "InputStream is empty");
				}

				// Success is a plain substring match for status="SUCCESS" anywhere in the body;
				// any other text, including an empty body, sends the batch back to PENDING.
				if (varResponse.contains("status=\"SUCCESS\"")) {
					
					// Remove the serialize objects from the trans ,offer and
					// event list
					count = count - pendingLogs.size();
					// count can go negative because restored records are in the batch but were
					// never counted. Example: count 3 and a batch of 5, two of them restored from
					// files, gives -2, clamped to 0.
					count = count >= 0 ? count : 0;
					// Removing the confirmed records keeps later batches from sending them again.
					for (Object object : pendingLogs) {
						logsHashMap.remove(object);
					}
					// ALL rewrites all four files so the confirmed records leave storage too.
					writeSerializeObjectsOnFile(ALL);

					GapiLog.i("ServerResponse", " Saved Files are deleted");
				} else {
					
					// Make the in progress objects as pending
					revertBatch();
					GapiLog.i("ServerResponse", " Response is Error");
				}

			} catch (Exception e) {
				GapiLog.e(DazzleRequest.class.getName(), e);
			}
			GapiLog.i("ServerResponse", " Response string is " + varResponse);
		}

		public void revertBatch() {
			// Marks each record of this batch PENDING again so the next ProcessBatch picks it up.
			for (Object object : pendingLogs) {
				logsHashMap.put(object, PENDING);
			}
		}
	}

}
