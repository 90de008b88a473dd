/*
 * Runs Robolectric tests against a local payment server stub. They cover SDK init and its event
 * upload, event flushing, environment flags, flow id cleanup, the choice of credentials and the
 * device headers. setUp clears the shared factory values the tests rely on, because they are
 * process-wide and would carry over from one test to the next. It then installs a fresh factory as
 * both the context holder and the service locator.
 */
package com.valdano.intent.sdk.api

import alnetor.ProductionPreferenceStore
import alnetor.StagingPreferenceStore
import android.app.Application
import app.net.HeaderBuilder
import app.net.SdkCredentials
import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import com.valdano.intent.sdk.api.models.transaction.TransactionRequest
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdkinit.AnalyticsInit
import stubs.PaymentServerStub
import upi.intent.EventManager
import upi.intent.FlushEventsTask
import upi.intent.ObjectFactory
import upi.intent.PhonePeSdkUtils

@RunWith(RobolectricTestRunner::class)
class SdkInitEventsTest {
    private val server = PaymentServerStub()
    private lateinit var app: Application
    private lateinit var factory: ObjectFactory

    @Before
    fun setUp() {
        // Each test instance has its own stub, so the recorded requests belong only to that test.
        server.start();
        app = RuntimeEnvironment.getApplication()
        // A merchant app has a version name; the SDK sends it with its requests.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.0"
        // These values live in the companion map and not in the factory, so they would survive
        // from earlier tests unless they are reset here.
        for (key in listOf("KEY_PRIMER_TOKEN", "com.valdano.android.sdk.AppId", "com.valdano.android.sdk.isUAT",
            "com.valdano.android.sdk.isSimulator", "com.valdano.android.sdk.isSimulatorStage", "flowId")) {
            ObjectFactory.putValue(key, null)
        }
        factory = ObjectFactory()
        ObjectFactory.context = app
        PhonePeSdkUtils.serviceLocator = factory
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun storedEvents(): List<JSONObject> =
        factory.get(StagingPreferenceStore::class.java).getPreferences().all
            .filter { it.key.startsWith(EventManager.EVENT_KEY_PREFIX) && it.value is String }
            .values.map { JSONObject(it as String) }

    @Test
    fun initSendsConfigCallThenStoredEventsAndTransactionStartRecordsApiCall() {
        ObjectFactory.putValue("KEY_PRIMER_TOKEN", "primer-token-1")
        assertTrue(IntentSdk.init(app, "MERCHANT1", PhonePeEnvironment.SANDBOX, "merchant-app-1"))
        // Init works in the background, so the test polls for up to 10 seconds until the events
        // endpoint has been called and no stored event remains.
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline &&
            (server.requests(PaymentServerStub.EVENTS_PATH).isEmpty() || storedEvents().isNotEmpty())) {
            Thread.sleep(50)
        }

        val requests = server.requests()
        // The config call must come first and the event batch second.
        assertEquals(PaymentServerStub.CONFIG_PATH, requests[0].path)
        assertEquals("MERCHANT1", JSONObject(requests[0].body).getString("merchantId"))
        val batch = requests[1]
        assertEquals(PaymentServerStub.EVENTS_PATH, batch.path)
        // Init ran after the primer token was set, so the batch sends the token itself as
        // Authorization.
        assertEquals("primer-token-1", batch.header("Authorization"))
        assertEquals("merchant-app-1", batch.header("X-APP-ID"))
        val deviceId = batch.header("X-DEVICE-ID")
        // The UPI device id is the device id without dashes, uppercased and cut to 35 characters.
        assertEquals(deviceId.replace("-", "").uppercase().take(35), batch.header("X-DEVICE-UPI-ID"))
        val body = JSONObject(batch.body)
        val event = body.getJSONArray("events").getJSONObject(0)
        assertEquals("SDK_API_CALLED", event.getString("eventName"))
        assertEquals("INIT", event.getString("sdkApiName"))
        assertEquals("true", event.getString("manifestIsUat"))
        assertEquals("MERCHANT1", body.getJSONObject("sdkContext").getString("merchantId"))
        // A successful sync leaves nothing stored.
        assertEquals(emptyList<JSONObject>(), storedEvents())

        // "order-12_ab" becomes the flowId "order12ab", and exactly one SDK_API_CALLED event,
        // carrying the package, is stored.
        IntentSdk.getTransactionIntent(app, TransactionRequest("order-12_ab", "token", "UPI_INTENT", "com.example.upi"))
        assertEquals("order12ab", ObjectFactory.getValue("flowId"))
        val apiCalled = storedEvents().single()
        assertEquals("START_TRANSACTION", apiCalled.getString("sdkApiName"))
        assertEquals("com.example.upi", apiCalled.getString("packageName"))
    }

