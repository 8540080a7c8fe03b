/*
 * Configures and tracks a timed diving event on top of the Event base class. init splits the
 * metadata text into sections and parses them in a fixed order: general settings, artifacts keyed
 * by id, target collections and their collectibles, per-level collectible items and monster
 * probabilities, leaderboard tier rewards, special items, the maximum score and the popup image
 * ids. Later parsers look up the artifact map and the collection list that earlier ones built. At
 * run time, loadDiveStatusAndRewards restores the saved dive from the current event state and
 * counts its rewards into the collectibles, while loadCurrentDiveRewards copies the newest rewards
 * into the submarine rewards table. The clam methods rebuild the clam list from the database, then
 * filter or count it by tank or by readiness.
 */
package com.zaldano.dreamfishseasons.deepdive.model;

import android.util.Log;

import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.event.Event;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.event.TimedEvent;
import com.dalrinor.gapi.event.state.EventState;
import com.dalrinor.gapi.gamestore.models.IStoreItemModel;
import com.dalrinor.gapi.leaderboard.LeaderBoard;
import com.dalrinor.gapi.leaderboard.LeaderBoardTierModel;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.GameTimeUtil;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.database.TapFishDataHelper;
import com.zaldano.dreamfishseasons.deepdive.ClamDB;
import com.zaldano.dreamfishseasons.deepdive.TFClam;
import com.zaldano.dreamfishseasons.deepdive.state.DeepDiveLevelDetailTable;
import com.zaldano.dreamfishseasons.deepdive.state.DeepDiveVIReward;
import com.zaldano.dreamfishseasons.deepdive.state.EventStatistics;
import com.zaldano.dreamfishseasons.deepdive.state.SubmarineRewards;
import com.zaldano.dreamfishseasons.event.model.Artifact;
import com.zaldano.dreamfishseasons.event.model.ArtifactFactory;
import com.zaldano.dreamfishseasons.event.model.Collectible;
import com.zaldano.dreamfishseasons.event.model.CollectibleItem;
import com.zaldano.dreamfishseasons.event.model.TargetCollection;
import com.zaldano.dreamfishseasons.leaderboard.LeaderBoardDataDelegate;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.adapter.DialogNotificationAdapter;
import com.zaldano.dreamfishseasons.tank.Tank;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Every field starts at its declared default until init, the parsers and the load methods fill it;
 * callers reach the fields through plain getters and setters.
 */
public class DeepDiveEvent extends Event{
	private int monsterAppearanceLevel = -1;
	/**
	 * Set from the max_clam_stock key in the general section and returned by getMaxStock.
	 */
	private int maxClamStock;	
	/**
	 * Stays 10 unless the general section supplies ready_to_open_time_of_clam_in_sec.
	 */
	private int readyToOpenTimeInSec = 10;
	private int monsterFreePrice;;
	private int freeClamDropTimeInMin;
	private HashMap<String, Artifact> artifacts;
	private HashMap<String, SpecialItem> specialItem;
	private ArrayList<TargetCollection> targetCollections;
	private int timeBeforeEventExpireNotificationInMin;
	private boolean isAnyPopupOpen = false;
	/**
	 * When false, loadPendingDiveRewards starts one entry earlier in the reward table;
	 * loadDiveStatusAndRewards resets it to true once a dive is complete.
	 */
	private boolean isRewardCountEven = true;
	private boolean unLoadingStart = false;
	private boolean readyToUnload = false;

	/**
	 * other reward info
	 */
	private ArrayList<TFClam> currentClams;	
	private int noOfSonar;
	/**
	 * Position in currentDiveRewards of the single reward that loadCurrentDiveRewards keeps in the
	 * submarine table after a flee; it is read only when wasFlee is true.
	 */
	private int fleeArrayIndex;
	/**
	 * Artifacts of the dive still in progress, appended by loadPendingDiveRewards and never
	 * cleared inside this class.
	 */
	private ArrayList<Artifact> pendingDiveRewards;
	/**
	 * Artifacts of the newest rewards, rebuilt by loadCurrentDiveRewards whenever it has at least
	 * one entry to copy.
	 */
	private ArrayList<Artifact> currentDiveRewards;
	private int collectionNo;
	private int diveLevelNo;
	/**
	 * Number of trailing entries in the saved reward table that belong to the latest dive step;
	 * loadCurrentDiveRewards reads it and then sets it back to 0.
	 */
	private int currentDiveRewardCount = 0;
	private boolean isDiveComplete;
	private boolean wasFlee;
	private boolean wasSuperDive;
	private boolean isSonarActive;
	private boolean isPaidDive;
	private boolean isMonsterFound;
	private int monsterNumber;
	private boolean isCollectionComplete = false;
	private boolean isGoingHome = false;
	/**
	 * Defaults to 5. parseGeneralAttributes runs before parseCollectables, so a
	 * no_of_target_collections value in the metadata decides how many collection slots get
	 * created.
	 */
	private int noOfTargetCollections = 5;

	/**
	 * The price and sale fields below are filled only from the general section; each ...In string
	 * keeps the raw token that followed its key.
	 */
	private int paidDivePrice;
	private String paidDivePriceIn;
	private boolean paidDivePriceSaleOn;
	private int paidDiveSalePrice;
	private String paidDiveSalePriceIn;
	private int retreatPrice;
	private String retreatPriceIn;
	private boolean retreatPriceSaleOn;
	private int retreatSalePrice;
	private String retreatSalePriceIn;
	
	private int notificationCount = 0;
	private StoreVirtualItem clamVirtualItem = null;
	
	/**
	 * Returns the live list itself. It stays null until parseCollectables runs with a positive
	 * collection count.
	 */
	public ArrayList<TargetCollection> getTargetCollection() {
		return targetCollections;
	}

	public void setTargetCollection(ArrayList<TargetCollection> targetCollection) {
		this.targetCollections = targetCollection;
	}

