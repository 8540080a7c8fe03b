/*
 * Builds and runs one popup for the folklore mini-game: an instruction screen, a retry countdown
 * with Speed up and Wait buttons, an exit confirmation, or a win/lose result, chosen by the dialog
 * type given to the constructor. One layout is inflated, and its three buttons (ok, confirm,
 * cancel) are retargeted by setting a byte tag on each. onClick reads that tag to decide the
 * action, so whichever of initialize, showReattemptPopup, switchBetweenReattemptAndSpeedupPopup or
 * show(...) ran last decides what a tap does. Choices go back to the caller through
 * FL_MiniGameDialogListener.notify with an ActionType. A CountDownTimer shows the time left and
 * turns the popup into a Play button when it ends. The Dialog's dismiss callback nulls the dialog
 * and view, after which show and dismiss skip the dialog.
 */
package com.zaldano.dreamfishseasons.folklore.minigame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrinor.gapi.activity.BaseActivity;
import com.dalrinor.gapi.event.EventHandler;
import com.dalrinor.gapi.texture.TextureManager;
import com.zaldano.dreamfishseasons.R;
import com.zaldano.dreamfishseasons.common.GameUIManager;
import com.zaldano.dreamfishseasons.common.util.TapFishUtil;
import com.zaldano.dreamfishseasons.common.util.ViewFactory;
import com.zaldano.dreamfishseasons.flurry.FlurryHandler;
import com.zaldano.dreamfishseasons.folklore.FolkloreEvent;
import com.zaldano.dreamfishseasons.menu.DialogManager;
import com.zaldano.dreamfishseasons.menu.adapter.DialogNotificationAdapter;
import com.zaldano.dreamfishseasons.notification.TFNotificationManager;
import com.zaldano.dreamfishseasons.quest.handler.TFQuestHandler;
import com.zaldano.dreamfishseasons.user.UserManager;

public class FL_MiniGameDialog implements DialogInterface.OnDismissListener , DialogInterface.OnKeyListener, View.OnClickListener
{
    /**
     * Values 0 to 3 select the setup branch in initialize. GAME_INSTRUCTION_DIALOG and WIN_OR_LOSE
     * are also used as ok-button tags. NORMAL_DIALOG has no branch there.
     */
    public static final byte  GAME_INSTRUCTION_DIALOG  = 0,REATTEMPT_TIMER_DIALOG = 1, CONFIRMATION_DIALOG = 2, WIN_OR_LOSE = 3,NORMAL_DIALOG = 4;
    /**
     * Compared against the byte constants above, both in the initialize switch and in dismiss.
     */
    private int dialogType=0;
    private Dialog              dialog;
    private View                view             = null;
    private TextView            messageText      = null, messageTextTitle;
    private Button              okButton         = null, confirmBtn, cancelBtn;
    private ImageView           glowingImage     = null;
    private FL_MiniGameDialogListener listener         = null;
    private TextView            bucksText        = null, timeLeftText,salePriceText,salePrice,saleline;
    private RelativeLayout      bucksTextLayout  = null,strikeOutLayout;
    /**
     * True while the spend-bucks confirmation is on screen. The countdown keeps running but stops
     * writing to timeLeftText.
     */
    private boolean             dontUpdateText   = false;
    /**
     * bucksToDeduct is the price charged by a speed-up. It starts as the constructor value and is
     * overwritten by show(...), showReattemptPopup and the switch method. remainingTime is in
     * seconds, because startTimer multiplies it by 1000.
     */
    private long                bucksToDeduct,remainingTime;
    /**
     * Set by show(...). An OK-tagged button hands it back to the listener, and SPEED_UP makes the
     * Play button report CHANGE_STATE instead of PLAYGAME.
     */
    private ActionType          actionType = ActionType.NO_ACTION;
    private ImageView           bucksIcon,currencyImage,saleImage;

    /**
     * Being static, the flag is shared by every instance and survives from one dialog to the next.
     */
    private static boolean      changeToSpeedupConfirmation = false; // used this one for showing popup text of speedup confirmation above wait dialog....

    private boolean isWin;
    
    /**
     * These flags block repeated taps. okButtonClicked and cancelButtonClicked are reset in
     * dismiss and the switch method; confirmButtonClicked is reset only in the switch method.
     */
    private boolean okButtonClicked = false;
    private boolean cancelButtonClicked = false;
    private boolean confirmButtonClicked = false;

