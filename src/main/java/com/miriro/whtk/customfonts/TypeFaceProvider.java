package com.miriro.whtk.customfonts;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Loads each asset font once and hands the same Typeface to every view that asks for it.
 */
public class TypeFaceProvider {

	private static final Hashtable<String, Typeface> sTypeFaces = new Hashtable<String, Typeface>();

	/**
	 * @param assetPath path under assets/, e.g. "font/Roboto-Regular.ttf"
	 * @return the font, or null (the view keeps its default) when the asset cannot be loaded
	 */
	public static Typeface get(Context context, String assetPath) {
		synchronized (sTypeFaces) {
			Typeface typeface = sTypeFaces.get(assetPath);
			if (typeface == null) {
				try {
					typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
					sTypeFaces.put(assetPath, typeface);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
			return typeface;
		}
	}
}