	/**
	 * Replaces the inherited timerEvent with a new empty map for this event.
	 */
	public DeepDiveEvent(IStoreItemModel eventVirtualItem) {
		super(eventVirtualItem, new LeaderBoardDataDelegate());	
		timerEvent = new HashMap<>();
	}
	/**
	 * Builds all event data from the metadata string; the section order below is fixed, because
	 * later sections look up artifacts and collections created by earlier ones.
	 */
	@Override
	protected void init(String metadata) {
		
		// Each call replaces these containers, so a second init drops the artifacts, special
		// items, clams and rewards of the first.
		artifacts = new HashMap<String, Artifact>();
		specialItem = new HashMap<String, SpecialItem>();
		currentClams = new ArrayList<TFClam>();
		pendingDiveRewards = new ArrayList<Artifact>();
		currentDiveRewards = new ArrayList<Artifact>();
		// Sections are separated by ">>section_name"; the text before the first marker is skipped
		String[] tokens = metadata.split(">>section_name");
		// Index 0 is the text before the first marker, so ten pieces means nine usable sections at
		// indices 1 to 9; any further sections are ignored.
		if(tokens.length < 10)
		{
			throw new RuntimeException("Section missing in meta data ");
		}
		// General attributes must come first: they can change noOfTargetCollections, which
		// parseCollectables uses to size the collection list.
		parseGeneralAttributes(tokens[1]);
		parseArtifacts(tokens[2]);
		parseCollectables(tokens[3]);
		parseTargetCollectionsItems(tokens[4]);
		parseMonsterProbabilities(tokens[5]);
		parseTierReawardsInfo(tokens[6]);
		initSpecialItems(tokens[7]);
		setMaxLeaderboardScore(tokens[8]);
		// Both popup parsers get the same section, and each scans it for its own key.
		setTopPopupImageID(tokens[9]);
		setBottomPopupImageID(tokens[9]);

		// An empty name is passed when no user information is loaded yet.
		String name = "";
		if(UserManager.getInstance().userInformation != null)
			name = UserManager.getInstance().userInformation.name;

		// Leaderboard info is requested only when a leaderboard object exists, with the current
		// game time and the user name.
		if(Gapi.getInstance().getLeaderBoard() != null)
			Gapi.getInstance().getLeaderBoard().getLeaderBoardInfo(null, GameTimeUtil.getInstance().getCurrentTime(), name); 
	}

