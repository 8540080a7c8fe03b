/*
 * Turns one metadata string into the fields, maps and lists of the FolkloreEvent the caller passes
 * in, and adds tier models to the Gapi leaderboard when one exists. parseData cuts the string at
 * each section marker and hands eleven sections, in a fixed order, to one private parser each.
 * Most parsers unescape "&#x0A;", split rows on newlines and fields on commas, skip rows until a
 * header field names the section's marker, then read every later row as a fixed-column record.
 * Action parsers need episodes stored earlier, and collectible and tier parsers need stored
 * artifacts. A failure inside a section parser is logged and rethrown as a RuntimeException.
 */
package com.zaldano.dreamfishseasons.folklore;

import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.leaderboard.LeaderBoard;
import com.dalrinor.gapi.leaderboard.LeaderBoardTierModel;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.event.model.Artifact;
import com.zaldano.dreamfishseasons.event.model.ArtifactFactory;
import com.zaldano.dreamfishseasons.event.model.Collectible;
import com.zaldano.dreamfishseasons.folklore.event.StoryLineTextParams;
import com.zaldano.dreamfishseasons.folklore.event.action.TFAction;
import com.zaldano.dreamfishseasons.folklore.event.model.Reward;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class FolkloreEventParser {
	
	/**
	 * Separator between sections. parseData passes it to String.split as a regex, which matches it
	 * literally because it holds no special characters.
	 */
	private final String SECTION_NAME = ">>section_name";
	
	/**
	 * Keys read by parseGeneralAttributes. Each is matched case-insensitively against a comma
	 * field, and the field right after it is taken as its value.
	 */
	private final String DUMMY_FISH_ID = "dummy_fish_id";
	private final String GIFT_BACKGROUND_ID = "gift_tank_background_id";
	private final String CINDERELLA_FISH_ID = "cinderella_fish_id";
	private final String ITEMS_TO_DOWNLOAD = "items_to_download";
	private final String QUEST_CATEGORY_TO_RUN = "quest_category_to_run";
	private final String FOLKLORE_HELP_URL = "folklore_help_url";
	private final String FOLKLORE_TUTORIAL_ITEM_ID = "follklore_tutorial_item_id";
	private final String FOLKLORE_HELP_SPLASH_NAME = "help_splash_image_name";
	private final String MYSTERY_LAB_COUNT = "mystery_lab_count";
	private final String BREEDING_LAB_COUNT = "breeding_lab_count";
	private final String FLURRY_EVENT_ID = "flurry_event_id";
	private final String FLURRY_EVENT_NAME = "flurry_event_name";
	private final String MYSTERY_BREEDING_PARENTS = "mystery_breeding_parents";
	private final String MYSTERY_BREEDING_CHILD_ID = "mystery_breeding_child_id";
	private final String MYSTERY_BREEDING_MAX_TRIES = "mystery_breeding_max_tries";
	private final String MYSTERY_EGG_ID = "mystery_egg_id";
	private final String DANCING_GAME_ITEM_ID = "dancing_game_item_id";
	
	/**
	 * Header markers: a section's records begin on the row after the row holding one of these as a
	 * field. REWARD_VALUE opens both the end-reward and quest-action-reward sections,
	 * SYSTEM_ACTION_HIERARCHY both action sections, the probability marker the collectables
	 * section and ARTIFACT_ID the tier section.
	 */
	private final String QUEST_ID = "quest_id";
	private final String IMAGE_NAME = "image_name";
	private final String REWARD_VALUE = "reward_value";
	private final String SYSTEM_ACTION_HIERARCHY = "sys_action_hierarchy";
	private final String IS_SPECIAL_COLLECTABLE = "is_special_collectible";
	private final String QUEST_ACTION_REWARD_PROBABILITY = "probability";
	private final String ARTIFACT_ID = "artifact_id";
	
	/**
	 * Instance of data object to be filled with parsed data
	 */
	private FolkloreEvent folkloreEvent = null;
	/**
	 * Refers the meta data string which will be parsed
	 */
	private String metaData = null;

	/**
	 * Constructor will accept a string which contains the data
	 * to be parsed.
	 * @param metaData
	 */
	public FolkloreEventParser(String metaData ,FolkloreEvent folkloreEvent) {
		// Nothing is parsed here; parseData must be called afterwards, and it writes into this
		// same event object.
		this.folkloreEvent = folkloreEvent;
		this.metaData = metaData;
	}
	
	public void parseData() {
		// split drops trailing empty strings, so a string ending in empty sections yields fewer
		// tokens than markers.
		String[] tokens = metaData.split(SECTION_NAME);
		// Twelve covers the text before the first marker plus the eleven parsed sections; tokens
		// beyond index 11 are ignored.
		if(tokens.length < 12) {
			throw new RuntimeException("Section missing in meta data ");
		}
		int index = 0;
		/*
		 * Split the tokens according to the sections. 
		 * The properties are prefixed by ">>section_name"
		 */
		index++;
		// Parsing starts at index 1 because tokens[0] is whatever precedes the first marker and is
		// never read.
		parseGeneralAttributes(tokens[index]);
		index++;
		parseEpisode(tokens[index]);
		index++;
		parseEpisodeText(tokens[index]);
		index++;
		// Must run after parseEpisode, since it attaches actions only to episodes already in the
		// event's episode map.
		parseActionsBeforeEpisode(tokens[index]);		
		index++;
		parseArtifacts(tokens[index]);	
		index++;
		// Runs after parseArtifacts because each collectible looks its artifact up by id.
		parseCollectables(tokens[index]);
		index++;
		// Also depends on parseArtifacts: a tier artifact id missing from the artifact map makes
		// this section fail.
		parseTierRewardsInfo(tokens[index]);	
		index++;
		parseEventEndRewards(tokens[index]);
		index++;
		// Must stay after parseEpisode; besides the listed actions it appends one closing action
		// to every episode.
		parseActionsAfterEpisode(tokens[index]);
		index++;
		parseMaxLeaderboardScore(tokens[index]);
		index++;
		parseQuestActionRewards(tokens[index]);
	}
	
	/**
	 * Reads key/value pairs anywhere in the section, with no header row: a row
	 * "dummy_fish_id,F1,mystery_lab_count,3" sets two values. Unknown fields are skipped one at a
	 * time, and a repeated key calls its setter again.
	 */
	private void parseGeneralAttributes(String rawValues) {
		try {
			// Rows may arrive with the newline escaped as "&#x0A;". StringTokenizer skips empty
			// fields, so "a,,b" reads as a then b.
			rawValues = rawValues.replaceAll("&#x0A;", "\n");
			StringTokenizer tokenizer = new StringTokenizer(rawValues, "\n");
			while(tokenizer.hasMoreTokens()) {
				
				String token = tokenizer.nextToken();
				StringTokenizer fieldTokenizer = new StringTokenizer(token, ",");
				while(fieldTokenizer.hasMoreTokens()) {
					token = fieldTokenizer.nextToken();
					if(token.equalsIgnoreCase(DUMMY_FISH_ID)) {
						// A key that is the last field of its row has no value; nextToken then
						// throws NoSuchElementException, which the catch below wraps.
						token = fieldTokenizer.nextToken();
						folkloreEvent.setDummyFishId(token);
					} else if(token.equalsIgnoreCase(CINDERELLA_FISH_ID)) {
						token = fieldTokenizer.nextToken();
						folkloreEvent.setCindrellaFishId(token);
					} else if(token.equalsIgnoreCase(ITEMS_TO_DOWNLOAD)) {
						token = fieldTokenizer.nextToken();
						folkloreEvent.setItemsToDownload(token);
					} else if(token.equalsIgnoreCase(QUEST_CATEGORY_TO_RUN)) {
						token = fieldTokenizer.nextToken();
						// Values are not trimmed, so an integer written as "3 " makes parseInt
						// throw and fails the whole section.
						folkloreEvent.setQuestCategoryToRun(Integer.parseInt(token));
					} else if(token.equalsIgnoreCase(FOLKLORE_HELP_URL)) {
						token = fieldTokenizer.nextToken();
						folkloreEvent.setFolkloreHelpUrl(token);
					} else if(token.equalsIgnoreCase(FOLKLORE_TUTORIAL_ITEM_ID)) {
						token = fieldTokenizer.nextToken();
						folkloreEvent.setTutorialItemId(token);
					} else if(token.equalsIgnoreCase(FOLKLORE_HELP_SPLASH_NAME)) {
						token = fieldTokenizer.nextToken();
						folkloreEvent.setHelpSplashImageName(token);
					} else if(token.equalsIgnoreCase(MYSTERY_LAB_COUNT)) {
						token = fieldTokenizer.nextToken();
						folkloreEvent.setMysteryLabCount(Integer.parseInt(token));						
					}  else if(token.equalsIgnoreCase(BREEDING_LAB_COUNT)) {
						token = fieldTokenizer.nextToken();
						folkloreEvent.setBreedingLabCount(Integer.parseInt(token));
					}else if(token.equalsIgnoreCase(FLURRY_EVENT_ID)) {
						token = fieldTokenizer.nextToken();
						folkloreEvent.setFlurryEventId(token);
					}  else if(token.equalsIgnoreCase(FLURRY_EVENT_NAME)) {
						token = fieldTokenizer.nextToken();
						folkloreEvent.setFlurryEventName(token);
					}
					else if(token.equalsIgnoreCase(GIFT_BACKGROUND_ID)) {
						token = fieldTokenizer.nextToken();
						folkloreEvent.setGiftBackgroundId(token);
					}  else if(token.equalsIgnoreCase(MYSTERY_BREEDING_PARENTS)) {
						token = fieldTokenizer.nextToken();
						folkloreEvent.setMysteryBreedingParents(token);
					}  else if(token.equalsIgnoreCase(MYSTERY_BREEDING_CHILD_ID)) {
						token = fieldTokenizer.nextToken();
						folkloreEvent.setMysteryBreedingChildId(token);
					}  
					else if(token.equalsIgnoreCase(MYSTERY_BREEDING_MAX_TRIES)) {
						token = fieldTokenizer.nextToken();
						folkloreEvent.setMysteryBreedingMaxTries(Integer.parseInt(token));
					} else if(token.equalsIgnoreCase(MYSTERY_EGG_ID)) {
						token = fieldTokenizer.nextToken();
						folkloreEvent.setMysteryEggId(token);
					} else if(token.equalsIgnoreCase(DANCING_GAME_ITEM_ID)) {
						token = fieldTokenizer.nextToken();
						folkloreEvent.setDancingGameItemId(token);
					}
				}
			}
		} catch (Exception e) {
			GapiLog.e("parseGeneralAttributes(FolkloreEvent)", e);
			// The original exception is kept as the cause, and parseData stops at this section
			// with earlier sections already written into the event.
			throw new RuntimeException("Cannot parse general attributes ",e);
		}
	}
	
	/**
	 * Builds one episode model per record row with columns id, name and quest id, and puts it in
	 * the event's episode map under the id's decimal string.
	 */
	private void parseEpisode(String rawValues) {
		try {
			rawValues = rawValues.replaceAll("&#x0A;", "\n");
			StringTokenizer tokenizer = new StringTokenizer(rawValues, "\n");
			String episodeStart = QUEST_ID;
			boolean isStart = false;
			while(tokenizer.hasMoreTokens()) {
				
				String token = tokenizer.nextToken();
				StringTokenizer fieldTokenizer = new StringTokenizer(token, ",");
				while(fieldTokenizer.hasMoreTokens()) {
					token = fieldTokenizer.nextToken();
					// The header row is not data: on a match the parser jumps to the next row and
					// takes its first field, so the rest of the header row is never read; a header
					// on the last row makes that nextToken throw.
					if(token.equalsIgnoreCase(episodeStart)) {
						isStart = true;
						token = tokenizer.nextToken();
						fieldTokenizer = new StringTokenizer(token, ",");
						token = fieldTokenizer.nextToken();
					}else if(token.equalsIgnoreCase(" ") && isStart) {
						break;
					}
					if(isStart) {
						FolkloreEventEpisodeModel episodeModel = new FolkloreEventEpisodeModel();
						// The id is trimmed and parsed, so " 07" is stored under key "7"; the
						// action parsers look episodes up by that exact string.
						episodeModel.setEpisodeId(Integer.parseInt(token.trim()));
						// Name and quest id are taken untrimmed; if the row still has fields after
						// them, the loop reads the next one as another episode id.
						token = fieldTokenizer.nextToken();
						episodeModel.setEpisodeName(token);
						token = fieldTokenizer.nextToken();
						episodeModel.setEpisodeQuestId(token);
						// A later row with the same id is put under the same key.
						folkloreEvent.getEventEpisodes().put(episodeModel.getEpisodeId()+"",episodeModel);
					}
				}
			}
		} catch (Exception e) {
			GapiLog.e("parseArtifacts(FolkloreEvent)", e);
			throw new RuntimeException("Cannot parse Episode ",e);
		}		
	}
	
	/**
	 * Appends one StoryLineTextParams per record row, with columns episode id, text, coordinates
	 * and image name, to the event's text list in row order.
	 */
	private void parseEpisodeText(String rawValues) {
		try {
			rawValues = rawValues.replaceAll("&#x0A;", "\n");
			StringTokenizer tokenizer = new StringTokenizer(rawValues, "\n");
			String episodeTextStart = IMAGE_NAME;
			boolean isStart = false;
			while(tokenizer.hasMoreTokens()) {
				
				String token = tokenizer.nextToken();
				StringTokenizer fieldTokenizer = new StringTokenizer(token, ",");
				while(fieldTokenizer.hasMoreTokens()) {
					token = fieldTokenizer.nextToken();
					if(token.equalsIgnoreCase(episodeTextStart)) {
						isStart = true;
						token = tokenizer.nextToken();
						fieldTokenizer = new StringTokenizer(token, ",");
						token = fieldTokenizer.nextToken();
					}else if(token.equalsIgnoreCase(" ") && isStart) {
						break;
					}
					if(isStart) {						
						token = token.trim();
						String id = token;
						int episodeId = Integer.parseInt(id);
						token = fieldTokenizer.nextToken();
						// A text of exactly "0" stands for an empty text; the check runs before
						// decoding.
						if(token.equals("0"))
							token = "";
						String text = token;
						// Commas and double quotes inside text arrive as %2C and %22 because a raw
						// comma would split the field; "Hi%2C friend" becomes "Hi, friend".
						text = text.replaceAll("%2C",",").replaceAll("%22","\"");
						token = fieldTokenizer.nextToken();
						String coOrdinates = token;
						token = fieldTokenizer.nextToken();
						String imageName = token;
						
						// For malformed coordinates getTextParams returns null, and that null is
						// still passed to add.
						StoryLineTextParams paramsObj = getTextParams(episodeId, text, coOrdinates, imageName);
						folkloreEvent.getEventEpisodeTexts().add(paramsObj);
					}
				}
			}
		} catch (Exception e) {
			GapiLog.e("parseEpisodeText(FolkloreEvent)", e);
			throw new RuntimeException("Cannot parse EpisodeText ",e);
		}		
	}
	
	/**
	 * Builds params only when the coordinates split on underscore into exactly four parts:
	 * "10_20_300_80" gives left 10, top 20, right 300, bottom 80. Any other count returns null; a
	 * non-numeric part makes parseInt throw, which the calling parser wraps.
	 */
	private StoryLineTextParams getTextParams(int episodeId, String text, String coOrdinates, String imageName) {
		StoryLineTextParams storyLineParams = null;
		String[] rectInfo = TapFishUtil.getSplitedStringwithDelimeter(coOrdinates,"_");
		if(rectInfo != null && rectInfo.length == 4) {
			int left = Integer.parseInt(rectInfo[0]);
			int top = Integer.parseInt(rectInfo[1]);
			int right = Integer.parseInt(rectInfo[2]);
			int bottom = Integer.parseInt(rectInfo[3]);
			storyLineParams = new StoryLineTextParams(episodeId, left, top, right, bottom, text, imageName);
		}
		
		return storyLineParams;
	}
	
	/**
	 * Appends one end reward per record row; the type field is trimmed but the value field is kept
	 * exactly as written.
	 */
	private void parseEventEndRewards(String rawValues) {
		try {
			rawValues = rawValues.replaceAll("&#x0A;", "\n");
			StringTokenizer tokenizer = new StringTokenizer(rawValues, "\n");
			String episodeStart = REWARD_VALUE;
			boolean isStart = false;
			while(tokenizer.hasMoreTokens()) {
				
				String token = tokenizer.nextToken();
				StringTokenizer fieldTokenizer = new StringTokenizer(token, ",");
				while(fieldTokenizer.hasMoreTokens()) {
					token = fieldTokenizer.nextToken();
					if(token.equalsIgnoreCase(episodeStart)) {
						isStart = true;
						token = tokenizer.nextToken();
						fieldTokenizer = new StringTokenizer(token, ",");
						token = fieldTokenizer.nextToken();
					}else if(token.equalsIgnoreCase(" ") && isStart) {
						break;
					}
					if(isStart) {
						/*
						 * Value of first token will be reward type
						 */
						token = token.trim();
						FolkloreEventEndReward eventEndReward = new FolkloreEventEndReward();
						eventEndReward.setRewardType(token);
						/*
						 * Value of the second token will be reward value
						 */
						token = fieldTokenizer.nextToken();
						eventEndReward.setRewardValue(token);
						// Rewards keep row order, and a repeated row is added again rather than
						// merged.
						folkloreEvent.getEventEndRewards().add(eventEndReward);
					}
				}
			}
		} catch (Exception e) {
			GapiLog.e("parseArtifacts(FolkloreEvent)", e);
			throw new RuntimeException("Cannot parse Episode Rewards ",e);
		}		
	}
	
	/**
	 * Attaches actions that follow an episode: each record row of episode id, action type id,
	 * params and hierarchy becomes a TFAction from createAction, added to that episode's
	 * after-episode list.
	 */
	private void parseActionsAfterEpisode(String rawValues) {
		try {
			rawValues = rawValues.replaceAll("&#x0A;", "\n");
			StringTokenizer tokenizer = new StringTokenizer(rawValues, "\n");
			String episodeRewardStart = SYSTEM_ACTION_HIERARCHY;
			boolean isStart = false;
			while(tokenizer.hasMoreTokens()) {
				
				String token = tokenizer.nextToken();
				StringTokenizer fieldTokenizer = new StringTokenizer(token, ",");
				while(fieldTokenizer.hasMoreTokens()) {
					token = fieldTokenizer.nextToken();
					if(token.equalsIgnoreCase(episodeRewardStart)) {
						isStart = true;
						token = tokenizer.nextToken();
						fieldTokenizer = new StringTokenizer(token, ",");
						token = fieldTokenizer.nextToken();
					}else if(token.equalsIgnoreCase(" ") && isStart) {
						break;
					}
					if(isStart) {
						/*
						 * Value of first token will be episode id
						 */
						token = token.trim();
						String id = token;
						// The id is only trimmed, not parsed, so it must match the key
						// parseEpisode wrote: "7" finds the episode, "07" does not.
						FolkloreEventEpisodeModel episodeModel = folkloreEvent.getEventEpisodes().get(id+"");
						// Only when the id matches a parsed episode are the remaining three fields
						// read and an action built.
						if(episodeModel != null) {
							int actionTypeId = Integer.parseInt(fieldTokenizer.nextToken());
							token = fieldTokenizer.nextToken();
							String actionParams = token;
							int actionHierarchy = Integer.parseInt(fieldTokenizer.nextToken());
							
							episodeModel.getSystemActionsAfterEpisode().add(TFAction.createAction(actionTypeId, actionParams, actionHierarchy));
						}
					}
				}
			}
			
			// After all rows, every episode, including those with no rows here, gets one more
			// action of type 10 with params "0" and hierarchy equal to its list size; with three
			// actions present the new one gets hierarchy 3.
			for(FolkloreEventEpisodeModel episode : folkloreEvent.getEventEpisodes().values()) {
				int index = episode.getSystemActionsAfterEpisode().size();
				episode.getSystemActionsAfterEpisode().add(TFAction.createAction(10, "0", index));
			}
			
		} catch (Exception e) {
			GapiLog.e("parseArtifacts(FolkloreEvent)", e);
			throw new RuntimeException("Cannot parse ActionsAfterEpisode ",e);
		}		
	}
	
	/**
	 * Same record layout and lookup as parseActionsAfterEpisode, but fills each episode's
	 * before-episode list and appends no closing action.
	 */
	private void parseActionsBeforeEpisode(String rawValues) {
		try {
			rawValues = rawValues.replaceAll("&#x0A;", "\n");
			StringTokenizer tokenizer = new StringTokenizer(rawValues, "\n");
			String episodeRewardStart = SYSTEM_ACTION_HIERARCHY;
			boolean isStart = false;
			while(tokenizer.hasMoreTokens()) {
				
				String token = tokenizer.nextToken();
				StringTokenizer fieldTokenizer = new StringTokenizer(token, ",");
				while(fieldTokenizer.hasMoreTokens()) {
					token = fieldTokenizer.nextToken();
					if(token.equalsIgnoreCase(episodeRewardStart)) {
						isStart = true;
						token = tokenizer.nextToken();
						fieldTokenizer = new StringTokenizer(token, ",");
						token = fieldTokenizer.nextToken();
					}else if(token.equalsIgnoreCase(" ") && isStart) {
						break;
					}
					if(isStart) {
						/*
						 * Value of first token will be Episode id
						 */
						token = token.trim();
						String id = token;
						// Reads the map parseEpisode fills; run earlier, every lookup would miss
						// and no action would be added.
						FolkloreEventEpisodeModel episodeModel = folkloreEvent.getEventEpisodes().get(id+"");
						if(episodeModel != null) {
							int actionTypeId = Integer.parseInt(fieldTokenizer.nextToken());
							token = fieldTokenizer.nextToken();
							String actionParams = token;
							int actionHierarchy = Integer.parseInt(fieldTokenizer.nextToken());
							
							episodeModel.getSystemActionsBeforeEpisode().add(TFAction.createAction(actionTypeId, actionParams, actionHierarchy));
						}
					}
				}
			}
		} catch (Exception e) {
			GapiLog.e("parseArtifacts(FolkloreEvent)", e);
			throw new RuntimeException("Cannot parse ActionsBeforeEpisode ",e);
		}		
	}
	
	/**
	 * Builds artifacts through one ArtifactFactory from rows of id, type, value, points and
	 * special flag, and stores each in the event's artifact map under the id the built artifact
	 * reports.
	 */
	private void parseArtifacts(String rawValues) {
		try {
			rawValues = rawValues.replaceAll("&#x0A;", "\n");
			StringTokenizer tokenizer = new StringTokenizer(rawValues, "\n");
			String artifactsStart = IS_SPECIAL_COLLECTABLE;
			boolean isStart = false;
			ArtifactFactory artifactFactory = new ArtifactFactory();
			while(tokenizer.hasMoreTokens()) {
				
				String token = tokenizer.nextToken();
				StringTokenizer fieldTokenizer = new StringTokenizer(token, ",");
				while(fieldTokenizer.hasMoreTokens()) {
					token = fieldTokenizer.nextToken();
					if(token.equalsIgnoreCase(artifactsStart)) {
						isStart = true;
						token = tokenizer.nextToken();
						fieldTokenizer = new StringTokenizer(token, ",");
						token = fieldTokenizer.nextToken();
					}else if(token.equalsIgnoreCase(" ") && isStart) {
						break;
					}
					if(isStart) {
						/*
						 * Value of first token will be item id
						 */
						token = token.trim();
						String id = token;
						token = fieldTokenizer.nextToken();
						String type = token;
						token = fieldTokenizer.nextToken();
						String objValue = token;
						token = fieldTokenizer.nextToken();
						String points = token;
						boolean isSpecial;
						// Only a flag equal to "true", in any case, marks the artifact special;
						// any other text, such as "yes" or "1", gives false.
						if(fieldTokenizer.nextToken().equalsIgnoreCase("true")) {
							isSpecial = true;
						} else {
							isSpecial = false;
						}
						// points must be an integer string or parseInt throws and the section
						// fails.
						Artifact artifactBean = artifactFactory.createArtifact(id, type, objValue, Integer.parseInt(points), isSpecial);
						folkloreEvent.getArtifacts().put(artifactBean.getArtifactId(), artifactBean);
					}
				}
			}
		} catch (Exception e) {
			GapiLog.e("parseArtifacts(FolkloreEvent)", e);
			throw new RuntimeException("Cannot parse Artifacts ",e);
		}		
	}
	
	/**
	 * Rows of collection id, artifact id, count and probability each become a Collectible, and
	 * rows sharing a collection id are gathered into one list.
	 */
	private void parseCollectables(String rawValues) {
		try {
			rawValues = rawValues.replaceAll("&#x0A;", "\n");
			StringTokenizer tokenizer = new StringTokenizer(rawValues, "\n");
			String collectablesStart = QUEST_ACTION_REWARD_PROBABILITY;
			boolean isStart = false;
			while(tokenizer.hasMoreTokens()) {
				
				String token = tokenizer.nextToken();
				StringTokenizer fieldTokenizer = new StringTokenizer(token, ",");
				while(fieldTokenizer.hasMoreTokens()) {
					token = fieldTokenizer.nextToken();
					if(token.equalsIgnoreCase(collectablesStart)) {
						isStart = true;
						token = tokenizer.nextToken();
						fieldTokenizer = new StringTokenizer(token, ",");
						token = fieldTokenizer.nextToken();
					}else if(token.equalsIgnoreCase(" ") && isStart) {
						break;
					}
					if(isStart) {
						/*
						 * Value of the first token will be collection Id
						 */
						token = token.trim();
						String collectionId = token;
						/*
						 * Value of the second token will be artifact Id
						 */
						token = fieldTokenizer.nextToken();
						String artifactId = token;
						int count = Integer.parseInt(fieldTokenizer.nextToken());
						int probability = Integer.parseInt(fieldTokenizer.nextToken());
						
						// The lookup result is passed to the Collectible constructor unchecked, so
						// an unknown artifact id does not stop parsing here.
						Artifact artifact = folkloreEvent.getArtifacts().get(artifactId);
						Collectible collectibleItem = new Collectible(artifact,count,0);
						collectibleItem.setProbability(probability);
						
						ArrayList<Collectible> collectibles = folkloreEvent.getCollectionById(collectionId);
						// The first row of a collection creates and registers its list; later rows
						// append to the list getCollectionById returns, so rows c1,a1 and c1,a2
						// give one list of two.
						if(collectibles == null) {
							collectibles = new ArrayList<Collectible>();
							collectibles.add(collectibleItem);
							folkloreEvent.addToCollections(collectionId, collectibles);
						} else {
							collectibles.add(collectibleItem);
						}
						
					}
				}
			}
		} catch (Exception e) {
			GapiLog.e("parseCollectables(FolkloreEvent)", e);
			throw new RuntimeException("Cannot parse collectables ",e);
		}		
	}
	
	/**
	 * Turns rows of tier id and artifact id into LeaderBoardTierModel objects, one per run of
	 * consecutive rows with the same tier id (case-insensitive), and adds them to the
	 * leaderboard's tier list.
	 */
	private void parseTierRewardsInfo(String rawValues) {
		try {
			rawValues = rawValues.replaceAll("&#x0A;", "\n");
			StringTokenizer tokenizer = new StringTokenizer(rawValues, "\n");
			String artifactsStart = ARTIFACT_ID;
			boolean isStart = false;
			// If no leaderboard is returned, tiers are still built and artifacts still checked,
			// but none are added.
			LeaderBoard leaderBoardBLObj = Gapi.getInstance().getLeaderBoard();
			Boolean firstTier = true;
			String currentId = "";
			LeaderBoardTierModel tierModel = null;
			while(tokenizer.hasMoreTokens()) {
				
				String token = tokenizer.nextToken();
				StringTokenizer fieldTokenizer = new StringTokenizer(token, ",");
				while(fieldTokenizer.hasMoreTokens()) {
					token = fieldTokenizer.nextToken();
					if(token.equalsIgnoreCase(artifactsStart)) {
						isStart = true;
						token = tokenizer.nextToken();
						fieldTokenizer = new StringTokenizer(token, ",");
						token = fieldTokenizer.nextToken();
					}else if(token.equalsIgnoreCase(" ") && isStart) {
						break;
					}
					if(isStart) {
						/*
						 * Value of the first token will be Tier Id
						 */
						token = token.trim();
						String tierId = token;
						/*
						 * Value of the second token will be artifact Id
						 */
						token = fieldTokenizer.nextToken();
						String artifactId = token;
						
						// A new tier id closes the model being filled: rows 1,a; 1,b; 2,c add a
						// tier holding a and b when 2 is seen, and the tier holding c after the
						// loop. firstTier keeps the initial null model out, and an id that returns
						// after another id starts a separate tier.
						if(!tierId.equalsIgnoreCase(currentId)) {
							if(!firstTier && leaderBoardBLObj != null) {
								leaderBoardBLObj.getTiers().add(tierModel);
							}
							currentId = tierId;
							tierModel = new LeaderBoardTierModel();
							firstTier = false;
						}
						
						if(tierModel!=null) {
							Artifact artifactBean = folkloreEvent.getArtifacts().get(artifactId);
							// Every tier artifact must already be in the artifact map; an unknown
							// id throws, and the catch wraps it again.
							if(artifactBean==null)
								throw new RuntimeException("cannot parse tier reward info");
							else {
								tierModel.getTierRewardsArtifacts().add(artifactId);
							}
							
						}
					}
				}
			}
			// Adds the last open tier, which the loop never closes.
			if(tierModel!=null && leaderBoardBLObj != null)
				leaderBoardBLObj.getTiers().add(tierModel);
		} catch (Exception e) {
			GapiLog.e("parseTierReawardsInfo(FolkloreEvent)", e);
			throw new RuntimeException("Cannot parse Tier reward Information ",e);
		}		
	}
	
	/**
	 * Unlike the other sections there is no header row: the value is the field right after
	 * "max_score" on the same row, trimmed and parsed as a long, and the method returns on the
	 * first match. Without the marker the score is left unchanged.
	 */
	private void parseMaxLeaderboardScore(String rawValues) {
		try {
			rawValues = rawValues.replaceAll("&#x0A;", "\n");
			StringTokenizer tokenizer = new StringTokenizer(rawValues, "\n");
			String maxScoreStart = "max_score";
			boolean isStart = false;
			while(tokenizer.hasMoreTokens()) {
				
				String token = tokenizer.nextToken();
				StringTokenizer fieldTokenizer = new StringTokenizer(token, ",");
				while(fieldTokenizer.hasMoreTokens()) {
					token = fieldTokenizer.nextToken();
					if(token.equalsIgnoreCase(maxScoreStart)) {
						isStart = true;
						// If the marker is the last field of its row, this nextToken throws and
						// the section fails.
						token = fieldTokenizer.nextToken();
					}
					if(isStart) {
						token = token.trim();
						folkloreEvent.setMaxLeaderboardScore(Long.parseLong(token));
						return;
					}
				}
			}
		} catch (Exception e) {
			GapiLog.e("setMaxLeaderboardScore(FolkloreEvent)", e);
			throw new RuntimeException("Cannot parse LeaderboardScore ",e);
		}
	}
	
	/**
	 * Rows of quest id, step id, reward type and reward value become Reward objects listed under
	 * the key questId-stepId.
	 */
	private void parseQuestActionRewards(String rawValues) {
		try {
			rawValues = rawValues.replaceAll("&#x0A;", "\n");
			StringTokenizer tokenizer = new StringTokenizer(rawValues, "\n");
			String specialItemsStart = REWARD_VALUE;
			boolean isStart = false;
			while(tokenizer.hasMoreTokens()) {
				
				String token = tokenizer.nextToken();
				StringTokenizer fieldTokenizer = new StringTokenizer(token, ",");
				while(fieldTokenizer.hasMoreTokens()) {
					token = fieldTokenizer.nextToken();
					if(token.equalsIgnoreCase(specialItemsStart)) {
						isStart = true;
						token = tokenizer.nextToken();
						fieldTokenizer = new StringTokenizer(token, ",");
						token = fieldTokenizer.nextToken();
					}else if(token.equalsIgnoreCase(" ") && isStart) {
						break;
					}
					if(isStart) {
						int questId = Integer.parseInt(token.trim());
						// Only the quest id is trimmed; a step id written as " 2" makes parseInt
						// throw.
						int stepId = Integer.parseInt(fieldTokenizer.nextToken());
						token = fieldTokenizer.nextToken();
						String rewardType = token;
						token = fieldTokenizer.nextToken();
						String rewardValue = token;
						
						Reward reward = new Reward(rewardType,rewardValue);
						
						// Both ids have passed through parseInt, so quest 5 with step 02 gives the
						// key "5-2".
						String key = questId+"-"+stepId;
						
						ArrayList<Reward> rewardsList = folkloreEvent.getRewardListForKey(key);
						// The first reward for a key creates and registers its list; later rewards
						// with that key append to it.
						if(rewardsList == null) {
							rewardsList = new ArrayList<Reward>();
							rewardsList.add(reward);
							folkloreEvent.addToQuestActionRewards(key, rewardsList);
						} else {
							rewardsList.add(reward);
						}
					}
				}
			}
		} catch (Exception e) {
			GapiLog.e("initSpecialItems(FolkloreEvent)", e);
			throw new RuntimeException("Cannot parse special items ",e);
		}		
	}

}
