package bribevan;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Protocol-buffers wire encoding for the message builders (ParamProto, CapkMessages): varint
 * fields (wire type 0) and length-delimited fields (wire type 2). As in proto3, a field left at
 * its default (0, empty or null) is not written.
 */
public class ProtoWriter {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /**
     * The tag is field << 3 with wire type 0; for field 2 that is the single byte 0x10.
     */
    public ProtoWriter varint(int field, long value) {
        if (value != 0) {
            writeVarint(field << 3);
            writeVarint(value);
        }
        return this;
    }

    public ProtoWriter bytes(int field, byte[] value) {
        if (value != null && value.length > 0) {
            // Wire type 2 is the tag, a varint length, then the raw bytes; field 1 with 3 bytes
            // starts 0x0A 0x03.
            writeVarint((field << 3) | 2);
            writeVarint(value.length);
            out.write(value, 0, value.length);
        }
        return this;
    }

    public ProtoWriter string(int field, String value) {
        return bytes(field, value == null ? null : value.getBytes(StandardCharsets.UTF_8));
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    /** Seven bits a byte, low group first; a negative value takes ten bytes. */
    private void writeVarint(long value) {
        while ((value & ~0x7FL) != 0) {
            // For 300 this writes 0xAC, then 0x02.
            out.write((int) ((value & 0x7F) | 0x80));
            // The unsigned shift lets a negative value end after ten bytes instead of looping
            // forever.
            value >>>= 7;
        }
        out.write((int) value);
    }
}
