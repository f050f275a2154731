/*
 * Holds the certificate pair and message version given at construction and can be closed once.
 */
package ru.lorvimex.tds.sdk.transaction;

import q3.SDKRuntimeException;

import ru.lorvimex.tds.sdk.crypto.TransactionCertificates;

public class Transaction implements q3.Transaction {
    public final TransactionCertificates certificates;
    public final String messageVersion;
    private boolean closed;

    public Transaction(final TransactionCertificates certificates, final String messageVersion) {
        this.certificates = certificates;
        this.messageVersion = messageVersion;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        // A second close throws SDKRuntimeException, so a caller that may close twice has to catch
        // it.
        if (closed) {
            throw new SDKRuntimeException("Transaction is already closed");
        }
        closed = true;
    }
}
