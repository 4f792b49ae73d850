/*
 * Shows a full-screen waiting view while a login runs and receives the outcome as messages on
 * http_handler_Logining. The instance registers itself in a static field, so other code can reach
 * it while it is alive. Cancelling by button or by the back key sends LOGIN_USER_CANCEL to
 * MainState's login_http_hand, or closes this screen directly when no MainState exists. Success
 * sets the global login flag, opens IndexActivity and finishes this screen, and onDestroy then
 * clears the flag and finishes MainState. Failure hides the waiting view and shows a LoginDialog
 * variant chosen by the failure reason.
 */
package com.garrovo.uuaid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

public class IsLoginBufferActivity extends Activity {
	private static final String TAG = "IsLoginBufferActivity";
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no instance is alive.
	 */
	static IsLoginBufferActivity isLoginBufferActivity = null;
	private Global_data m_Global;
	private RelativeLayout islogin_dialog;
	private Button m_button_cancel;
	View.OnClickListener isLoginListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
				switch (v.getId()) {
				    case R.id.Button_Islogin_dialog_Cancel:
				    {
				    	// Disabling the button keeps repeated taps from sending more cancel
				    	// messages.
				    	m_button_cancel.setEnabled(false);
						Message msg_cancel = new Message();
						msg_cancel.what = MainState.LOGIN_USER_CANCEL;
						MainState mainActivity = MainState.getMainState();
				    	if(mainActivity != null){
				    		mainActivity.login_http_hand.sendMessage(msg_cancel);
				    	}else{

							// With no MainState there is no handler for the cancel message, so the
							// screen closes itself.
							finish();
				    	}
						break;
				    }
				}
		}
	};
	LoginDialog m_LoginDialog = null;
	public Handler http_handler_Logining = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            
            try{
                switch (msg.what) {
                    case MainState.HTTP_LOGIN_SUC:
                    {

                    	// The flag must be set before finishing, because onDestroy only finishes
                    	// MainState when it sees the flag true.
                    	m_Global.setLogin(true);
                        startActivity(new Intent(IsLoginBufferActivity.this, IndexActivity.class));
                  
                        IsLoginBufferActivity.this.finish(); 	

                        
                        
                    	break;
                    }
                    case MainState.HTTP_LOGIN_FAIL:
                    {
                    	// The result code picks the dialog variant: LOGIN_FAIL_ID gives 1 and also
                    	// asks MainState to delete the stored password, LOGIN_FAIL_INTEL gives 2,
                    	// and LOGIN_FAIL_ACCOUNT gives 4.
                    	int loginResult = msg.getData().getInt("Login_Result");
                    	if(loginResult == MainState.LOGIN_FAIL_ID){
                    		m_LoginDialog = new LoginDialog(IsLoginBufferActivity.this, 1);
                    		Message msg_delpass = new Message();
    						msg_delpass.what = MainState.DEL_PASSWORD;
    						MainState mainActivity = MainState.getMainState();
    						if(mainActivity != null){
    							mainActivity.login_http_hand.sendMessage(msg_delpass);
    						}
                    	}else if(loginResult == MainState.LOGIN_FAIL_INTEL){
                    		m_LoginDialog = new LoginDialog(IsLoginBufferActivity.this, 2); 
                    	}else if(loginResult == MainState.LOGIN_FAIL_ACCOUNT){
                    		m_LoginDialog = new LoginDialog(IsLoginBufferActivity.this, 4);                         		
                    	}
                    	
                    	// Hiding the waiting view marks that the dialog has replaced it, which the
                    	// HTTP_LOGIN_CANCEL case checks for.
                    	islogin_dialog.setVisibility(View.GONE);
                        WindowManager.LayoutParams params =m_LoginDialog.getWindow().getAttributes();  
                        params.y = -45;
                        m_LoginDialog.getWindow().setAttributes(params);
                		m_LoginDialog.show();

                    
                    	break;
                    }
                    case MainState.HTTP_LOGIN_CANCEL:
                    {
                		// The screen finishes on cancel unless the failure dialog is showing in
                		// place of the waiting view, which keeps the failure visible to the user.
                		if(m_LoginDialog!=null&&m_LoginDialog.isShowing() && View.GONE == islogin_dialog.getVisibility()){
                			// the login dialog has replaced the waiting view; stay open
                		}else{
                			IsLoginBufferActivity.this.finish();
                		}

                    	break;
                    }
                    default:
                    	break;
                }
            } catch(NullPointerException e){
				// Exceptions are logged and swallowed, so a bad message does not propagate out of
				// handleMessage.
				e.printStackTrace();
				Log.e(TAG, e.getMessage()+"\n"+e.getStackTrace());
			}catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage()+"\n"+e.getStackTrace());
            }
            
        }
        
    };
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(       
                WindowManager.LayoutParams.FLAG_FULLSCREEN,     
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.islogin_dialog);
		setIsLoginBufferActivity(this);
		findAllView();

		// m_Global must be set before any handler message arrives, because the success case writes
		// the login flag through it.
		m_Global = ((Global_data) getApplicationContext());
	}
	private void findAllView(){
		islogin_dialog = (RelativeLayout) findViewById(R.id.islogin_dialog);
		m_button_cancel = (Button) findViewById(R.id.Button_Islogin_dialog_Cancel);
		m_button_cancel.setOnClickListener(isLoginListener);
	}
	@Override
	protected void onStart() {
		super.onStart();




		// The waiting view is shown again each time the screen starts, undoing a GONE left by an
		// earlier failure.
		islogin_dialog.setVisibility(View.VISIBLE);
		

	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		setIsLoginBufferActivity(null);

		// The flag is true only after the success path, so MainState is finished only when login
		// succeeded, and the flag is reset for the next login.
		if(m_Global.isLogin() == true){
			m_Global.setLogin(false);
			MainState mainActivity = MainState.getMainState();
	    	if(mainActivity != null){
	    		mainActivity.finish();
	    	}
		}	
		

		super.onDestroy();
	}
	public static IsLoginBufferActivity getIsLoginBufferActivity() {
		return isLoginBufferActivity;
	}

	public void setIsLoginBufferActivity(IsLoginBufferActivity isb) {
		isLoginBufferActivity = isb;
	}
	/**
	 * The back key is handled on key-up like the cancel button but does not disable that button.
	 * Returning true consumes the key, and any other key goes to the default handling.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Message msg_cancel = new Message();
			msg_cancel.what = MainState.LOGIN_USER_CANCEL;
			MainState mainActivity = MainState.getMainState();
	    	if(mainActivity != null){
	    		mainActivity.login_http_hand.sendMessage(msg_cancel);
	    	}else{
	    		finish();
	    	}
			break;
		default:
			return super.onKeyUp(keyCode, event);
		}
		return true;
	}
}
