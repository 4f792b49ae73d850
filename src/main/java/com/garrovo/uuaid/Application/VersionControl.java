/*
 * Checks connectivity, requests upgrade info from a remote service and compares dotted version
 * strings. It also downloads a new APK to external storage, showing progress in an ongoing
 * notification with id 1. downloadNewVersion builds that notification and the URL, stores the
 * Handler and message code, then starts DownloadFilesTask. The task writes the file in the
 * background, refreshes the notification as progress grows and sends the result message when done.
 * The notification, context, handler and APK path are instance fields shared by the outer methods
 * and the task.
 */
package com.garrovo.uuaid.Application;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garrovo.uuaid.R;
import com.garrovo.uuaid.UpgradingDialog;
import com.garrovo.uuaid.internet.HttpConnection;
import com.garrovo.uuaid.internet.Tool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class VersionControl
{
	/**
	 * CLASS, FUNCTION and SOFT_NAME are the values Tool.paramToByte packs into the upgrade-info
	 * request; SOFT_NAME carries its own double quotes.
	 */
	private static final String CLASS = "RemoteInterface";
	public static final String FUNCTION = "getSoftUpgradeInfo";
	private static final String SOFT_NAME = "\"UUAID_GSM_And\"";
	
	/**
	 * Directory under the external storage root that receives downloads; only this one level is
	 * created if missing.
	 */
	public static final String Download_Path = "/UUAID";
	
	private static final String TAG = "VersionControl";
	
	private Application m_App;
	
	public VersionControl(Application app)
	{
		m_App = app;
	}
	
	public boolean connectionAvailable()
	{
		boolean _available = false;

		ConnectivityManager _connectionManager = (ConnectivityManager)m_App.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if(_connectionManager != null)
		{
			NetworkInfo _networkInfo = _connectionManager.getActiveNetworkInfo();
			
			if(_networkInfo != null)
			{
				NetworkInfo.State _state = _networkInfo.getState();
				// Available only when the active network's state name is CONNECTED, ignoring case;
				// no connectivity service or no active network leaves false.
				if(_state != null && _state.name() != null && "CONNECTED".equalsIgnoreCase(_state.name()))
				{
					_available = true;
				}
			}
		}
		
		return _available;
	}
	
	public static void versionCheck(HttpConnection http_conn)
	{
		byte[] b_param;
		if(http_conn != null)
		{
			Log.i(TAG, "--------------------开始检查更新");
			
			b_param = Tool.paramToByte(CLASS, FUNCTION, SOFT_NAME);
			
			http_conn.httpTest(b_param, FUNCTION);
		}
	}
	
	/**
	 * Returns false only when newone names a higher version than current. Each string loses its
	 * first character and splits on dots. Equal segments are skipped by string comparison, and the
	 * first differing one is compared as integers. Example: "V1.10" against "V1.9" differs at "10"
	 * vs "9", and 10 > 9 gives false.
	 */
	public static boolean currentIsLatest(String newone, String current)
	{
		boolean _latest = true;
		
		// A null or empty newone means nothing newer is known, so the result stays true.
		if(newone != null && newone.length() > 0)
		{
			if(current != null && current.length() > 0)
			{
				String[] _newOne, _current;
				
				try{
					_newOne = newone.substring(1).split("\\."); 
					_current = current.substring(1).split("\\.");	
				}
				catch(IndexOutOfBoundsException iobe)
				{
					return _latest;
				}
				 
				int _compare = 0;
				int _i = 0;

				for(_i = 0; _i < _newOne.length; _i++)
				{
					if( _i >= _current.length )
						break;
											
					_compare = _newOne[_i].compareTo(_current[_i]);
					if(_compare != 0)
						break;
				}
				
				if(_i < _newOne.length && _i < _current.length)	//验证最后一段不相同的位数的大小
				{
					if(Integer.parseInt(_newOne[_i]) <= Integer.parseInt(_current[_i]))
						_latest =  true;
					else
						_latest =  false;
				}
				else if(_newOne.length != _current.length)
				{
					// Extra segments after an equal prefix: "V1.2.1" against "V1.2" stops the loop
					// at index 2, finds 1 > 0 and gives false, while "V1.2.0" stays true. A
					// shorter newone keeps true.
					if(_newOne.length > _current.length)	//当自带的比当前长时，验证多出的几位是否有大于0的数.
					{
						for(_i = _i ; _i < _newOne.length; _i++)
						{
							if(Integer.parseInt(_newOne[_i]) > 0)
								break;
						}
						
						_latest =  (_i >= _newOne.length ? true : false);
					}
				}
			}
			else	//存在最新的版本，当前没有
			{
				_latest = false;
			}
		}
		
		return _latest;
	}
	
	//-----------------------------------------------以下管理下载部分
	
	Notification m_Notification = null; 
	PendingIntent m_ContentIntent = null;
    NotificationManager m_NotificationManager;  
    private int m_ProgressIndex = 0;
    
    private String m_UpgradingString;
    
    private Context m_Context;
    
    private boolean m_AbortDownload = false;
    
    /**
     * Sets the flag the copy loop tests after each chunk and removes notification 1; the task
     * still reaches onPostExecute, which reports arg1 = 1.
     */
    public void downloadAbort()
    {
    	m_AbortDownload = true;
    	
        if(m_NotificationManager != null)
        {
            m_NotificationManager.cancel(1);
        }
    }
	
	/**
	 * Reports to handle with code what. arg1 is 1 when aborted. arg2 is 2 when the URL or task
	 * could not be set up, 1 when external storage is not mounted, otherwise 0. obj is the saved
	 * APK path only on success.
	 */
	public void downloadNewVersion(Context cxt, String path, String ver, Handler handle, int what)
	{		
		m_Context = cxt;
		
		m_AbortDownload = false;
				
		m_UpgradingString = new StringBuilder(String.valueOf(cxt.getString(R.string.upgrade_upgrading))).append(cxt.getString(R.string.upgrade_prompt_text1)).append(ver).toString();
		
	    m_NotificationManager = (NotificationManager)cxt.getSystemService(Context.NOTIFICATION_SERVICE);  
	    m_Notification = new Notification(R.drawable.icon_3, m_UpgradingString, System.currentTimeMillis());  
	    // The ongoing flag keeps the progress notification from being swiped away;
	    // FLAG_ONLY_ALERT_ONCE below limits sound and lights to the first notify, not each
	    // progress update.
	    m_Notification.flags |= Notification.FLAG_ONGOING_EVENT;
	       
        Intent _intent = new Intent(cxt, UpgradingDialog.class);  
        Bundle _bun = new Bundle();
        _bun.putString("ver", ver);
        _intent.putExtras(_bun);
        _intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	       
	    m_ContentIntent = PendingIntent.getActivity(cxt, 0, _intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    m_Notification.setLatestEventInfo(cxt, m_UpgradingString, new StringBuilder(String.valueOf(cxt.getString(R.string.upgrade_downloaded))).append("0% ...").toString(), m_ContentIntent);  
	    
	    m_Notification.defaults = Notification.DEFAULT_SOUND|Notification.DEFAULT_LIGHTS;
	    m_Notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
	    m_Notification.audioStreamType= -1;  
	       
	    m_NotificationManager.notify(1, m_Notification);  
					
		try
		{
			URL _url;
			
			// A full http: URL is used as given; any other path is appended to a download host
			// chosen by whether the default locale is zh_CN.
			if(path.startsWith("http:"))
			{
				_url = new URL(path);
			}
			else if("zh".compareTo(Locale.getDefault().getLanguage())==0 && "CN".compareTo(Locale.getDefault().getCountry()) == 0)
			{
				_url = new URL("http://download-cn.example" + path);
			}
			else
			{
				_url = new URL("http://download-intl.example" + path);
			}
			
			
			// onPostExecute reads m_Handle and m_What to send its result, so they must be stored
			// before the task starts.
			m_Handle =	handle;	//这里干吗保持一个句柄呢。
			m_What = what;
			new DownloadFilesTask().execute(_url);
		}  
	    catch (Exception e)  
	    {
	    	m_NotificationManager.cancel(1);
	    	
			Message _msg =	handle.obtainMessage();
			_msg.what = what;
			_msg.obj = null;
			_msg.arg1 = 0;
			_msg.arg2 = 2;
			handle.sendMessage(_msg);
			
			e.printStackTrace();	//暂未处理
	    }  	    
	}
	
	private Handler m_Handle = null;
	private int m_What = -1;
	private String m_ApkFilePath = null; 
	
	private class DownloadFilesTask extends AsyncTask<URL, Integer, Boolean>
	{
		int m_nErrType = 0;
		// 后台
		@Override
	    protected Boolean doInBackground(URL... url)
		{  
	    	 if (url.length < 0)  
	         {  	    		 
	            return false;  
	         }  
	    	else if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))//未有SD卡  
	        {  
	    		// Reported to the handler as arg2 = 1.
	    		m_nErrType = 1;
	            return false; 
	        }   
	    	
	    	boolean _result = true;
	    	
	    	String _savePath = Environment.getExternalStorageDirectory() + Download_Path;

	        FileOutputStream _fos = null;    
	        InputStream _is = null; 
	            
	        try  
	        {  
                HttpURLConnection _conn;

			    _conn = (HttpURLConnection)url[0].openConnection();
			    
			    // Timeouts in milliseconds: 10 s connect and 16 s read for zh_CN, twice those
			    // elsewhere.
			    if("zh".compareTo(Locale.getDefault().getLanguage())==0 && "CN".compareTo(Locale.getDefault().getCountry()) == 0)
				{		  
       			    _conn.setConnectTimeout( 10000 );
       			    _conn.setReadTimeout( 16000 );
				}
       			else
				{
       			    _conn.setConnectTimeout( 20000 );
       			    _conn.setReadTimeout( 32000 );
				}
                
	            
	            _conn.connect();  
	            
	            int _length  = _conn.getContentLength();  
	            
	            _is = _conn.getInputStream();  
	            
	            File _file = new File(_savePath);   
	               
	            if(!_file.exists())  
	            {   
	                _file.mkdir();
	            }   

	            // The saved name is the last slash-separated piece of the URL's file part, which
	            // includes any query; an empty piece ends the task with false.
	            String[] _pathParts = url[0].getFile().split("\\/");
	            String _fileName = _pathParts[_pathParts.length - 1];
	            if( _fileName == null || _fileName.length() <= 0 )
		            return false;
	               
	            File _saveFile = new File(_savePath, _fileName);  
	            // Any earlier file of that name is removed so writing starts from an empty file.
	            if(_saveFile.exists()) 
	            {
	            	_saveFile.delete();
	            }
	               
	            _saveFile.createNewFile();
	            
	            _fos = new FileOutputStream(_saveFile);
	               
	            int _count = 0;  
	               
	            byte[] _buf = new byte[1024];  	       
	            	            	            
            	// Reset so onProgressUpdate's step test starts from 0 for this download.
            	m_ProgressIndex = 0;
	            do
	            {  
	                   int _numRead = _is.read(_buf);  
	                   
	                   _count += _numRead;  
	                    
	                   int _pro=(int)(((float)_count / _length) * 100);  
	                    
	                   //更新进度  
	                   publishProgress(_pro);
	                   
	                   if(_numRead <= 0)   
	                   {
	                       break; 	                           
	                   }  
	                   
	                   _fos.write(_buf, 0, _numRead); 	                   
	            }while(!m_AbortDownload);

	            // 结束时最后一次read返回-1，已计入_count
	            if(_length > 1 && _count == (_length-1) && !m_AbortDownload)
	            {
		            // Example: a 2048-byte body reads 1024 and 1024, then -1, so _count is 2047 =
		            // 2048 - 1; an unknown length of -1 or an aborted copy never gets here.
		            _fos.flush();
	            	
	            	_result = true;
	            	
	            	// Only a complete copy that was not aborted sets the path that onPostExecute
	            	// sends as obj.
	            	m_ApkFilePath = _saveFile.getAbsolutePath();
	            }
	            else
	            {
	            	_result = false;
			    }
	        }
	        catch (IOException e)
	        {  
	               e.printStackTrace();
	               _result = false;
	        }  
	        finally  
	        {  
               try
               {
            	   if (_fos != null)
		               _fos.close();  
               }
               catch (IOException e){} 
               try
               {
            	   if (_is!= null)
		               _is.close();  
               }
               catch (IOException e){} 
	        } 
	        
	        return _result;
	 }  
	    
	    // 用于notification更新  
	    @Override  
	    protected void onProgressUpdate(Integer... progress)  
	    {  
	    	 int _index = progress[0];  
	    	 
	         // Redraws only on a rise of more than 2 points or at exactly 100: starting from 0,
	         // the values 1 to 3 redraw only at 3, and the next redraw comes at 6.
	         if(_index - m_ProgressIndex > 2 || 100 == _index)
	         {
	                m_Notification.setLatestEventInfo(m_Context, m_UpgradingString, new StringBuilder(String.valueOf(m_Context.getString(R.string.upgrade_downloaded))).append(_index).append("% ...").toString(), m_ContentIntent);
	                m_NotificationManager.notify(1, m_Notification);
	                
	                m_ProgressIndex = _index;
	         }
	    }  
	    
	    // 通知下载的最终结果  
	    @Override  
	    protected void onPostExecute(Boolean result)  
	    {  
			// With no handler stored, no message is sent and notification 1 keeps whatever the
			// progress updates last set.
			if(VersionControl.this.m_Handle != null)
			{
				Message _msg =	VersionControl.this.m_Handle.obtainMessage();
				_msg.what = VersionControl.this.m_What;
				_msg.arg2 = m_nErrType;
				_msg.obj = null;
				
				if(result && VersionControl.this.m_ApkFilePath != null)
					_msg.obj = VersionControl.this.m_ApkFilePath; 
				
				if(m_AbortDownload)
					_msg.arg1 = 1;	//中断
				else
					_msg.arg1 = 0;
				
				if(_msg.obj != null)
				{
					// On success the ongoing notification stays, and tapping it now targets
					// UUService with Act_Type install and the APK path.
					VersionControl.this.m_Handle.sendMessage(_msg);
					
					Intent _intent = new Intent(VersionControl.this.m_Context, UUService.class);  
			        Bundle _bun = new Bundle();
			        _bun.putInt("Act_Type", UUService.ACTION_SERVICE_MEG_INSTALL);
			        _bun.putString("Apk_Path", VersionControl.this.m_ApkFilePath);
			        _intent.putExtras(_bun);			    			       
				    m_ContentIntent = PendingIntent.getService(VersionControl.this.m_Context, 0, _intent, Intent.FLAG_ACTIVITY_NEW_TASK);
				    
				    VersionControl.this.m_Notification.setLatestEventInfo(VersionControl.this.m_Context, VersionControl.this.m_UpgradingString, VersionControl.this.m_Context.getString(R.string.upgrade_completed_install), VersionControl.this.m_ContentIntent); 
				    VersionControl.this.m_NotificationManager.notify(1, VersionControl.this.m_Notification);
				}
				else
				{
					// Failure or abort removes the notification before reporting obj = null.
					VersionControl.this.m_NotificationManager.cancel(1);
					VersionControl.this.m_Handle.sendMessage(_msg);
				}
			}
	    }  
	}
}
