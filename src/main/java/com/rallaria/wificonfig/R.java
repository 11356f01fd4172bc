package com.rallaria.wificonfig;

public final class R {
    public static final class raw {
        public static final int mix_audio = 2131492867;
    }
    public static final class string {
        public static final int app_name = 2131558623;
    }
}
