// Stand-in for the Amazon Mobile Ads SDK: the properties of a loaded ad (no ad ever loads here, so it carries nothing).
package com.amazon.device.ads;

public class AdProperties {
}