	private void parseGeneralAttributes(String values_)
	{
		// Each line is split on commas and every token is tested as a key; a matching key takes
		// the next token as its value. So "max_clam_stock,20" sets maxClamStock to 20, several
		// key/value pairs can share one line, and unknown tokens are skipped. A key with no value
		// after it throws NoSuchElementException, which is logged and rethrown as
		// RuntimeException.
		try
		{
			// "&#x0A;" is the XML character reference for a newline. It is turned into a real line
			// break before the text is split into lines.
			String values = values_.replaceAll("&#x0A;", "\n");		 
			/**
			 *  Here we have to handle logic for parsing when section starts and end or how to parse one token
			 **/
			StringTokenizer tokenizer = new StringTokenizer(values,"\n");
			String token;
			StringTokenizer localStringTokenizer;
			while(tokenizer.hasMoreTokens())
			{
				token = tokenizer.nextToken();		
				localStringTokenizer =  new StringTokenizer(token,",");
				while(localStringTokenizer.hasMoreTokens())
				{
					token = localStringTokenizer.nextToken();	
					
					// Matching ignores case but not surrounding spaces, because StringTokenizer
					// does not trim tokens.
					if(token.equalsIgnoreCase("max_clam_stock"))
					{		
						maxClamStock = Integer.parseInt(localStringTokenizer.nextToken());
					}else if(token.equalsIgnoreCase("free_clam_drop_time_in_min"))
					{	
						freeClamDropTimeInMin = Integer.parseInt(localStringTokenizer.nextToken());					
					}else if(token.equalsIgnoreCase("retreat_price"))
					{			
						retreatPrice = Integer.parseInt(localStringTokenizer.nextToken());		
					}else if(token.equalsIgnoreCase("retreat_price_in"))
					{			
						retreatPriceIn = localStringTokenizer.nextToken();			
					}else if(token.equalsIgnoreCase("paid_dive_price"))
					{	
						paidDivePrice = Integer.parseInt(localStringTokenizer.nextToken());			
					}else if(token.equalsIgnoreCase("paid_dive_price_in"))
					{
						paidDivePriceIn = localStringTokenizer.nextToken();		
					}
					else if(token.equalsIgnoreCase("retreat_price_sale_on"))
					{	
						// The sale flag becomes true only for "true" in any case; any other value
						// sets it to false.
						String tempValue = localStringTokenizer.nextToken();
						if(tempValue.equalsIgnoreCase("true")){
							retreatPriceSaleOn = true;
						}
						else{
							retreatPriceSaleOn = false;
						}		
					}
					else if(token.equalsIgnoreCase("paid_dive_price_sale_on"))
					{		
						String tempValue = localStringTokenizer.nextToken();
						if(tempValue.equalsIgnoreCase("true")){
							paidDivePriceSaleOn = true;
						}
						else{
							paidDivePriceSaleOn = false;
						}	
					}
					else if(token.equalsIgnoreCase("retreat_sale_price"))
					{	
						retreatSalePrice = Integer.parseInt(localStringTokenizer.nextToken());			
					}else if(token.equalsIgnoreCase("retreat_sale_price_in"))
					{					
						retreatSalePriceIn = localStringTokenizer.nextToken();
					}	
					else if(token.equalsIgnoreCase("paid_dive_sale_price"))
					{		
						paidDiveSalePrice = Integer.parseInt(localStringTokenizer.nextToken());			
					}else if(token.equalsIgnoreCase("paid_dive_sale_price_in"))
					{		
						paidDiveSalePriceIn = localStringTokenizer.nextToken();
					}
					else if(token.equalsIgnoreCase("ready_to_open_time_of_clam_in_sec"))
					{		
						readyToOpenTimeInSec = Integer.parseInt(localStringTokenizer.nextToken());
					}
					else if(token.equalsIgnoreCase("time_before_event_expire_notification_in_min"))
					{
						timeBeforeEventExpireNotificationInMin = Integer.parseInt(localStringTokenizer.nextToken());
					}
					else if (token
							.equalsIgnoreCase("rewards_tier_version")) {
						// The version is parsed as a short, so a value outside the short range
						// throws and ends the parse.
						setRewardTierVersion(Short
								.parseShort(localStringTokenizer
										.nextToken()));
					}else if (token
							.equalsIgnoreCase("no_of_target_collections")) {
						// This only takes effect on the collection count because parseCollectables
						// runs after this parser.
						setNoOfTargetCollections(Integer
								.parseInt(localStringTokenizer
										.nextToken()));
					}
				}
			}
		}catch(Exception e)
		{	
			GapiLog.e("parseGeneralAttributes(DeepDiveEvent)",e);
			throw new RuntimeException("Cannot parse general attributes "+e);
		}
	}
	/**
	 * Rows before the header token is_special_collectible are skipped, and the line after the
	 * header is read at once as the first row. Each row is id,type,value,points,special, handed to
	 * ArtifactFactory. For example, a row ending in ",50,TRUE" gives points 50 and isSpecial true.
	 * A row with more than five fields makes the sixth field be read as the next id.
	 */
	private void parseArtifacts(String values_)
	{
		try
		{
			String values = values_.replaceAll("&#x0A;", "\n");
			/**
			 *  Here we have to handle logic for parsing when section starts and end or how to parse one token
			 **/
			StringTokenizer tokenizer = new StringTokenizer(values,"\n");
			String token;
			boolean artifactStart = false;
			StringTokenizer localStringTokenizer;
			ArtifactFactory artifactFactory = new ArtifactFactory(); 
			while(tokenizer.hasMoreTokens())
			{
				token = tokenizer.nextToken();		
				localStringTokenizer =  new StringTokenizer(token,",");
				while(localStringTokenizer.hasMoreTokens())
				{
					token = localStringTokenizer.nextToken();		
					if(token.equalsIgnoreCase("is_special_collectible"))
					{
						artifactStart = true;
						// Moves straight to the line after the header, dropping any header columns
						// after the key; a header on the last line throws NoSuchElementException.
						token = tokenizer.nextToken();		
						localStringTokenizer =  new StringTokenizer(token,",");
						token = localStringTokenizer.nextToken();
					}
					else if(token.equalsIgnoreCase( " ") && artifactStart)
					{
						break;	
					}
					if(artifactStart)
					{
						String id = token.trim();
						String type = localStringTokenizer.nextToken();
						String objValue = localStringTokenizer.nextToken();
						String points = localStringTokenizer.nextToken();
						boolean isSpecial = false;
						// Only "true", in any case, marks the artifact special.
						if(localStringTokenizer.nextToken().equalsIgnoreCase("true"))
						{
							isSpecial=true;
						}
						Artifact artifactBean = artifactFactory.createArtifact(id, type, objValue, Integer.parseInt(points), isSpecial);
						// Keyed by the id the built artifact reports, so a later row with the same
						// id replaces the earlier one.
						artifacts.put(artifactBean.getArtifactId(), artifactBean);
					}
				}
			}
		}catch(Exception e)
		{
			GapiLog.e("parseArtifacts(DeepDiveEvent)",e);
			throw new RuntimeException("Cannot parse Artifacts "+e);
		}
	}
	private void parseCollectables(String values_)
	{
		// With a count of 0 or less nothing is parsed, and targetCollections keeps its previous
		// value, which is null on the first init.
		if(noOfTargetCollections > 0){
			try
			{
				String values = values_.replaceAll("&#x0A;", "\n");
				/**
				 *  Here we have to handle logic for parsing when section starts and end or how to parse one token
				 **/
				StringTokenizer tokenizer = new StringTokenizer(values,"\n");
				String token;
				boolean valuesStart = false;
				StringTokenizer localStringTokenizer;
				targetCollections = new ArrayList<TargetCollection>();
				// Slots "1".."n" are created up front, so a row addresses its collection as
				// collectionNo-1. A collection id of 0 or above n throws
				// IndexOutOfBoundsException, which is rethrown as RuntimeException.
				for(int i = 0; i<noOfTargetCollections;i++){
					TargetCollection tfCollection = new TargetCollection();
					tfCollection.setCollection_id(""+(i+1));
					targetCollections.add(tfCollection);
				}
				while(tokenizer.hasMoreTokens())
				{
					token = tokenizer.nextToken();		
					localStringTokenizer =  new StringTokenizer(token,",");
					while(localStringTokenizer.hasMoreTokens())
					{
						token = localStringTokenizer.nextToken();					
						// The header line ends with "count"; the rows that follow are
						// collectionId,artifactId,count.
						if(token.equalsIgnoreCase("count"))
						{
							valuesStart = true;
							token = tokenizer.nextToken();		
							localStringTokenizer =  new StringTokenizer(token,",");
							token = localStringTokenizer.nextToken();
						}
						else if(token.equalsIgnoreCase( " ") && valuesStart)
						{
							break;	
						}
						if(valuesStart)
						{
							String collectionId = token.trim();
							String artifactId = localStringTokenizer.nextToken();
							int count = Integer.parseInt(localStringTokenizer.nextToken());
							int collectionNo = Integer.parseInt(collectionId);
							// An artifact id missing from the map yields a null artifact, which is
							// still wrapped into the Collectible. For example, row "2,15,3" adds
							// artifact "15" with count 3 to the slot at index 1.
							Artifact artifact = artifacts.get(artifactId);
							Collectible collectable = new Collectible(artifact, count, 0);
							TargetCollection tgCollection = targetCollections.get(collectionNo-1);
							tgCollection.getCollectibles().add(collectable);
						}
					}
				}
			}catch(Exception e)
			{
				GapiLog.e("parseCollections(DeepDiveEvent)",e);
				throw new RuntimeException("Cannot parse collectables "+e);
			}
		}
	}
	/**
	 * After the header ending in "probability", each row is
	 * collectionId,diveLevel,artifactId,probability. For example, "1,3,15,0.25" adds artifact 15
	 * with probability 0.25 to the level-3 list of the slot at index 0.
	 */
	private void parseTargetCollectionsItems(String values_)
	{
		try
		{
			String values = values_.replaceAll("&#x0A;", "\n");
			/**
			 *  Here we have to handle logic for parsing when section starts and end or how to parse one token
			 **/
			StringTokenizer tokenizer = new StringTokenizer(values,"\n");
			String token;
			boolean itemsStart = false;
			StringTokenizer localStringTokenizer;
			while(tokenizer.hasMoreTokens())
			{
				token = tokenizer.nextToken();		
				localStringTokenizer =  new StringTokenizer(token,",");
				while(localStringTokenizer.hasMoreTokens())
				{
					token = localStringTokenizer.nextToken();				
					if(token.equalsIgnoreCase("probability"))
					{
						itemsStart = true;
						token = tokenizer.nextToken();		
						localStringTokenizer =  new StringTokenizer(token,",");
						token = localStringTokenizer.nextToken();
					}
					else if(token.equalsIgnoreCase( " ") && itemsStart)
					{
						break;	
					}
					if(itemsStart)
					{
						String collectionId = token.trim();
						String diveLevel = localStringTokenizer.nextToken();
						String artifactId = localStringTokenizer.nextToken();
						float probablitiy = Float.parseFloat(localStringTokenizer.nextToken());
						Artifact artifact = artifacts.get(artifactId);
						CollectibleItem collectableItem = new CollectibleItem(artifact, diveLevel, probablitiy);
						int cId = Integer.parseInt(collectionId)-1;
						// ArrayList.get throws for an index out of range instead of returning
						// null, so this check only guards null entries.
						if(targetCollections.get(cId) != null)
						{
							if(targetCollections.get(cId).getLevelWiseCollectibleItems()!=null)
							{
								int diveLevelInt = Integer.parseInt(diveLevel);
								// Only levels 1 to 5 have lists; a row with any other level is
								// built but not stored anywhere.
								switch(diveLevelInt){
								case 1:
									targetCollections.get(cId).getLevelWiseCollectibleItems().getLevel1CollectibleItems().add(collectableItem);
									break;
								case 2:
									targetCollections.get(cId).getLevelWiseCollectibleItems().getLevel2CollectibleItems().add(collectableItem);
									break;
								case 3:
									targetCollections.get(cId).getLevelWiseCollectibleItems().getLevel3CollectibleItems().add(collectableItem);
									break;
								case 4:
									targetCollections.get(cId).getLevelWiseCollectibleItems().getLevel4CollectibleItems().add(collectableItem);
									break;
								case 5:
									targetCollections.get(cId).getLevelWiseCollectibleItems().getLevel5CollectibleItems().add(collectableItem);
									break;
								}
							}

						}
					}
				}
			}
		}catch(Exception e)
		{
			GapiLog.e("parseTargetCollectionsItems(DeepDiveEvent)",e);
			throw new RuntimeException("Cannot parse TargetCollectionsItems "+e);
		}
	}
	/**
	 * Copies the last currentDiveRewardCount rewards of the saved tuple into currentDiveRewards
	 * and mirrors their ids into the submarine_rewards state table. For example, with 7 saved
	 * rewards and a count of 2, entries 5 and 6 are copied. A count larger than the table clamps
	 * the start to 0, so every entry is copied.
	 */
	public void loadCurrentDiveRewards(DeepDiveLevelDetailTable.DeepDiveLevelDetailTuple tuple){
		if(currentDiveRewards != null && tuple.getRewardsTable()!=null)
		{
			int totalRewards =  tuple.getRewardsTable().size();

			int startingIndex = totalRewards - currentDiveRewardCount; 

			EventState eventState = EventHandler.getInstance().getCurrentEventState();
			SubmarineRewards rewardTable = null;
			if(eventState != null)
			{
				// The submarine table is emptied and saved before refilling, so it never keeps ids
				// from an earlier step.
				rewardTable = (SubmarineRewards) eventState.getStateTable("submarine_rewards");
				if(rewardTable != null && rewardTable.size() >0){		
					rewardTable.clear();
					EventHandler.getInstance().updateEventState(eventState);
				}
			}

			if(startingIndex < 0)
				startingIndex = 0;

			// With a count of 0 the start equals the size, so the list is not cleared and the loop
			// adds nothing; the previous rewards stay.
			if(startingIndex < tuple.getRewardsTable().size()){
				currentDiveRewards.clear();		
			}

			for(int i = startingIndex; i < tuple.getRewardsTable().size(); i++)
			{
				DeepDiveVIReward reward = tuple.getRewardsTable().get(i);
				// An id missing from the artifact map adds null here.
				currentDiveRewards.add(artifacts.get(String.valueOf(reward.getRewardId())));	

				if(rewardTable != null){

					Artifact artifact = artifacts.get(String.valueOf(reward.getRewardId()));
					SubmarineRewards.SubmarineRewardTuples rewardTuple = new SubmarineRewards.SubmarineRewardTuples(artifact.getArtifactId());		
					rewardTable.add(rewardTuple);
					// The state is saved after every added id, not once after the loop.
					EventHandler.getInstance().updateEventState(eventState);
				}

			}
			// After a flee, the table is emptied again and only the reward at fleeArrayIndex is
			// put back, and only if that index is inside the current list.
			if(isWasFlee() && rewardTable != null){
				rewardTable.clear();						
				if(currentDiveRewards != null && currentDiveRewards.size() >0 && getFleeArrayIndex() < currentDiveRewards.size()){
					Artifact artifact = currentDiveRewards.get(getFleeArrayIndex());
					if(artifact!=null){
						SubmarineRewards.SubmarineRewardTuples rewardTuple = new SubmarineRewards.SubmarineRewardTuples(artifact.getArtifactId());		
						rewardTable.add(rewardTuple);
						EventHandler.getInstance().updateEventState(eventState);
					}
				}
			}

			// Resetting the count makes a repeated call copy nothing until
			// setCurrentDiveRewardCount is called again.
			currentDiveRewardCount = 0;
		}
	}