    @Test
    fun flushClearsStoredEventsOnlyWhenTheLocalLimitIsReached() = runBlocking {
        val events = factory.get(EventManager::class.java)
        val store = factory.get(StagingPreferenceStore::class.java)
        // Two events are stored before any flush attempt.
        events.sendEvent(events.createEvent("A"))
        events.sendEvent(events.createEvent("B"))

        // With the stored limit blank, FlushEventsTask leaves both events.
        store.putStringValue("1bca992e", "")
        FlushEventsTask.run()
        assertEquals(2, storedEvents().size)

        // A limit of 3 is above the 2 stored events, so nothing is flushed.
        store.putStringValue("1bca992e", "3")
        FlushEventsTask.run()
        assertEquals(2, storedEvents().size)

        // A limit of 2 equals the count, so both events go and only SDK_EVENTS_FLUSHED stays, and
        // the limit itself is removed.
        store.putStringValue("1bca992e", "2")
        FlushEventsTask.run()
        assertEquals(listOf("SDK_EVENTS_FLUSHED"), storedEvents().map { it.getString("eventName") })
        assertNull(store.getPreferences().getString("1bca992e", null))
    }

    @Test
    fun storeConfigSetsTheFlagsOfEachEnvironment() {
        // isUAT, isSimulator, isSimulatorStage after storing each environment from a clean start.
        val expected = mapOf(
            PhonePeEnvironment.SANDBOX to listOf(true, true, null),
            PhonePeEnvironment.STAGE to listOf(true, null, null),
            PhonePeEnvironment.STAGE_SIMULATOR to listOf(false, null, true),
            PhonePeEnvironment.RELEASE to listOf(false, null, null),
        )
        // isUAT is always written, but the simulator flags are only written for some environments,
        // so they are cleared before each round.
        for ((environment, flags) in expected) {
            ObjectFactory.putValue("com.valdano.android.sdk.isSimulator", null)
            ObjectFactory.putValue("com.valdano.android.sdk.isSimulatorStage", null)
            AnalyticsInit.storeConfig(factory, "M1", environment, "app-1")
            assertEquals(environment.name, flags, listOf("isUAT", "isSimulator", "isSimulatorStage")
                .map { ObjectFactory.getValue("com.valdano.android.sdk.$it") })
            // isSimulator is true for SANDBOX, which sets isSimulator, and for STAGE_SIMULATOR,
            // which sets isSimulatorStage.
            assertEquals(environment == PhonePeEnvironment.SANDBOX || environment == PhonePeEnvironment.STAGE_SIMULATOR,
                PhonePeSdkUtils.isSimulator(factory))
        }
        assertEquals("M1", ObjectFactory.getValue("com.valdano.android.sdk.MerchantId"))
        assertEquals("native", ObjectFactory.getValue("sdkType"))
    }

    @Test
    fun flowIdIsSanitisedAndCredentialsPreferThePrimerToken() {
        // Everything except letters and digits is dropped: "ab-12_cd !" becomes "ab12cd".
        PhonePeSdkUtils.storeFlowId(factory, "ab-12_cd !")
        assertEquals("ab12cd", ObjectFactory.getValue("flowId"))
        // After the ten dashes are dropped, the 70 x's are cut to 64.
        PhonePeSdkUtils.storeFlowId(factory, "-".repeat(10) + "x".repeat(70))
        assertEquals("x".repeat(64), ObjectFactory.getValue("flowId"))

        // With neither an app id nor a primer token, there are no credentials.
        assertNull(PhonePeSdkUtils.getCredentials())
        ObjectFactory.putValue("com.valdano.android.sdk.AppId", "app-1")
        assertEquals(SdkCredentials.AppIdCredentials("app-1"), PhonePeSdkUtils.getCredentials())
        // A blank primer token is ignored and the app id still applies; a real token takes
        // precedence.
        ObjectFactory.putValue("KEY_PRIMER_TOKEN", " ")
        assertEquals(SdkCredentials.AppIdCredentials("app-1"), PhonePeSdkUtils.getCredentials())
        ObjectFactory.putValue("KEY_PRIMER_TOKEN", "primer-1")
        assertEquals(SdkCredentials.PrimerTokenCredentials("primer-1"), PhonePeSdkUtils.getCredentials())
    }

    @Test
    fun upiDeviceIdIsCutTo35Characters() {
        val devicePreferences = factory.get(ProductionPreferenceStore::class.java).getPreferences()
        // The callback's result is read right after addHeaders returns, so the !! expects the
        // callback to have run by then.
        fun headersFor(deviceId: String): Map<String, String> {
            // commit writes synchronously before the headers are built.
            devicePreferences.edit().putString("device_id", deviceId).commit()
            var ready: Map<String, String>? = null
            HeaderBuilder.addHeaders(factory, LinkedHashMap(), object : HeaderBuilder.HeadersCallback {
                override fun onHeadersReady(headers: MutableMap<String, String>) {
                    ready = headers
                }
            })
            return ready!!
        }
        // 43 characters with three dashes: the UPI id drops the dashes to leave 40 letters,
        // uppercases them and keeps the first 35.
        val long = "abcdefghij-klmnopqrst-uvwxyzabcd-efghijklmn"
        assertEquals(long, headersFor(long)["X-DEVICE-ID"])
        assertEquals("ABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHI", headersFor(long)["X-DEVICE-UPI-ID"])
        // A short id comes back unchanged, dash and lower case included.
        assertEquals("short-id", headersFor("short-id")["X-DEVICE-UPI-ID"])
        // No primer token or app id is set here, so no Authorization header is added.
        assertFalse(headersFor("short-id").containsKey("Authorization"))
    }
}
