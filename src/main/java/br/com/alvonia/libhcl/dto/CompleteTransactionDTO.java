/*
 * Pairs an online result from TransactionResults with a result byte array; the only constructor
 * requires both values.
 */
package br.com.alvonia.libhcl.dto;

import br.com.alvonia.libhcl.enums.TransactionResults;

public class CompleteTransactionDTO {

    public TransactionResults iOnlineResult;
    public byte[] piResult;

    public CompleteTransactionDTO(TransactionResults iOnlineResult, byte[] piResult){
        this.iOnlineResult = iOnlineResult;
        this.piResult = piResult;
    }
}