	/**
	 * Takes the trailing rewards of the unfinished dive, two per dive level plus one more when the
	 * count is odd. For example, 9 saved rewards at level 3 with isRewardCountEven false give a
	 * start of 9-6-1=2, so entries 2 to 8 are appended. diveLevelNo and isRewardCountEven must be
	 * set before the call. A start below 0 makes get throw.
	 */
	public void loadPendingDiveRewards(DeepDiveLevelDetailTable.DeepDiveLevelDetailTuple tuple){
		if(pendingDiveRewards != null && tuple.getRewardsTable() != null )
		{
			int totalRewards =  tuple.getRewardsTable().size();		
			int startingIndex = totalRewards - (diveLevelNo*2); 	

			if(!isRewardCountEven )
				startingIndex --;	

			// Appends without clearing the list first.
			for(int i = startingIndex; i < tuple.getRewardsTable().size(); i++)
			{
				DeepDiveVIReward reward = tuple.getRewardsTable().get(i);
				pendingDiveRewards.add(artifacts.get(String.valueOf(reward.getRewardId())));
			}
		}
	}
	/**
	 * Restores dive fields from the first tuple of the deep_dive_level_detail table. If the event
	 * state or the tuple rows are missing, collectionNo is set to 0 and the other fields are left
	 * as they are.
	 */
	public void loadDiveStatusAndRewards(){
		EventHandler handler = EventHandler.getInstance();
		if(handler !=null){
			EventState eventState = handler.getCurrentEventState();
			if(eventState != null){
				DeepDiveLevelDetailTable  stateTable = (DeepDiveLevelDetailTable) eventState.getStateTable("deep_dive_level_detail");
				if(!stateTable.isEmpty()){
					DeepDiveLevelDetailTable.DeepDiveLevelDetailTuple tuple = stateTable.get(0);

					if(tuple !=null){
						isDiveComplete = tuple.isDiveComplete();

						// For an unfinished dive the level, flags, monster data and pending
						// rewards are restored; a finished dive keeps only its collection number
						// and resets the level and parity.
						if(!tuple.isDiveComplete()){
							collectionNo = tuple.getCollectionNo();
							diveLevelNo = tuple.getDiveLevel();
							isRewardCountEven = tuple.isRewardCountEven();
							// The tuple stores a free-dive flag, so paid is its negation.
							isPaidDive = !tuple.isFreeDive();
							isSonarActive = tuple.isSonarActive();
							isMonsterFound = tuple.isMonsterFound();							
							monsterNumber = tuple.getMonsterNumber();
							loadPendingDiveRewards(tuple);
						}else{
							collectionNo = tuple.getCollectionNo();
							diveLevelNo = 0;
							isRewardCountEven = true;
						}

						// each reward counts towards the first collectible that still needs it
						for(int count = 0; count<tuple.getRewardsTable().size();count++){
							boolean breakFlag = false;
							DeepDiveVIReward reward = tuple.getRewardsTable().get(count);
							// Collections are scanned in list order and collectibles in their
							// stored order. The reward id, as a string, is compared
							// case-insensitively with each collectible's artifact id. For example,
							// if reward 15 matches a full 3/3 collectible in the first collection
							// and a 0/2 one in the second, the second becomes 1/2. A reward whose
							// matches are all full is not counted. Counts are added to the
							// existing values, which this method does not reset.
							for(int j = 0; j<targetCollections.size() && !breakFlag;j++){
								TargetCollection targetCollection = targetCollections.get(j);		
								ArrayList<Collectible> collectibles = targetCollection.getCollectibles();	
								for(Collectible collectible : collectibles){
									if(breakFlag)
										break;
									String artifactId = collectible.getArtifactId();

									if(artifactId != null && artifactId.equalsIgnoreCase(""+reward.getRewardId())){									
										int req = collectible.getRequiredArtifactCount();
										int curr = collectible.getCollectedArtifactCount();
										if(curr <req)					
										{
											curr ++;
											collectible.setCollectedArtifactCount(curr);
											breakFlag = true;
										}
									}
								}
							}
						}


					}
				}else{
					collectionNo = 0;
				}

			}else{
				collectionNo = 0;
			}
		}
	}

