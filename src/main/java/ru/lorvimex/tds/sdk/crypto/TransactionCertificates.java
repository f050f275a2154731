/*
 * Pairs a DS certificate with its CA certificate. ThreeDS2Service obtains the pair from its
 * provider, and each Transaction keeps it for its lifetime.
 */
package ru.lorvimex.tds.sdk.crypto;

import java.security.cert.X509Certificate;

public class TransactionCertificates {
    public final X509Certificate dsCertificate;
    public final X509Certificate caCertificate;

    public TransactionCertificates(final X509Certificate dsCertificate,
                                   final X509Certificate caCertificate) {
        this.dsCertificate = dsCertificate;
        this.caCertificate = caCertificate;
    }
}
