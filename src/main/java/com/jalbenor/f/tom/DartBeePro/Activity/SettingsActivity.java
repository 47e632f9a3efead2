/*
 * Lets the user edit app preferences: display toggles, sound and speech options, a points-left
 * speaking mode, voice pitch and speed, strict cricket and the theme. onCreate loads every value
 * from the default SharedPreferences into the controls, and onPause reads the controls back and
 * writes them all, so the widgets hold the only working copy while the screen is open. The theme
 * choice is also applied at once through AppCompatDelegate. Releasing either voice bar speaks a
 * demo phrase, but only after the TextToSpeech engine created at the end of onCreate has reported
 * success. The int codes for speak-points mode and theme mode are mapped the same way on load and
 * save, and any unknown value throws.
 */
package com.jalbenor.f.tom.DartBeePro.Activity;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;

import com.jalbenor.f.tom.DartBeePro.Activity.base.BaseActivity;
import com.jalbenor.f.tom.DartBeePro.engine.SpeechAnnouncer;
import com.jalbenor.f.tom.DartsBee.R;

import java.util.Locale;

public class SettingsActivity extends BaseActivity {

    /**
     * The engine used only for the pitch and speed demo; it is created at the end of onCreate and
     * shut down in onDestroy.
     */
    TextToSpeech tts;
    /**
     * Set only by the init callback after a successful start with English available; the seek-bar
     * listeners check it before touching tts.
     */
    boolean ttsReady = false;

