package com.alnora.szly.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.alnora.szly.happytour.utils.DefinitionAdv;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageTools {
	/** Writes the bitmap as a PNG, making the folder first. */
	public static void savePng(Bitmap bitmap, String path) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	/** Path of the group marker showing the count; the PNG is drawn the first time. */
	public static String markerExploreGroupImageProcess(int count) {
		String path = DefinitionAdv.getMarkerIconPath() + "explore_" + count + ".png";
		if (!new File(path).exists()) {
			Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.rgb(0xE0, 0x5A, 0x1E));
			canvas.drawCircle(24, 24, 23, paint);
			paint.setColor(Color.WHITE);
			paint.setTextSize(22);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(String.valueOf(count), 24, 32, paint);
			try {
				savePng(bitmap, path);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return path;
	}
}
