/*
 * Envelope around a packet body: a 4-byte header (version at 0, type at 1, bytes 2 and 3 zero on
 * write and skipped on read) followed by the body. initProtocol must run before serialize, which
 * reads data.length.
 */
package com.wm.realname.network.modle;

public class ProtocolPacket {
	public byte version;
	public byte type;
	public byte[] reserve;
	public byte[] data;

	/**
	 * init
	 * 
	 * @param ver
	 * @param type
	 * @param data
	 */
	public void initProtocol(byte ver, byte type, byte[] data) {
		this.type = type;
		this.version = ver;
		this.data = data;
	}

	/**
	 * desc:序列化
	 * 
	 * @return
	 */
	public byte[] serialize() {
		// A 136-byte body gives a 140-byte packet.
		byte[] buff = new byte[4 + data.length];
		buff[0] = this.version;
		buff[1] = this.type;

		for (int i = 0; i < data.length; i++) {
			buff[i + 4] = data[i];
		}

		return buff;
	}

	/**
	 * desc:反序列化
	 * 
	 * @param buff
	 * @return
	 */
	public boolean deserialize(byte[] buff) {
		if (buff.length < 4) {
			return false;
		}

		version = buff[0];
		type = buff[1];

		// A 4-byte buffer yields an empty body.
		data = new byte[buff.length - 4];
		for (int i = 0; i < data.length; i++) {
			data[i] = buff[i + 4];
		}

		return true;
	}
}
