package com.jalbenor.f.tom.DartBeePro;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.library.Style;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalbenor.f.tom.DartBeePro.Helpers.toast.ToastManager;
import com.jalbenor.f.tom.DartBeePro.Helpers.toast.StyledToast;
import com.jalbenor.f.tom.DartBeePro.Helpers.toast.ToastState;
import com.jalbenor.f.tom.DartBeePro.engine.GameRules;
import com.jalbenor.f.tom.DartBeePro.model.Game;
import com.jalbenor.f.tom.DartBeePro.model.GameVariant;
import com.jalbenor.f.tom.DartBeePro.model.Leg;
import com.jalbenor.f.tom.DartsBee.R;

import io.realm.Realm;
import io.realm.RealmObject;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Static helpers for formatting, screen size, store links, Gson, toasts and count animations.
 */
public final class AppUtils {

    /**
     *
     * @return the name of this app, which is DartBee
     */
    public static String getAppName(){return "DartBee";}

    /**
     *
     * @return The version name of this app
     */
    public static String getVersion(){return "6.4.3";}

    /**
     * The moment is a fixed millisecond constant. Only its formatting varies with the device
     * locale and time zone.
     */
    public static String getBuildDate(){
        DateFormat df = SimpleDateFormat.getInstance();
        Date date = new Date(1612363168567L);
        return df.format(date);
    }

    /**
     * Methods to format a Float to a String, or return Unknown if none provided
     * @param value - number to format, must be wrapped in a Float object
     * @return - the formated String
     */
    public static String formatDecimal(final Float value) { if(value == null) return "Unknown"; return new DecimalFormat("#.##").format(value);}
    /**
     * The value is taken as already in percent and is not multiplied by 100. Example: 42.1f gives
     * "42.1%". null gives "Unknown".
     */
    public static String formatPercent(final Float value) { if(value == null) return "Unknown"; return formatDecimal(value) + "%";}
    /**
     * null gives "Unknown" rather than "null".
     */
    public static String formatInteger(final Integer value) {if(value == null) return "Unknown"; return Integer.toString(value);}

    /**
     * Converts a long integer to a date in short form: dd/MM/yy
     * @param timeInMillis - the time in millis
     * @return the String of the formatted date
     */
    public static String formatShortDate(long timeInMillis){
        Date date = new Date(timeInMillis);
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yy");
        return df.format(date);
    }

    /**
     * Converts a Date object into a string
     * @param date - the date to convert. cannot be null
     * @return the formatted date
     */
    public static String formatLongDate(final Date date){
        SimpleDateFormat df = new SimpleDateFormat("EEEE dd MMM yyyy HH:mm");
        return df.format(date);
    }
    /**
     * Converts a time in millis to the long date format in text
     * @param date - the time in millis. cannot be null
     * @return the formatted date
     */
    public static String formatLongDateFromMillis(final Long date){
        Date d = new Date(date);
        SimpleDateFormat df = new SimpleDateFormat("EEEE dd MMM yyyy HH:mm");
        return df.format(d);
    }

    /**
     * Opens the playstore page of this app
     * @param activity - the activity to start the intent with
     */
    public static void openPlayStore(final Activity activity) {
        try {
            // Uses a fixed package id, unlike openOwnPlayStore, which uses this app's own package
            // name.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.DartBeePro")));
        } catch (ActivityNotFoundException anfe) {
            //may throw ActivityNotFoundException if the device doesn't have Play installed
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.DartBeePro")));
        }
    }

