/*
 * Runs each public piece once, the way an app would, and prints what it returns. It attaches the
 * QR fragment to a resumed activity, then takes the certificate wrapper through a download, a
 * listing, a transaction and cleanup. It then decrypts a CRes from a local server under a shared
 * AES key and starts a receiver lambda as a raw coroutine. The blocks share only the application
 * context. Only the wrapper steps depend on order, because cleanup has to come last.
 */
import android.app.Activity
import app.qr.StaticQrFragment
import beldevel.BeldeVel
import beldevel.BeldeVel.Helpers.addSdkAppId
import beldevel.BeldeVel.Helpers.buildConfigParameters
import beldevel.BeldeVel.Helpers.closeQuietly
import com.fasterxml.jackson.databind.ObjectMapper
import coroutine.createCoroutineUnintercepted
import hosts.AcsServer
import hosts.AndroidKeyStoreProvider
import javax.crypto.spec.SecretKeySpec
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import model.TextHolder
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.lorvimex.tds.sdk.messages.ChallengeRequest
import ru.lorvimex.tds.sdk.transport.AcsHttpClient
import ru.lorvimex.tds.sdk.transport.AcsMessenger

/** The README's example: each part called the way an app calls it, under Robolectric. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val screen = StaticQrFragment()
        // setup() has already resumed the activity, and commitNow attaches the fragment
        // synchronously, so the fragment is resumed and its controller reads active on the next
        // line.
        activity.fragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()
        println("QR screen: ${screen.view!!.javaClass.simpleName}, active ${screen.controller().isActive}")

        AndroidKeyStoreProvider.install()
        val certs = MockWebServer()
        // An enqueued response answers the next request whatever its path, so the "/ds.cer" URL
        // below only has to reach this server.
        certs.enqueue(MockResponse().setBody(Buffer().write(context.assets.open("UP_DS_Test.cer").readBytes())))
        val wrapper = BeldeVel().initWrapper(context, buildConfigParameters().addSdkAppId("example"), "ru-RU", null)
        println("updateCert: ${wrapper.updateCert("mock", BeldeVel.CertType.DS, certs.url("/ds.cer").toString())}")
        for (s in wrapper.getCertEntries()) println("${s.dsId}: DS ${s.dsCert?.certHash?.take(8)} ${s.dsCert?.url}, CA ${s.caCert?.certHash?.take(8)}")
        // apply prints the concrete class and passes the same transaction on to closeQuietly.
        wrapper.createTransaction("mock", "2.2.0").apply { println("transaction: ${javaClass.simpleName}") }.closeQuietly()
        wrapper.cleanup(context)
        println("initialized after cleanup: ${wrapper.isInitialized()}")

        // A 32-byte key holding the bytes 0 to 31; the server and decryptCres are handed the same
        // key object.
        val key = SecretKeySpec(ByteArray(32) { it.toByte() }, "AES")
        AcsServer.trusted(key).use { acs ->
            val creq = ChallengeRequest().apply { acsTransID = "acs-1"; sdkCounterStoA = "0" }
            val cres = AcsMessenger(AcsHttpClient(), ObjectMapper()).decryptCres(acs.url(), creq, key)
            println("CRes: ${cres.messageType} ${cres.acsTransID} counter ${cres.acsCounterAtoS}")
        }

        val block: suspend String.() -> Int = { length }
        // The lambda never suspends, so resuming with Unit runs it at once, and the completion
        // prints 4, the length of "four", before the next line runs.
        block.createCoroutineUnintercepted("four", Continuation(EmptyCoroutineContext) { println("coroutine: ${it.getOrThrow()}") })
            .resumeWith(Result.success(Unit))
        println("TextHolder: ${TextHolder("paid").text}")
    }
}
