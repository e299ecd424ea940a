package com.ixtazo.lib.ersdk;

public final class R {
    private R() {}

    public static final class color {
        public static final int transparent=2131035033;

        private color() {}
    }

    public static final class id {
        public static final int webViewSurvey = 2131297087;

        private id() {}
    }

    public static final class layout {
        public static final int layout_survey = 2131492974;

        private layout() {}
    }

    public static final class string {
        public static final int app_name = 2131886114;

        private string() {}
    }

    public static final class style {
        public static final int Theme_Transparent=2131952397;

        private style() {}
    }
}
