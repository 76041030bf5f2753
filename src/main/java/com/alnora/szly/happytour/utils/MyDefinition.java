package com.alnora.szly.happytour.utils;

public class MyDefinition {
	/** The screen as SplashActivity measures it. */
	public static class SCREEN {
		public static double density;
		public static int width;
		public static int height;
		public static int sizeflags;
	}
}
