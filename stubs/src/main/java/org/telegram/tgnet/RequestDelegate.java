// Stand-in for the host's RequestDelegate: the answer to a request to the host's servers.
package org.telegram.tgnet;

public interface RequestDelegate {
    void run(TLObject response, TLRPC.TL_error error);
}
