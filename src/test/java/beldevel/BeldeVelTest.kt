/*
 * Exercises the BeldeVel wrapper against embedded test certificates and a MockWebServer that
 * serves one generated certificate. The tests cover cached lookups and the cleanup state, the
 * result code of each download failure, the stored file, parallel downloads and the discarding of
 * a download once the embedded certificates change. Each test builds its wrappers over the same
 * application context, so a download saved by one wrapper is visible to the next.
 */
package beldevel

import beldevel.BeldeVel.Helpers.addSdkAppId
import beldevel.BeldeVel.Helpers.applyCancelButton
import beldevel.BeldeVel.Helpers.applySubmitButton
import beldevel.BeldeVel.Helpers.applyToolbarCustomization
import beldevel.BeldeVel.Helpers.buildChallengeParameters
import beldevel.BeldeVel.Helpers.buildConfigParameters
import beldevel.BeldeVel.Helpers.buildUiCustomization
import beldevel.BeldeVel.Helpers.closeQuietly
import hosts.AndroidKeyStoreProvider
import java.io.File
import java.net.ServerSocket
import java.security.cert.X509Certificate
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HeldCertificate
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import q3.SDKNotInitializedException
import q3.SDKRuntimeException
import q3.UiCustomization
import ru.lorvimex.tds.sdk.service.ConfigParameters
import ru.lorvimex.tds.sdk.transaction.Transaction