    @Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);

        enableUpNavigation();

        setContentView(R.layout.activity_settings);

        // Below API 19 the fullscreen switch is greyed out and cannot be changed.
        if (android.os.Build.VERSION.SDK_INT < 19) {
            SwitchCompat fullscreenSwitch = (SwitchCompat) findViewById(R.id.fullscreenSwitch);

            fullscreenSwitch.setChecked(false);
            fullscreenSwitch.setEnabled(false);
        }

        /**
         * Restore the state of the controls.
         */
        final SwitchCompat fullscreenSwitch = (SwitchCompat) findViewById(R.id.fullscreenSwitch);
        SwitchCompat soundSwitch = (SwitchCompat) findViewById(R.id.soundSwitch);
        SwitchCompat animationSwitch = (SwitchCompat) findViewById(R.id.animationSwitch);
        SwitchCompat speakMessagesSwitch = (SwitchCompat) findViewById(R.id.speakMessagesSwitch);
        SwitchCompat speakTotalsSwitch = (SwitchCompat) findViewById(R.id.speakTotalsSwitch);
        SwitchCompat speakTotalsEnglishSwitch = (SwitchCompat) findViewById(R.id.speakTotalsEnglish);
        final SwitchCompat keepScreenOnSwitch = (SwitchCompat) findViewById(R.id.keepScreenOnSwitch);
        SwitchCompat strictCricketSwitch = (SwitchCompat) findViewById(R.id.strictCricketSwitch);
        RadioGroup speakPointsGroup = (RadioGroup) findViewById(R.id.settings_speak_points_radiogroup);
        SwitchCompat speakRecomsSwitch = (SwitchCompat) findViewById(R.id.speakRecomsSwitch);
        RadioGroup themeGroup = (RadioGroup) findViewById(R.id.settings_dark_theme_radiogroup);
        AppCompatSeekBar pitchSeekBar = (AppCompatSeekBar) findViewById(R.id.settings_voice_pitch_bar);
        AppCompatSeekBar rateSeekBar = (AppCompatSeekBar) findViewById(R.id.settings_voice_speed_bar);

        // Each default given here must match what the rest of the app assumes when the key has
        // never been saved, because these keys are only written in onPause.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext());
        boolean sound = preferences.getBoolean("sound", true);
        boolean fullscreen = preferences.getBoolean("fullscreen", false);
        boolean keepScreenOn = preferences.getBoolean("keepScreenOn", true);
        boolean animations = preferences.getBoolean("animations", true);
        boolean speakMessages = preferences.getBoolean("speakMessages", false);
        boolean speakTotals = preferences.getBoolean("speakTotals", false);
        boolean forceEnglishTotals = preferences.getBoolean("forceEnglishTotals", true);
        int speakPoints = preferences.getInt("speakPointsLeftMode", 0);
        boolean speakRecoms = preferences.getBoolean("speakRecoms", false);
        float savedVoiceSpeed = preferences.getFloat("voiceSpeed", .5f);
        float savedVoicePitch = preferences.getFloat("voicePitch", .5f);
        boolean strictCricket = preferences.getBoolean("strictCricket", false);
        int themeMode = preferences.getInt("themeMode", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);

        // Below API 28 the follow-system option is disabled, and a stored follow-system value
        // falls back to mode 1 so that a selectable button is checked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            if (themeMode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                themeMode = 1;

            findViewById(themeModeToRadioId(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM))
                    .setEnabled(false);
        }
        // The stored mode is checked before the listener is attached, so restoring it does not
        // re-apply the theme.
        themeGroup.check(themeModeToRadioId(themeMode));
        themeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The theme applies as soon as a button is chosen; it is persisted separately in
                // onPause.
                AppCompatDelegate.setDefaultNightMode(radioIdToThemeMode(group.getCheckedRadioButtonId()));
            }
        });


        animationSwitch.setChecked(animations);
        fullscreenSwitch.setChecked(fullscreen);
        keepScreenOnSwitch.setChecked(keepScreenOn);
        soundSwitch.setChecked(sound);
        speakMessagesSwitch.setChecked(speakMessages);
        speakTotalsSwitch.setChecked(speakTotals);
        speakTotalsEnglishSwitch.setChecked(forceEnglishTotals);
        int speakPointsOptionID;
        // The stored int maps to a radio button: 0, 1 and 2 stand for never, if close and always.
        // Any other stored value throws here, since onPause only ever writes those three.
        if (speakPoints == 0)
            speakPointsOptionID = R.id.settings_speak_points_option_never;
        else if (speakPoints == 1)
            speakPointsOptionID = R.id.settings_speak_points_option_ifClose;
        else if (speakPoints == 2)
            speakPointsOptionID = R.id.settings_speak_points_option_always;
        else
            throw new IllegalArgumentException("Incorrect mode");
        speakPointsGroup.check(speakPointsOptionID);
        speakRecomsSwitch.setChecked(speakRecoms);
        strictCricketSwitch.setChecked(strictCricket);
        // The bars work in hundredths: a stored 0.5 becomes progress 50, the reverse of the
        // division in onPause and applyVoiceSettings.
        pitchSeekBar.setProgress(Math.round((savedVoicePitch * 100)));
        rateSeekBar.setProgress(Math.round(savedVoiceSpeed * 100));

        pitchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The demo only plays once the engine is ready. Before that, moving a bar just
                // changes the stored value.
                if (ttsReady) {
                    applyVoiceSettings();
                    // Stopping first and flushing the queue means only the latest setting is
                    // heard, even if the bar is moved again mid-phrase.
                    tts.stop();
                    tts.speak(getString(R.string.settings_voice_announcer_demo),
                            TextToSpeech.QUEUE_FLUSH, null);
                }
            }
        });
        rateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (ttsReady) {
                    applyVoiceSettings();
                    tts.stop();
                    tts.speak(getString(R.string.settings_voice_announcer_demo),
                            TextToSpeech.QUEUE_FLUSH, null);
                }
            }
        });

        final SettingsActivity settings = this;
        // Initialisation finishes through the callback below, so ttsReady stays false until it
        // reports back.
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Either failure path shows a toast and leaves ttsReady false, so the voice demos
                // stay silent.
                if (tts == null || status != TextToSpeech.SUCCESS) {
                    Toast.makeText(settings, R.string.Error_TTS_unavailable_1, Toast.LENGTH_LONG).show();
                    Toast.makeText(settings, R.string.Error_TTS_unavailable_2, Toast.LENGTH_LONG).show();
                } else if (tts.setLanguage(Locale.ENGLISH) < TextToSpeech.LANG_AVAILABLE) {
                    Toast.makeText(settings, R.string.Error_TTS_locale, Toast.LENGTH_LONG).show();
                } else {
                    // Mark the engine ready and apply the current bar positions, so the first demo
                    // matches the bars. English is already set by the check above.
                    ttsReady = true;

                    applyVoiceSettings();
                }
            }
        });
    }

    /**
     * Turns the current bar positions into 0..1 fractions, for example progress 75 gives 0.75,
     * then passes them through SpeechAnnouncer to get the rate and pitch for tts. It dereferences
     * tts, so it is only called once ttsReady is true.
     */
    final void applyVoiceSettings() {
        AppCompatSeekBar pitchBar = (AppCompatSeekBar) findViewById(R.id.settings_voice_pitch_bar);
        AppCompatSeekBar speedBar = (AppCompatSeekBar) findViewById(R.id.settings_voice_speed_bar);
        float pitch = pitchBar.getProgress() / 100.0f;
        float rate = speedBar.getProgress() / 100.0f;

        tts.setSpeechRate(SpeechAnnouncer.speechRateFor(rate));
        tts.setPitch(SpeechAnnouncer.pitchFor(pitch));
    }

    /**
     * The inverse of radioIdToThemeMode; any mode other than dark, light or follow-system throws.
     */
    private static int themeModeToRadioId(int themeMode) {
        if (themeMode == AppCompatDelegate.MODE_NIGHT_YES)
            return R.id.settings_dark_theme_option_dark;
        else if (themeMode == AppCompatDelegate.MODE_NIGHT_NO)
            return R.id.settings_dark_theme_option_light;
        else if (themeMode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            return R.id.settings_dark_theme_option_auto;
        else
            throw new IllegalArgumentException("Unknown themeMode");
    }

    /**
     * Store the state of the checkboxes into preferences
     */
    @Override
    public void onPause() {
        // All settings are written here rather than on each change, so leaving the screen in any
        // way that pauses it saves them.
        super.onPause();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();

        SwitchCompat fullscreenSwitch = (SwitchCompat) findViewById(R.id.fullscreenSwitch);
        SwitchCompat soundSwitch = (SwitchCompat) findViewById(R.id.soundSwitch);
        SwitchCompat animationSwitch = (SwitchCompat) findViewById(R.id.animationSwitch);
        SwitchCompat speakMessagesSwitch = (SwitchCompat) findViewById(R.id.speakMessagesSwitch);
        SwitchCompat speakTotalsSwitch = (SwitchCompat) findViewById(R.id.speakTotalsSwitch);
        SwitchCompat speakTotalsEnglishSwitch = (SwitchCompat) findViewById(R.id.speakTotalsEnglish);
        SwitchCompat keepScreenOnSwitch = (SwitchCompat) findViewById(R.id.keepScreenOnSwitch);
        RadioGroup speakPointsGroup = (RadioGroup) findViewById(R.id.settings_speak_points_radiogroup);
        SwitchCompat speakRecomsSwitch = (SwitchCompat) findViewById(R.id.speakRecomsSwitch);
        AppCompatSeekBar pitchSeekBar = (AppCompatSeekBar) findViewById(R.id.settings_voice_pitch_bar);
        AppCompatSeekBar rateSeekBar = (AppCompatSeekBar) findViewById(R.id.settings_voice_speed_bar);
        RadioGroup themeGroup = (RadioGroup) findViewById(R.id.settings_dark_theme_radiogroup);
        SwitchCompat strictCricketSwitch = (SwitchCompat) findViewById(R.id.strictCricketSwitch);

        boolean sound = soundSwitch.isChecked();
        boolean fullscreen = fullscreenSwitch.isChecked();
        boolean keepScreenOn = keepScreenOnSwitch.isChecked();
        boolean animations = animationSwitch.isChecked();
        boolean speakMessages = speakMessagesSwitch.isChecked();
        boolean speakTotals = speakTotalsSwitch.isChecked();
        boolean forceEnglishTotals = speakTotalsEnglishSwitch.isChecked();
        boolean speakRecoms = speakRecomsSwitch.isChecked();
        int speakPointsMode;
        // getCheckedRadioButtonId returns -1 when nothing is checked, and that falls into the
        // throwing branch.
        final int checkedButtonId = speakPointsGroup.getCheckedRadioButtonId();
        if (checkedButtonId == R.id.settings_speak_points_option_never)
            speakPointsMode = 0;
        else if (checkedButtonId == R.id.settings_speak_points_option_ifClose)
            speakPointsMode = 1;
        else if (checkedButtonId == R.id.settings_speak_points_option_always)
            speakPointsMode = 2;
        else
            throw new IllegalArgumentException("Incorrect id");
        // Progress is stored as a fraction, so 50 is saved as 0.5f, the same scale onCreate
        // multiplies back by 100.
        float pitch = pitchSeekBar.getProgress() / 100.0f;
        float rate = rateSeekBar.getProgress() / 100.0f;
        int themeMode = radioIdToThemeMode(themeGroup.getCheckedRadioButtonId());
        boolean strictCricket = strictCricketSwitch.isChecked();

        editor.putBoolean("fullscreen", fullscreen);
        editor.putBoolean("keepScreenOn", keepScreenOn);
        editor.putBoolean("sound", sound);
        editor.putBoolean("animations", animations);
        editor.putBoolean("speakMessages", speakMessages);
        editor.putBoolean("speakTotals", speakTotals);
        editor.putBoolean("forceEnglishTotals", forceEnglishTotals);
        editor.putInt("speakPointsLeftMode", speakPointsMode);
        editor.putFloat("voiceSpeed", rate);
        editor.putFloat("voicePitch", pitch);
        editor.putBoolean("speakRecoms", speakRecoms);
        editor.putInt("themeMode", themeMode);
        editor.putBoolean("strictCricket", strictCricket);

        // apply() writes asynchronously and does not report failure.
        editor.apply();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The engine is released here; the null check covers an activity destroyed before tts was
        // assigned.
        if (tts != null) {
            tts.shutdown();
        }
    }

    /**
     * Used both by the theme listener and by onPause; an unknown id, including -1 for no
     * selection, throws.
     */
    static int radioIdToThemeMode(int checkedButtonId) {
        if (checkedButtonId == R.id.settings_dark_theme_option_auto)
            return AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
        else if (checkedButtonId == R.id.settings_dark_theme_option_dark)
            return AppCompatDelegate.MODE_NIGHT_YES;
        else if (checkedButtonId == R.id.settings_dark_theme_option_light)
            return AppCompatDelegate.MODE_NIGHT_NO;
        else
            throw new IllegalArgumentException("incorrect id");
    }
}
