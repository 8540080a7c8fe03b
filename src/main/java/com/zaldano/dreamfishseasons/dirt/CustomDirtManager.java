/*
 * Places three 180x180 fog images around a given point on the dirt layer it inherits. Each view is
 * built on the calling thread and attached on the UI thread, and is skipped if it is already
 * attached.
 */
package com.zaldano.dreamfishseasons.dirt;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.texture.TextureManager;

public class CustomDirtManager extends DirtManager
{
	
	
	public void showFog(int parentX, int parentY)
	{
		// Offsets are paired by index, so image i sits at (parentX+xCord[i], parentY+yCord[i]);
		// for example, the second image sits 40 left of parentX at parentY.
		final int []xCord = {10,-40,0};
		final int []yCord = {10,0,-25};
		for (int i = 0; i < xCord.length; i++) 
		{
			
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(180, 180);
			layoutParams.setMargins(xCord[i]+parentX, yCord[i]+parentY, 0, 0);
			final ImageView newDirtParticle = new ImageView(BaseActivity.getContext());
			newDirtParticle.setImageBitmap(TextureManager.getInstance().getBitmap("smokebubble04"));
			newDirtParticle.setLayoutParams(layoutParams);
			((Activity) BaseActivity.getContext()).runOnUiThread(new Runnable()
			{
				public void run()
				{
					if(newDirtParticle.getParent() != dirtLayer)
						dirtLayer.addView(newDirtParticle);
				}
			});
		}

	}
	
}
