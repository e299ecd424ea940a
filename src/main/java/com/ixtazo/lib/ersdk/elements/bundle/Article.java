/*
 * Holds one article of a page as the data of a tracked event. Article.Builder takes the reference
 * and the title up front and the other values through chained setters. build() copies those values
 * into a new Article: percentageInView and wordCount stay 0 when never set, and the builder's
 * custom-properties map comes along too.
 */
package com.ixtazo.lib.ersdk.elements.bundle;

/**
 * An article of a page, with its share of the page in view and its word count.
 */
public class Article extends BaseObject {
	private String articleReference;
	private String title;
	private int percentageInView;
	private int wordCount;

	private Article(String articleReference, String title) {
		this.articleReference = articleReference;
		this.title = title;
	}

	public static class Builder extends BaseBuilder<Article> {
		private final String articleReference;
		private final String title;
		private int percentageInView;
		private int wordCount;

		public Builder(String articleReference, String title) {
			this.articleReference = articleReference;
			this.title = title;
		}

		public Builder setPercentageInView(int percentageInView) {
			this.percentageInView = percentageInView;
			return this;
		}

		public Builder setWordCount(int wordCount) {
			this.wordCount = wordCount;
			return this;
		}

		/**
		 * The custom-properties map is handed over as is, not copied, so every Article built by
		 * one builder holds that builder's own map.
		 */
		public Article build() {
			Article entity = new Article(articleReference, title);
			entity.percentageInView = percentageInView;
			entity.wordCount = wordCount;
			entity.setCustomProperties(getCustomProperties());
			return entity;
		}
	}
}
