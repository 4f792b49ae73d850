/*
 * Dialog that shows an upgrade prompt with Upgrade and Cancel buttons. Callers set the text and
 * optional click listeners. Each button runs its listener if one is set and then always dismisses
 * the dialog.
 */
package com.garrovo.uuaid;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class UpgradePromptDialog extends Dialog {
	private TextView m_Message;
	private View.OnClickListener m_PositiveClickListener;
	private View.OnClickListener m_NegativeClickListener;

	public UpgradePromptDialog(Context context) {
		// Without a theme argument, the platform's panel theme is used.
		this(context, android.R.style.Theme_Panel);
	}
	
	public UpgradePromptDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.upgrade_prompt_dialog);
        m_Message = (TextView)findViewById(R.id.upgrade_prompt_message);

        Button btn = (Button)findViewById(R.id.upgrade_prompt_upgrade_button);
        btn.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		// Listeners are read at click time, so they can be set or replaced at any point
        		// before the tap.
        		if (m_PositiveClickListener!=null){
        			m_PositiveClickListener.onClick(v);
        		}
        		dismiss();
        	}
        });
        btn = (Button)findViewById(R.id.upgrade_prompt_cancel_button);
        btn.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		if (m_NegativeClickListener!=null){
        			m_NegativeClickListener.onClick(v);
        		}
        		dismiss();
        	}
        });
		
	}
	
	public void setPrompt(String prompt){
		// A null prompt keeps the text from the layout.
		if (prompt!=null)
			m_Message.setText(prompt);
	}
	
	public void setOnUpgradeClickListener(View.OnClickListener listener){
		m_PositiveClickListener = listener;
	}
	
	public void setOnCancelClickListener(View.OnClickListener listener){
		m_NegativeClickListener = listener;
	}

}
