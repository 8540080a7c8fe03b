/*
 * Counts references to store-item bitmaps so that a texture is released only when its last user
 * lets go. getBitmap increments the count under a key built from the store, category and item
 * visible ids, then delegates loading to the shared TextureManager. unRegisterBitmap decrements
 * the count and, once it reaches zero, removes the key and unregisters the bitmap. All three
 * operations lock on the single instance, and clearBitmapRef drops every count without
 * unregistering any bitmap.
 */
package com.zaldano.dreamfishseasons.common.util;

import android.graphics.Bitmap;

import com.dalrinor.gapi.gamestore.models.StoreItemModel;
import com.dalrinor.gapi.texture.TextureManager;

import java.util.HashMap;

public class TextureManagerWithRefPull {

    private static  TextureManagerWithRefPull instance;
    private HashMap<String,Short> refCountMap=new HashMap<String,Short>();

    private  TextureManagerWithRefPull(){

    }

    public static  TextureManagerWithRefPull getInstance() {
        if (instance == null) {
            instance = new  TextureManagerWithRefPull();
        }
        return instance;
    }

    public  Bitmap getBitmap(StoreItemModel  vItem , String resource){
        synchronized (this) {
            // The key joins the three ids with underscores, e.g. ids S1, C2 and I3 give
            // "S1_C2_I3".
            String key = vItem.getStoreVisibleId()+"_"+vItem.getCategorVisibleId()+"_"+vItem.getVisible_id();

            Short preCount = refCountMap.get(key);
            Short newCount =1;
            if(preCount!=null){
                // Counts are shorts, so the increment is cast back and would wrap past 32767.
                newCount =(short)( preCount+1);

            }
            refCountMap.put(key, newCount);
            
            return TextureManager.getInstance().getBitmap( vItem , resource);
        }
    }

    public void unRegisterBitmap(StoreItemModel  vItem ,String resouces, Bitmap bitmap){
        synchronized (this) {
            String key =  vItem.getStoreVisibleId()+"_"+vItem.getCategorVisibleId()+"_"+vItem.getVisible_id();
            Short preCount = refCountMap.get(key);
            // Keys that were never counted are ignored, and their bitmap is not unregistered.
            if(preCount!=null){
                Short newCount =(short) ( preCount-1);
                if(newCount>0){
                    refCountMap.put(key, newCount);
                }else{
                    // last reference released: free the texture
                    refCountMap.remove(key);
                    TextureManager.getInstance().unRegisterBitmap(bitmap);
                }
            }
        }
    }
    public void clearBitmapRef()
    {
        synchronized (this) {
            if(refCountMap!=null)
                refCountMap.clear();
        }
    }
    
}
