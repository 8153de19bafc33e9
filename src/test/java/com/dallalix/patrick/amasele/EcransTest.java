/*
 * Checks the secondary screens opened from the main screen after acceptance. The settings screen
 * reloads, validates and saves the same options as the terms screen, under the same permission
 * key. The about, tutorial, terms and contact screens are checked too. Each test first goes
 * through accepter, so the private files already hold a configuration; the settings screen reads
 * them, and what it saves shows on the main screen once it finishes.
 */
package com.dallalix.patrick.amasele;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 18 to 20: settings, about, tutorials, terms and contact, each opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class EcransTest extends AppTest {

    /**
     * The settings button on the main screen starts the settings screen, and suivre builds it from
     * that intent.
     */
    private Activity reglages(MainMapsActivity principal) throws Exception {
        clic(principal, R.id.button_razconf);
        return suivre();
    }

    private Activity menu(MainMapsActivity principal, int item) throws Exception {
        // Selects the options menu item on the main screen and builds whatever activity it
        // started.
        shadowOf(principal).clickMenuItem(item);
        return suivre();
    }

    private boolean coche(Activity ecran, int id) {
        // CompoundButton covers the switches and the checkable mode buttons alike.
        return ((android.widget.CompoundButton) ecran.findViewById(id)).isChecked();
    }

    /**
     * Revokes location and SMS after acceptance, so the settings screen meets denied permissions.
     */
    private void refuserTout() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.SEND_SMS);
    }

    @Test
    public void parametresChargeValideEtEnregistre() throws Exception {
        // Interval progress 10 gives 20 minutes, and duration progress 89 gives 90 minutes, whose
        // ten percent alarm is 99 minutes, 01h39m.
        MainMapsActivity principal = accepter(true, true, false, false,
                barre(R.id.seekbarnotif, 10).andThen(barre(R.id.seekbardureeexercice, 89)));
        Activity ecran = reglages(principal);
        assertTrue(coche(ecran, R.id.swnotifsuivi));
        assertEquals("Fréquence d'envoi : 20 min", texte(ecran, R.id.textview_freqenvoinotif));
        assertEquals("Durée de l'activité : 01h30m (alarme à 01h39m)", texte(ecran, R.id.textview_dureeexercice));
        assertTrue(coche(ecran, R.id.modealertedureebutton));
        assertEquals(NUMERO, texte(ecran, R.id.contact_num));
        assertEquals("Alice", texte(ecran, R.id.contact_nom));

        // Permissions are granted, so the test SMS goes out at once without a prompt.
        clic(ecran, R.id.envoitest);
        assertEquals(NUMERO + ": " + chaine(R.string.messagetest), dernierSms());
        assertEquals(chaine(R.string.msgsent), ShadowToast.getTextOfLatestToast());

        // Clicking the number field clears it, so saving reports an empty number; 06-98 is then
        // rejected for its dash.
        clic(ecran, R.id.contact_num);
        clic(ecran, R.id.bt_enr);
        assertEquals(chaine(R.string.textcontactvide), message(dialogue()));
        saisir(ecran, R.id.contact_num, "06-98");
        clic(ecran, R.id.bt_enr);
        assertEquals(chaine(R.string.textcontacterrone), message(dialogue()));
        assertFalse(ecran.isFinishing());

        // A valid save finishes the screen and writes the files; the duration is stored here as
        // 90.0, while the terms screen stored 30.
        saisir(ecran, R.id.contact_num, "0698765432");
        clic(ecran, R.id.bt_enr);
        assertTrue(ecran.isFinishing());
        assertEquals("0698765432", lire("svgnumperso"));
        assertEquals("20", lire("freqsuivi"));
        assertEquals("90.0", lire("dureeexercice"));
        // The main screen shows the new number as soon as settings finish.
        assertEquals("Contact : Alice / 0698765432", texte(principal, R.id.textview_contact));
    }

    @Test
    public void parametresRefuseLeTexteDExempleDuNumero() throws Exception {
        // Nothing chosen at acceptance needs a contact, and the settings field shows the example
        // text; turning follow-up on and saving rejects that text, and the saved flag stays 0.
        MainMapsActivity principal = accepter(false, true, false, false, clicSur(R.id.modevigilancedureebutton));
        Activity ecran = reglages(principal);
        assertEquals(chaine(R.string.numtelsecoursperso), texte(ecran, R.id.contact_num));
        basculer(ecran, R.id.swnotifsuivi, true);
        clic(ecran, R.id.bt_enr);
        assertEquals(chaine(R.string.textcontacterrone), message(dialogue()));
        assertEquals("0", lire("flagnotifsuivi"));
    }

    @Test
    public void parametresVerifieLesAutorisationsDesOptions() throws Exception {
        MainMapsActivity principal = accepter(false, true, false, false, clicSur(R.id.modevigilancedureebutton));
        refuserTout();
        Activity ecran = reglages(principal);
        // With permissions denied, each option that needs them is switched back off at once, and
        // the general dialog explains why.
        for (int option : new int[]{R.id.swnotifsuivi, R.id.swnotifimmo, R.id.swnotifzonesecurite}) {
            basculer(ecran, option, true);
            assertFalse(coche(ecran, option));
            assertEquals(chaine(R.string.textgeneral), message(dialogue()));
        }
        // Choosing alert mode for duration is refused the same way, and the selection goes back to
        // vigilance.
        clic(ecran, R.id.modealertedureebutton);
        assertTrue(coche(ecran, R.id.modevigilancedureebutton));
        assertFalse(coche(ecran, R.id.modealertedureebutton));
        assertEquals(chaine(R.string.textgeneral), message(dialogue()));

        // The test SMS still asks for SMS permission through its own dialog.
        clic(ecran, R.id.envoitest);
        assertEquals(chaine(R.string.texttestSMS), message(dialogue()));
        bouton(dialogue(), DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new String[]{Manifest.permission.SEND_SMS},
                shadowOf(ecran).getLastRequestedPermission().requestedPermissions);
    }

    /** The permission key on save, location then SMS: "11", "10" and "00". */
    @Test
    public void cleDAutorisationALEnregistrement() throws Exception {
        MainMapsActivity principal = accepter(true, false, false, false, null);
        refuserTout();
        // Only coarse location is left.
        accorder(Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity ecran = reglages(principal);
        // Follow-up needs location and SMS, key 11; SMS is denied, so saving is refused, and the
        // dialog's button opens system settings while the screen stays open.
        clic(ecran, R.id.bt_enr);
        assertEquals("11", chaine(R.string.textepermission), message(dialogue()));
        bouton(dialogue(), DialogInterface.BUTTON_POSITIVE);
        Intent parametresSysteme = suivant();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, parametresSysteme.getAction());
        assertFalse(ecran.isFinishing());

        // With SMS denied, turning the zone on selects vigilance mode, which needs only location,
        // key 10; coarse location satisfies it and the save succeeds.
        basculer(ecran, R.id.swnotifsuivi, false);
        basculer(ecran, R.id.swnotifzonesecurite, true);
        assertTrue(coche(ecran, R.id.modevigilancezonebutton));
        clic(ecran, R.id.bt_enr);
        assertTrue("10", ecran.isFinishing());
        assertEquals("1", lire("flagnotifzonesecurite"));
        assertEquals("0", lire("flagnotifzonesecuritemode"));
        // A relaunch with only coarse location also moves on to the main screen.
        lancer();
        assertEquals("approximate location is enough", MainMapsActivity.class.getName(),
                suivant().getComponent().getClassName());

        // With every option off the key is 00, so saving works with all permissions denied.
        refuserTout();
        ecran = reglages(principal);
        basculer(ecran, R.id.swnotifzonesecurite, false);
        clic(ecran, R.id.bt_enr);
        assertTrue("00", ecran.isFinishing());
        assertEquals("0", lire("flagnotifzonesecurite"));
    }

    @Test
    public void zoneActiveeDansLesParametresResteEnModeAlerte() throws Exception {
        MainMapsActivity principal = accepter(true, false, false, false, null);
        Activity ecran = reglages(principal);
        // With permissions granted, turning the zone on in settings selects alert mode, saved as
        // 1.
        basculer(ecran, R.id.swnotifzonesecurite, true);
        assertTrue(coche(ecran, R.id.modealertezonebutton));
        regler(ecran, R.id.seekbarzonesecurite, 0);
        clic(ecran, R.id.bt_enr);
        assertEquals("1", lire("flagnotifzonesecuritemode"));
        assertEquals(chaine(R.string.zoneon), texte(principal, R.id.textview_alertezonesecurite));

        // Progress 0 gives a 200 m radius, and 0.01 degree of latitude, about 1.1 km, is outside
        // it; 194 seconds covers the 179 s to the warning and the 15 s to the SMS seen in the main
        // screen tests.
        position(LAT, LON);
        clic(principal, R.id.button_start);
        position(LAT + 0.01, LON);
        attendre(194);
        assertTrue(dernierSms().endsWith(" - ALERTE sortie de la zone de sécurité, position : 45.51,5.25 ."));
        assertTrue(joue(principal, "son_sirene4"));
    }

    @Test
    public void aProposTutorielsEtConditions() throws Exception {
        MainMapsActivity principal = accepter(true, false, false, false, null);
        // The about screen shows its text, and its OK button finishes it.
        Activity ecran = menu(principal, R.id.action_aproposde);
        assertEquals(chaine(R.string.aproposde), texte(ecran, R.id.textViewaproposde));
        clic(ecran, R.id.button_ok);
        assertTrue(ecran.isFinishing());

        ecran = menu(principal, R.id.action_tutoriels);
        assertEquals(chaine(R.string.diffconfappli), texte(ecran, R.id.titretextViewAppeler));
        assertEquals(chaine(R.string.exemple5), texte(ecran, R.id.titretextViewSMS));
        assertEquals(chaine(R.string.exemple8), texte(ecran, R.id.textViewSMS4));
        // Image views and drawables are paired by index; each view must have been filled from its
        // matching resource.
        int[] images = {R.id.imageViewAppeler1, R.id.imageViewAppeler1b, R.id.imageViewAppeler2, R.id.imageViewAppeler3,
                R.id.imageViewAppeler4, R.id.imageViewSMS1, R.id.imageViewSMS2, R.id.imageViewSMS3, R.id.imageViewSMS4};
        int[] dessins = {R.drawable.image1, R.drawable.image1b, R.drawable.image2, R.drawable.image3,
                R.drawable.image4, R.drawable.image5, R.drawable.image6, R.drawable.image7, R.drawable.image8};
        for (int i = 0; i < images.length; i++) {
            assertEquals(dessins[i], shadowOf(((ImageView) ecran.findViewById(images[i])).getDrawable()).getCreatedFromResId());
        }
        clic(ecran, R.id.button_ok);
        assertTrue(ecran.isFinishing());

        ecran = menu(principal, R.id.action_cgu);
        assertEquals(chaine(R.string.rappelcgu), texte(ecran, R.id.textViewCGU));
        // The privacy link opens an https page with a view intent.
        clic(ecran, R.id.privacy);
        Intent confidentialite = suivant();
        assertEquals(Intent.ACTION_VIEW, confidentialite.getAction());
        assertTrue(confidentialite.getDataString().startsWith("https://"));
        clic(ecran, R.id.button_ok);
        assertTrue(ecran.isFinishing());
    }

    @Test
    public void nousContacterEnvoieLeMessageParMail() throws Exception {
        MainMapsActivity principal = accepter(true, false, false, false, null);
        // Opening the contact screen shows a toast right away.
        Activity ecran = menu(principal, R.id.action_contactdev);
        assertEquals(chaine(R.string.textmailenvoye), ShadowToast.getTextOfLatestToast());
        ((TextView) ecran.findViewById(R.id.emailBody)).setText("Bonjour");
        clic(ecran, R.id.buttonenvoimail);
        // Sending wraps a mail send intent in a chooser, with the app name as subject and the
        // typed body, then finishes the screen.
        Intent choix = suivant();
        assertEquals(Intent.ACTION_CHOOSER, choix.getAction());
        Intent mail = choix.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"contact@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(chaine(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Bonjour", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(ecran.isFinishing());
    }
}