@RunWith(RobolectricTestRunner::class)
class BeldeVelTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    /**
     * HeldCertificate builds a self-signed certificate, which lets assertions tell a downloaded
     * certificate from an embedded one.
     */
    private val downloaded = HeldCertificate.Builder().commonName("downloaded DS").build().certificate

    @Before
    fun setUp() {
        AndroidKeyStoreProvider.install()
        // "/cert" returns the DER bytes, "/empty" a body with nothing in it, "/junk" text that is
        // not a certificate, and any other path a 404.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.path) {
                "/cert" -> MockResponse().setBody(Buffer().write(downloaded.encoded))
                "/empty" -> MockResponse()
                "/junk" -> MockResponse().setBody("no certificate")
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start()
    }

    @After
    fun tearDown() = server.shutdown()

    private fun wrapper(certs: List<BeldeVel.EmbeddedCertInfo> = BeldeVel.EmbeddedCertInfo.testCerts) =
        BeldeVel(certs).initWrapper(context, ConfigParameters(), "ru-RU", null)

    private fun url(path: String) = server.url(path).toString()

    @Test
    fun setUpEmbeddedCertificatesTransactionAndCleanup() {
        val wrapper = wrapper()
        assertTrue(wrapper.isInitialized())
        // verify throws unless the CA's public key checks the DS certificate's signature.
        for (dsId in listOf("A000000658", "A000000333", "mock")) {
            wrapper.getCachedDsCert(dsId)!!.verify(wrapper.getCachedCaCert(dsId)!!.publicKey)
        }
        assertNull(wrapper.getCachedDsCert("A000000003"))
        assertNull(wrapper.getCachedCaCert("A000000003"))

        val certs = wrapper.getCerts("A000000658")!!
        assertSame(wrapper.getCachedDsCert("A000000658"), certs.dsCertificate)
        assertSame(wrapper.getCachedCaCert("A000000658"), certs.caCertificate)
        // A null id yields null, while an id absent from the embedded list throws
        // SDKRuntimeException.
        assertNull(wrapper.getCerts(null))
        try {
            wrapper.getCerts("A000000003")
            fail()
        } catch (expected: SDKRuntimeException) {
        }

        val entries = wrapper.getCertEntries().associateBy { it.dsId }
        // One entry per embedded id, including ids such as A000000004 that have no DS certificate.
        assertEquals(5, entries.size)
        assertNull(entries.getValue("A000000004").dsCert)
        val mir = entries.getValue("A000000658").dsCert!!
        assertNull(mir.url)
        // The hash is 32 uppercase hex byte pairs joined by colons, such as "0A:1B:...".
        assertTrue(mir.certHash.matches(Regex("([0-9A-F]{2}:){31}[0-9A-F]{2}")))

        val transaction = wrapper.createTransaction("A000000658", "2.1.0") as Transaction
        assertSame(certs.dsCertificate, transaction.certificates.dsCertificate)
        transaction.closeQuietly()
        // A repeated Transaction.close throws, so this second call passing shows that closeQuietly
        // absorbs the exception.
        transaction.closeQuietly()
        assertTrue(transaction.isClosed)

        wrapper.cleanup(context)
        assertFalse(wrapper.isInitialized())
        // After cleanup, both a new transaction and a cached lookup throw
        // SDKNotInitializedException.
        for (call in listOf({ wrapper.createTransaction("A000000658", "2.1.0") }, { wrapper.getCachedDsCert("mock") })) {
            try {
                call()
                fail()
            } catch (expected: SDKNotInitializedException) {
            }
        }

        val production = wrapper(BeldeVel.EmbeddedCertInfo.productionCerts)
        production.getCachedDsCert("A000000658")!!.verify(production.getCachedCaCert("A000000658")!!.publicKey)
        // The production list has no entry for A000000333.
        assertNull(production.getCachedDsCert("A000000333"))
    }

    @Test
    fun downloadCodesStorageAndEntries() {
        val wrapper = wrapper()
        // Binding port 0 picks a free port and use closes the socket at once, so a connection to
        // that port is refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        // The expected codes are 1 for a 404, 21 for a refused connection, 22 for an empty body
        // and 23 for a body that is not a certificate.
        assertEquals(1, wrapper.updateCert("mock", BeldeVel.CertType.DS, url("/missing")))
        assertEquals(21, wrapper.updateCert("mock", BeldeVel.CertType.DS, "http://127.0.0.1:$closedPort/cert"))
        assertEquals(22, wrapper.updateCert("mock", BeldeVel.CertType.DS, url("/empty")))
        assertEquals(23, wrapper.updateCert("mock", BeldeVel.CertType.DS, url("/junk")))
        // After those failed downloads, the embedded certificate is still the one that getCerts
        // returns.
        assertEquals(wrapper.getCachedDsCert("mock"), wrapper.getCerts("mock")!!.dsCertificate)

        assertEquals(0, wrapper.updateCert("mock", BeldeVel.CertType.DS, url("/cert")))
        assertEquals(downloaded, wrapper.getCerts("mock")!!.dsCertificate)
        assertEquals(wrapper.getCachedCaCert("mock"), wrapper.getCerts("mock")!!.caCertificate)

        val stored = File(context.filesDir, "threeds_wrapper_certs").listFiles()!!.single().readBytes()
        // ISO-8859-1 maps each byte to one char, so this substring test is a byte search, and it
        // shows the DER bytes are not stored verbatim.
        assertFalse(String(stored, Charsets.ISO_8859_1).contains(String(downloaded.encoded, Charsets.ISO_8859_1)))

        val entry = wrapper.getCertEntries().single { it.dsId == "mock" }
        assertEquals(url("/cert"), entry.dsCert!!.url)
        // expiresAt holds the certificate's notAfter in epoch milliseconds.
        assertEquals(downloaded.notAfter.time, entry.dsCert!!.expiresAt)
        // A certificate read from the assets has no URL.
        assertNull(entry.caCert!!.url)
    }

    @Test
    fun parallelDownloadsReportEachRequest() {
        val wrapper = wrapper()
        val requests = listOf(
            BeldeVel.CertRequest("A000000658", BeldeVel.CertType.DS, url("/cert")),
            BeldeVel.CertRequest("A000000658", BeldeVel.CertType.CA, url("/missing")),
            BeldeVel.CertRequest("A000000333", BeldeVel.CertType.CA, url("/cert"))
        )
        // updateCerts is a suspend function, so runBlocking waits until every request has
        // finished.
        val results = runBlocking { wrapper.updateCerts(requests) }
        // The results are keyed by request, and the 404 on the CA request does not stop the two
        // requests that succeed.
        assertEquals(listOf(0, 1, 0), requests.map { results[it] })
        assertEquals(downloaded, wrapper.getCerts("A000000333")!!.caCertificate)
    }

    @Test
    fun staleDownloadIsDroppedWhenEmbeddedCertificateChanges() {
        val mir = listOf(BeldeVel.EmbeddedCertInfo("mock", "MIR_DS_Test.cer", "MIR_CA_Test.cer"))
        val up = listOf(BeldeVel.EmbeddedCertInfo("mock", "UP_DS_Test.cer", "UP_CA_Test.cer"))
        assertEquals(0, wrapper(mir).updateCert("mock", BeldeVel.CertType.DS, url("/cert")))

        // A new wrapper over the same embedded files still returns the certificate that the first
        // wrapper downloaded.
        assertEquals(downloaded, wrapper(mir).getCerts("mock")!!.dsCertificate)

        val changed = wrapper(up)
        // Once the embedded files for "mock" change, the saved download is dropped and the
        // embedded DS certificate comes back, with no URL.
        assertEquals(changed.getCachedDsCert("mock"), changed.getCerts("mock")!!.dsCertificate)
        assertNull(changed.getCertEntries().single().dsCert!!.url)
    }

    @Test
    fun buildersKeepWhatTheirBlocksGive() {
        // The block's parameter and the later sdkAppId both land in the "common" group.
        val config = buildConfigParameters { addParam("common", "locale", "ru") }.addSdkAppId("app-1") as ConfigParameters
        assertEquals(mapOf("locale" to "ru", "sdkAppId" to "app-1"), config.params["common"])

        var toolbar: Any? = null
        var submit: Any? = null
        var cancel: Any? = null
        val ui = buildUiCustomization()
            .applyToolbarCustomization { toolbar = this }
            .applySubmitButton { submit = this }
            .applyCancelButton { cancel = this }
        assertSame(toolbar, ui.toolbarCustomization)
        assertSame(submit, ui.buttonCustomizations[UiCustomization.ButtonType.SUBMIT])
        assertSame(cancel, ui.buttonCustomizations[UiCustomization.ButtonType.CANCEL])

        var seen: Any? = null
        // buildChallengeParameters returns the very object its block received.
        assertSame(buildChallengeParameters { seen = this }, seen)
        assertNotNull(seen)
    }
}
