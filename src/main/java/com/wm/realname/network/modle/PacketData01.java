/*
 * Server broadcast body of 136 bytes in five fixed string slots: unitCode at 0 (16 bytes),
 * unitName at 16 (64), serverIp at 80 (16), serverPort at 96 (8) and randomCode at 104 (32).
 * serialize and deserialize walk the same offsets in the same order, so a slot size must change in
 * both places and in the length check together.
 */
package com.wm.realname.network.modle;

import android.util.Log;

import com.wm.realname.network.system.DataTooler;

/**
 * 第2个包 ：服务器向客户端广播自己的IP，端口号，属于哪个单位
 * 
 */
public class PacketData01 extends PacketData {
	public String unitCode;
	public String unitName;
	public String serverIp;
	public String serverPort;
	public String randomCode;

	public PacketData01() {
		type = 1;
	}

	/**
	 * 序列化
	 */
	@Override
	public byte[] serialize() {
		int len = 16 + 64 + 16 + 8 + 32;
		byte[] buff = new byte[len];

		int position = 0;
		len = 16;
		serializeString(buff, position, len, unitCode, false);

		position += len;
		len = 64;
		// Only the unit name slot is padded after its terminator; the other slots keep zero bytes
		// after their text.
		serializeString(buff, position, len, unitName, true);

		position += len;
		len = 16;
		serializeString(buff, position, len, serverIp, false);

		position += len;
		len = 8;
		serializeString(buff, position, len, serverPort, false);

		position += len;
		len = 32;
		serializeString(buff, position, len, randomCode, false);

		position += len;

		return buff;
	}

	/**
	 * 反序列化
	 * 
	 * @param buff
	 * @return
	 */
	@Override
	public boolean deserialize(byte[] buff) {
		try {
			// A shorter buffer is rejected before any field is touched, so the fields keep their
			// old values; bytes beyond 136 are ignored.
			if (buff.length < 16 + 64 + 16 + 8 + 32) {
				Log.e("01 deserialize err", "数据长度错误！" + buff.length);
				return false;
			}

			int pos = 0, len = 16;
			unitCode = DataTooler.interceptBytesToString(buff, pos, len);
			pos += len;

			len = 64;
			unitName = DataTooler.interceptBytesToString(buff, pos, len);
			pos += len;

			len = 16;
			serverIp = DataTooler.interceptBytesToString(buff, pos, len);
			pos += len;
			len = 8;
			serverPort = DataTooler.interceptBytesToString(buff, pos, len);
			pos += len;
			len = 32;
			randomCode = DataTooler.interceptBytesToString(buff, pos, len);
			pos += len;

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("01 deserialize err", e.toString());
			return false;
		}
	}

	@Override
	public String toString() {
		return unitCode + "," + unitName + "," + serverIp + "," + serverPort
				+ ","
				+ randomCode;
	}

}
