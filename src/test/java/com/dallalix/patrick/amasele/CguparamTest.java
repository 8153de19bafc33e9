/*
 * Exercises the terms-and-settings screen that the manifest starts first. The tests cover the
 * permission prompt, how switches show and hide their sections, and the labels computed from seek
 * bars. They also cover the contact number checks, what accepting writes to private files, and the
 * two-digit permission key that decides whether accepting may go on. Each test starts with no
 * permissions unless it grants them, and later launches read the files written by earlier steps.
 */
package com.dallalix.patrick.amasele;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 6: the launcher screen, its terms and its first settings. */
@RunWith(RobolectricTestRunner.class)
public class CguparamTest extends AppTest {

    @Test
    public void premierLancementDemandeLocalisationEtSms() throws Exception {
        Activity ecran = lancer();
        assertTrue(ecran instanceof cguparam);
        // Without any permission, the first launch opens the general explanation dialog; its
        // positive button asks for fine location and SMS together, without coarse location.
        AlertDialog permission = dialogue();
        assertEquals(chaine(R.string.textgeneral), message(permission));
        bouton(permission, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest demande = shadowOf(ecran).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SEND_SMS},
                demande.requestedPermissions);
        assertEquals(1, demande.requestCode);
    }

    @Test
    public void reglagesInitiauxMontrentEtCachentLeursBarres() throws Exception {
        // Defaults are follow-up on, duration on, and zone off with its radius bar hidden.
        Activity ecran = lancer();
        assertTrue(((Switch) ecran.findViewById(R.id.swnotifsuivi)).isChecked());
        assertTrue(((Switch) ecran.findViewById(R.id.swnotifduree)).isChecked());
        assertFalse(visible(ecran, R.id.seekbarzonesecurite));

        // Turning the zone on shows its radius bar and mode buttons; turning follow-up or duration
        // off hides their own controls.
        basculer(ecran, R.id.swnotifzonesecurite, true);
        assertTrue(visible(ecran, R.id.seekbarzonesecurite));
        assertTrue(visible(ecran, R.id.modealertezonebutton));
        basculer(ecran, R.id.swnotifsuivi, false);
        assertFalse(visible(ecran, R.id.seekbarnotif));
        basculer(ecran, R.id.swnotifduree, false);
        assertFalse(visible(ecran, R.id.textview_dureeexercice));
        assertFalse(visible(ecran, R.id.modevigilancedureebutton));
        // With follow-up, duration and zone off, immobility alone keeps the contact number shown;
        // once it is off too, nothing needs a contact and the field hides.
        basculer(ecran, R.id.swnotifimmo, true);
        basculer(ecran, R.id.swnotifzonesecurite, false);
        assertTrue(visible(ecran, R.id.contact_num));
        basculer(ecran, R.id.swnotifimmo, false);
        assertFalse(visible(ecran, R.id.contact_num));

        // The interval is the progress plus 10 minutes, so 35 gives 45 min.
        regler(ecran, R.id.seekbarnotif, 35);
        assertEquals("Fréquence d'envoi : 45 min", texte(ecran, R.id.textview_freqenvoinotif));
        // The duration is the progress plus one minute, so 299 gives 300 minutes or 05h00m, and
        // the alarm adds ten percent, 30 minutes here.
        regler(ecran, R.id.seekbardureeexercice, 299);
        assertEquals("Durée de l'activité : 05h00m (alarme à 05h30m)", texte(ecran, R.id.textview_dureeexercice));
        // The radius is the progress plus 200 m: 0 gives 200 m, and 49800 gives 50000 m, shown as
        // 50 km.
        regler(ecran, R.id.seekbarzonesecurite, 0);
        assertEquals("Rayon de la zone : 200 m", texte(ecran, R.id.textview_zonesecurite));
        regler(ecran, R.id.seekbarzonesecurite, 49800);
        assertEquals("Rayon de la zone : 50 km", texte(ecran, R.id.textview_zonesecurite));

        // The number field starts with example text that the first click clears, and the name
        // field does the same; once a real value is typed, clicking again keeps it.
        assertEquals(chaine(R.string.numtelsecoursperso), texte(ecran, R.id.contact_num));
        clic(ecran, R.id.contact_num);
        assertEquals("", texte(ecran, R.id.contact_num));
        clic(ecran, R.id.contact_nom);
        assertEquals("", texte(ecran, R.id.contact_nom));
        saisir(ecran, R.id.contact_num, "06");
        clic(ecran, R.id.contact_num);
        assertEquals("06", texte(ecran, R.id.contact_num));
    }

    @Test
    public void accepterEnregistreLesReglagesEtOuvreLEcranPrincipal() throws Exception {
        toutAccorder();
        Activity ecran = lancer();
        // Progress 5 saves a 15 minute interval; the untouched duration bar saves 30 minutes, and
        // the default alert duration mode is saved as 1.
        regler(ecran, R.id.seekbarnotif, 5);
        saisir(ecran, R.id.contact_num, NUMERO);
        saisir(ecran, R.id.contact_nom, "Alice");
        clic(ecran, R.id.button_jaccepte);

        // Acceptance is recorded as 3 in flagcgu3, which later launches check before moving on.
        assertEquals("3", lire("flagcgu3"));
        assertEquals("1", lire("flagnotifsuivi"));
        assertEquals("15", lire("freqsuivi"));
        assertEquals("1", lire("flagnotifduree"));
        assertEquals("30", lire("dureeexercice"));
        assertEquals("1", lire("flagnotifdureemode"));
        assertEquals("0", lire("flagnotifzonesecurite"));
        assertEquals("0", lire("flagnotifimmo"));
        assertEquals(NUMERO, lire("svgnumperso"));
        assertEquals("Alice", lire("svgnomnumperso"));
        // Accepting starts the main screen and finishes the terms screen, so back does not return
        // to it.
        assertEquals(MainMapsActivity.class.getName(), suivant().getComponent().getClassName());
        assertTrue(ecran.isFinishing());
    }

    @Test
    public void accepterRefuseUnNumeroVideOuNonNumerique() throws Exception {
        toutAccorder();
        Activity ecran = lancer();
        // With nothing typed, the example text is still there and counts as an erroneous number,
        // not an empty one.
        clic(ecran, R.id.button_jaccepte);
        assertEquals(chaine(R.string.textcontacterrone), message(dialogue()));
        saisir(ecran, R.id.contact_num, "");
        clic(ecran, R.id.button_jaccepte);
        assertEquals(chaine(R.string.textcontactvide), message(dialogue()));
        // The plus sign and spaces make the number erroneous, as any non-digit characters do.
        saisir(ecran, R.id.contact_num, "+33 6 12");
        clic(ecran, R.id.button_jaccepte);
        assertEquals(chaine(R.string.textcontacterrone), message(dialogue()));
        assertNull(suivant());
        assertFalse(ecran.isFinishing());
        assertNull("nothing saved before the number is valid", lire("flagcgu3"));
        assertNull(lire("svgnumperso"));
    }

    @Test
    public void retourSansAutorisationGardeLesReglagesEtLeContact() throws Exception {
        // Accepts with a 20 minute interval and duration off, then removes SMS so the next launch
        // cannot move on.
        accepter(true, false, false, false, barre(R.id.seekbarnotif, 10));
        shadowOf(app).denyPermissions(Manifest.permission.SEND_SMS);
        // A saved acceptance is not enough: the screen stays, reloading the saved switches and
        // contact.
        Activity ecran = lancer();
        assertNull(suivant());
        assertFalse("saved off", ((Switch) ecran.findViewById(R.id.swnotifduree)).isChecked());
        assertEquals(NUMERO, texte(ecran, R.id.contact_num));
        assertEquals("Alice", texte(ecran, R.id.contact_nom));

        // Once SMS is granted, accepting on the reloaded screen saves the reloaded values, 20 and
        // 0, not the defaults.
        accorder(Manifest.permission.SEND_SMS);
        clic(ecran, R.id.button_jaccepte);
        assertEquals(MainMapsActivity.class.getName(), suivant().getComponent().getClassName());
        assertEquals("20", lire("freqsuivi"));
        assertEquals("0", lire("flagnotifduree"));
        assertEquals(NUMERO, lire("svgnumperso"));
    }

    @Test
    public void accepterSansAutorisationsMeneAuxParametresDeLApplication() throws Exception {
        // Follow-up and duration alert are on by default and nothing is granted, so accepting
        // shows the permission dialog instead of saving.
        Activity ecran = lancer();
        saisir(ecran, R.id.contact_num, NUMERO);
        clic(ecran, R.id.button_jaccepte);
        AlertDialog refus = dialogue();
        assertEquals(chaine(R.string.textepermission), message(refus));
        assertNull(lire("flagcgu3"));
        // The positive button opens this app's page in system settings, where permissions can be
        // granted by hand.
        bouton(refus, DialogInterface.BUTTON_POSITIVE);
        Intent reglages = suivant();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, reglages.getAction());
        assertEquals("package:" + app.getPackageName(), reglages.getDataString());
    }

    @Test
    public void refuserFerme() throws Exception {
        Activity ecran = lancer();
        // Refusing the terms finishes the launcher screen.
        clic(ecran, R.id.button_jerefuse);
        assertTrue(ecran.isFinishing());
    }

    /** The permission key, location then SMS, decides whether accepting may go on. */
    @Test
    public void cleDAutorisationALAcceptation() throws Exception {
        Activity ecran = lancer();
        // Follow-up off and duration in vigilance mode need neither permission, with zone and
        // immobility off by default, so key 00 accepts with nothing granted.
        basculer(ecran, R.id.swnotifsuivi, false);
        clic(ecran, R.id.modevigilancedureebutton);
        clic(ecran, R.id.button_jaccepte);
        assertEquals("00: nothing needed", MainMapsActivity.class.getName(),
                suivant().getComponent().getClassName());

        // Only fine location is granted, and the acceptance flag is removed so this launch starts
        // unaccepted.
        accorder(Manifest.permission.ACCESS_FINE_LOCATION);
        app.deleteFile("flagcgu3");
        ecran = lancer();
        basculer(ecran, R.id.swnotifsuivi, false);
        basculer(ecran, R.id.swnotifduree, false);
        // Only the zone is on, in vigilance mode, which needs location but no SMS; its saved mode
        // 0 is vigilance.
        basculer(ecran, R.id.swnotifzonesecurite, true);
        clic(ecran, R.id.modevigilancezonebutton);
        clic(ecran, R.id.button_jaccepte);
        assertEquals("10: location alone", MainMapsActivity.class.getName(),
                suivant().getComponent().getClassName());
        assertEquals("0", lire("flagnotifzonesecuritemode"));

        // The same screen is still usable; zone alert mode needs SMS as well, so key 11 with SMS
        // missing refuses.
        clic(ecran, R.id.modealertezonebutton);
        saisir(ecran, R.id.contact_num, NUMERO);
        clic(ecran, R.id.button_jaccepte);
        assertEquals("11: SMS missing", chaine(R.string.textepermission), message(dialogue()));
        assertNull(suivant());
    }

    @Test
    public void rayonDeZoneArrondiAuKmOuALaCentaine() throws Exception {
        toutAccorder();
        Activity ecran = lancer();
        basculer(ecran, R.id.swnotifzonesecurite, true);
        saisir(ecran, R.id.contact_num, NUMERO);
        regler(ecran, R.id.seekbarzonesecurite, 1550);
        assertEquals("Rayon de la zone : 1 km", texte(ecran, R.id.textview_zonesecurite));
        clic(ecran, R.id.button_jaccepte);
        assertEquals("1000", lire("zonesecurite"));
        regler(ecran, R.id.seekbarzonesecurite, 750);
        assertEquals("Rayon de la zone : 900 m", texte(ecran, R.id.textview_zonesecurite));
        clic(ecran, R.id.button_jaccepte);
        assertEquals("900", lire("zonesecurite"));
    }

    @Test
    public void margeDeLAlarmeDeDuree() throws Exception {
        Activity ecran = lancer();
        // Under an hour the alarm comes five minutes after the duration, so 59 gives 64; from an
        // hour it adds ten percent with the fraction dropped, so 60 gives 66 and 61 gives 67.
        regler(ecran, R.id.seekbardureeexercice, 58);
        assertEquals("Durée de l'activité : 00h59m (alarme à 01h04m)", texte(ecran, R.id.textview_dureeexercice));
        regler(ecran, R.id.seekbardureeexercice, 59);
        assertEquals("Durée de l'activité : 01h00m (alarme à 01h06m)", texte(ecran, R.id.textview_dureeexercice));
        regler(ecran, R.id.seekbardureeexercice, 60);
        assertEquals("Durée de l'activité : 01h01m (alarme à 01h07m)", texte(ecran, R.id.textview_dureeexercice));
        // In vigilance mode the label drops the alarm time.
        clic(ecran, R.id.modevigilancedureebutton);
        assertEquals("Durée de l'activité : 01h01m", texte(ecran, R.id.textview_dureeexercice));
    }

    @Test
    public void lancementsSuivants() throws Exception {
        // A saved acceptance without permissions keeps the terms screen open instead of moving on.
        ecrire("flagcgu3", "3");
        Activity ecran = lancer();
        assertNull("permissions missing: the terms screen stays", suivant());
        assertFalse(ecran.isFinishing());

        toutAccorder();
        // With permissions granted, the launch leaves none of these three files behind and starts
        // the main screen.
        ecrire("flagcgu2", "");
        ecrire("flagnotifimmo", "1");
        ecrire("svgnumperso", NUMERO);
        ecran = lancer();
        assertNull(lire("flagcgu2"));
        assertNull(lire("flagnotifimmo"));
        assertNull(lire("svgnumperso"));
        assertEquals(MainMapsActivity.class.getName(), suivant().getComponent().getClassName());
        assertTrue(ecran.isFinishing());
    }

    @Test
    public void smsDeTest() throws Exception {
        Activity ecran = lancer();
        // The test button checks the number the way accepting does, first empty, then non-numeric.
        saisir(ecran, R.id.contact_num, "");
        clic(ecran, R.id.envoitest);
        assertEquals(chaine(R.string.textcontactvide), message(dialogue()));
        saisir(ecran, R.id.contact_num, "abc");
        clic(ecran, R.id.envoitest);
        assertEquals(chaine(R.string.textcontacterrone), message(dialogue()));

        saisir(ecran, R.id.contact_num, NUMERO);
        clic(ecran, R.id.envoitest);
        // A valid number without SMS permission asks first; the positive button requests only SMS,
        // and nothing is sent.
        AlertDialog demande = dialogue();
        assertEquals(chaine(R.string.texttestSMS), message(demande));
        bouton(demande, DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new String[]{Manifest.permission.SEND_SMS},
                shadowOf(ecran).getLastRequestedPermission().requestedPermissions);
        assertNull(dernierSms());

        // With SMS granted, the same button sends the test message to the number and confirms with
        // a toast.
        accorder(Manifest.permission.SEND_SMS);
        clic(ecran, R.id.envoitest);
        assertEquals(NUMERO + ": " + chaine(R.string.messagetest), dernierSms());
        assertEquals(chaine(R.string.msgsent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lienAPropos() throws Exception {
        Activity ecran = lancer();
        // The terms text links to the about screen.
        clic(ecran, R.id.textViewCGU3);
        assertEquals(aproposde.class.getName(), suivant().getComponent().getClassName());
    }
}
