// Stand-in for the host's main activity: it opens the screen named in the intent ("fragment",
// a class name, with an optional "args" Bundle) in an ActionBarLayout, and opens the top screen
// again, with its saved state, when the activity is recreated.
package org.telegram.ui;

import android.app.Activity;
import android.os.Bundle;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.ui.ActionBar.ActionBarLayout;
import org.telegram.ui.ActionBar.BaseFragment;

public class LaunchActivity extends Activity {

    public static final String EXTRA_FRAGMENT = "fragment";
    public static final String EXTRA_ARGS = "args";
    public static final String EXTRA_STATE = "state";

    public ActionBarLayout actionBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ApplicationLoader.applicationContext == null) {
            ApplicationLoader.applicationContext = getApplicationContext();
        }
        actionBarLayout = new ActionBarLayout(this);
        setContentView(actionBarLayout);
        String name = getIntent().getStringExtra(EXTRA_FRAGMENT);
        Bundle args = getIntent().getBundleExtra(EXTRA_ARGS);
        if (savedInstanceState != null && savedInstanceState.getString(EXTRA_FRAGMENT) != null) {
            name = savedInstanceState.getString(EXTRA_FRAGMENT);
            args = savedInstanceState.getBundle(EXTRA_ARGS);
        }
        if (name != null) {
            BaseFragment fragment = createFragment(name, args);
            if (savedInstanceState != null && savedInstanceState.getBundle(EXTRA_STATE) != null) {
                fragment.restoreSelfArgs(savedInstanceState.getBundle(EXTRA_STATE));
            }
            actionBarLayout.presentFragment(fragment);
        }
    }

    /** The top screen is kept, with what its saveSelfArgs stores, and made again on recreation. */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        BaseFragment last = actionBarLayout.getLastFragment();
        if (last != null) {
            Bundle state = new Bundle();
            last.saveSelfArgs(state);
            outState.putString(EXTRA_FRAGMENT, last.getClass().getName());
            outState.putBundle(EXTRA_ARGS, last.getArguments());
            outState.putBundle(EXTRA_STATE, state);
        }
    }

    static BaseFragment createFragment(String name, Bundle args) {
        try {
            Class<?> cls = Class.forName(name);
            if (args != null) {
                try {
                    return (BaseFragment) cls.getConstructor(Bundle.class).newInstance(args);
                } catch (NoSuchMethodException ignore) {
                }
            }
            try {
                return (BaseFragment) cls.getConstructor().newInstance();
            } catch (NoSuchMethodException e) {
                // A screen made only with arguments, opened without any (e.g. new AirTimeFragment(null)).
                return (BaseFragment) cls.getConstructor(Bundle.class).newInstance((Bundle) null);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot open " + name, e);
        }
    }

    @Override
    public void onBackPressed() {
        if (!actionBarLayout.onBackPressed()) {
            finish();
        }
    }

    private org.telegram.ui.Components.FireworksOverlay fireworksOverlay;

    /** Fireworks over the whole window, started by a screen that celebrates. */
    public org.telegram.ui.Components.FireworksOverlay getFireworksOverlay() {
        if (fireworksOverlay == null) {
            fireworksOverlay = new org.telegram.ui.Components.FireworksOverlay(this);
            addContentView(fireworksOverlay, new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return fireworksOverlay;
    }

    /** Results go to the top screen, as the host does. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BaseFragment last = actionBarLayout.getLastFragment();
        if (last != null) {
            last.onActivityResultFragment(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BaseFragment last = actionBarLayout.getLastFragment();
        if (last != null) {
            last.onRequestPermissionsResultFragment(requestCode, permissions, grantResults);
        }
    }
}
