/*
 * Mutable holder for one resource's numeric code, kind, dimensions, text fields and an optional
 * payload of type T. It has two constructors: one takes a code and an extra string, the other
 * takes dimensions, kind and code. The remaining fields are filled by setters or by withFlags and
 * withExtra, which return the same instance so calls can be chained.
 */
package com.melnetor.base;

public class ResourceInfo2<T> {

	int code;
	int kind;

	int width;
	int height;
	int depth;

	public String id;

	String name;
	String path;
	String folder;
	int count;
	String label;
	String author;
	String icon;
	String preview;
	String url;

	/**
	 * Generic payload that starts as null; it has no accessor, so only code in this package can
	 * reach it.
	 */
	T data = null;
	private String extra = null;
	private int flags = 0;

	public ResourceInfo2(int code, String extra) {
		this.code = code;
		this.extra = extra;
	}

	/**
	 * Parameter order is width, kind, height, depth, code, which is not the field order, so
	 * swapping kind and height still compiles.
	 */
	public ResourceInfo2(int width, int kind, int height, int depth, int code) {
		this.width = width;
		this.kind = kind;
		this.height = height;
		this.depth = depth;
		this.code = code;
	}

	public int getWidth() {
		return width;
	}

	public int getKind() {
		return kind;
	}

	/**
	 * Returns the numeric code, not the public string id field.
	 */
	public int getId() {
		return code;
	}

	/**
	 * True only when kind equals 3; every other kind, including the default 0, gives false.
	 */
	public boolean isPremium() {
		return kind == 3;
	}

	public ResourceInfo2<T> withFlags(int flags) {
		this.flags = flags;
		return this;
	}

	public int getFlags() {
		return flags;
	}

	/** The state a status reader (a collage template) shows: the flags set with withFlags. */
	public int getState() {
		return flags;
	}

	/** Ready once the resource has a local path. */
	public boolean isReady() {
		return path != null;
	}

	public ResourceInfo2<T> withExtra(String extra) {
		this.extra = extra;
		return this;
	}

	public String getExtra() {
		return extra;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return this.path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFolder() {
		return this.folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public int getCount() {
		return this.count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getLabel() {
		return this.label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getAuthor() {
		return this.author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getIcon() {
		return this.icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPreview() {
		return this.preview;
	}

	public void setPreview(String preview) {
		this.preview = preview;
	}

	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getHeight() {
		return height;
	}

	public int getDepth() {
		return depth;
	}
}
