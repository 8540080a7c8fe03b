/*
 * Shows promo images by keeping a disk cache in a promo folder on external storage. Each requested
 * entry is served from the cache if its file exists; otherwise it is downloaded from the
 * configured base URL, saved as a PNG and read back. The work runs in a background AsyncTask, and
 * each bitmap goes through publishProgress to the main thread, where the listener passed to the
 * constructor receives the images one at a time in list order. After the loop, cached files whose
 * names match no entry are deleted, but only when the folder holds more files than there are
 * entries.
 */
package com.zaldano.dreamfishseasons.splash;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;

import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.logger.GapiLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ViewFlipperImageManager {
	public OnImageRecievedListner imageListner;

	public ViewFlipperImageManager(OnImageRecievedListner imageListner) {
		this.imageListner = imageListner;
	}

	public void startDownloadingImages(String[] promoImagesArray) {

		// Using Bitmap as the progress type lets each image reach the listener as soon as it is
		// ready instead of after the whole list.
		AsyncTask<String, Bitmap, Bitmap> task = new AsyncTask<String, Bitmap, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... params) {
				File root = Environment.getExternalStorageDirectory();
				String path = root.toString();
				File dir = new File(path, "promo");
				
				if (!dir.exists())
					dir.mkdir();
				path = path + "/promo";
				String[] images = params;
				for (int i = 0; i < images.length; i++) {
					try {
						// The cache file name is the segment after the first key= in the entry, so
						// each entry must contain key=. The full entry is appended to the base URL
						// for the download.
						String file = images[i].split("key=")[1];
						System.out.println("file: " + file);
						System.out.println("file: directory " + path);
						File image = new File(path, file);
						if (image.exists()) {
							Bitmap b = BitmapFactory.decodeFile(image
									.getAbsolutePath());
							publishProgress(b);
							System.out.println("file: exists");
						} else {
							System.out.println("file: donot exists");
							URL url = new URL(GapiConfig.getInstance()
									.getM_TapFish_Base_URL() + images[i]);
							HttpURLConnection connection = (HttpURLConnection) url
									.openConnection();
							try {
								connection.setDoInput(true);
								connection.connect();
								InputStream input = connection.getInputStream();
								Bitmap myBitmap;
								try {
									myBitmap = BitmapFactory.decodeStream(input);
								} finally {
									input.close();
								}
								// A response body that does not decode skips this entry, and the
								// finally blocks still close the stream and disconnect.
								if (myBitmap == null)
									continue;
								OutputStream fOut = new FileOutputStream(image);
								try {
									myBitmap.compress(Bitmap.CompressFormat.PNG, 100,
											fOut);
									fOut.flush();
								} finally {
									fOut.close();
								}
							} finally {
								connection.disconnect();
							}
							// The image is read back from the saved PNG rather than reusing
							// myBitmap, so the listener gets the same data the cache will serve
							// next time.
							image = new File(path, file);
							if (image.exists()) {
								Bitmap bit = BitmapFactory.decodeFile(image
										.getAbsolutePath());
								publishProgress(bit);
								System.out.println("file: created");
							}
						}
					} catch (IOException e) {
						// Catching per entry keeps one failed download from stopping the remaining
						// images.
						GapiLog.e("startDownloadingImages(ViewFlipperImageManager)", e);
						
						GapiLog.e(getClass().getName(), e);
					}
				}
				// Remove cached images that are no longer in the promo list
				File folder = new File(path);
				if (folder.exists()) {
					// Example: 5 cached files and 3 entries run the cleanup, while 3 files and 3
					// entries skip it even if the names differ.
					if(folder.list().length>images.length)
					{
						String[] imgs = folder.list();
						for (int i = 0; i < imgs.length; i++) {
							boolean isDeleted = true;
							for (int j = 0; j < images.length; j++) {
								String file = images[j].split("key=")[1].trim();
								if (file.equals(imgs[i].trim())) {
									isDeleted=false;
									break;
								}
							}
							if (isDeleted) {
								File image = new File(path, imgs[i].trim());
								if (image.exists()) {
									image.delete();
									System.out.println("file: deleted: "
											+ imgs[i].trim());
								} else
									System.out.println("file: NOT deleted: "
											+ imgs[i].trim());
							}

						}
					}
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(Bitmap... values) {
				// Only the first value is used because each publishProgress call passes a single
				// bitmap.
				imageListner.onImageRecieved(values[0]);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);

			}
		};

		task.execute(promoImagesArray);
	}

}
