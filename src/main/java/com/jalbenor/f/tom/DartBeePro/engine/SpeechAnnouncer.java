/*
 * Collects spoken game messages (scores, bare numbers, set and leg wins, busts and checkout
 * advice) in a queue and speaks them as one joined utterance through Android TextToSpeech. The
 * constructor creates the engine only when some kind of announcing is switched on. onInit then
 * runs when the engine is bound, sets pitch, rate and language, and marks the announcer ready. The
 * announce methods only append to the queue, each filtered by its own flags, and speakQueued must
 * be called afterwards to speak. Until the engine is ready, speakQueued leaves the queue
 * untouched, while stopSpeaking discards anything pending.
 */
package com.jalbenor.f.tom.DartBeePro.engine;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import com.jalbenor.f.tom.DartBeePro.checkout.Dart;
import com.jalbenor.f.tom.DartBeePro.checkout.DartCombo;
import com.jalbenor.f.tom.DartsBee.R;

import java.util.Deque;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Queues game announcements and speaks them via text-to-speech.
 */
public final class SpeechAnnouncer implements TextToSpeech.OnInitListener {

    private final Context context;
    private final boolean verbose;
    private final boolean announceScores;
    private final boolean announceEvents;
    /**
     * 0 turns score announcements off, 1 limits them to scores up to 180, and any other value
     * announces every score.
     */
    private final int announceMode;
    private final float speechRate;
    private final float pitch;

    public TextToSpeech tts;
    /**
     * Gates only the checkout advice in announceCheckout.
     */
    public final boolean enabled;
    /**
     * Becomes true only when onInit reports SUCCESS; speakQueued and stopSpeaking do not touch the
     * engine before that.
     */
    private boolean ready;

    /**
     * Pending messages in the order they were announced; speakQueued joins and drains them.
     */
    private Deque<String> queue = new LinkedList<>();

    public SpeechAnnouncer(Context context, boolean verbose, boolean announceScores,
                           boolean announceEvents, int announceMode, boolean enabled,
                           float speechRate, float pitch) {
        this.verbose = verbose;
        this.announceScores = announceScores;
        this.announceEvents = announceEvents;
        this.announceMode = announceMode;
        this.context = context;
        this.speechRate = speechRate;
        this.pitch = pitch;
        this.enabled = enabled;

        // When all four switches are off, tts stays null; speakQueued, stopSpeaking and isEnglish
        // check for that.
        if (announceEvents || announceScores || announceMode != 0 || enabled) {
            tts = new TextToSpeech(context, this);
        }
    }

