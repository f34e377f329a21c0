/*
 * Declares an empty public class that has no fields or methods.
 */
package plus.marketplace.component;

public class ProductImageInputLayout$ImageInputFinal {
}
