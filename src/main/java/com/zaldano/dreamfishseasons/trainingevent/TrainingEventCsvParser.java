/*
 * Builds a CsvGeneralModel from event definition text by splitting it on the ">>section_name"
 * marker and passing sections one to four, in that order, to four section parsers. Each parser
 * turns "&#x0A;" entities into newlines, splits its section into lines and then into
 * comma-separated cells. All of them write into the shared csvModel field, and the tier parser
 * looks up the artifact map the artifact parser fills, so artifacts must be parsed before tiers.
 * Tiers go to the leaderboard held by Gapi rather than the returned model, and a failure inside a
 * section parser is rethrown as a RuntimeException naming that section.
 */
package com.zaldano.dreamfishseasons.trainingevent;

import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.leaderboard.LeaderBoard;
import com.dalrinor.gapi.leaderboard.LeaderBoardTierModel;
import com.zaldano.dreamfishseasons.event.model.Artifact;
import com.zaldano.dreamfishseasons.event.model.ArtifactFactory;

import java.util.HashMap;
import java.util.StringTokenizer;

public class TrainingEventCsvParser {

	/**
	 * Holds the model being built by the current parseEventCsv call; it is replaced on every call,
	 * so one instance cannot build two models at once.
	 */
	CsvGeneralModel csvModel = null;

	public CsvGeneralModel parseEventCsv(String csvData) {
		csvModel = new CsvGeneralModel();
		// Piece 0 is whatever comes before the first marker and is ignored; with fewer than four
		// markers the indexing below throws ArrayIndexOutOfBoundsException outside the section
		// parsers' own error wrapping.
		String[] tokens = csvData.split(">>section_name");

		parseGeneralAttributes(tokens[1]);
		parseArtifacts(tokens[2]);
		parseTierReawardsInfo(tokens[3]);
		setMaxLeaderboardScore(tokens[4]);

		return csvModel;
	}

	/**
	 * Scans every cell for one of five keys and reads the next cell on the same line as its value,
	 * so "successful_training_points,25" stores 25. Unknown cells are skipped, and a repeated key
	 * overwrites the earlier value. A key that is the last cell of its line makes nextToken throw,
	 * and that, like an unparsable number, surfaces as the "Cannot parse general attributes"
	 * exception.
	 */
	private void parseGeneralAttributes(String rawValues) {
		try {
			String values = rawValues.replaceAll("&#x0A;", "\n");
			StringTokenizer tokenizer = new StringTokenizer(values, "\n");
			String token;
			StringTokenizer localStringTokenizer;
			while (tokenizer.hasMoreTokens()) {
				token = tokenizer.nextToken();
				localStringTokenizer = new StringTokenizer(token, ",");
				while (localStringTokenizer.hasMoreTokens()) {
					token = localStringTokenizer.nextToken();

					if (token.equalsIgnoreCase("rewards_tier_version")) {
						token = localStringTokenizer.nextToken();
						if (token != null) {
							csvModel.setRewardsTierVersion(Short.parseShort(token));
						}
					} else if (token.equalsIgnoreCase("move_from_breeding_tank_points")) {
						token = localStringTokenizer.nextToken();
						if (token != null) {
							csvModel.setMoveFromBreedingTankPoints(Integer.parseInt(token));
						}
					} else if (token.equalsIgnoreCase("successful_training_points")) {
						token = localStringTokenizer.nextToken();
						if (token != null) {
							csvModel.setSuccessfulTrainPoints(Integer.parseInt(token));
						}
					} else if (token.equalsIgnoreCase("unsuccessful_training_points")) {
						token = localStringTokenizer.nextToken();
						if (token != null) {
							csvModel.setUnSuccessFulTrainPoints(Integer.parseInt(token));
						}
					} else if (token.equalsIgnoreCase("event_leaderboard_on_flag")) {
						token = localStringTokenizer.nextToken();
						if (token != null) {
							csvModel.setEventLeaderBoardOn(Boolean.parseBoolean(token));
						}
					}

				}
			}

		} catch (Exception e) {
			throw new RuntimeException("Cannot parse general attributes " + e);
		}
	}