    private CountDownTimer      timer;
    /**
     * Button tag values. onClick matches them with equals on the boxed Byte, so a tag is matched
     * by its numeric value.
     */
    private static final byte   PLAY            = 4;
    private static final byte   SPEED_UP        = 5;
    private static final byte   WAIT            = 6; // reattempt
    private static final byte   DEDUCT_BUCKS    = 8; // speedup
    private static final byte   GO_BACK_TO_TIMER= 7; // speedup cancel...
    private static final byte   YES             = 9;
    private static final byte   NO              = 10;
    private static final byte   OK              = 11;  // used for proceed event with action type to event..
    private static final byte   CANCEL          = 12;
   




    /**
     * time is the countdown length in seconds and speedupBucks the first speed-up price. The
     * dialog is built here but not shown until show is called.
     */
    public FL_MiniGameDialog(FL_MiniGameDialogListener listener,int dialogType,long time,boolean isWin, long speedupBucks){
    	this.dialogType = dialogType;
    	this.isWin = isWin;
    	this.bucksToDeduct = speedupBucks;
    	this.remainingTime = time;
    	this.listener = listener;
    	initialize();
    }

    /**
     * Results passed to the listener. GO_BACK and CHANGE_STATE share state() 11, so compare enum
     * constants instead of state values.
     */
    public enum ActionType
    {
        OK(0), YES(1), NO(2), EXIT(3),PLAYGAME(4),SPEEDUP(5),NO_ACTION(6),DEDUCT_PRICE(7),PROCEED_TO_NEXT(8),SPEED_UP(9), PROCEED_TO_SPEEDUP(10),GO_BACK(11), CHANGE_STATE(11);
        private int type = -1;

        private ActionType(int aType)
        {
            this.type = aType;
        }

        public int state()
        {
            return this.type;
        }
    }

