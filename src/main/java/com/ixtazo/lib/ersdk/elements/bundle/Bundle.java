/*
 * Holds bundle metadata that callers read through getters and can only create through the nested
 * Builder, because the constructor is private. A caller fills a Builder either from four core
 * values or by copying an existing Bundle, chains setters, and then calls build. build creates the
 * Bundle from the four core fields, then assigns product name and publication, then attaches the
 * builder's custom properties. Dates arrive as Date objects but are stored as the strings that
 * Utils2.formatDate returns.
 */
package com.ixtazo.lib.ersdk.elements.bundle;

import com.ixtazo.lib.ersdk.common.Utils2;

import java.util.Date;

/**
 * A bundle with its reference, date-time, bundle name, edition name,
 * product name and publication.
 */
public class Bundle extends BaseObject {
	private String bundleReference;
	/**
	 * Kept as the text from Utils2.formatDate, not as a Date, and the getter returns that text.
	 */
	private String bundleDateTime;
	private String bundleName;
	private String editionName;
	private String productName;
	private Publication publication;

	/**
	 * Private, so Builder.build is the only way to create a Bundle; product name and publication
	 * are not parameters and are set by build right after construction.
	 */
	private Bundle(String bundleReference, String bundleDateTime, String bundleName, String editionName) {
		this.bundleReference = bundleReference;
		this.bundleDateTime = bundleDateTime;
		this.bundleName = bundleName;
		this.editionName = editionName;
	}

	public String getBundleDateTime() {
		return bundleDateTime;
	}

	public String getBundleName() {
		return bundleName;
	}

	public String getBundleReference() {
		return bundleReference;
	}

	public String getEditionName() {
		return editionName;
	}

	public String getProductName() {
		return productName;
	}

	public Publication getPublication() {return publication;}

	/**
	 * A builder class for building Bundle objects  with a simpler syntax
	 */
	public static class Builder extends BaseBuilder<Bundle> {
		private String bundleReference;
		private String bundleDateTime;
		private String bundleName;
		private String editionName;
		private String productName;
		private Publication publication;

		/**
		 * Copy constructor that starts from all six values of an existing Bundle, so a caller can
		 * change some fields and build a new instance without modifying the source.
		 */
		public Builder(Bundle bundle) {
			this.bundleReference = bundle.bundleReference;
			this.bundleDateTime = bundle.bundleDateTime;
			this.bundleName = bundle.bundleName;
			this.editionName = bundle.editionName;
			this.productName = bundle.productName;
			this.publication = bundle.publication;
		}

		/**
		 * Creates a new instance of the builder
		 *
		 * @param bundleReference reference to the bundle
		 * @param bundleDate bundle date-time
		 * @param bundleName bundle name
		 * @param editionName edition name
		 */
		public Builder(String bundleReference, Date bundleDate, String bundleName, String editionName) {
			this.bundleReference = bundleReference;
			this.bundleDateTime = Utils2.formatDate(bundleDate);
			this.bundleName = bundleName;
			this.editionName = editionName;
		}

		public Bundle build() {
			Bundle entity = new Bundle(bundleReference, bundleDateTime, bundleName,editionName);

			entity.productName = productName;
			entity.publication = this.publication;
			// Custom properties are taken from whatever was set on this builder through
			// BaseBuilder.
			entity.setCustomProperties(getCustomProperties());

			return entity;
		}

		public Publication getPublication() {return publication;}

		public Builder setBundleDateTime(Date bundleDateTime) {
			this.bundleDateTime = Utils2.formatDate(bundleDateTime);
			return this;
		}

		public Builder setBundleName(String bundleName) {
			this.bundleName = bundleName;
			return this;
		}

		public Builder setBundleReference(String bundleReference) {
			this.bundleReference = bundleReference;
			return this;
		}

		public Builder setEditionName(String editionName) {
			this.editionName = editionName;
			return this;
		}

		public Builder setProductName(String productName) {
			this.productName = productName;
			return this;
		}

		public Builder setPublication(Publication publication){
			this.publication = publication;
			return this;
		}
	}

}
