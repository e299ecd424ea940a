package com.ixtazo.lib.ersdk.elements.bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a publication, with its position, section, thumbnail, share in view and articles.
 */
public class Page extends BaseObject {
	private String pageReference;
	private int position;
	private String section;
	private String thumbnailURL;
	private int percentageInView;
	private List<Article> articles;

	/**
	 * The constructor is private, so pages are made only through the Builder.
	 */
	private Page(String pageReference, int position, String section) {
		this.pageReference = pageReference;
		this.position = position;
		this.section = section;
	}

	public static class Builder extends BaseBuilder<Page> {
		private final String pageReference;
		private final int position;
		private final String section;
		private String thumbnailURL;
		/**
		 * Stays 0, and thumbnailURL stays null, unless set.
		 */
		private int percentageInView;
		private final List<Article> articles;

		public Builder(String pageReference, int position, String section) {
			this.pageReference = pageReference;
			this.position = position;
			this.section = section;
			this.articles = new ArrayList<>();
		}

		/** Edits the given page: articles added here go into the page itself. */
		public Builder(Page page) {
			this.pageReference = page.pageReference;
			this.position = page.position;
			this.section = page.section;
			this.thumbnailURL = page.thumbnailURL;
			this.percentageInView = page.percentageInView;
			// This list is shared with the page, not copied, so addArticles changes that page's
			// own list.
			this.articles = page.articles;
		}

		public Builder setThumbnailURL(String thumbnailURL) {
			this.thumbnailURL = thumbnailURL;
			return this;
		}

		public Builder setPercentageInView(int percentageInView) {
			this.percentageInView = percentageInView;
			return this;
		}

		public Builder addArticles(List<Article> articles) {
			this.articles.addAll(articles);
			return this;
		}

		public Page build() {
			Page entity = new Page(pageReference, position, section);
			entity.thumbnailURL = thumbnailURL;
			entity.percentageInView = percentageInView;
			// The articles are copied, so later addArticles calls on this builder do not reach a
			// page it has already built.
			entity.articles = new ArrayList<>(articles);
			// Custom properties come from the builder as BaseBuilder holds them.
			entity.setCustomProperties(getCustomProperties());
			return entity;
		}
	}
}