    /**
     * Inflates and scales the layout, wraps it in a transparent Dialog with this object as dismiss
     * and key listener, and caches the views. It then configures the buttons for dialogType. If no
     * inflater is available it returns with view and dialog still null, and show then does
     * nothing.
     */
    public void initialize()
    {
        LayoutInflater inflater = (LayoutInflater)BaseActivity.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        if ( inflater == null ) { return; }

        view = inflater.inflate( R.layout.minigame_event_dialog, (ViewGroup)((Activity)BaseActivity.getContext()).findViewById( R.layout.game ) );
        ViewFactory factory = ViewFactory.getInstance();
        factory.scaleView( view );

        dialog = new Dialog( BaseActivity.getContext(), R.style.Transparent );
        dialog.setContentView( view );
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

        // The dismiss listener is what calls onDestroy, so every way of closing the popup clears
        // its references.
        dialog.setOnDismissListener( this );
        dialog.setOnKeyListener(this);

        messageText = (TextView)view.findViewById( R.id.message_text );
        messageTextTitle = (TextView)view.findViewById( R.id.title );
        new GameUIManager().setTypeFace(messageTextTitle, 0);
        // INVISIBLE keeps the title's space in the layout while hiding it; the confirmation and
        // reattempt setups make it visible.
        messageTextTitle.setVisibility( View.INVISIBLE );
        if ( messageText != null )
        {
        	new GameUIManager().setTypeFace(messageText);
        }


        bucksText = (TextView)view.findViewById( R.id.bucks_text );
        timeLeftText = (TextView)view.findViewById(R.id.minutes_text);
        bucksTextLayout = (RelativeLayout) view.findViewById(R.id.bucks_text_layout);
        // The price row stays hidden until a speed-up price is filled in.
        if(bucksTextLayout!=null)
        	bucksTextLayout.setVisibility(View.GONE);

        
        okButton            = (Button)view.findViewById( R.id.ok_button );
        confirmBtn          = (Button)view.findViewById( R.id.confirm_btn );
        cancelBtn           = (Button)view.findViewById( R.id.cancel_btn );

        okButton.setOnClickListener( this );
        confirmBtn.setOnClickListener( this );
        cancelBtn.setOnClickListener( this );
        
        strikeOutLayout = (RelativeLayout)view.findViewById(R.id.amountWithStrikeOut);
     
        if(strikeOutLayout!=null)
        {
        	saleline = (TextView)strikeOutLayout.findViewById(R.id.line);
            salePrice = (TextView)strikeOutLayout.findViewById(R.id.text);
            
        }
        
        
        currencyImage = (ImageView)view.findViewById(R.id.currencyImage);
        
       
        saleImage = (ImageView)view.findViewById(R.id.saleImage);
        
    
        salePriceText = (TextView)view.findViewById(R.id.salePrice);         
        bucksIcon= (ImageView)view.findViewById(R.id.bucks_image);

        
        // NORMAL_DIALOG falls through with no setup, leaving buttons untagged until show(...) sets
        // them.
        switch ( dialogType )
        {
            case GAME_INSTRUCTION_DIALOG:
            {
                confirmBtn.setVisibility( View.GONE );
                cancelBtn.setVisibility( View.GONE );
                okButton.setText( "Ok" );
                // No tag test in onClick matches this tag, so a tap only dismisses, and dismiss
                // then sends OK to the listener for this type.
                okButton.setTag( GAME_INSTRUCTION_DIALOG );
                
               
               
                break;
            }
            case REATTEMPT_TIMER_DIALOG:
            {
                // Shows the Speed up and Wait buttons and the price first, then starts counting
                // down from remainingTime.
                showReattemptPopup();

                startTimer();
                break;
            }
            case CONFIRMATION_DIALOG:
            {
                okButton.setVisibility( View.GONE );
                confirmBtn.setVisibility( View.VISIBLE );
                confirmBtn.setText( "Yes" );
                // YES makes the confirm branch end the game; NO on cancel only clears the game's
                // confirmation flag.
                confirmBtn.setTag( YES );
                confirmBtn.setOnClickListener( this );

                cancelBtn.setVisibility( View.VISIBLE );
                cancelBtn.setTag( NO );
                cancelBtn.setText( "No" );
                cancelBtn.setOnClickListener( this );
                messageTextTitle.setVisibility( View.VISIBLE );
                messageTextTitle.setText("Confirmation!");
                messageText.setText( "Are you sure you want to exit the game?" );
                break;
            }
                case WIN_OR_LOSE:
            {
                confirmBtn.setVisibility( View.GONE );
                cancelBtn.setVisibility( View.GONE );
                okButton.setText( "Ok" );
                okButton.setTag( WIN_OR_LOSE );
                break;
            }
        }
        // The glow overlay gets its animation resource as background but starts hidden.
        glowingImage 		= (ImageView) view.findViewById(R.id.glowingbutton);
        glowingImage.setVisibility(View.GONE);
        glowingImage.setBackgroundResource(R.anim.glowbutton);
        

    }
    
    private void startTimer()
    {
    	// Ticks once per second for remainingTime seconds; for example, 90 gives 90000 ms. Each
    	// tick rewrites timeLeftText unless dontUpdateText is set.
    	timer = new CountDownTimer( remainingTime * 1000,1000 )
    	{
    		
    		public void onTick( long millisUntilFinished )
    		{
    			if ( timeLeftText != null )
    			{
    				if(!dontUpdateText){
    					
    					// From one minute up, the minutes are rounded up. For example, 150000 ms
    					// left is shown as "3 Min" and 120000 ms as "2 Min". Under a minute it
    					// shows seconds, so 59000 ms shows as "59 Sec".
    					if( (int) Math.ceil((millisUntilFinished/(1000*60)))>=1 ){
    				    	timeLeftText.setText(""+((int)Math.ceil(millisUntilFinished/(1000.0*60)))+" Min");
    					}
    					else{
    				    	// Integer division truncates, so 59999 ms left shows as "59 Sec".
    				    	timeLeftText.setText(""+millisUntilFinished/1000+" Sec");
    					}
    					
    				}
    			}
    		}

    		public void onFinish()
    		{
    		    if ( timeLeftText != null ){
    		   
    				// onTick may skip the last second, so the text is forced to zero here.
    				timeLeftText.setText( "0 Sec" );
    				
    				// call for notification of the playgame....
    				TFNotificationManager.getInstance().schedulePlayMiniGameNotification( (remainingTime/1000));
    				
    			}

    			// Runs even when timeLeftText is missing, so the Play button always appears once
    			// the countdown ends uncancelled.
    			showPlayButton();
    		}
    	}.start();
    }
    
