/*
 * Base for fixed-width packet bodies: each subclass sets type in its constructor, writes string
 * fields into fixed slots with serializeString, and reads them back with
 * DataTooler.interceptBytesToString, which stops at the first zero byte. Bytes after a string's
 * terminator can be filled with a repeating supplement pattern, which the reader never sees.
 */
package com.wm.realname.network.modle;

import com.wm.realname.network.system.CommonVariables;

import java.io.UnsupportedEncodingException;

/**
 * 报文数据column<br>
 * 
 */
public abstract class PacketData {

	public byte type;
	/**
	 * Pattern copied by setSupplement; only its first four bytes are ever read.
	 */
	public byte[] supplement;

	public PacketData() {
		try {
			supplement = "q_7^".getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 序列化成byte[]
	 * 
	 * @return
	 */
	public abstract byte[] serialize();

	/**
	 * 从byte[]解析到本类中
	 * 
	 * @param buff
	 * @return
	 */
	public abstract boolean deserialize(byte[] buff);

	public void setSupplement(byte[] buff, int pos, int count) {
		for (int i = 0; i < count; i++) {
			// Restarts the pattern at pos for every call, so count 6 writes s0 s1 s2 s3 s0 s1.
			buff[pos + i] = supplement[i % 4];
		}
	}

	/**
	 * desc:写入字符串，可在其后补位
	 * 
	 * @param buffer
	 * @param offset
	 * @param len
	 * @param field
	 * @param first_supplement
	 *            :是否在字符串结束符之后补位
	 */
	public void serializeString(byte[] buffer, int offset, int len,
			String field, boolean first_supplement) {
		try {
			if (field == null) {
				if (first_supplement) {
					// A null field leaves the first byte of the slot zero as an empty string, and
					// padding follows it.
					setSupplement(buffer, offset + 1, len - 1);
				}
				return;
			}
			byte[] temp_buff = field
					.getBytes(CommonVariables.EncodeName);
			for (int i = 0; i < temp_buff.length && i < len; i++) {
				buffer[offset + i] = temp_buff[i];
			}
			// The byte just after the copied text is left as it is (zero in a fresh array) to act
			// as terminator, so padding starts one byte later; text of len or more bytes is cut at
			// len and gets no terminator.
			if (first_supplement && temp_buff.length < len - 1) {
				setSupplement(buffer, offset + temp_buff.length + 1, len
						- temp_buff.length - 1);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