    /**
     * Opens the playstore page of this app based on application context
     * @param context - the context to start the activity with
     */
    public static void openOwnPlayStore(final Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket =  new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store page off the back stack. NEW_DOCUMENT with MULTIPLE_TASK
        // opens it as a separate task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    /**
     * Converts pixels to dp
     * @param px - pixels to convert
     * @param context - context which provides screen density
     * @return - pixels as dp
     */
    public static float pxToDp(float px, Context context){
        // densityDpi / 160 is the scale factor. Example: 480 dpi gives 3, so 1080 px becomes 360
        // dp.
        float screenDensity = context.getResources().getDisplayMetrics().densityDpi/160f;
        return px/screenDensity;
    }

    /**
     * Creates a String with the names of the players in a game with vs between them e.g(bert vs harry)
     * @param game - the game to get the players from
     * @param context - the method requires a context to get the vs from strings.xml to make it languate specific. Must not be null!
     * @return - the created String.
     */
    public static String joinPlayerNames(final Game game, final Context context) {
        // Needs at least one player, since index 0 is read unconditionally. The vs string is
        // inserted as it is, with no added spaces, so any spacing must come from the resource.
        String name = game.getPlayers().get(0).getName();
        for(int i = 1; i < game.getPlayerCount(); i++){
            name+=context.getString(R.string.vs) + game.getPlayers().get(i).getName();
        }
        return name;
    }
    /**
     * Creates the stats header of a leg: the score of each player joined by -,
     * and the winner's name if there is one. Uses the legs variant of the string if the settings ask for it.
     *
     * @param leg - the leg to get the players from
     * @return - the created String.
     */
    public static String formatGameStats(final Leg leg, final Context context) {
        final boolean showLegs = leg.getRules().isLegsMode();

        // Both flags come from isLegsMode, so they always agree.
        boolean showLegsInRounds = leg.getRules().isLegsMode();

        String legOutcome = "";
        // Scores are joined with a dash only between players. Example: three players with 2, 1 and
        // 0 give "2-1-0". getPlayers() must hold an entry for each index up to getPlayerCount().
        for(int i = 0; i < leg.getPlayerCount(); i++){
            if(showLegsInRounds) legOutcome += GameRules.countPlayerLegs(leg.getPlayers().get(i), leg);
            else legOutcome += GameRules.countPlayerWins(leg.getPlayers().get(i), leg);
            if(i < leg.getPlayerCount()-1) legOutcome+= "-";
        }
        String particOutcome;
        if(leg.hasWinner()){
            String playerName = leg.getWinner().getName();
            if(showLegs){
                particOutcome = context.getString(R.string.gameStats_header_finished_legs, playerName, legOutcome);
            } else {
                particOutcome = context.getString(R.string.gameStats_header_finished, playerName, legOutcome);
            }
        } else {
            if(showLegs){
                particOutcome = context.getString(R.string.gameStats_header_unfinished_legs, legOutcome);
            } else {
                particOutcome = context.getString(R.string.gameStats_header_unfinished, legOutcome);
            }
        }

        return particOutcome;
    }

    /**
     * Checks whether the screen is at least 750dp wide
     * @param activity - the activity to get the width from. Must not be null!
     * @return true if tablet, false otherwise
     */
    public static boolean isTablet(final Activity activity) {
        // Inclusive at 750 dp. Example: 1080 px at 480 dpi is 360 dp, so this is neither tablet
        // nor large screen.
        return pxToDp(getScreenWidth(activity), activity) >= 750;
    }

    /**
     * Checks whether the screen is wider than 599dp
     * @param activity - the activity to get the width from. Must not be null!
     * @return true if large screen, false otherwise
     */
    public static boolean isLargeScreen(final Activity activity) {
        // Strictly above 599 dp. Fractional widths such as 599.5 dp count as large.
        return pxToDp(getScreenWidth(activity), activity) > 599;
    }

    /**
     * Gets the screen width in pixels from an activity, using display.getSize()
     * @param activity - the activity to get the Display object from and then get the width
     * @return the width of the screen in pixels
     */
    public static int getScreenWidth(final Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        return screenWidth;
    }

    /**
     * Gets the screen height in pixels from an activity, using display.getSize()
     * @param activity - the activity to get the Display object from and then get the height
     * @return the height of the screen in pixels
     */
    public static int getScreenHeight(final Activity activity) {
        Display display =  activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenHeight = size.y;
        return screenHeight;
    }

    /**
     * Finds the player object for the DartBot player
     * @param realm - the realm to query, must NOT be null
     * @return - the player with bot = true
     */
    public static GameVariant findBotPlayer(final Realm realm){
        return realm.where(GameVariant.class).equalTo("bot", true).findFirst();
    }

    /**
     * Creates a gson object that skips fields declared in RealmObject.
     */
    public static Gson createGson(){
        return new GsonBuilder().setExclusionStrategies(
                new ExclusionStrategy() {

                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        // Skips only fields declared on RealmObject itself. Fields declared in subclasses
                        // of RealmObject are still serialized.
                        return f.getDeclaringClass().equals(RealmObject.class);
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        // No class is excluded as a whole.
                        return false;
                    }

                }).create();
    }

