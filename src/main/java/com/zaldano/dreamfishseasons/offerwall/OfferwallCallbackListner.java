/*
 * Handles the server reply to an offer-wall poll. It parses the XML and reads up to two currency
 * entries as running totals. It compares those totals with the ones already credited in
 * UserManager, credits only the difference, saves the user and shows OfferWallPopUp with the
 * amounts. Errors and cancellations have empty handlers, so a failed poll credits nothing.
 */
package com.zaldano.dreamfishseasons.offerwall;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.dalrinor.gapi.common.parserUtil.XMLParser;
import com.dalrinor.gapi.common.parserUtil.XMLParserUtil;
import com.dalrinor.gapi.common.util.Constants;
import com.dalrinor.gapi.common.webfetcher.WebFetcher;
import com.dalrinor.gapi.common.webfetcher.WebFetcherInterface;
import com.zaldano.dreamfishseasons.LoadingWindow;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.user.UserManager;

import java.io.InputStream;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OfferwallCallbackListner implements WebFetcherInterface {

	@Override
	public void onError(WebFetcher currWebFetcher, Constants.StatusType errorType,
			String errorDesc) {

	}

	@Override
	public void onSuccess(WebFetcher currWebFetcher, InputStream inputStream) {
		// The reply is dropped while the neighbor view or the loading window is showing.
		// OfferwallManager makes the same checks before sending, but either view may have opened
		// while the request was in flight.
		if (SocialManager.getInstance().neighborShowing == false && LoadingWindow.getInstance().isShowing() == false) {

			if(inputStream != null)
			{
				try {
					XMLParser parser = new XMLParser(inputStream);
					// The stream is closed once the parser has been built from it, and only the
					// parsed document is read afterwards.
					inputStream.close();
					if (parser.getDocument() == null) {
						return;
					}

					if (parser.getDocument().getDocumentElement() == null) {
						return;
					}
					
					Element root = parser.getDocument().getDocumentElement();
					NodeList curritemNLst = root.getElementsByTagName("currency");
					if (curritemNLst != null) {
						Element storeElement = null;

						// Only the first two currency elements are read. If both name the same
						// currency, the second value overwrites the first.
						storeElement = (Element) curritemNLst.item(0);
						long serverOfferBucks =0;
						long serverOfferCoins =0;
						if (storeElement != null) {
							if (XMLParserUtil.getStrValue(storeElement, "currency").equals("bucks")) {
								serverOfferBucks = TapFishUtil.parseLong(XMLParserUtil.getStrValue(storeElement, "value"));
							}
							
							else if(XMLParserUtil.getStrValue(storeElement, "currency").equals("coins"))
							{
								serverOfferCoins = TapFishUtil.parseLong(XMLParserUtil.getStrValue(storeElement, "value"));								
							}
						}

						storeElement = (Element) curritemNLst.item(1);
						if (storeElement != null) {
							if (XMLParserUtil.getStrValue(storeElement, "currency").equals("bucks")) {
								serverOfferBucks = TapFishUtil.parseLong(XMLParserUtil.getStrValue(storeElement, "value"));
							}
							
							else if(XMLParserUtil.getStrValue(storeElement, "currency").equals("coins"))
							{
								serverOfferCoins = TapFishUtil.parseLong(XMLParserUtil.getStrValue(storeElement, "value"));								
							}
						}
						boolean getValueFlag = false;
						long bucks = 0;
						long coins = 0;
						// Server values are running totals, so only the excess is credited. For
						// example, a server total of 150 bucks against 100 already recorded adds
						// 50 bucks and records 150; a repeated reply of 150 then adds nothing.
						if (serverOfferBucks > UserManager.getInstance().userCompletedOffersBucks) {
							getValueFlag = true;
							bucks = serverOfferBucks-UserManager.getInstance().userCompletedOffersBucks;
							UserManager.getInstance().gameBucks +=bucks;
							UserManager.getInstance().userCompletedOffersBucks = serverOfferBucks;
							UserManager.getInstance().updateGameBucks();
						}
						
						if (serverOfferCoins > UserManager.getInstance().userCompletedOffersCoins) {
							getValueFlag = true;
							coins = serverOfferCoins-UserManager.getInstance().userCompletedOffersCoins;
							UserManager.getInstance().gameCoins +=coins;
							UserManager.getInstance().userCompletedOffersCoins= serverOfferCoins;
							UserManager.getInstance().updateGameCoins();
						}

						// At least one amount is positive here, so the popup always names a
						// reward. The user is saved after both balances have been updated.
						if (getValueFlag) {
							new OfferWallPopUp().show(bucks, coins);
							UserManager.getInstance().updateUser();
						}
					}
				} catch (Exception e) {
					GapiLog.e("OfferwallCallbackListner",e);
				}
			}
		}

	}

	@Override
	public void onCancel(WebFetcher currWebFetcher) {

	}

}
