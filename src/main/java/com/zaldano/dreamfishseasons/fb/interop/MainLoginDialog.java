/*
 * Shows a two-button login or skip dialog and reports the tapped button to the TapFishSplashDialog
 * given to the constructor. The constructor inflates the layout and wires both buttons, and show()
 * later builds a new Dialog around that view on the main looper. A tap calls loginPressed or
 * skipPressed, cancels the dialog and sets a shared lock that ignores further taps until a message
 * sent 1500 ms later reaches handleMessage and clears it. The Back key opens one game-exit prompt
 * at a time, and Menu and Search are swallowed.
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
import android.widget.Button;

import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.TapFishSplashDialog;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.DialogNotificationListener;

public class MainLoginDialog  implements Handler.Callback{
	
	private Context context = null;
	private View view = null;
	private Dialog mainDialog = null; 
	private LayoutInflater layoutInflater = null;
	private Button loginButton = null;
	private Button skipButton = null;
	public Handler BtnHandler = null;
	private boolean btnlicked = false;
	private TapFishSplashDialog splashDialog = null;
	/**
	 * True while the exit prompt is open. onDismiss, onClose and onCancel clear it, and onOk does
	 * not.
	 */
	private boolean isExistDialogShowing = false;
	private DialogInterface.OnKeyListener dialogOnKeyListener = new DialogInterface.OnKeyListener() {

		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// retVal starts true, so Menu, Search and Back are all consumed. Back returns true
			// even when the exit prompt is already open, so the login dialog never handles Back
			// itself.
			boolean retVal = true;

			switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_SEARCH:
				retVal = true;
				break;
			case KeyEvent.KEYCODE_BACK:

				if (!isExistDialogShowing) {

					isExistDialogShowing = true;

					InteropsUtils.showGameExitDialog(new DialogNotificationListener() {

						@Override
						public void onOk() {
							android.os.Process.killProcess(android.os.Process
									.myPid());
							DialogManager.getInstance().hide();
							
						}

						@Override
						public void onDismiss() {
							DialogManager.getInstance().hide();
							isExistDialogShowing = false;
						}

						@Override
						public void onClose() {
							DialogManager.getInstance().hide();
							isExistDialogShowing = false;
						}

						@Override
						public void onCancel() {
							DialogManager.getInstance().hide();
							isExistDialogShowing = false;
						}
					});
				}

				break;

			// Every other key returns false, so the Dialog handles it normally.
			default:
				retVal = false;
				break;
			}
			return retVal;
		};
	};
	
	DialogInterface.OnDismissListener onDismiss = new DialogInterface.OnDismissListener() {
		public void onDismiss(DialogInterface dialog) {
		}
	};
	
	View.OnClickListener loginBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!btnlicked) {
				btnlicked = true;
				// The message goes to BtnHandler, whose callback is this class, and the 1500 ms
				// delay is how long the lock ignores taps on either button.
				Message msg = new Message();
				msg.what = LoginCLICKED;
				BtnHandler.sendMessageDelayed(msg, 1500L);
				// The splash dialog is told first and the dialog is cancelled after. Nulling
				// mainDialog means the cancel runs at most once per dialog built by show().
				splashDialog.loginPressed();
				if(null!=mainDialog){
					mainDialog.cancel();
					mainDialog=null;
					
				}
			}
		}
	};
	
	View.OnClickListener skipBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!btnlicked) {
				btnlicked = true;
				Message msg = new Message();
				msg.what = SKIPCLICKED;
				BtnHandler.sendMessageDelayed(msg, 1500L);
				splashDialog.skipPressed();
				if(null!=mainDialog){
					mainDialog.cancel();
					mainDialog=null;
				}
				
			}
		}
	};
	
	public MainLoginDialog(Context context,TapFishSplashDialog dialog) {
		this.context = context;
		this.splashDialog = dialog;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.mainloginnew, null);
		
		loginButton = (Button)view.findViewById(R.id.newLogIn);
		
		loginButton.setOnClickListener(loginBtnClickListener);
		
		skipButton = (Button)view.findViewById(R.id.newSkipBtn);
		
		skipButton.setOnClickListener(skipBtnClickListener);
		
		skipButton.setText("Skip");
		// Handler(Callback) binds to the Looper of the thread running the constructor, so the
		// reset message is handled on that thread, and that thread must have a Looper.
		BtnHandler = new Handler(this);
	}
	
	public void show() {
		
		// Posting to the main looper lets show() be called from any thread while the Dialog is
		// built on the UI thread. mainDialog is assigned only when the runnable runs, not when
		// show() returns.
		Handler handler = new Handler(Looper.getMainLooper());
		
		handler.post(new Runnable() {
			
			public void run() {
				mainDialog = new Dialog(context, R.style.TransparentDialog);
			
				ViewFactory.getInstance().scaleView(view);
				mainDialog.setContentView(view);
				mainDialog.setOnDismissListener(onDismiss);
				mainDialog.setOnKeyListener(dialogOnKeyListener);
				mainDialog.show();
				mainDialog.setOnDismissListener(onDismiss);
			}
		});
	}
	
	
	protected static final int LoginCLICKED = 1;
	protected static final int SKIPCLICKED = 2;

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case LoginCLICKED:
			btnlicked = false;
			break;
		case SKIPCLICKED:
			btnlicked = false;
			break;
		default:
			break;
		}
		return false;
	}

}
