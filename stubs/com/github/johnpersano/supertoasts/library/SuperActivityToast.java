// Stand-in for SuperToasts 2.0 (com.github.johnpersano.supertoasts.library): a small working replacement, see README.
package com.github.johnpersano.supertoasts.library;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A toast drawn inside the activity's own content, at the bottom of the screen. */
public class SuperActivityToast extends SuperToast {

    private TextView view;

    public SuperActivityToast(Context context) {
        this(context, new Style());
    }

    public SuperActivityToast(Context context, Style style) {
        super(context, style);
    }

    public static SuperActivityToast create(Context context, CharSequence text, int duration) {
        SuperActivityToast toast = new SuperActivityToast(context);
        toast.setText(text.toString());
        toast.setDuration(duration);
        return toast;
    }

    @Override
    protected void display() {
        // A context that is not an Activity falls back to a plain platform toast here; SuperToasts
        // instead requires an Activity for this class and throws otherwise.
        if (!(context instanceof Activity)) {
            super.display();
            return;
        }
        ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
        view = new TextView(context);
        view.setText(getStyle().message);
        view.setTextColor(0xFFFFFFFF);
        view.setBackgroundColor(getStyle().color);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        if (getStyle().touchToDismiss) view.setOnClickListener(v -> dismiss());
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    @Override
    protected View getView() {
        return view;
    }

    @Override
    protected void remove() {
        if (view != null && view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
    }
}
