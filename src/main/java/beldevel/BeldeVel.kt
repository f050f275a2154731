/*
 * BeldeVel wraps the lorvimex 3DS2 service behind the q3.ThreeDS2Service interface and acts as its
 * CertificatesProvider, so every transaction asks this class for a directory server's DS and CA
 * certificates. Certificates come from two places: a CertRepository built from the embedded
 * certificate list, and certificates downloaded over HTTP, written as encrypted files in the app's
 * files directory and described by a JSON record per dsId in encrypted SharedPreferences.
 * initialize must run first, because it sets the context, cache and prefs, drops outdated
 * downloads and only then starts the inner service. Lookups prefer a downloaded certificate and
 * fall back to the embedded one. The companion object holds the encryption setup and small
 * builders for the SDK's parameter and UI objects.
 */
package beldevel

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedFile
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.ByteArrayInputStream
import java.io.File
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.bouncycastle.crypto.digests.SHA256Digest
import q3.SDKNotInitializedException
import q3.SDKRuntimeException
import q3.Transaction
import q3.UiCustomization
import ru.lorvimex.tds.sdk.crypto.CertificatesProvider
import ru.lorvimex.tds.sdk.crypto.TransactionCertificates
import ru.lorvimex.tds.sdk.service.ConfigParameters
import ru.lorvimex.tds.sdk.service.ThreeDS2Service
import ru.lorvimex.tds.sdk.transaction.ChallengeParameters
import ru.lorvimex.tds.sdk.ui.customization.SdkButtonCustomization
import ru.lorvimex.tds.sdk.ui.customization.SdkToolbarCustomization
import ru.lorvimex.tds.sdk.ui.customization.SdkUiCustomization

/**
 * By default the test certificate list and a fresh OkHttpClient are used; pass productionCerts or
 * a shared client explicitly to change either.
 */
