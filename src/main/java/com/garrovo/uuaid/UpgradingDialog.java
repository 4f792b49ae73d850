/*
 * Full-screen activity that either shows download progress or offers to install, chosen by the
 * "install" extra, using the upgrade prompt layout. In install mode Continue asks UUService to
 * install; otherwise Abort asks it to stop the download. Each of those two buttons disables
 * itself, starts the service with an "Act_Type" extra, and posts message 1 to the handler, which
 * finishes the activity 200 ms later. The static m_Dialog lets other code close the running
 * instance through closeActivity.
 */
package com.garrovo.uuaid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.garrovo.uuaid.Application.UUService;

public class UpgradingDialog extends Activity {
	private final static String TAG = "UpgradingDialog";
	private TextView m_Message;
	private Button m_Abort;
	private Button m_Continue;
	/**
	 * Set in onCreate and cleared in onDestroy, so closeActivity does nothing when no instance is
	 * alive.
	 */
	static UpgradingDialog m_Dialog = null;
	/**
	 * True when the extras ask to install; it decides both the message text and the button roles.
	 */
	private boolean m_bToInstall = false;
	
	public static void closeActivity(){
		if (m_Dialog!=null){
			m_Dialog.finish();
		}
	}

	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.upgrade_prompt_dialog);
        m_Dialog = this;
        
        Bundle bun = this.getIntent().getExtras();
        String strVer = null;
        if (bun!=null){
    		strVer = bun.getString("ver");
    		m_bToInstall = bun.getBoolean("install", false);
        }
		// A missing version shows as an empty string rather than as the text "null" in the
		// concatenation below.
		if (strVer==null){
			strVer = "";
		}
        
		m_Message = (TextView)findViewById(R.id.upgrade_prompt_message);
		// Install mode puts the version between the prompt text and the completed text; otherwise
		// the upgrading text comes first and the version last.
		if (m_bToInstall){
			m_Message.setText(
					getString(R.string.upgrade_prompt_text1)+
					strVer+
					getString(R.string.upgrade_completed)
					);
		}
		else{
			m_Message.setText(
					getString(R.string.upgrade_upgrading)+
					getString(R.string.upgrade_prompt_text1)+
					strVer
					);
		}
		setOnBtnClickListener();
    }
	
	@Override
	protected void onDestroy() {
		m_Dialog = null;
		super.onDestroy();
	}

	
	public void setPrompt(String prompt){
		if (prompt!=null){
			m_Message.setText(prompt);
			m_Message.invalidate();
		}
	}

	/**
	 * Only message 1 is handled, and it finishes the activity; exceptions are caught and logged
	 * instead of propagating.
	 */
	Handler m_hHandler = new Handler(){
		@Override
		public synchronized void handleMessage(Message msg) {
			try{
				switch(msg.what){
				case 1:
					UpgradingDialog.this.finish();
					break;
				}
			}catch (NullPointerException e) {
				e.printStackTrace();
				Log.e(TAG,e.getMessage()+"\n"+e.getStackTrace());
			}catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG,e.getMessage()+"\n"+e.getStackTrace());
			}
			super.handleMessage(msg);
		}
	};
	
	
	public void setOnBtnClickListener() {
		m_Abort = (Button) findViewById(R.id.upgrade_prompt_cancel_button);
		m_Continue = (Button) findViewById(R.id.upgrade_prompt_upgrade_button);

		if (m_bToInstall){
			m_Abort.setText(
					getString(R.string.upgrade_install_later_button)
					);
			m_Continue.setText(
					getString(R.string.upgrade_install_button)
					);

			m_Continue.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					// Disabling the button stops a second tap from starting the service again
					// during the 200 ms delay.
					v.setEnabled(false);
					Intent intent = new Intent(UpgradingDialog.this,UUService.class);
					Bundle bun = new Bundle();
					bun.putInt("Act_Type", UUService.ACTION_SERVICE_MEG_INSTALL);
					intent.putExtras(bun);
					UpgradingDialog.this.startService(intent);
					// The activity closes 200 ms after the service is started, through message 1.
					m_hHandler.sendEmptyMessageDelayed(1, 200);
				}
			});
			m_Abort.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					UpgradingDialog.this.finish();
				}
			});
		}
		else{
			m_Abort.setText(
					getString(R.string.upgrade_abort_button)
					);
			m_Continue.setText(
					getString(R.string.upgrade_continue_button)
					);
			
			// In download mode the roles are reversed: Abort sends the abort request and Continue
			// only closes the screen.
			m_Abort.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					v.setEnabled(false);
					Intent intent = new Intent(UpgradingDialog.this,UUService.class);
					Bundle bun = new Bundle();
					bun.putInt("Act_Type", UUService.ACTION_SERVICE_MEG_DOWNLOAD_ABORT);
					intent.putExtras(bun);
					UpgradingDialog.this.startService(intent);
					m_hHandler.sendEmptyMessageDelayed(1, 200);
				}
			});
			m_Continue.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					UpgradingDialog.this.finish();
				}
			});
		}
	}

}
