package androidx.cardview;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}
        public static int cardBackgroundColor = 2130968736;
        public static int cardCornerRadius = 2130968737;
        public static int cardElevation = 2130968738;
        public static int cardMaxElevation = 2130968740;
        public static int cardPreventCornerOverlap = 2130968741;
        public static int cardUseCompatPadding = 2130968742;
        public static int cardViewStyle = 2130968743;
        public static int contentPadding = 2130968929;
        public static int contentPaddingBottom = 2130968930;
        public static int contentPaddingLeft = 2130968932;
        public static int contentPaddingRight = 2130968933;
        public static int contentPaddingTop = 2130968935;
    }

    public static final class color {
        public static int cardview_dark_background = 2131099691;
        public static int cardview_light_background = 2131099692;
        public static int cardview_shadow_end_color = 2131099693;
        public static int cardview_shadow_start_color = 2131099694;

        private color() {}
    }

    public static final class dimen {
        public static int cardview_compat_inset_shadow = 2131165266;
        public static int cardview_default_elevation = 2131165267;
        public static int cardview_default_radius = 2131165268;

        private dimen() {}
    }

    public static final class style {
        public static int Base_CardView = 2131951633;
        public static int CardView = 2131951916;
        public static int CardView_Dark = 2131951917;
        public static int CardView_Light = 2131951918;

        private style() {}
    }

    public static final class styleable {
        private styleable() {}
        public static int[] CardView = new int[]{
            android.R.attr.minWidth,
            android.R.attr.minHeight,
            R.attr.cardBackgroundColor,
            R.attr.cardCornerRadius,
            R.attr.cardElevation,
            R.attr.cardMaxElevation,
            R.attr.cardPreventCornerOverlap,
            R.attr.cardUseCompatPadding,
            R.attr.contentPadding,
            R.attr.contentPaddingBottom,
            R.attr.contentPaddingLeft,
            R.attr.contentPaddingRight,
            R.attr.contentPaddingTop
        };
        public static int CardView_android_minHeight = 1;
        public static int CardView_android_minWidth = 0;
        public static int CardView_cardBackgroundColor = 2;
        public static int CardView_cardCornerRadius = 3;
        public static int CardView_cardElevation = 4;
        public static int CardView_cardMaxElevation = 5;
        public static int CardView_cardPreventCornerOverlap = 6;
        public static int CardView_cardUseCompatPadding = 7;
        public static int CardView_contentPadding = 8;
        public static int CardView_contentPaddingBottom = 9;
        public static int CardView_contentPaddingLeft = 10;
        public static int CardView_contentPaddingRight = 11;
        public static int CardView_contentPaddingTop = 12;
    }

}
