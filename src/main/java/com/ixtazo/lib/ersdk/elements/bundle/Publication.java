/*
 * Holds one publication of a bundle. Publication.Builder takes the reference and the name up
 * front, then takes type and format through setters and collects pages one addPage call at a time,
 * in order. build() creates a new Publication. type and format stay null when never set, and pages
 * is an empty list when none were added.
 */
package com.ixtazo.lib.ersdk.elements.bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * A publication of a bundle, with its type, format and pages.
 */
public class Publication extends BaseObject {
	private String publicationReference;
	private String publicationName;
	private String type;
	private String format;
	private List<Page> pages;

	private Publication(String publicationReference, String publicationName) {
		this.publicationReference = publicationReference;
		this.publicationName = publicationName;
	}

	public static class Builder extends BaseBuilder<Publication> {
		private final String publicationReference;
		private final String publicationName;
		private String type;
		private String format;
		private final List<Page> pages = new ArrayList<>();

		public Builder(String publicationReference, String publicationName) {
			this.publicationReference = publicationReference;
			this.publicationName = publicationName;
		}

		public Builder setType(String type) {
			this.type = type;
			return this;
		}

		public Builder setFormat(String format) {
			this.format = format;
			return this;
		}

		public Builder addPage(Page page) {
			pages.add(page);
			return this;
		}

		public Publication build() {
			Publication entity = new Publication(publicationReference, publicationName);
			entity.type = type;
			entity.format = format;
			// The pages are copied into a new list, so an addPage call after build() does not
			// change a Publication already built. The custom-properties map on the next line is
			// shared, not copied.
			entity.pages = new ArrayList<>(pages);
			entity.setCustomProperties(getCustomProperties());
			return entity;
		}
	}
}
