// Stand-in for the host's StarParticlesView: the animated stars are not drawn, the view is empty.
package org.telegram.ui.Components.Premium;

import android.content.Context;
import android.view.View;

public class StarParticlesView extends View {

    public StarParticlesView(Context context) {
        super(context);
    }
}
