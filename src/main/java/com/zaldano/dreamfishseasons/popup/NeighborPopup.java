/*
 * Drives the neighbor popup, a dialog that lists the player's friends and bookmarks sorted by name
 * without regard to case. From it the player can visit a listed or random neighbor, add or remove
 * friends, change their own name, and save, link or log out. Clicks on the popup's own buttons go
 * through onClick, and row clicks go through the adapter's listeners; all of them check and set
 * the shared isClicked guard. That guard, and the main buttons disabled with it, are restored
 * later by a dialog dismiss callback, a request listener or a delayed handler message. Server
 * requests go through Gapi with listener objects whose callbacks hide the waiting indicators,
 * refresh the list or show an error dialog, and the fields friend and friendButton carry the
 * chosen row between a click and its callbacks.
 */
package com.zaldano.dreamfishseasons.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.common.Gapi;
import com.dalrinor.gapi.common.GapiConfig;
import com.dalrinor.gapi.common.PhoneStatus;
import com.dalrinor.gapi.common.friend.AddFriendNotificationListener;
import com.dalrinor.gapi.common.friend.EditUserNotificationListener;
import com.dalrinor.gapi.common.friend.FriendConfig;
import com.dalrinor.gapi.common.friend.RemoveFriendNotificationListener;
import com.dalrinor.gapi.gamestate.GameState;
import com.dalrinor.gapi.gamestate.GameStateNotificationListener;
import com.dalrinor.gapi.preferences.TFPreferencesManager;
import com.dalrinor.gapi.preferences.TFSharedPreferences;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.dreamfishseasons.LoadingWindow;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishActivity;
import com.zaldano.dreamfishseasons.common.FishGameConstants;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.PopUpManager;
import com.zaldano.dreamfishseasons.common.SocialManager;
import com.zaldano.dreamfishseasons.common.TankManager;
import com.zaldano.dreamfishseasons.common.bean.FriendDB;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.fb.interop.InteropsUtils;
import com.zaldano.dreamfishseasons.fb.interop.TransparentBlockerDialog;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.inviteothers.handler.InviteOthersManager;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotification;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;
import com.zaldano.dreamfishseasons.menu.InputDialogNotification;
import com.zaldano.dreamfishseasons.menu.TransparentDialog;
import com.zaldano.dreamfishseasons.user.UserManager;
import com.zaldano.facebooklogin.controller.FBLoginController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Implements View.OnClickListener for its own buttons, and Handler.Callback so that BtnHandler can
 * deliver the delayed BUTTON_CLICKED message back to handleMessage.
 */
public class NeighborPopup extends TapFishPopUp  implements View.OnClickListener,Handler.Callback
{
	public Button ranameButtom = null;
	public TextView nameTextView = null;
	
	/**
	 * Row chosen by the last remove or visit click. removeFriendDialogNotification.onOk and
	 * startLoadingListedFreind read it after it has been set from a row's tag.
	 */
	private FriendDB friend = null;
	/**
	 * Remove button of the row awaiting confirmation. It is made unclickable while the confirm
	 * dialog is open and clickable again when that dialog is dismissed or cancelled.
	 */
	private Button friendButton = null;
	private Button closeButton = null;
	private Button ranameButton = null;
	private Button addFriendButton = null;
	private Button rightButton = null;
	private Button leftButton = null;
	private Button middleButton = null;
	public ListView friendsListView = null;
	/**
	 * Shared comparator used for every sort of the friend list before the list is bound to a new
	 * FriendAdapter.
	 */
	private Comparetor comparetor = null;
	public TextView emptylistTextView = null;
	private Button randomNeighborButton = null;
	private Button inviteButton = null;
	private Dialog neighborDialog = null;
	private TextView waitingMessage = null;
	private ImageView waitingImageView = null;
	private RelativeLayout waitingLayout = null;
	private View view = null;
	private LayoutInflater layoutInflater = null;
	/**
	 * Last text entered in the add-friend input, starting empty. It pre-fills the next add-friend
	 * input, so a name rejected by validation reappears for editing.
	 */
	private String defaultFriendName = "";
	/**
	 * Name requested in the last rename. MyEditUserNotificationListener.onSuccess copies it into
	 * the user record, so it must be set before editUser is called.
	 */
	private String nameForPlayer  = null;
	/**
	 * Message code that enableButtonClick sends and handleMessage handles.
	 */
	protected static final int BUTTON_CLICKED = 1;
	/**
	 * Created in the constructor with this popup as its callback, so delayed messages land in
	 * handleMessage.
	 */
	public Handler BtnHandler = null;
	private boolean isClicked = false; //To avoid fast clicking on same button.
	