	/**
	 * After the header ending in "probability", rows are collectionId,level,probability; the level
	 * column is ignored. Each probability is appended to its collection's list in row order. For
	 * example, "2,4,0.1" appends 0.1 to the slot at index 1. An out-of-range collection id throws
	 * and is rethrown.
	 */
	private void parseMonsterProbabilities(String values_)
	{
		try
		{
			String values = values_.replaceAll("&#x0A;", "\n");
			/**
			 *  Here we have to handle logic for parsing when section starts and end or how to parse one token
			 **/
			StringTokenizer tokenizer = new StringTokenizer(values,"\n");
			String token;
			boolean itemsStart = false;
			StringTokenizer localStringTokenizer;
			while(tokenizer.hasMoreTokens())
			{
				token = tokenizer.nextToken();		
				localStringTokenizer =  new StringTokenizer(token,",");
				while(localStringTokenizer.hasMoreTokens())
				{
					token = localStringTokenizer.nextToken();				
					if(token.equalsIgnoreCase("probability"))
					{
						itemsStart = true;
						token = tokenizer.nextToken();		
						localStringTokenizer =  new StringTokenizer(token,",");
						token = localStringTokenizer.nextToken();
					}
					else if(token.equalsIgnoreCase( " ") && itemsStart)
					{
						break;	
					}
					if(itemsStart)
					{
						String collectionId = token.trim();
						// skip the dive level column
						localStringTokenizer.nextToken();
						float probablitiy = Float.parseFloat(localStringTokenizer.nextToken());
						int cId = Integer.parseInt(collectionId)-1;
						if(targetCollections.get(cId) != null)
						{
							if(targetCollections.get(cId).getMonsterProbablities()!=null)
							{
								targetCollections.get(cId).getMonsterProbablities().add(probablitiy);
							}

						}

					}
				}
			}
		}catch(Exception e)
		{
			GapiLog.e("parseMonsterProbabilities(DeepDiveEvent)",e);
			throw new RuntimeException("Cannot parese monster probabilities "+e);
		}
	}
	/**
	 * After the header ending in "artifact_id", rows are tierId,artifactId. Consecutive rows with
	 * the same tier id form one LeaderBoardTierModel. For example, rows "1,10", "1,11", "2,12"
	 * give two tiers holding [10,11] and [12]. A tier id that comes back after a different one
	 * starts a new model.
	 */
	private void parseTierReawardsInfo(String values_)
	{
		try
		{
			String values = values_.replaceAll("&#x0A;", "\n");
			/**
			 *  Here we have to handle logic for parsing when section starts and end or how to parse one token
			 **/

			StringTokenizer tokenizer = new StringTokenizer(values,"\n");

			LeaderBoard leaderBoardBLObj = Gapi.getInstance().getLeaderBoard();		
			String token;
			// Guards against adding the still-null model when the first tier id is seen.
			Boolean firstTier = true;
			String tierId;
			String artifactId;
			String currentId = "";
			boolean itemsStart = false;
			StringTokenizer localStringTokenizer;

			LeaderBoardTierModel tierModel = null;
			while(tokenizer.hasMoreTokens())
			{
				token = tokenizer.nextToken();		
				localStringTokenizer =  new StringTokenizer(token,",");
				while(localStringTokenizer.hasMoreTokens())
				{
					token = localStringTokenizer.nextToken();				
					if(token.equalsIgnoreCase("artifact_id"))
					{
						itemsStart = true;
						token = tokenizer.nextToken();		
						localStringTokenizer =  new StringTokenizer(token,",");
						token = localStringTokenizer.nextToken();
					}
					else if(token.equalsIgnoreCase( " ") && itemsStart)
					{
						break;	
					}
					if(itemsStart)
					{
						tierId = token.trim();
						artifactId = localStringTokenizer.nextToken();
						if(!tierId.equalsIgnoreCase(currentId))
						{
							if(!firstTier && leaderBoardBLObj != null)
							{
								// The finished tier is appended to the leaderboard's existing tier
								// list; without a leaderboard the models are built and then
								// dropped.
								leaderBoardBLObj.getTiers().add(tierModel);
							}
							currentId = tierId;
							tierModel = new LeaderBoardTierModel();
							firstTier = false;
						}

						if(tierModel!=null)
						{ 
							Artifact artifactBean = artifacts.get(artifactId);
							if(artifactBean != null)
							{
								tierModel.getTierRewardsArtifacts().add(artifactId);
							}
							else
							{
								// Every tier reward must name an artifact from parseArtifacts; an
								// unknown id aborts the whole section.
								throw new RuntimeException("cannot parse tier reward info");
							}
						}
					}
				}
			}

			// The last tier has no following id change, so it is added here after the loop.
			if(tierModel != null && leaderBoardBLObj != null)
			{
				leaderBoardBLObj.getTiers().add(tierModel);
			}


		}catch(Exception e)
		{
			GapiLog.e("parseTierReawardsInfo(DeepDiveEvent)",e);
			throw new RuntimeException("Cannot parse Tier reward Information "+e);
		}

	}

