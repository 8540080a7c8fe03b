/*
 * Runs a timed jigsaw puzzle in which pieces are dragged around the tank and snap together into
 * groups. Two maps hold the shared state: piecesMap finds a piece by its grid cell so its four
 * neighbours can be looked up, and groupsMap holds the live member list for each group key. Pieces
 * report each drag step to onPieceMove, which shifts the whole group, and each release to
 * onPieceMoveEnded, which merges the group into the first close neighbouring group. The game
 * succeeds when one group remains, and checkIfWinAndUpdateState always reports LOSE. init must run
 * before play so the piece size, overlap and snap distance are read from the config.
 */
package com.zaldano.dreamfishseasons.folklore.minigame.jigsawpuzzle;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.dreamfishseasons.TapFishBaseActivity;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.folklore.FolkloreTank;
import com.zaldano.dreamfishseasons.folklore.TapFishFolkloreActivity;
import com.zaldano.dreamfishseasons.folklore.minigame.FL_MiniGame;
import com.zaldano.dreamfishseasons.folklore.minigame.FL_TimeBasedMiniGame;
import com.zaldano.engine.layers.Layer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class JigsawPuzzleMiniGame extends FL_TimeBasedMiniGame {
	
	/**
	 * Snap distance in screen pixels: two pieces join when their offsets from their solved
	 * positions differ by at most this much. It defaults to 20 scaled by the width ratio, and init
	 * replaces it from the config.
	 */
	private int distanceVariance = (int) (20 * ViewFactory.getInstance().getWidthRatio());
	/**
	 * Maps a grid cell to its piece. It is filled by insertIntoPuzzlePiecesMap and read only for
	 * neighbour lookup; Point keys compare by x and y.
	 */
	private HashMap<Point, JigsawPuzzlePiece> piecesMap = new HashMap<Point, JigsawPuzzlePiece>();
	/**
	 * Maps a group key to the live list of that group's pieces. Emptied lists are removed, so the
	 * map size is the number of groups still apart.
	 */
	private HashMap<Point, ArrayList<JigsawPuzzlePiece>> groupsMap = new HashMap<Point, ArrayList<JigsawPuzzlePiece>>();
	
	private int pieceWidth;
	private int pieceHeight;
	/**
	 * Overlap in config pixels on each side of a piece, subtracted twice from the piece size when
	 * pieces compute their solved positions.
	 */
	private int overLappingArea;

	public JigsawPuzzleMiniGame(int gameId) {
		super(gameId);
	}
	
	@Override
	public void init() {
		super.init();

		if (miniGameConfig != null) {
			// Config values replace the field defaults, and the snap distance is scaled the same
			// way as the default. With no config, piece sizes and overlap stay 0.
			distanceVariance = TapFishUtil.parseInt(miniGameConfig.get("distanceVariance"));
			distanceVariance = (int) (distanceVariance * ViewFactory.getInstance().getWidthRatio());
			pieceWidth = TapFishUtil.parseInt(miniGameConfig.get("piece_width"));
			pieceHeight = TapFishUtil.parseInt(miniGameConfig.get("piece_height"));
			overLappingArea = TapFishUtil.parseInt(miniGameConfig.get("overlapping_area"));
			// Each '-' in the instructions becomes the duration in seconds, e.g. 90000 ms gives
			// "90".
			instructionMessage = instructionMessage.replace("-", getTotalGameDuration() / 1000L + "");
		}
	}
	
	@Override
	public void endGame() {
		super.endGame();
		enableAllButtons();
	}
	
	@Override
	protected void startGame() {
		// Start waits until both the tank and the resources are ready, polling every 100 ms
		// through a Handler on the calling thread's looper until they are.
		if (isTankLoadingDone() && isResourceDownloadingDone()) {	
			super.startGame();
			disableAllButtons();
			gameState = FL_MiniGame.State.INPROGRESS;
			operationsEnabled = true;
			TapFishBaseActivity.getActivity().EnableAllOperations();
		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					startGame();
				}
			}, 100);
		}
	}
	
	@Override
	protected void disableAllButtons() {
		super.disableAllButtons();
		final TapFishFolkloreActivity folkloreActivity = (TapFishFolkloreActivity) TapFishBaseActivity.getActivity();
		// Layout changes run on the UI thread: during play the score layout is hidden and the
		// minigame layout shown.
		folkloreActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				folkloreActivity.showOrHideMiniGameScoreLayout(View.GONE);
				folkloreActivity.showOrHideMiniGameLayout(View.VISIBLE);
			}
		});
	}
	
	@Override
	protected void enableAllButtons() {
		super.enableAllButtons();
		final TapFishFolkloreActivity folkloreActivity = (TapFishFolkloreActivity) TapFishBaseActivity.getActivity();
		// Reverses disableAllButtons on the UI thread by hiding the minigame layout, and rechecks
		// the menu button glow.
		folkloreActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				folkloreActivity.checkMenuButtonToGlow();
				folkloreActivity.showOrHideMiniGameLayout(View.GONE);
			}
		});
	}
	
	/**
	 * Added to make it easy to locate neighbor.
	 */
	public void insertIntoPuzzlePiecesMap(Point gridPoint, JigsawPuzzlePiece piece) {
		piecesMap.put(gridPoint, piece);
	}
	
	public JigsawPuzzlePiece getPuzzlePieceForKey(Point gridPoint) {
		return piecesMap.get(gridPoint);
	}

	/**
	 * Adds the piece to the list for its current group key, creating the list on first use; a
	 * piece already listed is not added twice. Call it after setGroupKey so the piece lands in its
	 * new group.
	 */
	public void insertIntoPuzzlePieceGroupsMap(JigsawPuzzlePiece piece) {
		if (piece != null) {
			ArrayList<JigsawPuzzlePiece> groupPieces = getPuzzlePiecesGroup(piece);
			if (groupPieces == null) {
				groupPieces = new ArrayList<JigsawPuzzlePiece>();
				groupsMap.put(piece.getGroupKey(), groupPieces);
			}
			if (!groupPieces.contains(piece)) {
				groupPieces.add(piece);
			}
		}
	}
	
	/**
	 * Takes the piece out of the list for its current key, so it must run before the key changes.
	 * Dropping an emptied list keeps isAllGroupsMerged counting only groups that still have
	 * pieces.
	 */
	public void removeFromPuzzlePieceGroupsMap(JigsawPuzzlePiece piece) {
		if (piece != null) {
			ArrayList<JigsawPuzzlePiece> groupPieces = getPuzzlePiecesGroup(piece);
			if (groupPieces != null) {
				groupPieces.remove(piece);
				if (groupPieces.size() == 0) {
					groupsMap.remove(piece.getGroupKey());
				}
			}
		}
	}

	/**
	 * Returns the map's own list, so changing it changes the group. Returns null for an unknown
	 * key, and logs and returns null if the lookup throws, such as for a null piece.
	 */
	public ArrayList<JigsawPuzzlePiece> getPuzzlePiecesGroup(JigsawPuzzlePiece piece) {
		ArrayList<JigsawPuzzlePiece> piecesGroup = null;
		try {
			piecesGroup = groupsMap.get(piece.getGroupKey());
		} catch (Exception e) {
			GapiLog.e("JisawPuzzleMiniGame", e);
		}
		return piecesGroup;
	}

	/**
	 * A drag step moves the whole group by the delta, but only if the dragged piece would stay
	 * inside the allowed area; a rejected step is dropped.
	 */
	public void onPieceMove(JigsawPuzzlePiece piece, Point moveDelta) {
		if (canUpdateGroupPiecesPosition(piece, moveDelta)) {
			updateGroupPiecesPosition(piece, moveDelta);
		}
	}

	/**
	 * On release, each piece of the dragged group is checked against its four grid neighbours. The
	 * first neighbour from another group whose offset lies within distanceVariance absorbs the
	 * whole dragged group, and at most one merge happens per release.
	 */
	public synchronized void onPieceMoveEnded(JigsawPuzzlePiece piece) {
		try {
			ArrayList<JigsawPuzzlePiece> groupPieces = getPuzzlePiecesGroup(piece);
			if (groupPieces != null) {
				for (int i = 0; i < groupPieces.size(); i++) {
					JigsawPuzzlePiece groupPiece = groupPieces.get(i);
					ArrayList<JigsawPuzzlePiece> neighbours = getListOfNeighbourPiece(groupPiece);
					if (neighbours != null) {
						for (int j = 0; j < neighbours.size(); j++) {
							JigsawPuzzlePiece neighbour = neighbours.get(j);
							if(neighbour != null) {
								int distance = getDistanceBetweenPieces(groupPiece, neighbour);
								boolean shouldMergeGroups = !isInSameGroup(groupPiece, neighbour) && (distance <= distanceVariance);
								if (shouldMergeGroups) {
									// Each moved piece goes to its solved position plus the
									// neighbour's offset, so it lines up exactly with the
									// neighbour's group. Example: a neighbour at (215,58) with
									// destination (200,40) gives a delta of (15,18).
									Point moveDelta = getMoveDelta(neighbour);
									ArrayList<JigsawPuzzlePiece> groupPiecesToMove = getPuzzlePiecesGroup(groupPiece);
									// groupPiecesToMove is the live list, and
									// removeFromPuzzlePieceGroupsMap shrinks it on each pass, so
									// the loop ends once the old group is empty and its key is
									// gone.
									while (groupPiecesToMove != null && !groupPiecesToMove.isEmpty()) {
										JigsawPuzzlePiece jigsawPuzzlePiece = groupPiecesToMove.get(0);
										jigsawPuzzlePiece.setPosition(jigsawPuzzlePiece.getDestination().x + moveDelta.x, jigsawPuzzlePiece.getDestination().y + moveDelta.y);
										removeFromPuzzlePieceGroupsMap(jigsawPuzzlePiece);
										jigsawPuzzlePiece.setGroupKey(neighbour.getGroupKey());
										insertIntoPuzzlePieceGroupsMap(jigsawPuzzlePiece);
									}
									
									// One group left means the puzzle is solved, so the game is
									// paused and the result dialog shown.
									if (isAllGroupsMerged()) {	
										gameState = FL_MiniGame.State.SUCCESS;
										pauseGameAndShowDialog();
										return;
									}
									
									updateZIndexes(neighbour);
									// Returning here stops iterating a group whose pieces have
									// already moved to another list and key.
									return;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			GapiLog.e("JisawPuzzleMiniGame", e);
		}
	}
	
	/**
	 * Reorders the game layer by group size: every group's pieces are removed and added again,
	 * largest group first, so the pieces of smaller groups are added last.
	 */
	private void updateZIndexes(JigsawPuzzlePiece piece) {	
		try {
			ArrayList<ArrayList<JigsawPuzzlePiece>> sortedArray = new ArrayList<ArrayList<JigsawPuzzlePiece>>(); 
			Set<Map.Entry<Point, ArrayList<JigsawPuzzlePiece>>> entries = groupsMap.entrySet();
			Iterator<Map.Entry<Point, ArrayList<JigsawPuzzlePiece>>> it = entries.iterator();
			while(it.hasNext()) {
				Map.Entry<Point, ArrayList<JigsawPuzzlePiece>> entry = it.next();
				ArrayList<JigsawPuzzlePiece> piecesGroup = entry.getValue();
				sortedArray.add(piecesGroup);
			}
			class ArrayListComparator implements Comparator<ArrayList<JigsawPuzzlePiece>>  {
				@Override
				public int compare(ArrayList<JigsawPuzzlePiece> arrayList1, ArrayList<JigsawPuzzlePiece> ArrayList2) {
					// Sorts in descending order of size, e.g. groups of 5 and 2 come out with the
					// 5 first.
					return ArrayList2.size() - arrayList1.size();
				}
			}
			Collections.sort(sortedArray, new ArrayListComparator());
			
			FolkloreTank currentTank = (FolkloreTank) TankManager.getInstance().getCurrentTank();
			Layer gameLayer = currentTank.getGameLayer();
			for (ArrayList<JigsawPuzzlePiece> arrayList : sortedArray) {
				for (JigsawPuzzlePiece jigsawPuzzlePiece : arrayList) {
					gameLayer.remove(jigsawPuzzlePiece);
					gameLayer.add(jigsawPuzzlePiece);
				}
			}
		} catch(Exception e) {
			GapiLog.e("JisawPuzzleMiniGame", e);
		}
	}

	/**
	 * Compares group keys by coordinates; both pieces must have a non-null group key.
	 */
	private boolean isInSameGroup(JigsawPuzzlePiece piece, JigsawPuzzlePiece neighbour) {
		boolean isSameGroup = false;
		if(piece.getGroupKey().x == neighbour.getGroupKey().x && piece.getGroupKey().y == neighbour.getGroupKey().y) {
			isSameGroup = true;
		}
		return isSameGroup;
	}
	
	private boolean isAllGroupsMerged() {
		boolean isAllMerged = false;
		if (groupsMap.size() == 1) {
			isAllMerged = true;
		}
		return isAllMerged;
	}
	
	/**
	 * Collects the pieces found in piecesMap at the cells above, below, left and right; pieces on
	 * the edge get fewer neighbours.
	 */
	private ArrayList<JigsawPuzzlePiece> getListOfNeighbourPiece(JigsawPuzzlePiece piece) {
		ArrayList<JigsawPuzzlePiece> neighbours = new ArrayList<JigsawPuzzlePiece>();
		Point top = new Point(piece.getGridPoint().x, piece.getGridPoint().y - 1);
		JigsawPuzzlePiece neighbour = getPuzzlePieceForKey(top);
		if (neighbour != null) {
			neighbours.add(neighbour);
		}
		Point bottom = new Point(piece.getGridPoint().x, piece.getGridPoint().y + 1);
		neighbour = getPuzzlePieceForKey(bottom);
		if (neighbour != null) {
			neighbours.add(neighbour);
		}
		Point left = new Point(piece.getGridPoint().x - 1, piece.getGridPoint().y);
		neighbour = getPuzzlePieceForKey(left);
		if (neighbour != null) {
			neighbours.add(neighbour);
		}
		Point right = new Point(piece.getGridPoint().x + 1, piece.getGridPoint().y);
		neighbour = getPuzzlePieceForKey(right);
		if (neighbour != null) {
			neighbours.add(neighbour);
		}
		return neighbours;
	}

	/**
	 * Compares how far each piece sits from its solved spot. Example: a piece at (110,50) with
	 * destination (100,40) has offset (10,10), and a neighbour at (215,58) with destination
	 * (200,40) has offset (15,18); the difference (-5,-8) gives sqrt(89), truncated to 9.
	 */
	private int getDistanceBetweenPieces(JigsawPuzzlePiece piece, JigsawPuzzlePiece neighbour) {
		int pieceX = (int) piece.getX();
		int pieceY = (int) piece.getY();
		int destX = piece.getDestination().x;
		int destY = piece.getDestination().y;
		int pieceTranslationX = pieceX - destX;
		int pieceTranslationY = pieceY - destY;
		
		int neighbourX = (int) neighbour.getX();
		int neighbourY = (int) neighbour.getY(); 
		int neighbourDestX = neighbour.getDestination().x;
		int neighbourDestY = neighbour.getDestination().y;
		int neighbourTranslationX = neighbourX - neighbourDestX;
		int neighbourTranslationY = neighbourY - neighbourDestY; 
		
		int tdX = pieceTranslationX - neighbourTranslationX;
		int tdY = pieceTranslationY - neighbourTranslationY;
		return (int) Math.sqrt(tdX * tdX + tdY * tdY);
	}

	/**
	 * Returns the neighbour's offset from its solved position, which becomes the shift for the
	 * merged group.
	 */
	private Point getMoveDelta(JigsawPuzzlePiece neighbour) {
		int neighbourX = (int) neighbour.getX();
		int neighbourY = (int) neighbour.getY(); 
		int neighbourDestX = neighbour.getDestination().x;
		int neighbourDestY = neighbour.getDestination().y;
		int neighbourTranslationX = neighbourX - neighbourDestX;
		int neighbourTranslationY = neighbourY - neighbourDestY; 
		Point moveDelta = new Point(neighbourTranslationX, neighbourTranslationY);
		return moveDelta;
	}
	
	/**
	 * Allows the move only if the dragged piece's shifted rectangle fits an 800 by 480 area,
	 * scaled to the screen and grown by two thirds of a piece on every side. Only the dragged
	 * piece is tested, not the rest of its group.
	 */
	private boolean canUpdateGroupPiecesPosition(JigsawPuzzlePiece piece, Point moveDelta) {
		boolean canMove = true;
		Rect screenRect = new Rect((int) (- (pieceWidth * 0.666) * ViewFactory.getInstance().getWidthRatio()), (int) (- (pieceHeight * 0.666) * ViewFactory.getInstance().getHeightRatio()), 
				(int) ((800.0 + pieceWidth * 0.666) * ViewFactory.getInstance().getWidthRatio()), 
				(int) ((480.0 + pieceHeight * 0.666) * ViewFactory.getInstance().getHeightRatio()));
		Rect pieceRect = piece.getRect();
		Rect newRect = new Rect(pieceRect.left + moveDelta.x, pieceRect.top + moveDelta.y, pieceRect.right + moveDelta.x, pieceRect.bottom + moveDelta.y);
		if(!screenRect.contains(newRect)) {
			canMove = false;
		}
		return canMove;
	}
	
	private void updateGroupPiecesPosition(JigsawPuzzlePiece piece, Point moveDelta) {
		if(piece != null && moveDelta != null) {
			ArrayList<JigsawPuzzlePiece> piecesGroup = getPuzzlePiecesGroup(piece);
			if(piecesGroup != null) {
				for (JigsawPuzzlePiece jigsawPuzzlePiece : piecesGroup) {
					// Shifts every piece of the group by the same delta from its current position,
					// keeping the group's shape.
					jigsawPuzzlePiece.setPosition(jigsawPuzzlePiece.getX() + moveDelta.x, jigsawPuzzlePiece.getY() + moveDelta.y);
				}
			}
		}
	}

	@Override
	protected void checkIfWinAndUpdateState() {
		// Always LOSE; SUCCESS is set only in onPieceMoveEnded, when the last groups merge.
		gameState = FL_MiniGame.State.LOSE;
	}

	public int getPieceWidth() {
		return pieceWidth;
	}
	
	public int getPieceHeight() {
		return pieceHeight;
	}
	
	public int getOverLappingArea() {
		return overLappingArea;
	}
	
	@Override
	protected void loadTank() {
		// Tank loading runs on the UI thread with this game as the load callback listener, and the
		// loading view is then hidden.
		TapFishBaseActivity.getActivity().runOnUiThread(
				new Runnable() {
					@Override
					public void run() {				
						TankManager.getInstance()
								.setM_isTankLoadCallBackRequired(true);
						TankManager.getInstance()
								.setLoadTankCallbackListener(JigsawPuzzleMiniGame.this);
						TankManager.getInstance().loadFolkloreTanks();
						TankManager
								.getInstance().loadCurrentFolkloreTankWithCallback(
												TankManager
														.getInstance().getSelectedTankID(),
										JigsawPuzzleMiniGame.this);
						if (TapFishBaseActivity.getActivity() != null) {
							TapFishBaseActivity.getActivity()
									.getLoadingTank()
									.setVisibility(View.GONE);
						}
					}
				});
		
		// calling system.gc to release as many resources as possible
		TapFishUtil.callSystemGCAndFinalization();
	}
}
