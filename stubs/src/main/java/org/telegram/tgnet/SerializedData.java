// Stand-in for the host's SerializedData: TL strings (a length byte, or 254 and a 3-byte length,
// then the UTF-8 bytes, padded to 4) written to and read from a byte array.
package org.telegram.tgnet;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class SerializedData {

    private final ByteArrayOutputStream out;
    private final byte[] in;
    private int position;

    public SerializedData() {
        out = new ByteArrayOutputStream();
        in = null;
    }

    public SerializedData(byte[] data) {
        out = null;
        in = data;
    }

    public void writeString(String s) {
        byte[] bytes = s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
        int header;
        if (bytes.length <= 253) {
            out.write(bytes.length);
            header = 1;
        } else {
            out.write(254);
            out.write(bytes.length);
            out.write(bytes.length >> 8);
            out.write(bytes.length >> 16);
            header = 4;
        }
        out.write(bytes, 0, bytes.length);
        for (int total = header + bytes.length; total % 4 != 0; total++) {
            out.write(0);
        }
    }

    public String readString(boolean exception) {
        try {
            int length = in[position] & 0xff;
            int header = 1;
            if (length >= 254) {
                length = (in[position + 1] & 0xff) | (in[position + 2] & 0xff) << 8 | (in[position + 3] & 0xff) << 16;
                header = 4;
            }
            String s = new String(in, position + header, length, StandardCharsets.UTF_8);
            int total = header + length;
            position += total + (4 - total % 4) % 4;
            return s;
        } catch (Exception e) {
            if (exception) {
                throw new RuntimeException("read string error", e);
            }
            return null;
        }
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
