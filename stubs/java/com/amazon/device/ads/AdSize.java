// Stand-in for the Amazon Mobile Ads SDK: the banner sizes an AdLayout is made with.
package com.amazon.device.ads;

public enum AdSize {
	SIZE_300x50, SIZE_320x50, SIZE_600x90, SIZE_728x90
}
