/*
 * Describes one event reward or collectible as a type, an id, a points value, a special flag and a
 * value. The value is a StoreVirtualItem for ITEM and a String for every other type. The two
 * bitmap methods map the type to a texture through the TextureManager singleton, one in normal and
 * one in greyed-out form. doBitmapsExist checks whether an item's required texture variants are
 * present. Collectible and CollectibleItem extend it by copying these fields from an existing
 * artifact.
 */
package com.zaldano.dreamfishseasons.event.model;

import android.graphics.Bitmap;

import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;

public class Artifact
{
	private String artifactId = null ;
	/**
	 * StoreVirtualItem when type is ITEM, otherwise a String; setValue does not check this, but
	 * the bitmap and resource methods cast it according to type.
	 */
	private Object value = null  ;
	private Types  type = null ;
	private int points = 0 ;
	private boolean isSpecialItem = false ;
	
	/**
	 * The casts enforce the value's kind by type: an ITEM with a non-StoreVirtualItem value, or
	 * another type with a non-String value, throws ClassCastException, while null passes either
	 * cast. A null type is accepted here but makes the switch in the bitmap methods throw
	 * NullPointerException.
	 */
	public Artifact ( String artifactId , Object value , Types type , int points  , boolean isSpecial )
	{
		if ( type == Types.ITEM )
			this.value = (StoreVirtualItem)value ;
		else
			this.value = (String)value ;
		
		isSpecialItem = isSpecial ;
		
		this.artifactId = artifactId ;
		this.points = points ;
		this.type = type ;
	}

	/**
	 * Mirrors getArtifactBitmap case for case but asks for the greyed-out texture, so a texture
	 * change in one method needs the same change in the other.
	 */
	public Bitmap getArtifactBitmapGreyOut ( )
	{
		Bitmap bmp = null ;
		switch ( type )
		{
		// Local items are looked up from the item itself with the store argument, while others
		// load thumb.png under the item's thumbnail path. An ITEM with a null value falls back to
		// the icon texture.
		case ITEM	:
							if ( value != null )
							{
								if ( ((StoreVirtualItem )value).isLocal ( ) )
									bmp = TextureManager.getInstance ( ).getBitmapGreyOut ( ((StoreVirtualItem )value) , "store" ) ;
								else
									bmp = TextureManager.getInstance ( ).getBitmapGreyOut ( ((StoreVirtualItem )value).getThumbnailPath ( ) + "/thumb.png" ) ;
							}
							else
								bmp = TextureManager.getInstance ( ).getBitmapGreyOut ( "icon" ) ;
							break ;
		case COINS	:
							bmp = TextureManager.getInstance ( ).getBitmapGreyOut ( "coin" ) ;
							break ;
		case BUCKS 	:
							bmp = TextureManager.getInstance ( ).getBitmapGreyOut ( "bucks" ) ;
							break ;
		case POINTS :
							bmp = TextureManager.getInstance ( ).getBitmapGreyOut ( "reward_event_points_1" ) ;
							break ;
		case XP		:
							bmp = TextureManager.getInstance ( ).getBitmapGreyOut ( "reward_xp" ) ;
							break ;
		case SONAR:
							bmp = TextureManager.getInstance ( ).getBitmapGreyOut ( "deepdive_sonar" ) ;
							break ;
		default		:
									bmp = TextureManager.getInstance ( ).getBitmapGreyOut ( "icon" ) ;
									break ;
		}
		
		return bmp ;
	}/////////////////////////////////////////////////////////////// getArtifactBitmapGreyOut //////////////////////////////////////////////////////////////
	
	
	public Bitmap getArtifactBitmap ( )
	{
		Bitmap bmp = null ;
		switch ( type )
		{
		case ITEM	:
							if ( value != null )
							{
								if ( ((StoreVirtualItem )value).isLocal ( ) )
									bmp = TextureManager.getInstance ( ).getBitmap ( ((StoreVirtualItem )value) , "store" ) ;
								else
									bmp = TextureManager.getInstance ( ).getBitmap ( ((StoreVirtualItem )value).getThumbnailPath ( ) + "/thumb.png" ) ;
							}
							else
								bmp = TextureManager.getInstance ( ).getBitmap ( "icon" ) ;
							break ;
		case COINS	:
							bmp = TextureManager.getInstance ( ).getBitmap ( "coin" ) ;
							break ;
		case BUCKS 	:
							bmp = TextureManager.getInstance ( ).getBitmap ( "bucks" ) ;
							break ;
		case POINTS :
							bmp = TextureManager.getInstance ( ).getBitmap ( "reward_event_points_1" ) ;
							break ;
		case XP		:
							bmp = TextureManager.getInstance ( ).getBitmap ( "reward_xp" ) ;
							break ;
		case SONAR:
									bmp = TextureManager.getInstance ( ).getBitmap ( "deepdive_sonar" ) ;
									break ;
		default		:
									bmp = TextureManager.getInstance ( ).getBitmap ( "icon" ) ;
									break ;
		}
		
		return bmp ;
	}/////////////////////////////////////////////////////////////// getArtifactBitmap //////////////////////////////////////////////////////////////
	
