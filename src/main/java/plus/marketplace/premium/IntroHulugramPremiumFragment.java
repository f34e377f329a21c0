/*
 * Premium fragment that starts in pre-login mode through setPreLoginMode.
 */
package plus.marketplace.premium;

public class IntroHulugramPremiumFragment extends HulugramPremiumFragment {

    public IntroHulugramPremiumFragment() {
        setPreLoginMode();
    }
}
