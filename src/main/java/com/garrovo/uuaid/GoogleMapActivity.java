/*
 * Shows one vehicle position on a map. The position comes either from coordinates in the launching
 * intent or, when launched from IndexActivity, from the latest GPS record fetched through
 * UUService and HttpConnection. On the fetch path, service results arrive as
 * GOOGLEMAP_REFRESH_BROADCAST intents; the receiver turns their "update" code into Handler
 * messages, and login_http_hand either issues the next request or reads the first row of
 * Tool.http_data. Each position is scaled from its raw form to degrees and signed by its "_way"
 * flag. It is passed through Converter when the point-in-polygon test against chinaLineData places
 * it inside the outline. The final point goes to the installed Google Maps app when one exists;
 * otherwise it is drawn in the embedded MapView with a MyOverLay marker.
 */
package com.garrovo.uuaid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.gson.Gson;
import com.garrovo.uuaid.Application.UUService;
import com.garrovo.uuaid.Model.ListModel;
import com.garrovo.uuaid.internet.HttpConnection;
import com.garrovo.uuaid.internet.HttpDownloader;
import com.garrovo.uuaid.internet.Tool;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GoogleMapActivity extends MapActivity {
	private final static String TAG = "GoogleMapActivity";
	/**
	 * Raw strings copied from the last GPS row. The "_way" values decide the sign: "0" makes the
	 * coordinate negative.
	 */
	private String latitude = "", longitude = "";
	private String latitude_way = "", longitude_way = "";
	
	/**
	 * Required by MapActivity; returning false reports that no route is being shown.
	 */
	protected boolean isRouteDisplayed() {
        return false;
    }
	
	/**
	 * Text drawn beside the marker by MyLocationOverlay; it is only ever set to the empty string
	 * in this class.
	 */
	private String m_address = "";
	private MapView m_mapView = null;
	/**
	 * Signed degrees after dividing the raw value by 3600000, before any Converter adjustment.
	 */
	private double m_latitude;
	private double m_longitude;
	/**
	 * The "activity" extra from the launching intent. "IndexActivity" selects the
	 * fetch-and-broadcast path, and onDestroy checks it again to decide whether to unregister the
	 * receiver.
	 */
	private String m_activity = "";
	/**
	 * The position actually shown, in the integer microdegree form GeoPoint uses. Both the
	 * external Maps URI and the overlays read it.
	 */
	private GeoPoint m_geoPoint;
	private TextView btn_googlemap_backindex_label;
	private Bundle m_bundle = null;
	private Intent intent = null;
	private RelativeLayout m_nulltimelayout;
	private Button btn_googlemap_backindex;
	private MapController m_mapController;
	/**
	 * Action used both to register onRecBroadCast and for the broadcast onCreate sends to itself.
	 * Result codes travel in its "update" extra.
	 */
	public static String GOOGLEMAP_REFRESH_BROADCAST = "GOOGLEMAP_REFRESH_SERVICE_TO_BROADCAST";
	/**
	 * Assigned only on the IndexActivity path. Handler cases that read it are reached only through
	 * the receiver registered on that same path.
	 */
	private SharedPreferences sPreferences;
	private HttpConnection http_conn = new HttpConnection();
	/**
	 * Rows taken from Tool.http_data. Only index 0 is read, for the keys latitude, longitude,
	 * latitude_way and longitude_way.
	 */
	private List<Map<String, Object>> list;
	private TextView m_txtnull;
	/**
	 * Reverse geocodes a point with the Google Geocoding web service and returns the first
	 * result's formatted address, or "" otherwise. The parameter order is longitude first, while
	 * the URL puts latitude first in latlng. The language follows the default locale: zh gives
	 * zh-CN, sr gives sr-RS, es and ja pass through, and every other language uses en. Region
	 * stays cn in every branch.
	 */
	public static String getAddress(double longitude, double latitude) {
		HttpDownloader httpDownloader = new HttpDownloader();
		String jsonData = "";
		if (Locale.getDefault().getLanguage().compareTo("zh") == 0) {
			jsonData = httpDownloader.download("https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latitude + "," + longitude+ "&sensor=false&region=cn&language=zh-CN");			
		}else if (Locale.getDefault().getLanguage().compareTo("es") == 0) {
			jsonData = httpDownloader.download("https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latitude + "," + longitude+ "&sensor=false&region=cn&language=es");			
		} else if (Locale.getDefault().getLanguage().compareTo("ja") == 0) {
			jsonData = httpDownloader.download("https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latitude + "," + longitude+ "&sensor=false&region=cn&language=ja");			
		} else if (Locale.getDefault().getLanguage().compareTo("sr") == 0) {
			jsonData = httpDownloader.download("https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latitude + "," + longitude+ "&sensor=false&region=cn&language=sr-RS");			
		}  else {
			jsonData = httpDownloader.download("https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latitude + "," + longitude+ "&sensor=false&region=cn&language=en");			
		}
		
		String AddressvalueString = "";
		// An empty download returns "" without any parsing.
		if (!jsonData.equals("")) {
			Log.i(TAG, jsonData);
			Gson gson = new Gson();
			// Gson maps the JSON onto ListModel. Only the status and the first result's formatted
			// address are used from it.
			ListModel list = gson.fromJson(jsonData, ListModel.class);
			Log.i(TAG,String.valueOf(list.getResults().size()));
			// ZERO_RESULTS, OVER_QUERY_LIMIT and an empty result list all give the same empty
			// string, so callers cannot tell them apart.
			if (list.getStatus().equals("ZERO_RESULTS")) {
				return AddressvalueString;
			}
			else if (list.getStatus().equals("OVER_QUERY_LIMIT")) {
				return AddressvalueString;				
			}
			else if (list.getResults().isEmpty()) {
				return AddressvalueString;
			}
			AddressvalueString = list.getResults().get(0).getFormatted_address();
			return AddressvalueString;
		} else {
			return AddressvalueString;
		}
	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle) {
		// The launch extras must include "activity"; a missing bundle or key throws at the
		// getString call below.
		super.onCreate(icicle);
		
		// requestWindowFeature has to run before setContentView, or Android throws. The flags make
		// the window full screen.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.googlemap);
		
		// Publishes this instance through the static accessor before any PopUpPanel or MyOverLay
		// is built, since both are constructed from getM_googleMapActivity().
		GoogleMapActivity.setM_googleMapActivity(this);

		btn_googlemap_backindex = (Button) findViewById(R.id.btn_googlemap_backindex);
		btn_googlemap_backindex_label = (TextView) findViewById(R.id.btn_googlemap_backindex_label);
		m_txtnull = (TextView) findViewById(R.id.txt_googlemap_null);
		m_nulltimelayout = (RelativeLayout) findViewById(R.id.googlemap_nulltimelayout);
		m_mapView = (MapView) findViewById(R.id.mapview);
		
		m_bundle = this.getIntent().getExtras();
		m_activity = m_bundle.getString("activity");
				
		// IndexActivity path: IsRefreshBufferActivity is shown while waiting, and the position
		// comes from the server rather than the extras.
		if (m_activity.equals("IndexActivity")) {
			btn_googlemap_backindex_label.setText(R.string.googlemap_carposition_label);
			sPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			IntentFilter intentFilter = new IntentFilter(GOOGLEMAP_REFRESH_BROADCAST);
			// Registered before the sendBroadcast below, so this activity receives its own
			// GOOGLEMAP_HTTP_CANCEL. onDestroy unregisters it only under the same condition.
			registerReceiver(onRecBroadCast, intentFilter);
			// If the "last_drivertime" preference is empty, UUService gets the
			// HTTP_SERVICE_MEG_GOOGLEMAP action and the next step waits for the service's
			// broadcast. Otherwise the service is started with SERVICE_START and the GPS request
			// is triggered at once.
			if (sPreferences.getString("last_drivertime", "").equals("")) {
				startActivity(new Intent(GoogleMapActivity.this,IsRefreshBufferActivity.class));
				
				intent = new Intent(GoogleMapActivity.this, UUService.class);
				Bundle bundle = new Bundle();
				bundle.putInt("Act_Type",UUService.HTTP_SERVICE_MEG_GOOGLEMAP);
				intent.putExtras(bundle);		
				startService(intent);
			}
			else {
				startActivity(new Intent(GoogleMapActivity.this, IsRefreshBufferActivity.class));
				
				intent = new Intent(GoogleMapActivity.this, UUService.class);
				Bundle bundle = new Bundle();
				bundle.putInt("Act_Type",UUService.SERVICE_START);
				intent.putExtras(bundle);		
				startService(intent);
				
				// This broadcast is routed through onRecBroadCast and login_http_hand, where
				// GOOGLEMAP_HTTP_CANCEL issues the getLatestGPS request for the stored car_id.
				intent = new Intent(GoogleMapActivity.GOOGLEMAP_REFRESH_BROADCAST);
				intent.putExtra("update", UUService.GOOGLEMAP_HTTP_CANCEL);
				sendBroadcast(intent);
			}
		} else {
			// Intent path: the extras must carry latitude, longitude, latitude_way and
			// longitude_way as strings. A missing key or a non-numeric value throws here, outside
			// any try block.
			btn_googlemap_backindex_label.setText(R.string.googlemap_happenposition_label);
			
			// The raw value divided by 3600000 gives degrees, negated when the way flag is "0".
			// Example: latitude "81000000" with latitude_way "1" gives 22.5; with way "0" it gives
			// -22.5.
			if (m_bundle.getString("latitude_way").equals("0")) {
				m_latitude = - Double.parseDouble(m_bundle.getString("latitude")) / 3600000;	
			}
			else {
				m_latitude = Double.parseDouble(m_bundle.getString("latitude")) / 3600000;	
			}
			if (m_bundle.getString("longitude_way").equals("0")) {
				m_longitude = - Double.parseDouble(m_bundle.getString("longitude")) / 3600000;
			}
			else {
				m_longitude = Double.parseDouble(m_bundle.getString("longitude")) / 3600000;
			}
			
			// isInChina takes longitude first. Inside the outline, Converter's result is used with
			// p.y as latitude and p.x as longitude; outside it, the degrees are used unchanged.
			if (isInChina(m_longitude, m_latitude)) {
				Converter c = new Converter();
				PointXY p = c.getEncryPoint(m_longitude, m_latitude);
				Log.i(TAG,"中国地址纠偏后"+"lat:"+p.latitude+ " long:"+p.longitude + " x:" + p.x + " y:" + p.y);
				// GeoPoint takes integer microdegrees. The int cast truncates toward zero, so
				// 22.5432109 becomes 22543210.
				m_geoPoint = new GeoPoint((int)(p.y * 1E6), (int)(p.x * 1E6));
			}
			else {
				Log.i(TAG,"国外地址不用纠偏");
				m_geoPoint = new GeoPoint((int)(m_latitude * 1E6), (int)(m_longitude * 1E6));
			}
			// A non-null launch intent means the Google Maps app is installed, and it is then used
			// instead of the embedded MapView.
			Intent mapintent = GoogleMapActivity.this.getPackageManager().getLaunchIntentForPackage("com.google.android.apps.maps");
			if (mapintent != null) {
				String sUri;
	            // The hl value follows the default language, with en as the fallback. Locale.US
	            // keeps the decimal separator a dot, so a GeoPoint of 22500000 and 113500000
	            // always yields q=22.5,113.5, even in es or hu locales.
	            if (Locale.getDefault().getLanguage().compareTo("zh") == 0) {
	            	sUri = String.format(Locale.US, "http://maps.google.com/maps?hl=zh&mrt=loc&q=%s,%s", m_geoPoint.getLatitudeE6()/ 1E6, m_geoPoint.getLongitudeE6()/ 1E6);
	            }else if (Locale.getDefault().getLanguage().compareTo("es") == 0) {
	            	sUri = String.format(Locale.US, "http://maps.google.com/maps?hl=es&mrt=loc&q=%s,%s", m_geoPoint.getLatitudeE6()/ 1E6, m_geoPoint.getLongitudeE6()/ 1E6);
	            } else if (Locale.getDefault().getLanguage().compareTo("ja") == 0) {
	            	sUri = String.format(Locale.US, "http://maps.google.com/maps?hl=ja&mrt=loc&q=%s,%s", m_geoPoint.getLatitudeE6()/ 1E6, m_geoPoint.getLongitudeE6()/ 1E6);
	            } else if (Locale.getDefault().getLanguage().compareTo("sr") == 0) {
	            	sUri = String.format(Locale.US, "http://maps.google.com/maps?hl=sr&mrt=loc&q=%s,%s", m_geoPoint.getLatitudeE6()/ 1E6, m_geoPoint.getLongitudeE6()/ 1E6);
	            }  else if (Locale.getDefault().getLanguage().compareTo("hu") == 0) {
	            	sUri = String.format(Locale.US, "http://maps.google.com/maps?hl=hu&mrt=loc&q=%s,%s", m_geoPoint.getLatitudeE6()/ 1E6, m_geoPoint.getLongitudeE6()/ 1E6);
	            } else {
	            	sUri = String.format(Locale.US, "http://maps.google.com/maps?hl=en&mrt=loc&q=%s,%s", m_geoPoint.getLatitudeE6()/ 1E6, m_geoPoint.getLongitudeE6()/ 1E6);
	            }
	            final Intent viewIntent = new Intent(
		                Intent.ACTION_VIEW,
		                Uri.parse(sUri)
		        );
		        viewIntent.addFlags(0);		        
		        // Naming the Maps activity explicitly makes the URI open in that app rather than
		        // in a chooser.
		        viewIntent.setClassName(
		                "com.google.android.apps.maps",
		                "com.google.android.maps.MapsActivity"
		        );
		        // Request code 1 makes onActivityResult finish this activity when Maps returns, so
		        // coming back from Maps also leaves this screen.
		        startActivityForResult(viewIntent, 1);	            
			} else {
				// No Maps app: hide the empty-state layout and show the embedded map at zoom 17,
				// centred on the point. A MyOverLay marker tied to a PopUpPanel is then added.
				m_nulltimelayout.setVisibility(View.GONE);
				m_mapView.setVisibility(View.VISIBLE);
				  
				// 启动内置缩放控件  
				m_mapView.setBuiltInZoomControls(true);  
				m_mapView.setSatellite(false);
				// 获取MapView的控制权  
				m_mapController = m_mapView.getController();  

				
				// 定位到GeoPoint  
				m_mapController.animateTo(m_geoPoint);  
				// 设置放大倍数
				m_mapController.setZoom(17);
				
				// Both objects receive the static instance set at the top of onCreate. The marker
				// is appended to the MapView's existing overlay list.
				final PopUpPanel m_popUpPanel = new PopUpPanel(GoogleMapActivity.getM_googleMapActivity(), m_mapView);
				final MyOverLay myLocationOverlay = new MyOverLay(m_geoPoint,	GoogleMapActivity.getM_googleMapActivity().getApplicationContext(), m_mapView, m_popUpPanel, GoogleMapActivity.getM_googleMapActivity());
				List<Overlay> overlays = m_mapView.getOverlays();
				overlays.add(myLocationOverlay);
			}
		}
		
		
		// The back button only finishes; all cleanup happens in onDestroy.
		btn_googlemap_backindex.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Current live instance, set in onCreate and cleared in onDestroy. It is null outside that
	 * window, so static callers must check it.
	 */
	private static GoogleMapActivity m_googleMapActivity = null;

	public static GoogleMapActivity getM_googleMapActivity() {
		return m_googleMapActivity;
	}

	public static void setM_googleMapActivity(GoogleMapActivity m_googleMapActivity) {
		GoogleMapActivity.m_googleMapActivity = m_googleMapActivity;
	}

	@Override
	protected void onDestroy() {
		// Mirrors the registration condition in onCreate. Unregistering a receiver that was never
		// registered would throw IllegalArgumentException.
		if (m_activity.equals("IndexActivity")) {
			unregisterReceiver(onRecBroadCast);
		}
		// The service is paused and any IsRefreshBufferActivity still open is closed, whichever
		// path created this activity.
		setM_googleMapActivity(null);
		UUService.pauseService(this);
		if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
			IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
		}
		super.onDestroy();
	}
	
	/**
	 * Handles result codes forwarded by onRecBroadCast, on the main thread that created it.
	 * Connection failures close IsRefreshBufferActivity, and two of them also show a toast.
	 * Relogin restarts UUService with the stored credentials. Success and cancel codes request
	 * getLatestGPS for car_id, and the two data codes read the reply from Tool.http_data.
	 */
	public Handler login_http_hand = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				byte[] b_param;
				String car_id;
				switch (msg.what) {
				case UUService.HTTP_SERVICE_MEG_RELOGIN: {
					String user = sPreferences.getString("suc_user", "");
					String pass = sPreferences.getString("suc_pass", "");
					
					// Clears the logged-in flag before asking the service to log in again, with
					// HTTP_SERVICE_MEG_REFRESH_GOOGLEMAP passed as i_flag.
					HttpConnection.setIsLogin(false);

					Intent intent = new Intent(GoogleMapActivity.this, UUService.class);
					Bundle bundle = new Bundle();
					bundle.putInt("Act_Type",UUService.HTTP_SERVICE_MEG_RELOGIN);
					bundle.putString("s_user", user);
					bundle.putString("s_password", pass);
					bundle.putInt("i_flag", UUService.HTTP_SERVICE_MEG_REFRESH_GOOGLEMAP);
					intent.putExtras(bundle);		
					startService(intent);
					}
					break;
				case UUService.HTTP_REFRESH_CONNECT_FAIL:	
					Toast.makeText(GoogleMapActivity.this,GoogleMapActivity.this.getString(R.string.login_dialog_fail_connect),Toast.LENGTH_SHORT).show();
					if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
					}
					
					break;
				case UUService.HTTP_CONNECT_FAIL:
					Toast.makeText(GoogleMapActivity.this,GoogleMapActivity.this.getString(R.string.login_dialog_fail_connect),Toast.LENGTH_SHORT).show();
					if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
					}
					
					break;
				// A refresh failure only closes IsRefreshBufferActivity, with no toast and no
				// empty-state view.
				case UUService.GOOGLEMAP_HTTP_REFRESH_FAIL:
					if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
					}
					break;
				case UUService.GOOGLEMAP_HTTP_REFRESH_CANCEL:
					car_id = sPreferences.getString("car_id", "");
					// The same getLatestGPS parameters are built in four cases. Only the tag
					// passed to httpTest differs: getLatestGPS_refresh_googlemap for the refresh
					// codes, getLatestGPS_googlemap otherwise.
					b_param = Tool.paramToByte("RemoteInterface", "getLatestGPS", car_id);
					http_conn.httpTest(b_param, "getLatestGPS_refresh_googlemap");
					Log.i(TAG, "-------------getLatestGPS_refresh begin");
					break;
				case UUService.GOOGLEMAP_HTTP_SUC:
					car_id = sPreferences.getString("car_id", "");
					b_param = Tool.paramToByte("RemoteInterface", "getLatestGPS", car_id);
					http_conn.httpTest(b_param, "getLatestGPS_googlemap");
					Log.i(TAG, "-------------getLatestGPS_googlemap begin");
					break;
				// GOOGLEMAP_HTTP_FAIL is the only failure code that also shows the empty-state
				// text and layout.
				case UUService.GOOGLEMAP_HTTP_FAIL:
					if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
					}
					m_txtnull.setVisibility(View.VISIBLE);
					m_nulltimelayout.setVisibility(View.VISIBLE);
					break;
				case UUService.GOOGLEMAP_HTTP_CANCEL:
					car_id = sPreferences.getString("car_id", "");
					b_param = Tool.paramToByte("RemoteInterface", "getLatestGPS", car_id);
					http_conn.httpTest(b_param, "getLatestGPS_googlemap");
					Log.i(TAG, "-------------getLatestGPS_googlemap begin");
					break;
				case UUService.GOOGLEMAP_HTTP_REFRESH_SUC:
					car_id = sPreferences.getString("car_id", "");
					byte[] b_param_refresh_suc = Tool.paramToByte("RemoteInterface", "getLatestGPS", car_id);
					http_conn.httpTest(b_param_refresh_suc, "getLatestGPS_refresh_googlemap");
					Log.i(TAG, "-------------getLatestGPS_refresh begin");
					break;
				// Uses only the first row; an empty list shows the "null" text instead. The
				// scaling, Converter step and Maps-or-MapView choice repeat onCreate's intent path
				// exactly. IsRefreshBufferActivity is closed in both outcomes.
				case UUService.GOOGLEMAP_GET_LATEST_GPS_DATA:

					list = Tool.http_data;
					if (list.size() > 0) {
						latitude = list.get(0).get("latitude").toString();
						longitude = list.get(0).get("longitude").toString();
						latitude_way = list.get(0).get("latitude_way").toString();
						longitude_way = list.get(0).get("longitude_way").toString();
						String str_Latitude,str_Longitude;
						if (latitude_way.equals("0")) {
							// The str_ values keep seven decimals and are used only for the log,
							// while the m_ fields hold the full double. Example: "81000000" with
							// way "0" logs -22.5000000.
							str_Latitude = String.format(Locale.US, "%.7f", - Double.parseDouble(latitude) / 3600000);
							m_latitude = - Double.parseDouble(latitude) / 3600000;
						}
						else {
							str_Latitude = String.format(Locale.US, "%.7f", Double.parseDouble(latitude) / 3600000);
							m_latitude = Double.parseDouble(latitude) / 3600000;
						}
						if (longitude_way.equals("0")) {
							str_Longitude = String.format(Locale.US, "%.7f", - Double.parseDouble(longitude) / 3600000);
							m_longitude = - Double.parseDouble(longitude) / 3600000;
						}
						else {
							str_Longitude = String.format(Locale.US, "%.7f", Double.parseDouble(longitude) / 3600000);
							m_longitude = Double.parseDouble(longitude) / 3600000;
						}
						Log.i(TAG,"纬度 = "+str_Latitude+"\n"+"经度 = "+str_Longitude);
						if (isInChina(m_longitude, m_latitude)) {
							Converter c = new Converter();
							PointXY p = c.getEncryPoint(m_longitude, m_latitude);
							Log.i(TAG,"中国地址纠偏后"+"lat:"+p.latitude+ " long:"+p.longitude + " x:" + p.x + " y:" + p.y);
							m_geoPoint = new GeoPoint((int)(p.y * 1E6), (int)(p.x * 1E6));
						}
						else {
							Log.i(TAG,"国外地址不用纠偏");
							m_geoPoint = new GeoPoint((int)(m_latitude * 1E6), (int)(m_longitude * 1E6));
						}
						Intent mapintent = GoogleMapActivity.this.getPackageManager().getLaunchIntentForPackage("com.google.android.apps.maps");
						if (mapintent!=null) {
							String sUri;
				            if (Locale.getDefault().getLanguage().compareTo("zh") == 0) {
				            	sUri = String.format(Locale.US, "http://maps.google.com/maps?hl=zh&mrt=loc&q=%s,%s", m_geoPoint.getLatitudeE6()/ 1E6, m_geoPoint.getLongitudeE6()/ 1E6);
				            }else if (Locale.getDefault().getLanguage().compareTo("es") == 0) {
				            	sUri = String.format(Locale.US, "http://maps.google.com/maps?hl=es&mrt=loc&q=%s,%s", m_geoPoint.getLatitudeE6()/ 1E6, m_geoPoint.getLongitudeE6()/ 1E6);
				            } else if (Locale.getDefault().getLanguage().compareTo("ja") == 0) {
				            	sUri = String.format(Locale.US, "http://maps.google.com/maps?hl=ja&mrt=loc&q=%s,%s", m_geoPoint.getLatitudeE6()/ 1E6, m_geoPoint.getLongitudeE6()/ 1E6);
				            } else if (Locale.getDefault().getLanguage().compareTo("sr") == 0) {
				            	sUri = String.format(Locale.US, "http://maps.google.com/maps?hl=sr&mrt=loc&q=%s,%s", m_geoPoint.getLatitudeE6()/ 1E6, m_geoPoint.getLongitudeE6()/ 1E6);
				            }  else if (Locale.getDefault().getLanguage().compareTo("hu") == 0) {
				            	sUri = String.format(Locale.US, "http://maps.google.com/maps?hl=hu&mrt=loc&q=%s,%s", m_geoPoint.getLatitudeE6()/ 1E6, m_geoPoint.getLongitudeE6()/ 1E6);
				            } else {
				            	sUri = String.format(Locale.US, "http://maps.google.com/maps?hl=en&mrt=loc&q=%s,%s", m_geoPoint.getLatitudeE6()/ 1E6, m_geoPoint.getLongitudeE6()/ 1E6);
				            }
				            final Intent viewIntent = new Intent(
					                Intent.ACTION_VIEW,
					                Uri.parse(sUri)
					        );
					        viewIntent.addFlags(0);		        
					        viewIntent.setClassName(
					                "com.google.android.apps.maps",
					                "com.google.android.maps.MapsActivity"
					        );
					        // Returning from Maps finishes this activity through onActivityResult,
					        // just as in onCreate.
					        startActivityForResult(viewIntent, 1);	
						}
						else {
							m_nulltimelayout.setVisibility(View.GONE);
							m_mapView.setVisibility(View.VISIBLE);
							  
							// 启动内置缩放控件  
							m_mapView.setBuiltInZoomControls(true);  
							m_mapView.setSatellite(false);
							// 获取MapView的控制权  
							m_mapController = m_mapView.getController();  

							
							// 定位到GeoPoint  
							m_mapController.animateTo(m_geoPoint);  
							// 设置放大倍数
							m_mapController.setZoom(17);
							
							final PopUpPanel m_popUpPanel = new PopUpPanel(GoogleMapActivity.getM_googleMapActivity(), m_mapView);
							final MyOverLay myLocationOverlay = new MyOverLay(m_geoPoint,	GoogleMapActivity.getM_googleMapActivity().getApplicationContext(), m_mapView, m_popUpPanel, GoogleMapActivity.getM_googleMapActivity());
							List<Overlay> overlays = m_mapView.getOverlays();
							overlays.add(myLocationOverlay);
						}
					}
					else {
						m_txtnull.setVisibility(View.VISIBLE);
					}
					if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
					}
					break;
				// Repeats every step of GOOGLEMAP_GET_LATEST_GPS_DATA for this code, including
				// closing IsRefreshBufferActivity at the end.
				case UUService.GOOGLEMAP_REFRESH_LATEST_GPS_DATA:
					list = Tool.http_data;
					if (list.size() > 0) {
						latitude = list.get(0).get("latitude").toString();
						longitude = list.get(0).get("longitude").toString();
						latitude_way = list.get(0).get("latitude_way").toString();
						longitude_way = list.get(0).get("longitude_way").toString();
						String str_Latitude,str_Longitude;
						if (latitude_way.equals("0")) {
							str_Latitude = String.format(Locale.US, "%.7f", - Double.parseDouble(latitude) / 3600000);
							m_latitude = - Double.parseDouble(latitude) / 3600000;
						}
						else {
							str_Latitude = String.format(Locale.US, "%.7f", Double.parseDouble(latitude) / 3600000);
							m_latitude = Double.parseDouble(latitude) / 3600000;
						}
						if (longitude_way.equals("0")) {
							str_Longitude = String.format(Locale.US, "%.7f", - Double.parseDouble(longitude) / 3600000);
							m_longitude = - Double.parseDouble(longitude) / 3600000;
						}
						else {
							str_Longitude = String.format(Locale.US, "%.7f", Double.parseDouble(longitude) / 3600000);
							m_longitude = Double.parseDouble(longitude) / 3600000;
						}
						Log.i(TAG,"纬度 = "+str_Latitude+"\n"+"经度 = "+str_Longitude);
						if (isInChina(m_longitude, m_latitude)) {
							Converter c = new Converter();
							PointXY p = c.getEncryPoint(m_longitude, m_latitude);
							Log.i(TAG,"中国地址纠偏后"+"lat:"+p.latitude+ " long:"+p.longitude + " x:" + p.x + " y:" + p.y);
							m_geoPoint = new GeoPoint((int)(p.y * 1E6), (int)(p.x * 1E6));
						}
						else {
							Log.i(TAG,"国外地址不用纠偏");
							m_geoPoint = new GeoPoint((int)(m_latitude * 1E6), (int)(m_longitude * 1E6));
						}
						Intent mapintent = GoogleMapActivity.this.getPackageManager().getLaunchIntentForPackage("com.google.android.apps.maps");
						if (mapintent!=null) {
							String sUri;
				            if (Locale.getDefault().getLanguage().compareTo("zh") == 0) {
				            	sUri = String.format(Locale.US, "http://maps.google.com/maps?hl=zh&mrt=loc&q=%s,%s", m_geoPoint.getLatitudeE6()/ 1E6, m_geoPoint.getLongitudeE6()/ 1E6);
				            }else if (Locale.getDefault().getLanguage().compareTo("es") == 0) {
				            	sUri = String.format(Locale.US, "http://maps.google.com/maps?hl=es&mrt=loc&q=%s,%s", m_geoPoint.getLatitudeE6()/ 1E6, m_geoPoint.getLongitudeE6()/ 1E6);
				            } else if (Locale.getDefault().getLanguage().compareTo("ja") == 0) {
				            	sUri = String.format(Locale.US, "http://maps.google.com/maps?hl=ja&mrt=loc&q=%s,%s", m_geoPoint.getLatitudeE6()/ 1E6, m_geoPoint.getLongitudeE6()/ 1E6);
				            } else if (Locale.getDefault().getLanguage().compareTo("sr") == 0) {
				            	sUri = String.format(Locale.US, "http://maps.google.com/maps?hl=sr&mrt=loc&q=%s,%s", m_geoPoint.getLatitudeE6()/ 1E6, m_geoPoint.getLongitudeE6()/ 1E6);
				            }  else if (Locale.getDefault().getLanguage().compareTo("hu") == 0) {
				            	sUri = String.format(Locale.US, "http://maps.google.com/maps?hl=hu&mrt=loc&q=%s,%s", m_geoPoint.getLatitudeE6()/ 1E6, m_geoPoint.getLongitudeE6()/ 1E6);
				            } else {
				            	sUri = String.format(Locale.US, "http://maps.google.com/maps?hl=en&mrt=loc&q=%s,%s", m_geoPoint.getLatitudeE6()/ 1E6, m_geoPoint.getLongitudeE6()/ 1E6);
				            }
				            final Intent viewIntent = new Intent(
					                Intent.ACTION_VIEW,
					                Uri.parse(sUri)
					        );
					        viewIntent.addFlags(0);		        
					        viewIntent.setClassName(
					                "com.google.android.apps.maps",
					                "com.google.android.maps.MapsActivity"
					        );
					        startActivityForResult(viewIntent, 1);	
						}
						else {
							m_nulltimelayout.setVisibility(View.GONE);
							m_mapView.setVisibility(View.VISIBLE);
							  
							// 启动内置缩放控件  
							m_mapView.setBuiltInZoomControls(true);  
							m_mapView.setSatellite(false);
							// 获取MapView的控制权  
							m_mapController = m_mapView.getController();  

							
							// 定位到GeoPoint  
							m_mapController.animateTo(m_geoPoint);  
							// 设置放大倍数
							m_mapController.setZoom(17);
							
							final PopUpPanel m_popUpPanel = new PopUpPanel(GoogleMapActivity.getM_googleMapActivity(), m_mapView);
							final MyOverLay myLocationOverlay = new MyOverLay(m_geoPoint,	GoogleMapActivity.getM_googleMapActivity().getApplicationContext(), m_mapView, m_popUpPanel, GoogleMapActivity.getM_googleMapActivity());
							List<Overlay> overlays = m_mapView.getOverlays();
							overlays.add(myLocationOverlay);
						}
					}
					else {
						m_txtnull.setVisibility(View.VISIBLE);
					}
					if (IsRefreshBufferActivity.getIsRefreshBufferActivity() != null) {
						IsRefreshBufferActivity.getIsRefreshBufferActivity().finish();
					}
					break;
				default:
					break;
				}
			}
			catch(NullPointerException e){
				e.printStackTrace();
				Log.e(TAG, e.getMessage() + "\n" + e.getStackTrace());
			} catch(Exception e){
				e.printStackTrace();
				Log.e(TAG, e.getMessage() + "\n" + e.getStackTrace());
			}
		}		
	};
	
	/**
	 * Forwards each broadcast's "update" extra as a message to login_http_hand. A missing extra
	 * becomes 0.
	 */
	BroadcastReceiver onRecBroadCast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Checked against the action even though the filter already limits it, so any other
			// action reaching this receiver is ignored.
			if (action.equals(GoogleMapActivity.GOOGLEMAP_REFRESH_BROADCAST)) {
				Message msg = new Message();
				msg.what = intent.getIntExtra("update", 0);
				login_http_hand.sendMessage(msg);
			}
		}
		
	};
	
    /**
     * Does no background work. onPostExecute adds the same PopUpPanel and MyOverLay pair as the
     * embedded-map branch, and needs m_geoPoint and the static instance to be set first.
     */
    private class MyAsyncTask extends AsyncTask<String, Integer, Boolean> {    
    	
    	@Override
    	protected Boolean doInBackground(String... params) {
			return null;
    	}
    	
    	@Override
    	protected void onPostExecute(Boolean result) {
    		final PopUpPanel m_popUpPanel = new PopUpPanel(GoogleMapActivity.getM_googleMapActivity(), m_mapView);
    		final MyOverLay myLocationOverlay = new MyOverLay(m_geoPoint,	GoogleMapActivity.getM_googleMapActivity().getApplicationContext(), m_mapView, m_popUpPanel, GoogleMapActivity.getM_googleMapActivity());
    		List<Overlay> overlays = m_mapView.getOverlays();
    		overlays.add(myLocationOverlay);

    		super.onPostExecute(result);
    	}
    }
	
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        if (requestCode == 1) {  
            this.finish();  
        }  
    } 
    
    /**
     * HtPoint vertices built lazily from chinaLineData. count doubles as the built flag, so the
     * list is filled once per process and shared by every instance.
     */
    private static ArrayList<Object> pointsCN = new ArrayList<Object>();
    private static int count = 0;
    /**
     * Flat pairs read by isInChina as (x, y) = (longitude, latitude), at indexes 2k and 2k+1 for
     * each vertex. The first pair is repeated at the end so the last edge closes the ring.
     * JudgeMeetPoint relies on this when it wraps to size - 2.
     */
    protected static double[] chinaLineData = new double[] {
    	114.02626, 22.50686, 114.04995, 22.50274, 114.05639,
    	22.50464, 114.05879, 22.51336, 114.06489, 22.51677,
    	114.06978, 22.51764, 114.07295, 22.51907, 114.07956,
    	22.53120, 114.08695, 22.53334, 114.08935, 22.53699,
    	114.09381, 22.53651, 114.09690, 22.53405, 114.10420,
    	22.53524, 114.10849, 22.53287, 114.10978, 22.53049,
    	114.11175, 22.52961, 114.11467, 22.53065, 114.11604,
    	22.53199, 114.11638, 22.53398, 114.11999, 22.53508,
    	114.12299, 22.53849, 114.12565, 22.53992, 114.12866,
    	22.53992, 114.13029, 22.54190, 114.13407, 22.54170,
    	114.13733, 22.54357, 114.14046, 22.54289, 114.14149,
    	22.54277, 114.14209, 22.54202, 114.14287, 22.54219,
    	114.14419, 22.54212, 114.14441, 22.54124, 114.14615,
    	22.54135, 114.14856, 22.54203, 114.14837, 22.54372,
    	114.15052, 22.54641, 114.14958, 22.54754, 114.14969,
    	22.55032, 114.15076, 22.55099, 114.15166, 22.55166,
    	114.15196, 22.55460, 114.15557, 22.55481, 114.16093,
    	22.56096, 114.16222, 22.56076, 114.16329, 22.55929,
    	114.16561, 22.55945, 114.16672, 22.56068, 114.16750,
    	22.56119, 114.16904, 22.56108, 114.17046, 22.55985,
    	114.17501, 22.55913, 114.17741, 22.55755, 114.17797,
    	22.55565, 114.18089, 22.55513, 114.18346, 22.55543,
    	114.18674, 22.55477, 114.18784, 22.55561, 114.18962,
    	22.55456, 114.19325, 22.55541, 114.19578, 22.55586,
    	114.19672, 22.55705, 114.20101, 22.55729, 114.20239,
    	22.55634, 114.21054, 22.55674, 114.21458, 22.55452,
    	114.22033, 22.55253, 114.22445, 22.55047, 114.22606,
    	22.54708, 114.22584, 22.54522, 114.22693, 22.54326,
    	114.22889, 22.54235, 114.26004, 22.56143, 114.37986,
    	22.54812, 114.48080, 22.42027, 115.30890, 21.35306,
    	125.20758, 28.81794, 124.15289, 39.81042, 124.84503,
    	40.44045, 126.00958, 40.92366, 126.59185, 41.52686,
    	126.93243, 41.78952, 127.30597, 41.48572, 128.11895,
    	41.40337, 128.30572, 41.57619, 128.03106, 42.00214,
    	128.93194, 42.05111, 129.87677, 42.95821, 130.49200,
    	42.57107, 131.17315, 43.03856, 131.30499, 44.13667,
    	130.99737, 44.87318, 133.17266, 45.07525, 134.75470,
    	48.32867, 132.33770, 47.74097, 130.97540, 47.74097,
    	130.66778, 48.12374, 130.62384, 48.85187, 127.63556,
    	49.82539, 126.66876, 51.82371, 125.61407, 53.00304,
    	123.50470, 53.55482, 120.78009, 53.29295, 120.07696,
    	52.71116, 120.73614, 52.33683, 119.28595, 50.52895,
    	119.24200, 50.10806, 117.87970, 49.59806, 116.16583,
    	50.05166, 115.72638, 49.88205, 116.69317, 49.85373,
    	115.59454, 48.03566, 117.35235, 47.65224, 118.45098,
    	47.97685, 119.90118, 46.69635, 117.92364, 46.66620,
    	116.69317, 46.33345, 115.81427, 45.56962, 113.70489,
    	44.82644, 111.85919, 45.10627, 111.41973, 44.29415,
    	111.99102, 43.78873, 109.44220, 42.47390, 107.35479,
    	42.44148, 105.00372, 41.60906, 104.49835, 41.90410,
    	103.70733, 41.82228, 102.10333, 42.21406, 101.79571,
    	42.52250, 100.36749, 42.68423, 99.46661, 42.57107,
    	97.20343, 42.78107, 96.39044, 42.76494, 95.92901,
    	43.23098, 95.33575, 44.27842, 93.51202, 44.95098,
    	91.31475, 45.10627, 90.65557, 45.50806, 90.98516,
    	46.09017, 90.96319, 46.83181, 90.30401, 47.66704,
    	88.83184, 48.10907, 87.71124, 48.89522, 87.82110,
    	49.16894, 86.81036, 49.12582, 86.52472, 48.47454,
    	85.75567, 48.41624, 85.49200, 48.07971, 85.62384,
    	47.08675, 84.98663, 46.89190, 83.05304, 47.22123,
    	82.24005, 45.56962, 82.66851, 45.33842, 82.44879,
    	45.16827, 81.65777, 45.33842, 79.92193, 44.95098,
    	80.75689, 43.15088, 80.11969, 42.06742, 77.72467,
    	41.06463, 76.82379, 41.03149, 76.47223, 40.39863,
    	74.89019, 40.46553, 73.52789, 39.37017, 73.90142,
    	38.55008, 74.49469, 38.48131, 74.70343, 38.30048,
    	75.10992, 37.45064, 74.75836, 37.25851, 74.51666,
    	37.15351, 74.84625, 36.97818, 75.35162, 36.92550,
    	77.46099, 35.52528, 78.05426, 35.41791, 78.55963,
    	34.26378, 78.77935, 33.80857, 78.77935, 33.56175,
    	79.16388, 33.09359, 79.28473, 32.65069, 79.08697,
    	32.41913, 78.92218, 32.37275, 78.74640, 32.54888,
    	78.72442, 32.68768, 78.41681, 32.55814, 78.55963,
    	32.19628, 78.76287, 31.95890, 78.70794, 31.80030,
    	78.83429, 31.61805, 78.73541, 31.51040, 78.76837,
    	31.34165, 78.86175, 31.30411, 79.09796, 31.45418,
    	79.49347, 30.99384, 80.38336, 30.49339, 80.98761,
    	30.24695, 81.15240, 29.99988, 81.38311, 30.24695,
    	81.41607, 30.40816, 81.93243, 30.35129, 82.10821,
    	30.34181, 82.20709, 30.07597, 82.87725, 29.69495,
    	83.25079, 29.54214, 83.58038, 29.17828, 84.07476,
    	29.31249, 84.26153, 28.89011, 84.84381, 28.57220,
    	85.07452, 28.68792, 85.18438, 28.62043, 85.11847,
    	28.35005, 85.34918, 28.26300, 85.70074, 28.35972,
    	85.95343, 27.94320, 86.07428, 27.91408, 86.16217,
    	28.14682, 86.26104, 27.98201, 86.38189, 27.91408,
    	86.57965, 28.07899, 87.16192, 27.83638, 88.70001,
    	28.06929, 88.87579, 27.90437, 88.77691, 27.50557,
    	88.85382, 27.33979, 88.96368, 27.33979, 89.08453,
    	27.60297, 89.67779, 28.18556, 90.13922, 28.35972,
    	90.40289, 28.25332, 90.35894, 28.05960, 91.19390,
    	27.97231, 91.30377, 28.05960, 91.58941, 27.81695,
    	91.68829, 27.49583, 92.02887, 27.42759, 92.03985,
    	27.13466, 92.19366, 26.88016, 93.14947, 26.86056,
    	93.84161, 26.99769, 94.29205, 27.55428, 95.21490,
    	27.89466, 95.54449, 28.21461, 95.89605, 28.30170,
    	96.35748, 28.15650, 96.98370, 27.85581, 97.15948,
    	27.82667, 97.34625, 27.93349, 97.32428, 28.21461,
    	97.48907, 28.32104, 97.52203, 28.54325, 97.69781,
    	28.51429, 98.06036, 28.19524, 98.31305, 27.54454,
    	98.63165, 27.58350, 98.71954, 25.88614, 97.73077,
    	25.03308, 97.55499, 23.95335, 98.38995, 24.21413,
    	98.93927, 23.20826, 99.51056, 23.02638, 99.20294,
    	22.21510, 100.23565, 21.50135, 101.00470, 21.74647,
    	101.26837, 21.21486, 101.75177, 21.25582, 101.55401,
    	22.11336, 101.79571, 22.49959, 102.25714, 22.43868,
    	102.58673, 22.76324, 102.91632, 22.47929, 103.42169,
    	22.76324, 105.31134, 23.30919, 105.88263, 22.93536,
    	106.79449, 22.81389, 106.66265, 22.55033, 106.57476,
    	22.37774, 106.72857, 22.00135, 106.99224, 21.93003,
    	107.36578, 21.65460, 107.91510, 21.56267, 108.68414,
    	20.90729, 108.21173, 18.80984, 108.85992, 17.83993,
    	110.72760, 17.81902, 112.03497, 19.80519, 111.94708,
    	21.09191, 113.14459, 21.59332, 113.48722, 21.98925,
    	113.56585, 22.07677, 113.55383, 22.10477, 113.54799,
    	22.11431, 113.54937, 22.14484, 113.53838, 22.15756,
    	113.52739, 22.17918, 113.52739, 22.18776, 113.53598,
    	22.20398, 113.53396, 22.20894, 113.53289, 22.21224,
    	113.53486, 22.21347, 113.53769, 22.21363, 113.54061,
    	22.21296, 113.54160, 22.21371, 113.54263, 22.21605,
    	113.54349, 22.21685, 113.54542, 22.21705, 113.54748,
    	22.21677, 113.54919, 22.21673, 113.55469, 22.21800,
    	113.67871, 22.18848, 113.57434, 22.02180, 113.63065,
    	21.84856, 113.82016, 21.87659, 113.83664, 21.94667,
    	113.82016, 22.36131, 113.90256, 22.43241, 114.02626,
    	22.50686
    };
	
	// Point-in-polygon test of (x = longitude, y = latitude) against the outline above
	private static Boolean isInChina(double x, double y) {
		// On the first call, 2k values give k vertices; an odd length would drop the final value.
		if (count == 0) {
			int len = chinaLineData.length;
			count = len / 2;
			for (int i = 0; i < count; i++) {
				pointsCN.add(new HtPoint(chinaLineData[i * 2],chinaLineData[i * 2 + 1]));
			}
		}
		HtPoint p = new HtPoint(x, y);
		return JudgeMeetPoint(p);
	}
	
	/**
	 * Ray-crossing test: counts how many outline edges cross the vertical line straight below tpt,
	 * and returns true for an odd count, or at once when tpt lies on an edge. Example with edge
	 * (0,0)-(2,2) and tpt (1,3): kk = 1, bb = 0, MeetPtY = 1. The meet point is neither endpoint
	 * and 3 > 1, so one crossing is counted.
	 */
	private static boolean JudgeMeetPoint(HtPoint tpt){
		int featuresize,i,MeetPointNum;
		double kk,bb;
		double MeetPtX,MeetPtY;
		double dx,dy;
		
		ArrayList<Object> m_featureArray = pointsCN;
		
		featuresize = m_featureArray.size();
		HtPoint pt1,pt2,pt3;
		int indexs[];
		MeetPointNum = 0;
		
		for(i = 1;i < featuresize; i++){
			pt1 = (HtPoint)m_featureArray.get(i - 1);
			pt2 = (HtPoint)m_featureArray.get(i);
			// Only edges whose x span contains tpt.x, and with at least one end not above tpt, can
			// meet the downward line.
			if(((tpt.getX() <= pt1.getX() && tpt.getX() >= pt2.getX()) || (tpt.getX() >= pt1.getX() && tpt.getX() <= pt2.getX())) && (tpt.getY() >= pt1.getY() || tpt.getY() >= pt2.getY()) ){				
				// A point on the boundary counts as inside.
				if(JudgePtInLine(pt1,pt2,tpt)){
					return true;	
				}
				else if(((pt1.getX() - pt2.getX()) >= -0.0000000001) && ((pt1.getX() - pt2.getX()) <= 0.0000000001)){					
					// Matters only when tpt shares the edge's x. GetNotSame finds the nearest
					// vertices on each side with a different x. The loop then jumps past the
					// forward one, or stops if that search wrapped behind i. One crossing is
					// counted only when tpt is above pt1 and its x lies between those two
					// vertices.
					if(((tpt.getX() - pt1.getX()) >= -0.0000000001) && ((tpt.getX() - pt1.getX()) <= 0.0000000001)){
						indexs = GetNotSame(m_featureArray,i);
						HtPoint linePt1 = (HtPoint)m_featureArray.get(indexs[0]);
						HtPoint linePt2 = (HtPoint)m_featureArray.get(indexs[1]);						
						if(i > indexs[0])
							break;
						else
							i = indexs[0] + 1;
						if(tpt.getY() > pt1.getY() && ((tpt.getX() >= linePt1.getX() && tpt.getX() <= linePt2.getX()) || (tpt.getX()  >= linePt2.getX() && tpt.getX() <= linePt1.getX()))){
							MeetPointNum ++;
						}
					}
				}
				else{
					// The line through pt1 and pt2 as y = kk*x + bb, evaluated at tpt.x to find
					// where the vertical through tpt meets it.
					kk = (pt1.getY() - pt2.getY())/(pt1.getX() - pt2.getX());
					bb = pt1.getY() - pt1.getX() * kk;
					MeetPtY = tpt.getX() * kk + bb;
					MeetPtX = tpt.getX();
					dx = MeetPtX - pt1.getX();
					dy = MeetPtY - pt1.getY();
					// Meet point on pt1: look at the vertex before pt1, wrapping to size - 2 for i
					// = 1 because the last vertex repeats the first. Count only if pt3 and pt2 lie
					// on opposite sides of tpt.x, so a line that merely touches a vertex is not
					// counted.
					if( dx >= -0.0000000001 && dx <= 0.0000000001 && dy >= -0.0000000001 && dy <= 0.0000000001  ){					
						if(i == 1)
							pt3 = (HtPoint)m_featureArray.get(m_featureArray.size() - 2);
						else
							pt3 = (HtPoint)m_featureArray.get(i-2);
						
						if(tpt.getY() > MeetPtY && ( (MeetPtX >= pt3.getX() && MeetPtX <= pt2.getX()) || (MeetPtX >= pt2.getX() && MeetPtX <= pt3.getX()))){
							MeetPointNum ++;
						}
					}
					else{
						dx = MeetPtX - pt2.getX();
						dy = MeetPtY - pt2.getY();
						// A meet point on pt2 is skipped here, because that vertex is judged as
						// pt1 of the next edge; this keeps it from being counted twice.
						if( !(dx >= -0.0000000001 && dx <= 0.0000000001 && dy >= -0.0000000001 && dy <= 0.0000000001) && tpt.getY() > MeetPtY){
							MeetPointNum ++;
						}
					}
				}
			}		
		}

		// An odd number of crossings below the point means inside.
		if(MeetPointNum%2 == 1)
			return true;
		else
			return false;
		
	}
	
	/**
	 * tpt lies on segment tpt1-tpt2 when its distances to both ends add up to the segment length
	 * within 1e-10. Example: ends (0,0) and (4,0) with tpt (1,0) give 1 + 3 - 4 = 0, so true.
	 */
	private static boolean JudgePtInLine(HtPoint tpt1, HtPoint tpt2, HtPoint tpt){
		double dx1 = GetDistance(tpt1,tpt2);
		double dx2 = GetDistance(tpt,tpt1);
		double dx3 = GetDistance(tpt,tpt2);
		double dx = dx3 + dx2 - dx1;
		if(dx >= -0.0000000001 && dx <= 0.0000000001)
			return true;
		else
			return false;
	}
	
	/**
	 * Plain Euclidean distance; flipping the signs does not change the squares.
	 */
	private static double GetDistance(HtPoint tpt1,HtPoint tpt2){
		double x = tpt1.getX() - tpt2.getX();
		if(x <= 0)
			x = -x;
		double y = tpt1.getY() - tpt2.getY();
		if(y <= 0)
			y = -y;
		
		return Math.sqrt(x*x + y*y);
	}
	
	/**
	 * Returns {forward, backward}. Forward is the first index from index onward whose x differs
	 * from pointArray[index], wrapping to the start. Backward is the first such index searching
	 * from index downward, wrapping to the end. An entry stays -1 only when every vertex shares
	 * that x, and a message is printed then.
	 */
	private static int[] GetNotSame(ArrayList<Object> pointArray, int index){
		int indexs[] = new int[2];
		indexs[1] = -1;
		indexs[0] = -1;
		int i,size = pointArray.size();
		HtPoint buftpt,tpt = (HtPoint)pointArray.get(index);
		for(i = index;i < size;i++){
			buftpt = (HtPoint)pointArray.get(i);
			if(buftpt.getX() != tpt.getX()){
				indexs[0] = i;
				break;
			}
		}
		if(indexs[0] == -1)
			for(i = 0;i < size;i++){
				buftpt = (HtPoint)pointArray.get(i);
				if(buftpt.getX() != tpt.getX()){
					indexs[0] = i;
					break;
				}
			}	
		
			// Runs whatever the forward result was; only the wrap loop above depends on indexs[0].
			for(i = index;i >= 0;i--){
				buftpt = (HtPoint)pointArray.get(i);
				if(buftpt.getX() != tpt.getX()){
					indexs[1] = i;
					break;
				}
			}
			if(indexs[1] == -1)
				for(i = size - 1;i >= 0;i--){
					buftpt = (HtPoint)pointArray.get(i);
					if(buftpt.getX() != tpt.getX()){
						indexs[1] = i;
						break;
					}
				}
			
			if(indexs[0] == -1 || indexs[1] == -1)
				System.out.println("区域中有直线");
			return indexs;
	}

	/**
	 * Marker overlay: projects m_geoPoint to screen pixels and draws the msg_getpositon bitmap
	 * with its top-left corner at that point. m_address is drawn 150 px left of and 60 px below
	 * it, in 20 px black text.
	 */
	class MyLocationOverlay extends Overlay {
		
		public boolean draw(Canvas canvas, MapView mapView, boolean shadow,
				long when) {
			super.draw(canvas, mapView, shadow);
			Paint paint = new Paint();
			Point m_myScreenCoords = new Point();
			// The point is reprojected on every draw, so the marker follows panning and zooming.
			mapView.getProjection().toPixels(m_geoPoint, m_myScreenCoords);
			paint.setStrokeWidth(1);
			paint.setTextSize(20);
			paint.setARGB(255, 0, 0, 0);
			paint.setStyle(Paint.Style.FILL);
			Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.msg_getpositon);
			canvas.drawBitmap(bmp, m_myScreenCoords.x, m_myScreenCoords.y, paint);

			canvas.drawText(m_address, m_myScreenCoords.x - 150,
					m_myScreenCoords.y + 60, paint);
			return true;
		}
	}
}
