/*
 * Keeps one shared instance that tracks which popups are on screen, keyed by popup class name.
 * show builds a popup with the class's no-argument constructor, finds a public method named show
 * whose parameter count matches the arguments, calls it by reflection, and records the popup only
 * if that call returned without throwing. hide calls the recorded popup's hide and forgets it. The
 * public boolean flags are plain fields; nothing in this class changes them.
 */
package com.zaldano.dreamfishseasons.common;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.dreamfishseasons.popup.TapFishPopUp;

import java.lang.reflect.Method;
import java.util.HashMap;

public class PopUpManager {
	private static PopUpManager popupManager = null;
	/**
	 * An entry here makes isShowing true, so a second show of the same class is ignored.
	 */
	private HashMap<String , TapFishPopUp> popupsCurrentlyShowing = new HashMap<String,TapFishPopUp>();
	public boolean isMenuManagerShowing = false;
	public boolean isDetailPopupShowing = false;
	public boolean isFishPopupShowing = false;
	public boolean isFoodBrickPopupShowing = false;
	public boolean isDialogManagerShowing = false;
	public boolean isBucksManagerShowing = false;
	public boolean isFishTrophyPopupShowing = false;
	public boolean isPannelManagerShowing = false;
	public boolean isReviveFishPopupShowing = false;
	public boolean isNeighborPopupShowing = false;
	public boolean isInputDialogPopupShowing = false;
	public boolean isFishTrainingPopupShowing = false;
	public boolean isInfoDialogShowing = false;
	public boolean isWelocmePopShowing = false;
	public boolean isPopupOpened = false;
	
	private PopUpManager() {
	}

	public static PopUpManager getInstance(){
		if(popupManager == null)
			popupManager = new PopUpManager();
		
		return popupManager;
	}
	

	/*
	 * Creates a new instance of the popup class and calls its matching show() method
	 * through reflection; does nothing if a popup of that class is already showing.
	 */
	public void show(Class<?> classObj, Object...class_params) {
		if(isShowing(classObj)){
			return;
		}
		try{
			// newInstance needs an accessible no-argument constructor; if it throws, or the object
			// is not a TapFishPopUp, the error is logged and nothing is recorded.
			TapFishPopUp  newPopUpInstance = (TapFishPopUp) classObj.newInstance();
			boolean wasPopupSuccessfullyShown = relayShowRequest(classObj, newPopUpInstance, class_params);

			if(wasPopupSuccessfullyShown)
				popupsCurrentlyShowing.put(classObj.getName(), newPopUpInstance);

		}catch(Exception ex){
			GapiLog.e(getClass().getName(), ex);
		}
	}

	private boolean relayShowRequest( Class<?> classObj, TapFishPopUp newPopUpInstance, Object[] poupParams )
	{
		boolean wasPopupSuccessfullyShown = false;
		
		Method [ ] methodArray = classObj.getMethods();
		for( Method method : methodArray ) 
		{
			boolean isMethod_show = method.getName().equalsIgnoreCase( "show" );
			// show(X.class) with no extra arguments passes an empty array, not null, so a
			// zero-parameter show matches through the count check below; this null case applies
			// only when null is passed explicitly.
			boolean isMethod_with_noparams = poupParams==null && method.getParameterTypes().length==0 ? true : false;
			boolean isMethod_with_allparams = poupParams!= null && method.getParameterTypes().length == poupParams.length ? true : false;
			
			// Only the parameter count is compared, not the types; a candidate whose types do not
			// fit throws on invoke, is logged, and the loop moves on to the next method named
			// show.
			if( isMethod_show &&  ( isMethod_with_noparams || isMethod_with_allparams ) ) 
			{
				try
				{
					method.invoke( newPopUpInstance, poupParams );
					wasPopupSuccessfullyShown = true;
					break;
				}
				catch( Exception ex ) 
				{
					GapiLog.e( getClass( ).getName( ), ex );
					wasPopupSuccessfullyShown = false;
				}
			}
		}
		
		
		if( wasPopupSuccessfullyShown == false )
			GapiLog.i( "PopUpManager", "For PopUp: " + classObj.getName( ) + ", show() method with the right parameters not found" );
		
		
		return wasPopupSuccessfullyShown;
	}
	
	public boolean isShowing(Class<?> popupType){
		return popupsCurrentlyShowing.get(popupType.getName()) != null;
	}
	
	/**
	 * Forgets the entry without calling hide on the popup.
	 */
	public void removeFromMap(Class<?> popupType){
		popupsCurrentlyShowing.remove(popupType.getName());
	}
	public void hide(Class<?> popupType){
		TapFishPopUp popup = popupsCurrentlyShowing.get(popupType.getName());
		if(popup != null){
			popup.hide();
			removeFromMap(popupType);
		}
	}
	
	/**
	 * Drops the singleton, so the next getInstance starts with an empty map and all flags false.
	 */
	public static void destroyAllObjects(){
		popupManager = null;
	}
}
