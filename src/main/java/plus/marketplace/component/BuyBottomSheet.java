package plus.marketplace.component;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.List;

import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;

import plus.net.ServicesModel;

/** A withdrawal of the balance to one of the payment providers. */
public class BuyBottomSheet extends BottomSheet {

    public interface WithDrawBottomSheetDelegate {
        void withdrawMade();
    }

    private final BaseFragment fragment;
    private final List<ServicesModel.PaymentProvider> providers;
    private WithDrawBottomSheetDelegate delegate;

    public BuyBottomSheet(BaseFragment fragment, String amount, List<ServicesModel.PaymentProvider> providers) {
        super(fragment.getParentActivity());
        this.fragment = fragment;
        this.providers = providers;
        Context context = fragment.getParentActivity();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Theme.getColor(Theme.key_dialogBackground));
        setContentView(layout);
    }

    public void setWithDrawBottomSheetDelegate(WithDrawBottomSheetDelegate delegate) {
        this.delegate = delegate;
    }
}
