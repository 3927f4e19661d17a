/*
 * Uses the same builder and buttons as the confirm dialog, but create builds this subclass on the
 * dialog_check layout, which must hold the same view ids.
 */
package com.vallenor.meike_user.utils;

import android.content.Context;

import com.vallenor.meike_user.R;

/**
 * The new-version dialog: a ChatWindow on its own layout.
 */
public class ChatWindow_CheckVersion extends ChatWindow {

	public ChatWindow_CheckVersion(Context context) {
		super(context);
	}

	public static class Builder extends ChatWindow.Builder {
		public Builder(Context context) {
			super(context);
		}

		@Override
		public ChatWindow_CheckVersion create() {
			return build(new ChatWindow_CheckVersion(context), R.layout.dialog_check);
		}
	}
}
