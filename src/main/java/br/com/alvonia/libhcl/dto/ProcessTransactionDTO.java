/*
 * Pairs an int array named ref with a byte array label.
 */
package br.com.alvonia.libhcl.dto;

public class ProcessTransactionDTO {

    public int[] ref;
    public byte[] label;

    public ProcessTransactionDTO(int[] ref, byte[] label){
        this.ref = ref;
        this.label = label;
    }
}
