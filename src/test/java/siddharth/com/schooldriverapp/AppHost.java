/*
 * Base for the Robolectric tests. Before each test hostUp starts the stub HTTP backend from the
 * seed file, registers Picasso's provider, grants permissions and registers the alarm clip. After
 * each test hostDown stops whichever server is current and wipes the in-memory Firebase store, so
 * no state crosses tests. The static helpers turn asynchronous app behaviour into straight-line
 * test code: idle runs due main-looper work, waitFor polls with a deadline, and fb and put read
 * and write Firebase paths synchronously. Tests call loggedInAsDriver1 before launching any screen
 * that reads the login prefs.
 */
package siddharth.com.schooldriverapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.InMemoryStore;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

/**
 * The host's part of a run, shared by the tests and StartApp: the backend replacement on port
 * 8090 with its seed data, an empty Firebase tree, Picasso's provider, the alarm clip, granted
 * permissions, and main-looper idling.
 */
public abstract class AppHost {

    /**
     * Set from Robolectric's application in hostUp, and used for prefs, permissions, intents and
     * resources.
     */
    protected Application app;
    /**
     * serverUp replaces this reference, so after a test stops the server and restarts it, hostDown
     * stops the new instance.
     */
    protected StubServer server;

    @Before
    public void hostUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        serverUp();
        Robolectric.setupContentProvider(PicassoProvider.class);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.CALL_PHONE);
        // The clip is registered as a 1000 ms source with no preparation delay. The app's
        // MediaPlayer for R.raw.alarm_buzzer can then prepare and play under the shadow instead of
        // meeting an unknown data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                        + app.getPackageName() + "/" + R.raw.alarm_buzzer),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Starts the backend replacement with its seed data (again, after a test stopped it). */
    protected void serverUp() throws java.io.IOException {
        // The relative seed path resolves against the process working directory. Every start
        // reloads the same seed, so data written by the previous server does not carry over.
        server = StubServer.start(8090, new File("stubs/server/seed.json"));
    }

    @After
    public void hostDown() {
        server.stop();
        // Resetting the store keeps Firebase values written in one test out of the next.
        InMemoryStore.reset();
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        // Only tasks due at the current looper time run; tasks posted with a delay stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (network replies arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 10 s of wall clock. Each round runs due main-looper work and then sleeps
        // 20 ms so background threads can post their replies, which allows about 500 rounds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // The condition is checked once more after the loop, so one that turns true in the last
        // round passes, and a real timeout fails the test with the message "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Value at a Firebase path, as the app's API reads it (Map, List, String, Long ...). */
    static Object fb(String path) {
        // The result goes in a one-element array because the anonymous listener can only capture
        // an effectively final local.
        final Object[] out = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot s) {
                // A missing path yields null instead of the snapshot's value.
                out[0] = s.exists() ? s.getValue() : null;
            }

            @Override
            public void onCancelled(DatabaseError e) {
            }
        });
        // Idling lets a callback posted to the main looper run before out[0] is read; if no
        // callback has run, null comes back, the same as for a missing path.
        idle();
        return out[0];
    }

    static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        // Idling lets callbacks posted to the main looper by this write run before the test goes
        // on; writing null removes the path.
        idle();
    }

    /** The prefs a login of seeded driver 1 leaves (as LoginActivity stores them). */
    protected void loggedInAsDriver1() {
        // Pairs of preference key and value. Tests overwrite single keys afterwards, for example
        // keyUserId set to 2, to act as another driver with the rest unchanged.
        String[][] prefs = {{Constants.keyUserId, "1"}, {Constants.keyUseFireBaserId, "1"},
                {Constants.keyUserName, "Ramesh Kumar"}, {Constants.keyUserMobileNo, "9876543210"},
                {Constants.keyUserEmail, "ramesh.kumar@example.com"}, {Constants.keyBranch, "1"},
                {Constants.keyVehicleNumber, "MH01AB1234"}, {Constants.keyVehicleName, "MarutiEeco"},
                {Constants.keyLoginCheck, "1"}};
        for (String[] p : prefs) {
            Utility.addPreferences(app, p[0], p[1]);
        }
    }

    /** Starts the activity an Intent names, as the system would. */
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component, because a null component throws
        // NullPointerException. The named class must be an Activity, or asSubclass throws
        // ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the screen can be clicked
        // as soon as this returns.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The texts a person sees on the screen: labels, buttons, field contents and hints. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Views that are INVISIBLE or GONE are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            // An empty EditText reports its hint in brackets, so a hint "Name" gives "[Name]".
            // This lets tests tell a hint from typed text, and an empty field without a hint adds
            // nothing.
            if (t.length() == 0 && view instanceof EditText && ((EditText) view).getHint() != null) {
                t = "[" + ((EditText) view).getHint() + "]";
            }
            if (t.length() > 0) {
                out.add(t.toString());
            }
        }
        // Children are visited depth first in child order, so the list follows layout order with a
        // parent's own text before its children's.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
