/*
 * Shared base for the Robolectric tests of the app. Each test starts from hote, which resets the
 * media and SMS shadows, and then drives the app through these helpers. Screens are built from
 * intents the app itself produced (lancer, suivre), and views are clicked, toggled or filled by
 * id. Nearly every action then runs the main looper, so the app's posted work happens before the
 * next assertion. Time moves only through attendre and GPS fixes arrive only through position,
 * while results are read back from private files, the last SMS, the latest dialog and MediaPlayer
 * fields fetched by name.
 */
package com.dallalix.patrick.amasele;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.Consumer;

/** The host's part, shared by the tests: permissions, files, fixes, time, SMS, dialogs, sounds. */
abstract class AppTest {
    /**
     * Number that the accept and save checks take as valid; tests compare SMS recipients and saved
     * files against it.
     */
    static final String NUMERO = "0612345678";
    /**
     * Start position of the GPS tests; other fixes are offsets from it, and the app prints it back
     * as 45.5,5.25 in SMS text.
     */
    static final double LAT = 45.5, LON = 5.25;
    Application app;

    @Before
    public void hote() {
        app = RuntimeEnvironment.getApplication();
        // Every media source reports a 60000 ms duration and no preparation delay, so players the
        // app creates have media info and can be started, which joue relies on.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Clears any SMS recorded before the test, so dernierSms returns null until the app sends
        // one.
        sms().clearLastSentTextMessageParams();
    }

    void accorder(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    void toutAccorder() {
        accorder(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.SEND_SMS);
    }

    /**
     * Writes the value as the whole content of an app-private file, replacing what was there, so a
     * test can preset the flags the app reads at launch.
     */
    void ecrire(String fichier, String valeur) throws Exception {
        try (FileOutputStream out = app.openFileOutput(fichier, Context.MODE_PRIVATE)) {
            out.write(valeur.getBytes());
        }
    }

    /** The file's text without the NUL padding the app reads into, or null when it is missing. */
    String lire(String fichier) {
        // Any failure, including a file that does not exist, gives null, which tests use to check
        // that nothing was saved or that a file was deleted.
        try (FileInputStream in = app.openFileInput(fichier)) {
            return new String(in.readAllBytes()).replace("\0", "");
        } catch (Exception e) {
            return null;
        }
    }

    /** Starts the launcher activity that the manifest names, as the system does. */
    Activity lancer() throws Exception {
        Intent lanceur = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return demarrer(lanceur);
    }

    /**
     * Builds the activity class named by the intent's component and runs it through create, start
     * and resume with that intent; the intent must carry an explicit component.
     */
    Activity demarrer(Intent intent) throws Exception {
        Class<? extends Activity> ecran =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activite = Robolectric.buildActivity(ecran, intent).setup().get();
        // Runs work the activity posted while starting, such as dialogs or further started
        // screens, without moving the clock.
        attendre(0);
        return activite;
    }

    /**
     * Pops the next intent the app started, or null when none is queued; each call consumes one,
     * so two checks need two started activities.
     */
    Intent suivant() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Builds the activity that the app just started. */
    Activity suivre() throws Exception {
        return demarrer(suivant());
    }

    void clic(Activity activite, int id) {
        // Idling after the click lets the handler's posted work, such as a new dialog or started
        // activity, happen before the caller asserts.
        activite.findViewById(id).performClick();
        attendre(0);
    }

    void basculer(Activity activite, int id, boolean actif) {
        ((Switch) activite.findViewById(id)).setChecked(actif);
        attendre(0);
    }

    void saisir(Activity activite, int id, String texte) {
        // Clicks first because clicking the field can clear its example text; setting the text
        // after the click keeps the typed value.
        clic(activite, id);
        ((TextView) activite.findViewById(id)).setText(texte);
    }

    boolean visible(Activity activite, int id) {
        return activite.findViewById(id).getVisibility() == View.VISIBLE;
    }

    String texte(Activity activite, int id) {
        return ((TextView) activite.findViewById(id)).getText().toString();
    }

    void position(double latitude, double longitude) {
        // Builds a 5 m GPS fix stamped with the current wall and elapsed time, hands it to the
        // shadow LocationManager for the app's listeners, then idles to run what they post.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        attendre(0);
    }

    void attendre(int secondes) {
        // Advances the Robolectric clock by the given seconds and runs every main-looper task due
        // within that span; zero runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(secondes));
    }

    ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    /** The last SMS as "number: text", or null when none was sent; forgets it. */
    String dernierSms() {
        // Reading then clearing reports each sent message once; if two are sent between calls,
        // only the later one is seen.
        ShadowSmsManager.TextSmsParams envoi = sms().getLastSentTextMessageParams();
        sms().clearLastSentTextMessageParams();
        return envoi == null ? null
                : envoi.getDestinationAddress() + ": " + envoi.getText();
    }

    AlertDialog dialogue() {
        // Latest dialog created, showing or not; the cast expects the AppCompat AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    String message(AlertDialog dialogue) {
        return ((TextView) dialogue.findViewById(android.R.id.message)).getText().toString();
    }

    void bouton(AlertDialog dialogue, int quel) {
        dialogue.getButton(quel).performClick();
        attendre(0);
    }

    boolean joue(Activity activite, String son) {
        // Reads the activity field named by son; a field that is still null counts as not playing.
        MediaPlayer lecteur = ReflectionHelpers.getField(activite, son);
        return lecteur != null && lecteur.isPlaying();
    }

    String chaine(int id) {
        return app.getString(id);
    }

    /** Accepts the terms with these options and follows the app to its main screen. */
    MainMapsActivity accepter(boolean suivi, boolean duree, boolean zone, boolean immo,
                              Consumer<Activity> reglages) throws Exception {
        // All permissions are granted first, so no option is refused on the terms screen.
        toutAccorder();
        Activity ecran = lancer();
        basculer(ecran, R.id.swnotifsuivi, suivi);
        basculer(ecran, R.id.swnotifduree, duree);
        basculer(ecran, R.id.swnotifzonesecurite, zone);
        basculer(ecran, R.id.swnotifimmo, immo);
        // Runs the caller's extra settings after the switches, so a seek bar or mode button can
        // act on sections the switches just showed.
        if (reglages != null) reglages.accept(ecran);
        saisir(ecran, R.id.contact_num, NUMERO);
        saisir(ecran, R.id.contact_nom, "Alice");
        clic(ecran, R.id.button_jaccepte);
        // Accepting started the main screen, and suivre builds it; if acceptance was refused there
        // is no intent to build.
        return (MainMapsActivity) suivre();
    }

    /**
     * Sets the bar without idling; SeekBar calls its listener inside setProgress, so the label
     * updates at once.
     */
    static void regler(Activity ecran, int id, int progression) {
        ((SeekBar) ecran.findViewById(id)).setProgress(progression);
    }

    /**
     * Consumer for accepter's settings hook; several can be chained with andThen.
     */
    static Consumer<Activity> barre(int id, int progression) {
        return ecran -> regler(ecran, id, progression);
    }

    static Consumer<Activity> clicSur(int id) {
        return ecran -> ecran.findViewById(id).performClick();
    }
}
