package com.valmetor.gbpassenger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * The host: starts the app from its manifest's launcher in Robolectric, follows the screens it
 * opens, and prints what the screen in front shows. Without -Dgbpassenger.server it starts the
 * stand-in server in-process. The README's start command runs this class; its name keeps it
 * out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    public static StandInServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        if (server == null && System.getProperty("gbpassenger.server") == null) {
            server = StandInServer.start(0, 0);
            System.setProperty("gbpassenger.server", "http://127.0.0.1:" + server.httpPort());
        }
    }

    /** Starts the launcher activity and each screen it opens in turn; returns the one in front. */
    public static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        return follow(main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name));
    }

    /** Starts the activity of the intent, then each activity that it starts, while there is one. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Intent next) throws Exception {
        Activity front = null;
        while (next != null && next.getComponent() != null) {
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            front = Robolectric.buildActivity(type, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(front).getNextStartedActivity();
        }
        return front;
    }

    /**
     * Runs the main looper until the condition holds, as the app's HTTP answers arrive; 30 s at most
     * (a slow machine running two test JVMs once took more than 15 s).
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The text of the app's latest toast (its own toast view or a plain one). */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View text = toast.getView() == null ? null : toast.getView().findViewById(R.id.toast);
        return text instanceof TextView ? ((TextView) text).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** The screen as text: one line per view, with its id and any text it shows. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        dump(activity.getWindow().getDecorView(), "  ", out);
        return out.toString();
    }

    private static void dump(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            out.append(indent).append(view.getClass().getSimpleName()).append(' ').append(id)
                    .append(text.isEmpty() ? "" : " \"" + text + "\"").append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }

    @Test
    public void run() throws Exception {
        System.out.println(screen(launch()));
    }
}
