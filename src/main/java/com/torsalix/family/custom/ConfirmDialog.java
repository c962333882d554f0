/*
 * A modal yes/no dialog inflated from a layout, centred and sized to five sixths of the display
 * width with a height two thirds of that width. The OK button calls the listener, if one was
 * given, and then dismisses; the cancel button only dismisses. Touches outside the dialog do not
 * close it.
 */
package com.torsalix.family.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.torsalix.family.R;

public class ConfirmDialog extends Dialog {

	Context context;
	View contentView;
	ConfirmListener listener;
	
	TextView titleView;
	TextView messageView;
	TextView hintView;
	Button okButton;
	Button cancelButton;
	
	
	public ConfirmDialog(Context context, String message, ConfirmListener listener) {
		super(context, android.R.style.Theme_Dialog);
		this.context=context;
		this.listener=listener;
		initViews();
		// messageView is only assigned in initViews, so the text has to be set after it.
		messageView.setText(message);
	}
	
	public void setMessage(String message){
		messageView.setText(message);
	}
	
	void initViews(){
		
		contentView=LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
		contentView.measure(0, 0);
		setContentView(contentView);
		Window window=getWindow();
		// Example: a 1080 px wide display gives a dialog 900 px wide and 600 px high.
		int width=getWindow().getWindowManager().getDefaultDisplay().getWidth()*5/6;
		window.setLayout(width, width*2/3);
		window.setGravity(Gravity.CENTER);
		window.setBackgroundDrawable(new BitmapDrawable());
		setCanceledOnTouchOutside(false);
		
		messageView=(TextView) contentView.findViewById(R.id.dc_contentView);
		okButton=(Button) contentView.findViewById(R.id.dc_okBtn);
		cancelButton=(Button) contentView.findViewById(R.id.dc_cancelBtn);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener is allowed; OK then just closes the dialog.
				if(listener != null){
					listener.onConfirm();
				}
				dismiss();
			}
		});
	}

	public static interface ConfirmListener{
		void onConfirm();
	}
}
