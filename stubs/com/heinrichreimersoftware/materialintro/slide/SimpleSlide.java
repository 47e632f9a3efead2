// Stand-in for material-intro (com.heinrichreimersoftware.materialintro): a small working replacement, see README.
package com.heinrichreimersoftware.materialintro.slide;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.heinrichreimersoftware.materialintro.app.SlideFragment;

/** A slide with a title, a description and an optional picture. */
public class SimpleSlide extends Slide {
    private SimpleSlide(Builder builder) {
        super(fragmentFor(builder), builder.background, builder.backgroundDark);
    }

    private static Fragment fragmentFor(Builder builder) {
        Bundle args = new Bundle();
        args.putCharSequence(SimpleSlideFragment.ARG_TITLE, builder.title);
        args.putInt(SimpleSlideFragment.ARG_TITLE_RES, builder.titleRes);
        args.putCharSequence(SimpleSlideFragment.ARG_DESCRIPTION, builder.description);
        args.putInt(SimpleSlideFragment.ARG_DESCRIPTION_RES, builder.descriptionRes);
        args.putInt(SimpleSlideFragment.ARG_IMAGE_RES, builder.imageRes);
        args.putBoolean(SimpleSlideFragment.ARG_SCROLLABLE, builder.scrollable);
        SimpleSlideFragment fragment = new SimpleSlideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static class Builder {
        private CharSequence title;
        private int titleRes;
        private CharSequence description;
        private int descriptionRes;
        private int imageRes;
        private int background;
        private int backgroundDark;
        private boolean scrollable;

        public Builder title(CharSequence title) {
            this.title = title;
            this.titleRes = 0;
            return this;
        }

        public Builder title(@StringRes int titleRes) {
            this.titleRes = titleRes;
            this.title = null;
            return this;
        }

        public Builder description(CharSequence description) {
            this.description = description;
            this.descriptionRes = 0;
            return this;
        }

        public Builder description(@StringRes int descriptionRes) {
            this.descriptionRes = descriptionRes;
            this.description = null;
            return this;
        }

        public Builder image(@DrawableRes int imageRes) {
            this.imageRes = imageRes;
            return this;
        }

        public Builder background(@ColorRes int background) {
            this.background = background;
            return this;
        }

        public Builder backgroundDark(@ColorRes int backgroundDark) {
            this.backgroundDark = backgroundDark;
            return this;
        }

        /** Lets a long text scroll inside the slide. */
        public Builder scrollable(boolean scrollable) {
            this.scrollable = scrollable;
            return this;
        }

        public SimpleSlide build() {
            if (background == 0) {
                throw new IllegalArgumentException("A SimpleSlide needs a background colour");
            }
            return new SimpleSlide(this);
        }
    }

    /** Shows the picture, the title and the description, centred, in white. */
    public static class SimpleSlideFragment extends SlideFragment {
        static final String ARG_TITLE = "title";
        static final String ARG_TITLE_RES = "titleRes";
        static final String ARG_DESCRIPTION = "description";
        static final String ARG_DESCRIPTION_RES = "descriptionRes";
        static final String ARG_IMAGE_RES = "imageRes";
        static final String ARG_SCROLLABLE = "scrollable";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Bundle args = requireArguments();
            LinearLayout column = new LinearLayout(requireContext());
            column.setOrientation(LinearLayout.VERTICAL);
            column.setGravity(Gravity.CENTER);
            int padding = dp(24);
            column.setPadding(padding, padding, padding, padding);

            if (args.getInt(ARG_IMAGE_RES) != 0) {
                ImageView image = new ImageView(requireContext());
                image.setImageResource(args.getInt(ARG_IMAGE_RES));
                image.setAdjustViewBounds(true);
                image.setMaxHeight(dp(240));
                column.addView(image, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            column.addView(text(args, ARG_TITLE, ARG_TITLE_RES, 24));
            column.addView(text(args, ARG_DESCRIPTION, ARG_DESCRIPTION_RES, 16));

            if (!args.getBoolean(ARG_SCROLLABLE)) {
                return column;
            }
            ScrollView scroller = new ScrollView(requireContext());
            scroller.setFillViewport(true);
            scroller.addView(column);
            return scroller;
        }

        private TextView text(Bundle args, String key, String resKey, int sizeSp) {
            TextView view = new TextView(requireContext());
            view.setText(args.getInt(resKey) != 0 ? getText(args.getInt(resKey)) : args.getCharSequence(key));
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
            // Text is always white here, while material-intro picks dark or light text to suit the
            // slide's background colour.
            view.setTextColor(Color.WHITE);
            view.setGravity(Gravity.CENTER);
            view.setPadding(0, dp(12), 0, 0);
            return view;
        }

        private int dp(int value) {
            return Math.round(value * getResources().getDisplayMetrics().density);
        }
    }
}
