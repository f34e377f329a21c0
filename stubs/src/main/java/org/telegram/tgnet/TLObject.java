// Stand-in for the host's TLObject: the base of every TL schema object.
package org.telegram.tgnet;

public class TLObject {
}
