package androidx.cardview;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.annotation.StyleableRes;

public final class R {

    public static final class attr {

        @AttrRes
        public static final int cardBackgroundColor = 2130903183;

        @AttrRes
        public static final int cardCornerRadius = 2130903184;

        @AttrRes
        public static final int cardElevation = 2130903185;

        @AttrRes
        public static final int cardMaxElevation = 2130903187;

        @AttrRes
        public static final int cardPreventCornerOverlap = 2130903188;

        @AttrRes
        public static final int cardUseCompatPadding = 2130903189;

        @AttrRes
        public static final int cardViewStyle = 2130903190;

        @AttrRes
        public static final int contentPadding = 2130903346;

        @AttrRes
        public static final int contentPaddingBottom = 2130903347;

        @AttrRes
        public static final int contentPaddingLeft = 2130903349;

        @AttrRes
        public static final int contentPaddingRight = 2130903350;

        @AttrRes
        public static final int contentPaddingTop = 2130903352;

        private attr() {
        }
    }

    public static final class dimen {

        @DimenRes
        public static final int cardview_compat_inset_shadow = 2131099735;

        @DimenRes
        public static final int cardview_default_elevation = 2131099736;

        @DimenRes
        public static final int cardview_default_radius = 2131099737;

        private dimen() {
        }
    }

    public static final class style {

        @StyleRes
        public static final int Base_CardView = 2131886096;

        @StyleRes
        public static final int CardView = 2131886364;

        @StyleRes
        public static final int CardView_Dark = 2131886365;

        @StyleRes
        public static final int CardView_Light = 2131886366;

        private style() {
        }
    }

    public static final class color {

        @ColorRes
        public static final int cardview_dark_background = 2131034160;

        @ColorRes
        public static final int cardview_light_background = 2131034161;

        @ColorRes
        public static final int cardview_shadow_end_color = 2131034162;

        @ColorRes
        public static final int cardview_shadow_start_color = 2131034163;

        private color() {
        }
    }

    public static final class styleable {

        @StyleableRes
        public static final int CardView_android_minHeight = 1;

        @StyleableRes
        public static final int CardView_android_minWidth = 0;

        @StyleableRes
        public static final int CardView_cardBackgroundColor = 2;

        @StyleableRes
        public static final int CardView_cardCornerRadius = 3;

        @StyleableRes
        public static final int CardView_cardElevation = 4;

        @StyleableRes
        public static final int CardView_cardMaxElevation = 5;

        @StyleableRes
        public static final int CardView_cardPreventCornerOverlap = 6;

        @StyleableRes
        public static final int CardView_cardUseCompatPadding = 7;

        @StyleableRes
        public static final int CardView_contentPadding = 8;

        @StyleableRes
        public static final int CardView_contentPaddingBottom = 9;

        @StyleableRes
        public static final int CardView_contentPaddingLeft = 10;

        @StyleableRes
        public static final int CardView_contentPaddingRight = 11;

        @StyleableRes
        public static final int CardView_contentPaddingTop = 12;

        @NonNull
        public static final int[] CardView = {16843071,
                16843072,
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
                R.attr.contentPaddingTop};

        private styleable() {
        }
    }

    private R() {
    }

}
