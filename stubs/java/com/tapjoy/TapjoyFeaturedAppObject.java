// Stand-in for the Tapjoy SDK: the data of a featured-app offer (this stand-in never fetches one).
package com.tapjoy;

public class TapjoyFeaturedAppObject {

	public String name;
	public String cost;
	public int amount;
	public String iconURL;
	public String redirectURL;
	public String storeID;
}
