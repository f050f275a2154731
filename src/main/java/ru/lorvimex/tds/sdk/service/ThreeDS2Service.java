package ru.lorvimex.tds.sdk.service;

import android.content.Context;

import q3.f_2;
import q3.n_2;
import q3.o_2;
import q3.q_2;
import q3.s_2;
import q3.t_2;

import ru.lorvimex.tds.sdk.crypto.CertificatesProvider;
import ru.lorvimex.tds.sdk.transaction.Transaction;

public class ThreeDS2Service implements q_2 {
    private CertificatesProvider certificatesProvider;
    private boolean initialized;

    public void setCertificatesProvider(final CertificatesProvider certificatesProvider) {
        this.certificatesProvider = certificatesProvider;
    }

    @Override
    public void initialize(final Context context,
                           final f_2 configParameters,
                           final String userLocale,
                           final t_2 uiCustomization) {
        initialized = true;
    }

    @Override
    public s_2 createTransaction(final String directoryServerId, final String messageVersion) {
        if (!initialized) {
            throw new n_2("ThreeDS2Service is not initialized");
        }
        if (certificatesProvider == null) {
            throw new o_2("No certificates provider");
        }
        try {
            return new Transaction(certificatesProvider.getCerts(directoryServerId), messageVersion);
        } catch (o_2 e) {
            throw e;
        } catch (Exception e) {
            throw new o_2("Certificates for " + directoryServerId + " can't be read", e);
        }
    }

    @Override
    public void cleanup(final Context context) {
        if (!initialized) {
            throw new n_2("ThreeDS2Service is not initialized");
        }
        initialized = false;
    }
}
