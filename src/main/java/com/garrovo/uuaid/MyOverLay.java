/*
 * Shows a popup panel anchored at a map point, first labelled with the point's longitude and
 * latitude and later with a street address looked up over HTTP. The constructor places the panel
 * through showTap, starts a ShowTopThread, and 2000 ms later posts the point to mGeocoderHandler
 * as what=3, which relays it to the worker's showHandler as what=1. The worker calls getAddress,
 * stores the result in the shared field addressName, and if it is non-empty posts what=1 back 1500
 * ms later so the main handler writes it into the panel. The 2000 ms delay is what separates
 * starting the thread from the first use of showHandler.
 */
package com.garrovo.uuaid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.gson.Gson;
import com.garrovo.uuaid.Model.ListModel;
import com.garrovo.uuaid.internet.HttpDownloader;

import java.util.Locale;

public class MyOverLay extends Overlay implements
		GestureDetector.OnGestureListener {
	private static final String TAG = "MyOverLay";
	private Context context;
	private GestureDetector gestureDetector;
	private GeoPoint m_geoPoint;
	private TextView textView;
	private PopUpPanel mTipPanel;
	private MapView mMapView;
	private String addressName = "";
	private Geocoder geocoder;
	private Activity activity;
	private ShowTopThread showTopThread;
	private Handler showHandler;
	/**
	 * Bound to the Looper of the thread that builds the overlay. Case 1 shows addressName and
	 * enables the label, case 2 shows a failure toast and takes the panel off the map, and case 3
	 * forwards a GeoPoint to the worker thread.
	 */
	private Handler mGeocoderHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case 1:
					if (textView != null) {
						textView.setText(addressName);
					}
					textView.setEnabled(true);
					break;
				case 2:
					Toast.makeText(context, R.string.googlemap_failed_address,
							Toast.LENGTH_SHORT).show();
					removeTipPanel();
					break;
				case 3:
					// If the worker has not yet created showHandler, this throws
					// NullPointerException, which the catch below logs, and no lookup happens.
					Message message = showHandler.obtainMessage();
					message.what=1;
					message.obj = msg.obj;
					showHandler.sendMessage(message);
					break;
				}
			}
			catch(NullPointerException e){
				e.printStackTrace();
				Log.e(TAG, e.getMessage()+"\n"+e.getStackTrace());
			}
			catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, e.getMessage()+"\n"+e.getStackTrace());
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

	/**
	 * Order matters: the panel goes on the map first with coordinates, then the worker starts,
	 * then the lookup request is scheduled.
	 */
	public MyOverLay(GeoPoint m_GeoPoint, Context context, MapView mMapView,
			PopUpPanel mPopUpPanel, Activity activity) {
		this.m_geoPoint = m_GeoPoint;
		this.context = context;
		this.mMapView = mMapView;
		this.activity = activity;
		this.mTipPanel = mPopUpPanel;
		gestureDetector = new GestureDetector(this);
		geocoder = new Geocoder(context);
		showTap(m_GeoPoint);
		showTopThread=new ShowTopThread();
		// A freshly created thread is never alive, so start always runs here.
		if(!showTopThread.isAlive()){
			showTopThread.start();
		}
		Message message = mGeocoderHandler.obtainMessage();
		message.what=3;
		message.obj=m_GeoPoint;
		mGeocoderHandler.sendMessageDelayed(message, 2000);
	}

	public boolean draw(Canvas canvas, MapView mapView,
			boolean shadow, long when) {
		// 不调用super.draw，直接返回true
		   return true;
		}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {

		super.draw(canvas, mapView, shadow);
	}

	public boolean onTap(GeoPoint p, MapView mapView) {

		return super.onTap(p, mapView);
	}
	
	/**
	 * The view is removed before it is added, so a repeat call moves the panel instead of adding a
	 * view that already has a parent. The label uses m_geoPoint, not aPoint; both are the same
	 * point when called from the constructor. Always returns false.
	 */
	public boolean showTap(GeoPoint aPoint){
		View view=mTipPanel.getView();
		mMapView.removeView(view);
		MapView.LayoutParams geoLP = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, aPoint,MapView.LayoutParams.BOTTOM_CENTER);
		textView=(TextView)view.findViewById(R.id.GeoName);
		// Shows longitude first, e.g. E6 values 116397000 and 39909000 give "116.397,39.909". The
		// label stays disabled until an address arrives.
		textView.setText(String.valueOf(m_geoPoint.getLongitudeE6()/1e6)+","+String.valueOf(m_geoPoint.getLatitudeE6()/1e6));
		textView.setEnabled(false);
		textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
        mMapView.addView(view,geoLP);
        return false;
        
	}
	
	
	
	
	public void removeTipPanel(){
		View view = mTipPanel.getView();
		mMapView.removeView(view);
	}
	
	
	/**
	 * Worker thread with its own Looper, quit after its one lookup. showHandler exists only after
	 * run() starts, so nothing may post to it earlier.
	 */
	class ShowTopThread extends Thread{
		public void run() {
			Looper.prepare();
			// Created after Looper.prepare, so it handles messages on this worker thread, and the
			// network call in getAddress runs off the main thread.
			showHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						GeoPoint point = (GeoPoint) msg.obj;
						// Drops any address update still pending on the main handler before a new
						// lookup replaces addressName.
						mGeocoderHandler.removeMessages(1);
						addressName=MyOverLay.getAddress(point.getLongitudeE6() / 1E6, point.getLatitudeE6() / 1E6);
						// On an empty result nothing is posted, so the coordinate label stays and
						// remains disabled.
						if(!addressName.equals("")){			
							mGeocoderHandler.sendEmptyMessageDelayed(1, 1500);
						}
						// The overlay asks once, so the thread ends after its lookup.
						Looper.myLooper().quit();
						break;
					}
				}
			};
			
			// Blocks here until the quit call in the handler ends the loop and the thread.
			Looper.loop();
		}
	}
	
	/**
	 * Takes longitude first, but the request sends latitude first. The language follows the device
	 * locale and the region is fixed. Returns "" for an empty reply, ZERO_RESULTS, OVER_QUERY_LIMIT
	 * or any other status without results; otherwise the first result's formatted address.
	 */
	public static String getAddress(double longitude,double latitude){
		String jsonData="";
		HttpDownloader httpDownloader=new HttpDownloader();
		
		// Only the two-letter language code is compared; zh, es, ja and sr map to a request
		// language, and every other locale asks for English.
		if (Locale.getDefault().getLanguage().compareTo("zh") == 0) {// 汉语
			jsonData=httpDownloader.download("https://maps.googleapis.com/maps/api/geocode/json?latlng="+latitude+","+longitude+"&sensor=false&region=cn&language=zh-CN");
		} 
		else if (Locale.getDefault().getLanguage().compareTo("es") == 0) {// 西班牙文
			jsonData=httpDownloader.download("https://maps.googleapis.com/maps/api/geocode/json?latlng="+latitude+","+longitude+"&sensor=false&region=cn&language=es");	
	    }
		else if (Locale.getDefault().getLanguage().compareTo("ja") == 0) {// 日文
			jsonData=httpDownloader.download("https://maps.googleapis.com/maps/api/geocode/json?latlng="+latitude+","+longitude+"&sensor=false&region=cn&language=ja");
			
		}
		else if (Locale.getDefault().getLanguage().compareTo("sr") == 0) {// 塞尔维亚文
			jsonData=httpDownloader.download("https://maps.googleapis.com/maps/api/geocode/json?latlng="+latitude+","+longitude+"&sensor=false&region=cn&language=sr-RS");
			
			  }
		else {
			jsonData=httpDownloader.download("https://maps.googleapis.com/maps/api/geocode/json?latlng="+latitude+","+longitude+"&sensor=false&region=cn&language=en");
			
					}
		
		String addressStr="";
		// An empty download skips JSON parsing entirely.
		if(jsonData.equals("")){
			addressStr="";
		}
		else
		{
			Log.i(TAG, jsonData);
			Gson gson=new Gson();
			// The reply is mapped onto ListModel; only its status and results list are read below.
			ListModel listModel=gson.fromJson(jsonData, ListModel.class);
			Log.i(TAG, String.valueOf(listModel.getResults().size()));			
			if(listModel.getStatus().equals("ZERO_RESULTS")){
				
				addressStr="";
				
			}else if(listModel.getStatus().equals("OVER_QUERY_LIMIT")){
				
				addressStr="";
			}else if(listModel.getResults().isEmpty()){
				
				addressStr="";
			}
			else
			{
				// Takes only the first result, e.g. the most specific address the service returns.
				addressStr=listModel.getResults().get(0).getFormatted_address();					
				
			}			
			
		}	
		return addressStr;	
	}
	
}
