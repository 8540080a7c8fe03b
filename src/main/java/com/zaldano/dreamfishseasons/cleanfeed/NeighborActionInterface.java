/*
 * Callbacks through which the neighbour requests report parsed neighbour lists, raw POST replies,
 * or failure.
 */
package com.zaldano.dreamfishseasons.cleanfeed;

public interface NeighborActionInterface {
    public void onGetSuccess(NeighborModel[] response);
    public void onPostSuccess(String response);
    public void onFailure();
}
