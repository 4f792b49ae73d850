/*
 * Shows a full-screen login error dialog whose background, label and button text depend on the
 * mode passed to the constructor. The button and the back key both dismiss the dialog and then
 * finish the IsLoginBufferActivity instance returned by its static getter, if there is one, so the
 * waiting screen behind the dialog closes too.
 */
package com.garrovo.uuaid;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoginDialog extends Dialog {
	private Context context =null;
	private int msg_mode = 1;//缺省错误的密码
	public LoginDialog(Context context,int mode) {
		super(context,R.style.mydialog);

		this.context=context;
		// The constructor always replaces the default mode before onCreate reads it.
		this.msg_mode=mode;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);///隐藏notification bar 
		setContentView(R.layout.login_dialog);
		
		LinearLayout login_info_bg = (LinearLayout)findViewById(R.id.login_info_bg);
		TextView m_TextView_Label=(TextView)findViewById(R.id.TextView_LoginDialog_Label);
		
		Button btn_re_enter = (Button)findViewById(R.id.btn_re_enter);
		
		// Mode 1 uses error_user with the retry label, and modes 2 to 4 use error_conn with the ok
		// label and differ only in their text. Any other value leaves all three as the layout
		// defines them.
		if(msg_mode==1){
			login_info_bg.setBackgroundResource(R.drawable.error_user);
			m_TextView_Label.setText(R.string.login_dialog_mismatch);
			btn_re_enter.setText(R.string.login_dialog_retry);
		}else if(msg_mode==2){
			login_info_bg.setBackgroundResource(R.drawable.error_conn);
			m_TextView_Label.setText(R.string.login_dialog_fail_connect);
			btn_re_enter.setText(R.string.login_dialog_ok);
		}else if(msg_mode==3){
			login_info_bg.setBackgroundResource(R.drawable.error_conn);
			m_TextView_Label.setText(R.string.login_dialog_network_error);
			btn_re_enter.setText(R.string.login_dialog_ok);
		}else if(msg_mode==4){
			login_info_bg.setBackgroundResource(R.drawable.error_conn);
			m_TextView_Label.setText(R.string.login_dialog_individual_account);
			btn_re_enter.setText(R.string.login_dialog_ok);
		}
	
		btn_re_enter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				
				// When the getter returns null, only the dialog closes.
				if(IsLoginBufferActivity.getIsLoginBufferActivity()!=null)
					IsLoginBufferActivity.getIsLoginBufferActivity().finish();
			}
		});
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Returning true without calling super skips the dialog's default back handling. This path
		// closes the dialog and the buffer screen in the same way as the button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
		    IsLoginBufferActivity isLoginBufferActivity = IsLoginBufferActivity.getIsLoginBufferActivity();
			if(isLoginBufferActivity!=null)
				isLoginBufferActivity.finish();
		}else{
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}

}