    /**
     * Turns the popup into a single Play button tagged PLAY and hides every price, sale and timer
     * view. A Play tap then notifies PLAYGAME, or CHANGE_STATE when actionType is SPEED_UP.
     */
    private void showPlayButton()
    {
        if ( messageText != null )
        {
            messageText.setText( "Play Game" );
        }
        if(messageTextTitle!=null){
        	messageTextTitle.setText("");
        }
        
        okButton.setVisibility( View.VISIBLE );
        okButton.setText( "Play" );
        okButton.setTag( PLAY );
        okButton.setOnClickListener( this );

        confirmBtn.setVisibility( View.GONE );
        cancelBtn.setVisibility( View.GONE );

        
        if ( timeLeftText != null ){
        	timeLeftText.setVisibility( View.GONE );
        }
        if ( bucksText != null ){
        	bucksText.setVisibility( View.GONE );
        }

        if ( bucksIcon != null ){
        	bucksIcon.setVisibility( View.GONE );
        }

        if(salePrice!=null)
        {
        	salePrice.setVisibility(View.GONE);
        }
        if(saleline!=null)
        {
        	saleline.setVisibility(View.GONE);
        }
        
        if ( strikeOutLayout!= null ){
        	strikeOutLayout.setVisibility( View.GONE );
        }
        if ( salePriceText != null ){
        	salePriceText.setVisibility( View.GONE );
        }

        if ( currencyImage != null ){
        	currencyImage.setVisibility( View.GONE );
        }

        if ( saleImage != null ){
        	saleImage.setVisibility( View.GONE );
        }
        
        
        if ( bucksTextLayout != null ){
        	bucksTextLayout.setVisibility( View.GONE );
        }
    }
    
