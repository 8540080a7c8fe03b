package com.zaldano.dreamfishseasons.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.dreamfishseasons.puzzle.enums.Difficulty;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

/**
 * The jigsaw board of MinigamePlayActivity. The image is cut into a grid of pieces by the
 * difficulty, the pieces are shuffled over the grid's cells, and a piece dragged onto another
 * cell swaps places with the piece there. When every piece is back in its own cell the round is
 * won.
 */
public class PuzzleView extends View {

	private static final String TAG = "PuzzleView";

	private Difficulty difficulty = null;
	private String title = null;
	/** pieces[i] belongs in cell i. */
	private Bitmap[] pieces = null;
	/** cells[c] is the piece now lying in cell c. */
	private int[] cells = null;
	private boolean finished = false;

	/** Cell of the piece being dragged, or -1. */
	private int dragCell = -1;
	private float dragOffsetX;
	private float dragOffsetY;
	private float dragX;
	private float dragY;

	private final Paint piecePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint gridPaint = new Paint();
	private final Rect destRect = new Rect();
	private final Random random = new Random();

	public PuzzleView(Context context) {
		super(context);
		init();
	}

	public PuzzleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PuzzleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		gridPaint.setColor(Color.WHITE);
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setStrokeWidth(1);
	}

	/**
	 * Cuts the image into the difficulty's grid, keeps the pieces as "<index>.png" in the cache
	 * folder path (so loadPuzzle(path) can take them up again) and shuffles them.
	 */
	public void loadPuzzle(Bitmap image, Difficulty difficulty, String path, String title) {
		this.difficulty = difficulty;
		this.title = title;
		releasePieces();
		if (image == null || difficulty == null) {
			GapiLog.i(TAG, "no image or difficulty, puzzle not loaded");
			return;
		}
		int rows = difficulty.getRows();
		int columns = difficulty.getColumns();
		int pieceWidth = image.getWidth() / columns;
		int pieceHeight = image.getHeight() / rows;
		pieces = new Bitmap[rows * columns];
		File folder = new File(path);
		folder.mkdirs();
		for (int row = 0; row < rows; row++) {
			for (int column = 0; column < columns; column++) {
				int index = row * columns + column;
				pieces[index] = Bitmap.createBitmap(image, column * pieceWidth, row * pieceHeight, pieceWidth, pieceHeight);
				savePiece(pieces[index], new File(folder, index + ".png"));
			}
		}
		shuffle();
	}

	/**
	 * Takes up the pieces cut earlier into the cache folder path, whose last part names the
	 * difficulty, and shuffles them.
	 */
	public void loadPuzzle(String path) {
		File folder = new File(path);
		Difficulty pathDifficulty = Difficulty.getEnumFromString(folder.getName());
		if (pathDifficulty == null) {
			GapiLog.i(TAG, "no difficulty in " + path + ", puzzle not loaded");
			return;
		}
		releasePieces();
		difficulty = pathDifficulty;
		int count = difficulty.getRows() * difficulty.getColumns();
		Bitmap[] loaded = new Bitmap[count];
		for (int index = 0; index < count; index++) {
			loaded[index] = BitmapFactory.decodeFile(new File(folder, index + ".png").getAbsolutePath());
			if (loaded[index] == null) {
				GapiLog.i(TAG, "missing piece " + index + " in " + path);
				return;
			}
		}
		pieces = loaded;
		shuffle();
	}

	private void savePiece(Bitmap piece, File file) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			piece.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			GapiLog.e(TAG, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					GapiLog.e(TAG, e);
				}
			}
		}
	}

	/**
	 * Deals the pieces over the cells in a random order that is never the solved one.
	 */
	public void shuffle() {
		if (pieces == null)
			return;
		int count = pieces.length;
		cells = new int[count];
		for (int i = 0; i < count; i++)
			cells[i] = i;
		do {
			for (int i = count - 1; i > 0; i--) {
				int j = random.nextInt(i + 1);
				int piece = cells[i];
				cells[i] = cells[j];
				cells[j] = piece;
			}
		} while (count > 1 && isSolved());
		finished = false;
		dragCell = -1;
		invalidate();
	}

	/**
	 * Puts every piece in its own cell. This shows the picture, it does not win the round: the
	 * board takes no more moves.
	 */
	public void solve() {
		if (pieces == null)
			return;
		for (int i = 0; i < cells.length; i++)
			cells[i] = i;
		finished = true;
		dragCell = -1;
		invalidate();
	}

	private boolean isSolved() {
		for (int i = 0; i < cells.length; i++) {
			if (cells[i] != i)
				return false;
		}
		return true;
	}

	private int getColumns() {
		return difficulty.getColumns();
	}

	private int getRows() {
		return difficulty.getRows();
	}

	private float getCellWidth() {
		return (float) getWidth() / getColumns();
	}

	private float getCellHeight() {
		return (float) getHeight() / getRows();
	}

	/**
	 * The cell under a point of the view, or -1 outside the board.
	 */
	private int getCellAt(float x, float y) {
		if (x < 0 || y < 0 || x >= getWidth() || y >= getHeight())
			return -1;
		int column = (int) (x / getCellWidth());
		int row = (int) (y / getCellHeight());
		return row * getColumns() + column;
	}

	private void setCellRect(int cell, float left, float top) {
		destRect.set((int) left, (int) top, (int) (left + getCellWidth()), (int) (top + getCellHeight()));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (pieces == null || cells == null)
			return;
		float cellWidth = getCellWidth();
		float cellHeight = getCellHeight();
		for (int cell = 0; cell < cells.length; cell++) {
			if (cell == dragCell)
				continue;
			float left = (cell % getColumns()) * cellWidth;
			float top = (cell / getColumns()) * cellHeight;
			setCellRect(cell, left, top);
			canvas.drawBitmap(pieces[cells[cell]], null, destRect, piecePaint);
			if (!finished)
				canvas.drawRect(destRect, gridPaint);
		}
		// The dragged piece is drawn last, above the others, where the finger holds it.
		if (dragCell != -1) {
			setCellRect(dragCell, dragX - dragOffsetX, dragY - dragOffsetY);
			canvas.drawBitmap(pieces[cells[dragCell]], null, destRect, piecePaint);
			canvas.drawRect(destRect, gridPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (pieces == null || cells == null || finished)
			return false;
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragCell = getCellAt(x, y);
			if (dragCell == -1)
				return false;
			dragOffsetX = x - (dragCell % getColumns()) * getCellWidth();
			dragOffsetY = y - (dragCell / getColumns()) * getCellHeight();
			dragX = x;
			dragY = y;
			invalidate();
			return true;

		case MotionEvent.ACTION_MOVE:
			if (dragCell != -1) {
				dragX = x;
				dragY = y;
				invalidate();
			}
			return true;

		case MotionEvent.ACTION_UP:
			if (dragCell != -1) {
				// The piece lands in the cell under its centre.
				float centreX = x - dragOffsetX + getCellWidth() / 2;
				float centreY = y - dragOffsetY + getCellHeight() / 2;
				int targetCell = getCellAt(centreX, centreY);
				if (targetCell != -1 && targetCell != dragCell) {
					int piece = cells[targetCell];
					cells[targetCell] = cells[dragCell];
					cells[dragCell] = piece;
				}
				dragCell = -1;
				invalidate();
				if (isSolved()) {
					onPuzzleCompleted();
				}
			}
			return true;

		case MotionEvent.ACTION_CANCEL:
			dragCell = -1;
			invalidate();
			return true;
		}
		return false;
	}

	private void onPuzzleCompleted() {
		finished = true;
		String winString = "";
		if (GapiConfig.getInstance() != null && GapiConfig.getInstance().languageResourcesHashMap != null) {
			winString = GapiConfig.getInstance().languageResourcesHashMap.get("minigame_win_string_one");
		}
		MinigamePlayActivity.showMinigameEndMessageDialog(winString, "You Won!", getContext(), true,
				difficulty.toString(), title);
	}

	private void releasePieces() {
		if (pieces != null) {
			for (Bitmap piece : pieces) {
				if (piece != null && !piece.isRecycled())
					piece.recycle();
			}
		}
		pieces = null;
		cells = null;
	}

	/**
	 * Frees the pieces; the view shows nothing afterwards.
	 */
	public void onDestroy() {
		releasePieces();
		dragCell = -1;
		difficulty = null;
		title = null;
	}
}
