/*
 * Builds the home screen's data from the application config: tile sets chosen by sign-in state,
 * and sections of announcements taken from stored items or catalogue queries. toTileItemList turns
 * one configured item collection into a TileItemList, findTileItemList and getAllTileItemLists
 * apply it to one or all collections, and refresh publishes the full list through the sections
 * LiveData. getTileItems reads a tile's action as a URI whose host picks the source and whose name
 * and filter query parameters feed the lookup.
 */
package com.obvotec.mileren.mileren.HomeActivity.HomeFragment;

import android.app.Application;
import android.net.Uri;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.obvotec.mileren.mileren.MilerenApplication;
import com.obvotec.mileren.mileren.Data.Application.ApplicationConfig;
import com.obvotec.mileren.mileren.Data.Application.HomeTile;
import com.obvotec.mileren.mileren.Data.Application.HomeTileSet;
import com.obvotec.mileren.mileren.course.Announcement;
import com.obvotec.mileren.mileren.course.ItemCollection;
import com.obvotec.mileren.mileren.course.Course;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class HomeViewModel  extends AndroidViewModel {
	/**
	 * Only refresh sets this, so observers see no value until the first refresh call.
	 */
	private final MutableLiveData<List<TileItemList>> sections;
	private static final String TAG;
	
	/**
	 * Copies the title and sort keys, then fills items by source. "static" adds the collection's
	 * stored announcements, but only for a signed-in user. "catalogue" queries with the
	 * collection's filter and filter value, and "dynamic" queries the "dynamic" filter with the
	 * collection's filter as its value. Any other source gives a titled list with no items, and
	 * nothing is sorted here.
	 */
	public final TileItemList toTileItemList(ItemCollection homeItem) {
		Intrinsics.checkParameterIsNotNull(homeItem, "homeItem");
		Application application = this.getApplication();
		Intrinsics.checkExpressionValueIsNotNull(application, "getApplication<MilerenApplication>()");
		MilerenApplication app = (MilerenApplication)application;
		TileItemList tileItemList = new TileItemList();
		tileItemList.setTitle(homeItem.getTitle());
		tileItemList.setSortKeys(homeItem.getSort());
		String source = homeItem.getSource();
		// The switch groups cases by String.hashCode, and each case's equals check confirms the
		// literal, so a string with a matching hash falls through to an empty list.
		switch(source.hashCode()) {
			case -892481938:
				if (!source.equals("static")) {
					break;
				}
				
				if (app.getUserProfileService().isSignedIn()) {
					RealmList<Announcement> storedItems = homeItem.getStoredItems();
					if (storedItems == null) {
						Intrinsics.throwNpe();
					}
					
					Iterator iterator = storedItems.iterator();
					
					while(iterator.hasNext()) {
						Announcement item = (Announcement)iterator.next();
						tileItemList.getItems().add(item);
					}
				}
				break;
			
			case 1455934569:
				if (!source.equals("catalogue")) {
					break;
				}
				
				for (Course course : app.getCatalogueService().queryCatalogue(homeItem.getFilter(), homeItem.getFilterValue())) {
					tileItemList.getItems().add(course.toListItem());
				}
				break;
			
			case 2124767295:
				if (!source.equals("dynamic")) {
					break;
				}
				
				for (Course course : app.getCatalogueService().queryCatalogue("dynamic", homeItem.getFilter())) {
					tileItemList.getItems().add(course.toListItem());
				}
				break;
		}
		
		return tileItemList;
	}
	
	/**
	 * Returns the section for the first configured collection whose title equals name, or null
	 * when none matches; a missing config or item list throws.
	 */
	public final TileItemList findTileItemList(String name) {
		TileItemList result = null;
		Intrinsics.checkParameterIsNotNull(name, "name");
		Application application = this.getApplication();
		Intrinsics.checkExpressionValueIsNotNull(application, "getApplication<MilerenApplication>()");
		MilerenApplication app = (MilerenApplication)application;
		Log.d("ITEMS", name);
		ApplicationConfig config = app.getApplicationConfig();
		if (config == null) {
			Intrinsics.throwNpe();
		}
		
		Iterable items = config.getItems();
		if (items == null) {
			Intrinsics.throwNpe();
		}
		Iterator iterator = items.iterator();
		while(true) {
			Object item;
			if (iterator.hasNext()) {
				item = iterator.next();
				ItemCollection homeItem = (ItemCollection)item;
				if (!Intrinsics.areEqual(homeItem.getTitle(), name)) {
					continue;
				}
			} else {
				item = null;
			}
			
			ItemCollection found = (ItemCollection)item;
			if (found != null) {
				result = this.toTileItemList(found);
			} else {
				result = null;
			}
			break;
		}
		
		return result;
	}
	
	/**
	 * Converts every configured collection in config order, so the result has one section per
	 * collection, empty ones included.
	 */
	public final List<TileItemList> getAllTileItemLists() {
		Application application = this.getApplication();
		Intrinsics.checkExpressionValueIsNotNull(application, "getApplication<MilerenApplication>()");
		ApplicationConfig config = ((MilerenApplication)application).getApplicationConfig();
		if (config == null) {
			Intrinsics.throwNpe();
		}
		
		Iterable items = config.getItems();
		if (items == null) {
			Intrinsics.throwNpe();
		}
		
		// The capacity is the collection's size, or 10 when items is only an Iterable.
		ArrayList<TileItemList> tileItemLists = new ArrayList<TileItemList>(CollectionsKt.collectionSizeOrDefault(items, 10));
		for (Object item : items) {
			ItemCollection homeItem = (ItemCollection)item;
			Intrinsics.checkExpressionValueIsNotNull(homeItem, "it");
			tileItemLists.add(this.toTileItemList(homeItem));
		}
		
		return tileItemLists;
	}
	
	public final List<Announcement> getTileItems(HomeTile tile) {
		Intrinsics.checkParameterIsNotNull(tile, "tile");
		Uri itemUri = Uri.parse(tile.getAction());
		Application application = this.getApplication();
		Intrinsics.checkExpressionValueIsNotNull(application, "getApplication<MilerenApplication>()");
		MilerenApplication app = (MilerenApplication)application;
		String name = itemUri.getQueryParameter("name");
		String filter = itemUri.getQueryParameter("filter");
		Intrinsics.checkExpressionValueIsNotNull(itemUri, "itemUri");
		String host = itemUri.getHost();
		if (host != null) {
			Iterable<Course> courses;
			ArrayList<Announcement> list;
			switch(host.hashCode()) {
				case -892481938:
					if (!host.equals("static")) {
						break;
					}
					
					courses = app.getCatalogueService().queryCatalogue("static", filter);
					list = new ArrayList<Announcement>(CollectionsKt.collectionSizeOrDefault(courses, 10));
					for (Course course : courses) {
						list.add(course.toListItem());
					}
					
					return list;
				
				case -887328209:
					if (!host.equals("system")) {
						break;
					}
					
					// If the named section is missing, this returns an empty list without logging,
					// whereas a missing name falls through to the error log.
					if (name != null) {
						TileItemList tileItemList = this.findTileItemList(name);
						if (tileItemList != null) {
							tileItemList.applySort();
							return tileItemList.getItems();
						}
						return CollectionsKt.emptyList();
					}
					break;
				
				case 1455934569:
					if (!host.equals("catalogue")) {
						break;
					}
					
					courses = app.getCatalogueService().queryCatalogue("category", name);
					list = new ArrayList<Announcement>(CollectionsKt.collectionSizeOrDefault(courses, 10));
					for (Course course : courses) {
						list.add(course.toListItem());
					}
					
					return list;
				
				case 2124767295:
					if (!host.equals("dynamic")) {
						break;
					}
					
					courses = app.getCatalogueService().queryCatalogue("dynamic", filter);
					list = new ArrayList<Announcement>(CollectionsKt.collectionSizeOrDefault(courses, 10));
					for (Course course : courses) {
						list.add(course.toListItem());
					}
					
					return list;
			}
		}
		
		StringBuilder message = new StringBuilder();
		message.append("Unable to build items for tile with action ");
		message.append(tile.getAction());
		Log.e(TAG, message.toString());
		
		return CollectionsKt.emptyList();
	}
	
	public final List<Announcement> announcementsFor(HomeTile tile) {
		return this.getTileItems(tile);
	}

	public final MutableLiveData<List<TileItemList>> getSections() {
		return this.sections;
	}
	
	/**
	 * Picks the "authenticated" or "unauthenticated" tile set by sign-in state and returns the
	 * tiles of the first set with that name. A null tile-set list, no matching set or a null tile
	 * list gives an empty list, while a missing config throws.
	 */
	public final List<HomeTile> getTiles() {
		Application application = this.getApplication();
		Intrinsics.checkExpressionValueIsNotNull(application, "getApplication<MilerenApplication>()");
		MilerenApplication app = (MilerenApplication)application;
		String tileSetName;
		if (!app.getUserProfileService().isSignedIn()) {
			tileSetName = "unauthenticated";
		} else {
			tileSetName = "authenticated";
		}
		
		ApplicationConfig config = app.getApplicationConfig();
		if (config == null) {
			Intrinsics.throwNpe();
		}
		
		Iterable tileSets = config.getTiles();
		HomeTileSet tileSet;
		if (tileSets != null) {
			Iterator iterator = tileSets.iterator();
			while(true) {
				Object item;
				if (iterator.hasNext()) {
					item = iterator.next();
					HomeTileSet candidate = (HomeTileSet)item;
					if (!Intrinsics.areEqual(candidate.getName(), tileSetName)) {
						continue;
					}
				} else {
					item = null;
				}
				
				tileSet = (HomeTileSet)item;
				break;
			}
		} else {
			tileSet = null;
		}
		
		List<HomeTile> tiles;
		if (tileSet != null) {
			tiles = tileSet.getTiles();
			if (tiles != null) {
				return tiles;
			}
		}
		
		tiles = CollectionsKt.emptyList();
		return tiles;
	}
	
	/**
	 * Rebuilds every section on each call, and because LiveData.setValue must run on the main
	 * thread, this must be called from there.
	 */
	public final void refresh() {
		this.sections.setValue(this.getAllTileItemLists());
	}

	public HomeViewModel(Application application) {
		super(application);
		Intrinsics.checkParameterIsNotNull(application, "application");
		this.sections = new MutableLiveData<List<TileItemList>>();
	}
	
	static {
		TAG = "HomeViewModel";
	}
}
