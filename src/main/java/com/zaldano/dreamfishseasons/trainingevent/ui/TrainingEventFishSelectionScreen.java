/*
 * Builds a paged picker dialog of the event's offspring that can still learn a trick, and breeds
 * the tapped one in the training tank. show inflates the layout, places offspring into page cells
 * that each have a fixed number of slots, and tags each fish image with its index in offSpringList
 * so onClick can find the chosen offspring. A static isShowing flag keeps a second picker from
 * opening until onDismiss clears it; onDismiss also makes the caller's tank background and breed
 * buttons clickable again. A breed that reports enough amount resets the stored wish progress to
 * zero.
 */
package com.zaldano.dreamfishseasons.trainingevent.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.bean.StoreVirtualItem;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.trainingevent.handler.TFTrainingEventBreedManager;
import com.zaldano.dreamfishseasons.trainingevent.handler.TFTrainingEventHandler;
import com.zaldano.dreamfishseasons.trainingevent.model.TFTrainingEventOffSpringsModel;

import java.util.ArrayList;

public class TrainingEventFishSelectionScreen implements View.OnClickListener, DialogInterface.OnKeyListener, DialogInterface.OnDismissListener
{
	/**
	 * Static, so it blocks show on every instance while any picker is open; only onDismiss resets
	 * it.
	 */
	public static boolean isShowing = false;
	private View view;
	private LayoutInflater layoutInflater = null;
	private LinearLayout parentContainer = null;
	private ImageView leftArrow = null;
	private ImageView rightArrow = null;
	/**
	 * Holds only the offspring that pass the filter in show, in display order, so its indices
	 * match the image tags.
	 */
	private ArrayList<TFTrainingEventOffSpringsModel> offSpringList = null;
	private Dialog dialog = null;
	private TFTrainingEventBreedManager handler = null;
	private TrainingEventTank trainingEventTank = null;
	private TrainingEventBreedTab tab = null;
	private Button tankBackgroundButton = null;
	private Button breedButton = null;
	
	private Button closeButton = null;
	private TextView chooseBreedableTextView = null;
	
	public TrainingEventFishSelectionScreen(TFTrainingEventBreedManager handler, TrainingEventTank trainingEventTank, TrainingEventBreedTab tab, Button tankBackgroundButton, Button breedButton)
	{
		this.handler = handler;
		this.trainingEventTank = trainingEventTank;
		this.tab = tab;
		this.tankBackgroundButton = tankBackgroundButton;
		this.breedButton = breedButton;
	}
	
