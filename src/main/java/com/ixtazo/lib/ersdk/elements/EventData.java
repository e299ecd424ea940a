package com.ixtazo.lib.ersdk.elements;

import com.ixtazo.lib.ersdk.elements.bundle.Bundle;

/**
 * The data of a tracked event: the bundle in view.
 */
public class EventData {
	private final Bundle bundle;

	private EventData(Bundle bundle) {
		this.bundle = bundle;
	}

	public static class Builder {
		private final Bundle bundle;

		public Builder(Bundle bundle) {
			this.bundle = bundle;
		}

		public EventData build() {
			return new EventData(bundle);
		}
	}
}
