package com.wm.realname.data;

import android.os.Environment;

/**
 * 常量
 */
public class Constants {

	/** 头像照片文件 */
	public static String FILE_NAME = Environment.getExternalStorageDirectory().getPath() + "/head.jpg";
}