	/**
	 * After the header ending in "points", rows are
	 * name,probability,storeId,category,itemId,points,seconds. The SpecialItem constructor takes
	 * itemId first, so the row order differs from the argument order. Items are keyed by name, and
	 * a repeated name replaces the earlier item.
	 */
	private void initSpecialItems(String values_)
	{
		try
		{
			String values = values_.replaceAll("&#x0A;", "\n");
			/**
			 *  Here we have to handle logic for parsing when section starts and end or how to parse one token
			 **/
			StringTokenizer tokenizer = new StringTokenizer(values,"\n");
			String token;
			boolean itemsStart = false;
			StringTokenizer localStringTokenizer;
			while(tokenizer.hasMoreTokens())
			{
				token = tokenizer.nextToken();		
				localStringTokenizer =  new StringTokenizer(token,",");
				while(localStringTokenizer.hasMoreTokens())
				{
					token = localStringTokenizer.nextToken();				
					if(token.equalsIgnoreCase("points"))
					{
						itemsStart = true;
						token = tokenizer.nextToken();		
						localStringTokenizer =  new StringTokenizer(token,",");
						token = localStringTokenizer.nextToken();
					}
					else if(token.equalsIgnoreCase( " ") && itemsStart)
					{
						break;	
					}
					if(itemsStart)
					{
						String itemName = token.trim();
						float prob = Float.parseFloat(localStringTokenizer.nextToken());
						int storeId = Integer.parseInt(localStringTokenizer.nextToken());
						int category = Integer.parseInt(localStringTokenizer.nextToken());
						int itemId = Integer.parseInt(localStringTokenizer.nextToken());
						int points = Integer.parseInt(localStringTokenizer.nextToken());
						long automaticTicketAssignmentTimeInSec = Long.parseLong(localStringTokenizer.nextToken());
						SpecialItem item = new SpecialItem(itemId, itemName, prob, storeId, category, points,automaticTicketAssignmentTimeInSec);
						specialItem.put(itemName, item);
					}
				}
			}
		}catch(Exception e)
		{
			GapiLog.e("initSpecialItems(DeepDiveEvent)",e);
			throw new RuntimeException("Cannot parse special items "+e);
		}
	}
	/**
	 * Reads the value that follows the max_score key on the same line into the inherited
	 * maxLeaderboardScore, then stops scanning. For example, "max_score,5000" gives 5000. If the
	 * key is absent, nothing is set; if the key ends its line, nextToken throws.
	 */
	private void setMaxLeaderboardScore(String values_)
	{
		try
		{
			String values = values_.replaceAll("&#x0A;", "\n");
			/**
			 *  Here we have to handle logic for parsing when section starts and end or how to parse one token
			 **/
			StringTokenizer tokenizer = new StringTokenizer(values,"\n");
			String token;
			boolean itemsStart = false;
			StringTokenizer localStringTokenizer;
			outer:
			while(tokenizer.hasMoreTokens())
			{
				token = tokenizer.nextToken();		
				localStringTokenizer =  new StringTokenizer(token,",");
				while(localStringTokenizer.hasMoreTokens())
				{
					token = localStringTokenizer.nextToken();				
					if(token.equalsIgnoreCase("max_score"))
					{
						itemsStart = true;
						token = localStringTokenizer.nextToken();
					}
					if(itemsStart)
					{
						String maxScore = token.trim();
						this.maxLeaderboardScore = Long.parseLong(maxScore);
						break outer;
					}
				}
			}
		}catch(Exception e)
		{
			GapiLog.e("setMaxLeaderboardScore(DeepDiveEvent)",e);
			throw new RuntimeException("Cannot parse special items "+e);
		}
	}

	/**
	 * Rebuilds currentClams from the stored clam rows. A null result from the database leaves the
	 * existing list untouched. Each row becomes a TFClam with its virtual item, position, opened
	 * state and free flag (isFree equal to 1), then gets its key, tank, start time and a running
	 * timer.
	 */
	public void pushAllClamsInEventArray()
	{
		ArrayList<ClamDB> clams = TapFishDataHelper.getInstance().getAllClams();
		if(clams!=null)
		{
			if(currentClams != null)
				currentClams.clear();
			
			for(ClamDB clamDb:clams)
			{
				StoreVirtualItem clamVirtualItem = TapFishUtil.getVirtualItem(clamDb.getStoreID(), clamDb.getCategoryID(), clamDb.getVirtualItemID());
				
				TFClam tfClam = new TFClam(clamVirtualItem, clamDb.getPositionX(), clamDb.getPositionY(), clamDb.getIsClamOpened(), false,(clamDb.isFree() == 1)?true:false);
				tfClam.setPrimaryKey(clamDb.getPrimaryKey());				
				tfClam.setTankId(clamDb.getTankID());
				tfClam.setStartTime(clamDb.getStartTime());
				// Clams beyond the screen width or height are moved to the screen centre only when
				// the move_to_center custom attribute is on. Negative coordinates are not checked.
				if(TapFishUtil.parseBoolean(GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("move_to_center")))
				{
					if(tfClam.getX()> GameUIManager.screenWidth || tfClam.getY()> GameUIManager.screenHeight)
						tfClam.setPosition(GameUIManager.screenWidth/2.0f, GameUIManager.screenHeight/2.0f);					
				}
				// A stored open-me flag of 1 puts the ticket percentage at 100.
				if(clamDb.isShowOpenMePopUp() == 1)
					tfClam.setPercentageForTicket(100);
				tfClam.setShowOpenMePopUp(clamDb.isShowOpenMePopUp());
				tfClam.startTimer();
				
				// Skips a clam that the list already contains according to TFClam equality. If
				// currentClams is null, clams are still built and their timers started, but they
				// are not kept.
				if(currentClams!=null && !currentClams.contains(tfClam))
				{
					currentClams.add(tfClam);
				}
			}
		}
	}
	
	/**
	 * Returns a new list with the clams of one tank, which is empty if none match; it returns null
	 * only when currentClams itself is null.
	 */
	public ArrayList<TFClam> getTankClams(int tankID)
	{
		if(currentClams!=null)
		{
			ArrayList<TFClam> list = new ArrayList<TFClam>();
			for(TFClam clam:currentClams)
			{
				if(clam!=null && clam.getTankId() == tankID)
				{
					list.add(clam);
				}
			}
			return list;
		}
		return null;
	}
	
	public void resetCurrentClams()
	{
		if(currentClams!=null)
		{
			currentClams.clear();
		}
	}
	/**
	 * Asks the handler with the current game time and reports false when there is no handler.
	 */
	public boolean isEventExpired() {		
		EventHandler handler = EventHandler.getInstance();
		if(handler !=null)
		{
			return handler.isEventTimeEnded(GameTimeUtil.getInstance().getCurrentTime());
		}
		return false;
	}

	public void reset() {

	}

	public void refund() {
	}
	public int getMonsterAppearanceLevel() {
		return monsterAppearanceLevel;
	}

	public int getMaxStock() {
		return maxClamStock;
	}

	public int getMonsterFreePrice() {
		return monsterFreePrice;
	}
	public int getFreeClamDropTime() {
		return freeClamDropTimeInMin;
	}

	public HashMap<String, Artifact> getArtifacts() {
		return artifacts;
	}
	public HashMap<String, SpecialItem> getSpecialItem() {
		return specialItem;
	}

	public int getReadyToOpenTimeInSec() {
		return readyToOpenTimeInSec;
	}

	public void setReadyToOpenTimeInSec(int readyToOpenTimeInSec) {
		this.readyToOpenTimeInSec = readyToOpenTimeInSec;
	}
	/**
	 * Returns the open-ticket count from the first event_statistics tuple, and only while its
	 * submarine status is set; in every other case it returns 0.
	 */
	public int getNumberOfTickets() {
		int tickets = 0;
		EventHandler handler = EventHandler.getInstance();
		if(handler != null)
		{
			EventState eventState = handler.getCurrentEventState();
			EventStatistics stateTable = (eventState == null) ? null : (EventStatistics) eventState.getStateTable("event_statistics");			
			if(stateTable != null && !stateTable.isEmpty())
			{
				EventStatistics.EventStatisticsTuple tuple =  stateTable.get(0);
				if(tuple != null){
					if(tuple.isSubmarineStatus()){
						tickets= tuple.getNoOfticketsOpen();
					}
				}
			}
		}
		return tickets;	
	}

