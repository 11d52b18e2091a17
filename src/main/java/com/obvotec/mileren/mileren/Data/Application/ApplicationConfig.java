package com.obvotec.mileren.mileren.Data.Application;

import androidx.annotation.Keep;

import com.obvotec.mileren.mileren.course.ItemCollection;

import java.util.List;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The Consul key app/<app>/settings: the tabs, the home tile sets and sections, and the feature switches.
 * Stored with copyToRealmOrUpdate, one row per id.
 */
@Keep
public class ApplicationConfig extends RealmObject {
	@PrimaryKey
	private String id = "settings";
	private RealmList<String> tabs;
	private Boolean showCerts;
	private Boolean editProfile;
	private String outroTime;
	private RealmList<HomeTileSet> tiles;
	private RealmList<ItemCollection> items;
	private String empty;

	public final String getEmpty() { return this.empty; }

	/**
	 * Never null: a config without tabs gives an empty list.
	 */
	public final List<String> getTabs() { return this.tabs != null ? this.tabs : new RealmList<String>(); }

	public final Boolean getShowCerts() { return this.showCerts; }

	public final Boolean getEditProfile() { return this.editProfile; }

	/**
	 * Seconds before a video's end from which it counts as completed.
	 */
	public final String getOutroTime() { return this.outroTime; }

	/**
	 * Unlike getTabs, tiles and items may be null when the key leaves them out.
	 */
	public final RealmList<HomeTileSet> getTiles() { return this.tiles; }

	public final RealmList<ItemCollection> getItems() { return this.items; }
}
