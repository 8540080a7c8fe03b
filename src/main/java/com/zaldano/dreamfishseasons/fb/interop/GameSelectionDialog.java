/*
 * Shows a full-screen dialog that lists the user's saved games and lets them pick one to continue
 * connecting with. The constructor inflates the layout and binds the inner adapter to the list,
 * and show() then builds and displays the Dialog on the main looper. Tapping a row's play button
 * records the connected status, passes that row's UserGameModel to the splash dialog and cancels
 * this dialog. The back key opens an exit confirmation, and the isExistDialogShowing flag keeps it
 * to one at a time. Messages on BtnHandler clear the click flag 1500 ms after a click.
 */
package com.zaldano.dreamfishseasons.fb.interop;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishSplashDialog;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;

import java.util.ArrayList;

public class GameSelectionDialog implements Handler.Callback {
	
	private Context context = null;
	private View view = null;
	private Dialog mainDialog = null;
	private LayoutInflater layoutInflater = null;
	private Button crossButton = null;
	private ListView gameListView = null;
	/**
	 * Created with this object as its callback on the constructing thread's looper, so the
	 * constructor must run on a thread that has a Looper.
	 */
	public Handler BtnHandler = null;
	/**
	 * handleMessage treats both codes the same way: it clears btnlicked.
	 */
	protected static final int CROSSCLICKED = 1;
	protected static final int GAMEBTNCLICKED = 2;
	/**
	 * Set by the cross listener and cleared 1500 ms later by handleMessage, so clicks inside that
	 * window are ignored.
	 */
	private boolean btnlicked = false;
	private TapFishSplashDialog tapFishSplashDialog = null;
	/**
	 * Set when back opens the exit confirmation and cleared by that confirmation's cancel, close
	 * and dismiss callbacks, so repeated back presses open only one.
	 */
	private boolean isExistDialogShowing = false; 
	
	public GameSelectionDialog(final ArrayList<UserGameModel> userGameModels, TapFishSplashDialog _tapFishSplashDialog) {
		
		tapFishSplashDialog = _tapFishSplashDialog;
		
		this.context = BaseActivity.getContext();
		this.layoutInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.view = this.layoutInflater.inflate(R.layout.game_select_menu, null);

		this.gameListView = (ListView)this.view.findViewById(R.id.gamesListScroll);
		this.BtnHandler = new Handler(this);
		
		// If the layout has no list view, no adapter is set and the dialog shows an empty list.
		if(this.gameListView != null) {
			
			GameItemAdapter itemAdapter = new GameItemAdapter(userGameModels);
			this.gameListView.setAdapter(itemAdapter);
		}
	}
		
