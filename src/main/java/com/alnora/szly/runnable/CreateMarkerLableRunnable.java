package com.alnora.szly.runnable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.alnora.szly.image.ImageTools;

/** Draws a marker's name label as a PNG at the given path. */
public class CreateMarkerLableRunnable implements Runnable {
	private final int id;
	private final String name;
	private final String path;
	private final boolean isSelected;

	public CreateMarkerLableRunnable(int id, String name, String path, boolean isSelected) {
		this.id = id;
		this.name = name;
		this.path = path;
		this.isSelected = isSelected;
	}

	@Override
	public void run() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(24);
		int width = (int) paint.measureText(name) + 16;
		Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 16), 36, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(isSelected ? Color.rgb(0x1D, 0x64, 0xBB) : Color.WHITE);
		paint.setColor(isSelected ? Color.WHITE : Color.BLACK);
		canvas.drawText(name, 8, 26, paint);
		try {
			ImageTools.savePng(bitmap, path);
		} catch (Exception e) {
			android.util.Log.e("CreateMarkerLable", "label " + id + " not drawn", e);
		}
	}
}