	/**
	 * Rows count as artifacts only after a cell "type" marks the header line; each data line gives
	 * id, type, object and points cells, and each artifact is stored under its own id, so a
	 * repeated id replaces the earlier entry.
	 */
	private void parseArtifacts(String rawValues) {
		try {
			String values = rawValues.replaceAll("&#x0A;", "\n");
			StringTokenizer tokenizer = new StringTokenizer(values, "\n");
			String token;
			StringTokenizer localStringTokenizer;
			boolean artifactStart = false;
			ArtifactFactory artifactFactory = new ArtifactFactory();

			// A fresh model may have no map yet; creating one here gives the puts below, and the
			// tier parser's lookups, a map to use.
			if (csvModel.getArtifacts() == null) {
				csvModel.setArtifacts(new HashMap<String, Artifact>());
			}

			while (tokenizer.hasMoreTokens()) {
				token = tokenizer.nextToken();
				localStringTokenizer = new StringTokenizer(token, ",");
				while (localStringTokenizer.hasMoreTokens()) {
					token = localStringTokenizer.nextToken();

					if (token.equalsIgnoreCase("type")) {
						// header row found, artifact rows start on the next line
						artifactStart = true;
						// The rest of the header line is dropped: the outer tokenizer moves to the
						// first data line, and that line's first cell becomes the id.
						token = tokenizer.nextToken();
						localStringTokenizer = new StringTokenizer(token, ",");
						token = localStringTokenizer.nextToken();
					} else if (token.equalsIgnoreCase(" ") && artifactStart) {
						break;
					}

					if (artifactStart) {

						// id
						token = token.trim();
						String id = token;

						// type
						token = localStringTokenizer.nextToken();
						String type = token;

						// object
						token = localStringTokenizer.nextToken();
						String objValue = token;

						// points
						token = localStringTokenizer.nextToken();
						String points = token;

						Artifact artifactBean = artifactFactory.createArtifact(id, type, objValue,
								Integer.parseInt(points), true);
						csvModel.getArtifacts().put(artifactBean.getArtifactId(), artifactBean);
					}

				}
			}

		} catch (Exception e) {
			throw new RuntimeException("Cannot parse Artifacts " + e);
		}
	}

	/**
	 * After the "artifact_id" header, each line gives a tier id and an artifact id. Consecutive
	 * lines with the same tier id, compared ignoring case, fill one LeaderBoardTierModel, and
	 * every artifact id must already be in the artifact map or parsing fails. Lines "1,a", "1,b",
	 * "2,c" produce two tiers, [a, b] and [c].
	 */
	private void parseTierReawardsInfo(String rawValues) {
		try {
			String values = rawValues.replaceAll("&#x0A;", "\n");
			StringTokenizer tokenizer = new StringTokenizer(values, "\n");
			String token;
			StringTokenizer localStringTokenizer;
			// Tiers are appended after whatever the shared leaderboard list already holds; if the
			// leaderboard is null, tiers are still built but not stored.
			LeaderBoard leaderBoardBLObj = Gapi.getInstance().getLeaderBoard();
			Boolean firstTier = true;
			String currentId = "";
			LeaderBoardTierModel tierModel = null;
			boolean itemsStart = false;

			while (tokenizer.hasMoreTokens()) {
				token = tokenizer.nextToken();
				localStringTokenizer = new StringTokenizer(token, ",");
				while (localStringTokenizer.hasMoreTokens()) {
					token = localStringTokenizer.nextToken();

					if (token.equalsIgnoreCase("artifact_id")) {
						itemsStart = true;
						token = tokenizer.nextToken();
						localStringTokenizer = new StringTokenizer(token, ",");
						token = localStringTokenizer.nextToken();
					} else if (token.equalsIgnoreCase(" ") && itemsStart) {
						break;
					}

					if (itemsStart) {
						token = token.trim();
						String tierId = token;

						token = localStringTokenizer.nextToken();
						String artifactId = token;

						// a new tier id closes the previous tier
						if (!tierId.equalsIgnoreCase(currentId)) {
							if (!firstTier && leaderBoardBLObj != null) {
								leaderBoardBLObj.getTiers().add(tierModel);
							}
							currentId = tierId;
							tierModel = new LeaderBoardTierModel();
							firstTier = false;
						}

						if (tierModel != null && csvModel.getArtifacts() != null) {
							Artifact artifactBean = csvModel.getArtifacts().get(artifactId);
							if (artifactBean != null) {
								tierModel.getTierRewardsArtifacts().add(artifactId);
							} else {
								throw new RuntimeException("cannot parse tier reward info");
							}
						}

					}

				}
			}
			// Adds the final tier, which no later tier id closes.
			if (tierModel != null && leaderBoardBLObj != null) {
				leaderBoardBLObj.getTiers().add(tierModel);
			}

		} catch (Exception e) {
			throw new RuntimeException("Cannot parse Tier reward Information " + e.toString());
		}
	}

	/**
	 * Takes the cell right after the first "max_score" cell, trims it, parses it as a long and
	 * leaves both loops, so any later content is ignored; if the key is absent, the score is left
	 * unchanged.
	 */
	private void setMaxLeaderboardScore(String rawValues) {
		try {
			String values = rawValues.replaceAll("&#x0A;", "\n");
			StringTokenizer tokenizer = new StringTokenizer(values, "\n");
			String token;
			StringTokenizer localStringTokenizer;
			boolean itemsStart = false;
			loop: while (tokenizer.hasMoreTokens()) {
				token = tokenizer.nextToken();
				localStringTokenizer = new StringTokenizer(token, ",");
				while (localStringTokenizer.hasMoreTokens()) {
					token = localStringTokenizer.nextToken();

					if (token.equalsIgnoreCase("max_score")) {
						itemsStart = true;
						token = localStringTokenizer.nextToken();
					}
					if (itemsStart) {
						token = token.trim();
						csvModel.setMaxLeaderboardScore(Long.parseLong(token));
						break loop;
					}

				}
			}

		} catch (Exception e) {
			throw new RuntimeException("Cannot parse special items " + e);
		}
	}

}
