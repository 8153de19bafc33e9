/*
 * Covers the main screen that accepter reaches: what it shows from the saved settings, and the
 * start and stop button with its SMS and chronometer. It also covers each timed check during an
 * outing: follow-up SMS, duration alarm, immobility and security zone. In alert mode a beep is
 * followed 15 s later by an SMS and a siren, while vigilance mode only beeps. Time moves through
 * attendre and fixes arrive through position, so each expected second is counted from the click or
 * fix that began it. Further tests cover the siren button, settings reload, the GPS reminder, the
 * rating prompt counter and the options menu.
 */
package com.dallalix.patrick.amasele;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.Menu;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 7 to 17: the main screen, reached by accepting the terms on the launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class MainMapsActivityTest extends AppTest {

    /** Starts an outing, and forgets the start SMS. */
    private void demarrerSortie(MainMapsActivity principal) {
        clic(principal, R.id.button_start);
        // Discards the start SMS, so the next dernierSms reports only messages sent during the
        // outing.
        dernierSms();
    }

    @Test
    public void afficheLesReglagesPuisLaPosition() throws Exception {
        // All four options on show their active labels; before any fix, the coordinates show the
        // no-GPS text and the chronometer a waiting message.
        MainMapsActivity principal = accepter(true, true, true, true, null);
        assertEquals(chaine(R.string.suivion), texte(principal, R.id.textview_nbnotifsuivi));
        assertEquals(chaine(R.string.dureedepasseon), texte(principal, R.id.textview_alertedureedepassee));
        assertEquals(chaine(R.string.zoneon), texte(principal, R.id.textview_alertezonesecurite));
        assertEquals(chaine(R.string.immoon), texte(principal, R.id.textview_alerteimmo));
        assertEquals("Contact : Alice / " + NUMERO, texte(principal, R.id.textview_contact));
        assertEquals(chaine(R.string.gpsko), texte(principal, R.id.textview_coordgps));
        assertEquals(chaine(R.string.gpsencours), texte(principal, R.id.textview_monchrono));

        // The first fix replaces both, showing latitude and longitude and a chronometer at zero.
        position(LAT, LON);
        assertEquals("GPS : 45.5(lat) / 5.25(long)", texte(principal, R.id.textview_coordgps));
        assertEquals("00:00:00", texte(principal, R.id.textview_monchrono));
    }

    @Test
    public void demarrerEtArreterAvecLeursSms() throws Exception {
        MainMapsActivity principal = accepter(true, false, false, false, null);
        // Without a fix the outing cannot start: a dialog explains, and no SMS goes out.
        clic(principal, R.id.button_start);
        assertEquals(chaine(R.string.textgeolocko), message(dialogue()));
        assertNull(dernierSms());

        position(LAT, LON);
        clic(principal, R.id.button_start);
        String depart = dernierSms();
        assertTrue(depart, depart.startsWith(NUMERO + ": "));
        // The start SMS ends with the position, and the button turns into stop.
        assertTrue(depart, depart.endsWith(" : Début de la sortie. Position : 45.5,5.25 ."));
        assertEquals(chaine(R.string.stop), texte(principal, R.id.button_start));
        // The chronometer and the progress bar both advance by one for each second of clock time.
        attendre(5);
        assertEquals("00:00:05", texte(principal, R.id.textview_monchrono));
        ProgressBar barre = principal.findViewById(R.id.loadingPanel);
        assertEquals(5, barre.getProgress());

        // Stopping sends the end SMS and resets the chronometer, bar and button; five more seconds
        // leave the chronometer at zero, so the ticking has stopped.
        clic(principal, R.id.button_start);
        assertTrue(dernierSms().endsWith(" : Fin de la sortie. Position : 45.5,5.25 ."));
        assertEquals("00:00:00", texte(principal, R.id.textview_monchrono));
        assertEquals(0, barre.getProgress());
        assertEquals(chaine(R.string.start), texte(principal, R.id.button_start));
        attendre(5);
        assertEquals("00:00:00", texte(principal, R.id.textview_monchrono));
    }

    @Test
    public void suiviEnvoieLaPositionAIntervalle() throws Exception {
        // Progress 0 is a 10 minute interval; there is no follow-up SMS by second 598 but one by
        // 599, and the label counts each.
        MainMapsActivity principal = accepter(true, false, false, false, barre(R.id.seekbarnotif, 0));
        position(LAT, LON);
        demarrerSortie(principal);
        attendre(598);
        assertNull(dernierSms());
        attendre(1);
        String suivi = dernierSms();
        assertTrue(suivi, suivi.startsWith(NUMERO + ": "));
        assertTrue(suivi, suivi.endsWith(" - Suivi, position : 45.5,5.25 ."));
        assertEquals("SMS de suivi envoyés (1)", texte(principal, R.id.textview_nbnotifsuivi));
        // The next one follows a full interval later.
        attendre(600);
        assertEquals("SMS de suivi envoyés (2)", texte(principal, R.id.textview_nbnotifsuivi));
    }

    @Test
    public void intervalleDeSuiviAuMoinsDixMinutes() throws Exception {
        accepter(true, false, false, false, null);
        // A saved interval of 5 minutes, below what the bar can set, is loaded by a fresh main
        // screen after the relaunch, yet the first SMS still waits the same 599 s as a 10 minute
        // interval.
        ecrire("freqsuivi", "5");
        lancer();
        MainMapsActivity principal = (MainMapsActivity) suivre();
        position(LAT, LON);
        demarrerSortie(principal);
        attendre(598);
        assertNull(dernierSms());
        attendre(1);
        assertTrue(dernierSms().contains("Suivi"));
    }

    @Test
    public void dureeEnModeAlerte() throws Exception {
        // Progress 0 is a one minute duration, and under an hour the alarm adds five minutes, so
        // the beep starts at 360 s; the counter reads 1 while the alarm button stays hidden.
        MainMapsActivity principal = accepter(false, true, false, false, barre(R.id.seekbardureeexercice, 0));
        position(LAT, LON);
        demarrerSortie(principal);
        attendre(359);
        assertFalse(joue(principal, "bip"));
        attendre(1);
        assertTrue(joue(principal, "bip"));
        assertEquals("Durée dépassée (1)", texte(principal, R.id.textview_alertedureedepassee));
        assertFalse(visible(principal, R.id.button_alarme));
        // The SMS follows the beep by 15 s; the beep then stops and the second siren starts.
        attendre(14);
        assertNull(dernierSms());
        attendre(1);
        assertTrue(dernierSms().endsWith(" - ALERTE durée de sortie dépassée, position : 45.5,5.25 ."));
        assertFalse(joue(principal, "bip"));
        assertTrue(joue(principal, "son_sirene2"));

        // Stopping the outing silences the siren and shows the alarm button again.
        clic(principal, R.id.button_start);
        assertFalse(joue(principal, "son_sirene2"));
        assertTrue(visible(principal, R.id.button_alarme));
    }

    @Test
    public void dureeDuneHeureEtPlusAvecDixPourCent() throws Exception {
        // Progress 59 is 60 minutes; with ten percent added, the alarm comes at 66 minutes, 3960
        // s.
        MainMapsActivity principal = accepter(false, true, false, false, barre(R.id.seekbardureeexercice, 59));
        position(LAT, LON);
        demarrerSortie(principal);
        attendre(3959);
        assertFalse(joue(principal, "bip"));
        attendre(1);
        assertTrue(joue(principal, "bip"));
    }

    @Test
    public void dureeEnModeVigilance() throws Exception {
        // Vigilance mode needs neither fix nor SMS: the outing starts without a position, and the
        // contact line shows the vigilance text instead of the contact.
        MainMapsActivity principal = accepter(false, true, false, false,
                barre(R.id.seekbardureeexercice, 1).andThen(clicSur(R.id.modevigilancedureebutton)));
        assertEquals(chaine(R.string.modevigilance), texte(principal, R.id.textview_contact));
        clic(principal, R.id.button_start);
        // The first vigilance beep comes at 60 s and the second 60 s later; the count stays at 2
        // over the next 600 s, and nothing is sent.
        attendre(59);
        assertFalse(joue(principal, "bip_vigilance1"));
        attendre(1);
        assertTrue(joue(principal, "bip_vigilance1"));
        assertEquals("Durée dépassée (1)", texte(principal, R.id.textview_alertedureedepassee));
        attendre(60);
        assertTrue(joue(principal, "bip_vigilance2"));
        assertEquals("Durée dépassée (2)", texte(principal, R.id.textview_alertedureedepassee));
        attendre(600);
        assertEquals("Durée dépassée (2)", texte(principal, R.id.textview_alertedureedepassee));
        assertNull(dernierSms());
    }

    @Test
    public void immobiliteProlongee() throws Exception {
        MainMapsActivity principal = accepter(false, false, false, true, null);
        position(LAT, LON);
        clic(principal, R.id.button_start);
        assertTrue(dernierSms().contains("Début de la sortie"));
        // Six fixes 30 s apart, each moving about 0.001 degree, keep the user moving; the last one
        // comes 180 s after start.
        for (int i = 1; i <= 6; i++) {
            attendre(30);
            position(LAT + i * 0.001, LON + i * 0.001);
        }
        assertFalse("moving between samples", joue(principal, "bip2"));
        // After the last move there is no beep by 179 s but one by 209 s; the SMS comes 15 s later
        // with the last position, along with the third siren.
        attendre(179);
        assertFalse(joue(principal, "bip2"));
        attendre(30);
        assertTrue(joue(principal, "bip2"));
        assertEquals("Immobilité détectée (1)", texte(principal, R.id.textview_alerteimmo));
        attendre(15);
        assertTrue(dernierSms().endsWith(" - ALERTE immobilité prolongée, position : 45.506,5.256 ."));
        assertTrue(joue(principal, "son_sirene3"));
    }

    @Test
    public void zoneDeSecuriteEnModeAlerte() throws Exception {
        // The radius is 200 m; moving 0.01 degree of latitude, about 1.1 km, leaves it, the beep
        // starts 179 s later and the SMS comes 15 s after that.
        MainMapsActivity principal = accepter(false, false, true, false, barre(R.id.seekbarzonesecurite, 0));
        position(LAT, LON);
        demarrerSortie(principal);
        position(LAT + 0.01, LON);
        attendre(178);
        assertFalse(joue(principal, "bip3"));
        attendre(1);
        assertTrue(joue(principal, "bip3"));
        assertEquals("Sortie de la zone (1)", texte(principal, R.id.textview_alertezonesecurite));
        attendre(15);
        assertTrue(dernierSms().endsWith(" - ALERTE sortie de la zone de sécurité, position : 45.51,5.25 ."));
        assertTrue(joue(principal, "son_sirene4"));
    }

    @Test
    public void zoneDeSecuriteEnModeVigilance() throws Exception {
        MainMapsActivity principal = accepter(false, false, true, false,
                barre(R.id.seekbarzonesecurite, 0).andThen(clicSur(R.id.modevigilancezonebutton)));
        position(LAT, LON);
        clic(principal, R.id.button_start);
        // A move of 0.0015 degree, about 167 m, stays inside the 200 m radius, so the label keeps
        // the active text.
        attendre(30);
        position(LAT + 0.0015, LON);
        attendre(60);
        assertEquals("inside the radius", chaine(R.string.zoneon), texte(principal, R.id.textview_alertezonesecurite));
        // Leaving by 0.01 degree brings a vigilance beep within 60 s and a second count 60 s
        // later, without any SMS.
        position(LAT + 0.01, LON);
        attendre(60);
        assertTrue(joue(principal, "bip_vigilance2"));
        assertEquals("Sortie de la zone (1)", texte(principal, R.id.textview_alertezonesecurite));
        attendre(60);
        assertEquals("Sortie de la zone (2)", texte(principal, R.id.textview_alertezonesecurite));
        assertNull(dernierSms());
    }

    @Test
    public void ecranDetruitNeSuitPlusRien() throws Exception {
        accepter(true, false, false, false, barre(R.id.seekbarnotif, 0));
        lancer();
        // The relaunch lets the terms screen start the main screen; its intent is built through a
        // controller kept here, so the test can destroy the screen.
        ActivityController<MainMapsActivity> controleur =
                Robolectric.buildActivity(MainMapsActivity.class, suivant()).setup();
        MainMapsActivity principal = controleur.get();
        position(LAT, LON);
        demarrerSortie(principal);
        // After destruction, a new fix no longer reaches the screen, and no follow-up SMS comes
        // within a whole interval.
        controleur.pause().stop().destroy();
        position(LAT + 0.01, LON);
        assertEquals("GPS : 45.5(lat) / 5.25(long)", texte(principal, R.id.textview_coordgps));
        attendre(600);
        assertNull(dernierSms());
    }

    @Test
    public void boutonSirene() throws Exception {
        MainMapsActivity principal = accepter(true, false, false, false, null);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Remembers the music volume so its restoration can be checked.
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The siren button plays at maximum music volume and switches to the off label; a second
        // click stops it and restores the earlier volume.
        clic(principal, R.id.button_alarme);
        assertTrue(joue(principal, "son_sirene"));
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(chaine(R.string.alarmeoff), texte(principal, R.id.button_alarme));
        clic(principal, R.id.button_alarme);
        assertFalse(joue(principal, "son_sirene"));
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(chaine(R.string.alarmeon), texte(principal, R.id.button_alarme));
    }

    @Test
    public void reglagesEnregistresRechargesHorsSortie() throws Exception {
        MainMapsActivity principal = accepter(true, false, false, false, null);
        // Outside an outing, saved settings show on the main screen as soon as the settings screen
        // closes.
        clic(principal, R.id.button_razconf);
        Activity reglages = suivre();
        assertTrue(reglages instanceof parametres);
        basculer(reglages, R.id.swnotifimmo, true);
        clic(reglages, R.id.bt_enr);
        assertTrue(reglages.isFinishing());
        assertEquals(chaine(R.string.immoon), texte(principal, R.id.textview_alerteimmo));

        position(LAT, LON);
        demarrerSortie(principal);
        // During an outing the shown settings stay as they were until stopping reloads them.
        clic(principal, R.id.button_razconf);
        reglages = suivre();
        basculer(reglages, R.id.swnotifsuivi, false);
        clic(reglages, R.id.bt_enr);
        assertEquals("during an outing", chaine(R.string.suivion), texte(principal, R.id.textview_nbnotifsuivi));
        clic(principal, R.id.button_start);
        assertEquals("reloaded on stop", chaine(R.string.suivioff), texte(principal, R.id.textview_nbnotifsuivi));
    }

    @Test
    public void rappelGpsDesactive() throws Exception {
        // GPS is disabled before the main screen opens, so the screen shows the reminder dialog.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        accepter(true, false, false, false, null);
        AlertDialog rappel = dialogue();
        assertTrue(rappel.isShowing());
        // The list's first item toggles the setting that suppresses the reminder: checking writes
        // 1 to flaggps, and unchecking deletes the file.
        shadowOf(rappel.getListView()).performItemClick(0);
        assertEquals("1", lire("flaggps"));
        shadowOf(rappel.getListView()).performItemClick(0);
        assertNull(lire("flaggps"));
        // The positive button opens the system location settings.
        bouton(rappel, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, suivant().getAction());

        // With the flag saved, the next main screen leaves no reminder showing.
        ecrire("flaggps", "1");
        lancer();
        suivre();
        assertFalse(dialogue().isShowing());
    }

    @Test
    public void noteDemandeeTousLesCinqLancements() throws Exception {
        accepter(true, false, false, false, null);
        // Each main screen launch raises the counter in flagpremierdemarrage; the accepting launch
        // left it at 1, so the loop expects 2 to 4.
        for (int n = 2; n <= 4; n++) {
            lancer();
            suivre();
            assertEquals(String.valueOf(n), lire("flagpremierdemarrage"));
        }
        // The fifth launch asks for a rating; declining keeps the count going, and it asks again
        // by the tenth.
        lancer();
        suivre();
        AlertDialog note = dialogue();
        assertEquals(chaine(R.string.textnote), message(note));
        bouton(note, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("5", lire("flagpremierdemarrage"));
        for (int n = 6; n <= 10; n++) {
            lancer();
            suivre();
        }
        note = dialogue();
        assertTrue(note.isShowing());
        // Accepting writes 100, which stops both the count and the prompt, and opens the app's
        // store page.
        bouton(note, DialogInterface.BUTTON_POSITIVE);
        assertEquals("100", lire("flagpremierdemarrage"));
        Intent boutique = suivant();
        assertEquals(Intent.ACTION_VIEW, boutique.getAction());
        assertTrue(boutique.getDataString().contains("details?id="));
        for (int n = 0; n < 5; n++) {
            lancer();
            suivre();
        }
        assertFalse(dialogue().isShowing());
        assertEquals("100", lire("flagpremierdemarrage"));
    }

    @Test
    public void menuDOptions() throws Exception {
        MainMapsActivity principal = accepter(true, false, false, false, null);
        Menu menu = ((Toolbar) principal.findViewById(R.id.toolbar)).getMenu();
        // Seven items: five open the app's screens, one searches the store and one shares.
        assertEquals(7, menu.size());
        assertTrue(menu.findItem(R.id.menu_item_share).getIcon() != null);

        int[] items = {R.id.action_aproposde, R.id.action_tutoriels, R.id.action_parametre,
                R.id.action_contactdev, R.id.action_cgu};
        Class<?>[] ecrans = {aproposde.class, Tutoriels.class, parametres.class, nouscontacter.class, cgu.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(principal).clickMenuItem(items[i]);
            assertEquals(ecrans[i].getName(), suivant().getComponent().getClassName());
        }
        shadowOf(principal).clickMenuItem(R.id.action_voirautresapplis);
        Intent autres = suivant();
        assertEquals(Intent.ACTION_VIEW, autres.getAction());
        assertTrue(autres.getDataString().contains("store/search"));
        // Sharing wraps a text/plain message holding the app's store link in a chooser.
        shadowOf(principal).clickMenuItem(R.id.menu_item_share);
        Intent partage = suivant();
        assertEquals(Intent.ACTION_CHOOSER, partage.getAction());
        Intent envoi = partage.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", envoi.getType());
        assertTrue(envoi.getStringExtra(Intent.EXTRA_TEXT).contains("details?id="));
    }
}
