// Stand-in for the Parse Android SDK's Parse and its Configuration (the SDK is not served by the registry): keeps
// the configuration; its context is where PushRouter delivers pushes.
package com.parse;

import android.content.Context;

public final class Parse {
    static Configuration configuration;

    private Parse() {}

    /**
     * Here initialize only stores the configuration and replaces any earlier one; the real Parse
     * also sets up its storage and server client from it.
     */
    public static void initialize(Configuration configuration) {
        Parse.configuration = configuration;
    }

    public static final class Configuration {
        final Context context;
        public final String applicationId;
        public final String clientKey;
        public final String server;

        private Configuration(Builder builder) {
            context = builder.context;
            applicationId = builder.applicationId;
            clientKey = builder.clientKey;
            server = builder.server;
        }

        public static final class Builder {
            private final Context context;
            private String applicationId;
            private String clientKey;
            private String server;

            public Builder(Context context) {
                this.context = context.getApplicationContext();
            }

            public Builder applicationId(String applicationId) {
                this.applicationId = applicationId;
                return this;
            }

            public Builder clientKey(String clientKey) {
                this.clientKey = clientKey;
                return this;
            }

            public Builder server(String server) {
                this.server = server;
                return this;
            }

            public Configuration build() {
                return new Configuration(this);
            }
        }
    }
}
