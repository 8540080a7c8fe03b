/*
 * Builds a list of active ad networks from a remote configuration string and cycles through it
 * each time an ad area is set up. There are two lazily created singletons, one reading the
 * breeding lab key and one the general key. Each parses its configuration once, in the private
 * constructor. setupAllAds picks the next ad round-robin and builds an Amazon banner for it, and
 * destroyAds stops loading and empties that banner.
 */
package com.zaldano.dreamfishseasons.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdSize;
import com.dalrinor.gapi.common.GapiConfig;
import com.zaldano.amazonads.TFAmazonAdsManager;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.TapFishConstant;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.popup.store.StoreUIUtils;
import com.zaldano.dreamfishseasons.splash.ViewFlipperImageManager;
import com.zaldano.dreamfishseasons.tutorial.TutorialController;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class AdsManager extends AdsModel {

	private String currentAdName = null;
	/**
	 * Index of the last ad returned by getNextAd; -1 means none has been returned yet.
	 */
	private int currentAd = -1;
	private ArrayList<AdsModel> adsList = null;
	ViewFlipperImageManager advertisementFlipperManager = null;

	private AdLayout amazonAdView = null;
	private LinearLayout amazonAdViewLayout = null;
	private static AdsManager adsManager = null;
	private static AdsManager adsManagerBreed = null;
	boolean isBreedableLab = false;

	/**
	 * The configuration is parsed only on the first call, so later configuration changes are not
	 * picked up by this instance.
	 */
	public static AdsManager getInstance() {

		if (adsManager == null) {

			adsManager = new AdsManager(false);
		}

		return adsManager;
	}

	public static AdsManager getInstanceForBreed() {

		if (adsManagerBreed == null) {

			adsManagerBreed = new AdsManager(true);
		}

		return adsManagerBreed;
	}

	private AdsManager(boolean isBreedableLab) {

		this.isBreedableLab = isBreedableLab;
		loadCurrentAds(isBreedableLab);
	}

	public void setCurrentAdName(String AdName) {

		currentAdName = AdName;
	}

	public void setupAllAds(View view, TapFishConstant.PromoBannerType promoType) {

		try {

			// Ads appear only after the tutorial; before that the rotation index does not advance
			// either.
			if(TutorialController.getInstance().isTutorialComplete()) {

				AdsModel adsModel = getNextAd();

				if (adsModel != null) {

					String adName = adsModel.getAdName();
					Log.d("OptionMenu", "Loading Ads " + adName);
					setCurrentAdName(adName);

					// loadCurrentAds keeps only entries named "AmazonAd", so every ad returned
					// here takes this branch.
					if (adName.equals("AmazonAd")) {

						setupAmazonAdView(view);
					}
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	private void setupAmazonAdView(View view) {

		Context context = TapFishActivity.getContext();
		// getDimension returns pixels, and dividing by density gives the dp value used as a size
		// code. For example, 6px at density 2.0 gives 3, selecting 728x90. Any code other than 1
		// to 3 falls back to 300x50.
		int amazonAdSize = (int) (context.getResources().getDimension(R.dimen.amazonAdSize) / context.getResources().getDisplayMetrics().density);

		switch (amazonAdSize) {

			case 1:

				amazonAdView = new AdLayout(TapFishActivity.getActivity(), AdSize.SIZE_320x50);

				break;

			case 2:

				amazonAdView = new AdLayout(TapFishActivity.getActivity(), AdSize.SIZE_600x90);

				break;

			case 3:

				amazonAdView = new AdLayout(TapFishActivity.getActivity(), AdSize.SIZE_728x90);

				break;

			default:

				amazonAdView = new AdLayout(TapFishActivity.getActivity(), AdSize.SIZE_300x50);

				break;
		}


		amazonAdViewLayout = (LinearLayout) view.findViewById(R.id.amazonAdViewLayout);

		StoreUIUtils.setupAmazonAdView(view, amazonAdViewLayout, amazonAdView);

		StoreUIUtils.populateAdsOrUserMessages(amazonAdViewLayout, amazonAdView);
	}

	/**
	 * With a current ad name, the banner is torn down only when that name is not "AmazonAd" or the
	 * layout is already gone. Without a name, it is torn down only when both view and layout
	 * exist. Both fields are nulled afterwards.
	 */
	public void destroyAds() {

		if (currentAdName != null) {

			if (amazonAdView != null && (!currentAdName.equals("AmazonAd") || amazonAdViewLayout == null)) {

				Log.d("AdsManager", "Destroy Amazon Ads");

				TFAmazonAdsManager.getInstance().stopLoadingAds();

				if (amazonAdView != null) {

					amazonAdView.removeAllViews();
				}

				if (amazonAdViewLayout != null) {

					amazonAdViewLayout.removeAllViews();
				}

				amazonAdViewLayout = null;
				amazonAdView = null;
			}
		} else {

			if (amazonAdView != null && amazonAdViewLayout != null) {

				Log.d("AdsManager", "Destroy Amazon Ads");

				TFAmazonAdsManager.getInstance().stopLoadingAds();

				if (amazonAdView != null) {

					amazonAdView.removeAllViews();
				}

				if (amazonAdViewLayout != null) {

					amazonAdViewLayout.removeAllViews();
				}

				amazonAdViewLayout = null;
				amazonAdView = null;
			}
		}
	}

	private void loadCurrentAds(boolean isBreedLab) {

		adsList = new ArrayList<AdsModel>();

		try {

			AdsModel adsModel = null;
			int isActive = 0;
			String adsConfiguration;

			if(isBreedLab) {

				adsConfiguration = GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("ads_configuration_breed");

			} else {

				adsConfiguration = GapiConfig.getInstance().responseObject.getCustomAttributesMap().get("ads_configuration");
			}

			Log.d("AdsManager", "adsConfiguration:"+adsConfiguration);

			String tag = "data";
			// The configuration must be JSON with a "data" entry mapping ad names to flags. The
			// value is read as a string and reparsed, so the text of a nested object also works.
			JSONObject adJsonObject =  new JSONObject(adsConfiguration);

			if (adJsonObject != null && adJsonObject.has(tag)) {

				JSONObject data = new JSONObject(adJsonObject.getString(tag));

				for(Iterator iterator = data.keys(); iterator.hasNext();) {

					Object element = iterator.next();
					if (element != null) {

						String adName = element.toString();

						if (data.has(adName)) {

							// A flag parsing to 1 marks the ad active; any other value marks it
							// inactive.
							isActive = TapFishUtil.parseInt(data.getString(adName));
						}

						adsModel = new AdsModel();
						adsModel.setAdsToActive(isActive == 1);
						adsModel.setAdName(adName);
					}

					// For example, {"AmazonAd":"1","Other":"1"} keeps only the AmazonAd entry.
					if (adsModel != null && adsModel.isAdActive() && checkIsValidAd(adsModel.getAdName())) {

						adsList.add(adsModel);
					}

					adsModel = null;
				}
			}


		} catch (Exception e) {

			// A parse failure keeps whatever entries were added before it, possibly none.
			e.printStackTrace();
		}
	}

	private boolean checkIsValidAd(String adName) {

		return adName.equals("AmazonAd");
	}

	private AdsModel getNextAd() {

		try {

			if(adsList != null && adsList.size() > 0) {

				// Round-robin: with three ads, successive calls return indices 0, 1, 2, 0, and so
				// on.
				if (currentAd == -1 || currentAd == adsList.size() - 1) {

					currentAd = 0;

					return adsList.get(currentAd);

				} else {

					currentAd = currentAd + 1;

					return adsList.get(currentAd);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		// Returns null when the list is null or empty.
		return null;
	}
}
