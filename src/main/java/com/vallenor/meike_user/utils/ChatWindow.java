/*
 * Builds the app's confirm dialog through a builder. Message and button settings are collected
 * first; build then inflates a layout, fills in the message and confirm text, and wires the
 * buttons to call the given listeners with the dialog. Without a back listener the cancel button
 * is hidden and the dialog cannot be cancelled. The buttons only call the listeners, so dismissing
 * the dialog is left to them.
 */
package com.vallenor.meike_user.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vallenor.meike_user.R;

/**
 * The app's confirm dialog: a message, a confirm button and, when a back listener is given, a
 * cancel button.
 */
public class ChatWindow extends Dialog {

	public ChatWindow(Context context) {
		super(context, R.style.dialog);
	}

	public static class Builder {
		protected Context context;
		private String message;
		/**
		 * A string resource id, passed to setText(int); setConfirmButton must be called before
		 * create.
		 */
		private int confirmText;
		private DialogInterface.OnClickListener backListener, confirmListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(int message) {
			this.message = context.getString(message);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setBackButton(DialogInterface.OnClickListener listener) {
			this.backListener = listener;
			return this;
		}

		public Builder setConfirmButton(DialogInterface.OnClickListener listener, int text) {
			this.confirmListener = listener;
			this.confirmText = text;
			return this;
		}

		public ChatWindow create() {
			return build(new ChatWindow(context), R.layout.dialog);
		}

		/**
		 * Generic so a subclass builder can pass its own dialog type and layout and get that type
		 * back; the layout must contain dialog_message, okBtn and cancleBtn.
		 */
		protected <T extends ChatWindow> T build(final T dialog, int layout) {
			View view = LayoutInflater.from(context).inflate(layout, null);
			((TextView) view.findViewById(R.id.dialog_message)).setText(message);
			Button ok = (Button) view.findViewById(R.id.okBtn);
			ok.setText(confirmText);
			ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			Button cancel = (Button) view.findViewById(R.id.cancleBtn);
			if (backListener == null) {
				cancel.setVisibility(View.GONE);
				dialog.setCancelable(false);
			} else {
				cancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						backListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				});
			}
			dialog.setContentView(view);
			return dialog;
		}
	}
}
