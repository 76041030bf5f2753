package com.alnora.szly.happytour.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class Configure {
	/** Value of key in an asset of key=value lines; "" when the asset or the key is missing. */
	public static String getValueFromAsset(Context context, String path, String key, String charset) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open(path), charset));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					int index = line.indexOf('=');
					if (index > 0 && line.substring(0, index).trim().equals(key)) {
						return line.substring(index + 1).trim();
					}
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