	public void show() {
		
		// show() may be called from any thread because the Dialog is built inside a posted
		// runnable; mainDialog stays null until that runnable runs.
		Handler h = new Handler(Looper.getMainLooper());
		h.post(new Runnable() {

			public void run() {

				mainDialog = new Dialog(context,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				// The view is scaled before it becomes the dialog's content.
				ViewFactory.getInstance().scaleView(view);
				mainDialog.setContentView(view);
				mainDialog.setOnDismissListener(onDismiss);
				mainDialog.setOnKeyListener(dialogOnKeyListener);
				mainDialog.show();
				mainDialog.setOnDismissListener(onDismiss);
			}

		});		
	}
	
	private DialogInterface.OnKeyListener dialogOnKeyListener = new DialogInterface.OnKeyListener() {

		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			
			boolean isKeyConsumed = false;
			
			// Menu and search are swallowed so they have no effect while the list is up.
			if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) {
				
				isKeyConsumed = true;
			}
			else if (keyCode == KeyEvent.KEYCODE_BACK  ) {
				
				if(!isExistDialogShowing) {
					
					isExistDialogShowing = true;
					showGameExitDialog();
				}
				isKeyConsumed = true;
			}
			
			return isKeyConsumed;
		}
	};
	
	DialogInterface.OnDismissListener onDismiss = new DialogInterface.OnDismissListener() {

		public void onDismiss(DialogInterface arg0) {

		}
	};

	/**
	 * Returning false lets the Handler's own handleMessage run as well.
	 */
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case CROSSCLICKED:
			btnlicked = false;
			break;
		case GAMEBTNCLICKED:
			btnlicked = false;
			break;
			
		default:
			break;
		}
		return false;
	}

	View.OnClickListener crossBtnClickListener = new View.OnClickListener() {
		
		public void onClick(View view) {
			
			// Debounce: only the first click in a 1500 ms window posts a message.
			if(!btnlicked) {
				
				btnlicked = true;
				
				Message msg = new Message();
				msg.what = CROSSCLICKED;
				BtnHandler.sendMessageDelayed(msg, 1500);
			}
		}
	};
	
	class GameItemAdapter extends BaseAdapter {

		private ArrayList<UserGameModel> items = null;

		public GameItemAdapter(ArrayList<UserGameModel> _items) {

			this.items = _items;
		}

		public int getCount() {

			// A null list yields zero rows, so getView is never asked for an item.
			return items != null ? items.size() : 0;
		}

		public Object getItem(int position) {

			// Rows read their model straight from items by position, so getItem and getItemId are
			// not used to build them.
			return null;
		}

		public long getItemId(int position) {

			return 0;
		}

		class ViewHolder {

			TextView gameTitle = null;
			TextView lmdInfoText = null;
			TextView scoreInfoText = null;			
			Button playBtn = null;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			UserGameModel userGameModel = items.get(position);

			if (convertView == null) {

				// The row layout is looked up by name at runtime and is inflated only when there
				// is no recycled view.
				RelativeLayout itemView = (RelativeLayout) RelativeLayout.inflate(BaseActivity.getContext(), 
						BaseActivity.getContext().getResources().getIdentifier("game_select_row", "layout", BaseActivity.getContext().getPackageName()), null);							
				
				holder = new ViewHolder();
				holder.gameTitle = (TextView) itemView.findViewById(R.id.gameNameText);
				holder.lmdInfoText = (TextView)itemView.findViewById(R.id.gameLMDTime);				
				holder.playBtn = (Button)itemView.findViewById(R.id.gamePlayButton);
				holder.scoreInfoText = (TextView)itemView.findViewById(R.id.gameScoreText);
				
				// Only newly inflated rows are scaled; recycled views were scaled when they were
				// first made.
				ViewFactory.getInstance().scaleView(itemView);
				
				itemView.setTag(holder);
				convertView = itemView;

			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			
			int level = userGameModel.getLevel();
			long xp =  userGameModel.getXp();
			
			holder.gameTitle.setText(userGameModel.getGameName());
			// Keeps only the text before the first dot, e.g. "1400000000.25" becomes "1400000000",
			// which is parsed as a Unix time and turned into a date.
			String extensionRemoved = userGameModel.getLastSavedTime().split("\\.")[0];
			String LMD = TapFishUtil.getRealDateFromUnixTime(TapFishUtil.parseLong(extensionRemoved)).toString();			
			holder.lmdInfoText.setText(InteropConstants.LMD_TEXT + LMD);
			// For level 5 and 1200 XP this shows "Level: 5 | XPs: 1200".
			holder.scoreInfoText.setText(InteropConstants.LEVEL_TEXT + (level) + InteropConstants.PIPE_SIGN + InteropConstants.XP_TEXT + xp);
			
			// The shared clickListener reads the row's model from the button tag, so the tag is
			// reset on every bind, recycled rows included.
			holder.playBtn.setTag(userGameModel);
			holder.playBtn.setOnClickListener(clickListener);

			return convertView;

		}
		
		View.OnClickListener clickListener = new View.OnClickListener() {
			
			public void onClick(View view) {
				
				// Play clicks are not debounced by btnlicked; they only post the delayed message
				// that clears it.
				Message msg = new Message();
				msg.what = GAMEBTNCLICKED;
				BtnHandler.sendMessageDelayed(msg, 1500);
				
				Button playButton = (Button)view;
				
				if( playButton != null ) {
					
					UserGameModel userGameModel = (UserGameModel)playButton.getTag();
					
					// The connected status is saved before the model is handed on, and the dialog
					// is cancelled last.
					InteropsUtils.saveFBConnectStatus(InteropConstants.FB_CONNECTED);
					
					tapFishSplashDialog.setGameInfoAndContinueConnect(userGameModel);
					
					// mainDialog is still null if show()'s runnable has not run yet.
					if(mainDialog != null) {
						
						mainDialog.cancel();
					}
				}				
			}
		};
	}
	
	/**
	 * Ok ends the process. Cancel, close and dismiss hide the confirmation and clear
	 * isExistDialogShowing so that back can open it again.
	 */
	private void showGameExitDialog() {

		DialogNotificationListener dialogNotificationListener = new DialogNotificationListener() {
			public void onOk() {
				android.os.Process.killProcess(android.os.Process.myPid());
				DialogManager.getInstance().hide();
			}

			public void onCancel() {
				DialogManager.getInstance().hide();
				isExistDialogShowing = false;
			}

			public void onClose() {
				DialogManager.getInstance().hide();
				isExistDialogShowing = false;
			}

			public void onDismiss() {
				DialogManager.getInstance().hide();
				isExistDialogShowing = false;
			}
		};

		InteropsUtils.showGameExitDialog(dialogNotificationListener);
	}
	
}