    /**
     * Shows the dialog when the shared DialogManager is not showing, or when this dialog is null
     * or not visible. Nothing happens once view has been cleared.
     */
    public void show(){

        if ( !DialogManager.getInstance().isShowing() || dialog == null || !dialog.isShowing() )
        {
        	if ( view != null ){
        		dialog.show();
        	}
        }
    }
    /**
     * Reuses the popup for a caller-supplied message with one button or two; confirm is tagged OK
     * and cancel CANCEL. cost and saleCost must read "amount_currency" with an underscore, because
     * index 1 is read. For example, "25_bucks" sets bucksToDeduct to 25, and any other currency
     * leaves it unchanged. actionType is stored even when DialogManager is showing and the rest is
     * skipped.
     */
    public void show(String message, String heading, String button1Text, String button2Text, boolean showOneButtonDialog, FL_MiniGameDialogListener listener,ActionType type, String cost, String saleCost, boolean isSaleOn ){
        this.actionType = type;
    	if ( !DialogManager.getInstance().isShowing() )
        {
            this.listener = listener;

            if ( showOneButtonDialog )
            {
                okButton.setVisibility( View.VISIBLE );
                okButton.setText( button1Text );
                okButton.setTag( OK );
                okButton.setOnClickListener( this );

                confirmBtn.setVisibility( View.GONE );
                cancelBtn.setVisibility( View.GONE );
            }
            else
            {
                okButton.setVisibility( View.GONE );

                confirmBtn.setVisibility( View.VISIBLE );
                cancelBtn.setVisibility( View.VISIBLE );

                confirmBtn.setText( button1Text );
                confirmBtn.setTag( OK );

                cancelBtn.setText( button2Text );
                cancelBtn.setTag( CANCEL );
            }
            
            // Only the two speed-up types show a price and start the countdown.
            if(type==ActionType.PROCEED_TO_SPEEDUP || type==ActionType.SPEED_UP){
            	FL_MiniGameManager minigameManager = TFQuestHandler.getInstance().getMinigameManager();
            	if(minigameManager != null){
                	if(minigameManager.getGame()!=null){
                		// Sale mode hides the plain price, shows the cost value in the struck-out
                		// row, and shows the sale value as the price charged.
                		if(isSaleOn){
                			
                			bucksText.setVisibility(View.GONE);
                			bucksIcon.setVisibility(View.GONE);

                           	salePrice.setTextColor(Color.WHITE);
                   			String[] priceDive = TapFishUtil.getSplitedStringwithDelimeter(cost, "_");
                   			
                           	salePrice.setText(priceDive[0]);
                           	salePrice.setVisibility(View.VISIBLE);
                           	
                           	saleline.setVisibility(View.VISIBLE);
                           	// An alpha of 0 makes the strike line's text fully transparent.
                           	saleline.setTextColor(Color.argb(0, 200, 0, 0));
                           	strikeOutLayout.setVisibility(View.VISIBLE);
                           
                           	String[] splittedText = TapFishUtil.getSplitedStringwithDelimeter(saleCost, "_");
                           	// Only a bucks-priced sale changes what is charged.
                           	if ( splittedText[1].equalsIgnoreCase("bucks"))
                   			{
                   				bucksToDeduct = Long.parseLong(splittedText[0]);
                   			}

                           	salePriceText.setText(splittedText[0]);
                           	salePriceText.setVisibility(View.VISIBLE);
                           	salePriceText.setTextColor(Color.WHITE); 


                           	if ( currencyImage != null ){
                           		Bitmap buyBitmap = null;
                           		// The icon is "bucks" for bucks and "coins" for any other
                           		// currency.
                           		if ( splittedText[1].equalsIgnoreCase("bucks") )
                           		{
                           			buyBitmap = TextureManager.getInstance().getBitmap( "bucks" );
                           		}
                           		else
                           		{
                           			buyBitmap = TextureManager.getInstance().getBitmap( "coins" );
                           		}
                           		currencyImage.setImageBitmap( buyBitmap );
                           		currencyImage.setVisibility( View.VISIBLE );
                           		
                           		saleImage.setImageBitmap(TextureManager.getInstance().getBitmap(
                           				"deepdivesaleimage"));
                           		saleImage.setVisibility(View.VISIBLE);
                           	}

                		}else{
                			String[] priceDive = TapFishUtil.getSplitedStringwithDelimeter(cost, "_");
                			
                			if ( priceDive[1].equalsIgnoreCase("bucks"))
                			{
                				bucksToDeduct = Long.parseLong(priceDive[0]);
                			}
                			if(bucksText!=null){
                				bucksText.setText(bucksToDeduct+"");
                			}
                            if(bucksIcon!=null){
                				bucksIcon.setVisibility(View.VISIBLE);
                			}
                			
                		}
                	}else{
                		// With a manager but no running game, the speed-up costs 1 buck.
                		bucksToDeduct  = 1;
                		if(bucksText!=null){
                			bucksText.setText(bucksToDeduct+"");
        				}
                        if(bucksIcon!=null){
            				bucksIcon.setVisibility(View.VISIBLE);
            			}
                        if ( bucksTextLayout != null )
                        {
                            bucksTextLayout.setVisibility( View.VISIBLE );
                        }
                		
                	}
            		

            	}
            	
            	// Re-applies OK and CANCEL, so confirm notifies actionType and cancel notifies
            	// GO_BACK.
            	confirmBtn.setTag( OK );
                cancelBtn.setTag( CANCEL );
                
                if ( bucksTextLayout != null )
                {
                    bucksTextLayout.setVisibility( View.VISIBLE );
                }
                
                // Counts down from the remainingTime given to the constructor.
                startTimer();
            }
            this.messageTextTitle.setVisibility( View.VISIBLE );
            this.messageTextTitle.setText(heading);
            this.messageText.setVisibility( View.VISIBLE );
            this.messageText.setText( message );

            if ( view != null )
            {
            	dialog.show();
            }
        }
    }


    /**
     * Called only from onDismiss. The view != null checks in show and dismiss then skip the
     * dialog, and setMessageText would fail on the null messageText.
     */
    private void onDestroy()
    {
    	dialog = null;
    	view = null;
    	messageText = null;
    }

    /**
     * Closing the Dialog leads to onDismiss and so to onDestroy. The instruction dialog reports OK
     * once and drops its listener so it cannot report again. The timer is cancelled even when view
     * is already null.
     */
    public void dismiss()
    {
        if ( view != null )
        {
        	dialog.dismiss();
        	
        	if ( dialogType == GAME_INSTRUCTION_DIALOG && listener != null )
    		{
    			listener.notify( ActionType.OK );
    			listener = null;
    		}
        }
        if ( timer != null )
        {
        	timer.cancel();
        	timer = null;
        }

    	okButtonClicked = false;
        cancelButtonClicked = false;
    }

