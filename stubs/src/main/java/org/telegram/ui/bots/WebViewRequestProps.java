// Stand-in for the host's WebViewRequestProps: what a mini app web view is opened with.
package org.telegram.ui.bots;

import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public class WebViewRequestProps {

    public int currentAccount;
    public long peerId;
    public long botId;
    public String buttonText;
    public String buttonUrl;
    public int type;
    public String startParam;

    public static WebViewRequestProps of(int currentAccount, long peerId, long botId, String buttonText, String buttonUrl, int type, int replyToMsgId, long monoforumTopicId, boolean silent, TLObject app, boolean allowWrite, String startParam, TLRPC.User botUser, int flags, boolean compact, boolean fullscreen) {
        // Drops every argument without a field here, such as replyToMsgId, app and fullscreen; the
        // host keeps them all.
        WebViewRequestProps props = new WebViewRequestProps();
        props.currentAccount = currentAccount;
        props.peerId = peerId;
        props.botId = botId;
        props.buttonText = buttonText;
        props.buttonUrl = buttonUrl;
        props.type = type;
        props.startParam = startParam;
        return props;
    }
}