    @Override
    public final void onInit(int status) {
        // Any status other than SUCCESS leaves ready false, so queued messages are never spoken by
        // this instance.
        if (status == TextToSpeech.SUCCESS) {
            ready = true;

            // These are the same mappings as pitchFor and speechRateFor; for example, a pitch pref
            // of 0.5 gives 1.0 and a rate pref of 0.25 gives 1.0.
            tts.setPitch(pitch + 0.5f);
            tts.setSpeechRate((speechRate * 3) + 0.25f);

            boolean languageSupported = false;

            Locale currentLocale = Locale.getDefault();
            if (currentLocale != null) {
                String lang3 = currentLocale.getISO3Language();
                // The device language is considered only if its ISO 639-2 code is in this list,
                // which accepts both the bibliographic and terminology codes where they differ.
                languageSupported = lang3.equals("nld") || lang3.equals("dut") ||
                        lang3.equals("ita") || lang3.equals("eng") || lang3.equals("deu") ||
                        lang3.equals("ger") || lang3.equals("fre") || lang3.equals("fra") ||
                        lang3.equals("pol");
            }

            if (languageSupported) {
                int result = tts.isLanguageAvailable(currentLocale);
                if (result == TextToSpeech.LANG_COUNTRY_AVAILABLE ||
                        result == TextToSpeech.LANG_AVAILABLE ||
                        result == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
                    // In verbose mode the device language is skipped even when the engine supports
                    // it, so speech falls through to English without the warning toasts.
                    if (!verbose) {
                        tts.setLanguage(currentLocale);
                        return;
                    }
                }
            }

            // Language not supported or verbose mode
            tts.setLanguage(Locale.ENGLISH);

            // Four toasts explain the switch to English and name the device language that could
            // not be used.
            if (!verbose) {
                Toast.makeText(context, R.string.tts_error_language_unsupported_1, Toast.LENGTH_LONG).show();
                Toast.makeText(context, context.getString(R.string.tts_error_language_unsupported_2, currentLocale.getDisplayLanguage()), Toast.LENGTH_LONG).show();
                Toast.makeText(context, R.string.tts_error_language_unsupported_3, Toast.LENGTH_LONG).show();
                Toast.makeText(context, R.string.tts_error_language_unsupported_4, Toast.LENGTH_LONG).show();
            }
        } else {
            ready = false;
            Toast.makeText(context, R.string.Error_TTS_unavailable_1, Toast.LENGTH_LONG).show();
            Toast.makeText(context, R.string.Error_TTS_unavailable_2, Toast.LENGTH_SHORT).show();
            Toast.makeText(context, R.string.Error_TTS_unavailable_3, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Announce a score to be spoken.
     * @param name Player name
     * @param score Score
     * @param scoreType Type of the score entry
     */
    public final void announceScore(String name, int score, int scoreType) {
        // Don't announce if mode is 0 (off)
        if (announceMode == 0) {
            return;
        }

        // When mode is 1, only announce scores up to 180
        if (announceMode == 1 && score > 180) {
            return;
        }

        // Score types 4 and 5 are not announced when events are announced
        if (scoreType == 4 && announceEvents) {
            return;
        }

        if (scoreType == 5 && announceEvents) {
            return;
        }

        // If the engine currently speaks English, the untranslated template is used; otherwise the
        // localized one is used. It is filled with the player name and the score as text.
        int textRes = isEnglish() ?
                R.string.main_requireAnnouncent_untranslated : R.string.main_requireAnnouncent;
        String message = context.getString(textRes, name, Integer.toString(score));
        queue.addLast(message);
    }

    /**
     * Announce a number to be spoken.
     * @param number Number to announce
     * @param scoreType Type of the score entry
     */
    public final void announceNumber(int number, int scoreType) {
        // Return if not announcing any scores
        if (!announceScores) {
            return;
        }

        // Score type 8 is never spoken as a number.
        if (scoreType == 8) {
            return;
        }

        // Score type 3 is not announced when events are announced
        if (scoreType == 3 && announceEvents) {
            return;
        }

        // Only the digits are queued, for example 60 becomes "60".
        queue.addLast(Integer.toString(number));
    }

    /**
     * Announce that a set was won.
     */
    public final void announceSetWon(String winnerName, String legsPlayer1, String legsPlayer2) {
        // Set, leg and bust announcements depend only on announceEvents.
        if (!announceEvents) {
            return;
        }
        int textRes = isEnglish() ?
                R.string.main_toast_wonset_untranslated : R.string.main_toast_wonset;
        String message = context.getString(textRes, winnerName, legsPlayer1, legsPlayer2);
        queue.addLast(message);
    }

    /**
     * Announce that a leg was won.
     */
    public final void announceLegWon(String winnerName, String legsPlayer1, String legsPlayer2) {
        if (!announceEvents) {
            return;
        }
        int textRes = isEnglish() ?
                R.string.main_toast_wonleg_untranslated : R.string.main_toast_wonleg;
        String message = context.getString(textRes, winnerName, legsPlayer1, legsPlayer2);
        queue.addLast(message);
    }

    /**
     * Announce a bust.
     */
    public final void announceBust(String playerName) {
        if (!announceEvents) {
            return;
        }
        int textRes = isEnglish() ?
                R.string.main_toast_bust_untranslated : R.string.main_toast_bust;
        String message = context.getString(textRes, playerName);
        queue.addLast(message);
    }

    /**
     * Announce a checkout recommendation.
     */
    public final void announceCheckout(DartCombo checkout, int dartsUsed) {
        // Advice is queued only before the first dart of a turn (dartsUsed 0), only when enabled,
        // and only when a combo exists.
        if (!enabled || dartsUsed != 0 || checkout == null) {
            return;
        }

        int multiArrayRes = isEnglish() ?
                R.array.multipliers_untranslated : R.array.multipliers;
        String[] notations = context.getResources().getStringArray(multiArrayRes);

        int headerRes = isEnglish() ?
                R.string.main_speak_recom_advice_untranslated : R.string.main_speak_recom_advice;
        String message = context.getString(headerRes);

        for (Dart dart : checkout.getDarts()) {
            // The multiplier picks its word by position (multiplier 1 selects entry 0), so a dart
            // with multiplier 3 on 20 appends the third notation plus " 20, ". Every dart,
            // including the last, ends with a comma and a space.
            message += notations[dart.getMultiplier() - 1] + " " + dart.getValue() + ", ";
        }
        queue.addLast(message);
    }

    /**
     * Speak all queued announcements.
     */
    public final void speakQueued() {
        // With no engine, no messages or no ready engine, it returns and keeps the queue for a
        // later call.
        if (tts == null || queue.isEmpty() || !ready) {
            return;
        }

        // Cuts off whatever is still being spoken before the new text starts.
        tts.stop();

        // Joins the messages with ". ", so a queue of "A", "B", "C" is spoken as "A. B. C".
        // QUEUE_FLUSH then replaces anything the engine still held.
        String message = queue.poll();
        while (!queue.isEmpty()) {
            message = message + ". " + queue.poll();
        }
        tts.speak(message, TextToSpeech.QUEUE_FLUSH, null);
        queue.clear();
    }

    /**
     * Stop speaking and clear the queue.
     */
    public final void stopSpeaking() {
        // The engine is stopped only when it is ready, but the queue is cleared in every case.
        if (tts != null && ready) {
            tts.stop();
        }
        queue.clear();
    }

    private boolean isEnglish() {
        // Checks the engine's current language, not the device locale. It is false when there is
        // no engine or no language is set.
        return tts != null && tts.getLanguage() != null &&
                tts.getLanguage().getISO3Language().equals("eng");
    }

    /**
     * Calculate speech rate from pref value.
     */
    public static float speechRateFor(float prefValue) {
        // Maps a pref of 0 to 0.25 and a pref of 1 to 3.25.
        return (prefValue * 3) + 0.25f;
    }

    /**
     * Calculate pitch from pref value.
     */
    public static float pitchFor(float prefValue) {
        // A pref of 0.5 gives the default pitch of 1.0.
        return prefValue + 0.5f;
    }
}