    public void hide(){
        dialog.hide();
    }

   
    /**
     * Gets the active folklore event and the current game first, then dispatches on the button id
     * and then on the tag that button carries.
     */
    public void onClick( View v )
    {
      
      
        FolkloreEvent eventInstance = (FolkloreEvent)EventHandler.getInstance().getActiveEvent();
    	FL_MiniGameManager minigameManager = TFQuestHandler.getInstance().getMinigameManager();
    	FL_MiniGame minigame = null;
    	if(minigameManager != null){
    		minigame = minigameManager.getGame();
    	}
        switch ( v.getId() )
        {
            case R.id.ok_button:
            {
            	if ( !okButtonClicked ){
            		okButtonClicked = true;
            		// Tags are tested in order WIN_OR_LOSE, PLAY, OK; any other tag, such as
            		// GAME_INSTRUCTION_DIALOG, only leads to dismiss.
            		if ( v.getTag().equals( WIN_OR_LOSE ) )
            		{
            			if(minigame!=null){
            				// A win clears the game's popup flag and logs the quest item before
            				// the game ends; a loss only ends it.
            				if(isWin){
	    						minigame.isPopupShowing = false;
	    						minigame.logQuestItem();
	    					}
            				minigame.endGame();
            			}
            		}

            		else if ( v.getTag().equals( PLAY ) )
            		{
            			if ( listener != null )
            			{
            				if( actionType==ActionType.SPEED_UP){
            					listener.notify(ActionType.CHANGE_STATE);
            				}else{
            					listener.notify(ActionType.PLAYGAME);
            				}
            			}
            		}else if(v.getTag().equals( OK )){
            			if(listener != null){
            				listener.notify(this.actionType);
            			}
            		}
            	}
                // Runs on every ok tap, even repeated ones, so the popup always closes.
                dismiss();
                break;
            }
            case R.id.confirm_btn:
            {
            	if ( !confirmButtonClicked ){
            		confirmButtonClicked = true;
            		// DEDUCT_BUCKS and SPEED_UP both lead to the purchase path.
            		if ( v.getTag().equals( DEDUCT_BUCKS ) || v.getTag().equals( SPEED_UP ) )
            		{
            			// The balance is checked against bucksToDeduct narrowed to int.
            			if(UserManager.getInstance().isEnoughBucks((int)bucksToDeduct) )
            			{
            				// if sufficient bucks then deduct bucks....
            			
            				UserManager.getInstance().updateGameBucks((-bucksToDeduct));
            				// Saves the user right after the bucks change, then blinks the display
            				// with the new total.
            				UserManager.getInstance().updateUser();
            				UserManager.getInstance().blinkBucks((int)UserManager.getInstance().gameBucks);

            				if(minigame!=null){
            					// Lets the game apply the speed-up to its play time.
            					minigame.speedupPlayedTime();	
                        	}
            				
            				// Cancelling stops onFinish from later replacing the popup with the
            				// Play button.
            				if ( timer != null )
            				{
            					timer.cancel();
            					timer = null;
            				}
            				
            				// Assumes an active FolkloreEvent; a null one throws here.
            				FlurryHandler.logFlurryEventF7MiniGame(eventInstance.getCurrentEpisodeId()+"",eventInstance.getCurrentMiniGameId()+"","F7_SpeedupMinigameTimer");
            				
            				FlurryHandler.logFlurryEventF7Action("6", "speedup_minigame");
            				
            				
            				if ( listener != null )
            				{
            					// A paid speed-up goes straight to play, and then the popup
            					// closes.
            					listener.notify( ActionType.PLAYGAME );
            				}
            				dismiss();
            			}
            			else
            			{
            				// Not enough bucks: the window is closed with dismiss(), which also
            				// cancels the countdown; the listener is not notified here.
            				TapFishUtil.showNoCurrencyDialog(true,  new DialogNotificationAdapter(){

            					// All three callbacks of the no-currency dialog only hide
            					// DialogManager's dialog.
            					@Override
            					public void onOk()
            					{
            						DialogManager.getInstance().hide();
            					}
            					@Override
            					public void onCancel()
            					{
            						DialogManager.getInstance().hide();
            					}
            					@Override
            					public void onDismiss() {
            						DialogManager.getInstance().hide();
            					}
            				});
            				if(dialog!=null){
            					dismiss();
            				}	
            			}
            		}
            		else if ( v.getTag().equals( SPEED_UP ) )
            		{
            			changeToSpeedupConfirmation = true;
            			switchBetweenReattemptAndSpeedupPopup();
            		}
            		else if ( v.getTag().equals( YES ) )
            		{
            			// Confirming exit ends the game, then closes the popup.
            			if(minigame != null){
            				minigame.endGame();	
	        			}

            			dismiss();
            		}
            		else if ( v.getTag().equals( OK ) )
            		{
            			if(listener!=null){
            				listener.notify(actionType);
            			}
            			dismiss();
            		}
            	}
                break;
            }
            
            case R.id.cancel_btn:
            {
            	if ( !cancelButtonClicked ){
            		cancelButtonClicked = true;
            		// Clearing the flag first makes the switch method rebuild the reattempt popup.
            		if ( v.getTag().equals( GO_BACK_TO_TIMER ) )
            		{
            			changeToSpeedupConfirmation = false;
            			switchBetweenReattemptAndSpeedupPopup();
            		}			
            		else if ( v.getTag().equals( NO ) )
            		{
            			if(minigame!=null){
            				// Clears the game's confirmationDialogShowing flag before closing.
            				minigame.confirmationDialogShowing = false;
            			}
            			dismiss();
            		}
            		else if ( v.getTag().equals( WAIT ) )
            		{
            			// Wait stops the countdown and closes, so the Play button never appears
            			// from this popup.
            			if ( timer != null )
            			{
            				timer.cancel();
            			}
            			timer = null;
            			dismiss();
            		}
            		
            		else if(v.getTag().equals(CANCEL))
            		{
            			if ( listener != null )
            			{
            				// Cancel on a show(...) popup reports GO_BACK.
            				listener.notify( ActionType.GO_BACK );
            			}
            			dismiss();
            		}
            		
            	}
                break;
            }
        }
    }

