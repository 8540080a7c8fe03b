/*
 * Marker annotation without members; ViewFactory queries view classes for it.
 */
package com.zaldano.dreamfishseasons.common.util;

public @interface SquareScalable {

}
