package plus.hgnet;

/**
 * Base of the response types that an AbstractRequest names.
 */
public abstract class AbstractResponse {
}
