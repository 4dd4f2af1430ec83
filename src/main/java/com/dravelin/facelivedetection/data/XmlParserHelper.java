/*
 * Loads settings from an XML file in assets into ValueUtils. Each direct child of the root element
 * names a ValueUtils field. Its trimmed text is converted by that field's type and written through
 * reflection.
 */
package com.dravelin.facelivedetection.data;

import android.content.Context;
import android.util.Xml;

import com.dravelin.facelivedetection.utils.LogUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;

/**
 * 读取assets中的活体检测配置，每个元素名对应ValueUtils的一项
 */
public class XmlParserHelper {
	private static final String TAG = XmlParserHelper.class.getSimpleName();
	/** 默认配置文件 */
	public static final String CONFIG_FILE = "htjc_livedetect_config.xml";
	private static XmlParserHelper instance;

	public static synchronized XmlParserHelper getInstance() {
		if (instance == null) {
			instance = new XmlParserHelper();
		}
		return instance;
	}

	/**
	 * @param fileName assets中的配置文件名，null为默认文件
	 * @return 是否读取成功；失败时ValueUtils保持原值
	 */
	public boolean getConfigData(Context context, String fileName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(fileName == null ? CONFIG_FILE : fileName);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			// Any exception, including a number that fails to parse, stops the whole parse and
			// returns false. Elements read before it stay applied.
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				// Depth 2 selects only the root's direct children. nextText throws if such an
				// element contains child elements of its own.
				if (type == XmlPullParser.START_TAG && parser.getDepth() == 2) {
					String name = parser.getName();
					set(name, parser.nextText().trim());
				}
			}
			return true;
		} catch (Exception e) {
			LogUtil.i(TAG, "getConfigData failed: " + e);
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private void set(String name, String value) throws IllegalAccessException {
		Field f;
		try {
			f = ValueUtils.class.getDeclaredField(name);
		} catch (NoSuchFieldException e) {
			// Unknown names are logged and skipped without failing the load.
			LogUtil.i(TAG, "unknown key " + name);
			return;
		}
		Class<?> t = f.getType();
		if (t == int.class) {
			f.setInt(null, Integer.parseInt(value));
		} else if (t == float.class) {
			f.setFloat(null, Float.parseFloat(value));
		} else if (t == boolean.class) {
			// Any text other than "true", in any letter case, reads as false.
			f.setBoolean(null, Boolean.parseBoolean(value));
		} else {
			// Any other field type gets the raw string. A field that is not a String throws
			// IllegalArgumentException here, which fails the load.
			f.set(null, value);
		}
	}
}
