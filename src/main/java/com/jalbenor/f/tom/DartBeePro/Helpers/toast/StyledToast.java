/*
 * Builds a touch-dismissable SuperActivityToast whose text joins a prefix, a list of messages and
 * a suffix. It keeps those parts in a ToastState that serves as the toast's style. The Builder
 * collects the parts, and build() concatenates them and hands the same parts to the toast, so the
 * getters can read the key and messages back later for merging or saving.
 */
package com.jalbenor.f.tom.DartBeePro.Helpers.toast;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.github.johnpersano.supertoasts.library.SuperActivityToast;
import com.jalbenor.f.tom.DartsBee.R;

import java.util.ArrayList;

public final class StyledToast extends SuperActivityToast {
    public StyledToast(Context context, ToastState state) {
        super(context, state);
    }

    /**
     * Casting getStyle() works because the constructor receives a ToastState as the style.
     */
    public final String getKey() {
        return ((ToastState) getStyle()).key;
    }

    public final ToastState getState() {
        return (ToastState) getStyle();
    }

    public final ArrayList<String> getMessages() {
        return ((ToastState) getStyle()).messages;
    }

    public static final class Builder {
        ArrayList<String> messages;
        int duration = 1500;
        private final Context context;
        private final String key;
        String prefix;
        String suffix;

        public Builder(String key, Context context) {
            this.key = key;
            this.context = context;
            messages = new ArrayList<>();
        }

        /**
         * Parts are joined with no separator, and a null prefix or suffix is skipped; for example
         * prefix "Hit: " and messages ["20", "5"] give "Hit: 205". The ToastState gets the
         * builder's messages list itself, not a copy.
         */
        public final StyledToast build() {
            String prefix = this.prefix;
            ArrayList<String> messages = this.messages;
            String suffix = this.suffix;

            StringBuilder combined = new StringBuilder();
            if (prefix != null) {
                combined.append(prefix);
            }

            if (messages != null && messages.size() > 0) {
                for (String message : messages) {
                    combined.append(message);
                }
            }

            if (suffix != null) {
                combined.append(suffix);
            }

            String text = combined.toString();
            ToastState state = new ToastState(key, this.prefix, this.messages, this.suffix);

            StyledToast toast = new StyledToast(context, state);
            toast.setText(text);
            toast.setDuration(duration);
            toast.setTouchToDismiss(true);
            toast.setColor(ContextCompat.getColor(context, R.color.toastColor));

            return toast;
        }

        /**
         * Inserts at the front, so the newest message comes first in the text.
         */
        public final Builder addMessage(String text) {
            messages.add(0, text);
            return this;
        }
    }
}
