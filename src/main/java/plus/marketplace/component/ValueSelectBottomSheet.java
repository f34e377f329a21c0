/*
 * Shows a list of labels in a BottomSheet and reports the tapped one. Each entry of values is a
 * pair whose index 0 is the raw key and index 1 the label shown. The tap's index maps back into
 * that same list to build the TagText sent to the delegate.
 */
package plus.marketplace.component;

import android.content.Context;

import java.util.ArrayList;

import org.telegram.ui.ActionBar.BottomSheet;

/** A sheet of values ({raw value, label}); the tapped one goes to the delegate as a TagText (callers ask for one, multiple false). */
public class ValueSelectBottomSheet {

    public interface ProductTagValueDelegate {
        void didProductTagSelected(ArrayList<TagTextLayout.TagText> payload);
    }

    public static BottomSheet createShareAlert(Context context, ArrayList<String[]> values, boolean multiple, ProductTagValueDelegate delegate) {
        CharSequence[] labels = new CharSequence[values.size()];
        for (int i = 0; i < values.size(); i++) {
            // Labels keep the order of values, so the tapped index points at the matching pair.
            labels[i] = values.get(i)[1];
        }
        BottomSheet.Builder builder = new BottomSheet.Builder(context);
        builder.setItems(labels, null, (dialog, which) -> {
            TagTextLayout.TagText tag = new TagTextLayout.TagText();
            tag.key = values.get(which)[0];
            tag.value = values.get(which)[1];
            // The delegate always receives a list with exactly one entry.
            ArrayList<TagTextLayout.TagText> payload = new ArrayList<>();
            payload.add(tag);
            delegate.didProductTagSelected(payload);
        });
        return builder.create();
    }
}
