package com.zaldano.dreamfishseasons.puzzle.coverflow;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

/**
 * Shows the images of another cover flow adapter with a fading mirror image below each one.
 * The reflection is imageReflectionRatio of the image's height, below a gap of reflectionGap
 * pixels; a ratio of 0 shows the images as they are.
 */
public class ReflectingImageAdapter extends AbstractCoverFlowImageAdapter {

	private final AbstractCoverFlowImageAdapter linkedAdapter;
	private float reflectionGap = 0;
	private float imageReflectionRatio = 0;

	public ReflectingImageAdapter(AbstractCoverFlowImageAdapter linkedAdapter, String[] imagesPath) {
		super(imagesPath);
		this.linkedAdapter = linkedAdapter;
	}

	public void setReflectionGap(float reflectionGap) {
		this.reflectionGap = reflectionGap;
	}

	public void setImageReflectionRatio(float imageReflectionRatio) {
		this.imageReflectionRatio = imageReflectionRatio;
	}

	@Override
	public synchronized void setWidth(float width) {
		super.setWidth(width);
		linkedAdapter.setWidth(width);
	}

	@Override
	public synchronized void setHeight(float height) {
		super.setHeight(height);
		linkedAdapter.setHeight(height);
	}

	@Override
	public synchronized int getCount() {
		return linkedAdapter.getCount();
	}

	@Override
	protected Bitmap createBitmap(int position) {
		Bitmap original = linkedAdapter.getItem(position);
		if (original == null || imageReflectionRatio <= 0) {
			return original;
		}
		int width = original.getWidth();
		int height = original.getHeight();
		int reflectionHeight = (int) (height * imageReflectionRatio);
		if (reflectionHeight <= 0) {
			return original;
		}
		int gap = (int) reflectionGap;

		// The bottom part of the image, upside down.
		Matrix flip = new Matrix();
		flip.preScale(1, -1);
		Bitmap reflection = Bitmap.createBitmap(original, 0, height - reflectionHeight, width, reflectionHeight, flip, false);

		Bitmap result = Bitmap.createBitmap(width, height + gap + reflectionHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(original, 0, 0, null);
		canvas.drawBitmap(reflection, 0, height + gap, null);
		reflection.recycle();

		// Fades the reflection out towards its bottom.
		Paint fade = new Paint();
		fade.setShader(new LinearGradient(0, height + gap, 0, result.getHeight(), 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
		fade.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height + gap, width, result.getHeight(), fade);
		return result;
	}
}
