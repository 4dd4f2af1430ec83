/*
 * Server reply: serialize sends only the result byte, while deserialize also reads an optional MAC
 * string after it and stores it in shared state.
 */
package com.wm.realname.network.modle;

import com.wm.realname.network.system.CommonVariables;
import com.wm.realname.network.system.DataTooler;

/**
 * 服务器返回结果给客户端，是否添加成功
 * 
 */
public class PacketData03 extends PacketData {
	public byte result;
	public String macAddress="";

	public PacketData03() {
		type = 3;
	}

	/**
	 * 序列化
	 */
	@Override
	public byte[] serialize() {
		byte[] buff = { result };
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
		int pos = 0;
		result = buff[pos];
		pos += 1;
		if (buff.length > 1) {
			macAddress = DataTooler.interceptBytesToString(buff, pos, 17);
			// Replaces the MAC that initBasicInfo read from WiFi, for every later reader of
			// CommonVariables.
			CommonVariables.LOCAL_MAC =macAddress;
		}
		return true;
	}

}
