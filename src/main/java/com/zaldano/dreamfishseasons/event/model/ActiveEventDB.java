/*
 * Holds one event's stored state as plain fields with accessors. It also keeps a list of unclaimed
 * reward keys as strings, packed to and from one semicolon-separated string. Rewards enter the
 * list through the add methods and leave it through remove or clear.
 * getEventUnclaimedRewardsString and setEventUnclaimedRewards convert between the list and its
 * packed form, so a string written by one can be read back by the other. The list starts null and
 * is created lazily by the add methods, the list getter and the string setter.
 */
package com.zaldano.dreamfishseasons.event.model;

import com.zaldano.bean.StoreVirtualItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

public class ActiveEventDB {

  private String             eventName                     = null ;
  private int                eventVersion                  = 0 ; 
  private int                eventInstance                 = 0 ; 
  private int                eventStatusOfRefundedItems     = 0 ;  
  private String             eventRewards                  = null ; 
  private String             leaderBoardVersion              = null; 
  private int                primaryKey                    = 0 ;
  private long               endTime                       = 0;
  private long               giftsDelayTime                = 0;
  private short              tierRewardVersion              = 0;
  private String             eventSpecificData             = null;
  private int                isActive                      = 0 ;
  /**
   * Null until the first add, list get or string set; the remove, clear and string methods treat
   * null like an empty list.
   */
  private ArrayList<String>  eventUnclaimedRewards          = null;
  
  public String getEventName ( )
  {
    return eventName;
  }
  public void setEventName ( String eventName )
  {
    this.eventName = eventName;
  }
  public int getEventVersion ( )
  {
    return eventVersion;
  }
  public void setEventVersion ( int eventVersion )
  {
    this.eventVersion = eventVersion;
  }
  
  public int getEventInstance ( )
  {
    return eventInstance;
  }
  public void setEventInstance ( int eventInstance )
  {
    this.eventInstance = eventInstance;
  }
  public int getEventStatusOfRefundedItems ( )
  {
    return eventStatusOfRefundedItems;
  }
  public void setEventStatusOfRefundedItems ( int eventStatus )
  {
    this.eventStatusOfRefundedItems = eventStatus;
  }
  public String getEventRewards ( )
  {
    return eventRewards;
  }
  public void setEventRewards ( String eventRewards )
  {
    this.eventRewards = eventRewards;
  }
  public String getLeaderBoardVersion ( )
  {
    return leaderBoardVersion;
  }
  public void setLeaderBoardVersion ( String leaderBoardVersion )
  {
    this.leaderBoardVersion = leaderBoardVersion;
  }
  public int getPrimaryKey ( )
  {
    return primaryKey;
  }
  public void setPrimaryKey ( int primaryKey )
  {
    this.primaryKey = primaryKey;
  }
  
  public long getEndTime ( )
  {
    return endTime;
  }
  public void setEndTime ( long endTime )
  {
    this.endTime = endTime;
  }
  public long getGiftsDelayTime ( )
  {
    return giftsDelayTime;
  }
  public void setGiftsDelayTime ( long giftsDelayTime )
  {
    this.giftsDelayTime = giftsDelayTime;
  }
  /**
   * This pair and getTierRewardVersion/setTierRewardVersion read and write the same
   * tierRewardVersion field, so a value set through either pair is seen by both.
   */
  public short getRewardTierVersion ( )
  {
    return tierRewardVersion;
  }
  public void setRewardTierVersion ( short tierVersion )
  {
    this.tierRewardVersion = tierVersion;
  }
  public short getTierRewardVersion ( )
  {
    return tierRewardVersion;
  }
  public void setTierRewardVersion ( short tierRewardVersion )
  {
    this.tierRewardVersion = tierRewardVersion;
  }
  public String getEventSpecificData ( )
  {
    return eventSpecificData;
  }
  public void setEventSpecificData ( String eventSpecificData )
  {
    this.eventSpecificData = eventSpecificData;
  }
  
