/*
 * Shows recharge tiers as amount and bonus rows. After a tap, only one tier is chosen, because the
 * choose flag is rewritten on every ChargePriceInfo in the shared list. The row background follows
 * that flag, so the notifyDataSetChanged redraw is what moves the highlight.
 */
package com.vallenor.meike_user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.bean.ChargePriceInfo;

import java.util.List;

/**
 * The recharge tiers ("充X元" and "送Y元"); a tap chooses one tier and unchooses the others.
 */
public class ChargePriceAdapter extends BaseAdapter {
	private Context context;
	private List<ChargePriceInfo> list;

	public ChargePriceAdapter(Context context, List<ChargePriceInfo> list) {
		this.context = context;
		this.list = list;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.charge_item, null);
		}
		// For example, a tier of 100 with a bonus of 20 shows "充100元" and "送20元".
		ChargePriceInfo tier = list.get(position);
		((TextView) ViewHolderForAdapter.get(convertView, R.id.chargemoney)).setText("充" + tier.getRsRechargeAmt() + "元");
		((TextView) ViewHolderForAdapter.get(convertView, R.id.givemoney)).setText("送" + tier.getRsGiveAmt() + "元");
		// The background is set in both cases, so a recycled row never keeps another tier's
		// highlight.
		boolean chosen = tier.getChoose() == ChargePriceInfo.TYPE_CHOSE;
		convertView.setBackgroundResource(chosen ? R.drawable.chargebtn_selected : R.drawable.chargebtn_noselected);
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Every tier's flag is rewritten, so any earlier choice is cleared and only the
				// tapped position stays chosen.
				for (int i = 0; i < list.size(); i++) {
					list.get(i).setChoose(i == position ? ChargePriceInfo.TYPE_CHOSE : ChargePriceInfo.TYPE_UNCHOSE);
				}
				// Redraws all rows so their backgrounds match the new flags.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
