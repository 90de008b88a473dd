// The start command: the SDK run as a merchant app would, under Robolectric, against the stand-in server (see README).
package stubs;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Base64;

import com.valdano.intent.sdk.api.IntentSdk;
import com.valdano.intent.sdk.api.models.PhonePeEnvironment;
import com.valdano.intent.sdk.api.models.transaction.primitive.TransactionRequest;
import com.valdano.intent.sdk.ui.b2bPg.B2bPgActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): the SDK as a merchant app uses it, with Robolectric as the host
 * and PaymentServerStub as the server. It installs a UPI app, calls IntentSdk.init, starts a UPI
 * intent payment through B2bPgActivity, answers as the UPI app would and prints what came back.
 * Not part of the normal test run: mvn -B test -Dtest=MerchantAppRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantAppRun {
    private static final String UPI_APP = "com.example.upiapp";

    private final PaymentServerStub server = new PaymentServerStub();

    @Before
    public void startServer() throws Exception {
        System.out.println("payment server stand-in at " + server.start());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void payThroughUpiApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installUpiApp(app);

        // A merchant app has a version name; the SDK sends it with its requests.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        boolean initialised = IntentSdk.init(app, "MERCHANTUAT", PhonePeEnvironment.SANDBOX, "merchant-app-1");
        System.out.println("init: " + initialised + ", UPI apps: " + IntentSdk.getUpiApps());

        // The merchant's server prepares the V1 request and its checksum.
        String request = new JSONObject()
                .put("merchantId", "MERCHANTUAT")
                .put("merchantTransactionId", "ORDER" + System.currentTimeMillis())
                .put("amount", 10000)
                .put("paymentInstrument", new JSONObject().put("type", "UPI_INTENT").put("targetApp", UPI_APP))
                .toString();
        String body = Base64.encodeToString(request.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        Intent intent = IntentSdk.getTransactionIntent(app, new TransactionRequest(body, "checksum###1"));
        System.out.println("payment started: " + request);

        ActivityController<B2bPgActivity> controller = Robolectric.buildActivity(B2bPgActivity.class, intent).setup();
        ShadowActivity screen = shadowOf(controller.get());
        ShadowActivity.IntentForResult upiIntent = null;
        for (int i = 0; i < 500 && upiIntent == null && !controller.get().isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            upiIntent = screen.getNextStartedActivityForResult();
        }
        if (upiIntent != null) {
            System.out.println("UPI app opened: " + upiIntent.intent.getPackage() + " " + upiIntent.intent.getData());
            Intent answer = new Intent().putExtra("response",
                    "txnId=UPI" + System.currentTimeMillis() + "&responseCode=00&Status=SUCCESS&txnRef="
                            + upiIntent.intent.getData().getQueryParameter("tr"));
            screen.receiveResult(upiIntent.intent, Activity.RESULT_OK, answer);
            shadowOf(Looper.getMainLooper()).idle();
        }

        Intent result = screen.getResultIntent();
        System.out.println("result code: " + (screen.getResultCode() == Activity.RESULT_OK ? "RESULT_OK" : "RESULT_CANCELED"));
        System.out.println("key_txn_result: " + (result == null ? null : result.getStringExtra("key_txn_result")));
        System.out.println("key_error_code: " + (result == null ? null : result.getStringExtra("key_error_code")));
        System.out.println("requests the server got:");
        for (PaymentServerStub.Request r : server.requests()) {
            System.out.println("  " + r);
        }
    }

    private static void installUpiApp(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = UPI_APP;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = UPI_APP;
        info.applicationInfo.name = "Example UPI";
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName payActivity = new ComponentName(UPI_APP, UPI_APP + ".PayActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(payActivity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("upi");
        try {
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(payActivity, filter);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