  /**
   * Keys an item as store id, category id and item id joined by underscores plus an _item suffix;
   * for example store 3, category 4, item 7 gives 3_4_7_item. A key already in the list is added
   * again, not skipped.
   */
  public void addUnclaimedReward ( StoreVirtualItem vi ) 
  {
    if ( eventUnclaimedRewards == null )
    {
      eventUnclaimedRewards = new ArrayList <String>();
    }
    String itemId = vi.getStoreVisibleId ( ) + "_" + vi.getCategorVisibleId ( ) + "_" + vi.getVirtualItemId ( ) + "_item";
    eventUnclaimedRewards.add ( itemId );
  }
  
  /**
   * Builds the same key as addUnclaimedReward and removes only its first occurrence; a key not in
   * the list, or a null or empty list, leaves everything unchanged.
   */
  public void removeUnclaimedReward ( StoreVirtualItem vi )
  {
    if ( eventUnclaimedRewards != null && eventUnclaimedRewards.size ( ) != 0 )
    {
      String itemId = vi.getStoreVisibleId ( ) + "_" + vi.getCategorVisibleId ( ) + "_" + vi.getVirtualItemId ( ) + "_item";
      eventUnclaimedRewards.remove ( itemId );
    }
  }
  
  /**
   * Keys any reward as item and type joined by one underscore, such as 12 and coins giving
   * 12_coins; item 3_4_7 with type item gives the same key as the StoreVirtualItem form above.
   */
  public void addUnclaimedReward ( String item , String type )
  {
    if ( eventUnclaimedRewards == null )
    {
      eventUnclaimedRewards = new ArrayList <String>();
    }
    String itemId = item + "_" + type ;
    eventUnclaimedRewards.add ( itemId );
  }
  
  public void clearUnclaimedReward ( )
  {
    if ( eventUnclaimedRewards != null )
    {
      eventUnclaimedRewards.clear ( );
    }
  }
  
  /**
   * Removes only the first matching key, so a reward added twice needs two removes.
   */
  public void removeUnclaimedReward ( String item , String type )
  {
    if ( eventUnclaimedRewards != null && eventUnclaimedRewards.size ( ) != 0 )
    {
      String itemId = item + "_" + type ;
      eventUnclaimedRewards.remove ( itemId );
    }
  }
  
  /**
   * Each key is followed by a semicolon, including the last, so keys a and b give a;b; while a
   * null or empty list gives an empty string.
   */
  public String getEventUnclaimedRewardsString ( )
  {
    if ( eventUnclaimedRewards != null )
    {
      String item = null ;
      StringBuilder unclaimedRewardsString = new StringBuilder( 100 ) ;
      Iterator <String> it = eventUnclaimedRewards.iterator ( ) ;
      while ( it.hasNext ( ) )
      {
        item = it.next ( ) ;
        unclaimedRewardsString.append ( item + ";" ) ;
      }
      return unclaimedRewardsString.toString ( );
    }
    
    return "";
  }
  
  /**
   * Returns the live list, not a copy, so changes made through it change this object's state.
   */
  public ArrayList <String> getEventUnclaimedRewards ( )
  {
    if ( eventUnclaimedRewards == null )
    {
      eventUnclaimedRewards = new ArrayList <String>() ;
    }
    return eventUnclaimedRewards;
  }
  
  /**
   * Always replaces the list with a new one. StringTokenizer skips empty tokens, so the trailing
   * semicolon and doubled separators add no blank keys, and a null or empty string leaves an empty
   * list.
   */
  public void setEventUnclaimedRewards ( String unclaimedRewardsString )
  {
    eventUnclaimedRewards = new  ArrayList <String>();
    if ( unclaimedRewardsString != null && !unclaimedRewardsString.equals("") )
    {
      StringTokenizer tokens = new StringTokenizer ( unclaimedRewardsString , ";");
      while ( tokens.hasMoreTokens ( ) )
      {
        eventUnclaimedRewards.add ( tokens.nextToken ( ) );
      }
    }
  }
  public int getIsActive ( )
  {
    return isActive;
  }
  public void setIsActive ( int isActive )
  {
    this.isActive = isActive;
  }
}