    /**
     * Flips between the spend-bucks confirmation and the reattempt popup using the static flag,
     * and leaves the flag inverted: true builds the confirmation and stores false, false rebuilds
     * the reattempt popup and stores true. Resetting the click guards lets the new buttons
     * respond.
     */
    public final void switchBetweenReattemptAndSpeedupPopup()
    {
    	confirmButtonClicked = false;
        cancelButtonClicked = false;
    	
    	if(changeToSpeedupConfirmation)
        {
            dontUpdateText = true;

        	changeToSpeedupConfirmation = false;
            
            glowingImage.setVisibility(View.GONE);
            
            okButton.setVisibility( View.GONE );
            messageTextTitle.setVisibility( View.INVISIBLE );

            // Yes charges bucks right away; No goes back to the timer popup.
            cancelBtn.setTag( GO_BACK_TO_TIMER );
    		
            confirmBtn.setTag( DEDUCT_BUCKS );
                  		
    		confirmBtn.setText( "Yes" );
            cancelBtn.setText( "No" );
            if(bucksTextLayout!=null)
            	bucksTextLayout.setVisibility(View.GONE);

            new GameUIManager().setTypeFace(confirmBtn);
            new GameUIManager().setTypeFace(cancelBtn);
                
            FL_MiniGameManager minigameManager = TFQuestHandler.getInstance().getMinigameManager();
            if(minigameManager != null){
            	
            	FL_MiniGame minigame = minigameManager.getGame();
            	
            	if(minigame != null){
            		
            		// With a sale price of 3, the message reads "spend 3 buck(s)?". Without a
            		// running game the price stays as it was.
            		if(minigame.isSpeedupSaleOn()){
            			bucksToDeduct = minigame.getSpeedupSaleBucks();
            		}else{
            			bucksToDeduct = minigame.getSpeedupBucks();
            		}
                	
                }
            	
            }else{
            	// No manager at all prices the speed-up at 1 buck.
            	bucksToDeduct = 1;
            }

            messageText.setText( "Are you sure you want to spend " + bucksToDeduct + " buck(s)?" );
        }
        else
        {
            dontUpdateText = false;
            changeToSpeedupConfirmation = true;
            // The countdown kept running, so turning updates back on shows the current time again
            // at the next tick.
            showReattemptPopup();
        }
    }



