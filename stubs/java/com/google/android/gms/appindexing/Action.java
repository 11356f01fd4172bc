// Stand-in for Google Play services' App Indexing Action (a user action on an indexed page).
package com.google.android.gms.appindexing;

public class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";
    public static final String STATUS_TYPE_COMPLETED = "http://schema.org/CompletedActionStatus";

    /**
     * Setters ignore arguments, unlike Play services.
     */
    public static final class Builder {
        public Builder(String type) {
        }

        public Builder setObject(Thing object) {
            return this;
        }

        public Builder setActionStatus(String status) {
            return this;
        }

        public Action build() {
            return new Action();
        }
    }
}