	public String getArtifactId ( )
	{
		return artifactId;
	}
	public void setArtifactId ( String artifactId )
	{
		this.artifactId = artifactId;
	}
	public Object getValue ( )
	{
		return value;
	}
	public void setValue ( Object value )
	{
		this.value = value;
	}
	public Types getType ( )
	{
		return type;
	}
	public void setType ( Types type )
	{
		this.type = type;
	}
 
	/**
	 * Each constant carries a lower-case string in value. ArtifactFactory resolves types by
	 * constant name with valueOf, not by these strings, so POINTS is reached from points in any
	 * letter case.
	 */
	public static enum Types
	{
		ITEM ( "item" ) , COINS ( "coins" ) , BUCKS ("bucks" ) , POINTS ("points" ) , XP( "xps" ),SONAR ("sonar");
		
		public String value = "" ;
		Types ( String typeStr )  
		{
			this.value = typeStr ;
		}
	};
	
	/**
	 * Passes the same value reference to the new object rather than copying the item. It always
	 * builds a plain Artifact, so cloning a Collectible or CollectibleItem drops their extra
	 * fields.
	 */
	public Artifact clone ()
	{
		return new Artifact(artifactId , value ,type ,points , isSpecialItem ) ;
	}

	public int getPoints ( )
	{
		return points;
	}

	public void setPoints ( int points )
	{
		this.points = points;
	}

	public boolean isSpecialItem ( )
	{
		return isSpecialItem;
	}

	public void setSpecialItem ( boolean isSpecialItem )
	{
		this.isSpecialItem = isSpecialItem;
	}

	/**
	 * Only ITEM artifacts are checked; every other type reports true.
	 */
	public boolean doBitmapsExist ( )
	{
		boolean returnValue = true ;
		if ( type == Types.ITEM )
		{
			StoreVirtualItem virtualItem = (StoreVirtualItem)value ;
			returnValue  = doesAllResourcesExists ( virtualItem ) ;
		}
		
		return returnValue ;
	}

	/**
	 * Picks the texture variants to require from the item's store name, ignoring case. A null
	 * item, or a store name outside the five listed, gives false. For example a Fish Eggs item
	 * needs variants 1, 2, 3 and selected, while a Backgrounds item needs only default.
	 */
	private boolean doesAllResourcesExists ( StoreVirtualItem virtualItem )
	{
		boolean allResourcesExist= false ;
		if ( virtualItem != null )
		{
			if ( virtualItem.getStoreName ( ).equalsIgnoreCase ( "Fish Eggs" ) )
				allResourcesExist = TextureManager.getInstance ( ).isAllBitmapsExists ( virtualItem , "1" , "2" , "3" , "selected" ) ;
			else if ( virtualItem.getStoreName ( ).equalsIgnoreCase ( "Food Bricks" ) )
				allResourcesExist = TextureManager.getInstance ( ).isAllBitmapsExists ( virtualItem , "2" , "selected" ) ;
			else if ( virtualItem.getStoreName ( ).equalsIgnoreCase ( "Decorations" ) )
				allResourcesExist = TextureManager.getInstance ( ).isAllBitmapsExists ( virtualItem , "2" , "selected" ) ;
			else if ( virtualItem.getStoreName ( ).equalsIgnoreCase ( "Plant" ) )
				allResourcesExist =TextureManager.getInstance ( ).isAllBitmapsExists ( virtualItem , "2" , "selected" ) ;
			else if ( virtualItem.getStoreName ( ).equalsIgnoreCase ( "Backgrounds" ) )
				allResourcesExist = TextureManager.getInstance ( ).isAllBitmapsExists ( virtualItem , "default" ) ;
		}
		
		return allResourcesExist ;
	}
}
