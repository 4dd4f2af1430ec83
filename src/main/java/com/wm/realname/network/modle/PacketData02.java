/*
 * Client registration body of 556 bytes in thirteen fixed string slots, written by serialize and
 * read back in the same order by deserialize, each read stopping at the slot's first zero byte.
 * Positions are running sums of the slot sizes, so the total, the lengths passed to
 * serializeString and the lengths in deserialize must all agree.
 */
package com.wm.realname.network.modle;

import com.wm.realname.network.system.DataTooler;

/**
 * 第3个包 ：客户端将自己的相关信息发送至服务器
 * 
 */
public class PacketData02 extends PacketData {
	public String realNameID;
	public String userName;
	public String roomNum;
	public String sex;
	public String certificateType;/* 证件类型 */
	public String certificateNo;
	public String country;
	public String address;
	public String mobileNo;
	public String mac;
	public String ip;
	public String remark;
	public String randomCode;
	
	
	public PacketData02() {
		type = 2;
	}

	/**
	 * 序列化
	 */
	@Override
	public byte[] serialize() {
		// Offsets: realNameID 0, userName 64, roomNum 96, sex 112, certificateType 116,
		// certificateNo 120, country 152, address 184, mobileNo 440, mac 456, ip 476, remark 492,
		// randomCode 524, ending at 556.
		int len = 64 + 32 + 16 + 4 + 4 + 32 + 32 + 256 + 16 + 20 + 16 + 32 + 32;
		byte[] buff = new byte[len];

		int position = 0;
		len = 64;
		serializeString(buff, position, len, realNameID, false);

		position += len;
		len = 32;
		// Slots passed true get supplement bytes after their terminator; realNameID, sex,
		// certificateType, mac and ip keep zeros instead.
		serializeString(buff, position, 32, userName, true);

		position += len;
		len = 16;
		serializeString(buff, position, 16, roomNum, true);

		position += len;
		len = 4;
		serializeString(buff, position, 4, sex, false);

		position += len;
		len = 4;
		serializeString(buff, position, 4, certificateType, false);

		position += len;
		len = 32;
		serializeString(buff, position, 32, certificateNo, true);

		position += len;
		len = 32;
		serializeString(buff, position, 32, country, true);

		position += len;
		len = 256;
		serializeString(buff, position, 256, address, true);

		position += len;
		len = 16;
		serializeString(buff, position, 16, mobileNo, true);

		position += len;
		len = 20;
		serializeString(buff, position, 20, mac, false);

		position += len;
		len = 16;
		serializeString(buff, position, 16, ip, false);

		position += len;
		len = 32;
		serializeString(buff, position, 32, remark, true);

		position += len;
		// No len assignment precedes this slot: the advance below reuses remark's 32, which
		// matches randomCode's size.
		serializeString(buff, position, 32, randomCode, true);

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
		// There is no length check: a buffer shorter than 556 bytes with no zero inside the
		// cut-off slot makes interceptBytesToString index past the end and throw, after the
		// earlier fields were already overwritten.
		int pos = 0, len = 64;
		realNameID = DataTooler.interceptBytesToString(buff, pos, len);
		pos += len;

		len = 32;
		userName = DataTooler.interceptBytesToString(buff, pos, len);
		pos += len;

		len = 16;
		roomNum = DataTooler.interceptBytesToString(buff, pos, len);
		pos += len;

		len = 4;
		sex = DataTooler.interceptBytesToString(buff, pos, len);
		pos += len;

		len = 4;
		certificateType = DataTooler.interceptBytesToString(buff, pos, len);
		pos += len;

		len = 32;
		certificateNo = DataTooler.interceptBytesToString(buff, pos, len);
		pos += len;

		len = 32;
		country = DataTooler.interceptBytesToString(buff, pos, len);
		pos += len;

		len = 256;
		address = DataTooler.interceptBytesToString(buff, pos, len);
		pos += len;

		len = 16;
		mobileNo = DataTooler.interceptBytesToString(buff, pos, len);
		pos += len;

		len = 20;
		mac = DataTooler.interceptBytesToString(buff, pos, len);
		pos += len;

		len = 16;
		ip = DataTooler.interceptBytesToString(buff, pos, len);
		pos += len;

		len = 32;
		remark = DataTooler.interceptBytesToString(buff, pos, len);
		pos += len;

		len = 32;
		randomCode = DataTooler.interceptBytesToString(buff, pos, len);
		pos += len;

		return true;
	}

}
