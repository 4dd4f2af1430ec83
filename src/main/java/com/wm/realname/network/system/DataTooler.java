/*
 * Key derivation, the XOR-and-Base64 packet transform and byte and string helpers for the packet
 * classes. createKey lays out product, IP and port bytes, hashes them with MD5, inverts every bit
 * and stores the 16 bytes in CommonVariables.EnctryKey. encryData and decryptData both XOR
 * cyclically with that key, so it must be set first. encryData pads to a multiple of three with
 * '=' bytes before Base64, and decryptData strips trailing '=' bytes after decoding.
 */
package com.wm.realname.network.system;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 用于加密、解密、转换等功能<br>
 * 
 * 
 */
public class DataTooler {
	/**
	 * 根据产品名、IP和端口生成16字节密钥，存入CommonVariables.EnctryKey
	 * 
	 * @param product
	 * @param ip
	 * @param port
	 * @return 始终为null
	 */
	public static byte[] createKey(String product, String ip, String port) {
		try {
			byte[] tmp_product = product
					.getBytes(CommonVariables.EncodeName);
			byte[] tmp_ip = ip.getBytes(CommonVariables.EncodeName);
			byte[] tmp_port = port.getBytes(CommonVariables.EncodeName);

			// Layout: product bytes, one zero byte, IP in a 16-byte zero-filled slot, then port in
			// an 8-byte slot; for the 27-byte default product that is 52 bytes, with IP at 28 and
			// port at 44.
			byte[] keyMing = new byte[tmp_product.length + 1 + 16 + 8]; // 端口号按8字节

			int position = 0;
			for (int i = 0; i < tmp_product.length; i++) {
				keyMing[position++] = tmp_product[i];
			}

			position += 1;
			for (int i = 0; i < tmp_ip.length; i++) {
				keyMing[position++] = tmp_ip[i];
			}
			// Jumps to the port slot whatever the IP length, so a shorter IP leaves zeros behind
			// it.
			position = tmp_product.length + 1 + 16; // +17
			for (int i = 0; i < tmp_port.length; i++) {
				keyMing[position++] = tmp_port[i];
			}

			DataTooler.bytesToHexString(keyMing);

			byte[] m = getMD5(keyMing);
			DataTooler.bytesToHexString(m);

			for (int i = 0; i < m.length; i++) {
				// Inverts each bit of the 16-byte digest; encryData and decryptData index the
				// result with i % 16.
				m[i] = (byte) ~m[i];
			}

			DataTooler.bytesToHexString(m);

			CommonVariables.EnctryKey = m;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return null;
	}

	public static byte[] getMD5(byte[] buff) throws NoSuchAlgorithmException {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(buff);
		return md5.digest();
	}

	/**
	 * 解密
	 * 
	 * @param buff
	 * @return
	 */
	public static byte[] decryptData(byte[] buff) {
		try {
			// The input is Base64 text in byte form, turned back into a String before decoding.
			String tmp = new String(buff, CommonVariables.EncodeName);

			// 解密
			byte[] tickets = Base64.decode(tmp, Base64.NO_WRAP);

			byte[] ticket = removeDengHao(tickets);

			for (int i = 0; i < ticket.length; i++) {
				// XOR with the same key undoes encryData's step.
				ticket[i] ^= CommonVariables.EnctryKey[i % 16];
			}
			return ticket;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @param buff
	 * @return 加密
	 */
	public static String encryData(byte[] buff) {
		// 加密
		byte[] ticket = buff;
		for (int i = 0; i < ticket.length; i++) {
			// Works on the caller's array in place; after this call buff holds the XORed bytes.
			ticket[i] ^= CommonVariables.EnctryKey[i % 16];
		}
		byte[] tickets = appendDengHao(ticket);
		DataTooler.bytesToHexString(tickets);
		// The padding step makes the length a multiple of three, so the Base64 text needs no '='
		// of its own: 5 bytes become 6 and then 8 characters.
		return Base64.encodeToString(tickets, Base64.NO_WRAP);
	}

	/**
	 * desc : 测试用，按给定的产品名、IP和端口生成密钥并加密明文
	 * 
	 * @param product
	 * @param ip
	 * @param port
	 * @param mingwen
	 * @return
	 * @throws NoSuchAlgorithmException
	 */
	public static String TestEncry(String product, String ip, String port,
			String mingwen) throws NoSuchAlgorithmException {
		// Repeats createKey's derivation on its own arguments without touching EnctryKey, and XORs
		// into a new array so mingwen is left unchanged; any exception yields an empty string.
		try {
			byte[] tmp_product = product
					.getBytes(CommonVariables.EncodeName);
			byte[] tmp_ip = ip.getBytes(CommonVariables.EncodeName);
			byte[] tmp_port = port.getBytes(CommonVariables.EncodeName);

			byte[] keyMing = new byte[tmp_product.length + 1 + 16 + 8]; // 端口号按8字节

			int position = 0;
			for (int i = 0; i < tmp_product.length; i++) {
				keyMing[position++] = tmp_product[i];
			}

			position += 1;
			for (int i = 0; i < tmp_ip.length; i++) {
				keyMing[position++] = tmp_ip[i];
			}
			position = tmp_product.length + 1 + 16; // +17
			for (int i = 0; i < tmp_port.length; i++) {
				keyMing[position++] = tmp_port[i];
			}

			DataTooler.bytesToHexString(keyMing);

			byte[] m = getMD5(keyMing);
			for (int i = 0; i < m.length; i++) {
				m[i] = (byte) ~m[i];
			}

			DataTooler.bytesToHexString(m);

			// 加密
			byte[] mingwen_bytes = mingwen
					.getBytes(CommonVariables.EncodeName);
			byte[] ticket = new byte[mingwen_bytes.length];
			for (int i = 0; i < ticket.length; i++) {
				ticket[i] = (byte) (mingwen_bytes[i] ^ m[i % 16]);
			}
			byte[] tickets = appendDengHao(ticket);
			DataTooler.bytesToHexString(tickets);
			// Base64.DEFAULT inserts line breaks, unlike the NO_WRAP output of encryData.
			return Base64.encodeToString(tickets, Base64.DEFAULT);
		} catch (Exception e) {
			Log.e("Err", e.toString());
			return "";
		}
	}

	/**
	 * desc:字节数组转十六进制字符串，以空格分隔
	 * 
	 * @param src
	 * @return
	 */
	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v) + " ";
			// One hex digit plus the space is two characters, so a leading 0 is added: 0x0a gives
			// "0a " and 0xff gives "ff ".
			if (hv.length() < 3) {
				stringBuilder.append("0");
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	/**
	 * desc:截取字节数组并转换为String，遇0截止
	 * 
	 * @param buff
	 * @param position
	 *            ：起点
	 * @param count
	 *            ：个数
	 * @return
	 */
	public static String interceptBytesToString(byte[] buff, int position,
			int count) {
		try {
			// Stops at the first zero byte: bytes a, b, 0, c with count 4 give "ab". Reading past
			// buff's end throws, since only the encoding exception is caught.
			for (int i = 0; i < count; i++) {
				if (buff[position + i] == 0) {
					return new String(buff, position, i,
							CommonVariables.EncodeName);
				}
			}

			return new String(buff, position, count, CommonVariables.EncodeName);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 加密后追加等号<br>
	 * 补齐到3的倍数
	 * 
	 * @param buff
	 * @return
	 */
	private static byte[] appendDengHao(byte[] buff) {
		int lengh = buff.length;
		// Length 7 gets two '=' bytes to reach 9; a length already divisible by 3 returns the same
		// array.
		if (lengh % 3 != 0) {
			int mo = 3 - lengh % 3;
			byte[] dengs = new byte[mo];
			for (int i = 0; i < mo; i++) {
				dengs[i] = '=';// 61
			}
			byte[] new_buff = new byte[lengh + mo];
			int j = 0;
			for (byte b : buff) {
				new_buff[j++] = b;
			}
			for (byte b : dengs) {
				new_buff[j++] = b;
			}

			buff = new_buff;
		}
		return buff;
	}

	/**
	 * 删除末尾的等号<br>
	 * 用于base64解码后
	 * 
	 * @param buff
	 * @return
	 */
	private static byte[] removeDengHao(byte[] buff) {
		int lengh = buff.length;
		// Counts trailing '=' (61) bytes; an array of only '=' yields an empty array, and a new
		// copy is always returned.
		for (int i = lengh - 1; i >= 0; i--) {
			if (buff[i] == 61) {
				lengh--;
			} else {
				break;
			}
		}

		byte[] new_buff = new byte[lengh];
		for (int i = 0; i < new_buff.length; i++) {
			new_buff[i] = buff[i];
		}

		return new_buff;
	}

}
