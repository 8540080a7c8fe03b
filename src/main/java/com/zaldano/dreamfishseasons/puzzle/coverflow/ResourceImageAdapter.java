/*
 * Supplies cover-flow bitmaps from a list of image folder paths. setResources copies the paths
 * into a static list and notifies observers, getCount reports the list size, and createBitmap
 * loads the file 1.png in the folder at a position through the texture manager.
 */
package com.zaldano.dreamfishseasons.puzzle.coverflow;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.dalrinor.gapi.texture.TextureManager;

import java.util.ArrayList;
import java.util.List;

public class ResourceImageAdapter extends AbstractCoverFlowImageAdapter {

	private final Context context;
	private static final String TAG = ResourceImageAdapter.class
			.getSimpleName();
	/**
	 * Because this list is static, every adapter instance shares it, and the latest setResources
	 * call replaces the paths for all of them.
	 */
	private static final List<String> IMAGE_RESOURCE_IDS = new ArrayList<String>();

	public ResourceImageAdapter(Context context, String[] imagesPath) {
		super(imagesPath);
		this.context = context;
		setResources(imagesPath);
	}

	public final synchronized void setResources(String[] ids) {
		IMAGE_RESOURCE_IDS.clear();
		for (String id : ids) {
			IMAGE_RESOURCE_IDS.add(id);
		}
		notifyDataSetChanged();
	}

	@Override
	public synchronized int getCount() {
		return IMAGE_RESOURCE_IDS.size();
	}

	@Override
	protected Bitmap createBitmap(int position) {
		Log.v(TAG, "creating item " + position);
		Bitmap bitmap;

		// The position must be below getCount, or the list lookup throws.
		bitmap = TextureManager.getInstance().getBitmap(
				IMAGE_RESOURCE_IDS.get(position) + "/1.png");
		return bitmap;
	}

}
