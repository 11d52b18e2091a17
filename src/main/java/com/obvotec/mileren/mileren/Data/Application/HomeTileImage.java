/*
 * Stores a home tile image as a Realm object with a source string and a scale factor. A new
 * instance starts with an empty source and a scale of 1.0, and the getters and setters go through
 * the realmGet$/realmSet$ accessors.
 */
package com.obvotec.mileren.mileren.Data.Application;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

import io.realm.RealmObject;

@Keep
public class HomeTileImage  extends RealmObject {
	private String source;
	private double scale;
	
	public HomeTileImage() {
		realmSet$source("");
		realmSet$scale(1.0);
		
	}
	public final double getScale() {
		return realmGet$scale();
	}
	
	public final String getSource() {
		return realmGet$source();
	}
	
	public double realmGet$scale() {
		return this.scale;
	}
	
	public String realmGet$source() {
		return this.source;
	}
	
	public void realmSet$scale(double scale) {
		this.scale = scale;
	}
	
	public void realmSet$source(String source) {
		this.source = source;
	}
	
	public final void setScale(double scale) {
		this.realmSet$scale(scale);
	}
	
	/**
	 * Throws on a null source before storing it; realmSet$source itself has no such check.
	 */
	public final void setSource(String source) {
		Intrinsics.checkParameterIsNotNull(source, "<set-?>");
		this.realmSet$source(source);
	}
}
