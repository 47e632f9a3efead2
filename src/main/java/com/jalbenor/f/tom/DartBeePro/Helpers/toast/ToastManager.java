/*
 * Queues toasts for one Context and shows them one at a time: the head of the LinkedList is the
 * toast on screen, and each toast's dismiss listener removes it and shows the next. Plain toasts
 * are dropped when their text is already queued, while grouped toasts sharing a key are merged
 * into one rebuilt StyledToast. saveState writes the queued styles into a Bundle, and the second
 * constructor takes a restored list, rewires its listeners and shows its head.
 */
package com.jalbenor.f.tom.DartBeePro.Helpers.toast;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.IntDef;
import androidx.core.content.ContextCompat;

import android.os.Parcelable;
import android.view.View;

import com.github.johnpersano.supertoasts.library.Style;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;
import com.github.johnpersano.supertoasts.library.SuperToast;
import com.jalbenor.f.tom.DartsBee.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.LinkedList;

public final class ToastManager {

    /**
     * Source-only IntDef, so duration arguments are checked by lint; toMillis maps each constant
     * by name, not by its number.
     */
    @Retention(value = RetentionPolicy.SOURCE)
    @IntDef(value = {
            Duration.SHORTEST,
            Duration.SHORT,
            Duration.MEDIUM,
            Duration.LONG,
            Duration.LONGEST
    })
    public @interface Duration {
        int SHORTEST = 1;
        int SHORT = 2;
        int MEDIUM = 3;
        int LONGEST = 4;
        int LONG = 5;
    }

    private Context context;
    LinkedList<SuperActivityToast> toasts;

    public ToastManager(Context context) {
        this.context = context;
        toasts = new LinkedList<>();
    }

    /**
     * Rebuilds a manager from an existing queue; every toast needs its dismiss listener again, and
     * showing the head resumes the queue.
     */
    public ToastManager(Context context, LinkedList<SuperActivityToast> toasts) {
        this.context = context;
        this.toasts = toasts;

        for (SuperActivityToast toast : toasts) {
            listenForDismiss(toast);
        }

        if (toasts.size() > 0) {
            showNext();
        }
    }

    public final void show(String text, @Duration int duration) {
        int time = toMillis(duration);
        enqueue(text, time);
    }

    public final void showResource(int resId, @Duration int duration) {
        int time = toMillis(duration);
        enqueue(context.getString(resId), time);
    }

    private void enqueue(String text, int duration) {
        // Make sure queue does not contain duplicate toasts
        for (SuperActivityToast otherToast : toasts) {
            if (otherToast.getStyle().message.equals(text)) {
                return;
            }
        }

        SuperActivityToast toast = SuperActivityToast.create(context, text, duration);
        toast.setTouchToDismiss(true);
        toast.setColor(ContextCompat.getColor(context, R.color.toastColor));

        toasts.add(toast);
        listenForDismiss(toast);

        // A size of one means the queue was empty before, so nothing is on screen and this toast
        // must be started; otherwise it waits for a dismiss.
        if (toasts.size() == 1) {
            showNext();
        }
    }

    public final void showGrouped(String key, String prefix, String message, @Duration int duration) {
        int time = toMillis(duration);
        enqueueGrouped(key, prefix, message, time);
    }

    private void enqueueGrouped(String key, String prefix, String message, int duration) {
        // A toast with the same key gets the new message merged in
        for (SuperToast theToast : toasts) {
            // Only a StyledToast carries a key; the first one whose key matches gets merged and
            // the search ends.
            if (theToast instanceof StyledToast) {
                if (((StyledToast) theToast).getKey().equals(key)) {
                    replaceGrouped((StyledToast)theToast, prefix, message, duration);
                    return;
                }
            }
        }

        StyledToast.Builder builder = new StyledToast.Builder(key, context);
        builder.prefix = prefix;
        builder.addMessage(message);
        builder.duration = duration;
        builder.suffix = null;
        StyledToast toast = builder.build();

        toasts.add(toast);
        listenForDismiss(toast);

        if (toasts.size() == 1) {
            showNext();
        }
    }

    private void replaceGrouped(StyledToast toast, String prefix, String message, int duration) {
        // Must be read before the toast is removed; it tells whether the merged toast has to be
        // shown now in place of the one on screen.
        boolean wasShown = toasts.peekFirst() == toast;
        // Clearing the listener first keeps dismiss() from running the queue's own
        // remove-and-showNext.
        toast.setOnDismissListener(null);
        toasts.remove(toast);
        toast.dismiss();

        // Copies the old messages and puts the new one first, e.g. old ["b"] plus "c" gives ["c",
        // "b"].
        ArrayList<String> list = new ArrayList<>(toast.getMessages());
        list.add(0, message);

        StyledToast.Builder builder = new StyledToast.Builder(toast.getKey(), context);
        builder.prefix = prefix;
        builder.messages = list;
        builder.suffix = null;
        builder.duration = duration;
        StyledToast newToast = builder.build();

        // The merged toast jumps to the head of the queue and is shown straight away, ahead of
        // older toasts.
        // When another toast is still on screen, it shows once that toast is dismissed.
        toasts.addFirst(newToast);
        listenForDismiss(newToast);

        if (wasShown)
            showNext();
    }

    /**
     * Each toast removes itself on dismiss and starts the next head, which keeps the head equal to
     * the toast on screen.
     */
    private void listenForDismiss(final SuperActivityToast toast) {
        toast.setOnDismissListener(new SuperToast.OnDismissListener() {
            @Override
            public final void onDismiss(View view, Parcelable token) {
                toasts.remove(toast);
                showNext();
            }
        });
    }

    final void showNext() {
        if (toasts.size() > 0) {
            toasts.get(0).show();
        }
    }

    /**
     * Stored under "toastList"; a StyledToast contributes its ToastState so key, prefix and
     * messages survive, while other toasts give their plain Style.
     */
    public final void saveState(Bundle outState) {
        ArrayList<Style> list = new ArrayList<>();
        for (SuperActivityToast toast : toasts) {
            if (toast instanceof StyledToast) {
                list.add(((StyledToast) toast).getState());
            } else {
                list.add(toast.getStyle());
            }
        }

        outState.putParcelableArrayList("toastList", list);
    }

    /**
     * For example Duration.LONG (5) gives 4000 ms; any value outside the five constants falls back
     * to 2000 ms.
     */
    private static int toMillis(@Duration int duration) {
        switch (duration) {
            case Duration.SHORTEST :
                return 1500;
            case Duration.SHORT :
                return 2000;
            case Duration.MEDIUM :
                return 3000;
            case Duration.LONG :
                return 4000;
            case Duration.LONGEST :
                return 14000;
            default:
                return 2000;
        }
    }
}
