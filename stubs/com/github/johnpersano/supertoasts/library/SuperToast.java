// Stand-in for SuperToasts 2.0 (com.github.johnpersano.supertoasts.library): a small working replacement, see README.
package com.github.johnpersano.supertoasts.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

/** A toast built from a Style; when it has been shown for its duration it is dismissed. */
public class SuperToast {

    public interface OnDismissListener {
        void onDismiss(View view, Parcelable token);
    }

    protected final Context context;
    private final Style style;
    private OnDismissListener onDismissListener;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismissRunnable = this::dismiss;
    private boolean showing;

    public SuperToast(Context context, Style style) {
        this.context = context;
        this.style = style;
    }

    public SuperToast setText(String text) {
        style.message = text;
        return this;
    }

    public SuperToast setDuration(int duration) {
        style.duration = Math.min(duration, 4500);
        return this;
    }

    public SuperToast setColor(int color) {
        style.color = color;
        return this;
    }

    public SuperToast setTouchToDismiss(boolean touchToDismiss) {
        style.touchToDismiss = touchToDismiss;
        return this;
    }

    public SuperToast setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
        return this;
    }

    public Style getStyle() {
        return style;
    }

    public String getText() {
        return style.message;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        if (showing) return;
        showing = true;
        display();
        handler.postDelayed(dismissRunnable, style.duration);
    }

    protected void display() {
        // Unlike SuperToasts, which adds its own styled view, this shows a platform Toast: colour
        // and touch flag go unused, and dismiss cannot hide it early.
        Toast.makeText(context, style.message, style.duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    protected View getView() {
        return null;
    }

    protected void remove() {}

    public void dismiss() {
        handler.removeCallbacks(dismissRunnable);
        showing = false;
        remove();
        if (onDismissListener != null) onDismissListener.onDismiss(getView(), style);
    }
}
