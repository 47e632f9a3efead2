// Stand-in for material-intro (com.heinrichreimersoftware.materialintro): a small working replacement, see README.
package com.heinrichreimersoftware.materialintro.slide;

import androidx.annotation.ColorRes;
import androidx.fragment.app.Fragment;

/** A slide showing a fragment of the app. */
public class FragmentSlide extends Slide {
    private FragmentSlide(Builder builder) {
        super(builder.fragment, builder.background, builder.backgroundDark);
    }

    public static class Builder {
        private Fragment fragment;
        private int background;
        private int backgroundDark;

        public Builder background(@ColorRes int background) {
            this.background = background;
            return this;
        }

        public Builder backgroundDark(@ColorRes int backgroundDark) {
            this.backgroundDark = backgroundDark;
            return this;
        }

        public Builder fragment(Fragment fragment) {
            this.fragment = fragment;
            return this;
        }

        public FragmentSlide build() {
            if (background == 0 || fragment == null) {
                throw new IllegalArgumentException("A FragmentSlide needs a background colour and a fragment");
            }
            return new FragmentSlide(this);
        }
    }
}
