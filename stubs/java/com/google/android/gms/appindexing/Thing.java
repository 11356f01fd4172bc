// Stand-in for Google Play services' App Indexing Thing (the indexed page).
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Thing {

    /**
     * Setters here ignore arguments.
     */
    public static class Builder {
        public Builder setName(String name) {
            return this;
        }

        public Builder setUrl(Uri url) {
            return this;
        }

        public Thing build() {
            return new Thing();
        }
    }
}
