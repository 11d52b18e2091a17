package com.obvotec.mileren.mileren.Data.Application;

import androidx.annotation.Keep;

import com.obvotec.mileren.mileren.download.ColorParser;

import io.realm.RealmObject;

/**
 * The Consul key app/<app>/theme. A theme without a primary colour (as when the theme call fails)
 * leaves the default colours in place.
 */
@Keep
public class ApplicationTheme extends RealmObject {
	private String primaryColor;

	/**
	 * The primary colour as the theme gives it, #RRGGBBAA.
	 */
	public final String getPrimaryColor() { return this.primaryColor; }

	/**
	 * Check this before getPrimaryColorInt. A null or empty colour is the case where the default
	 * colours stay.
	 */
	public final boolean hasPrimaryColor() { return this.primaryColor != null && !this.primaryColor.isEmpty(); }

	/**
	 * The primary colour as an Android colour int.
	 */
	public final int getPrimaryColorInt() { return ColorParser.INSTANCE.parseRgba(this.primaryColor); }
}
