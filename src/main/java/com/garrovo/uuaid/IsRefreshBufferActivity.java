/*
 * Shows a full-screen, title-less refresh screen that closes itself when a result code arrives on
 * its handler. onCreate registers the instance in the static field, and onDestroy clears it only
 * if it still points here, so other code can reach the live screen and post to
 * http_hand_refreshing. Every result code listed in the handler finishes the activity, and a few
 * show a short toast first. The back key also closes it, reporting RESULT_OK.
 */
package com.garrovo.uuaid;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.garrovo.uuaid.Application.UUService;

public class IsRefreshBufferActivity extends Activity {
	private static final String TAG = "IsRefreshBufferActivity";
	/**
	 * Last created instance, set in onCreate and cleared in its onDestroy, so the getter returns
	 * null once that screen is gone.
	 */
	static IsRefreshBufferActivity isRefreshBufferActivity = null; 
	/**
	 * Created with the no-argument Handler constructor while the activity is built on the main
	 * thread, so handleMessage runs there and may call finish() and show toasts directly. It is
	 * public so that code holding the instance from getIsRefreshBufferActivity can send result
	 * codes to it.
	 */
	public Handler http_hand_refreshing = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			try{
				String message=""; 
				// A what value not listed here matches no case, so nothing happens and the screen
				// stays open until another code arrives or the back key is released.
				switch(msg.what)
				{
					case UUService.EXMA_HTTP_REFRESH_SUC:
						finish();
						break;
					case UUService.EXMA_HTTP_REFRESH_FAIL:
					    finish();
						break;
					// The refresh-cancel code of every group shows the vehiclestate_latest text
					// before closing, while the plain success, fail and cancel codes close
					// silently.
					case UUService.EXMA_HTTP_REFRESH_CANCEL:
						message=getString(R.string.vehiclestate_latest);
						Toast.makeText(IsRefreshBufferActivity.this, message, 300).show();
	                    finish();
						break;
					case UUService.EXMA_HTTP_SUC:
						finish();
						break;	
					case UUService.EXMA_HTTP_FAIL:
						finish();
						break;
					case UUService.EXMA_HTTP_CANCEL:
					    finish();
						break;	
					case UUService.MSG_HTTP_REFRESH_SUC:
					    finish();
						break;	
					case UUService.MSG_HTTP_REFRESH_FAIL:
					    finish();
						break;	
					case UUService.MSG_HTTP_REFRESH_CANCEL:
						message=getString(R.string.vehiclestate_latest);
						Toast.makeText(IsRefreshBufferActivity.this, message, 300).show();
					    finish(); 
						break;	
					case UUService.MSG_HTTP_SUC:
					    finish();
						break;	
					case UUService.MSG_HTTP_FAIL:
					    finish();
						break;	
					case UUService.MSG_HTTP_CANCEL:
					    finish();
						break;	
					case UUService.DRIVER_HTTP_REFRESH_SUC:
					    finish();
						break;
					case UUService.DRIVER_HTTP_REFRESH_FAIL:
					    finish();
						break;	
					case UUService.DRIVER_HTTP_REFRESH_CANCEL:
	                    message=getString(R.string.vehiclestate_latest);
						Toast.makeText(IsRefreshBufferActivity.this, message, 300).show();
	                    finish();
						break;
					case UUService.DRIVER_HTTP_SUC:
					    finish();
						break;	
					case UUService.DRIVER_HTTP_FAIL:
		                finish();
						break;
					case UUService.DRIVER_HTTP_CANCEL:
					    finish();
						break;	
					// Only the trip report and current position groups toast vehiclestate_update
					// on refresh success; the other groups close without a message.
					case UUService.TRIPREPORT_HTTP_REFRESH_SUC:
						message=getString(R.string.vehiclestate_update);
						Toast.makeText(IsRefreshBufferActivity.this, message, 300).show();
						finish();
						break;
					case UUService.TRIPREPORT_HTTP_REFRESH_FAIL:
					    finish();
						break;
					case UUService.TRIPREPORT_HTTP_REFRESH_CANCEL:
						message=getString(R.string.vehiclestate_latest);
						Toast.makeText(IsRefreshBufferActivity.this, message, 300).show();
						finish();
						break;
					case UUService.TRIPREPORT_HTTP_SUC:
					    finish();
						break;
					case UUService.TRIPREPORT_HTTP_FAIL:
						finish();
						break;
					case UUService.TRIPREPORT_HTTP_CANCEL:
					    finish();
						break;
						
					case UUService.CURRENTPOSITION_HTTP_REFRESH_SUC:
						message=getString(R.string.vehiclestate_update);
						Toast.makeText(IsRefreshBufferActivity.this, message, 300).show();
						finish();
						break;
					case UUService.CURRENTPOSITION_HTTP_REFRESH_FAIL:
					    finish();
						break;	
					case UUService.CURRENTPOSITION_HTTP_REFRESH_CANCEL:
					    message=getString(R.string.vehiclestate_latest);
						Toast.makeText(IsRefreshBufferActivity.this, message, 300).show();
	                    finish();
						break;
					case UUService.CURRENTPOSITION_HTTP_SUC:
					    finish();
						break;	
					case UUService.CURRENTPOSITION_HTTP_FAIL:
					    finish();
						break;
					case UUService.CURRENTPOSITION_HTTP_CANCEL:
					    finish();
						break;	
						
					case UUService.HTTP_CONNECT_FAIL:
					    finish();
						break;
				}
			    } catch(NullPointerException ne){
			    	// Exceptions from getString or the toast are logged instead of rethrown, so
			    	// the looper keeps running. Because the toast comes before finish(), the
			    	// screen then stays open.
			    	ne.printStackTrace();
			    	Log.e(TAG, ne.getMessage()+"\n"+ne.getStackTrace());	    	
			    }
			    catch(Exception e)
			    {
			    	e.printStackTrace();
					Log.e(TAG, e.getMessage()+"\n"+e.getStackTrace());
				}
			} 
	    };
	    
	    
	    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, which would otherwise throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);///隐藏notification bar 

		setContentView(R.layout.refresh_dialog);
		setIsRefreshBufferActivity(this);
	}
	
	public static IsRefreshBufferActivity getIsRefreshBufferActivity(){
		return isRefreshBufferActivity;
	}

	public void setIsRefreshBufferActivity(IsRefreshBufferActivity isRefreshBufferActivity){
	IsRefreshBufferActivity.isRefreshBufferActivity = isRefreshBufferActivity;
	}

	@Override
	protected void onDestroy() {
		// Clearing only on a match means that destroying an older screen does not drop the
		// registration of a newer one created meanwhile.
		if (isRefreshBufferActivity == this) {
			setIsRefreshBufferActivity(null);
		}
		super.onDestroy();
	}
	/**
	 * Back is acted on at key release and consumed by returning true; all other keys get the
	 * default handling.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK); 
            finish(); 
		}else{
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}
}