    /**
     * Converts the first letter of a String to a captial letter
     */
    public static String capitalize(final String s){
        // null and "" are returned unchanged. toUpperCase uses the default locale, so for example
        // "i" becomes "İ" under a Turkish locale.
        if(s == null || s.length() == 0){
            return s;
        } else {
            String first = s.substring(0,1).toUpperCase();
            String rest = s.substring(1);
            return first + rest;
        }
    }

    /**
     * Example: {true, false, true} gives 2. A null array throws.
     */
    public static int countTrue(boolean[] flags){
        int count = 0;
        for(int i = 0; i < flags.length; i++){
            if(flags[i]){
                count++;
            }
        }
        return count;
    }

    /**
     * Restores the toasts saved under "toastList", or creates an empty ToastManager if there are none.
     */
    public static ToastManager restoreToasts(Context context, Bundle savedInstanceState){
        if(savedInstanceState != null){
            ArrayList<Style> alist = savedInstanceState.getParcelableArrayList("toastList");

            // State saved without "toastList" gives an empty manager, the same as having no state
            // at all.
            if(alist == null) return new ToastManager(context);

            LinkedList<SuperActivityToast> toastQueue = new LinkedList<>();
            for(Style p  : alist){
                SuperActivityToast toast;
                // ToastState entries become StyledToast, all others a plain SuperActivityToast.
                // addLast keeps the saved order.
                if(p instanceof ToastState){
                    toast = new StyledToast(context, (ToastState) p);
                } else {
                    toast = new SuperActivityToast(context, p);
                }
                toastQueue.addLast(toast);
            }

            ToastManager toastManager = new ToastManager(context, toastQueue);

            return toastManager;
        } else {
            return new ToastManager(context);
        }
    }

    /** The counts that animateCount has running, by the view that shows them. */
    private static final Map<TextView, ValueAnimator> runningCounts = new WeakHashMap<>();

    /**
     * Counts the number shown in view from one value to another; if an animation is
     * already running, it is cancelled and counting starts from the number shown.
     */
    public static void animateCount(int from, int to, TextView view){
        ValueAnimator running = runningCounts.remove(view);
        // Nothing to do when no animation is running and the target is already shown.
        if(running == null && view.getText().equals(Integer.toString(to))){
            return;
        }

        if(running != null){
            // Without its listeners the cancelled count stops on the number shown.
            running.removeAllListeners();
            running.cancel();
            view.clearAnimation();
            // The count continues from the number shown, so the text must parse as an int, or a
            // NumberFormatException is thrown.
            from = Integer.parseInt(view.getText().toString());
        }

        int diff = from-to;
        if(diff < 0){
            diff = diff*-1;
        }
        // Takes 180 ms plus 4 ms per step of difference. Example: 10 to 50 takes 180 + 160 = 340
        // ms.
        diff = 180 + 4*diff;
        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
        valueAnimator.setDuration(diff);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setText(animation.getAnimatedValue().toString());
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                runningCounts.remove(view);
                // Both end and cancel set the target, so the view always finishes on to.
                view.setText(Integer.toString(to));
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                view.setText(Integer.toString(to));
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        runningCounts.put(view, valueAnimator);
        valueAnimator.start();

    }
}
