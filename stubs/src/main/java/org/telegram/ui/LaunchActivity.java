// Stand-in for the host's main activity: it opens the screen named in the intent ("fragment",
// a class name, with an optional "args" Bundle) in an ActionBarLayout.
package org.telegram.ui;

import android.app.Activity;
import android.os.Bundle;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.ui.ActionBar.ActionBarLayout;
import org.telegram.ui.ActionBar.BaseFragment;

public class LaunchActivity extends Activity {

    public static final String EXTRA_FRAGMENT = "fragment";
    public static final String EXTRA_ARGS = "args";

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
        if (name != null) {
            actionBarLayout.presentFragment(createFragment(name, getIntent().getBundleExtra(EXTRA_ARGS)));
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
}
