package com.zaldano.dreamfishseasons.event.model;

import com.dalrinor.gapi.common.logger.GapiLog;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;

/**
 * Breed result whose fishId is a "store,cat,object" string naming the offspring.
 */
public class EventBreedResult {
	          
	/**
	 * This variable contains fishid value as per system defined items
	 * After being parsed it is used to resolve BRED OFFSPRING virtual item
	 */
	private String fishId;
	private String fishResultCount; 	

/**objectvariables used after parsing the fish id from the system defined data.
 *  As foreseen, store id + cat id + object id is used to resolve and (get/fetch) the virtual item*/
private int mObjectId ;
private int mCatId ;
private int mStoreId ; 
private StoreVirtualItem mBredOffspring;


 public int getObjectId () 	
							{
							return mObjectId ; 
							}


 public int getCatId () 	
 			 {
 			 return mCatId; 
 			} 


 public int getStoreId () 	
 						{
 						return mStoreId ; 	
 						}

 public StoreVirtualItem getBredOffspringVirtualItem () 	
 						{
 						return mBredOffspring ; 	
 						}




 /**
  * Same parsing as EventAttractionItem. For example, "3,7,12" gives store 3, cat 7, object 12.
  * Errors are logged, and fields not yet parsed keep earlier values, 0 at first.
  */
 private void resolveIds () 	
							{
							try {

								String [] ids = TapFishUtil.getSplitedStringwithDelimeter ( fishId 
											  , "," 
											  ) ;

								mStoreId 	= Integer.parseInt ( ids [ 0 ] ) ;
								mCatId 			= Integer.parseInt ( ids [ 1 ] ) ;
								mObjectId 	= Integer.parseInt ( ids [ 2 ] ) ;

								} 
			 			 	catch ( Exception e )

			 			 		{
			 			 		GapiLog.e ( "EventBreedResultData" , e ) ;	
			 			 		}	
							}


 /**
  * fishId must be set first. Ids are narrowed to short. Unlike EventAttractionItem, this passes
  * true as the fourth argument, as ArtifactFactory does. The result is null until this runs.
  */
 public void evaluateVirtualItem ()
 							{
							 resolveIds ( ) ;

							 mBredOffspring = TapFishUtil.getVirtualItem ( (short) mStoreId
										 									 , ( short ) 	mCatId
										 									 , ( short ) 	mObjectId
										 									 , true
										 									) ;
 							}


	public String getFishId() {
		return fishId;
	}
	
	public void setFishId(String fishId) {
		this.fishId = fishId ;
	}

	public String getFishResultCount() {
		return fishResultCount;
	}

	public void setFishResultCount(String fishResultCount) {
		this.fishResultCount = fishResultCount;
	}

}
