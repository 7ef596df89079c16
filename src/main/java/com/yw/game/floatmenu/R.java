package com.yw.game.floatmenu;

public final class R {
    public static final class string {
        public static final int app_name = 0x7f0e001c;

        private string() {
        }
    }

    private R() {
    }
}