	/**
	 * First, a ready clam in the current tank ends the search at once with tankId still at -1,
	 * checked against that clam's shake event time. Otherwise the game tanks are scanned in order,
	 * checked against the current game time, and the first tank holding a ready clam gives its id.
	 * If none is found, -1 is returned.
	 */
	public int getFirstTankHavingRTOClam() {
		int tankId = -1;
		ArrayList<TFClam> clams = TankManager.getInstance().getCurrentTank().getClams();
		for(TFClam clam :clams)
		{
			TimedEvent event = clam.getClamShakeTimedEvent();
			if(event != null)
			{
				if(clam.isReadyToOpen(event.getCurrentTimeInSec()))
				{
					return tankId;
				}
			}
		}
		ArrayList<Tank> gameTanks = TankManager.getInstance().m_gameTanks;
		if(gameTanks!=null)
		{
			Tank tank;
			for(int i=0;i<gameTanks.size();i++)
			{
				tank = gameTanks.get(i);
				if(tank != null)
				{
					ArrayList<TFClam> clamsObjs = tank.getClams();
					for(TFClam clam :clamsObjs)
					{
						if(clam.isReadyToOpen(GameTimeUtil.getInstance().getCurrentTime()))
						{
							tankId = tank.getTankId();
							return tankId;
						}
					}

				}
			}
		}
		return tankId;
	}
	/**
	 * Returns the collected count of the first collectible, across all collections in order, whose
	 * artifact id matches case-insensitively. Later matches are ignored, and 0 means no match.
	 * artifact must not be null.
	 */
	public int getCapturedCountOfArtifact(Artifact artifact)
	{
		int artifactCount = 0;
		TargetCollection tCollection;
		if(targetCollections != null){
			for(int i =0; i < targetCollections.size();i++)
			{
				tCollection = targetCollections.get(i);	
				if(tCollection != null){
					ArrayList<Collectible> collectibles = tCollection.getCollectibles();
					if(collectibles != null){
						Collectible collectible;
						for(int j=0 ;j<collectibles.size();j++)
						{
							collectible = collectibles.get(j);
							if(collectible !=null && artifact.getArtifactId().equalsIgnoreCase(collectible.getArtifactId())){
								artifactCount = collectible.getCollectedArtifactCount();
								return artifactCount;
							}
						}
					}
				}
			}
		}
		return artifactCount;
	}
	/**
	 * Counts clams ready to open at their own shake event's time. A clam without a shake event is
	 * counted neither here nor by getNumberOfClosedClams.
	 */
	public int getNumberOfRTOClams()
	{
		int clams = 0;
		if(currentClams != null)
		{
			for(TFClam clam :currentClams)
			{
				TimedEvent event = clam.getClamShakeTimedEvent();

				if(event != null)
				{
					if(clam.isReadyToOpen(event.getCurrentTimeInSec()))
					{
						clams++;
					}
				}
			}
		}
		return clams;
	}
	public int getNumberOfClosedClams()
	{
		int clams = 0;
		if(currentClams != null)
		{
			for(TFClam clam :currentClams)
			{
				TimedEvent event = clam.getClamShakeTimedEvent();				
				if(event != null)
				{
					if(!clam.isReadyToOpen(event.getCurrentTimeInSec()))
					{
						clams++;
					}
				}
			}
		}
		return clams;
	}
	public ArrayList<TFClam> getCurrentClams() {
		return currentClams;
	}

	public void setCurrentClams(ArrayList<TFClam> currentClams) {
		this.currentClams = currentClams;
	}

	public int getCollectionNo() {
		return collectionNo;
	}
	public void setCollectionNo(int collectionNo) {
		this.collectionNo = collectionNo;
	}
	public int getDiveLevellNo() {
		return diveLevelNo;
	}
	public void setDiveLevelNo(int diveLevelNo) {
		this.diveLevelNo = diveLevelNo;
	}	
	public ArrayList<Artifact> getPendingDiveRewards() {
		return pendingDiveRewards;
	}
	public boolean isPaidDive() {
		return isPaidDive;
	}
	public void setPaidDive(boolean isPaidDive) {
		this.isPaidDive = isPaidDive;
	}
	public boolean isSonarActive() {
		return isSonarActive;
	}
	public void setSonarActive(boolean isSonarActive) {
		this.isSonarActive = isSonarActive;
	}
	public int getNoOfSonar() {
		return noOfSonar;
	}
	public void setNoOfSonar(int noOfSonar) {
		this.noOfSonar = noOfSonar;
	}




	public int getRetreatPrice() {
		return retreatPrice;
	}




	public String getRetreatPriceIn() {
		return retreatPriceIn;
	}




	public int getPaidDivePrice() {
		return paidDivePrice;
	}




	public String getPaidDivePriceIn() {
		return paidDivePriceIn;
	}




	public boolean isRetreatPriceSaleOn() {
		return retreatPriceSaleOn;
	}




	public boolean isPaidDivePriceSaleOn() {
		return paidDivePriceSaleOn;
	}




	public int getRetreatSalePrice() {
		return retreatSalePrice;
	}




	public String getRetreatSalePriceIn() {
		return retreatSalePriceIn;
	}




	public int getPaidDiveSalePrice() {
		return paidDiveSalePrice;
	}




	public String getPaidDiveSalePriceIn() {
		return paidDiveSalePriceIn;
	}
	public int getCurrentDiveRewardCount() {
		return currentDiveRewardCount;
	}
	/**
	 * Must be set before loadCurrentDiveRewards, which reads it as the number of trailing rewards
	 * to copy and then resets it.
	 */
	public void setCurrentDiveRewardCount(int currentDiveRewardInt) {
		this.currentDiveRewardCount = currentDiveRewardInt;
	}
	public ArrayList<Artifact> getCurrentDiveRewards() {
		return currentDiveRewards;
	}

	public void setCurrentDiveRewards(ArrayList<Artifact> currentDiveRewards) {
		this.currentDiveRewards = currentDiveRewards;
	}
	public boolean isWasFlee() {
		return wasFlee;
	}
	public void setWasFlee(boolean wasFlee) {
		this.wasFlee = wasFlee;
	}
	public int getFleeArrayIndex() {
		return fleeArrayIndex;
	}
	/**
	 * Read by loadCurrentDiveRewards only when wasFlee is true.
	 */
	public void setFleeArrayIndex(int fleeArrayIndex) {
		this.fleeArrayIndex = fleeArrayIndex;
	}
	public boolean isWasSuperDive() {
		return wasSuperDive;
	}

	public void setWasSuperDive(boolean wasSuperDive) {
		this.wasSuperDive = wasSuperDive;
	}

	@Override
	public void setNotificationCount(int count)
	{
		notificationCount = count;
	}
	@Override
	public int getNotificationCount()
	{
		return notificationCount;
	}

	public int getTimeBeforeEventExpireNotificationInMin() {
		return timeBeforeEventExpireNotificationInMin;
	}