	public NeighborPopup()
	{
		comparetor = new Comparetor();

		layoutInflater = (LayoutInflater) BaseActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		// The layout becomes the dialog's content. The dismiss listener is attached here so that
		// texture release runs each time the dialog goes away.
		view = layoutInflater.inflate(R.layout.neighbor, (ViewGroup) TapFishActivity.getActivity().findViewById(R.layout.game));
		neighborDialog = new Dialog(BaseActivity.getContext(),R.style.Transparent);
		
		neighborDialog.setContentView(view);
		neighborDialog.setOnDismissListener(onDismissListener);
		
		friendsListView = (ListView)view.findViewById(R.id.friendsListView);
		friendsListView.setOnItemClickListener(friendListClickListener);
		
		ranameButton = (Button)view.findViewById(R.id.changeName);
		addFriendButton = (Button)view.findViewById(R.id.addFriendButton);
		randomNeighborButton = (Button)view.findViewById(R.id.randomNeighborButton);
		inviteButton = (Button)view.findViewById(R.id.inviteButton);
		
		closeButton = (Button)view.findViewById(R.id.neighbor_closeBtn);
		leftButton = (Button)view.findViewById(R.id.leftBtnSocial);
		rightButton = (Button)view.findViewById(R.id.rightBtnSocial);
		middleButton = (Button)view.findViewById(R.id.middleBtnSocial);
		nameTextView = (TextView)view.findViewById(R.id.nameTextView);
		emptylistTextView = (TextView)view.findViewById(R.id.friendlistEmptyTextView);
		waitingMessage = (TextView)view.findViewById(R.id.neighborWaitingMessage);
		waitingImageView = (ImageView)view.findViewById(R.id.neighborWaitingImageView);
		waitingLayout = (RelativeLayout)view.findViewById(R.id.neighborWaitingLayout);
		
		// Button labels come from GapiConfig message ids, except Invite and the social buttons,
		// whose text is fixed.
		waitingMessage.setText(GapiConfig.getInstance().getMsgById("neighbor_popup_wait_message"));
		ranameButton.setText(GapiConfig.getInstance().getMsgById("change"));
		new GameUIManager().setStandardButton(ranameButton,R.layout.changename_pressed);
		addFriendButton.setText(GapiConfig.getInstance().getMsgById("add_friends"));
		new GameUIManager().setStandardButton(addFriendButton,R.layout.add_friend_pressed);
		addFriendButton.setTextColor(Color.parseColor("#B00900"));
		randomNeighborButton.setText(GapiConfig.getInstance().getMsgById("get_random_neighbor"));
		new GameUIManager().setStandardButton(randomNeighborButton,R.layout.get_random_neighbor_pressed);
		randomNeighborButton.setTextColor(Color.parseColor("#B00900"));
		inviteButton.setText("Invite");
		new GameUIManager().setStandardButton(inviteButton,R.layout.social_invite_pressed);
		inviteButton.setTextColor(Color.parseColor("#B00900"));
		new GameUIManager().setTypeFace(nameTextView, 0);
		new GameUIManager().setTypeFace(waitingMessage, 12);
		new GameUIManager().setTypeFace(emptylistTextView, 0);
		
		ranameButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		middleButton.setOnClickListener(this);
		addFriendButton.setOnClickListener(this);
		randomNeighborButton.setOnClickListener(this);
		inviteButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		leftButton.setVisibility(View.VISIBLE);
		// The social buttons depend on whether a stored FB ID exists. With none, left, middle and
		// right become Switch user, Save and Link. With one, the middle button is removed and left
		// and right become Save and Logout. onClick later picks the action from these texts,
		// compared without case, so changing a label here means changing the matching test there.
		if(InteropsUtils.getFBIDFromPrefs().equals(""))
		{
				leftButton.setText("Switch user"); 
				new GameUIManager().setStandardButton(leftButton, R.layout.button_left_social);
				middleButton.setText("Save");
				new GameUIManager().setStandardButton(middleButton,R.layout.button_middle_social);
				rightButton.setText("Link");
				new GameUIManager().setStandardButton(rightButton, R.layout.button_login_social);
		}else
		{ 
			middleButton.setVisibility(View.GONE);
			leftButton.setText("Save");
			new GameUIManager().setStandardButton(leftButton, R.layout.button_left_social);
			rightButton.setText("Logout");
			new GameUIManager().setStandardButton(rightButton, R.layout.button_right_social);
		}
		middleButton.setTextColor(Color.parseColor("#B00900"));
		rightButton.setTextColor(Color.parseColor("#B00900"));
		leftButton.setTextColor(Color.parseColor("#B00900"));
		// BtnHandler must exist before any social click, since enableButtonClick posts through it.
		BtnHandler = new Handler(this);	
		// When interop is disabled, all three social buttons are made invisible, whatever labels
		// were set above.
		if(!TapFishActivity.getActivity().isInteropEnabled()){
			rightButton.setVisibility(View.INVISIBLE);
			leftButton.setVisibility(View.INVISIBLE);
			middleButton.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void show()
	{
		TapFishUtil.callSystemGCAndFinalization();
		// Resets the click guard so that a popup reopened after an unfinished flow still accepts
		// clicks.
		isClicked = false;
		if(view != null)
		{
			// Re-enables the five main buttons that actionOnButtons(false) may have left disabled,
			// and starts with the waiting layout hidden.
			ranameButton.setEnabled(true);
			addFriendButton.setEnabled(true);
			randomNeighborButton.setEnabled(true);
			inviteButton.setEnabled(true);
			closeButton.setEnabled(true);
			waitingLayout.setVisibility(View.GONE);
			// The bar texture is fetched here and released by the dismiss listener, so each show
			// loads it again.
			waitingImageView.setImageBitmap(TextureManager.getInstance().getBitmap("buybar"));
			
			if(UserManager.getInstance().userInformation != null)
			{
				nameTextView.setText("Your Name : " + UserManager.getInstance().userInformation.name);
			}
			
			// Collections.sort sorts the returned list in place by lowercased name before it is
			// bound. The empty-list text shows only when the list has no entries. The same refresh
			// sequence runs after a removal and after a successful add.
			ArrayList<FriendDB> friends = SocialManager.getInstance().getFriendsList();
			Collections.sort(friends, comparetor);
			friendsListView.setAdapter(new FriendAdapter(friends));
			if(friends.size() > 0)
			{
				emptylistTextView.setVisibility(View.GONE);
			}
			else
			{
				emptylistTextView.setVisibility(View.VISIBLE);
			}
			neighborDialog.show();
			PopUpManager.getInstance().isNeighborPopupShowing = true;
		}
	}
	
	@Override
	public void onClick(View view)
	{
		// Ignores clicks while isClicked is set. The flag stays set until a dismiss callback, a
		// request listener or the delayed BUTTON_CLICKED message clears it, so a second tap during
		// a flow does nothing.
		if(!isClicked){
		isClicked = true;
		int id= ((Button)view).getId();
		// Disables the five main buttons for the duration of the action. Each branch relies on a
		// later callback to call actionOnButtons(true).
		actionOnButtons(false);
		switch (id) 
		{
		case R.id.inviteButton:
			hide();
			InviteOthersManager.getInstance().showInviteUI();
			break;
			
		case R.id.addFriendButton:
			// Only entries of type FRIEND count toward the limit. At or above MAXIMUM_FRIENDS the
			// player gets a notice whose wrongFriendName dismiss re-enables the buttons. Below the
			// limit, the name input opens pre-filled with defaultFriendName and reports to
			// addFriendNotification.
			if(SocialManager.getInstance().getFriendCount("FRIEND")>=FishGameConstants.MAXIMUM_FRIENDS)
			{
				DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("cant_add_more_than")+FishGameConstants.MAXIMUM_FRIENDS+GapiConfig.getInstance().getMsgById("friends") , null, GapiConfig.getInstance().getMsgById("ok"), null, true, false, wrongFriendName);
			}
			else
			{
				PopUpManager.getInstance().show(InputDialogPopup.class, GapiConfig.getInstance().getMsgById("enter_friend_name"),defaultFriendName,GapiConfig.getInstance().getMsgById("ok"), GapiConfig.getInstance().getMsgById("cancel"), true, true, addFriendNotification,15);
			}
				
			break;
		
		case R.id.randomNeighborButton:
			// The buttons stay disabled here; the random-neighbor listener re-enables them.
			startLoadingRandomNeighbor();
			
			break;
		case R.id.leftBtnSocial: {
				// The social actions do not end in a callback that clears isClicked, so
				// enableButtonClick schedules that reset. The branch then reads the button text to
				// choose the action.
				enableButtonClick();
				String btnText = (String) ((Button) view).getText();
				if (btnText.equalsIgnoreCase(("Save"))) {
					saveButtonListener();
				} else if (btnText.equalsIgnoreCase("Switch user")) {
					// Switch user asks a plain logout question, while Logout on the right button
					// uses the configured message.
					logoutConfirmDialog(false);
				}
				break;
			}
		// The middle button is only visible in the unlinked layout, where its label is Save.
		case R.id.middleBtnSocial: {
				enableButtonClick();
				saveButtonListener();
				break;
			}
		case R.id.rightBtnSocial: {
				enableButtonClick();
				String btnText = (String) ((Button) view).getText();
				if (btnText.equalsIgnoreCase("Link")) {
					loginButtonListener();
				} else if (btnText.equalsIgnoreCase("Logout")) {
					logoutConfirmDialog(true);
				}
				break;
			}
		 case R.id.changeName:
			// Opens the name input pre-filled with the current name; editUsernameNotification
			// handles the result.
			PopUpManager.getInstance().show(InputDialogPopup.class, GapiConfig.getInstance().getMsgById("enter_your_name"),UserManager.getInstance().userInformation.name,GapiConfig.getInstance().getMsgById("ok"), GapiConfig.getInstance().getMsgById("cancel"), true, true, editUsernameNotification, 15);
			break;
		
		case R.id.neighbor_closeBtn:
			hide();
			break;
		}
		}
	}
	
	/**
	 * Posts BUTTON_CLICKED to BtnHandler with a 2000 ms delay, after which handleMessage clears
	 * isClicked and re-enables the main buttons. Each call posts its own message, so rapid calls
	 * each cause a later reset.
	 */
	private void enableButtonClick() {
		Message msg = new Message();
		msg.what = BUTTON_CLICKED;
		BtnHandler.sendMessageDelayed(msg, 2000);
	}
	
	
	@Override
	public void hide()
	{
		// Cancelling the dialog also dismisses it, which runs onDismissListener and releases the
		// popup's textures. Calling hide when the dialog is already closed does nothing.
		if(neighborDialog.isShowing())
		{
			neighborDialog.cancel();
		}
	}
	
	public static void onDestroy()
	{
		
	}

	/**
	 * Orders FriendDB entries by name ignoring case, by lowercasing both names first. For example,
	 * "bob" sorts before "Carol" because "bob" is compared with "carol". Both arguments must be
	 * FriendDB objects with non-null names, or the cast or toLowerCase throws.
	 */
	public class Comparetor implements Comparator< Object > 
	{
		  public int compare( Object object1, Object object2 ) 
		  {
			  FriendDB friendDB1 = (FriendDB) object1;
			  FriendDB friendDB2 = (FriendDB) object2;
			  return  friendDB1.name.toLowerCase().compareTo( friendDB2.name.toLowerCase());
		  }  
	} 
     
	/**
	 * Toggles only the five main buttons and leaves the social buttons as they are. It also closes
	 * the new toolbar when it is showing, on both enabling and disabling.
	 */
	public void actionOnButtons(boolean enable)
	{
		ranameButton.setEnabled(enable);
		addFriendButton.setEnabled(enable);
		randomNeighborButton.setEnabled(enable);
		inviteButton.setEnabled(enable);
		closeButton.setEnabled(enable);
		if(TapFishActivity.getActivity().isNewToolBarShowing())
		{
			TapFishActivity.getActivity().closeNewToolBar();
		}
		
	}

	/**
	 * Binds a fixed list of FriendDB rows. The popup replaces the whole adapter after each change
	 * rather than updating this adapter's list.
	 */
	private class FriendAdapter extends BaseAdapter
	{
		private ArrayList<FriendDB> friends = null;
		public FriendAdapter(ArrayList<FriendDB> friends )
		{
			this.friends = friends;
		}
		

		/**
		 * Row tap: starts a visit to the friend tagged on the row layout, guarded by the shared
		 * isClicked flag.
		 */
		View.OnClickListener clickListener = new View.OnClickListener()
		{
			 
			@Override
			public void onClick(View view)
			{
				if(!isClicked){
					isClicked = true;
					startLoadingListedFreind(view);
					}
			}
		};
		/**
		 * Remove tap: opens the delete confirmation, then records the button and its tagged friend
		 * in the outer fields for removeFriendDialogNotification to use.
		 */
		View.OnClickListener removeListener = new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				if(!isClicked){
					isClicked = true;
					DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("delete_user_from_list") , GapiConfig.getInstance().getMsgById("delete_user"), GapiConfig.getInstance().getMsgById("ok"), GapiConfig.getInstance().getMsgById("cancel"), true, true,removeFriendDialogNotification);
					friendButton = (Button)view;
					friendButton.setClickable(false);
					friend = (FriendDB)friendButton.getTag();
				}
			} 
		};

		/**
		 * Dismiss and cancel both restore the remove button and clear the guard without changing
		 * the list.
		 */
		DialogNotification removeFriendDialogNotification = new DialogNotification()
		{
			
			@Override
			public void onDismiss()
			{
				DialogManager.getInstance().hide();
				friendButton.setClickable(true);
				isClicked = false;
			}
			
			@Override
			public void onCancel()
			{
				DialogManager.getInstance().hide();
				friendButton.setClickable(true);
				isClicked = false;
			}

			@Override
			public void onOk()
			{
				DialogManager.getInstance().hide();
				if(friend != null)
				{
					// FRIEND entries are deleted locally, then on the server when a user record
					// exists. Any other type is treated as a bookmark and deleted only locally.
					// The local deletion is already done when the server call is issued, and
					// MyRemoveFriendNotificationListener's callbacks leave the list untouched.
					if((friend.type).equalsIgnoreCase("FRIEND"))
					{
						SocialManager.getInstance().deleteFriend(friend);
						if(UserManager.getInstance().userInformation != null)
						{
							Gapi.getInstance().deleteFriend(new MyRemoveFriendNotificationListener(), UserManager.getInstance().userInformation.name,friend.name);

						}
					}else
					{
						SocialManager.getInstance().deleteBookMarkFriend(friend);
					}
					
					
					// Rebuilds the adapter from a freshly sorted list so the removed row
					// disappears.
					ArrayList<FriendDB> friends = SocialManager.getInstance().getFriendsList();
					Collections.sort(friends, comparetor);
					friendsListView.setAdapter(new FriendAdapter(friends));
					if(friends.size() > 0)
					{
						emptylistTextView.setVisibility(View.GONE);
					}
					else
					{
						emptylistTextView.setVisibility(View.VISIBLE);
					}
					
					
				}
				// The guard is cleared even when no friend was recorded.
				isClicked = false;
			}
		};

		
		@Override
		public int getCount()
		{
			// An adapter created with a null list shows no rows.
			return (friends != null) ? friends.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			 
			return null;
		}

		@Override
		public long getItemId(int position) {
			 
			return 0;
		}

		/**
		 * Returns null when the list is null or the entry at position is null. Otherwise it reuses
		 * convertView or inflates friend_row_item, looked up by resource name.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = null;
			
			if(friends != null)
			{
				FriendDB friend = friends.get(position);
				if(friend != null)
				{
					if(convertView == null)
					{
						convertView = (RelativeLayout)View.inflate(BaseActivity.getContext(), (BaseActivity.getContext().getResources()).getIdentifier("friend_row_item", "layout", BaseActivity.getContext().getPackageName()), null);
						
					}
					RelativeLayout layout = (RelativeLayout)convertView.findViewById(R.id.LinearLayout01);
					// Every bound field is set on each call, since a recycled row may still carry
					// another friend's tag, icon and text. The row layout and the remove button
					// are tagged with the same FriendDB, which the click listeners read back.
					layout.setBackgroundDrawable(new BitmapDrawable(TextureManager.getInstance().getBitmap("friend_background")));
					layout.setTag(friend);
					layout.setOnClickListener(clickListener);
					
					
					ImageView iconImage = (ImageView)convertView.findViewById(R.id.friendImage);
					// Type FRIEND shows the friend icon; every other type shows the bookmark icon.
					if(friend.type.equalsIgnoreCase("FRIEND"))
					{
						iconImage.setImageBitmap(TextureManager.getInstance().getBitmap("friend"));
					}
					else
					{
						iconImage.setImageBitmap(TextureManager.getInstance().getBitmap("bookmark"));
					}
					Button removeButton= (Button)convertView.findViewById(R.id.removeButton);
					removeButton.setTag(friend);
					removeButton.setOnClickListener(this.removeListener);
					removeButton.setText(GapiConfig.getInstance().getMsgById("remove"));
					removeButton.setTextColor(Color.WHITE);
					new GameUIManager().setStandardButton(removeButton,R.layout.remove_friend_pressed);
					TextView friendName = (TextView)convertView.findViewById(R.id.friendName);
					friendName.setText(friend.name);
					view = convertView;
				}
			}

			return view;
		}
	}
	
	
	
	/**
	 * Starts a visit to the friend stored on the tapped row. It records the visit in the default
	 * preferences: an in-progress flag plus the friend's type, udid and name. It then sets
	 * neighborInProgress, shows the loading window and requests the friend's game state for
	 * friend.udid into the neighbor download directory. VisitFriendNotificationListener handles
	 * the outcome. v must be the row's RelativeLayout, whose tag getView set to the FriendDB.
	 */
	public void startLoadingListedFreind(View v)
	{
		TFSharedPreferences prefManager =  TFPreferencesManager.getDefaultSharedPreferences();
		prefManager.putBoolean("VisitFreindInProgress", true);
		
		SocialManager.getInstance().neighborInProgress = true;
		
		actionOnButtons(false);
		friend = (FriendDB)((RelativeLayout)v).getTag();
		prefManager.putString("FreindType", friend.type);
		prefManager.putString("FreindUdid", friend.udid);
		prefManager.putString("FreindName", friend.name);
		
		// Only bookmark visits turn off m_showDeadFishes here, while the failure callbacks turn it
		// back on for both kinds. The two branches differ in the event they log, and both raise
		// the neighbor visit count the same way.
		if(friend.type.equalsIgnoreCase("BOOKMARK"))
		{
			TankManager.getInstance().m_showDeadFishes = false;
			
			FlurryHandler.logFlurryEventVisitBookmarkedNeighbor(friend.name, friend.udid);
			Runnable command = new Runnable() 
			{
				@Override
				public void run()
				{
					PhoneStatus status = PhoneStatus.fetchStatus();
					// Runs synchronously through run() and passes the current count plus one, so a
					// count of 4 passes 5.
					status.increaseNeighborVisitCount(status.getNeighborVisitCount()+1);
				}
			};
			command.run();
		}
		else
		{
			FlurryHandler.logFlurryEventVisitFriend(friend.name, friend.udid);
			Runnable command = new Runnable() 
			{
				@Override
				public void run()
				{ 
					PhoneStatus status = PhoneStatus.fetchStatus();
					status.increaseNeighborVisitCount(status.getNeighborVisitCount()+1);
				}
			};
			command.run();
		}
		
		LoadingWindow.getInstance().setMessage("Loading Neighbor...");
		LoadingWindow.getInstance().show();
		LoadingWindow.getInstance().setBackgroundImage("visitingneighbor_tap_fish");
		TapFishActivity.getActivity().setIsQuestVisible();
		actionOnButtons(false);
		 
		Gapi.getInstance().getFriendGameSate(new VisitFriendNotificationListener(), friend.udid,GapiConfig.getInstance().game,"data/data/com.zaldano.dreamfishseasons/download/neighbor/");
	}
	
	/**
	 * Requests a random neighbor's game state, passing the player's level and XP and the same
	 * download directory as a listed visit; GetRandomNeighborNotificationListener handles the
	 * outcome. The in-progress preference flag and neighborInProgress are set first, and dead fish
	 * display is turned off. The logged event and the visit count increase happen right after the
	 * request is issued, whatever its outcome.
	 */
	public void startLoadingRandomNeighbor()
	{
		TFSharedPreferences prefManager =  TFPreferencesManager.getDefaultSharedPreferences();
		prefManager.putBoolean("RandomNeighborInProgress", true);
		
		SocialManager.getInstance().neighborInProgress = true;
		 		 
		
		LoadingWindow.getInstance().setMessage("Loading Neighbor...");
		LoadingWindow.getInstance().show();
		LoadingWindow.getInstance().setBackgroundImage("visitingneighbor_tap_fish");
		TankManager.getInstance().m_showDeadFishes = false;
		
		TapFishActivity.getActivity().setIsQuestVisible();
		Gapi.getInstance().getNeighbourGameSate(new GetRandomNeighborNotificationListener(), UserManager.getInstance().level, UserManager.getInstance().gameXps,"data/data/com.zaldano.dreamfishseasons/download/neighbor/");
		
		FlurryHandler.logFlurryEventVisitNeighbor() ;
		Runnable command = new Runnable() 
		{
			@Override
			public void run()
			{
				PhoneStatus status = PhoneStatus.fetchStatus();
				status.increaseNeighborVisitCount(status.getNeighborVisitCount()+1);
			}
		};
		
		command.run();
	}
	
	/**
	 * Outcome of a listed-friend visit. Every failure path clears neighborInProgress, turns dead
	 * fish display back on, shows an error dialog with visitNeighborListener and re-enables the
	 * main buttons. isClicked is cleared when that dialog is dismissed.
	 */
	private class VisitFriendNotificationListener implements GameStateNotificationListener
	{ 
		@Override
		public void onFailure(String error, int statusCode)
		{
			SocialManager.getInstance().neighborInProgress = false;
			TankManager.getInstance().m_showDeadFishes = true;
			
			// The error text is matched without case against a fixed message to choose the storage
			// dialog, so error must be non-null here.
			if(error.equalsIgnoreCase("No space left on device"))
			{
				DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("no_space_left_message"), GapiConfig.getInstance().getMsgById("no_space_left_header"), GapiConfig.getInstance().getMsgById("ok"), null, true, false, visitNeighborListener);
			}else
			{
				DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_connect_message"), GapiConfig.getInstance().getMsgById("unable_to_connect_header"), GapiConfig.getInstance().getMsgById("ok"), null, true, false,visitNeighborListener);
			}
			
			actionOnButtons(true);
			 
		}

		@Override
		public void onSuccess(GameState gameState)
		{
			SocialManager.getInstance().neighborGameState = gameState;
			// The loaded state is typed FRIEND when its udid matches a friend in the list,
			// otherwise BOOKMARK.
			SocialManager.getInstance().neighborGameState.setType( SocialManager.getInstance().isFriendExistsWithUdid(gameState.getUdid()) ? "FRIEND" : "BOOKMARK" );
			
			// Hiding the popup and the bookmark button is posted through runOnUiThread so that it
			// runs on the UI thread.
			TapFishActivity.getActivity().runOnUiThread(new Runnable() 
			{
				@Override
				public void run() {

					hide();
					TapFishActivity.getActivity().bookmarkButton.setVisibility(View.GONE);	
				}
			});
			 
			// The source directory is the one passed to getFriendGameSate, and the copy is done
			// before loadNeighbor is called.
			TapFishUtil.copyFile("data/data/com.zaldano.dreamfishseasons/download/neighbor/", "data/data/com.zaldano.dreamfishseasons/databases/", "tapfish.sqlite","temp.sqlite");
			//Load Neighbor
			SocialManager.getInstance().loadNeighbor();
		 
			actionOnButtons(true);	
			isClicked = false;
		}

		@Override
		public void onCancel() {  
			DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_connect_message"), GapiConfig.getInstance().getMsgById("unable_to_connect_header"), GapiConfig.getInstance().getMsgById("ok"), null, true, false,visitNeighborListener);
			SocialManager.getInstance().neighborInProgress = false;
			TankManager.getInstance().m_showDeadFishes = true;
			actionOnButtons(true);
			
		}

		@Override
		public void onNetworkFailure() {
			 
			DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_connect_message"), GapiConfig.getInstance().getMsgById("unable_to_connect_header"), GapiConfig.getInstance().getMsgById("ok"), null, true, false,visitNeighborListener);
			SocialManager.getInstance().neighborInProgress = false;
			TankManager.getInstance().m_showDeadFishes = true;
			actionOnButtons(true);
			 
		}
	}
	
	
	/**
	 * Outcome of a random-neighbor request. Failures follow the listed-visit listener but also
	 * hide the bookmark button, and a null error falls through to the connection dialog because of
	 * the null check.
	 */
	private  class GetRandomNeighborNotificationListener implements GameStateNotificationListener
	{


		@Override
		public void onFailure(String error, int statusCode) {

			SocialManager.getInstance().neighborInProgress = false;
			TankManager.getInstance().m_showDeadFishes = true;
			TapFishActivity.getActivity().bookmarkButton.setVisibility(View.GONE);
			if(error != null && error.equalsIgnoreCase("No space left on device"))
			{
				DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("no_space_left_message"), GapiConfig.getInstance().getMsgById("no_space_left_header"), GapiConfig.getInstance().getMsgById("ok"), "", true, false, visitNeighborListener);
			}else
			{
				DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_connect_message"), GapiConfig.getInstance().getMsgById("unable_to_connect_header"), GapiConfig.getInstance().getMsgById("ok"), null, true, false,visitNeighborListener);
			}
			
			actionOnButtons(true);
		}

		@Override
		public void onSuccess(GameState gameState)
		{
			SocialManager.getInstance().neighborGameState = gameState;
			// A random neighbor is always typed BOOKMARK.
			SocialManager.getInstance().neighborGameState.setType("BOOKMARK");

			boolean shouldShowBookMarkButton = true;
			
			// The bookmark button is offered only when the neighbor's udid is not already a
			// bookmark or friend and the bookmark count is below MAXIMUM_BOOKMARKS; at exactly the
			// maximum it stays hidden.
			if(SocialManager.getInstance().isBookmarkOrFriendExistsWithUdid(SocialManager.getInstance().neighborGameState.getUdid()) || SocialManager.getInstance().getFriendCount("BOOKMARK")>=FishGameConstants.MAXIMUM_BOOKMARKS)
			{
				shouldShowBookMarkButton = false;
			}
			
			// Copied into a final local so that the UI-thread runnable can read it.
			final boolean shouldShow = shouldShowBookMarkButton;
			TapFishActivity.getActivity().runOnUiThread(new Runnable() 
			{
				@Override
				public void run() {
					
					
					hide();
					if(!shouldShow){
						TapFishActivity.getActivity().bookmarkButton.setVisibility(View.GONE);
					}else{
						TapFishActivity.getActivity().bookmarkButton.setVisibility(View.VISIBLE);
					}
				}
			});
			 
			//loading random neighbour
			TapFishUtil.copyFile("data/data/com.zaldano.dreamfishseasons/download/neighbor/", "data/data/com.zaldano.dreamfishseasons/databases/", "tapfish.sqlite","temp.sqlite");
			SocialManager.getInstance().loadNeighbor();
			
			actionOnButtons(true);
			isClicked = false;
		}

		@Override
		public void onCancel() 
		{
			SocialManager.getInstance().neighborInProgress = false;
			TankManager.getInstance().m_showDeadFishes = true;
			TapFishActivity.getActivity().bookmarkButton.setVisibility(View.GONE);
			DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_connect_message"), GapiConfig.getInstance().getMsgById("unable_to_connect_header"), GapiConfig.getInstance().getMsgById("ok"), null, true, false,visitNeighborListener);
			actionOnButtons(true);
		}

		@Override
		public void onNetworkFailure() 
		{ 
			SocialManager.getInstance().neighborInProgress = false;
			TankManager.getInstance().m_showDeadFishes = true;
			TapFishActivity.getActivity().bookmarkButton.setVisibility(View.GONE);
			DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_connect_message"), GapiConfig.getInstance().getMsgById("unable_to_connect_header"), GapiConfig.getInstance().getMsgById("ok"), null, true, false,visitNeighborListener);
			actionOnButtons(true);
			 
		}
	}
	
	
	
	/**
	 * Error dialog callbacks for both visit listeners. OK and cancel only hide the dialog.
	 * Dismissal cancels the loading window, clears neighborInProgress again and clears isClicked,
	 * which lets the popup take clicks again.
	 */
	DialogNotification visitNeighborListener = new DialogNotification()
	{
		@Override
		public void onOk()
		{
			DialogManager.getInstance().hide();
		}

		@Override
		public void onDismiss()
		{
			LoadingWindow.getInstance().cancel();
			SocialManager.getInstance().neighborInProgress = false;
			isClicked = false;
		}

		@Override
		public void onCancel()
		{
			DialogManager.getInstance().hide();
		}
		
	};
	
	/**
	 * Outcome of addFriend. Each path hides the waiting layout and TransparentDialog and
	 * re-enables the main buttons. Failures show an error dialog with unableToConnectListener, and
	 * onFailure shows the server's error text as the message.
	 */
	private class MyAddFriendNotificationListener implements AddFriendNotificationListener 
	{

 
		@Override
		public void onCancel() 
		{
			waitingLayout.setVisibility(View.GONE);
			TransparentDialog.getInstance().hide();
			DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_connect_message"), GapiConfig.getInstance().getMsgById("cannot_add_friend_header"), GapiConfig.getInstance().getMsgById("ok"), null, true, false,unableToConnectListener);
			actionOnButtons(true);
			 
		}

		@Override
		public void onSuccess(FriendConfig friend) 
		{
			waitingLayout.setVisibility(View.GONE);


			Toast.makeText(BaseActivity.getContext(), "Friend added successfully", Toast.LENGTH_SHORT).show();
			// Builds the local entry from the server's FriendConfig, with type FRIEND and skin
			// taken from the game field. It then inserts the entry and refreshes the sorted list.
			FriendDB friendDB = new FriendDB();
			friendDB.name = friend.getUsername();
			friendDB.udid = friend.getUdid();
			friendDB.type = "FRIEND";
			friendDB.skin = friend.getGame();

			SocialManager.getInstance().insertFriend(friendDB);

			ArrayList<FriendDB> friends = SocialManager.getInstance().getFriendsList();
			Collections.sort(friends, comparetor);
			friendsListView.setAdapter(new FriendAdapter(friends));
			if(friends.size() > 0)
			{
				emptylistTextView.setVisibility(View.GONE);
			}
			else
			{
				emptylistTextView.setVisibility(View.VISIBLE);
			}
			 
			waitingLayout.setVisibility(View.GONE);
			TransparentDialog.getInstance().hide();
			actionOnButtons(true);
			 
			// Logs the add with the player's udid and name and the new friend's udid and name.
			FlurryHandler.logFlurryEventAddFriend(GapiConfig.getInstance().udid, UserManager.getInstance().userInformation.name, friend.getUdid(), friend.getUsername());
 
		}

		@Override
		public void onFailure(FriendConfig friend, String error) 
		{
			waitingLayout.setVisibility(View.GONE);

			DialogManager.getInstance().show(error, GapiConfig.getInstance().getMsgById("cannot_add_friend_header"), GapiConfig.getInstance().getMsgById("ok"), null, true, false, unableToConnectListener);
			TransparentDialog.getInstance().hide();
			actionOnButtons(true);
		}

		@Override
		public void onNetworkFailure(String error)
		{
			waitingLayout.setVisibility(View.GONE);

			DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_connect_message"), GapiConfig.getInstance().getMsgById("cannot_add_friend_header"), GapiConfig.getInstance().getMsgById("ok"), null, true, false, unableToConnectListener);
			TransparentDialog.getInstance().hide();
			actionOnButtons(true);
		}
	}
	
	
	/**
	 * Callbacks for the server-side removal. Each is empty, so the outcome changes neither the
	 * list nor the UI.
	 */
	private static class MyRemoveFriendNotificationListener implements RemoveFriendNotificationListener 
	{

		@Override
		public void onCancel()
		{
			 
		}

		@Override
		public void onSuccess(FriendConfig friend) 
		{
			 
		}

		@Override
		public void onFailure(FriendConfig friend, String error) 
		{
			 
		}

		@Override
		public void onNetworkFailure(String error) 
		{
			
		}
	}
	
	/**
	 * Dismiss callbacks for add-friend, rename and save errors. OK and cancel hide the dialog and
	 * the waiting layout, and only dismissal re-enables the main buttons.
	 */
	DialogNotification unableToConnectListener = new DialogNotification() 
	{
		@Override
		public void onOk()
		{
			DialogManager.getInstance().hide();
			waitingLayout.setVisibility(View.GONE);
		}

		@Override
		public void onDismiss() {
			actionOnButtons(true);
		}

		@Override
		public void onCancel() 
		{
			DialogManager.getInstance().hide();
			waitingLayout.setVisibility(View.GONE);
		}
		
	};
	
	AdapterView.OnItemClickListener friendListClickListener = new AdapterView.OnItemClickListener() 
	{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
		{
			 
		}
	};
	/**
	 * Outcome of editUser. Failures hide the waiting indicators and show an error dialog whose
	 * dismissal re-enables the buttons; onFailure shows the server error text.
	 */
	private class MyEditUserNotificationListener implements EditUserNotificationListener
	{

		@Override
		public void onCancel() {
			waitingLayout.setVisibility(View.GONE);
			TransparentDialog.getInstance().hide();
			DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_connect_message"), GapiConfig.getInstance().getMsgById("cannot_set_user_name_header"), GapiConfig.getInstance().getMsgById("ok"), null, true, false,unableToConnectListener);
		}

		@Override
		public void onFailure(String error) 
		{
			waitingLayout.setVisibility(View.GONE);
			TransparentDialog.getInstance().hide();
			DialogManager.getInstance().show(error, GapiConfig.getInstance().getMsgById("cannot_set_user_name_header"), GapiConfig.getInstance().getMsgById("ok"), null, true, false,unableToConnectListener);
		}

		@Override
		public void onNetworkFailure(String error)
		{
			waitingLayout.setVisibility(View.GONE);
			TransparentDialog.getInstance().hide();
			DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_connect_message"), GapiConfig.getInstance().getMsgById("cannot_set_user_name_header"), GapiConfig.getInstance().getMsgById("ok"), null, true, false,unableToConnectListener);
		}

		@Override
		public void onSuccess(String name) 
		{
			waitingLayout.setVisibility(View.GONE);
			// Stores nameForPlayer, the name requested in editUsernameNotification, rather than
			// the callback's argument, and shows it in the name label.
			UserManager.getInstance().userInformation.name = nameForPlayer;
			nameTextView.setText("Your Name : " + UserManager.getInstance().userInformation.name);
			waitingLayout.setVisibility(View.GONE);
			TransparentDialog.getInstance().hide();
			actionOnButtons(true);
		}
		
	}
	
	/**
	 * Validates a new player name. Empty input or fewer than 6 characters shows an error with
	 * wrongFriendName, so "abcde" is rejected and "abcdef" is sent. A valid name is kept in
	 * nameForPlayer before editUser is called, then the waiting layout is shown with the
	 * availability message.
	 */
	InputDialogNotification editUsernameNotification = new InputDialogNotification()
	{
		 
		@Override
		public void onOk(String inputText) 
		{
			
				PopUpManager.getInstance().hide(InputDialogPopup.class);
				if(inputText.equalsIgnoreCase(""))
				{
					DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("enter_valid_name"), GapiConfig.getInstance().getMsgById("invalid_username"), GapiConfig.getInstance().getMsgById("ok"), null, true, false,wrongFriendName);
				}
				else if(inputText.length() <6)
				{
					DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("characters_must_length"), GapiConfig.getInstance().getMsgById("invalid_entry"), GapiConfig.getInstance().getMsgById("ok"), null, true, false,wrongFriendName);
				}
				else
				{
					if(UserManager.getInstance().userInformation != null)
					{
						nameForPlayer= inputText;
						TransparentDialog.getInstance().show();
						waitingMessage.setText(GapiConfig.getInstance().getMsgById("checking_availability"));
						Gapi.getInstance().editUser(new MyEditUserNotificationListener(), nameForPlayer, UserManager.getInstance().userInformation.udid, GapiConfig.getInstance().game, UserManager.getInstance().userInformation.email);
						waitingLayout.setVisibility(View.VISIBLE);
					}

				}}

		@Override
		public void onCancel(String inputText) {
			 
			PopUpManager.getInstance().hide(InputDialogPopup.class);
		}

		@Override
		public void onDismiss(String inputText) 
		{
			// Buttons are re-enabled on dismiss only when OK was not pressed. After OK, the
			// validation dialog's dismissal or the edit request's callbacks re-enable them.
			if(!InputDialogPopup.isOkPressed)
			{
				actionOnButtons(true);
			}
			
			isClicked = false;
		}
	};
	/**
	 * Validates a friend name in this order: empty, shorter than 6 characters, equal to the
	 * player's own name ignoring case, already in the list by name. The first match shows an error
	 * with wrongFriendName. For example, a player named "Coral99" entering "coral99" passes the
	 * length check and fails the own-name check. Otherwise it shows the blocking dialogs and calls
	 * addFriend with the player's name and the input.
	 */
	InputDialogNotification addFriendNotification = new InputDialogNotification()
	{

		@Override
		public void onOk(String inputText) 
		{

				// Saved before validation, so even a rejected name pre-fills the next attempt.
				defaultFriendName = inputText;
				PopUpManager.getInstance().hide(InputDialogPopup.class);
				if(inputText.equalsIgnoreCase(""))
				{
					DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("enter_valid_name"), GapiConfig.getInstance().getMsgById("invalid_friend_name"),GapiConfig.getInstance().getMsgById("ok"), null, true, false,wrongFriendName);
				}
				else if(inputText.length() <6)
				{
					DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("characters_must_length"), GapiConfig.getInstance().getMsgById("invalid_entry"), GapiConfig.getInstance().getMsgById("ok"), null, true, false,wrongFriendName);
				}
				else if((inputText.equalsIgnoreCase(UserManager.getInstance().userInformation.name)))
				{
					 
					DialogManager.getInstance().show("You can't add yourself as a friend", "Unable to add", GapiConfig.getInstance().getMsgById("ok"), null, true, false,wrongFriendName);
				}
				else if(SocialManager.getInstance().isFriendExistsWithName(inputText))
				{
					DialogManager.getInstance().show("'"+inputText+"' is already in your list", "Unable to add", GapiConfig.getInstance().getMsgById("ok"), null, true, false,wrongFriendName);
				}
				else
				{
					
					if(UserManager.getInstance().userInformation != null)
					{
						TransparentDialog.getInstance().show();
						waitingMessage.setText(GapiConfig.getInstance().getMsgById("finding_friend"));
						Gapi.getInstance().addFriend(new MyAddFriendNotificationListener(), UserManager.getInstance().userInformation.name, inputText);
						waitingLayout.setVisibility(View.VISIBLE);
					}

				} 
			 
		}

		@Override
		public void onCancel(String inputText) 
		{
			 
			PopUpManager.getInstance().hide(InputDialogPopup.class);
		}

		@Override
		public void onDismiss(String inputText) 
		{
			// Unlike the rename input, this dismiss always re-enables the buttons and clears the
			// guard.
			actionOnButtons(true);
			isClicked = false;
			 
		}
		
	};
	/**
	 * Shared dismiss handling for validation errors and the friend-limit notice: dismissal
	 * re-enables the buttons, hides the waiting layout and clears isClicked.
	 */
	DialogNotification wrongFriendName = new DialogNotification()
	{

		@Override
		public void onOk()
		{
			DialogManager.getInstance().hide();
		}

		@Override
		public void onDismiss() {
			actionOnButtons(true);
			waitingLayout.setVisibility(View.GONE);
			isClicked = false;
		}

		@Override
		public void onCancel() {
			DialogManager.getInstance().hide();
			 
		}
		
	};
	
	// Releases the cached textures when the popup goes away
	DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener()
	{
		@Override
		public void onDismiss(DialogInterface dialog)
		{
			// The image view is cleared before the texture it shows is released. The four released
			// names match the textures fetched in show and getView.
			waitingImageView.setImageBitmap(null);
			TextureManager.getInstance().releaseCachedResource("buybar");
			TextureManager.getInstance().releaseCachedResource("friend_background");
			TextureManager.getInstance().releaseCachedResource("friend");
			TextureManager.getInstance().releaseCachedResource("bookmark");
			PopUpManager.getInstance().removeFromMap(NeighborPopup.class);
		}
	};
	
	/**
	 * Closes the popup before starting the login, passing null to logInToFB.
	 */
	private void loginButtonListener()
	{
		hide();
		FBLoginController.getInstance().logInToFB(null);
	}
	/**
	 * Shows a blocking dialog and posts the current level and XP, with XP narrowed to int by the
	 * cast; saveGameCallBacklistener hides the blocker.
	 */
	private void saveButtonListener()
	{
		TransparentBlockerDialog.getInstance().show("Saving Game state ...");
		TapFishUtil.postGameState(UserManager.getInstance().level, (int)UserManager.getInstance().gameXps,saveGameCallBacklistener);
	 }
	
	/**
	 * When fbLogout is true, it uses the configured logout message and falls back to a fixed text
	 * when that is null or empty; when false, it uses a plain question instead. On yes, both cases
	 * lead to the same fbLogout call. Dismiss and close do nothing, and isClicked is reset by the
	 * timer from enableButtonClick.
	 */
	private void logoutConfirmDialog(boolean fbLogout) {
		String logoutMsg = GapiConfig.getInstance().getMsgById("msg_logout");
		
		if(logoutMsg == null || logoutMsg.equals("")){
			logoutMsg = "You are now logging out of your Facebook DreamFish game on this device. If you want to access this game, please login with the same Facebook account.";
		}
		
		if(!fbLogout){
			logoutMsg = "Are you sure want to logout from game?";
		}
		
		DialogManager.getInstance().show(logoutMsg, "Logout","yes", "no", true, true, new DialogNotificationListener() {
			
			@Override
			public void onOk() {
				DialogManager.getInstance().hide();
				logoutButtonListener();
			}
			
			@Override
			public void onDismiss() {
				
			}
			
			@Override
			public void onClose() {
				
			}
			
			@Override
			public void onCancel() {
				DialogManager.getInstance().hide();
			}
		});
	} 
	 /**
	  * Error dialogs here use unableToConnectListener, whose dismissal re-enables the main
	  * buttons.
	  */
	 GameStateNotificationListener saveGameCallBacklistener = new GameStateNotificationListener() {

			// Every outcome hides the blocker. A failed save is reported to the player.
			@Override
			public void onSuccess(GameState arg0) {
				TransparentBlockerDialog.getInstance().hide();
			}

			@Override
			public void onNetworkFailure() {
				TransparentBlockerDialog.getInstance().hide();
				DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_connect_message"), GapiConfig.getInstance().getMsgById("unable_to_connect_header"), GapiConfig.getInstance().getMsgById("ok"), null, true, false, unableToConnectListener);
			}

			@Override
			public void onFailure(String arg0, int arg1) {
				TransparentBlockerDialog.getInstance().hide();
				DialogManager.getInstance().show(GapiConfig.getInstance().getMsgById("unable_to_connect_message"), GapiConfig.getInstance().getMsgById("unable_to_connect_header"), GapiConfig.getInstance().getMsgById("ok"), null, true, false, unableToConnectListener);
			}

			@Override
			public void onCancel() {
				TransparentBlockerDialog.getInstance().hide();
			}
		};
	private void logoutButtonListener()
	{
		FBLoginController.getInstance().fbLogout();
	} 

	/**
	 * Handles the delayed BUTTON_CLICKED from enableButtonClick by clearing isClicked and
	 * re-enabling the main buttons, and ignores other codes. Returning false lets the Handler's
	 * own handleMessage run as well.
	 */
	@Override
	public boolean handleMessage(Message msg) 
	{
		switch (msg.what) {
		case BUTTON_CLICKED:
			isClicked = false;
			actionOnButtons(true);  
			break;

		default:
			break;
		}
		return false;
	}
}
