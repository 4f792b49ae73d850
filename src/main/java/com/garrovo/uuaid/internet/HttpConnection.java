/*
 * Sends requests to a remote HTTP API through HttpConnect and turns each finished request into an
 * Android Message posted to UUService's login_http_hand, so callers learn results asynchronously
 * rather than from return values. httpTest is the single entry point: it stops any running
 * connection, remembers the request body for retries, and opens a new connection whose HttpRespond
 * callback branches on the function name string to pick the Message what code and the IDorIntel
 * status. The endpoint string, the URL fallback list and its index, the session id and the login
 * flag are static and therefore shared by every instance, while the current connection and the
 * last request body belong to one instance. GetServiceUrl must run before ToReLogon so the list
 * holds entries and the index starts at 0; the login flag is raised and lowered by login replies,
 * by stopLogon and by setIsLogin.
 */
package com.garrovo.uuaid.internet;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garrovo.uuaid.Application.UUService;

import java.net.URL;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each object holds at most one connection in m_hConnect, and httpTest calls stop() on the
 * previous one before replacing it. The ViewUpdateHandler field is created during field
 * initialisation with the no-argument Handler constructor, so the object has to be built on a
 * thread that has a Looper, such as the main thread; on a thread without one that constructor
 * throws and the object cannot be created.
 */
public class HttpConnection 
{
	private static final String TAG = "HttpConnection";
	public static final String SERVICE_URL_EN = "http://www.api-service.example/orange_net_api.ashx";
	public static final String SERVICE_PREFIX_EN = "http://obd.en-service.example";
	
	public static final String SERVICE_URL_CN = "http://www.api-service.example/orange_net_api.ashx";
	public static final String SERVICE_PREFIX_CN = "http://obd.cn-service.example";
	
	/**
	 * Size of m_strUrlList and the bound checked by ToReLogon: with 2 slots the index can move
	 * from 0 to 1 once before retries stop.
	 */
	public static final int SERVICE_URL_TOTAL = 2;
    /**
     * Passed unchanged to every HttpConnect created in httpTest. This class never assigns it
     * beyond the initial empty string, so any session value has to be written to this public
     * static field by other code before a request is started.
     */
    public static String sessionId = ""; 
    /**
     * Endpoint that every new request is sent to. httpTest reads it once per call, so a change
     * made through GetServiceUrl, SetServiceUrl or ToReLogon affects only requests started
     * afterwards, never one already running; being static, a change made through one instance is
     * seen by all instances.
     */
    public static String m_strUrls = SERVICE_URL_CN;
    
    /**
     * Position in m_strUrlList of the URL in use. It is reset to 0 only by GetServiceUrl while
     * logged out and is otherwise only ever incremented, by ToReLogon.
     */
    static int m_nUrlIdx = 0;
    /**
     * Fallback list walked by ToReLogon; its entries stay null until GetServiceUrl fills them.
     */
    static String[] m_strUrlList = new String[SERVICE_URL_TOTAL];
    
    /**
     * Shared login flag: set true by a successful userLogin reply when Tool.http_data is non-empty
     * and by any successful userReLogin_ reply; set false by failed userLogin or userReLogin_
     * replies, by a userLogin reply with empty Tool.http_data, and by stopLogon. While it is true
     * GetServiceUrl leaves the endpoint alone.
     */
    private static boolean m_bIslogin = false;
    
    /**
     * Delay in milliseconds handed to ViewUpdateHandler.sleep for every intermediate connection
     * state.
     */
    private long sleepTime = 5;
    /**
     * Built at construction time, so it posts to the Looper of whichever thread created this
     * HttpConnection.
     */
    ViewUpdateHandler myViewUpdateHandler = new ViewUpdateHandler();
    
    /**
     * Body of the last request passed to httpTest, kept so ToReLogon can resend it as a userLogin
     * request to the next URL. Every httpTest call overwrites it, so ToReLogon carries the login
     * body only if no other request was started after the login.
     */
    byte[] m_bParam = null;
    
    /**
     * Target of the delayed message 1111 scheduled for each progress state; handleMessage hands
     * every message to the base Handler and does nothing else with it.
     */
    class ViewUpdateHandler extends Handler
    {
	    	@Override
	    	public void handleMessage(Message msg) {
	        	
			super.handleMessage(msg);
	    }
	    
	    /**
	     * Keeps at most one message 1111 queued: a pending one is removed before a new one is
	     * posted delayMillis later. With sleepTime 5, when states arrive less than 5 ms apart only
	     * the message for the last of them is delivered.
	     */
	    public void sleep(long delayMillis,String info) {
	    	this.removeMessages(1111);
	        sendMessageDelayed(obtainMessage(1111), delayMillis);
	    }
    }
    
    /**
     * Resets the endpoint to the start of the fallback list, but only while logged out; when
     * m_bIslogin is true it leaves m_strUrls, the list and the index untouched, so calling it
     * during a session never redirects requests. Both list slots receive the same SERVICE_URL_CN
     * string, so a retry through ToReLogon targets the same address as the first attempt.
     */
    public void GetServiceUrl()
    {
    		Log.i(TAG, "---------------------------GetServiceUrl m_bIslogin = " + m_bIslogin);
    	
	    	if(false == m_bIslogin)
	    	{
		    	m_strUrlList[0] = SERVICE_URL_CN;
		    	m_strUrlList[1] = SERVICE_URL_CN;
		    	
		    	// Index and endpoint are reset together so that m_strUrls equals
		    	// m_strUrlList[m_nUrlIdx] after this call; ToReLogon keeps that pairing when it
		    	// advances.
		    	m_nUrlIdx = 0;
		    	m_strUrls = m_strUrlList[0];
	    	}
    }
    
    /**
     * Points m_strUrls at another server by putting the argument between the http scheme prefix
     * and the /net_api.ashx path, so urls must be a bare host, optionally with a port, with no
     * scheme or trailing slash. A null argument becomes the text null inside the URL. m_strUrlList
     * and m_nUrlIdx are not touched, so a later GetServiceUrl while logged out, or a ToReLogon,
     * replaces this value with a list entry.
     */
    public void SetServiceUrl(String urls)
    {
    		m_strUrls = "http://" + urls + "/net_api.ashx" ;
    }
    
    /**
     * Schedules a progress tick sleepTime milliseconds ahead on myViewUpdateHandler; the
     * HttpRespond callback calls it for each intermediate state, and the info text goes along to
     * sleep.
     */
    private void setInfo(String info)
    {
    		myViewUpdateHandler.sleep(sleepTime, info);
    }
    
    /**
     * Moves to the next fallback URL and, if one remains, reissues userLogin there with the body
     * saved in m_bParam; returns whether a retry was started. Worked example after GetServiceUrl:
     * the first call moves the index from 0 to 1, 1 is below 2, so it retries and returns true;
     * the second call moves it to 2, which fails the check, so it returns false and the index
     * stays at 2 until GetServiceUrl resets it.
     */
    public boolean ToReLogon()
    {
    		boolean bReturn = false;
    		// Incremented before the bound check even when no retry follows, so repeated calls
    		// keep growing the index; the check still rejects every value from 2 upward.
    		m_nUrlIdx++;
    		if(m_nUrlIdx < SERVICE_URL_TOTAL)
    		{
    			bReturn = true;
    			m_strUrls = m_strUrlList[m_nUrlIdx];
        		// The retry goes through httpTest, which stops the current connection and replaces
        		// m_hConnect; its outcome arrives later as an HTTP_SERVICE_MEG_LOGIN message, not
        		// through this method's return value.
        		httpTest(m_bParam, "userLogin");
    		}
    		
    		return bReturn;
    }
    
    /**
     * The one connection owned by this instance: httpTest replaces it, pauseConnect clears it, and
     * stopLogon reads its i_function to decide whether to stop it.
     */
    HttpConnect m_hConnect = null;
    /**
     * Stops the running request only if it is a userLogin request, judged by the connection's
     * i_function, but marks the session logged out in every case. Unlike pauseConnect it leaves
     * m_hConnect set, so the next httpTest calls stop() on that same connection again.
     */
    public void stopLogon()
    {
    		// The null test has to come first; with no connection yet, reading i_function would
    		// throw NullPointerException.
    		if(m_hConnect != null && m_hConnect.i_function.equals("userLogin"))
    		{
    			m_hConnect.stop();
    		}
    		
    		m_bIslogin = false;
    }
    
    /**
     * Stops whatever request is running, whatever its function, and forgets the connection so the
     * next httpTest starts without calling stop(). The login flag is left as it is, unlike
     * stopLogon.
     */
    public void pauseConnect()
    {
    		if(m_hConnect != null)
    		{
    			m_hConnect.stop();
    			m_hConnect = null;
    		}
    }
    
