/*
 * Holds transaction parameters in a mutable builder and turns them into protobuf wire bytes
 * through ProtoWriter when toByteArray is called.
 */
package bribevan;

/**
 * The transaction-parameter message that Main writes back to the EMV service (setTransactionInput,
 * addAID). Fields: 1 payload (bytes), 2 kind (int64), 3 sequence (string), 4 limit (int32),
 * 5 version (int32).
 */
public final class ParamProto {
    public static final class Params {
        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            /**
             * Only the reference is stored, not a copy. If the caller changes the array after
             * setPayload, a later toByteArray writes the changed bytes.
             */
            private byte[] payload;
            private long kind;
            private String sequence;
            private int limit;
            private int version;

            public Builder setPayload(byte[] payload) {
                this.payload = payload;
                return this;
            }

            public Builder setKind(long kind) {
                this.kind = kind;
                return this;
            }

            public Builder setSequence(String sequence) {
                this.sequence = sequence;
                return this;
            }

            public Builder setLimit(int limit) {
                this.limit = limit;
                return this;
            }

            public Builder setVersion(int version) {
                this.version = version;
                return this;
            }

            public byte[] toByteArray() {
                // The wire order is fixed at fields 1 to 5. Zero numbers, a null or empty payload
                // and a null or empty sequence are left out, so setKind(0) gives the same bytes as
                // never calling setKind.
                return new ProtoWriter().bytes(1, payload).varint(2, kind).string(3, sequence)
                        .varint(4, limit).varint(5, version).toByteArray();
            }
        }
    }
}
