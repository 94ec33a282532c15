package com.valrario.bike.component.scan.imgscan;

import java.io.Serializable;

/**
 * A picked picture, by its file path.
 */
public class ImageItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String path;

	public ImageItem(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
