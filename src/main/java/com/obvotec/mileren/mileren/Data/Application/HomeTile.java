package com.obvotec.mileren.mileren.Data.Application;

import androidx.annotation.Keep;

import io.realm.RealmObject;

/**
 * One tile of a HomeTileSet: a "detail-cell", "title-cell" or "list-cell" with its text, image and the
 * action its tap runs (playlist://, playlistitem://, link://, command://).
 */
@Keep
public class HomeTile extends RealmObject {
	/**
	 * Realm strings are nullable, so any getter here returns null when the tile's JSON leaves that
	 * field out.
	 */
	private String type;
	private String title;
	private String area;
	private String detail;
	private HomeTileImage image;
	private String action;

	public final String getType() { return this.type; }

	public final String getTitle() { return this.title; }

	public final String getArea() { return this.area; }

	public final String getDetail() { return this.detail; }

	public final HomeTileImage getImage() { return this.image; }

	public final String getAction() { return this.action; }
}
