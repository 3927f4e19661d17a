/*
 * Lists the user's cards, binding name, brand and balance from each CardInfo into a reused row.
 * Each row's recharge button starts W_PetCardChargeActivity with the card's id under "CardId". It
 * starts it from the hosting activity with request code 5, so that activity's onActivityResult
 * receives the outcome.
 */
package com.vallenor.meike_user.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.activity.W_PetCardChargeActivity;
import com.vallenor.meike_user.bean.CardInfo;

import java.util.List;

/**
 * The user's cards: name, shop and balance; "充值" opens the recharge of that card for result 5.
 */
public class CardListAdapter extends BaseAdapter {
	private Context context;
	private List<CardInfo> list;
	/**
	 * Needed to start the recharge screen for a result; context is used only to inflate rows.
	 */
	private Activity activity;

	public CardListAdapter(Context context, List<CardInfo> list, Activity activity) {
		this.context = context;
		this.list = list;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.pet_card_item, null);
		}
		// The balance string is shown as given with "元" appended, for example "120.00" becomes
		// "120.00元".
		CardInfo card = list.get(position);
		((TextView) ViewHolderForAdapter.get(convertView, R.id.cardName)).setText(card.getCardName());
		((TextView) ViewHolderForAdapter.get(convertView, R.id.pet_card_storeName)).setText(card.getBrand());
		((TextView) ViewHolderForAdapter.get(convertView, R.id.pet_card_money)).setText(card.getBlance() + "元");
		// The listener is set again on every bind, so a recycled row's button refers to its
		// current position.
		ViewHolderForAdapter.get(convertView, R.id.pet_card_charge).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(activity, W_PetCardChargeActivity.class);
				// The card is read from the shared list at click time, using the position captured
				// when the row was bound.
				intent.putExtra("CardId", list.get(position).getCardId());
				activity.startActivityForResult(intent, 5);
			}
		});
		return convertView;
	}
}
