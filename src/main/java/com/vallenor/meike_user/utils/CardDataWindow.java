/*
 * Shows a card type's details in a full-width popup. The constructor builds the popup once from
 * its layout. setView blanks the title, price and service list, fetches the card for the given
 * type id on a background thread, and fills the three texts when the reply arrives, so the same
 * popup can be reused for different cards.
 */
package com.vallenor.meike_user.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.bean.CardData;
import com.vallenor.meike_user.bean.DiscountItem;
import com.vallenor.meike_user.http.HttpJson;
import com.vallenor.meike_user.http.WebResponse;

import org.json.JSONObject;

/**
 * Bottom sheet with what a card type holds: its name, price and the services it covers.
 */
public class CardDataWindow extends PopupWindow {
	private Activity context;
	private View view;

	public CardDataWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		this.context = context;
		view = context.getLayoutInflater().inflate(R.layout.z_cardatapopwindow, null);
		view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// Translucent black backdrop (alpha 0xb0 of 0xff); because the popup is focusable, it
		// receives key events such as back.
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}

	/**
	 * Can be called again on the same popup; the texts are cleared first so an earlier card's data
	 * is not shown while the new one loads.
	 */
	public void setView(final String cardTypeId) {
		((TextView) view.findViewById(R.id.title)).setText("");
		((TextView) view.findViewById(R.id.CardPrice)).setText("");
		((TextView) view.findViewById(R.id.item)).setText("");
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				JSONObject json = new JSONObject();
				try {
					json.put("CardTypeId", cardTypeId);
				} catch (Exception e) {
				}
				return WebResponse.BuyCombo(json, context);
			}

			@Override
			protected void onPostExecute(String result) {
				CardData data = HttpJson.BuyCombo(result);
				((TextView) view.findViewById(R.id.title)).setText(data.getCardName());
				((TextView) view.findViewById(R.id.CardPrice)).setText(data.getSalPrice() == null ? "" : data.getSalPrice() + "元");
				// Each service becomes one line, so two items give "Wash × 2\nWax × 1"; trim drops
				// the newline after the last one.
				StringBuilder items = new StringBuilder();
				for (DiscountItem item : data.getItem()) {
					items.append(item.getServiceName()).append(" × ").append(item.getNum()).append('\n');
				}
				((TextView) view.findViewById(R.id.item)).setText(items.toString().trim());
			}
		}.execute();
	}
}
