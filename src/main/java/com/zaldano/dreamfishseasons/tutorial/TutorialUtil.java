/*
 * Tutorial helpers reached through one shared instance. They size and place overlay views over the
 * views they highlight, frame a view with a slightly larger glow, and turn escaped newline
 * sequences into real line breaks. The enum gives each tutorial action a numeric status.
 */
package com.zaldano.dreamfishseasons.tutorial;

import android.view.View;
import android.widget.RelativeLayout;

import com.zaldano.dreamfishseasons.common.GameUIManager;

import java.util.ArrayList;

public class TutorialUtil {
	
	public static enum kTutorialActionType {
        StoreDialogShown(1),
        ToolsSlideOutAnimationComplete(2),
        GreenSnapperListViewShown(3),
        StoreManagerShown(3),
        FishAddedToTank(4),
        BreedingControllerShown(5),
        GreenSnapperListViewAboutToBeShown(6),
        Invalid(-1);
        
        public int status =0;

        kTutorialActionType(int sts) {
           this.status = sts;
        }
        
    }
	
	 private static TutorialUtil tutorialUtil = null;
	   
	   private TutorialUtil(){
	   }
	   
	   /**
	    * Created on the first call and returned on every later call.
	    */
	   public static TutorialUtil getInstance(){
	      if(tutorialUtil == null){
	    	  tutorialUtil = new TutorialUtil();
	      }
	      return tutorialUtil;
	   }
	   
	   /**
	    * The overlay takes the original's size, with its on-screen position as left and top
	    * margins, so it lines up when its RelativeLayout parent starts at the screen origin; a
	    * view not yet laid out reports width and height 0.
	    */
	   public void setPositionAndSizeOfView(View overlayView,View originalView){
		   int width = originalView.getWidth();
		   int height = originalView.getHeight();
		   int[] position = new int[2];
		   originalView.getLocationOnScreen(position);
		   RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
		   lp.setMargins(position[0],position[1], 0, 0);
		   overlayView.setLayoutParams(lp);
	   }
	   
	   
	   public void setPositionAndSizeOfGlow(View overlayGlowView,View originalView){
		   int width = originalView.getWidth();
		   int height = originalView.getHeight();
		   int[] position = new int[2];
		   originalView.getLocationOnScreen(position);
		   float aspectRatio = GameUIManager.screenWidth/GameUIManager.screenHeight;
		   // Grows the frame by 22 and 17 units scaled by the aspect ratio and shifts it by 7 and
		   // 8, so the glow overhangs every side; with a ratio of 1, a 100 by 50 view gives a 122
		   // by 67 glow reaching 7 past the left edge, 15 past the right, 8 above and 9 below.
		   RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)((float)width+(22.0f * aspectRatio)), (int)((float)height+(17.0f * aspectRatio)));
		   lp.setMargins((int)((float)position[0] - (7.0f * aspectRatio)),(int)((float)position[1] - (8.0f * aspectRatio)), 0, 0);
		   overlayGlowView.setLayoutParams(lp);
	   }
	   
	   /**
	    * Pairs views by index: overlayViews must be at least as long as originalViews or get
	    * throws, and extra overlays are left untouched.
	    */
	   public void setPositionOfViews(ArrayList<View> overlayViews,ArrayList<View> originalViews){
		   for(int i =0;i<originalViews.size();i++){
			   View currentOriginalView = originalViews.get(i);
			   View currentOverlayView = overlayViews.get(i);
			   setPositionAndSizeOfView(currentOverlayView, currentOriginalView);
		   }
	   }
	   
	   /**
	    * The regex matches a literal backslash followed by n and replaces each match with a real
	    * line break.
	    */
	   public String handleNewLine(String text){
		   return text.replaceAll("\\\\n", "\n");
	   }
	
}
