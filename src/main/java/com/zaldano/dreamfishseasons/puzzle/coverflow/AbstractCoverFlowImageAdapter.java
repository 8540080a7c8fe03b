package com.zaldano.dreamfishseasons.puzzle.coverflow;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Base adapter of the cover flow: each item is an ImageView of the size the CoverFlow sets,
 * showing the bitmap the subclass creates for the position. Created bitmaps are kept weakly, so
 * they are made again only after the memory is needed.
 */
public abstract class AbstractCoverFlowImageAdapter extends BaseAdapter {

	private final String[] imagesPath;
	private float width = 0;
	private float height = 0;
	private final Map<Integer, WeakReference<Bitmap>> bitmapMap = new HashMap<Integer, WeakReference<Bitmap>>();

	public AbstractCoverFlowImageAdapter(String[] imagesPath) {
		this.imagesPath = imagesPath;
	}

	/**
	 * One item per image path.
	 */
	@Override
	public synchronized int getCount() {
		return imagesPath != null ? imagesPath.length : 0;
	}

	public synchronized void setWidth(float width) {
		this.width = width;
	}

	public synchronized void setHeight(float height) {
		this.height = height;
	}

	@Override
	public final Bitmap getItem(int position) {
		synchronized (bitmapMap) {
			WeakReference<Bitmap> reference = bitmapMap.get(position);
			Bitmap bitmap = reference != null ? reference.get() : null;
			if (bitmap == null || bitmap.isRecycled()) {
				bitmap = createBitmap(position);
				bitmapMap.put(position, new WeakReference<Bitmap>(bitmap));
			}
			return bitmap;
		}
	}

	/**
	 * Creates the bitmap shown at the position.
	 */
	protected abstract Bitmap createBitmap(int position);

	@Override
	public final synchronized long getItemId(int position) {
		return position;
	}

	@Override
	public final synchronized View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(parent.getContext());
			imageView.setLayoutParams(new CoverFlow.LayoutParams((int) width, (int) height));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		Bitmap bitmap = getItem(position);
		if (bitmap != null) {
			BitmapDrawable drawable = new BitmapDrawable(parent.getResources(), bitmap);
			drawable.setAntiAlias(true);
			imageView.setImageDrawable(drawable);
		} else {
			imageView.setImageDrawable(null);
		}
		return imageView;
	}
}
