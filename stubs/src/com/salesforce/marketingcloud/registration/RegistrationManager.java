// Stand-in for Salesforce Marketing Cloud's RegistrationManager (the SDK is not served by the registry): keeps the
// contact key and tags an editor commits; nothing is sent anywhere.
package com.salesforce.marketingcloud.registration;

import java.util.HashSet;
import java.util.Set;

public final class RegistrationManager {
    private String contactKey;
    private final Set<String> tags = new HashSet<>();

    public String getContactKey() {
        return contactKey;
    }

    public synchronized Set<String> getTags() {
        return new HashSet<>(tags);
    }

    public Editor edit() {
        return new Editor();
    }

    public final class Editor {
        private String newContactKey;
        private final Set<String> added = new HashSet<>();
        private final Set<String> removed = new HashSet<>();

        public Editor setContactKey(String key) {
            newContactKey = key;
            return this;
        }

        public Editor addTag(String tag) {
            added.add(tag);
            removed.remove(tag);
            return this;
        }

        public Editor removeTag(String tag) {
            removed.add(tag);
            added.remove(tag);
            return this;
        }

        public boolean commit() {
            synchronized (RegistrationManager.this) {
                if (newContactKey != null) contactKey = newContactKey;
                tags.addAll(added);
                tags.removeAll(removed);
            }
            return true;
        }
    }
}
