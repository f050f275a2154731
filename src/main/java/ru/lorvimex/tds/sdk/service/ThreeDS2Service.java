/*
 * Tracks whether initialize has run and builds each Transaction from the certificate pair that the
 * configured provider returns for a DS id. createTransaction and cleanup throw
 * SDKNotInitializedException before initialize or after cleanup. A later initialize makes the
 * service usable again.
 */
package ru.lorvimex.tds.sdk.service;

import android.content.Context;

import q3.SDKNotInitializedException;
import q3.SDKRuntimeException;
import q3.UiCustomization;

import ru.lorvimex.tds.sdk.crypto.CertificatesProvider;
import ru.lorvimex.tds.sdk.transaction.Transaction;

public class ThreeDS2Service implements q3.ThreeDS2Service {
    private CertificatesProvider certificatesProvider;
    private boolean initialized;

    public void setCertificatesProvider(final CertificatesProvider certificatesProvider) {
        this.certificatesProvider = certificatesProvider;
    }

    @Override
    public void initialize(final Context context,
                           final q3.ConfigParameters configParameters,
                           final String userLocale,
                           final UiCustomization uiCustomization) {
        initialized = true;
    }

    @Override
    public q3.Transaction createTransaction(final String directoryServerId, final String messageVersion) {
        if (!initialized) {
            throw new SDKNotInitializedException("ThreeDS2Service is not initialized");
        }
        // The provider is not set through initialize, so setCertificatesProvider has to be called
        // separately before any transaction.
        if (certificatesProvider == null) {
            throw new SDKRuntimeException("No certificates provider");
        }
        try {
            return new Transaction(certificatesProvider.getCerts(directoryServerId), messageVersion);
        } catch (SDKRuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new SDKRuntimeException("Certificates for " + directoryServerId + " can't be read", e);
        }
    }

    @Override
    public void cleanup(final Context context) {
        // Calling cleanup a second time throws, just as calling it before initialize does.
        if (!initialized) {
            throw new SDKNotInitializedException("ThreeDS2Service is not initialized");
        }
        initialized = false;
    }
}
