// Stand-in for material-intro (com.heinrichreimersoftware.materialintro): a small working replacement, see README.
package com.heinrichreimersoftware.materialintro.app;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.heinrichreimersoftware.materialintro.slide.Slide;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of slides with Back, Next and, on the last slide, Done. Subclasses add their slides in
 * onCreate after super.onCreate; the first one is shown once onCreate has run.
 */
public class IntroActivity extends AppCompatActivity {
    private static final int SLIDE_CONTAINER_ID = 0x00A1F001;
    private static final String TAG_PREFIX = "introSlide";
    private static final String KEY_POSITION = "introPosition";

    private final List<Slide> slides = new ArrayList<>();
    private final List<OnNavigationBlockedListener> blockedListeners = new ArrayList<>();
    private NavigationPolicy navigationPolicy;
    private boolean fullscreen;
    private int position;
    private boolean shown;
    private LinearLayout root;
    private Button backButton;
    private Button nextButton;

    /** Lets the slides draw behind the system bars; call before super.onCreate. */
    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (fullscreen) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt(KEY_POSITION);
        }

        // Slides sit in a plain container with no swiping and no page indicator, unlike the
        // library's pager; only the buttons and the back key move between them.
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout container = new FrameLayout(this);
        container.setId(SLIDE_CONTAINER_ID);
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        backButton = new Button(this, null, android.R.attr.borderlessButtonStyle);
        backButton.setText("Back");
        backButton.setOnClickListener(v -> previousSlide());
        nextButton = new Button(this, null, android.R.attr.borderlessButtonStyle);
        nextButton.setOnClickListener(v -> {
            if (position == slides.size() - 1) {
                if (canGoForward(position, true)) {
                    setResult(RESULT_OK);
                    finish();
                }
            } else {
                nextSlide();
            }
        });
        bar.addView(backButton);
        bar.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(nextButton);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!slides.isEmpty()) {
            showSlide(Math.min(position, slides.size() - 1));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_POSITION, position);
    }

    public boolean addSlide(Slide slide) {
        // A slide made anew by the subclass gets back its fragment that the system restored.
        Fragment restored = getSupportFragmentManager().findFragmentByTag(TAG_PREFIX + slides.size());
        if (restored != null) slide.setFragment(restored);
        boolean added = slides.add(slide);
        if (shown) updateNavigation();
        return added;
    }

    public Slide getSlide(int position) {
        return slides.get(position);
    }

    public void setNavigationPolicy(NavigationPolicy navigationPolicy) {
        this.navigationPolicy = navigationPolicy;
    }

    public void addOnNavigationBlockedListener(OnNavigationBlockedListener listener) {
        blockedListeners.add(listener);
    }

    /** Goes to the next slide, unless the current one or the policy holds the user here. */
    public void nextSlide() {
        if (position + 1 < slides.size() && canGoForward(position, true)) {
            showSlide(position + 1);
        }
    }

    public void previousSlide() {
        if (position <= 0) return;
        boolean allowed = (navigationPolicy == null || navigationPolicy.canGoBackward(position))
                && slides.get(position).canGoBackward();
        if (allowed) {
            showSlide(position - 1);
        } else {
            notifyBlocked(OnNavigationBlockedListener.DIRECTION_BACKWARD);
        }
    }

    @Override
    public void onBackPressed() {
        if (position > 0) {
            previousSlide();
        } else {
            super.onBackPressed();
        }
    }

    private boolean canGoForward(int position, boolean notify) {
        boolean allowed = (navigationPolicy == null || navigationPolicy.canGoForward(position))
                && slides.get(position).canGoForward();
        if (!allowed && notify) notifyBlocked(OnNavigationBlockedListener.DIRECTION_FORWARD);
        return allowed;
    }

    private void notifyBlocked(int direction) {
        for (OnNavigationBlockedListener listener : new ArrayList<>(blockedListeners)) {
            listener.onNavigationBlocked(position, direction);
        }
    }

    /**
     * Slides change at once by showing and hiding fragments, with no page animation or colour fade
     * between slides as the library gives.
     */
    private void showSlide(int newPosition) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        for (int i = 0; i < slides.size(); i++) {
            Fragment fragment = slides.get(i).getFragment();
            if (i == newPosition) {
                if (fragment.isAdded()) tx.show(fragment);
                else tx.add(SLIDE_CONTAINER_ID, fragment, TAG_PREFIX + i);
            } else if (fragment.isAdded()) {
                tx.hide(fragment);
            }
        }
        tx.commitNow();
        position = newPosition;
        shown = true;
        updateNavigation();
    }

    /** Shows the current slide's colours and which buttons apply. */
    void updateNavigation() {
        if (!shown) return;
        Slide slide = slides.get(position);
        root.setBackgroundColor(ContextCompat.getColor(this, slide.getBackground()));
        if (slide.getBackgroundDark() != 0) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, slide.getBackgroundDark()));
        }
        backButton.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
        nextButton.setText(position == slides.size() - 1 ? "Done" : "Next");
        nextButton.setAlpha(canGoForward(position, false) ? 1f : 0.5f);
    }
}
