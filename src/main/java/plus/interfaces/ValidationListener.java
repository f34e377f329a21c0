/*
 * An empty interface: it declares no methods for implementers to provide.
 */
package plus.interfaces;

public interface ValidationListener {
}
