/*
 * First packet body: one 64-byte slot holding the product string, a zero terminator and supplement
 * padding. deserialize reads the whole buffer up to its first zero byte as the product.
 */
package com.wm.realname.network.modle;

import com.wm.realname.network.system.DataTooler;

import java.io.UnsupportedEncodingException;

/**
 * 第1个包
 * 
 */
public class PacketData00 extends PacketData {
	public String product = "netbox-wlan-product";

	public PacketData00() {
		type = 0;
	}

	/**
	 * 序列化
	 */
	@Override
	public byte[] serialize() {
		int len = 64;
		byte[] tmpData = null;
		byte[] buff = new byte[len];
		try {
			tmpData = product.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		for (int i = 0; i < tmpData.length; i++) {
			buff[i] = tmpData[i];
		}
		// With the default 19-byte product, byte 19 stays zero and bytes 20 to 63 get 44 padding
		// bytes.
		if (tmpData.length < len - 1) {
			setSupplement(buff, tmpData.length + 1, len - tmpData.length - 1);
		}

		return buff;
	}

	@Override
	public boolean deserialize(byte[] buff) {
		product = DataTooler.interceptBytesToString(buff, 0, buff.length);
		return true;
	}

}
