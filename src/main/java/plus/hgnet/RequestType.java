/*
 * Constants naming the request method: get, post, delete or put.
 */
package plus.hgnet;

public enum RequestType {
    TYPE_GET,
    TYPE_POST,
    TYPE_DELETE,
    TYPE_PUT
}
