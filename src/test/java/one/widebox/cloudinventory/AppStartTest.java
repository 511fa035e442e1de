/*
 * Boots the app under Robolectric and checks that the package's launcher intent leads to
 * ChooseCompanyActivity, with its toolbar, company-id field and next button visible. ApiStubServer
 * runs for the whole test and is stopped in finally even when an assert fails.
 */
package one.widebox.cloudinventory;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.ApiStubServer;
import one.widebox.cloudinventory.activity.ChooseCompanyActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Starts the app as its host does: MyApplication, then the launcher activity that the manifest
 * names, with the API stand-in running.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherIntentOpensChooseCompany() throws Exception {
        ApiStubServer server = ApiStubServer.start(0);
        // Set before the activity starts, so OkHttpServices sends any start-up request to this
        // server instead of the fixed origin.
        System.setProperty("cloudinventory.api", server.getOrigin());
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            assertNotNull(launch);
            // The class comes from the intent, not from naming ChooseCompanyActivity, so the
            // assert below catches a changed launcher entry.
            Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start, resume and makes the activity visible, so isShown can be
            // true for its views.
            Activity activity = Robolectric.buildActivity(cls, launch).setup().get();

            assertEquals(ChooseCompanyActivity.class, activity.getClass());
            assertTrue(activity.findViewById(R.id.toolbar).isShown());
            assertTrue(activity.findViewById(R.id.edtTxt_companyId).isShown());
            assertTrue(activity.findViewById(R.id.btn_next).isShown());
            System.out.println("Started " + activity.getClass().getSimpleName() + " against " + server.getOrigin());
        } finally {
            server.stop();
        }
    }
}
