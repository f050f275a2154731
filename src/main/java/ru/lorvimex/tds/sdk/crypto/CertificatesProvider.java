/*
 * Declares how transaction certificates are looked up for a directory-server id. Implementers may
 * fail with any of the listed checked key-store, key, provider, file or protobuf exceptions, so
 * every caller of getCerts must handle or declare all of them.
 */
package ru.lorvimex.tds.sdk.crypto;

import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;

import java.io.FileNotFoundException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;

public interface CertificatesProvider {
    TransactionCertificates getCerts(final String dsId) throws InvalidProtocolBufferException,
            FileNotFoundException,
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            KeyStoreException,
            NoSuchAlgorithmException,
            NoSuchProviderException,
            UnrecoverableKeyException;
}
