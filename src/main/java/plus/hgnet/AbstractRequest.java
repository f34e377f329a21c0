/*
 * Base for a request: stores the request type, the auth flag in hasPresser and the response class.
 * Subclasses supply the URL and parse the raw response text; getBody returns null unless
 * overridden.
 */
package plus.hgnet;

import java.util.HashMap;

public abstract class AbstractRequest {

    protected RequestType type;
    public boolean hasPresser;
    protected Class<? extends AbstractResponse> resClas;

    public AbstractRequest(String url, RequestType type, boolean isAuth, Class<? extends AbstractResponse> resClas) {
        this.type = type;
        this.hasPresser = isAuth;
        this.resClas = resClas;
    }

    public HashMap<String, Object> getBody() {
        return null;
    }

    public abstract String getUrl();

    protected abstract Object parse(String response);

}