    /**
     * Starts one request: b_param is the request body and function names the server operation,
     * which also selects how the reply is reported. The method returns once connect has been
     * called; results arrive later through the HttpRespond callback, which posts to UUService's
     * login_http_hand. Intermediate states only schedule setInfo ticks, and only COMPLETE produces
     * a result message.
     */
    public void httpTest(byte[] b_param, final String function)
	{ 
		// One request per instance: the previous connection is stopped before the new one takes
		// its place in m_hConnect.
		if(m_hConnect != null)
		{
			Log.i(TAG, "-------------" + function);
			m_hConnect.stop();
		}
		
		// Saved before the connection is built so ToReLogon can resend this body; it is stored
		// even if creating the URL below fails.
		m_bParam = b_param;
		
    		// Snapshot of the shared endpoint taken at call time; the URL below is built from this
    		// copy, so a later change to m_strUrls does not move this request.
    		String url = m_strUrls;
	    // Callback invoked by HttpConnect as the request moves through its states. It captures
	    // function, which is declared final so the anonymous class can use it, and after
	    // completion uses it to choose the Message what code and status; connect is the reporting
	    // connection and connId is not consulted.
	    HttpRespond httpRespond = new HttpRespond()
	    {
	        public void respond(HttpConnect connect, Object connId, int state)
	        {
	        	// Everything runs inside one try, so an exception thrown while building or posting
	        	// a message ends this callback with a log entry instead of propagating back into
	        	// HttpConnect.
	        	try 
	        	{
		            switch(state) 
		            {	            	
		            	// READY, CONNECT, SEND, GATWAP and RECEIVE only schedule a progress tick;
		            	// no Message reaches UUService for them.
		            	case READY: 
		                    Log.i(TAG, "-------------HttpConnection Strat");
		    	            setInfo("strat");
		    	            break;
		    	            
		            	case CONNECT: 
		                    Log.i(TAG, "-------------HttpConnection Connect");
		    	            setInfo("connect");
		    	            break;
		                          
		            	case SEND: 
		                    Log.i(TAG, "-------------HttpConnection Send param succed");
		    	            setInfo("send param succed");
		    	            break;
		    	            
		            	case GATWAP:
		            		Log.i(TAG, "-------------HttpConnection Respond getwap");
		    	            setInfo("net wap");
		    	            break;
		    	            
		            	case RECEIVE: 
		                    Log.i(TAG, "-------------HttpConnection Receive start");
		    	            setInfo("receive start");
		    	            break;
		    	            
		                case COMPLETE:
		                {	    	                
		                    	// The final state. The reply is classed as failed or successful,
		                    	// and at most one branch per function name decides what is posted;
		                    	// failures return early so they never reach the success chain.
		                    	Log.i(TAG, "-------------HttpConnection Respond complete");
		                    	
		                    	// getError, m_strCode and m_strWhat are dereferenced without null
		                    	// checks; if any of them is null the NullPointerException handler
		                    	// at the end logs it and nothing is posted for this request.
		                    	String errorStr = connect.getError();
		                    	
		                    	// Raw reply body; among the branches below only getSoftUpgradeInfo
		                    	// reads it.
		                    	byte[] byRecieve = connect.getReciveByte();
		                    	
		                    	String codeStr = connect.m_strCode.toString();
		                    	String whatStr = connect.m_strWhat.toString();
		                    	// A reply counts as failed when the connection reports any error
		                    	// text or the code is anything but the exact string 0. Example:
		                    	// empty error with code 0 goes to the success chain; empty error
		                    	// with code 12 is a failure even though the transfer itself
		                    	// completed.
		                    	if(!errorStr.equals("") || !codeStr.equals("0"))
		                    	{
		                    		if(function.equals("userLogin"))
		                    		{
		                    			// A failed login clears the shared flag before the result
		                    			// is posted, so getIsLogin already reports false when the
		                    			// receiver runs.
		                    			m_bIslogin = false;
		                    			
		                    			Message mm_login_fail = new Message();
		                    			mm_login_fail.what = UUService.HTTP_SERVICE_MEG_LOGIN;
		                    			Bundle bun_intel = new Bundle();
		                    			
		                    			// The server text is matched exactly, trailing punctuation
		                    			// included, so any other wording, or an empty m_strWhat,
		                    			// falls through to status 2.
		                    			if(whatStr.equals("用户名密码错误；")||whatStr.equals("用户名不存在；")) bun_intel.putInt("IDorIntel", 1);//用户名密码错误  
		                    			else if(whatStr.equals("用户类型不正确；")) bun_intel.putInt("IDorIntel", 3);//账号类型错误
		                    			else bun_intel.putInt("IDorIntel", 2);//登录失败
		                    			
		                    			mm_login_fail.setData(bun_intel);
		                    			// login_http_hand is looked up through the UUService
		                    			// singleton at each send; if getUUService returns null the
		                    			// resulting NullPointerException is caught at the end and
		                    			// the failure is never reported.
		                    			UUService.getUUService().login_http_hand.sendMessage(mm_login_fail);
		                    			
		                    			Log.e(TAG, "!!!!!!!!!!!!userLogin 网络连接失败。。。");
		                    		}	
		                    		else if(function.equals("userLoginCheck"))
	                    		{
	                    			// A failed login check is split by whether any code came back:
	                    			// a non-empty code such as 3 still sends HTTP_CONNECT_SUC, and
	                    			// only an empty code sends HTTP_CONNECT_FAIL. The login flag
	                    			// is not touched here.
	                    			Message mm_login_check = new Message();
	                    			mm_login_check.what = UUService.HTTP_SERVICE_MEG_SERVER;
	                    			Bundle bun_intel = new Bundle();
	                    			if(!codeStr.equals("")) bun_intel.putInt("IDorIntel", UUService.HTTP_CONNECT_SUC);
	                    			else bun_intel.putInt("IDorIntel", UUService.HTTP_CONNECT_FAIL);
	                    			
	                    			mm_login_check.setData(bun_intel);
	                    			UUService.getUUService().login_http_hand.sendMessage(mm_login_check);
	                    		}	
		                    		else if(function.startsWith("userReLogin_"))
		                    		{
		                    			// A failed relogin also clears the login flag, and the
		                    			// numeric suffix of the function name is returned as
		                    			// i_flag.
		                    			m_bIslogin = false;
		                    			
		                    			Message mm_login = new Message();
		                    			mm_login.what = UUService.HTTP_SERVICE_MEG_RELOGIN;
		                    			Bundle bun_intel = new Bundle();
		                    			// Integer.valueOf parses the text left after removing the
		                    			// prefix: userReLogin_4 gives i_flag 4. A non-numeric
		                    			// suffix throws NumberFormatException, which the generic
		                    			// handler at the end catches, so no message is sent at
		                    			// all; replace removes every occurrence of the prefix, not
		                    			// only the leading one.
		                    			bun_intel.putInt("i_flag", Integer.valueOf(function.replace("userReLogin_", "")));
		                    			
		                    			mm_login.setData(bun_intel);
		                    			UUService.getUUService().login_http_hand.sendMessage(mm_login);
		                    		}
		                    		
		                    		else if(function.equals("getCarFile"))
		                    		{
		                    			// getCarFile failures always carry status 2 and, unlike
		                    			// most data requests below, m_bSessionTimeout is not
		                    			// consulted.
		                    			Message mm_carinfo_fail = new Message();
		                    			mm_carinfo_fail.what = UUService.HTTP_SERVICE_MEG_GET_CARFILE;
		                    			Bundle bun_id = new Bundle();
		                    			bun_id.putInt("IDorIntel", 2);//网络连接失败
		                    			
		                    			mm_carinfo_fail.setData(bun_id);
		                    			UUService.getUUService().login_http_hand.sendMessage(mm_carinfo_fail);
		                    			
		                    			Log.e(TAG, "!!!!!!!!!!!!getCarFile 网络连接失败。。。");
		                    		}	
		                    		else if(function.equals("getDayTravelLogDataNew_begin_exma"))
		                    		{
		                    			// Pattern shared by most data requests: a session timeout
		                    			// puts the HTTP_SERVICE_MEG_RELOGIN constant into
		                    			// IDorIntel, any other failure puts HTTP_CONNECT_FAIL,
		                    			// both under the request's own what code, so receivers
		                    			// tell the two cases apart only by that IDorIntel value.
		                    			Message mm_exma_fail = new Message();
		                    			mm_exma_fail.what = UUService.HTTP_SERVICE_MEG_EXMA;
		                    			Bundle bun_intel = new Bundle();
		                    			
		                    			if(connect.m_bSessionTimeout)
		                    			{
		                    				bun_intel.putInt("IDorIntel", UUService.HTTP_SERVICE_MEG_RELOGIN);
		                    				Log.e(TAG, "!!!!!!!!!!!!getDayTravelLogDataNew_begin_exma fail");
		                    			}
		                    			else
		                    			{
		                    				bun_intel.putInt("IDorIntel", UUService.HTTP_CONNECT_FAIL);
		                    				Log.e(TAG, "!!!!!!!!!!!!getDayTravelLogDataNew_begin_exma 网络连接失败。。。");
		                    			}
		                    			
		                    			mm_exma_fail.setData(bun_intel);
		                    			UUService.getUUService().login_http_hand.sendMessage(mm_exma_fail);
		                    		}	
		                    		else if(function.equals("getDayTravelLogDataNew_refresh_exma"))
		                    		{
		                    			// Refresh variants follow the same timeout rule but report
		                    			// an ordinary failure as HTTP_REFRESH_CONNECT_FAIL, so the
		                    			// status differs from the one sent by the matching
		                    			// non-refresh request.
		                    			Message mm_refresh_exma_fail = new Message();
		                    			mm_refresh_exma_fail.what = UUService.HTTP_SERVICE_MEG_REFRESH_EXMA;
		                    			Bundle bun_intel = new Bundle();
		                    			
		                    			if(connect.m_bSessionTimeout)
		                    			{
		                    				bun_intel.putInt("IDorIntel", UUService.HTTP_SERVICE_MEG_RELOGIN);
		                    				Log.e(TAG, "!!!!!!!!!!!!getDayTravelLogDataNew_refresh_exma fail");
		                    			}
		                    			else
		                    			{
		                    				bun_intel.putInt("IDorIntel", UUService.HTTP_REFRESH_CONNECT_FAIL);
		                    				Log.e(TAG, "!!!!!!!!!!!!getDayTravelLogDataNew_refresh_exma 网络连接失败。。。");
		                    			}
		                    			
		                    			mm_refresh_exma_fail.setData(bun_intel);
		                    			UUService.getUUService().login_http_hand.sendMessage(mm_refresh_exma_fail);
		                    		}	
		                    		else if(function.equals("getDayTravelLogDataNew_msg"))
		                    		{
		                    			// Ordinary failure here is HTTP_CONNECT_FAIL under
		                    			// HTTP_SERVICE_MEG_MSG, the same pair that getAlarmList,
		                    			// getAlarmList_week and getDayTravelLogDataNew failures
		                    			// send and that getMalfunctionData sends when the session
		                    			// has not timed out.
		                    			Message mm_msg_fail = new Message();
		                    			mm_msg_fail.what = UUService.HTTP_SERVICE_MEG_MSG;
		                    			Bundle bun_intel = new Bundle();
		                    			
		                    			if(connect.m_bSessionTimeout)
		                    			{
		                    				bun_intel.putInt("IDorIntel", UUService.HTTP_SERVICE_MEG_RELOGIN);
		                    				Log.e(TAG, "!!!!!!!!!!!!getDayTravelLogDataNew_msg fail");
		                    			}
		                    			else
		                    			{
		                    				bun_intel.putInt("IDorIntel", UUService.HTTP_CONNECT_FAIL);
		                    				Log.e(TAG, "!!!!!!!!!!!!getDayTravelLogDataNew_msg 网络连接失败。。。");
		                    			}
		                    			
		                    			mm_msg_fail.setData(bun_intel);
		                    			UUService.getUUService().login_http_hand.sendMessage(mm_msg_fail);
		                    		}	
		                    		else if(function.equals("getDayTravelLogDataNew_refresh_msg"))
		                    		{
		                    			// HTTP_SERVICE_MEG_REFRESH_MSG is also the what code of
		                    			// getGPSData failures, which always send
		                    			// HTTP_REFRESH_CONNECT_FAIL whatever the timeout flag
		                    			// says.
		                    			Message mm_refresh_msg_fail = new Message();
		                    			mm_refresh_msg_fail.what = UUService.HTTP_SERVICE_MEG_REFRESH_MSG;
		                    			Bundle bun_intel = new Bundle();
		                    			
		                    			if(connect.m_bSessionTimeout)
		                    			{
		                    				bun_intel.putInt("IDorIntel", UUService.HTTP_SERVICE_MEG_RELOGIN);
		                    				Log.e(TAG, "!!!!!!!!!!!!getDayTravelLogDataNew_refresh_msg fail");
		                    			}
		                    			else
		                    			{
		                    				bun_intel.putInt("IDorIntel", UUService.HTTP_REFRESH_CONNECT_FAIL);
		                    				Log.e(TAG, "!!!!!!!!!!!!getDayTravelLogDataNew_refresh_msg 网络连接失败。。。");
		                    			}
		                    			
		                    			mm_refresh_msg_fail.setData(bun_intel);
		                    			UUService.getUUService().login_http_hand.sendMessage(mm_refresh_msg_fail);
		                    		}	
		                    		else if(function.equals("getDayTravelLogDataNew_refresh_msg_gz"))
		                    		{
		                    			// The _gz, _jq and _by refresh variants differ only in
		                    			// their what code, REFRESH_MSG_GZ, REFRESH_MSG_JQ or
		                    			// REFRESH_MSG_BY, so each reply reaches a separate case in
		                    			// the receiver while the status values stay identical.
		                    			Message mm_refresh_msg_fail = new Message();
		                    			mm_refresh_msg_fail.what = UUService.HTTP_SERVICE_MEG_REFRESH_MSG_GZ;
		                    			Bundle bun_intel = new Bundle();
		                    			
		                    			if(connect.m_bSessionTimeout)
		                    			{
		                    				bun_intel.putInt("IDorIntel", UUService.HTTP_SERVICE_MEG_RELOGIN);
		                    				Log.e(TAG, "!!!!!!!!!!!!getDayTravelLogDataNew_refresh_msg_gz fail");
		                    			}
		                    			else
		                    			{
		                    				bun_intel.putInt("IDorIntel", UUService.HTTP_REFRESH_CONNECT_FAIL);
		                    				Log.e(TAG, "!!!!!!!!!!!!getDayTravelLogDataNew_refresh_msg_gz 网络连接失败。。。");
		                    			}
		                    			
		                    			mm_refresh_msg_fail.setData(bun_intel);
		                    			UUService.getUUService().login_http_hand.sendMessage(mm_refresh_msg_fail);
		                    		}
		                    		else if(function.equals("getDayTravelLogDataNew_refresh_msg_jq"))
		                    		{
		                    			Message mm_refresh_msg_fail = new Message();
		                    			mm_refresh_msg_fail.what = UUService.HTTP_SERVICE_MEG_REFRESH_MSG_JQ;
		                    			Bundle bun_intel = new Bundle();
		                    			
		                    			if(connect.m_bSessionTimeout)
		                    			{
		                    				bun_intel.putInt("IDorIntel", UUService.HTTP_SERVICE_MEG_RELOGIN);
		                    				Log.e(TAG, "!!!!!!!!!!!!getDayTravelLogDataNew_refresh_msg_jq fail");
		                    			}
		                    			else
		                    			{
		                    				bun_intel.putInt("IDorIntel", UUService.HTTP_REFRESH_CONNECT_FAIL);
		                    				Log.e(TAG, "!!!!!!!!!!!!getDayTravelLogDataNew_refresh_msg_jq网络连接失败。。。");
		                    			}
		                    			
		                    			mm_refresh_msg_fail.setData(bun_intel);
		                    			UUService.getUUService().login_http_hand.sendMessage(mm_refresh_msg_fail);
		                    		}	
		                    		else if(function.equals("getDayTravelLogDataNew_refresh_msg_by"))
		                    		{
		                    			Message mm_refresh_msg_fail = new Message();
		                    			mm_refresh_msg_fail.what = UUService.HTTP_SERVICE_MEG_REFRESH_MSG_BY;
		                    			Bundle bun_intel = new Bundle();
		                    			
		                    			if(connect.m_bSessionTimeout)
		                    			{
		                    				bun_intel.putInt("IDorIntel", UUService.HTTP_SERVICE_MEG_RELOGIN);
		                    				Log.e(TAG, "!!!!!!!!!!!!getDayTravelLogDataNew_refresh_msg_by fail");
		                    			}
		                    			else
		                    			{
		                    				bun_intel.putInt("IDorIntel", UUService.HTTP_REFRESH_CONNECT_FAIL);
		                    				Log.e(TAG, "!!!!!!!!!!!!getDayTravelLogDataNew_refresh_msg_by 网络连接失败。。。");
		                    			}
		                    			
		                    			mm_refresh_msg_fail.setData(bun_intel);
		                    			UUService.getUUService().login_http_hand.sendMessage(mm_refresh_msg_fail);
		                    		}
		                    		else if(function.equals("getDayTravelLogDataNew_driver"))
		                    		{
		                    			// HTTP_SERVICE_MEG_DRIVER is also the what code for
		                    			// safeDriving and encoDriving failures, so a receiver
		                    			// separates these requests only by IDorIntel; encoDriving
		                    			// alone sends HTTP_CONNECT_ENCO_FAIL.
		                    			Message mm_driver_fail = new Message();
		                    			mm_driver_fail.what = UUService.HTTP_SERVICE_MEG_DRIVER;
		                    			Bundle bun_intel = new Bundle();
		                    			
		                    			if(connect.m_bSessionTimeout)
		                    			{
		                    				bun_intel.putInt("IDorIntel", UUService.HTTP_SERVICE_MEG_RELOGIN);
		                    				Log.e(TAG, "!!!!!!!!!!!!getDayTravelLogDataNew_driver fail");
		                    			}
		                    			else
		                    			{
		                    				bun_intel.putInt("IDorIntel", UUService.HTTP_CONNECT_FAIL);
		                    				Log.e(TAG, "!!!!!!!!!!!!getDayTravelLogDataNew_driver 网络连接失败。。。");
		                    			}
		                    			
		                    			mm_driver_fail.setData(bun_intel);
		                    			UUService.getUUService().login_http_hand.sendMessage(mm_driver_fail);
		                    		}	
		                    		else if(function.equals("getDayTravelLogDataNew_refresh_driver"))
		                    		{
		                    			// Same timeout split as the other refresh requests, under
		                    			// HTTP_SERVICE_MEG_REFRESH_DRIVER, which nothing else in
		                    			// this callback uses for failures.
		                    			Message mm_refresh_driver_fail = new Message();
		                    			mm_refresh_driver_fail.what = UUService.HTTP_SERVICE_MEG_REFRESH_DRIVER;
		                    			Bundle bun_intel = new Bundle();
		                    			
		                    			if(connect.m_bSessionTimeout)
		                    			{
		                    				bun_intel.putInt("IDorIntel", UUService.HTTP_SERVICE_MEG_RELOGIN);
		                    				Log.e(TAG, "!!!!!!!!!!!!getDayTravelLogDataNew_refresh_driver fail");
		                    			}
		                    			else
		                    			{
		                    				bun_intel.putInt("IDorIntel", UUService.HTTP_REFRESH_CONNECT_FAIL);
		                    				Log.e(TAG, "!!!!!!!!!!!!getDayTravelLogDataNew_refresh_driver 网络连接失败。。。");
		                    			}
		                    			
		                    			mm_refresh_driver_fail.setData(bun_intel);
		                    			UUService.getUUService().login_http_hand.sendMessage(mm_refresh_driver_fail);
		                    		}	
		                    		else if(function.equals("getDayTravelLogDataNew_tripreport"))
		                    		{
		                    			// HTTP_SERVICE_MEG_TRIPREPORT failures come from three
		                    			// functions: this one and getDayTravelLogData send the
		                    			// timeout-or-fail pair, while getDayTravelLogData_week
		                    			// always sends MSG_TO_TRIP_WEEK_FAIL.
		                    			Message mm_tripreport_fail = new Message();
		                    			mm_tripreport_fail.what = UUService.HTTP_SERVICE_MEG_TRIPREPORT;
		                    			Bundle bun_intel = new Bundle();
		                    			
		                    			if(connect.m_bSessionTimeout)
		                    			{
		                    				bun_intel.putInt("IDorIntel", UUService.HTTP_SERVICE_MEG_RELOGIN);
		                    				Log.e(TAG, "!!!!!!!!!!!!getDayTravelLogDataNew_tripreport fail");
		                    			}
		                    			else
		                    			{
		                    				bun_intel.putInt("IDorIntel", UUService.HTTP_CONNECT_FAIL);
		                    				Log.e(TAG, "!!!!!!!!!!!!getDayTravelLogDataNew_tripreport 网络连接失败。。。");
		                    			}
		                    			
		                    			mm_tripreport_fail.setData(bun_intel);
		                    			UUService.getUUService().login_http_hand.sendMessage(mm_tripreport_fail);
		                    		}	
		                    		else if(function.equals("getDayTravelLogDataNew_refresh_tripreport"))
		                    		{
		                    			// Its success counterpart shares
		                    			// HTTP_SERVICE_MEG_REFRESH_TRIPREPORT with
		                    			// getDayTravelLogData_refresh, whose failures always send
		                    			// HTTP_REFRESH_CONNECT_FAIL.
		                    			Message mm_refresh_tripreport_fail = new Message();
		                    			mm_refresh_tripreport_fail.what = UUService.HTTP_SERVICE_MEG_REFRESH_TRIPREPORT;
		                    			Bundle bun_intel = new Bundle();
		                    			
		                    			if(connect.m_bSessionTimeout)
		                    			{
		                    				bun_intel.putInt("IDorIntel", UUService.HTTP_SERVICE_MEG_RELOGIN);
		                    				Log.e(TAG, "!!!!!!!!!!!!getDayTravelLogDataNew_refresh_tripreport fail");
		                    			}
		                    			else
		                    			{
		                    				bun_intel.putInt("IDorIntel", UUService.HTTP_REFRESH_CONNECT_FAIL);
		                    				Log.e(TAG, "!!!!!!!!!!!!getDayTravelLogDataNew_refresh_tripreport 网络连接失败。。。");
		                    			}
		                    			
		                    			mm_refresh_tripreport_fail.setData(bun_intel);
		                    			UUService.getUUService().login_http_hand.sendMessage(mm_refresh_tripreport_fail);
		                    		}	
		                    		else if(function.equals("getDayTravelLogDataNew_currentposition"))
		                    		{
		                    			// HTTP_SERVICE_MEG_CURRENTPOSITION failures are also
		                    			// produced by getLatestGPS with the same timeout split, so
		                    			// the message alone does not say which of the two requests
		                    			// failed.
		                    			Message mm_currentposition_fail = new Message();
		                    			mm_currentposition_fail.what = UUService.HTTP_SERVICE_MEG_CURRENTPOSITION;
		                    			Bundle bun_intel = new Bundle();
		                    			
		                    			if(connect.m_bSessionTimeout)
		                    			{
		                    				bun_intel.putInt("IDorIntel", UUService.HTTP_SERVICE_MEG_RELOGIN);
		                    				Log.e(TAG, "!!!!!!!!!!!!getDayTravelLogDataNew_currentposition fail");
		                    			}
		                    			else
		                    			{
		                    				bun_intel.putInt("IDorIntel", UUService.HTTP_CONNECT_FAIL);
		                    				Log.e(TAG, "!!!!!!!!!!!!getDayTravelLogDataNew_currentposition 网络连接失败。。。");
		                    			}
		                    			
		                    			mm_currentposition_fail.setData(bun_intel);
		                    			UUService.getUUService().login_http_hand.sendMessage(mm_currentposition_fail);
		                    		}	
		                    		else if(function.equals("getDayTravelLogDataNew_googlemap"))
		                    		{
		                    			// Map variant of the branch above: the same timeout split
		                    			// under HTTP_SERVICE_MEG_GOOGLEMAP, which
		                    			// getLatestGPS_googlemap failures also use.
		                    			Message mm_googlemap_fail = new Message();
		                    			mm_googlemap_fail.what = UUService.HTTP_SERVICE_MEG_GOOGLEMAP;
		                    			Bundle bun_intel = new Bundle();
		                    			
		                    			if(connect.m_bSessionTimeout)
		                    			{
		                    				bun_intel.putInt("IDorIntel", UUService.HTTP_SERVICE_MEG_RELOGIN);
		                    				Log.e(TAG, "!!!!!!!!!!!!getDayTravelLogDataNew_googlemap fail");
		                    			}
		                    			else
		                    			{
		                    				bun_intel.putInt("IDorIntel", UUService.HTTP_CONNECT_FAIL);
		                    				Log.e(TAG, "!!!!!!!!!!!!getDayTravelLogDataNew_googlemap 网络连接失败。。。");
		                    			}
		                    			
		                    			mm_googlemap_fail.setData(bun_intel);
		                    			UUService.getUUService().login_http_hand.sendMessage(mm_googlemap_fail);
		                    		}	
		                    		
		                    		else if(function.equals("getDayTravelLogDataNew_refresh_currentposition"))
		                    		{
		                    			// getLatestGPS_refresh failures post under this same what
		                    			// code but always with HTTP_REFRESH_CONNECT_FAIL.
		                    			Message mm_refresh_currentposition_fail = new Message();
		                    			mm_refresh_currentposition_fail.what = UUService.HTTP_SERVICE_MEG_REFRESH_CURRENTPOSITION;
		                    			Bundle bun_intel = new Bundle();
		                    			
		                    			if(connect.m_bSessionTimeout)
		                    			{
		                    				bun_intel.putInt("IDorIntel", UUService.HTTP_SERVICE_MEG_RELOGIN);
		                    				Log.e(TAG, "!!!!!!!!!!!!getDayTravelLogDataNew_refresh_currentposition fail");
		                    			}
		                    			else
		                    			{
		                    				bun_intel.putInt("IDorIntel", UUService.HTTP_REFRESH_CONNECT_FAIL);
		                    				Log.e(TAG, "!!!!!!!!!!!!getDayTravelLogDataNew_refresh_currentposition 网络连接失败。。。");
		                    			}
		                    			
		                    			mm_refresh_currentposition_fail.setData(bun_intel);
		                    			UUService.getUUService().login_http_hand.sendMessage(mm_refresh_currentposition_fail);
		                    		}	
		                    		else if(function.equals("getDayTravelLogDataNew_refresh_googlemap"))
		                    		{
		                    			// getLatestGPS_refresh_googlemap failures share
		                    			// HTTP_SERVICE_MEG_REFRESH_GOOGLEMAP and always send
		                    			// HTTP_REFRESH_CONNECT_FAIL.
		                    			Message mm_refresh_googlemap_fail = new Message();
		                    			mm_refresh_googlemap_fail.what = UUService.HTTP_SERVICE_MEG_REFRESH_GOOGLEMAP;
		                    			Bundle bun_intel = new Bundle();
		                    			
		                    			if(connect.m_bSessionTimeout)
		                    			{
		                    				bun_intel.putInt("IDorIntel", UUService.HTTP_SERVICE_MEG_RELOGIN);
		                    				Log.e(TAG, "!!!!!!!!!!!!getDayTravelLogDataNew_refresh_googlemap fail");
		                    			}
		                    			else
		                    			{
		                    				bun_intel.putInt("IDorIntel", UUService.HTTP_REFRESH_CONNECT_FAIL);
		                    				Log.e(TAG, "!!!!!!!!!!!!getDayTravelLogDataNew_refresh_googlemap 网络连接失败。。。");
		                    			}
		                    			
		                    			mm_refresh_googlemap_fail.setData(bun_intel);
		                    			UUService.getUUService().login_http_hand.sendMessage(mm_refresh_googlemap_fail);
		                    		}	
		                    		else if(function.equals("getAlarmList"))
		                    		{
		                    			// Sends HTTP_CONNECT_FAIL even when the server flagged a
		                    			// session timeout, since m_bSessionTimeout is not checked
		                    			// in this branch.
		                    			Message mm_msg_fail = new Message();
		                    			mm_msg_fail.what = UUService.HTTP_SERVICE_MEG_MSG;
		                    			Bundle bun_intel = new Bundle();
		                    			bun_intel.putInt("IDorIntel", UUService.HTTP_CONNECT_FAIL);
		                    			
		                    			mm_msg_fail.setData(bun_intel);
		                    			UUService.getUUService().login_http_hand.sendMessage(mm_msg_fail);
		                    			Log.e(TAG, "!!!!!!!!!!!!getAlarmList 网络连接失败。。。");
		                    		}	
		                    		else if(function.equals("safeDriving"))
		                    		{
		                    			// safeDriving uses the usual timeout split under
		                    			// HTTP_SERVICE_MEG_DRIVER; its success counterpart sends
		                    			// MSG_TO_ACTIVITY_SAFE under the same code.
		                    			Message mm_driver_fail = new Message();
		                    			mm_driver_fail.what = UUService.HTTP_SERVICE_MEG_DRIVER;
		                    			Bundle bun_intel = new Bundle();
		                    			
		                    			if(connect.m_bSessionTimeout)
		                    			{
		                    				bun_intel.putInt("IDorIntel", UUService.HTTP_SERVICE_MEG_RELOGIN);
		                    				Log.e(TAG, "!!!!!!!!!!!!safeDriving fail");
		                    			}
		                    			else
		                    			{
		                    				bun_intel.putInt("IDorIntel", UUService.HTTP_CONNECT_FAIL);
		                    				Log.e(TAG, "!!!!!!!!!!!!safeDriving 网络连接失败。。。");
		                    			}
		                    			
		                    			mm_driver_fail.setData(bun_intel);
		                    			UUService.getUUService().login_http_hand.sendMessage(mm_driver_fail);
		                    		}	
		                    		else if(function.equals("encoDriving"))
		                    		{
		                    			// Always the ENCO-specific failure status, with no timeout
		                    			// check.
		                    			Message mm_driver_fail = new Message();
		                    			mm_driver_fail.what = UUService.HTTP_SERVICE_MEG_DRIVER;
		                    			
		                    			Bundle bun_intel = new Bundle();
		                    			bun_intel.putInt("IDorIntel", UUService.HTTP_CONNECT_ENCO_FAIL);
		                    			
		                    			mm_driver_fail.setData(bun_intel);
		                    			UUService.getUUService().login_http_hand.sendMessage(mm_driver_fail);
		                    			
		                    			Log.e(TAG, "!!!!!!!!!!!!encoDriving网络连接失败。。。");
		                    		}	
		                    		else if(function.equals("getLatestGPS"))
		                    		{
		                    			// Same what code and timeout split as
		                    			// getDayTravelLogDataNew_currentposition.
		                    			Message mm_currentposition_fail = new Message();
		                    			mm_currentposition_fail.what = UUService.HTTP_SERVICE_MEG_CURRENTPOSITION;
		                    			Bundle bun_intel = new Bundle();
		                    			
		                    			if(connect.m_bSessionTimeout)
		                    			{
		                    				bun_intel.putInt("IDorIntel", UUService.HTTP_SERVICE_MEG_RELOGIN);
		                    				Log.e(TAG, "!!!!!!!!!!!!getLatestGPS fail");
		                    			}
		                    			else
		                    			{
		                    				bun_intel.putInt("IDorIntel", UUService.HTTP_CONNECT_FAIL);
		                    				Log.e(TAG, "!!!!!!!!!!!!getLatestGPS 网络连接失败。。。");
		                    			}
		                    			
		                    			mm_currentposition_fail.setData(bun_intel);
		                    			UUService.getUUService().login_http_hand.sendMessage(mm_currentposition_fail);
		                    		}	
		                    		else if(function.equals("getLatestGPS_googlemap"))
		                    		{
		                    			// Shares HTTP_SERVICE_MEG_GOOGLEMAP and the timeout split
		                    			// with getDayTravelLogDataNew_googlemap.
		                    			Message mm_googlemap_fail = new Message();
		                    			mm_googlemap_fail.what = UUService.HTTP_SERVICE_MEG_GOOGLEMAP;
		                    			Bundle bun_intel = new Bundle();
		                    			
		                    			if(connect.m_bSessionTimeout)
		                    			{
		                    				bun_intel.putInt("IDorIntel", UUService.HTTP_SERVICE_MEG_RELOGIN);
		                    				Log.e(TAG, "!!!!!!!!!!!!getLatestGPS fail");
		                    			}
		                    			else
		                    			{
		                    				bun_intel.putInt("IDorIntel", UUService.HTTP_CONNECT_FAIL);
		                    				Log.e(TAG, "!!!!!!!!!!!!getLatestGPS 网络连接失败。。。");
		                    			}
		                    			
		                    			mm_googlemap_fail.setData(bun_intel);
		                    			UUService.getUUService().login_http_hand.sendMessage(mm_googlemap_fail);
		                    		}	
		                    		else if(function.equals("getLatestGPS_refresh"))
		                    		{
		                    			// Refresh request without a timeout check: any failure
		                    			// becomes HTTP_REFRESH_CONNECT_FAIL under the refresh
		                    			// current-position code.
		                    			Message mm_currentposition_fail = new Message();
		                    			mm_currentposition_fail.what = UUService.HTTP_SERVICE_MEG_REFRESH_CURRENTPOSITION;
		                    			Bundle bun_intel = new Bundle();
		                    			bun_intel.putInt("IDorIntel", UUService.HTTP_REFRESH_CONNECT_FAIL);
		                    			
		                    			mm_currentposition_fail.setData(bun_intel);
		                    			UUService.getUUService().login_http_hand.sendMessage(mm_currentposition_fail);
		                    			
		                    			Log.e(TAG, "!!!!!!!!!!!!getLatestGPS_refresh网络连接失败。。。");
		                    		}	
		                    		else if(function.equals("getLatestGPS_refresh_googlemap"))
		                    		{
		                    			// Like the branch above, a failure here always becomes
		                    			// HTTP_REFRESH_CONNECT_FAIL, whatever m_bSessionTimeout
		                    			// says.
		                    			Message mm_googlemap_fail = new Message();
		                    			mm_googlemap_fail.what = UUService.HTTP_SERVICE_MEG_REFRESH_GOOGLEMAP;
		                    			Bundle bun_intel = new Bundle();
		                    			bun_intel.putInt("IDorIntel", UUService.HTTP_REFRESH_CONNECT_FAIL);
		                    			
		                    			mm_googlemap_fail.setData(bun_intel);
		                    			UUService.getUUService().login_http_hand.sendMessage(mm_googlemap_fail);
		                    			
		                    			Log.e(TAG, "!!!!!!!!!!!!getLatestGPS_refresh_googlemap网络连接失败。。。");
		                    		}	
		                    		else if(function.equals("getDayTravelLogDataNew"))
		                    		{
		                    			// The unsuffixed getDayTravelLogDataNew fails as
		                    			// HTTP_CONNECT_FAIL under HTTP_SERVICE_MEG_MSG; its
		                    			// success counterpart sends MSG_TO_STARTTIME under the
		                    			// same what code.
		                    			Message mm_msg_fail = new Message();
		                    			mm_msg_fail.what = UUService.HTTP_SERVICE_MEG_MSG;
		                    			Bundle bun_intel = new Bundle();
		                    			bun_intel.putInt("IDorIntel", UUService.HTTP_CONNECT_FAIL);
		                    			
		                    			mm_msg_fail.setData(bun_intel);
		                    			UUService.getUUService().login_http_hand.sendMessage(mm_msg_fail);
		                    			
		                    			Log.e(TAG, "!!!!!!!!!!!!getDayTravelLogDataNew网络连接失败。。。");
		                    		}	
		                    		
		                    		else if(function.equals("getLastSnapshotData"))
		                    		{
		                    			// Failures of getLastSnapshotData,
		                    			// getDayTravelLogDataNew_exma, getMalfunctionData_exma and
		                    			// getDayTravelLogDataNew_begin_exma all arrive as
		                    			// HTTP_SERVICE_MEG_EXMA; only this one and begin_exma
		                    			// honour the session timeout.
		                    			Message mm_exma_fail = new Message();
		                    			mm_exma_fail.what = UUService.HTTP_SERVICE_MEG_EXMA;
		                    			Bundle bun_intel = new Bundle();
		                    			
		                    			if(connect.m_bSessionTimeout)
		                    			{
		                    				bun_intel.putInt("IDorIntel", UUService.HTTP_SERVICE_MEG_RELOGIN);
		                    				Log.e(TAG, "!!!!!!!!!!!!getLastSnapshotData fail");
		                    			}
		                    			else
		                    			{
		                    				bun_intel.putInt("IDorIntel", UUService.HTTP_CONNECT_FAIL);
		                    				Log.e(TAG, "!!!!!!!!!!!!getLastSnapshotData 网络连接失败。。。");
		                    			}
		                    			
		                    			mm_exma_fail.setData(bun_intel);
		                    			UUService.getUUService().login_http_hand.sendMessage(mm_exma_fail);
		                    		}	
		                    		
		                    		else if(function.equals("getDayTravelLogData"))
		                    		{
		                    			// Same timeout split as getDayTravelLogDataNew_tripreport;
		                    			// on success this request sends MSG_GET_LATEST_TRIP_DATA
		                    			// instead of HTTP_CONNECT_SUC.
		                    			Message mm_tripreport_fail = new Message();
		                    			mm_tripreport_fail.what = UUService.HTTP_SERVICE_MEG_TRIPREPORT;
		                    			Bundle bun_intel = new Bundle();
		                    			
		                    			if(connect.m_bSessionTimeout)
		                    			{
		                    				bun_intel.putInt("IDorIntel", UUService.HTTP_SERVICE_MEG_RELOGIN);
		                    				Log.e(TAG, "!!!!!!!!!!!!getDayTravelLogData fail");
		                    			}
		                    			else
		                    			{
		                    				bun_intel.putInt("IDorIntel", UUService.HTTP_CONNECT_FAIL);
		                    				Log.e(TAG, "!!!!!!!!!!!!getDayTravelLogData 网络连接失败。。。");
		                    			}
		                    			
		                    			mm_tripreport_fail.setData(bun_intel);
		                    			UUService.getUUService().login_http_hand.sendMessage(mm_tripreport_fail);
		                    		}	
		                    		else if(function.equals("getDayTravelLogData_refresh"))
		                    		{
		                    			// No timeout check: any failure is
		                    			// HTTP_REFRESH_CONNECT_FAIL under the refresh trip report
		                    			// code.
		                    			Message mm_tripreport_fail = new Message();
		                    			mm_tripreport_fail.what = UUService.HTTP_SERVICE_MEG_REFRESH_TRIPREPORT;
		                    			Bundle bun_intel = new Bundle();
		                    			bun_intel.putInt("IDorIntel", UUService.HTTP_REFRESH_CONNECT_FAIL);
		                    			
		                    			mm_tripreport_fail.setData(bun_intel);
		                    			UUService.getUUService().login_http_hand.sendMessage(mm_tripreport_fail);
		                    			
		                    			Log.e(TAG, "!!!!!!!!!!!!getDayTravelLogData_refresh网络连接失败。。。");
		                    		}
		                    		else if(function.equals("getDayTravelLogDataNew_exma"))
		                    		{
		                    			// No timeout check; the success counterpart sends
		                    			// MSG_TO_MAL under the same EXMA code.
		                    			Message mm_exma_fail = new Message();
		                    			mm_exma_fail.what = UUService.HTTP_SERVICE_MEG_EXMA;
		                    			Bundle bun_intel = new Bundle();
		                    			bun_intel.putInt("IDorIntel", UUService.HTTP_CONNECT_FAIL);
		                    			
		                    			mm_exma_fail.setData(bun_intel);
		                    			UUService.getUUService().login_http_hand.sendMessage(mm_exma_fail);
		                    			
		                    			Log.e(TAG, "!!!!!!!!!!!!getDayTravelLogDataNew_exma网络连接失败。。。");
		                    		}	
		                    		else if(function.equals("getMalfunctionData_exma"))
		                    		{
		                    			// No timeout check; the success counterpart sends
		                    			// MSG_TO_EXMA_MAL under the same EXMA code.
		                    			Message mm_exma_fail = new Message();
		                    			mm_exma_fail.what = UUService.HTTP_SERVICE_MEG_EXMA;
		                    			Bundle bun_intel = new Bundle();
		                    			bun_intel.putInt("IDorIntel", UUService.HTTP_CONNECT_FAIL);
		                    			
		                    			mm_exma_fail.setData(bun_intel);
		                    			UUService.getUUService().login_http_hand.sendMessage(mm_exma_fail);
		                    			
		                    			Log.e(TAG, "!!!!!!!!!!!!getMalfunctionData_exma网络连接失败。。。");
		                    		}	
		                    		else if(function.equals("getMalfunctionData"))
		                    		{
		                    			// Timeout split under HTTP_SERVICE_MEG_MSG; the success
		                    			// counterpart sends MSG_TO_MALFUNCTION.
		                    			Message mm_msg_fail = new Message();
		                    			mm_msg_fail.what = UUService.HTTP_SERVICE_MEG_MSG;
		                    			Bundle bun_intel = new Bundle();
		                    			
		                    			if(connect.m_bSessionTimeout)
		                    			{
		                    				bun_intel.putInt("IDorIntel", UUService.HTTP_SERVICE_MEG_RELOGIN);
		                    				Log.e(TAG, "!!!!!!!!!!!!getMalfunctionData fail");
		                    			}
		                    			else
		                    			{
		                    				bun_intel.putInt("IDorIntel", UUService.HTTP_CONNECT_FAIL);
		                    				Log.e(TAG, "!!!!!!!!!!!!getMalfunctionData 网络连接失败。。。");
		                    			}
		                    			
		                    			mm_msg_fail.setData(bun_intel);
		                    			UUService.getUUService().login_http_hand.sendMessage(mm_msg_fail);
		                    		}
		                    		else if(function.equals("getGPSData"))
		                    		{
		                    			// getGPSData failure and success both use
		                    			// HTTP_SERVICE_MEG_REFRESH_MSG, with
		                    			// HTTP_REFRESH_CONNECT_FAIL or MSG_TO_GET_GPSDATA as
		                    			// status.
		                    			Message mm_refresh_msg_fail = new Message();
		                    			mm_refresh_msg_fail.what = UUService.HTTP_SERVICE_MEG_REFRESH_MSG;
		                    			Bundle bun_intel = new Bundle();
		                    			bun_intel.putInt("IDorIntel", UUService.HTTP_REFRESH_CONNECT_FAIL);
		                    			
		                    			mm_refresh_msg_fail.setData(bun_intel);
		                    			UUService.getUUService().login_http_hand.sendMessage(mm_refresh_msg_fail);
		                    			Log.e(TAG, "!!!!!!!!!!!!getGPSData网络连接失败。。。");
		                    		}	
		                    		
		                    		else if(function.equals("getDayTravelLogData_week"))
		                    		{
		                    			
		                    			// The weekly trip request has its own failure status,
		                    			// MSG_TO_TRIP_WEEK_FAIL, so the receiver can tell it from
		                    			// daily trip report failures sent under the same what
		                    			// code.
		                    			Message mm_trip_week_fail = new Message();
		                    			mm_trip_week_fail.what = UUService.HTTP_SERVICE_MEG_TRIPREPORT;
		                    			Bundle bun_intel = new Bundle();
		                    			bun_intel.putInt("IDorIntel", UUService.MSG_TO_TRIP_WEEK_FAIL);
		                    			
		                    		
		                    			mm_trip_week_fail.setData(bun_intel);
		                    			UUService.getUUService().login_http_hand.sendMessage(mm_trip_week_fail);
		                    			Log.e(TAG, "!!!!!!!!!!!!getDayTravelLogData_week网络连接失败。。。");
		                    		}
		                    		else if(function.equals("getAlarmList_week"))
		                    		{
		                    			
		                    			// Unlike the weekly trip branch above, the weekly alarm
		                    			// failure reuses the generic HTTP_CONNECT_FAIL under
		                    			// HTTP_SERVICE_MEG_MSG.
		                    			Message mm_msg_alarm_week_fail = new Message();
		                    			mm_msg_alarm_week_fail.what = UUService.HTTP_SERVICE_MEG_MSG;
		                    			Bundle bun_intel = new Bundle();
		                    			bun_intel.putInt("IDorIntel", UUService.HTTP_CONNECT_FAIL);
		                    			
		                    		
		                    			mm_msg_alarm_week_fail.setData(bun_intel);
		                    			UUService.getUUService().login_http_hand.sendMessage(mm_msg_alarm_week_fail);
		                    			Log.e(TAG, "!!!!!!!!!!!!getAlarmList_week网络连接失败。。。");
		                    		}
		                    		else if(function.equals("getDayTravelLogDataNewIndex"))
		                    		{
		                    			// Uses the HTTP_SERVICE_MEG_GETDAYTRAVELLOGDATANEW what
		                    			// code. The similarly named getDayTravelLogDataNew_index
		                    			// has only a success branch, so its failures end in the
		                    			// final else and post nothing.
		                    			Message mm_getDayTravelLogDataNewIndex_fail = new Message();
		                    			mm_getDayTravelLogDataNewIndex_fail.what = UUService.HTTP_SERVICE_MEG_GETDAYTRAVELLOGDATANEW;
		                    			Bundle bun_intel = new Bundle();
		                    			if(connect.m_bSessionTimeout)
		                    			{
		                    				bun_intel.putInt("IDorIntel", UUService.HTTP_SERVICE_MEG_RELOGIN);
		                    				Log.e(TAG, "!!!!!!!!!!!!getDayTravelLogDataNewIndex fail");
		                    			}
		                    			else
		                    			{
		                    				bun_intel.putInt("IDorIntel", UUService.HTTP_CONNECT_FAIL);
		                    				Log.e(TAG, "!!!!!!!!!!!!getDayTravelLogDataNewIndex 网络连接失败。。。");
		                    			}
		                    			mm_getDayTravelLogDataNewIndex_fail.setData(bun_intel);
		                    			UUService.getUUService().login_http_hand.sendMessage(mm_getDayTravelLogDataNewIndex_fail);
		                    			
		                    		}
		                    		else if(function.equals("getRemindersByUser"))
		                    		{
		                    			// Failure here is only logged and no message is posted, so
		                    			// a receiver of HTTP_SERVICE_MEG_INDEX with
		                    			// MSG_GET_REMINDERS_BY_USER hears about this request only
		                    			// on success.
		                    			if(connect.m_bSessionTimeout)
		                    			{
		                    				Log.e(TAG, "!!!!!!!!!!!!getRemindersByUser fail");
		                    			}
		                    			else
		                    			{
		                    				Log.e(TAG, "!!!!!!!!!!!!getRemindersByUser 网络连接失败。。。");
		                    			}
		                    			
		                    		}
		                    		else
		                    		{
		                    			// Any function name without a failure branch,
		                    			// getSoftUpgradeInfo and getDayTravelLogDataNew_index
		                    			// included, gets only this log line; no Message is posted
		                    			// for it.
		                    			Log.e(TAG, "!!!!!!!!!!!!非登录失败。。。。。。。。");
		                    		}
		                    		
		                    		// Ends the callback for failures so the success chain below
		                    		// never runs for the same reply.
		                    		return;
		                    	}
		                        
		                    	// A successful reply counts as a login only if Tool.http_data
		                    	// holds at least one entry.
		                    	if(function.equals("userLogin"))
		                    	{
		                    		Message mm_login = new Message();
		                    		mm_login.what = UUService.HTTP_SERVICE_MEG_LOGIN;
		                    		
		                    		Bundle bun_intel = new Bundle();
		                    		if( Tool.http_data.size()>0 )
		                    		{
		           
		                    			// The success message is posted without setData, so
		                    			// reading IDorIntel from it yields the Bundle default 0,
		                    			// whereas the empty-data case below carries 1.
		                    			m_bIslogin = true;
		             
		                    			Log.i(TAG, "-------------userLogin ok");
		                    		}
		                    		else
		                    		{
		                    			m_bIslogin = false;
		                    			bun_intel.putInt("IDorIntel", 1);
		                    			mm_login.setData(bun_intel);
		                    			Log.e(TAG, "!!!!!!!!!!!!!!登录错误,用户名或密码错误！");
		                    		}
		                    		
		                    		// Posted in both cases; the receiver distinguishes them by the
		                    		// IDorIntel value, 0 or 1.
		                    		UUService.getUUService().login_http_hand.sendMessage(mm_login);
		                    	}
		                    	else if(function.equals("userLoginCheck"))
	                    		{
	                    			// A successful login check always reports HTTP_CONNECT_SUC,
	                    			// the same status a failed check with a non-empty code sends
	                    			// above.
	                    			Message mm_login_check = new Message();
	                    			mm_login_check.what = UUService.HTTP_SERVICE_MEG_SERVER;
	                    			
	                    			Bundle bun_intel = new Bundle();
	                    			bun_intel.putInt("IDorIntel", UUService.HTTP_CONNECT_SUC);
	                    			
	                    			mm_login_check.setData(bun_intel);
	                    			UUService.getUUService().login_http_hand.sendMessage(mm_login_check);
	                    		}	
	                    		else if(function.startsWith("userReLogin_"))
	                    		{
	                    			// A successful relogin sets the flag without the
	                    			// Tool.http_data check that userLogin applies.
	                    			m_bIslogin = true;
	                    			
	                    			Message mm_login = new Message();
	                    			mm_login.what = UUService.HTTP_SERVICE_MEG_RELOGIN;
	                    			Bundle bun_intel = new Bundle();
	                    			// Parsed like the failure branch: userReLogin_7 gives i_flag
	                    			// 7, and a non-numeric suffix means no message.
	                    			bun_intel.putInt("i_flag", Integer.valueOf(function.replace("userReLogin_", "")));
	                    			
	                    			mm_login.setData(bun_intel);
	                    			UUService.getUUService().login_http_hand.sendMessage(mm_login);
	                    		}
	                    		
	                    		else if(function.equals("getDayTravelLogData"))
	                    		{
	                    			// Non-DataNew data requests carry a request-specific status in
	                    			// IDorIntel instead of HTTP_CONNECT_SUC; here it is
	                    			// MSG_GET_LATEST_TRIP_DATA under HTTP_SERVICE_MEG_TRIPREPORT.
	                    			Message mm_trip = new Message();
	                    			mm_trip.what = UUService.HTTP_SERVICE_MEG_TRIPREPORT;
	                    			
	                    			Bundle bun_intel = new Bundle();
	                    			bun_intel.putInt("IDorIntel", UUService.MSG_GET_LATEST_TRIP_DATA);
	                    			
	                    			mm_trip.setData(bun_intel);
	                    			UUService.getUUService().login_http_hand.sendMessage(mm_trip);
	                    			Log.i(TAG, "-------------getDayTravelLogData ok");
	                    		}
	                    		else if(function.equals("getDayTravelLogData_refresh"))
	                    		{
	                    			Message mm_trip = new Message();
	                    			mm_trip.what = UUService.HTTP_SERVICE_MEG_REFRESH_TRIPREPORT;
	                    			
	                    			Bundle bun_intel = new Bundle();
	                    			// MSG_REFRESH_LATEST_TRIP_DATA under the refresh trip code
	                    			// distinguishes this from the non-refresh reply.
	                    			bun_intel.putInt("IDorIntel", UUService.MSG_REFRESH_LATEST_TRIP_DATA);
	                    			
	                    			mm_trip.setData(bun_intel);
	                    			UUService.getUUService().login_http_hand.sendMessage(mm_trip);
	                    			Log.i(TAG, "-------------getDayTravelLogData_refresh ok");
	                    		}
	                    		else if(function.equals("getDayTravelLogData_week"))
	                    		{
	                    			Message mm_trip_week = new Message();
	                    			mm_trip_week.what = UUService.HTTP_SERVICE_MEG_TRIPREPORT;
	                    			
	                    			Bundle bun_intel = new Bundle();
	                    			// Shares HTTP_SERVICE_MEG_TRIPREPORT with getDayTravelLogData;
	                    			// the weekly variant is told apart only by MSG_TO_TRIP_WEEK.
	                    			bun_intel.putInt("IDorIntel", UUService.MSG_TO_TRIP_WEEK);
	                    			
	                    			mm_trip_week.setData(bun_intel);
	                    			UUService.getUUService().login_http_hand.sendMessage(mm_trip_week);
	                    			Log.i(TAG, "-------------getDayTravelLogData_week ok");
	                    		}
	                    		else if(function.equals("getAlarmList"))
	                    		{
	                    			Message mm_msg_alarm = new Message();
	                    			mm_msg_alarm.what = UUService.HTTP_SERVICE_MEG_MSG;
	                    			
	                    			Bundle bun_intel = new Bundle();
	                    			// HTTP_SERVICE_MEG_MSG carries several request types on
	                    			// success; MSG_TO_ALARM marks the alarm list.
	                    			bun_intel.putInt("IDorIntel", UUService.MSG_TO_ALARM);
	                    			
	                    			mm_msg_alarm.setData(bun_intel);
	                    			UUService.getUUService().login_http_hand.sendMessage(mm_msg_alarm);
	                    			Log.i(TAG, "-------------getAlarmList ok");
	                    		}
	                    		else if(function.equals("getAlarmList_week"))
	                    		{
	                    			Message mm_msg_alarm_week = new Message();
	                    			mm_msg_alarm_week.what = UUService.HTTP_SERVICE_MEG_MSG;
	                    			
	                    			Bundle bun_intel = new Bundle();
	                    			// MSG_TO_ALARM_WEEK separates the weekly alarm list from the
	                    			// daily one under the same what code.
	                    			bun_intel.putInt("IDorIntel", UUService.MSG_TO_ALARM_WEEK);
	                    			
	                    			mm_msg_alarm_week.setData(bun_intel);
	                    			UUService.getUUService().login_http_hand.sendMessage(mm_msg_alarm_week);
	                    			Log.i(TAG, "-------------getAlarmList_week ok");
	                    		}
	                    		else if(function.equals("getDayTravelLogDataNew"))
	                    		{
	                    			Message mm_msg_starttime = new Message();
	                    			mm_msg_starttime.what = UUService.HTTP_SERVICE_MEG_MSG;
	                    			
	                    			Bundle bun_intel = new Bundle();
	                    			// MSG_TO_STARTTIME under HTTP_SERVICE_MEG_MSG is the only
	                    			// success signal for the unsuffixed getDayTravelLogDataNew
	                    			// request.
	                    			bun_intel.putInt("IDorIntel", UUService.MSG_TO_STARTTIME);
	                    			
	                    			mm_msg_starttime.setData(bun_intel);
	                    			UUService.getUUService().login_http_hand.sendMessage(mm_msg_starttime);
	                    			Log.i(TAG, "-------------getDayTravelLogDataNew ok");
	                    		}
	                    		else if(function.equals("getMalfunctionData"))
	                    		{
	                    			Message mm_msg_malfunction = new Message();
	                    			mm_msg_malfunction.what = UUService.HTTP_SERVICE_MEG_MSG;
	                    			
	                    			Bundle bun_intel = new Bundle();
	                    			// MSG_TO_MALFUNCTION under HTTP_SERVICE_MEG_MSG marks
	                    			// malfunction data.
	                    			bun_intel.putInt("IDorIntel", UUService.MSG_TO_MALFUNCTION);
	                    			
	                    			mm_msg_malfunction.setData(bun_intel);
	                    			UUService.getUUService().login_http_hand.sendMessage(mm_msg_malfunction);
	                    			Log.i(TAG, "-------------getMalfunctionData ok");
	                    		}
	                    		else if(function.equals("getLastSnapshotData"))
	                    		{
	                    			Message mm_exma = new Message();
	                    			mm_exma.what = UUService.HTTP_SERVICE_MEG_EXMA;
	                    			
	                    			Bundle bun_intel = new Bundle();
	                    			// Four requests report success under HTTP_SERVICE_MEG_EXMA:
	                    			// this one with MSG_TO_EXMA, the malfunction and DataNew exma
	                    			// variants with MSG_TO_EXMA_MAL and MSG_TO_MAL, and begin_exma
	                    			// with HTTP_CONNECT_SUC.
	                    			bun_intel.putInt("IDorIntel", UUService.MSG_TO_EXMA);
	                    			
	                    			mm_exma.setData(bun_intel);
	                    			UUService.getUUService().login_http_hand.sendMessage(mm_exma);
	                    			Log.i(TAG, "-------------getLastSnapshotData ok");
	                    		}
	                    		else if(function.equals("getMalfunctionData_exma"))
	                    		{
	                    			Message mm_exma_mal = new Message();
	                    			mm_exma_mal.what = UUService.HTTP_SERVICE_MEG_EXMA;
	                    			
	                    			Bundle bun_intel = new Bundle();
	                    			bun_intel.putInt("IDorIntel", UUService.MSG_TO_EXMA_MAL);
	                    			
	                    			mm_exma_mal.setData(bun_intel);
	                    			UUService.getUUService().login_http_hand.sendMessage(mm_exma_mal);
	                    			Log.i(TAG, "-------------getMalfunctionData_exma ok");
	                    		}
	                    		else if(function.equals("safeDriving"))
	                    		{
	                    			Message mm_analyze = new Message();
	                    			mm_analyze.what = UUService.HTTP_SERVICE_MEG_DRIVER;
	                    			
	                    			Bundle bun_intel = new Bundle();
	                    			// safeDriving and encoDriving share HTTP_SERVICE_MEG_DRIVER
	                    			// with getDayTravelLogDataNew_driver and differ only by
	                    			// MSG_TO_ACTIVITY_SAFE, MSG_TO_ACTIVITY_ENCO or
	                    			// HTTP_CONNECT_SUC.
	                    			bun_intel.putInt("IDorIntel", UUService.MSG_TO_ACTIVITY_SAFE);
	                    			
	                    			mm_analyze.setData(bun_intel);
	                    			UUService.getUUService().login_http_hand.sendMessage(mm_analyze);
	                    			Log.i(TAG, "-------------safeDriving ok");
	                    		}
	                    		else if(function.equals("encoDriving"))
	                    		{
	                    			Message mm_enco = new Message();
	                    			mm_enco.what = UUService.HTTP_SERVICE_MEG_DRIVER;
	                    			
	                    			Bundle bun_intel = new Bundle();
	                    			bun_intel.putInt("IDorIntel", UUService.MSG_TO_ACTIVITY_ENCO);
	                    			
	                    			mm_enco.setData(bun_intel);
	                    			UUService.getUUService().login_http_hand.sendMessage(mm_enco);
	                    			Log.i(TAG, "-------------encoDriving ok");
	                    		}
	                    		
	                    		else if(function.equals("getCarFile"))
	                    		{
	                    			Message mm_carinfo = new Message();
	                    			mm_carinfo.what = UUService.HTTP_SERVICE_MEG_GET_CARFILE;
	                    			
	                    			Bundle bun_id = new Bundle();
	                    			// Success is status 1 under HTTP_SERVICE_MEG_GET_CARFILE,
	                    			// while a failure sends 2.
	                    			bun_id.putInt("IDorIntel", 1);
	                    			
	                    			mm_carinfo.setData(bun_id);
	                    			UUService.getUUService().login_http_hand.sendMessage(mm_carinfo);
	                    			
	                    			Log.i(TAG, "-------------getCarFile ok");
	                    		}	
	                    		
	                    		else if(function.equals("getDayTravelLogDataNew_exma"))
	                    		{
	                    			Message mm_exma_last = new Message();
	                    			mm_exma_last.what = UUService.HTTP_SERVICE_MEG_EXMA;
	                    			
	                    			Bundle bun_intel = new Bundle();
	                    			bun_intel.putInt("IDorIntel", UUService.MSG_TO_MAL);
	                    			
	                    			mm_exma_last.setData(bun_intel);
	                    			UUService.getUUService().login_http_hand.sendMessage(mm_exma_last);
	                    			Log.i(TAG, "-------------getDayTravelLogDataNew_exma ok");
	                    		}	
	                    		else if(function.equals("getDayTravelLogDataNew_index"))
	                    		{
	                    			Message index_starttime = new Message();
	                    			index_starttime.what = UUService.HTTP_SERVICE_MEG_INDEX;
	                    			
	                    			Bundle bun_intel = new Bundle();
	                    			// getDayTravelLogDataNew_index and getRemindersByUser both
	                    			// report under HTTP_SERVICE_MEG_INDEX, distinguished by
	                    			// MSG_GET_LASTTIME or MSG_GET_REMINDERS_BY_USER.
	                    			bun_intel.putInt("IDorIntel", UUService.MSG_GET_LASTTIME);
	                    			
	                    			index_starttime.setData(bun_intel);
	                    			UUService.getUUService().login_http_hand.sendMessage(index_starttime);
	                    			Log.i(TAG, "-------------getDayTravelLogDataNew_index ok");
	                    		}	
	                    		
	                    		else if(function.equals("getRemindersByUser"))
	                    		{
	                    			Message mm_reminders = new Message();
	                    			mm_reminders.what = UUService.HTTP_SERVICE_MEG_INDEX;
	                    			
	                    			Bundle bun_intel = new Bundle();
	                    			bun_intel.putInt("IDorIntel", UUService.MSG_GET_REMINDERS_BY_USER);
	                    			
	                    			mm_reminders.setData(bun_intel);
	                    			UUService.getUUService().login_http_hand.sendMessage(mm_reminders);
	                    			Log.i(TAG, "-------------getRemindersByUser ok");
	                    		}	
	                    		
	                    		else if(function.equals("getSoftUpgradeInfo"))
	                    		{
	                    			// Unlike every other branch, the result travels in msg.obj
	                    			// instead of a Bundle: the parsed ret object when the body is
	                    			// JSON with code 0, otherwise null.
	                    			Message msg = new Message();
	                    			msg.what = UUService.HTTP_SERVICE_MEG_VERSION;
	                    			
	                    			JSONObject jsonObj =  null;
			                    
	                    			try 
	                    			{
										// new String(byte[]) decodes with the platform default
										// charset, which is UTF-8 on Android. A null byRecieve
										// makes this throw NullPointerException, which is not a
										// JSONException, so it escapes to the outer handler and no
										// message is posted.
										JSONObject jsonObject = new JSONObject(new String(byRecieve));
										
		                    			// codeStr is overwritten with the body's own code field;
		                    			// it had to be 0 already to reach this branch, so the
		                    			// condition below tests the body's code. If code parses
		                    			// but ret is missing, getJSONObject throws after codeStr
		                    			// has changed and jsonObj stays null.
		                    			codeStr = jsonObject.getString("code");
		                    			
		                    			jsonObj = jsonObject.getJSONObject("ret");
									}
	                    			catch (JSONException jsonEx) 
									{
										// Parse failures are only printed; jsonObj stays null and
										// the message below still goes out with a null obj.
										jsonEx.printStackTrace();
									}
									
	                    			// Example: a body whose code is 0 and which has a ret object
	                    			// sends that object; a body whose code is 3 sends null even if
	                    			// ret is present.
	                    			if( codeStr.equals("0") && jsonObj!=null)
			                    	{
	                    				msg.obj = jsonObj;
			                    	}
									else
									{
										msg.obj = null;
									}
	                    			
			                    	UUService.getUUService().login_http_hand.sendMessage(msg);
	                    		}	                    		
	                    		
	                    		else if(function.equals("getLatestGPS"))
	                    		{
	                    			Message mm_currentposition = new Message();
	                    			mm_currentposition.what = UUService.HTTP_SERVICE_MEG_CURRENTPOSITION;
	                    			
	                    			Bundle bun_id = new Bundle();
	                    			// MSG_GET_LATEST_GPS_DATA under
	                    			// HTTP_SERVICE_MEG_CURRENTPOSITION, the same what code that
	                    			// getDayTravelLogDataNew_currentposition uses with
	                    			// HTTP_CONNECT_SUC.
	                    			bun_id.putInt("IDorIntel", UUService.MSG_GET_LATEST_GPS_DATA);
	                    			
	                    			mm_currentposition.setData(bun_id);
	                    			UUService.getUUService().login_http_hand.sendMessage(mm_currentposition);
	                    			
	                    			Log.i(TAG, "-------------getLatestGPS ok");
	                    		}	
	                    		
	                    		else if(function.equals("getLatestGPS_refresh"))
	                    		{
	                    			Message mm_currentposition = new Message();
	                    			mm_currentposition.what = UUService.HTTP_SERVICE_MEG_REFRESH_CURRENTPOSITION;
	                    			
	                    			Bundle bun_id = new Bundle();
	                    			// MSG_REFRESH_LATEST_GPS_DATA under the refresh
	                    			// current-position code separates this from
	                    			// getDayTravelLogDataNew_refresh_currentposition, which sends
	                    			// HTTP_CONNECT_SUC under the same code.
	                    			bun_id.putInt("IDorIntel", UUService.MSG_REFRESH_LATEST_GPS_DATA);
	                    			
	                    			mm_currentposition.setData(bun_id);
	                    			UUService.getUUService().login_http_hand.sendMessage(mm_currentposition);
	                    			
	                    			Log.i(TAG, "-------------getLatestGPS_refresh ok");
	                    		}
							////////////////////google 地图//////////////////////////
	                    		else if(function.equals("getLatestGPS_googlemap"))
	                    		{
	                    			Message mm_googlemap = new Message();
	                    			mm_googlemap.what = UUService.HTTP_SERVICE_MEG_GOOGLEMAP;
	                    			
	                    			Bundle bun_id = new Bundle();
	                    			// GOOGLEMAP_GET_LATEST_GPS_DATA under
	                    			// HTTP_SERVICE_MEG_GOOGLEMAP; getDayTravelLogDataNew_googlemap
	                    			// shares the what code with HTTP_CONNECT_SUC.
	                    			bun_id.putInt("IDorIntel", UUService.GOOGLEMAP_GET_LATEST_GPS_DATA);
	                    			
	                    			mm_googlemap.setData(bun_id);
	                    			UUService.getUUService().login_http_hand.sendMessage(mm_googlemap);
	                    			
	                    			Log.i(TAG, "-------------getLatestGPS_googlemap ok");
	                    		}
	                    		else if(function.equals("getLatestGPS_refresh_googlemap"))
	                    		{
	                    			Message mm_googlemap = new Message();
	                    			mm_googlemap.what = UUService.HTTP_SERVICE_MEG_REFRESH_GOOGLEMAP;
	                    			
	                    			Bundle bun_id = new Bundle();
	                    			// GOOGLEMAP_REFRESH_LATEST_GPS_DATA under the refresh map
	                    			// code; the DataNew refresh map request shares the code with
	                    			// HTTP_CONNECT_SUC.
	                    			bun_id.putInt("IDorIntel", UUService.GOOGLEMAP_REFRESH_LATEST_GPS_DATA);
	                    			
	                    			mm_googlemap.setData(bun_id);
	                    			UUService.getUUService().login_http_hand.sendMessage(mm_googlemap);
	                    			
	                    			Log.i(TAG, "-------------getLatestGPS_refresh_googlemap ok");
	                    		}
	                    		
	                    		else if(function.equals("getDayTravelLogDataNew_begin_exma"))
	                    		{
	                    			Message mm_exma = new Message();
	                    			mm_exma.what = UUService.HTTP_SERVICE_MEG_EXMA;
	                    			
	                    			Bundle bun_intel = new Bundle();
	                    			// From here on every DataNew variant reports plain
	                    			// HTTP_CONNECT_SUC, so what tells the receiver which request
	                    			// finished is the what code alone.
	                    			bun_intel.putInt("IDorIntel", UUService.HTTP_CONNECT_SUC);
	                    			
	                    			mm_exma.setData(bun_intel);
	                    			UUService.getUUService().login_http_hand.sendMessage(mm_exma);
	                    			Log.i(TAG, "-------------getDayTravelLogDataNew_begin_exma ok");
	                    		}
	                    		else if(function.equals("getDayTravelLogDataNew_refresh_exma"))
	                    		{
	                    			Message mm_refresh_exma = new Message();
	                    			mm_refresh_exma.what = UUService.HTTP_SERVICE_MEG_REFRESH_EXMA;
	                    			
	                    			Bundle bun_intel = new Bundle();
	                    			bun_intel.putInt("IDorIntel", UUService.HTTP_CONNECT_SUC);
	                    			
	                    			mm_refresh_exma.setData(bun_intel);
	                    			UUService.getUUService().login_http_hand.sendMessage(mm_refresh_exma);
	                    			Log.i(TAG, "-------------getDayTravelLogDataNew_refresh_exma ok");
	                    		}
	                    		else if(function.equals("getDayTravelLogDataNew_msg"))
	                    		{
	                    			Message mm_msg = new Message();
	                    			mm_msg.what = UUService.HTTP_SERVICE_MEG_MSG;
	                    			
	                    			Bundle bun_intel = new Bundle();
	                    			bun_intel.putInt("IDorIntel", UUService.HTTP_CONNECT_SUC);
	                    			
	                    			mm_msg.setData(bun_intel);
	                    			UUService.getUUService().login_http_hand.sendMessage(mm_msg);
	                    			Log.i(TAG, "-------------getDayTravelLogDataNew_msg ok");
	                    		}
	                    		else if(function.equals("getDayTravelLogDataNew_refresh_msg"))
	                    		{
	                    			Message mm_refresh_msg = new Message();
	                    			mm_refresh_msg.what = UUService.HTTP_SERVICE_MEG_REFRESH_MSG;
	                    			
	                    			Bundle bun_intel = new Bundle();
	                    			bun_intel.putInt("IDorIntel", UUService.HTTP_CONNECT_SUC);
	                    			
	                    			mm_refresh_msg.setData(bun_intel);
	                    			UUService.getUUService().login_http_hand.sendMessage(mm_refresh_msg);
	                    			Log.i(TAG, "-------------getDayTravelLogDataNew_refresh_msg ok");
	                    		}
	                    		else if(function.equals("getDayTravelLogDataNew_refresh_msg_gz"))
	                    		{
	                    			Message mm_refresh_msg = new Message();
	                    			// The _gz, _jq and _by successes mirror their failure
	                    			// branches: identical status, separate what codes.
	                    			mm_refresh_msg.what = UUService.HTTP_SERVICE_MEG_REFRESH_MSG_GZ;
	                    			
	                    			Bundle bun_intel = new Bundle();
	                    			bun_intel.putInt("IDorIntel", UUService.HTTP_CONNECT_SUC);
	                    			
	                    			mm_refresh_msg.setData(bun_intel);
	                    			UUService.getUUService().login_http_hand.sendMessage(mm_refresh_msg);
	                    			Log.i(TAG, "-------------getDayTravelLogDataNew_refresh_msg_gz ok");
	                    		}
	                    		else if(function.equals("getDayTravelLogDataNew_refresh_msg_jq"))
	                    		{
	                    			Message mm_refresh_msg = new Message();
	                    			mm_refresh_msg.what = UUService.HTTP_SERVICE_MEG_REFRESH_MSG_JQ;
	                    			
	                    			Bundle bun_intel = new Bundle();
	                    			bun_intel.putInt("IDorIntel", UUService.HTTP_CONNECT_SUC);
	                    			
	                    			mm_refresh_msg.setData(bun_intel);
	                    			UUService.getUUService().login_http_hand.sendMessage(mm_refresh_msg);
	                    			Log.i(TAG, "-------------getDayTravelLogDataNew_refresh_msg_jq ok");
	                    		}
	                    		else if(function.equals("getDayTravelLogDataNew_refresh_msg_by"))
	                    		{
	                    			Message mm_refresh_msg = new Message();
	                    			mm_refresh_msg.what = UUService.HTTP_SERVICE_MEG_REFRESH_MSG_BY;
	                    			
	                    			Bundle bun_intel = new Bundle();
	                    			bun_intel.putInt("IDorIntel", UUService.HTTP_CONNECT_SUC);
	                    			
	                    			mm_refresh_msg.setData(bun_intel);
	                    			UUService.getUUService().login_http_hand.sendMessage(mm_refresh_msg);
	                    			Log.i(TAG, "-------------getDayTravelLogDataNew_refresh_msg_by ok");
	                    		}
	                    		else if(function.equals("getDayTravelLogDataNew_driver"))
	                    		{
	                    			Message mm_driver = new Message();
	                    			mm_driver.what = UUService.HTTP_SERVICE_MEG_DRIVER;
	                    			
	                    			Bundle bun_intel = new Bundle();
	                    			// HTTP_CONNECT_SUC under HTTP_SERVICE_MEG_DRIVER; the analysis
	                    			// requests above share the what code with their own status
	                    			// values.
	                    			bun_intel.putInt("IDorIntel", UUService.HTTP_CONNECT_SUC);
	                    			
	                    			mm_driver.setData(bun_intel);
	                    			UUService.getUUService().login_http_hand.sendMessage(mm_driver);
	                    			Log.i(TAG, "-------------getDayTravelLogDataNew_driver ok");
	                    		}
	                    		else if(function.equals("getDayTravelLogDataNew_refresh_driver"))
	                    		{
	                    			Message mm_refresh_driver = new Message();
	                    			mm_refresh_driver.what = UUService.HTTP_SERVICE_MEG_REFRESH_DRIVER;
	                    			
	                    			Bundle bun_intel = new Bundle();
	                    			bun_intel.putInt("IDorIntel", UUService.HTTP_CONNECT_SUC);
	                    			
	                    			mm_refresh_driver.setData(bun_intel);
	                    			UUService.getUUService().login_http_hand.sendMessage(mm_refresh_driver);
	                    			Log.i(TAG, "-------------getDayTravelLogDataNew_refresh_driver ok");
	                    		}	
	                    		else if(function.equals("getDayTravelLogDataNew_tripreport"))
	                    		{
	                    			Message mm_tripreport = new Message();
	                    			mm_tripreport.what = UUService.HTTP_SERVICE_MEG_TRIPREPORT;
	                    			
	                    			Bundle bun_intel = new Bundle();
	                    			bun_intel.putInt("IDorIntel", UUService.HTTP_CONNECT_SUC);
	                    			
	                    			mm_tripreport.setData(bun_intel);
	                    			UUService.getUUService().login_http_hand.sendMessage(mm_tripreport);
	                    			Log.i(TAG, "-------------getDayTravelLogDataNew_tripreport ok");
	                    		}
	                    		else if(function.equals("getDayTravelLogDataNew_refresh_tripreport"))
	                    		{
	                    			Message mm_refresh_tripreport = new Message();
	                    			mm_refresh_tripreport.what = UUService.HTTP_SERVICE_MEG_REFRESH_TRIPREPORT;
	                    			
	                    			Bundle bun_intel = new Bundle();
	                    			bun_intel.putInt("IDorIntel", UUService.HTTP_CONNECT_SUC);
	                    			
	                    			mm_refresh_tripreport.setData(bun_intel);
	                    			UUService.getUUService().login_http_hand.sendMessage(mm_refresh_tripreport);
	                    			Log.i(TAG, "-------------getDayTravelLogDataNew_refresh_tripreport ok");
	                    		}	                    		
	                    		else if(function.equals("getDayTravelLogDataNew_currentposition"))
	                    		{
	                    			Message mm_currentposition = new Message();
	                    			mm_currentposition.what = UUService.HTTP_SERVICE_MEG_CURRENTPOSITION;
	                    			
	                    			Bundle bun_intel = new Bundle();
	                    			// Same what code as the getLatestGPS success, told apart by
	                    			// HTTP_CONNECT_SUC versus MSG_GET_LATEST_GPS_DATA.
	                    			bun_intel.putInt("IDorIntel", UUService.HTTP_CONNECT_SUC);
	                    			
	                    			mm_currentposition.setData(bun_intel);
	                    			UUService.getUUService().login_http_hand.sendMessage(mm_currentposition);
	                    			Log.i(TAG, "-------------getDayTravelLogDataNew_currentposition ok");
	                    		}
	                    		////////////////////////////google地图///////////////////////////////////
	                    		else if(function.equals("getDayTravelLogDataNew_googlemap"))
	                    		{
	                    			Message mm_googlemap = new Message();
	                    			mm_googlemap.what = UUService.HTTP_SERVICE_MEG_GOOGLEMAP;
	                    			
	                    			Bundle bun_intel = new Bundle();
	                    			bun_intel.putInt("IDorIntel", UUService.HTTP_CONNECT_SUC);
	                    			
	                    			mm_googlemap.setData(bun_intel);
	                    			UUService.getUUService().login_http_hand.sendMessage(mm_googlemap);
	                    			Log.i(TAG, "-------------getDayTravelLogDataNew_googlemap ok");
	                    		}
	                    		else if(function.equals("getDayTravelLogDataNew_refresh_currentposition"))
	                    		{
	                    			Message mm_refresh_currentposition = new Message();
	                    			mm_refresh_currentposition.what = UUService.HTTP_SERVICE_MEG_REFRESH_CURRENTPOSITION;
	                    			
	                    			Bundle bun_intel = new Bundle();
	                    			bun_intel.putInt("IDorIntel", UUService.HTTP_CONNECT_SUC);
	                    			
	                    			mm_refresh_currentposition.setData(bun_intel);
	                    			UUService.getUUService().login_http_hand.sendMessage(mm_refresh_currentposition);
	                    			Log.i(TAG, "-------------getDayTravelLogDataNew_refresh_currentposition ok");
	                    		}
	                    		else if(function.equals("getDayTravelLogDataNew_refresh_googlemap"))
	                    		{
	                    			Message mm_refresh_googlemap = new Message();
	                    			mm_refresh_googlemap.what = UUService.HTTP_SERVICE_MEG_REFRESH_GOOGLEMAP;
	                    			
	                    			Bundle bun_intel = new Bundle();
	                    			bun_intel.putInt("IDorIntel", UUService.HTTP_CONNECT_SUC);
	                    			
	                    			mm_refresh_googlemap.setData(bun_intel);
	                    			UUService.getUUService().login_http_hand.sendMessage(mm_refresh_googlemap);
	                    			Log.i(TAG, "-------------getDayTravelLogDataNew_refresh_googlemap ok");
	                    		}	                     		
	                    		
	                    		else if(function.equals("getGPSData"))
	                    		{
	                    			Message mm_msg_gps = new Message();
	                    			mm_msg_gps.what = UUService.HTTP_SERVICE_MEG_REFRESH_MSG;
	                    			
	                    			Bundle bun_intel = new Bundle();
	                    			// MSG_TO_GET_GPSDATA under HTTP_SERVICE_MEG_REFRESH_MSG, the
	                    			// code that getDayTravelLogDataNew_refresh_msg uses with
	                    			// HTTP_CONNECT_SUC.
	                    			bun_intel.putInt("IDorIntel", UUService.MSG_TO_GET_GPSDATA);
	                    			
	                    			mm_msg_gps.setData(bun_intel);
	                    			UUService.getUUService().login_http_hand.sendMessage(mm_msg_gps);
	                    			Log.i(TAG, "-------------getGPSData ok");
	                    		}
	                    		
	                    		else if(function.equals("getDayTravelLogDataNewIndex"))
	                    		{
	                    			Message mm_getDayTravelLogDataNewIndex = new Message();
	                    			mm_getDayTravelLogDataNewIndex.what = UUService.HTTP_SERVICE_MEG_GETDAYTRAVELLOGDATANEW;
	                    			
	                    			Bundle bun_intel = new Bundle();
	                    			// Success and failure of this request both use
	                    			// HTTP_SERVICE_MEG_GETDAYTRAVELLOGDATANEW; function names with
	                    			// no branch in this chain post nothing on success.
	                    			bun_intel.putInt("IDorIntel", UUService.HTTP_CONNECT_SUC);
	                    			
	                    			mm_getDayTravelLogDataNewIndex.setData(bun_intel);
	                    			UUService.getUUService().login_http_hand.sendMessage(mm_getDayTravelLogDataNewIndex);
	                    			Log.i(TAG, "-------------getDayTravelLogDataNewIndex ok");
	                    		}
		               }
		               break;
	            }//end switch 
	        }
	        catch( NullPointerException e )
	        {
	        		// NullPointerException is caught before Exception, which Java requires because
	        		// it is a subclass; both handlers only log, so any exception thrown while
	        		// dispatching means no message is posted for this request.
	        		e.printStackTrace();
			Log.e(TAG, e.getMessage()+e.getStackTrace());
	        }
	        catch( Exception e )
	        {
	        		e.printStackTrace();
			Log.e(TAG, e.getMessage()+e.getStackTrace());
	        }
	   
	        }// end of respond method   
	    };// end of new HttpRespond()
	       
	    // A fresh identity object for each request, passed through as connId; the callback above
	    // does not inspect it.
	    Object connID = new Object();  
	    try
	    {
	    		// A malformed m_strUrls makes the URL constructor throw here; the catch below only
	    		// prints it, no callback ever fires, and m_hConnect keeps its previous value.
	    		URL urlObject = new URL(url);
	    		Hashtable<String, String> h_header = new Hashtable<String, String>(); 
	    		// Request headers sent with every call, whatever the function.
	    		h_header.put("Connection", "keep-alive");
	    		h_header.put("Accept", "*/*");
	    		// sessionId is read at this moment, so a session value set after this call applies
	    		// only to later requests.
	    		m_hConnect = new HttpConnect(urlObject, httpRespond, connID, sessionId);
		        // The function name is handed to connect along with the headers and body;
		        // stopLogon later compares the connection's i_function with userLogin.
		        m_hConnect.connect(h_header, b_param, 1, 
		        		null, true, function);
		}
		catch(Exception e)
		{
   			e.printStackTrace();
		}
	}
    
    /**
     * Static reader of the shared login flag, usable without an instance.
     */
    public static boolean getIsLogin()
    {
    		return m_bIslogin;
    }
    
    /**
     * Lets other code force the shared flag: true makes the next GetServiceUrl keep the current
     * endpoint, and false lets it reset to the first list entry.
     */
    public static void setIsLogin(boolean bval)
    {
    		m_bIslogin = bval;
    }

}
