/*
 * Drives a countdown on a TextView: each tick disables the view and shows the whole seconds left,
 * and finishing re-enables it with the finish text. setTextView must be called before start.
 */
package com.obvanix.pd.util;

import android.os.CountDownTimer;
import android.widget.TextView;

public class CountDownButton extends CountDownTimer {

	private TextView textView;
	
	private int finishColor = 0;	
	
	private int tickColor = 0;
	
	private String finishText;
	

	public CountDownButton(long millisInFuture,
			long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}
	
	public void setTextView(TextView textView){
		this.textView = textView;
	}
	
	public void setFinishText(String text){
		
		finishText = text;
	}


	@Override
	public void onFinish() {
		if (finishColor > 0) {
			
			textView.setTextColor(finishColor);
		}
		textView.setText(finishText);
		textView.setClickable(true);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (tickColor > 0) {
			
			textView.setTextColor(tickColor);
		}
		
		textView.setClickable(false);
		
		// Integer division truncates, so 59999 ms left shows as 59s.
		textView.setText(millisUntilFinished / 1000 + "s");
	}

}
