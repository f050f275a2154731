/*
 * Parses every embedded certificate pair from the app's assets once, in the constructor, and keeps
 * them keyed by dsId. Lookups then only read that map. A DS id with no entry yields null.
 */
package beldevel

import android.content.Context
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

/**
 * The embedded certificates, parsed once from the app's assets.
 */
class CertRepository(context: Context, embeddedCertsInfo: List<BeldeVel.EmbeddedCertInfo>) {

    class Snapshot(val dsId: String, val dsCert: X509Certificate?, val caCert: X509Certificate?)

    /**
     * associate keeps the last entry when two infos share a dsId; a missing asset or a non-X.509
     * file throws here, while the repository is being built.
     */
    private val snapshots: Map<String, Snapshot> = embeddedCertsInfo.associate { info ->
        info.dsId to Snapshot(info.dsId, context.readCert(info.dsCertFile), context.readCert(info.caCertFile))
    }

    /**
     * A null file name gives a null certificate, without opening any asset.
     */
    private fun Context.readCert(fileName: String?): X509Certificate? =
        fileName?.let { name ->
            assets.open(name).use {
                CertificateFactory.getInstance("X.509").generateCertificate(it) as X509Certificate
            }
        }

    fun dsCertificate(dsId: String): X509Certificate? = snapshots[dsId]?.dsCert

    fun caCertificate(dsId: String): X509Certificate? = snapshots[dsId]?.caCert

    fun snapshots(): Collection<Snapshot> = snapshots.values
}