	/**
	 * Fires whenever the Dialog closes, including through dismiss.
	 */
	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		onDestroy();
	}

	@Override
	public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
		boolean flag= false;
		// swallow back, menu and search key presses
		if((keyCode==KeyEvent.KEYCODE_BACK || keyCode==KeyEvent.KEYCODE_MENU || keyCode==KeyEvent.KEYCODE_SEARCH) && event.getAction() == KeyEvent.ACTION_DOWN){
			flag= true;
		}
		
		return flag;
	}
	
	/**
	 * Valid only before dismissal, because onDestroy nulls messageText.
	 */
	public void setMessageText(String message){
		messageText.setText( message );
	}

	/**
	 * It shows the wait and speedup popup...
	 * 
	 */
	private void showReattemptPopup()
    {
		// Speed up is tagged DEDUCT_BUCKS, so a tap buys at once without the confirmation step.
		okButton.setVisibility( View.GONE );
        confirmBtn.setVisibility( View.VISIBLE );
        confirmBtn.setText( "Speed up" );
        confirmBtn.setTag( DEDUCT_BUCKS );

        cancelBtn.setVisibility( View.VISIBLE );
        cancelBtn.setText( "Wait" );
        cancelBtn.setTag( WAIT );

        this.messageTextTitle.setVisibility( View.VISIBLE );
        this.messageText.setVisibility( View.VISIBLE );
        
        messageTextTitle.setText("");
        
        FL_MiniGameManager minigameManager = TFQuestHandler.getInstance().getMinigameManager();
        if(minigameManager != null){
            FL_MiniGame minigame = minigameManager.getGame();
        	if(minigame != null){
        		messageText.setText( minigame.waitMessage );
        		
        		// The struck-out value is the normal price and the sale price is charged; the icon
        		// is always "bucks".
        		if(minigame.isSpeedupSaleOn()){
        			bucksText.setVisibility(View.GONE);
        			bucksIcon.setVisibility(View.GONE);
                    
                    	
                	salePrice.setTextColor(Color.WHITE);
           			salePrice.setText(minigame.getSpeedupBucks()+"");
                   	salePrice.setVisibility(View.VISIBLE);
                   	
                   	saleline.setVisibility(View.VISIBLE);
                   	saleline.setTextColor(Color.argb(0, 200, 0, 0));
                   	strikeOutLayout.setVisibility(View.VISIBLE);
                   
                   	salePriceText.setText(minigame.getSpeedupSaleBucks()+"");
                   	salePriceText.setVisibility(View.VISIBLE);
                   	salePriceText.setTextColor(Color.WHITE); 

                   	bucksToDeduct = minigame.getSpeedupSaleBucks();
                   	if ( currencyImage != null ){
                   		Bitmap buyBitmap = null;
                   		
                   		buyBitmap = TextureManager.getInstance().getBitmap( "bucks" );
                   		
                   		currencyImage.setImageBitmap( buyBitmap );
                   		currencyImage.setVisibility( View.VISIBLE );
                   		
                   		saleImage.setImageBitmap(TextureManager.getInstance().getBitmap(
                   				"deepdivesaleimage"));
                   		saleImage.setVisibility(View.VISIBLE);
                   	}
                   	
        			
        		}else{
        			bucksToDeduct = minigame.getSpeedupBucks();
        			if ( bucksText != null )
                    {
                        bucksText.setText( minigame.getSpeedupBucks() + "" );
                    }
                    if ( bucksIcon != null )
                    {
                        bucksIcon.setVisibility( View.VISIBLE );
                    }
        		}
        	}else{
        		// With a manager but no game, the price is 1 buck. With no manager, bucksToDeduct
        		// keeps its earlier value and the text is not updated.
        		bucksToDeduct = 1;
        		if(bucksText!=null){
        			bucksText.setText(bucksToDeduct+"");
				}
                if(bucksIcon!=null){
    				bucksIcon.setVisibility(View.VISIBLE);
    			}

                if ( bucksTextLayout != null )
                {
                    bucksTextLayout.setVisibility( View.VISIBLE );
                }
        		
        	}
        }

        // The price row is made visible in every case, including when no manager exists.
        if ( bucksTextLayout != null )
        {
            bucksTextLayout.setVisibility( View.VISIBLE );
        }

    }

	/**
	 * Returns null after the popup has been dismissed.
	 */
	public Dialog getDialog() {
		return dialog;
	}

}
