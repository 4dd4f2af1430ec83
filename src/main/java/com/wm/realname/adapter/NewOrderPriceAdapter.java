/*
 * Shows price choices as radio buttons and keeps the selection in each WalletPriceItem's
 * isIfSeleted flag rather than in the views. Clicking a row's button or its surrounding layout
 * clears the flag on every item, sets it on the clicked position, and sends the chosen item to the
 * caller's Handler with what = 1. It then redraws the list so every radio button follows its
 * item's flag. After any click, at most one item is flagged.
 */
package com.wm.realname.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.wm.realname.R;
import com.wm.realname.alipay.WalletPriceItem;

import java.util.ArrayList;
import java.util.List;

public class NewOrderPriceAdapter extends BaseAdapter {
	private int temp = -1;
	LayoutInflater inflater;
	private List<WalletPriceItem> aList;
	int resID;
	Context context;
	Handler handler;
	Activity activity;

	public NewOrderPriceAdapter(Context context, List<WalletPriceItem> aList,
			int resID, Handler handler) {
		inflater = LayoutInflater.from(context);
		this.aList = aList;
		this.resID = resID;
		this.context = context;
		this.handler = handler;
		// The context is cast to Activity, so the constructor needs a context that is an Activity.
		this.activity = (Activity) context;
	}

	@Override
	public int getCount() {
		return aList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.wallet_price_item_list, null);
		}
		// A new holder is built and its views are looked up on every call, so the tag is
		// overwritten each time rather than read back.
		PriceListViewHolder holder = new PriceListViewHolder();
		holder.rb_Sel = (RadioButton) convertView.findViewById(R.id.rdSelPrice);
		holder.rb_Sel.setText(aList.get(position).getPrice());
		holder.ly_sel = (LinearLayout) convertView
				.findViewById(R.id.SelPrice_LinearLayout);
		// The checked state is set from the item's flag on every call, because a recycled
		// RadioButton may still show another position's state.
		if (aList.get(position).isIfSeleted()) {
			holder.rb_Sel.setChecked(true);
		} else {
			holder.rb_Sel.setChecked(false);
		}
		convertView.setTag(holder);
		holder.rb_Sel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<WalletPriceItem> aListTemp = new ArrayList<WalletPriceItem>();
				WalletPriceItem selected = null;
				int index = 0;
				for (WalletPriceItem item : aList) {
					if (index == position) {
						selected = item;
						item.setIfSeleted(true);
					} else {
						item.setIfSeleted(false);
					}
					index++;
				}
				// The Handler gets the chosen item as msg.obj and handles it on its own thread
				// after this click returns.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = selected;
				handler.sendMessage(msg);
				// Redrawing every row turns off the radio buttons of the items that were just
				// cleared.
				notifyDataSetChanged();
			}

		});
		// The row layout repeats the button's logic, so tapping anywhere on the row picks that
		// price.
		holder.ly_sel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<WalletPriceItem> aListTemp = new ArrayList<WalletPriceItem>();
				WalletPriceItem selected = null;
				int index = 0;
				for (WalletPriceItem item : aList) {
					if (index == position) {
						selected = item;
						item.setIfSeleted(true);
					} else {
						item.setIfSeleted(false);
					}
					index++;
				}
				Message msg = new Message();
				msg.what = 1;
				msg.obj = selected;
				handler.sendMessage(msg);
				notifyDataSetChanged();
			}

		});
		return convertView;
	}

	public static class PriceListViewHolder {

		TextView Quantity;
		TextView Total;
		LinearLayout ly_sel;
		RadioButton rb_Sel;
	}

	/**
	 * This only swaps the backing list reference. The caller must call notifyDataSetChanged for
	 * the rows to redraw.
	 */
	public void addNewsItem(List<WalletPriceItem> newItem) {
		this.aList = newItem;
	}
}
