/*
 * Plain holder for one key's fields as hex strings, filled by CapkManager.parseCapks.
 */
package bribevan;

public class CapkEntry {
   public String checksum;
   public String exponent;
   public String index;
   public String modulus;
   public String rid;
}
