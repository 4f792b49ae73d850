/*
 * Inflates the googlemapitem layout, using the map's parent for layout params without attaching
 * it, and hands out that one view for MyOverLay to add to or remove from the map.
 */
package com.garrovo.uuaid;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.maps.MapView;

public class PopUpPanel {

	private View m_popup;
	private MapView m_MapView;
	private boolean isVisible = false;  
	private static final String TAG = "PopUpPanel";
	
	
	
	public PopUpPanel(Activity _context, MapView _mapView) {

		m_MapView = _mapView;
		ViewGroup parent = (ViewGroup) m_MapView.getParent();
		   try{  
		        m_popup = _context.getLayoutInflater().inflate(R.layout.googlemapitem,parent,false);
		   }
		   catch(NullPointerException e){
				// When inflation throws NullPointerException, m_popup stays null and getView
				// returns null.
				Log.e(TAG, e.getStackTrace()+"/n"+e.getMessage());
		   }

	}
	public View getView(){
		return m_popup;
	}


	public boolean isVisible() {
		return isVisible;
	}
	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}


}
