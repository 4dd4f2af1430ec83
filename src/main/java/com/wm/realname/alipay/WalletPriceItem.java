/*
 * Plain holder for one price option: total, price and quantity as strings, plus a selected flag.
 * Each defaults to null or false until it is set.
 */
package com.wm.realname.alipay;

/**
 * 价目表的一项：数量、金额、显示文字及是否选中
 */
public class WalletPriceItem {
	private String total;
	private String price;
	private String quantity;
	/**
	 * A per-item flag only; setting it on one item does not clear any other item.
	 */
	private boolean ifSeleted;

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public boolean isIfSeleted() {
		return ifSeleted;
	}

	public void setIfSeleted(boolean ifSeleted) {
		this.ifSeleted = ifSeleted;
	}
}
