/*
 * Names a group of home tiles stored in Realm, and HomeViewModel chooses the set whose name is
 * "authenticated" or "unauthenticated" and shows its tile list. A new set has an empty name and an
 * empty, unmanaged RealmList.
 */
package com.obvotec.mileren.mileren.Data.Application;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

import io.realm.RealmList;
import io.realm.RealmObject;

@Keep
public class HomeTileSet extends RealmObject {
	private String name;
	private RealmList<HomeTile> tiles;
	
	public HomeTileSet() {
		this.realmSet$name("");
		this.realmSet$tiles(new RealmList<HomeTile>());
	}
	
	public final String getName() {
		return this.realmGet$name();
	}
	
	public final RealmList<HomeTile> getTiles() {
		return this.realmGet$tiles();
	}
	
	public String realmGet$name() {
		return this.name;
	}
	
	public RealmList realmGet$tiles() {
		return this.tiles;
	}
	
	public void realmSet$name(String name) {
		this.name = name;
	}
	
	public void realmSet$tiles(RealmList tiles) {
		this.tiles = tiles;
	}
	
	public final void setName(String name) {
		Intrinsics.checkParameterIsNotNull(name, "<set-?>");
		this.realmSet$name(name);
	}
	
	/**
	 * Throws on null, and the given list replaces the current one instead of being merged into it.
	 */
	public final void setTiles(RealmList<HomeTile> tiles) {
		Intrinsics.checkParameterIsNotNull(tiles, "<set-?>");
		this.realmSet$tiles(tiles);
	}
}
