// Stand-in for the host's RequestDelegate: the answer to a server request, or its error.
package org.telegram.tgnet;

public interface RequestDelegate {
    void run(TLObject response, TLRPC.TL_error error);
}