	public boolean isMonsterFound() {
		return isMonsterFound;
	}

	public void setMonsterFound(boolean isMonsterFound) {
		this.isMonsterFound = isMonsterFound;
	}

	public int getMonsterNumber() {
		return monsterNumber;
	}
	public void setMonsterNumber(int monsterNumber) {
		this.monsterNumber = monsterNumber;
	}
	public boolean isDiveComplete() {
		return isDiveComplete;
	}
	public void setDiveComplete(boolean isDiveComplete) {
		this.isDiveComplete = isDiveComplete;
	}

	public boolean isAnyPopupOpen() {
		return isAnyPopupOpen;
	}

	public void setAnyPopupOpen(boolean isAnyPopupOpen) {
		this.isAnyPopupOpen = isAnyPopupOpen;
	}
	public boolean isRewardCountEven() {
		return isRewardCountEven;
	}
	public void setRewardCountEven(boolean isRewardCountEven) {
		this.isRewardCountEven = isRewardCountEven;
	}
	public boolean isUnLoadingStart() {
		return unLoadingStart;
	}
	public void setUnLoadingStart(boolean unLoadingStart) {
		this.unLoadingStart = unLoadingStart;
	}
	public boolean isReadyToUnload() {
		return readyToUnload;
	}
	public void setReadyToUnload(boolean readyToUnload) {
		this.readyToUnload = readyToUnload;
	}

	public boolean isCollectionComplete() {
		return isCollectionComplete;
	}
	public void setCollectionComplete(boolean isCollectionComplete) {
		this.isCollectionComplete = isCollectionComplete;
	}
	public void setIsGoingHome(boolean isGoingHome){
		this.isGoingHome = isGoingHome;
	}
	public boolean isGoingHomeFromDive(){
		return isGoingHome;
	}
	/**
	 * Shows the localized deepdive_event_expire text in a one-button dialog; OK hides the dialog
	 * and a dismiss falls through to the adapter's default.
	 */
	public void showEventExpireMessage(){
		String expiryMessage = null;
		if(GapiConfig.getInstance() != null && GapiConfig.getInstance().languageResourcesHashMap != null)
			expiryMessage = GapiConfig.getInstance().languageResourcesHashMap.get("deepdive_event_expire");
		if(expiryMessage != null){
			// The regex matches a literal backslash followed by n in the resource text and turns
			// it into a real line break; a missing resource leaves the message null.
			expiryMessage = expiryMessage.replaceAll("\\\\n", "\n");
		}
		DialogManager.getInstance().show(expiryMessage,null, "OK", null, true, false, new DialogNotificationAdapter(){

			@Override
			public void onOk() {					
				DialogManager.getInstance().hide();
			}
			@Override
			public void onDismiss(){
				super.onDismiss();				
			} 
		});
	}
	public StoreVirtualItem getClamVirtualItem() {
		return clamVirtualItem;
	}
	public void setClamVirtualItem(StoreVirtualItem clamVirtualItem) {
		this.clamVirtualItem = clamVirtualItem;
	}
	/**
	 * Static check against the first event_statistics tuple; it returns false whenever the
	 * handler, state or table is missing or empty.
	 */
	public static boolean isDeepDiveTutorialCompleted(){
		boolean isTutorialCompleted = false;
		if(EventHandler.getInstance() != null){
			EventState eventState = EventHandler.getInstance().getCurrentEventState();
			if(eventState != null){
				EventStatistics stateTable = (EventStatistics) eventState
						.getStateTable("event_statistics");
				if(stateTable != null && !stateTable.isEmpty()){
					EventStatistics.EventStatisticsTuple tuple= stateTable.get(0);
					if(tuple.isTutorialCompleted()){
						isTutorialCompleted = true;
					}
				}
			}
		}

		return isTutorialCompleted;
	}
	/**
	 * Same scan as setMaxLeaderboardScore, but for the toppopupimage_id key; the value that
	 * follows is parsed as an int and logged.
	 */
	private void setTopPopupImageID(String values_)
	{
		try
		{
			String values = values_.replaceAll("&#x0A;", "\n");
			/**
			 *  Here we have to handle logic for parsing when section starts and end or how to parse one token
			 **/
			StringTokenizer tokenizer = new StringTokenizer(values,"\n");
			String token;
			boolean itemsStart = false;
			StringTokenizer localStringTokenizer;
			outer:
			while(tokenizer.hasMoreTokens())
			{
				token = tokenizer.nextToken();		
				localStringTokenizer =  new StringTokenizer(token,",");
				while(localStringTokenizer.hasMoreTokens())
				{
					token = localStringTokenizer.nextToken();				
					if(token.equalsIgnoreCase("toppopupimage_id"))
					{
						itemsStart = true;
						token = localStringTokenizer.nextToken();
					}
					if(itemsStart)
					{
						String maxScore = token.trim();
						this.topPopupImageId = Integer.parseInt(maxScore);
						Log.i("PopupImageId", topPopupImageId+" topPopupImageId");
						break outer;
					}
				}
			}
		}catch(Exception e)
		{
			GapiLog.e("setTopPopupImageID(BubbleFishEvent)",e);
			throw new RuntimeException("Cannot parse special items "+e);
		}
	}
	/**
	 * Same scan again, for the bottompopupimage_id key in the same section that setTopPopupImageID
	 * reads.
	 */
	private void setBottomPopupImageID(String values_)
	{
		try
		{
			String values = values_.replaceAll("&#x0A;", "\n");
			/**
			 *  Here we have to handle logic for parsing when section starts and end or how to parse one token
			 **/
			StringTokenizer tokenizer = new StringTokenizer(values,"\n");
			String token;
			boolean itemsStart = false;
			StringTokenizer localStringTokenizer;
			outer:
			while(tokenizer.hasMoreTokens())
			{
				token = tokenizer.nextToken();		
				localStringTokenizer =  new StringTokenizer(token,",");
				while(localStringTokenizer.hasMoreTokens())
				{
					token = localStringTokenizer.nextToken();				
					if(token.equalsIgnoreCase("bottompopupimage_id"))
					{
						itemsStart = true;
						token = localStringTokenizer.nextToken();
					}
					if(itemsStart)
					{
						String maxScore = token.trim();
						this.bottomPopupImageId = Integer.parseInt(maxScore);
						Log.i("PopupImageId", bottomPopupImageId+" bottomPopupImageId");
						break outer;
					}
				}
			}
		}catch(Exception e)
		{
			GapiLog.e("setBottomPopupImageID(BubbleFishEvent)",e);
			throw new RuntimeException("Cannot parse special items "+e);
		}
	}

	/**
	 * Only changes the collection list if called before parseCollectables runs; after init it does
	 * not resize the existing targetCollections.
	 */
	public void setNoOfTargetCollections(int collNo)
	{
		noOfTargetCollections = collNo;
	}

	public int getNoOfTargetCollections(){
		return noOfTargetCollections;
	}
}
