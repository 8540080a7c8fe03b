/*
 * Builds an Artifact from string fields. An item value is turned into its StoreVirtualItem, and
 * every other value is passed through as a String.
 */
package com.zaldano.dreamfishseasons.event.model;

import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;

import java.util.StringTokenizer;

public class ArtifactFactory
{
	public Artifact createArtifact ( String id , String type , String value , int points  , boolean isSpecial )
	{
		Object artifactValue = null ;
		// Item values must hold at least three underscore-separated numbers, as in 3_4_7. Extra
		// tokens are ignored, fewer throw NoSuchElementException, and non-numbers or values
		// outside the short range throw NumberFormatException from toVirtualItem.
		if ( type.equalsIgnoreCase ( "item" ) )
		{
			StringTokenizer tokenizer = new StringTokenizer ( value ) ;
			String storeId = tokenizer.nextToken ( "_" ) ;	
			String catId = tokenizer.nextToken ( "_" ) ;
			String itemId = tokenizer.nextToken ( "_" ) ; 
			artifactValue = toVirtualItem ( storeId , catId , itemId ) ;
		}
		else
			artifactValue = value ;
		
		// The type string must match a constant name ignoring case, such as coins for COINS;
		// anything else throws IllegalArgumentException.
		return new Artifact ( id , artifactValue , Artifact.Types.valueOf ( type.toUpperCase ( ) ) , points , isSpecial ) ;
	}
	
	private StoreVirtualItem toVirtualItem ( String storeId ,String  catId , String itemId  )
	{
		Short virtualItemStoreId = Short.parseShort ( storeId ) ;
		Short virtualItemCatId = Short.parseShort  ( catId ) ;
		Short virtualItemId = Short.parseShort ( itemId ) ;
		return TapFishUtil.getVirtualItem ( virtualItemStoreId , virtualItemCatId , virtualItemId , true ) ;
	}
}
