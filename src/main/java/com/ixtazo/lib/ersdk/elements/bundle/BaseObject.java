package com.ixtazo.lib.ersdk.elements.bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the bundle elements: their custom properties.
 */
public abstract class BaseObject {
	private Map<String, Object> customProperties;

	protected void setCustomProperties(Map<String, Object> customProperties) {
		this.customProperties = customProperties;
	}

	/**
	 * Base of the element builders.
	 */
	public abstract static class BaseBuilder<T extends BaseObject> {
		private final Map<String, Object> customProperties = new HashMap<>();

		protected Map<String, Object> getCustomProperties() {
			return customProperties;
		}

		public abstract T build();
	}
}
