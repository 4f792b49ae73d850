/*
 * Custom view that draws the pointer bitmap turned by _angle, with the bitmap's top-left corner
 * placed at the pivot (_x, _y) in pixels. The constructor starts a background thread that calls
 * postInvalidate every 500 ms. Changes made by turnPointer or the D-pad keys therefore appear at
 * the next tick, not at once. Interrupting that thread on detach ends the loop.
 */
package com.garrovo.uuaid.Application;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;

import com.garrovo.uuaid.R;

public class MsgPointerView extends View {
	private Bitmap m_Bitmap = null;		//指针或者转子象素位图
	/**
	 * Degrees; positive values turn the bitmap clockwise on screen because the y axis points down.
	 */
	private float _angle = 45f;
	private Matrix m_Matrix = new Matrix();
	private DisplayUtil m_DisUtil = new DisplayUtil();
	private int screenWidth;
	private int screenHeight;
	private  int densityDpi;
	private  float scale;
	private  float fontScale;

	private int _x; // 旋转轴
	private int _y;
	private Thread m_DrawThread;
	
	public MsgPointerView(Context context) {
		super(context);
		//获取设备分辨率等数据.
		DisplayMetrics dm = getResources().getDisplayMetrics();  
		screenWidth = dm.widthPixels;  
		screenHeight = dm.heightPixels;  
		densityDpi = dm.densityDpi;  
		scale = dm.density;  
		fontScale = dm.scaledDensity;  
		_x = m_DisUtil.dip2px(100, scale); // 旋转轴
		_y =  m_DisUtil.dip2px(85, scale);
		
		m_Bitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.msg_pointer)).getBitmap();
		
		// Redraws until the view leaves its window, when its screen is destroyed.
		m_DrawThread = new Thread(new DrawThread());
		m_DrawThread.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		m_DrawThread.interrupt();
	}
	
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//清除屏幕渲染背景
		Paint mPaint = new Paint();
		mPaint.setColor(Color.TRANSPARENT);  
		mPaint.setAntiAlias(true);
		canvas.drawCircle(_x, _y,m_DisUtil.dip2px(20, scale), mPaint);// 画圆圈  
		
			m_Matrix = getRotationMatrix(m_Matrix, _angle, _x, _y);
			canvas.drawBitmap(m_Bitmap, m_Matrix, null);
	}
	
	// 旋转degrees度，并平移到(px, py)
	private Matrix getRotationMatrix(Matrix matrix, float degrees, int px, int py)
	{
		matrix.reset();
		// Degrees to radians: for 45, 180/45 = 4 and PI/4 is the result; an angle of 0 gives
		// 180/0f = infinity and so 0 radians.
		double angle = Math.PI/(180/degrees);
		float _sin = (float) Math.sin(angle);	//sin里用的是弧度数，不是角度数
		float _cos = (float) Math.cos(angle);
		
		// Rotates the bitmap about its own top-left corner, then moves that corner to (px, py).
		matrix.setValues(new float[] {
				_cos, -_sin, px,
				_sin, _cos, py,
				0, 0, 1 });
		
        return matrix;
	}
	
	//背景不用画，在外层画
	public static void drawImage(Canvas canvas, Bitmap bitmap, int leftMargin, int topMargin) {
	    canvas.drawBitmap(bitmap, leftMargin , topMargin, null);
	}
	
	public void turnPointer( float degrees, boolean isDown) 
	{
		if(isDown)
		{
			_angle += degrees;
		}
		else
		{
			// Not additive: with _angle 45 and degrees 10 this sets -55, so the sign flips on
			// every such call.
			_angle = -(_angle + degrees);
		}
	}
	
	private class DrawThread implements Runnable{

		public void run() 
		{
			while(!Thread.currentThread().isInterrupted())
			{
				try{
					Thread.sleep(500);
				}
				catch(Exception e){
					// Sleep clears the interrupt flag when it throws, so setting it again lets the
					// while test end the loop after one last postInvalidate.
					Thread.currentThread().interrupt();
				}
				
				postInvalidate();//刷新，调用onDraw
			}
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) 
		{
	         _x-=1;	         
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) 
		{
			_x+=1;
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_UP) 
		{
			_y-=1;
			
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN) 
		{
			_y+=1;
			
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER) 
		{
			_angle+=1.0;
		}
		// Every key is reported as handled, including keys not tested above.
		return true;
	}
}