	public void show()
	{
		if(!isShowing)
		{
			isShowing = true;
			
			layoutInflater = (LayoutInflater) TapFishActivity.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.trainingevent_training_fish_selection, null);
			
			ViewFactory viewFactory = ViewFactory.getInstance();
			leftArrow = (ImageView)view.findViewById(R.id.leftarrow);
			rightArrow = (ImageView)view.findViewById(R.id.rightarrow);
			viewFactory.scaleView(view);
			parentContainer = (LinearLayout)view.findViewById(R.id.selectionParentContainer);
			if(view != null){
				
				closeButton = (Button) view.findViewById(R.id.closeButton);
				
				closeButton.setOnClickListener(this);
				chooseBreedableTextView = (TextView) view.findViewById(R.id.chooseBreedableTextView);
				new GameUIManager().setTypeFace(chooseBreedableTextView);
				ArrayList<TFTrainingEventOffSpringsModel> oldOffSpringList = TFTrainingEventHandler.getInstance().getOffSpringList();
				int size = oldOffSpringList != null ? oldOffSpringList.size() : 0;
				// With no offspring list, or an empty one, no pages are built and the dialog opens
				// with an empty container.
				if(oldOffSpringList != null && size > 0)
				{
					offSpringList = new ArrayList<TFTrainingEventOffSpringsModel>(size);
					View offspringView = null;
					LayoutInflater inflater = null;
					ImageView fishImage = null;
					TextView fishName = null;
					View selectionParentCell = null;
					int xpos = 0;
					int offSprintIndex = 0;
					int countPerPage =  -1;
					for(int i = 0;i < size;i++){
						TFTrainingEventOffSpringsModel offSpring = oldOffSpringList.get(i);
						// Offspring with no item, or with a chance of zero or less, are skipped
						// and get no cell and no index.
						if(offSpring != null && offSpring.getItem() != null && offSpring.getChancesToLearnTrick() > 0)
						{
							// Start a new page once the current one is full
							if(xpos == 0 )
							{
								if(selectionParentCell != null)
									parentContainer.addView(selectionParentCell);
								xpos=0;
								selectionParentCell = layoutInflater.inflate(R.layout.trainingevent_selection_offspring_cell, (ViewGroup)TapFishActivity.getActivity().findViewById(R.layout.game));
								RelativeLayout offspringCell = (RelativeLayout) selectionParentCell.findViewById(R.id.offspringcell);
								// Slots per page equal the number of children in the page's
								// offspring cell.
								countPerPage=offspringCell.getChildCount();
								viewFactory.scaleView(selectionParentCell);
							}
							// The list size before the add equals the index this offspring will
							// get, and it becomes the image tag.
							int offSpringsize = offSpringList.size();
						    inflater = layoutInflater;
							// Inflating with the slot as root attaches the fish cell inside that
							// slot and returns the slot, so the lookups below search only this
							// slot.
							offspringView = inflater.inflate(R.layout.trainingevent_selection_fish_cell, (ViewGroup)((RelativeLayout) selectionParentCell.findViewById(R.id.offspringcell)).getChildAt(xpos));
							
							fishImage = (ImageView) offspringView.findViewById(R.id.fishImage);
							fishName = (TextView) offspringView.findViewById(R.id.fishName);
							
							setImageAndFishName(offSpring.getItem(), fishImage, fishName, offSpringsize);
							offSpringList.add(offSpring);
							offSprintIndex++;
							xpos = (offSprintIndex) % countPerPage;
						}
											
					}	
							
						// The last page is added after the loop, because the loop adds a page only
						// when it starts the next one.
						if(selectionParentCell != null)
							{
								parentContainer.addView(selectionParentCell);
							}
							
							// The arrows are hidden when everything fits on one page, for example
							// 3 offspring with 3 slots per page.
							if(offSpringList.size() <= countPerPage)
							{
								leftArrow.setVisibility(View.GONE);
								rightArrow.setVisibility(View.GONE);
							}
					
				}
			}
			dialog = new Dialog(BaseActivity.getContext(), R.style.LigthGrey);
			dialog.setContentView(view);
			dialog.setOnKeyListener(this);
			dialog.setOnDismissListener(this);
			TapFishUtil.callSystemGCAndFinalization();
			dialog.show();
		}
	}
	
	private void setImageAndFishName(StoreVirtualItem vi ,ImageView imageView, TextView fishName,int position)
	{
		if(vi != null && imageView != null && fishName != null)
		{
			// Shows the item's "tricks/1" texture; the tag lets onClick map the tapped image back
			// to offSpringList.
			imageView.setImageBitmap(TextureManager.getInstance().getBitmap(vi,"tricks/1"));
			imageView.setTag(position);
			imageView.setOnClickListener(this);
			imageView.setVisibility(View.VISIBLE);
			fishName.setVisibility(View.VISIBLE);
			fishName.setText(vi.getName());
			new GameUIManager().setTypeFace(fishName, Typeface.NORMAL);
		}
	}
	
	private void disableAllButtons(){
		
		// Called on every click, so once anything is tapped the close button stops responding.
		if(closeButton != null){
			closeButton.setClickable(false);
		}

	}
	
	
	public void onDismiss(DialogInterface dialog)
	{
		// Gives back the caller's buttons, which stay clickable again after any kind of dismissal.
		if(tankBackgroundButton != null)
			tankBackgroundButton.setClickable(true);
		if(breedButton != null)
			breedButton.setClickable(true);
		
		isShowing = false;
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		// Swallowing these keys leaves the close button and a fish tap as the only ways to close
		// the picker.
		if (keyCode == KeyEvent.KEYCODE_BACK|| keyCode == KeyEvent.KEYCODE_MENU
				|| keyCode == KeyEvent.KEYCODE_SEARCH)
			return true;
		else
			return false;
	}
	
	public void onClick(View v)
	{
		int id = v.getId();
		disableAllButtons();
		switch (id){
		case R.id.closeButton:
			dialog.cancel();
			break;
		case R.id.fishImage:
			// The tag holds the offspring's index in offSpringList, set in setImageAndFishName.
			int position  = (Integer) v.getTag();
			trainingEventTank.getTankDB().setShowFishName(true);
			boolean isEnoughAmount = handler.breedOperation(trainingEventTank, offSpringList.get(position).getItem());
			
			// The stored wish progress is reset to 0 and the bar redrawn only when breedOperation
			// reports enough amount; the dialog closes either way.
			if(isEnoughAmount){
				TFPreferencesManager.getDefaultSharedPreferences()
					.putInteger("TRAINING_EVENT_FISH_WISH_PROGRESS", 0);
				tab.updateProgressBar(0);
			}
			dialog.cancel();
			break;
		default:
			break;
		}
	}

}
