package ru.lorvimex.tds.sdk.transaction;

import q3.o_2;
import q3.s_2;

import ru.lorvimex.tds.sdk.crypto.TransactionCertificates;

public class Transaction implements s_2 {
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
        if (closed) {
            throw new o_2("Transaction is already closed");
        }
        closed = true;
    }
}
