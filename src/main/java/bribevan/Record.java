/*
 * Marker interface with no members; TransactionRecord implements it.
 */
package bribevan;

public interface Record {}