class BeldeVel(
    private val embeddedCertsInfo: List<EmbeddedCertInfo> = EmbeddedCertInfo.testCerts,
    private val okHttpClient: OkHttpClient = OkHttpClient.Builder().build()
) : q3.ThreeDS2Service, CertificatesProvider {

    /**
     * One download request for updateCerts, used as a key in its result map. As a plain class it
     * compares by identity, so two requests with equal fields stay separate entries.
     */
    class CertRequest(
        val dsId: String,
        val certType: CertType,
        val certUrl: String
    )

    private val gson = Gson()

    /**
     * These four fields are null until initialize runs, and the require helpers turn that null
     * into SDKNotInitializedException.
     */
    private var prefs: SharedPreferences? = null
    private var context: Context? = null
    private var certCache: CertRepository? = null
    private var threeDs2Service: ThreeDS2Service? = null

    /**
     * Each byte becomes two lowercase hex digits joined by colons, so the bytes 0x0A and 0xFF give
     * "0a:ff"; negative bytes format as their unsigned value.
     */
    private fun ByteArray.toHex() = joinToString(separator = ":") { "%02x".format(it) }

    /**
     * Takes the SHA-256 of the DER encoding: 32 bytes become 32 hex pairs with 31 colons, 95
     * characters, upper-cased as in "0A:FF:...". This string identifies a certificate in
     * StoredCerts and CertEntry.
     */
    private fun X509Certificate.certHash(): String =
        SHA256Digest().run {
            this.update(this@certHash.encoded, 0, this@certHash.encoded.size)
            ByteArray(digestSize)
                .also { this.doFinal(it, 0) }
                .toHex()
        }.uppercase()

    /**
     * cleanup nulls context, certCache and threeDs2Service but not prefs, so after cleanup
     * requirePrefs still returns while the other three throw.
     */
    private fun requireContext() = context ?: throw SDKNotInitializedException("BeldeVel is not initialized")
    private fun requirePrefs() = prefs ?: throw SDKNotInitializedException("BeldeVel is not initialized")
    private fun requireCache() = certCache ?: throw SDKNotInitializedException("BeldeVel is not initialized")
    private fun requireService(): q3.ThreeDS2Service = threeDs2Service ?: throw SDKNotInitializedException("BeldeVel is not initialized")

    /**
     * Chooses which half of a StoredCerts record (DS or CA) a call reads or writes.
     */
    enum class CertType(private val type: String) {
        @SerializedName("DS") DS("DS"),
        @SerializedName("CA") CA("CA");
    }

    /**
     * A per-dsId record stored as JSON. The ReplacedHash fields hold the hash of the embedded
     * certificate that was current when the download was stored, and removeStaleCerts compares
     * them against the embedded certificate seen at startup.
     */
    class StoredCerts(
        @SerializedName("dsCertUrl") var dsCertUrl: String? = null,
        @SerializedName("dsCertFileName") var dsCertFileName: String? = null,
        @SerializedName("dsCertReplacedHash") var dsCertReplacedHash: String? = null,
        @SerializedName("caCertUrl") var caCertUrl: String? = null,
        @SerializedName("caCertFileName") var caCertFileName: String? = null,
        @SerializedName("caCertReplacedHash") var caCertReplacedHash: String? = null
    )

    /**
     * Maps a dsId to the DS and CA certificate file names handed to CertRepository; null means no
     * embedded certificate of that kind.
     */
    class EmbeddedCertInfo(val dsId: String, val dsCertFile: String?, val caCertFile: String?) {
        companion object {
            val productionCerts = listOf(
                EmbeddedCertInfo("A000000003", null, null),
                EmbeddedCertInfo("A000000004", null, null),
                EmbeddedCertInfo("A000000658", "MIR_DS.cer", "MIR_CA.cer"),
                EmbeddedCertInfo("A000000333", null, null)
            )
            /**
             * The default list; its "mock" id reuses the MIR test files.
             */
            val testCerts = listOf(
                EmbeddedCertInfo("A000000003", null, null),
                EmbeddedCertInfo("A000000004", null, null),
                EmbeddedCertInfo("A000000658", "MIR_DS_Test.cer", "MIR_CA_Test.cer"),
                EmbeddedCertInfo("A000000333", "UP_DS_Test.cer", "UP_CA_Test.cer"),
                EmbeddedCertInfo("mock", "MIR_DS_Test.cer", "MIR_CA_Test.cer")
            )
        }
    }

    /**
     * url stays null for embedded certificates and holds the download URL for downloaded ones;
     * expiresAt is notAfter in epoch milliseconds.
     */
    class CertEntry(
        val url: String?,
        val expiresAt: Long,
        val certHash: String
    )

    class CertStatus(
        val dsId: String,
        var dsCert: CertEntry? = null,
        var caCert: CertEntry? = null,
    )

    /**
     * The order matters: prefs and the cache must exist before removeStaleCerts, and the provider
     * must be set before the inner service initializes, since it may ask for certificates.
     */
    override fun initialize(
        context: Context,
        configParameters: q3.ConfigParameters,
        userLocale: String,
        uiCustomization: UiCustomization?
    ) {
        /**
         * Only the application context is kept, but CertRepository and the prefs are built from
         * the context as passed.
         */
        this.context = context.applicationContext
        this.certCache = CertRepository(context, embeddedCertsInfo)
        this.prefs = createEncryptedPrefs(context)
        removeStaleCerts()
        val service = ThreeDS2Service()
        service.setCertificatesProvider(this)
        threeDs2Service = service
        requireService().initialize(context, configParameters, userLocale, uiCustomization)
    }

    /**
     * Same as initialize but returns this, so a call can be chained.
     */
    fun initWrapper(
        context: Context,
        configParameters: q3.ConfigParameters,
        userLocale: String,
        uiCustomization: UiCustomization?
    ): BeldeVel {
        initialize(context, configParameters, userLocale, uiCustomization)
        return this
    }

    /**
     * Reads only the embedded source; returns null when CertRepository has nothing for the dsId.
     */
    fun getCachedDsCert(dsId: String): X509Certificate? = requireCache().dsCertificate(dsId)

    fun getCachedCaCert(dsId: String): X509Certificate? = requireCache().caCertificate(dsId)

    /**
     * Synchronized on the instance so parallel downloads from updateCerts cannot interleave the
     * read-modify-write of one prefs record.
     */
    @Synchronized
    private fun storeCert(cert: Certificate, dsId: String, certType: CertType, certUrl: String) {
        val prefs = requirePrefs()
        // With no record yet, a blank one is filled and saved.
        val storedCerts = loadCertRecord(prefs, dsId) ?: StoredCerts()
        // Reuses the file named in the record if it still exists, otherwise picks a new random
        // UUID name.
        val certFile = when (certType) {
            CertType.DS -> storedCerts.dsCertFileName
            CertType.CA -> storedCerts.caCertFileName
        }?.let { getCertFile(it) } ?: newCertFile()
        // EncryptedFile.openFileOutput refuses to write over an existing file, so the old content
        // is removed first.
        certFile.delete()
        certFile.getCertEncryptedFile(requireContext()).openFileOutput().buffered().use {
            it.write(cert.encoded)
        }
        when (certType) {
            CertType.DS -> {
                storedCerts.dsCertFileName = certFile.name
                storedCerts.dsCertUrl = certUrl
                // Records which embedded certificate this download overrides, or null if there is
                // none, for the later staleness check.
                storedCerts.dsCertReplacedHash = getCachedDsCert(dsId)?.certHash()
            }
            CertType.CA -> {
                storedCerts.caCertFileName = certFile.name
                storedCerts.caCertUrl = certUrl
                storedCerts.caCertReplacedHash = getCachedCaCert(dsId)?.certHash()
            }
        }
        // apply() saves asynchronously; the file was already written above.
        prefs.edit().putString(dsId, gson.toJson(storedCerts)).apply()
    }

    /**
     * A missing key gives a null string, and Gson returns null for it, so callers see no record.
     */
    private fun loadCertRecord(prefs: SharedPreferences, dsId: String): StoredCerts? =
        gson.fromJson(prefs.getString(dsId, null), StoredCerts::class.java)

    /**
     * Calls mkdir each time; an existing directory is left as it is.
     */
    private fun getCertsDir() = File(requireContext().filesDir.absolutePath, "threeds_wrapper_certs").apply { mkdir() }

    private fun newCertFile(): File = File(getCertsDir(), UUID.randomUUID().toString())

    /**
     * Returns null when a recorded file is gone, which ends the lookup chains below.
     */
    private fun getCertFile(name: String): File? = File(getCertsDir(), name).takeIf { it.exists() }

    /**
     * Only CertificateException yields null; I/O or cast errors pass to the caller.
     */
    private fun readCertificate(encryptedFile: EncryptedFile): X509Certificate? =
        try {
            encryptedFile.openFileInput().buffered().use {
                CertificateFactory.getInstance("X.509")
                    .generateCertificate(ByteArrayInputStream(it.readBytes())) as X509Certificate
            }
        } catch (e: CertificateException) {
            null
        }

    private fun loadCertFile(file: File): X509Certificate? =
        readCertificate(file.getCertEncryptedFile(requireContext()))

    /**
     * Drops downloads made against an embedded certificate that has since changed. Example: a DS
     * download stored with ReplacedHash "AB:..." is deleted once the embedded DS hashes to
     * "CD:..." or is gone. When both sides are null, the download is kept.
     */
    private fun removeStaleCerts() {
        val prefs = requirePrefs()
        prefs.all.entries.forEach { (dsId, v) ->
            val value = v as String? ?: return@forEach
            val storedCerts = gson.fromJson(value, StoredCerts::class.java)

            // let, not ?.let, so a null hash is still compared and a missing embedded certificate
            // counts as a change when a hash was recorded.
            getCachedDsCert(dsId)?.certHash().let { hash ->
                if (storedCerts.dsCertReplacedHash != hash) {
                    storedCerts.dsCertFileName?.let { getCertFile(it) }?.delete()
                    storedCerts.dsCertUrl = null
                    storedCerts.dsCertFileName = null
                    storedCerts.dsCertReplacedHash = null
                }
            }

            getCachedCaCert(dsId)?.certHash().let { hash ->
                if (storedCerts.caCertReplacedHash != hash) {
                    storedCerts.caCertFileName?.let { getCertFile(it) }?.delete()
                    storedCerts.caCertUrl = null
                    storedCerts.caCertFileName = null
                    storedCerts.caCertReplacedHash = null
                }
            }

            // The record is rewritten even when nothing was cleared.
            prefs.edit().putString(dsId, gson.toJson(storedCerts)).apply()
        }
    }

    // Returns 0 on success, otherwise 1, 21, 22 or 23 depending on the failed step
    private fun downloadCert(dsId: String, certType: CertType, certUrl: String): Int {
        val call = okHttpClient.newCall(Request.Builder().url(certUrl).build())
        val response = try {
            call.execute()
        } catch (e: Throwable) {
            return 21
        }
        // Any status other than 200, redirects included, counts as failure 1.
        if (response.code != 200) return 1
        // A missing body or a length of 0 gives 22; an unknown length (-1) is let through to
        // parsing.
        if ((response.body?.contentLength() ?: 0L) == 0L) return 22
        val stream = response.body!!.byteStream()
        val cf = try {
            CertificateFactory.getInstance("X.509")
        } catch (e: Throwable) {
            return 1
        }
        val cert = try {
            cf.generateCertificate(stream)
        } catch (e: Throwable) {
            // Bytes that do not parse as X.509 give 23.
            return 23
        }
        return try {
            storeCert(cert, dsId, certType, certUrl)
            0
        } catch (e: Throwable) {
            // Failures while writing the file or prefs, including not being initialized, are
            // reported as 1.
            1
        }
    }

    /**
     * Returns null at any broken step: no record, no file name for the type, file missing, or
     * unreadable content.
     */
    private fun getCertByType(dsId: String, certType: CertType): X509Certificate? {
        val prefs = requirePrefs()
        return loadCertRecord(prefs, dsId)
            ?.let { entry ->
                when (certType) {
                    CertType.DS -> entry.dsCertFileName
                    CertType.CA -> entry.caCertFileName
                }
            }
            ?.let { name -> getCertFile(name) }
            ?.let { loadCertFile(it) }
    }

    /**
     * A downloaded certificate wins over the embedded one for the same dsId.
     */
    private fun getDsCert(dsId: String): X509Certificate? =
        getCertByType(dsId, CertType.DS) ?: getCachedDsCert(dsId)

    private fun getCaCert(dsId: String): X509Certificate? =
        getCertByType(dsId, CertType.CA) ?: getCachedCaCert(dsId)

    /**
     * Runs the download on the calling thread and blocks until it ends; the return codes are those
     * of downloadCert.
     */
    fun updateCert(dsId: String, certType: CertType, certUrl: String): Int =
        downloadCert(dsId, certType, certUrl)

    /**
     * Starts one child coroutine per request on the IO dispatcher. withContext returns only after
     * all children finish, so the map is full by then, but its entries follow completion order,
     * not request order. The map is locked because children write to it from several threads.
     */
    suspend fun updateCerts(certs: List<CertRequest>): Map<CertRequest, Int> =
        withContext(Dispatchers.IO) {
            val results = LinkedHashMap<CertRequest, Int>()
            certs.forEach { cert ->
                launch {
                    val result = updateCert(cert.dsId, cert.certType, cert.certUrl)
                    synchronized(results) {
                        results[cert] = result
                    }
                }
            }
            results
        }

    /**
     * Builds one status per dsId, first from embedded certificates, then from downloads. A
     * readable download overwrites the embedded entry of the same type, while an unreadable one
     * leaves it.
     */
    fun getCertEntries(): List<CertStatus> {
        val statuses = mutableMapOf<String, CertStatus>()

        fun MutableMap<String, CertStatus>.getOrPutChecked(dsId: String) =
            getOrPut(dsId) { CertStatus(dsId) }

        // Get cached certs
        requireCache().snapshots().forEach { snapshot ->
            val entry = statuses.getOrPutChecked(snapshot.dsId)
            snapshot.dsCert?.let { cert ->
                entry.dsCert = CertEntry(
                    null,
                    cert.notAfter.time,
                    cert.certHash()
                )
            }
            snapshot.caCert?.let { cert ->
                entry.caCert = CertEntry(
                    null,
                    cert.notAfter.time,
                    cert.certHash()
                )
            }
        }

        // Get downloaded certs
        requirePrefs().all.entries.forEach { (dsId, v) ->
            val value = v as String? ?: return@forEach
            // A status is created even for a record with no files, which then shows null entries.
            val entry = statuses.getOrPutChecked(dsId)
            val storedCerts = gson.fromJson(value, StoredCerts::class.java)

            storedCerts.dsCertFileName?.let { name ->
                getCertFile(name)?.let { file ->
                    loadCertFile(file)?.let {
                        entry.dsCert = CertEntry(
                            storedCerts.dsCertUrl,
                            it.notAfter.time,
                            it.certHash()
                        )
                    }
                }
            }

            storedCerts.caCertFileName?.let { name ->
                getCertFile(name)?.let { file ->
                    loadCertFile(file)?.let {
                        entry.caCert = CertEntry(
                            storedCerts.caCertUrl,
                            it.notAfter.time,
                            it.certHash()
                        )
                    }
                }
            }
        }

        return statuses.values.toList()
    }

    /**
     * Checks only the context, which cleanup clears.
     */
    fun isInitialized() = context != null

    override fun createTransaction(directoryServerId: String, messageVersion: String): Transaction =
        requireService().createTransaction(directoryServerId, messageVersion)

    /**
     * The inner service is cleaned up while it is still set; prefs and downloaded files stay for
     * the next initialize.
     */
    override fun cleanup(context: Context) {
        requireService().cleanup(context)
        threeDs2Service = null
        this.context = null
        certCache = null
    }

    /**
     * A null dsId gives null; when a dsId is given, a missing DS or CA certificate throws
     * SDKRuntimeException instead of returning a partial pair.
     */
    override fun getCerts(dsId: String?): TransactionCertificates? {
        return dsId?.let {
            val dsCert = getDsCert(dsId) ?: throw SDKRuntimeException("Ds certificate for $dsId can't be found")
            val caCert = getCaCert(dsId) ?: throw SDKRuntimeException("Ca certificate for $dsId can't be found")
            TransactionCertificates(dsCert, caCert)
        }
    }

    companion object Helpers {
        /**
         * AES256_SIV is deterministic, so the same key name always encrypts the same way and
         * lookups by dsId work; values use AES256_GCM.
         */
        private fun createEncryptedPrefs(context: Context): SharedPreferences =
            EncryptedSharedPreferences.create(
                context,
                "threeds_wrapper_certs_prefs",
                createMasterKey(context),
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )

        /**
         * A new EncryptedFile is built on every access; it uses the same master key, so files
         * written earlier stay readable.
         */
        private fun File.getCertEncryptedFile(context: Context): EncryptedFile =
            EncryptedFile.Builder(
                context,
                this,
                createMasterKey(context),
                EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB
            ).build()

        /**
         * Built with the builder's default alias, so every call resolves to the same keystore key
         * rather than a new one.
         */
        private fun createMasterKey(context: Context): MasterKey =
            MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()

        /**
         * Swallows every Throwable from close().
         */
        fun Transaction.closeQuietly() {
            try {
                close()
            } catch (e: Throwable) {
            }
        }

        /**
         * Each builder makes a default instance and runs the optional lambda on it; null leaves
         * the defaults as they are.
         */
        fun buildChallengeParameters(algorithm: (q3.ChallengeParameters.() -> Unit)? = null): ChallengeParameters {
            return ChallengeParameters().apply { algorithm?.let { it() } }
        }

        fun buildButtonCustomization(algorithm: (SdkButtonCustomization.() -> Unit)? = null): SdkButtonCustomization {
            return SdkButtonCustomization().apply { algorithm?.let { it() } }
        }

        fun buildToolbarCustomization(algorithm: (SdkToolbarCustomization.() -> Unit)? = null): SdkToolbarCustomization {
            return SdkToolbarCustomization().apply { algorithm?.let { it() } }
        }

        fun buildUiCustomization(algorithm: (SdkUiCustomization.() -> Unit)? = null): SdkUiCustomization {
            return SdkUiCustomization().apply { algorithm?.let { it() } }
        }

        fun buildConfigParameters(algorithm: (q3.ConfigParameters.() -> Unit)? = null): ConfigParameters {
            return ConfigParameters().apply { algorithm?.let { it() } }
        }

        /**
         * Adds sdkAppId under the "common" group and returns the receiver for chaining.
         */
        fun q3.ConfigParameters.addSdkAppId(sdkAppId: String): q3.ConfigParameters {
            addParam("common", "sdkAppId", sdkAppId)
            return this
        }

        /**
         * Replaces the toolbar customization; a null lambda installs a default toolbar.
         */
        fun SdkUiCustomization.applyToolbarCustomization(algorithm: (SdkToolbarCustomization.() -> Unit)?): SdkUiCustomization {
            this.setToolbarCustomization(buildToolbarCustomization(algorithm))
            return this
        }

        /**
         * Sets the SUBMIT button style from a fresh button customization shaped by the lambda.
         */
        fun SdkUiCustomization.applySubmitButton(algorithm: SdkButtonCustomization.() -> Unit): SdkUiCustomization {
            this.setButtonCustomization(buildButtonCustomization(algorithm), UiCustomization.ButtonType.SUBMIT)
            return this
        }

        /**
         * Same as applySubmitButton, but for the CANCEL button.
         */
        fun SdkUiCustomization.applyCancelButton(algorithm: SdkButtonCustomization.() -> Unit): SdkUiCustomization {
            this.setButtonCustomization(buildButtonCustomization(algorithm), UiCustomization.ButtonType.CANCEL)
            return this
        }
    }
}
