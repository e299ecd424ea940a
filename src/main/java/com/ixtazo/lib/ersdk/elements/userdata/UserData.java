/*
 * UserData.Builder collects the user type and the user reference through chained setters. Each
 * build() returns a new UserData holding the values set so far, and a field never set stays null.
 */
package com.ixtazo.lib.ersdk.elements.userdata;

/**
 * The user of a tracked event: a type and a reference.
 */
public class UserData {
	private String type;
	private String userReference;

	public static class Builder {
		private String type;
		private String userReference;

		public Builder setType(String type) {
			this.type = type;
			return this;
		}

		public Builder setUserReference(String userReference) {
			this.userReference = userReference;
			return this;
		}

		public UserData build() {
			UserData userData = new UserData();
			userData.type = type;
			userData.userReference = userReference;
			return userData;
		}
	}
}
