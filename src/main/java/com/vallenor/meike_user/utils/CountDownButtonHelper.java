package com.vallenor.meike_user.utils;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Counts down on a button: the seconds left and the suffix, the button disabled meanwhile; at
 * the end the listener is told.
 */
public class CountDownButtonHelper {

	public interface OnFinishListener {
		void finish();
	}

	private Button button;
	private CountDownTimer timer;
	private OnFinishListener listener;

	public CountDownButtonHelper(final Button button, final String suffix, int max, int interval) {
		timer = new CountDownTimer(max * 1000L, interval * 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				button.setText((millisUntilFinished + 999) / 1000 + suffix);
			}

			@Override
			public void onFinish() {
				button.setEnabled(true);
				if (listener != null) {
					listener.finish();
				}
			}
		};
		this.button = button;
	}

	public void setOnFinishListener(OnFinishListener listener) {
		this.listener = listener;
	}

	public void start() {
		button.setEnabled(false);
		timer.start();
	}
}
