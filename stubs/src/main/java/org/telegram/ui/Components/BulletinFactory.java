// Stand-in for the host's BulletinFactory: a bulletin shows its text as a toast (the host slides
// in a bar with the animation named by its raw resource).
package org.telegram.ui.Components;

import android.content.Context;
import android.widget.Toast;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.ui.ActionBar.BaseFragment;

public class BulletinFactory {

    public static class Bulletin {

        private final Context context;
        private final CharSequence text;

        Bulletin(Context context, CharSequence text) {
            this.context = context;
            this.text = text;
        }

        public Bulletin show() {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            return this;
        }
    }

    private final Context context;

    private BulletinFactory(Context context) {
        this.context = context != null ? context : ApplicationLoader.applicationContext;
    }

    public static BulletinFactory of(BaseFragment fragment) {
        return new BulletinFactory(fragment.getParentActivity());
    }

    public Bulletin createSimpleBulletin(int iconRawId, CharSequence text) {
        return new Bulletin(context, text);
    }
}
