import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.selrolix.itouchbase.AppRun;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.mainActivity.MainActivity;
import com.selrolix.itouchbase.managers.domain.DeviceLoginPinRequiredDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program (not part of the default test run): the replacement web API and localization
 * servers from stubs/, then the app from its launcher intent (App, MainActivity) on an empty
 * database. The device is activated with its PIN (246810) in the PIN dialog, the first
 * synchronisation runs, an operator (Anna Bianchi) logs in with her NFC tag; the main screen is
 * printed at both points and saved as target/main-screen.png.
 *
 *     mvn -B test -Dtest=ProgramStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ProgramStart {

    @Test
    public void start() throws Exception {
        try (AppRun run = AppRun.start()) {
            run.until("the device PIN dialog", DeviceLoginPinRequiredDialog.class);
            print("Main screen at the start (empty database), the device PIN dialog open", run.main);
            run.enterDevicePin(AppRun.DEVICE_PIN);
            run.until("the first synchronisation", run::synchronised);
            print("Main screen after the device activation and the first synchronisation", run.main);
            run.loginByTag("04A3B2C1D0E1F2");
            print("Main screen after the operator's login by NFC tag", run.main);

            View screen = run.main.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File file = new File("target", "main-screen.png");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        }
    }

    private static void print(String title, MainActivity main) {
        System.out.println();
        System.out.println("== " + title);
        System.out.println("Organisation: " + label(main, R.id.txtViewOrganization));
        System.out.println("Contractor:   " + label(main, R.id.txtViewContractor));
        System.out.println("Device:       " + label(main, R.id.txtViewDevice));
        System.out.println("Operator:     " + label(main, R.id.txtViewOperator));
        System.out.println("App:          " + label(main, R.id.txtViewAppInfo));
        if (main.findViewById(R.id.related_ticket_layout).getVisibility() == View.VISIBLE)
            System.out.println("Tickets:      taking charge " + label(main, R.id.txtViewTakeInCharge) + ", suspended " + label(main, R.id.txtViewSuspended)
                    + ", running " + label(main, R.id.txtViewRunningActivity));
        if (main.findViewById(R.id.today_act_layout).getVisibility() == View.VISIBLE)
            System.out.println("Today:        " + label(main, R.id.txtViewScheduledActivity) + " activities scheduled");
        System.out.println("Drawer:");
        Menu drawer = ((NavigationView) main.findViewById(R.id.drawer_navigation)).getMenu();
        for (int i = 0; i < drawer.size(); i++) {
            MenuItem item = drawer.getItem(i);
            if (item.isVisible())
                System.out.println("  " + item.getTitle() + (item.isEnabled() ? "" : " (disabled)"));
        }
        System.out.println();
    }

    private static String label(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
