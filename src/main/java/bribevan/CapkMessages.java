/*
 * Builds the CAPK protobuf message. Each setter stores one string in a fixed slot of an
 * eight-element array, and toByteArray encodes all slots through ProtoWriter. A setter overwrites
 * only its own slot, so a builder reused for several keys keeps earlier values in any slot that is
 * not set again.
 */
package bribevan;

/**
 * The CAPK message CapkManager sends for the Visa, Mastercard and UnionPay keys. String fields in
 * the order CapkManager fills them: 1 RID, 2 index, 3 modulus, 4 exponent, 5 checksum, 6 expiry
 * date, 7 hash algorithm, 8 key algorithm.
 */
public final class CapkMessages {
    public static final class Capk {
        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private final String[] fields = new String[8];

            /**
             * Field numbers are 1-based and the array is 0-based, so field 3 is stored in
             * fields[2]. A number outside 1 to 8 throws ArrayIndexOutOfBoundsException.
             */
            private Builder set(int field, String value) {
                fields[field - 1] = value;
                return this;
            }

            public Builder verifyCapk(String rid) {
                return set(1, rid);
            }

            public Builder setCapkFlag(String index) {
                return set(2, index);
            }

            public Builder getCapkStatus(String modulus) {
                return set(3, modulus);
            }

            public Builder loadCapk(String exponent) {
                return set(4, exponent);
            }

            public Builder deleteCapk(String checksum) {
                return set(5, checksum);
            }

            public Builder checkCapk(String expiry) {
                return set(6, expiry);
            }

            public Builder addCapk(String hashAlgorithm) {
                return set(7, hashAlgorithm);
            }

            public Builder getCapkCount(String keyAlgorithm) {
                return set(8, keyAlgorithm);
            }

            public byte[] toByteArray() {
                ProtoWriter writer = new ProtoWriter();
                // Fields are written in ascending number order. ProtoWriter skips null or empty
                // slots, so an unset field does not appear in the output at all.
                for (int i = 0; i < fields.length; i++) {
                    writer.string(i + 1, fields[i]);
                }
                return writer.toByteArray();
            }
        }
    }
}
