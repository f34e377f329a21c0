// Stand-in for the host's TLObject, the base of the TL schema classes.
package org.telegram.tgnet;

public class TLObject {
}
