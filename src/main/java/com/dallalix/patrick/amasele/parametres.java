/*
 * Settings screen for four alert options, stored under the keys flagnotifsuivi, flagnotifduree,
 * flagnotifzonesecurite and flagnotifimmo, plus a contact number and name that the test button
 * texts by SMS. onCreate first shows defaults with every option off, then restores each option
 * from small private text files (a 0/1 flag, then its value and mode files), and only after that
 * attaches the listeners, so the restore does not set off permission prompts. The switch, radio
 * and slider listeners keep the int flags, the mode ints and the value strings fnotif,
 * dureeexercice and zonesecurite in step with what is shown, asking for location and SMS
 * permission where an option needs it. The save button validates the contact, checks that the
 * permissions the chosen options need are granted, rewrites the files, sends a local broadcast and
 * closes the screen.
 */
package com.dallalix.patrick.amasele;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

public class parametres extends AppCompatActivity {

    TextView notifsuivi, infocontact, textview_freqenvoinotif, notifduree, textview_alertedureetext, notifimmo, notifzonesecurite;
    Button testSMS, enregistrer;
    EditText contact_num, contact_nom;
    Switch swnotifsuivi, swnotifimmo, swnotifduree, swnotifzonesecurite;
    SeekBar Seekbarnotif, Seekbarduree;
    int i = 0;

    //variable notif enregistrement
    double flag_notifsuivi = 0;
    /**
     * Each option is kept in three forms: the raw text read from its file, its parse as a double,
     * and the int flag (0 off, 1 on) that the listeners change and the save step writes.
     */
    String flag_notifsuivi_s = null;
    int flag_notifsuivi_int = 0;
    double flag_notifduree = 0;
    String flag_notifduree_s = null;
    int flag_notifduree_int = 0;
    double flag_notifzonesecurite = 0;
    String flag_notifzonesecurite_s = null;
    int flag_notifzonesecurite_int = 0;
    int flag_notifzonesecurite_tmp_int = 0;
    double flag_notifimmo = 0;
    String flag_notifimmo_s = null;
    int flag_notifimmo_int = 0;
    double freqsuivi = 0;
    String freqsuivi_s = null;
    int freqsuivi_int = 0;
    double dureeex = 0;
    String dureeex_s = null;
    int dureeex_int = 0;
    /**
     * Shared by every load and save in this class; each one resets them to null before use.
     */
    FileInputStream fIn = null;
    FileOutputStream outputStream = null;
    InputStreamReader isr = null;
    String filenamerecord = null;
    /**
     * Read buffer shared by all loads: it is refilled with NULs before each read, and a read takes
     * at most 255 characters, so a longer file is cut.
     */
    char[] inputBuffer = new char[255];
    String recup_numperso = null;
    String recup_nomnumperso = null;
    /**
     * Set on save to 1 when the chosen options need location or SMS; their string forms are joined
     * into check_autorisation.
     */
    int autorisation_GEOLOC = 1, autorisation_SMS = 1;
    String autorisation_SMS_S = null, autorisation_GEOLOC_S = null;
    String check_autorisation;
    /**
     * controle_autorisation becomes 1 when every permission the current choices need is granted,
     * which lets the save go ahead.
     */
    int controle_autorisation = 0, checkpermission_sms_test = 0;

    //freq notif
    TextView textview_zonesecurite;
    SeekBar Seekbarzonesecurite;
    /**
     * Slider ranges: progress is value minus minimum, divided by the step. With step 1 the
     * frequency slider covers 10 to 45 minutes and the duration slider 1 to 300 minutes.
     */
    int stepnotif = 1;
    int seekbarnotifmax = 45;
    int seekbarnotifmin = 10;
    int stepduree = 1;
    int seekbardureemax = 300;
    int seekbardureemin = 1;
    /**
     * Text written to the freqsuivi and dureeexercice files on save; the sliders and the restore
     * step overwrite these defaults.
     */
    String fnotif = "15", dureeexercice = "30";
    /**
     * duree_alarme holds the alarm time in minutes derived from the duration.
     */
    int frequence_defaut = 15, duree_defaut = 30, duree_alarme = 0;

    //freq dist zone notif
    int zonesecurite_defaut = 1000;
    /**
     * The distance slider runs from 200 to 50000 metres, so its max is 49800; zonesecurite_defaut
     * of 1000 puts it at progress 800.
     */
    int stepnotifzonesecurite = 1;
    int seekbarnotifzonesecuritemax = 50000;
    int seekbarnotifzonesecuritemin = 200;

    /**
     * 0 until the first click on the field, which then clears its text; the counter keeps later
     * clicks from clearing it again.
     */
    int edit_numtelsecoursperso=0;
    int edit_numtelsecoursperso_nom=0;
    String flag=null;
    /**
     * heure and minute are scratch values reused by every time formatting; the checkpermission
     * ints hold PackageManager results, where 0 means granted.
     */
    int heure=0, minute=0, checkpermission_sms, checkpermission_geoloc;
    double distance=0, distance_alarme=0;
    /**
     * zonesecurite is the distance text written to the zonesecurite file on save.
     */
    String distance_s, zonesecurite="1000";
    /**
     * value3b is scratch for the rounded or km-scaled distance.
     */
    int distance_int, value3b=0;
    /**
     * Set to 1 once the number field is clicked; the empty and digits-only checks at save apply
     * only after that.
     */
    int flag_chgtnum=0;
    RadioButton modealerteduree, modevigilanceduree, modealertezone, modeviglancezone;
    TextView modealertezonetxt, modeviglancezonetxt, modevigilancedureetxt, modealertedureetxt;
    /**
     * Mode values: 1 selects the alert radio button, 0 the vigilance one; 1 is the default until a
     * mode file is read.
     */
    double flag_notif_zonesecurite_mode=1;
    String flag_notif_zonesecurite_mode_s = "1";
    int flag_notif_zonesecurite_mode_int=1;
    double flag_notifduree_mode=1;
    String flag_notifduree_mode_s = "1";
    int flag_notifduree_mode_int=1;
    /**
     * hms is the formatted duration and hms_alarme its alarm time; the duration mode buttons
     * rebuild the label from them.
     */
    String hms, hms_alarme;

    /**
     * Builds the screen in three passes: show defaults with every option off, restore saved state
     * from files, then attach listeners. The order matters because setChecked calls made before
     * the listeners exist run no handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parametres);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(R.string.action_parametre);
        toolbar.setTitleTextColor(Color.BLACK);

        notifsuivi = (TextView) findViewById(R.id.notifsuivi);
        notifduree = (TextView) findViewById(R.id.notifduree);
        notifimmo = (TextView) findViewById(R.id.notifimmo);
        notifzonesecurite = (TextView) findViewById(R.id.notifzonesecurite);
        infocontact = (TextView) findViewById(R.id.infocontact);
        contact_num = (EditText) findViewById(R.id.contact_num);
        contact_nom = (EditText) findViewById(R.id.contact_nom);
        swnotifsuivi = (Switch) findViewById(R.id.swnotifsuivi);
        swnotifimmo = (Switch) findViewById(R.id.swnotifimmo);
        swnotifduree = (Switch) findViewById(R.id.swnotifduree);
        swnotifzonesecurite = (Switch) findViewById(R.id.swnotifzonesecurite);
        testSMS=(Button) findViewById(R.id.envoitest);
        testSMS.setText(getString(R.string.TESTSMS));
        enregistrer=(Button)findViewById(R.id.bt_enr);

        infocontact.setText(R.string.infocontact);
        notifsuivi.setText(R.string.notifictionsuivi);
        notifduree.setText(R.string.notifictionduree);
        notifzonesecurite.setText(R.string.notifzonesecurite);
        notifimmo.setText(R.string.notifictionimmo);
        // The contact fields start with resource text; the save step compares the number field
        // against it, and the first click clears it.
        contact_num.setText(R.string.numtelsecoursperso);
        contact_nom.setText(R.string.numtelsecoursperso_nom);
        enregistrer.setText(R.string.enregistrer);

        textview_freqenvoinotif= (TextView) findViewById(R.id.textview_freqenvoinotif);
        // All switches start off; the restore below turns on those whose flag file holds 1.
        swnotifsuivi.setChecked(false);
        swnotifimmo.setChecked(false);
        swnotifduree.setChecked(false);
        swnotifzonesecurite.setChecked(false);
        Seekbarnotif=(SeekBar)findViewById(R.id.seekbarnotif);
        // (45 - 10) / 1 = 35 steps, one per minute.
        Seekbarnotif.setMax((seekbarnotifmax-seekbarnotifmin)/stepnotif);
        textview_freqenvoinotif.setText(getString(R.string.frequencenotif) + frequence_defaut + " min");
        textview_alertedureetext = (TextView) findViewById(R.id.textview_dureeexercice);
        // The default 30 minutes gives heure 0 and minute 30, shown as 00:30.
        heure = duree_defaut/60;
        minute = duree_defaut-(heure*60);
        hms = String.format("%02d:%02d", heure, minute);
        textview_alertedureetext.setText(getString(R.string.dureeexercice) + hms);
        Seekbarduree=(SeekBar)findViewById(R.id.seekbardureeexercice);
        Seekbarduree.setMax((seekbardureemax-seekbardureemin)/stepduree);
        textview_zonesecurite = (TextView) findViewById(R.id.textview_zonesecurite);
        Seekbarzonesecurite = (SeekBar) findViewById(R.id.seekbarzonesecurite);
        textview_zonesecurite.setText(getString(R.string.distancezonesecurite) + " " + zonesecurite_defaut + " m");
        Seekbarzonesecurite.setMax((seekbarnotifzonesecuritemax - seekbarnotifzonesecuritemin) / stepnotifzonesecurite);
        // Value labels and sliders stay hidden until their option is found on.
        textview_freqenvoinotif.setVisibility(View.INVISIBLE);
        textview_alertedureetext.setVisibility(View.INVISIBLE);
        textview_zonesecurite.setVisibility(View.INVISIBLE);
        Seekbarnotif.setVisibility(View.INVISIBLE);
        Seekbarduree.setVisibility(View.INVISIBLE);
        Seekbarzonesecurite.setVisibility(View.INVISIBLE);
        // Progress is value minus minimum: 15 min gives 5, 30 min gives 29, 1000 m gives 800.
        Seekbarnotif.setProgress(frequence_defaut-seekbarnotifmin);
        Seekbarduree.setProgress(duree_defaut-seekbardureemin);
        Seekbarzonesecurite.setProgress(zonesecurite_defaut-seekbarnotifzonesecuritemin);
        modevigilanceduree = (RadioButton) findViewById(R.id.modevigilancedureebutton);
        modealerteduree = (RadioButton) findViewById(R.id.modealertedureebutton);
        modeviglancezone = (RadioButton) findViewById(R.id.modevigilancezonebutton);
        modealertezone = (RadioButton) findViewById(R.id.modealertezonebutton);
        modevigilancedureetxt = (TextView) findViewById(R.id.modevigilancedureebuttontxt);
        modealertedureetxt = (TextView) findViewById(R.id.modealertedureebuttontxt);
        modeviglancezonetxt = (TextView) findViewById(R.id.modevigilancezonebuttontxt);
        modealertezonetxt = (TextView) findViewById(R.id.modealertezonebuttontxt);
        modevigilancedureetxt.setText(R.string.mode_vigilancetext);
        modealertedureetxt.setText(R.string.mode_suivialertetext);
        modeviglancezonetxt.setText(R.string.mode_vigilancetext);
        modealertezonetxt.setText(R.string.mode_suivialertetext);
        // Initial mode button visibility; the restore step sets it again for both options.
        modevigilanceduree.setVisibility(View.VISIBLE);
        modealerteduree.setVisibility(View.VISIBLE);
        modeviglancezone.setVisibility(View.INVISIBLE);
        modealertezone.setVisibility(View.INVISIBLE);
        modevigilancedureetxt.setVisibility(View.VISIBLE);
        modealertedureetxt.setVisibility(View.VISIBLE);
        modeviglancezonetxt.setVisibility(View.INVISIBLE);
        modealertezonetxt.setVisibility(View.INVISIBLE);
        // Both modes default to 1 (alert) until their files are read.
        flag_notif_zonesecurite_mode=1;
        flag_notif_zonesecurite_mode_s = "1";
        flag_notif_zonesecurite_mode_int=1;
        flag_notifduree_mode=1;
        flag_notifduree_mode_s = "1";
        flag_notifduree_mode_int=1;

// lecture des paramètres enregistrés
        fIn = null;
        isr = null;
        // Each load clears the buffer first so characters from a previous, longer read cannot
        // remain after shorter text.
        Arrays.fill( inputBuffer, '\0' );
        // A missing file or text that does not parse ends in the empty catch, leaving the flag at
        // its initial 0, so the option shows as off.
        try {
            fIn = openFileInput("flagnotifsuivi");
            isr = new InputStreamReader(fIn);
            isr.read(inputBuffer);
            flag_notifsuivi_s = new String( inputBuffer );
            fIn.close();
            // The string keeps the NUL padding up to 255 characters; Double.parseDouble trims
            // first, and trim drops every character at or below a space, so a 1 followed by NULs
            // parses as 1.0.
            flag_notifsuivi=Double.parseDouble(flag_notifsuivi_s);
            flag_notifsuivi_int = (int) flag_notifsuivi;
        }
        catch(Exception e) {
        }
        fIn = null;
        isr = null;
        Arrays.fill( inputBuffer, '\0' );
        try {
            fIn = openFileInput("flagnotifduree");
            isr = new InputStreamReader(fIn);
            isr.read(inputBuffer);
            flag_notifduree_s = new String( inputBuffer );
            fIn.close();
            flag_notifduree=Double.parseDouble(flag_notifduree_s);
            flag_notifduree_int = (int) flag_notifduree;
        }
        catch(Exception e) {
        }

        fIn = null;
        isr = null;
        Arrays.fill( inputBuffer, '\0' );
        try {
            fIn = openFileInput("flagnotifzonesecurite");
            isr = new InputStreamReader(fIn);
            isr.read(inputBuffer);
            flag_notifzonesecurite_s = new String( inputBuffer );
            fIn.close();
            flag_notifzonesecurite=Double.parseDouble(flag_notifzonesecurite_s);
            flag_notifzonesecurite_int = (int) flag_notifzonesecurite;
        }
        catch(Exception e) {
        }

        fIn = null;
        isr = null;
        Arrays.fill( inputBuffer, '\0' );
        try {
            fIn = openFileInput("flagnotifimmo");
            isr = new InputStreamReader(fIn);
            isr.read(inputBuffer);
            flag_notifimmo_s = new String( inputBuffer );
            fIn.close();
            flag_notifimmo=Double.parseDouble(flag_notifimmo_s);
            flag_notifimmo_int = (int) flag_notifimmo;
        }
        catch(Exception e) {
        }
        // With all four options off no contact is needed, so the number and name fields are
        // hidden.
        if((flag_notifduree_int==0)&&(flag_notifsuivi_int==0)&&(flag_notifzonesecurite_int==0)&&(flag_notifimmo_int==0)){
            contact_nom.setVisibility(View.INVISIBLE);
            contact_num.setVisibility(View.INVISIBLE);
        }
        // flagnotifsuivi on: check its switch and restore the send frequency from freqsuivi.
        if(flag_notifsuivi_int==1){
            swnotifsuivi.setChecked(true);
            textview_freqenvoinotif.setVisibility(View.VISIBLE);
            fIn = null;
            isr = null;
            Arrays.fill( inputBuffer, '\0' );
            try {
                fIn = openFileInput("freqsuivi");
                isr = new InputStreamReader(fIn);
                isr.read(inputBuffer);
                freqsuivi_s = new String( inputBuffer );
                fIn.close();
                freqsuivi=Double.parseDouble(freqsuivi_s);
                freqsuivi_int = (int) freqsuivi;
            }
            catch(Exception e) {
            }
            Seekbarnotif.setVisibility(View.VISIBLE);
            // A stored 15 gives progress 5.
            Seekbarnotif.setProgress(freqsuivi_int-seekbarnotifmin);
            // The loaded text becomes the value to save, so saving without moving the slider
            // writes it back.
            fnotif = freqsuivi_s;
            // Only minutes are shown; within the slider range heure is 0, so 15 shows as 15.
            heure = freqsuivi_int/60;
            minute = freqsuivi_int-(heure*60);
            hms = String.format("%02d", minute);
            textview_freqenvoinotif.setText(getString(R.string.frequencenotif) + " " + hms + " " + getString(R.string.min));
        }
        // flagnotifduree on: restore the duration, its alarm time, and the mode from
        // flagnotifdureemode.
        if(flag_notifduree_int==1){
            swnotifduree.setChecked(true);
            textview_alertedureetext.setVisibility(View.VISIBLE);
            fIn = null;
            isr = null;
            Arrays.fill( inputBuffer, '\0' );
            try {
                fIn = openFileInput("dureeexercice");
                isr = new InputStreamReader(fIn);
                isr.read(inputBuffer);
                dureeex_s = new String( inputBuffer );
                fIn.close();
                // The slider writes text such as 30.0, so the text is parsed as a double and then
                // cut to whole minutes.
                dureeex=Double.parseDouble(dureeex_s);
                dureeex_int = (int) dureeex;
            }
            catch(Exception e) {
            }
            Seekbarduree.setVisibility(View.VISIBLE);
            // A stored 30 gives progress 29.
            Seekbarduree.setProgress(dureeex_int-seekbardureemin);
            dureeexercice = dureeex_s;
            heure = dureeex_int/60;
            minute = dureeex_int-(heure*60);
            // Hours, the h string, minutes, the m string, each number padded to two digits: 90
            // minutes gives heure 1 and minute 30.
            hms = String.format("%02d%s%02d%s", heure, getString(R.string.h), minute, getString(R.string.m));
            // Alarm time: under an hour add 5 minutes, otherwise add 10 percent and truncate. 30
            // gives 35; 120 gives 132, shown with heure 2 and minute 12.
            if(dureeex_int<60){
                duree_alarme = dureeex_int + 5;
            }
            else{
                duree_alarme = (int)(dureeex_int*1.10);
            }
            heure=duree_alarme/60;
            minute=duree_alarme-(heure*60);
            hms_alarme = String.format("%02d%s%02d%s", heure, getString(R.string.h), minute, getString(R.string.m));
            modevigilanceduree.setVisibility(View.VISIBLE);
            modealerteduree.setVisibility(View.VISIBLE);
            modevigilancedureetxt.setVisibility(View.VISIBLE);
            modealertedureetxt.setVisibility(View.VISIBLE);
            fIn = null;
            isr = null;
            Arrays.fill( inputBuffer, '\0' );
            try {
                // If flagnotifdureemode is absent the mode keeps its default 1.
                fIn = openFileInput("flagnotifdureemode");
                isr = new InputStreamReader(fIn);
                isr.read(inputBuffer);
                flag_notifduree_mode_s = new String( inputBuffer );
                fIn.close();
                flag_notifduree_mode=Double.parseDouble(flag_notifduree_mode_s);
                flag_notifduree_mode_int = (int) flag_notifduree_mode;
            }
            catch(Exception e) {
            }
            // Any mode other than 0 selects the alert button.
            if (flag_notifduree_mode_int == 0) {
                modevigilanceduree.setChecked(true);
                modealerteduree.setChecked(false);
            } else {
                modevigilanceduree.setChecked(false);
                modealerteduree.setChecked(true);
            }
            // Only mode 1 shows the alarm time in the label, which then ends with a closing
            // parenthesis.
            if (flag_notifduree_mode_int == 1){
                textview_alertedureetext.setText(getString(R.string.dureeexercice) + " " + hms + " " + getString(R.string.dureealarme) + " " + hms_alarme + ")");
            }else
                textview_alertedureetext.setText(getString(R.string.dureeexercice) + " " + hms);
        }
        else{
            // The mode buttons rebuild the label from hms and hms_alarme, so they start from the
            // default duration and its alarm time.
            heure = duree_defaut/60;
            minute = duree_defaut-(heure*60);
            hms = String.format("%02d%s%02d%s", heure, getString(R.string.h), minute, getString(R.string.m));
            // 30 is under 60, so the +5 rule gives 35.
            duree_alarme = duree_defaut + 5;
            heure=duree_alarme/60;
            minute=duree_alarme-(heure*60);
            hms_alarme = String.format("%02d%s%02d%s", heure, getString(R.string.h), minute, getString(R.string.m));
            modevigilanceduree.setVisibility(View.INVISIBLE);
            modealerteduree.setVisibility(View.INVISIBLE);
            modevigilancedureetxt.setVisibility(View.INVISIBLE);
            modealertedureetxt.setVisibility(View.INVISIBLE);
        }
        // flagnotifzonesecurite on: restore the distance and the mode from
        // flagnotifzonesecuritemode.
        if(flag_notifzonesecurite_int==1){
            swnotifzonesecurite.setChecked(true);
            textview_zonesecurite.setVisibility(View.VISIBLE);
            fIn = null;
            isr = null;
            Arrays.fill( inputBuffer, '\0' );
            try {
                fIn = openFileInput("zonesecurite");
                isr = new InputStreamReader(fIn);
                isr.read(inputBuffer);
                distance_s = new String( inputBuffer );
                fIn.close();
                distance=Double.parseDouble(distance_s);
                distance_int = (int) distance;
            }
            catch(Exception e) {
            }
            // The loaded text becomes the distance to save if the slider is not moved.
            zonesecurite = distance_s;
            Seekbarzonesecurite.setVisibility(View.VISIBLE);
            // A stored 2000 gives progress 1800.
            Seekbarzonesecurite.setProgress(distance_int-seekbarnotifzonesecuritemin);
            // From 1000 m the label shows whole kilometres by integer division: 2500 shows 2 km,
            // 800 shows 800 m.
            if(distance_int>=1000){
                value3b = (distance_int / 1000);
                textview_zonesecurite.setText(getString(R.string.distancezonesecurite) + " " + value3b + " km");
            }
            else{
                value3b = (distance_int);
                textview_zonesecurite.setText(getString(R.string.distancezonesecurite) + " " + value3b + " m");
            }
            modeviglancezone.setVisibility(View.VISIBLE);
            modealertezone.setVisibility(View.VISIBLE);
            modeviglancezonetxt.setVisibility(View.VISIBLE);
            modealertezonetxt.setVisibility(View.VISIBLE);
            fIn = null;
            isr = null;
            Arrays.fill( inputBuffer, '\0' );
            try {
                fIn = openFileInput("flagnotifzonesecuritemode");
                isr = new InputStreamReader(fIn);
                isr.read(inputBuffer);
                flag_notif_zonesecurite_mode_s = new String( inputBuffer );
                fIn.close();
                flag_notif_zonesecurite_mode=Double.parseDouble(flag_notif_zonesecurite_mode_s);
                flag_notif_zonesecurite_mode_int = (int) flag_notif_zonesecurite_mode;
            }
            catch(Exception e) {
            }
            // Mode 0 selects vigilance; any other value, including the default 1 when the file is
            // absent, selects alert.
            if(flag_notif_zonesecurite_mode_int==0) {
                modeviglancezone.setChecked(true);
                modealertezone.setChecked(false);
            } else{
                modeviglancezone.setChecked(false);
                modealertezone.setChecked(true);}
        }
        else{
            modeviglancezone.setVisibility(View.INVISIBLE);
            modealertezone.setVisibility(View.INVISIBLE);
            modeviglancezonetxt.setVisibility(View.INVISIBLE);
            modealertezonetxt.setVisibility(View.INVISIBLE);
        }
        // The immo option has no value or mode file; only its switch is restored.
        if(flag_notifimmo_int==1){
            swnotifimmo.setChecked(true);
        }
        // The contact is loaded only when an option that needs it is on, the same set the save
        // step checks: suivi, immo, or duree or zonesecurite in mode 1.
        if((flag_notifsuivi_int==1)||(flag_notifduree_int==1&&flag_notifduree_mode_int==1)||(flag_notifzonesecurite_int==1&&flag_notif_zonesecurite_mode_int==1)||(flag_notifimmo_int==1)){
            fIn = null;
            isr = null;
            Arrays.fill( inputBuffer, '\0' );
            try {
                fIn = openFileInput("svgnumperso");
                isr = new InputStreamReader(fIn);
                isr.read(inputBuffer);
                // trim removes the NUL padding along with spaces, so the field gets the stored
                // text alone.
                recup_numperso = new String( inputBuffer ).trim();
                fIn.close();
            }
            catch(Exception e) {
            }
            // Replaces the resource text; the first click on the field still clears it.
            contact_num.setText(recup_numperso);

            fIn = null;
            isr = null;
            Arrays.fill( inputBuffer, '\0' );
            try {
                fIn = openFileInput("svgnomnumperso");
                isr = new InputStreamReader(fIn);
                isr.read(inputBuffer);
                recup_nomnumperso = new String( inputBuffer ).trim();
                fIn.close();
            }
            catch(Exception e) {
            }
            contact_nom.setText(recup_nomnumperso);

            // These repeat what the blocks above set; the listeners are not attached yet, so no
            // handler runs.
            if(flag_notifsuivi_int==1){
                swnotifsuivi.setChecked(true);
            }
            if(flag_notifduree_int==1){
                swnotifduree.setChecked(true);
            }
            if(flag_notifimmo_int==1){
                swnotifimmo.setChecked(true);
            }
        }
            // From here on listeners are attached, so setChecked calls made by them or by the user
            // run the handlers.
            testSMS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // 0 is PERMISSION_GRANTED; with it the test text goes to whatever the number
                    // field holds.
                    checkpermission_sms_test = ContextCompat.checkSelfPermission(parametres.this, Manifest.permission.SEND_SMS);
                    if(checkpermission_sms_test==0){
                        String contact = contact_num.getText().toString();
                        sendSMS(contact, getString(R.string.messagetest));
                    }
                    else {
                        // Runtime requests exist from API 23; below it this branch shows nothing.
                        if (Build.VERSION.SDK_INT >= 23){
                            AlertDialog.Builder alert = new AlertDialog.Builder(parametres.this);
                            alert.setTitle(R.string.info);
                            alert.setMessage(R.string.texttestSMS);
                            alert.setPositiveButton(R.string.ok, null);
                            // Of the two setPositiveButton calls the later one is the button
                            // shown, so OK asks for SEND_SMS with request code 1.
                            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    ActivityCompat.requestPermissions(parametres.this, new String[]{Manifest.permission.SEND_SMS}, 1);
                                }
                            });
                            // Back, on key release, also makes the request before dismissing the
                            // dialog.
                            alert.setOnKeyListener(new Dialog.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                    if (keyCode ==  KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                                        ActivityCompat.requestPermissions(parametres.this, new String[]{Manifest.permission.SEND_SMS}, 1);
                                        arg0.dismiss();
                                        return true;
                                    }
                                    return false; // on n'intercepte pas les autres touches
                                }
                            });
                            alert.show();
                        }
                    }
                }
            });

            // suivi switch: on API 23 and up it needs fine and coarse location plus SMS; if any is
            // missing it is turned back off and the user is asked.
            swnotifsuivi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (buttonView.isChecked()) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            if ((ActivityCompat.checkSelfPermission(parametres.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)||(ActivityCompat.checkSelfPermission(parametres.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)||(ActivityCompat.checkSelfPermission(parametres.this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED)) {
                                // Turning the switch off from inside its own listener runs this
                                // listener again through the off branch, which clears the flag and
                                // hides the slider.
                                swnotifsuivi.setChecked(false);
                                AlertDialog.Builder alert = new AlertDialog.Builder(parametres.this);
                                alert.setTitle(R.string.infomalentendant);
                                alert.setMessage(R.string.textgeneral);
                                alert.setPositiveButton(R.string.ok, null);
                                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        ActivityCompat.requestPermissions(parametres.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SEND_SMS}, 1);
                                    }
                                });
                                alert.setOnKeyListener(new Dialog.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                                            ActivityCompat.requestPermissions(parametres.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SEND_SMS}, 1);
                                            arg0.dismiss();
                                            return true;
                                        }
                                        return false; // on n'intercepte pas les autres touches
                                    }
                                });
                                alert.show();
                            }else {
                                // Permissions present: mark the option on and show its slider and
                                // the contact fields.
                                flag_notifsuivi_int=1;
                                Seekbarnotif.setVisibility(View.VISIBLE);
                                textview_freqenvoinotif.setVisibility(View.VISIBLE);
                                contact_nom.setVisibility(View.VISIBLE);
                                contact_num.setVisibility(View.VISIBLE);
                            }
                        }else{
                            // Below API 23 no runtime check is made.
                            flag_notifsuivi_int=1;
                            Seekbarnotif.setVisibility(View.VISIBLE);
                            textview_freqenvoinotif.setVisibility(View.VISIBLE);
                            contact_nom.setVisibility(View.VISIBLE);
                            contact_num.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // The flag is cleared before the all-off test below, so that test sees
                        // this option as off.
                        flag_notifsuivi_int=0;
                        Seekbarnotif.setVisibility(View.INVISIBLE);
                        textview_freqenvoinotif.setVisibility(View.INVISIBLE);
                        if((flag_notifduree_int==0)&&(flag_notifsuivi_int==0)&&(flag_notifzonesecurite_int==0)&&(flag_notifimmo_int==0)) {
                            contact_nom.setVisibility(View.INVISIBLE);
                            contact_num.setVisibility(View.INVISIBLE);
                        }
                    }

                }
            });

            // duree switch is never refused: with location (fine or coarse), SMS and mode 1 it
            // turns on in alert mode; in any other case it turns on in vigilance mode.
            swnotifduree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (buttonView.isChecked()) {
                        if(((ActivityCompat.checkSelfPermission(parametres.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)||(ActivityCompat.checkSelfPermission(parametres.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))&&ActivityCompat.checkSelfPermission(parametres.this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED&&flag_notifduree_mode_int==1){
                            flag_notifduree_int = 1;
                            Seekbarduree.setVisibility(View.VISIBLE);
                            textview_alertedureetext.setVisibility(View.VISIBLE);
                            modevigilanceduree.setVisibility(View.VISIBLE);
                            modealerteduree.setVisibility(View.VISIBLE);
                            modevigilancedureetxt.setVisibility(View.VISIBLE);
                            modealertedureetxt.setVisibility(View.VISIBLE);
                            contact_nom.setVisibility(View.VISIBLE);
                            contact_num.setVisibility(View.VISIBLE);
                        }
                        else {
                            flag_notifduree_int=1;
                            Seekbarduree.setVisibility(View.VISIBLE);
                            textview_alertedureetext.setVisibility(View.VISIBLE);
                            // Falls back to vigilance mode, e.g. when SMS is not granted or the
                            // mode was already 0; the radio pair is set to match.
                            flag_notifduree_mode_int = 0;
                            modevigilanceduree.setChecked(true);
                            modealerteduree.setChecked(false);
                            modevigilanceduree.setVisibility(View.VISIBLE);
                            modealerteduree.setVisibility(View.VISIBLE);
                            modevigilancedureetxt.setVisibility(View.VISIBLE);
                            modealertedureetxt.setVisibility(View.VISIBLE);
                            contact_nom.setVisibility(View.VISIBLE);
                            contact_num.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Off: hide the slider, its label and the mode buttons; the contact fields
                        // go only if every option is off.
                        flag_notifduree_int=0;
                        Seekbarduree.setVisibility(View.INVISIBLE);
                        textview_alertedureetext.setVisibility(View.INVISIBLE);
                        modevigilanceduree.setVisibility(View.INVISIBLE);
                        modealerteduree.setVisibility(View.INVISIBLE);
                        modevigilancedureetxt.setVisibility(View.INVISIBLE);
                        modealertedureetxt.setVisibility(View.INVISIBLE);
                        if((flag_notifduree_int==0)&&(flag_notifsuivi_int==0)&&(flag_notifzonesecurite_int==0)&&(flag_notifimmo_int==0)) {
                            contact_nom.setVisibility(View.INVISIBLE);
                            contact_num.setVisibility(View.INVISIBLE);
                        }
                    }

                }
            });

            // zonesecurite switch: with location and SMS granted and mode 1 it turns on in alert
            // mode; without any location permission it is refused with a prompt; with location but
            // no SMS, or mode 0, it turns on in vigilance mode.
            swnotifzonesecurite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (buttonView.isChecked()) {
                        if(((ActivityCompat.checkSelfPermission(parametres.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)||(ActivityCompat.checkSelfPermission(parametres.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))&&ActivityCompat.checkSelfPermission(parametres.this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED&&flag_notif_zonesecurite_mode_int==1){
                            // The switch is already on, so this setChecked changes nothing and
                            // does not run the listener again.
                            swnotifzonesecurite.setChecked(true);
                            flag_notifzonesecurite_int = 1;
                            flag_notif_zonesecurite_mode_int = 1;
                            Seekbarzonesecurite.setVisibility(View.VISIBLE);
                            textview_zonesecurite.setVisibility(View.VISIBLE);
                            modeviglancezone.setVisibility(View.VISIBLE);
                            modealertezone.setVisibility(View.VISIBLE);
                            modeviglancezonetxt.setVisibility(View.VISIBLE);
                            modealertezonetxt.setVisibility(View.VISIBLE);
                            modeviglancezone.setChecked(false);
                            modealertezone.setChecked(true);
                            contact_nom.setVisibility(View.VISIBLE);
                            contact_num.setVisibility(View.VISIBLE);
                        }else {
                            if ((ActivityCompat.checkSelfPermission(parametres.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)&& (ActivityCompat.checkSelfPermission(parametres.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                                // Turned back off, which runs the off branch of this listener.
                                swnotifzonesecurite.setChecked(false);
                                AlertDialog.Builder alert = new AlertDialog.Builder(parametres.this);
                                alert.setTitle(R.string.infomalentendant);
                                alert.setMessage(R.string.textgeneral);
                                alert.setPositiveButton(R.string.ok, null);
                                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        ActivityCompat.requestPermissions(parametres.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SEND_SMS}, 1);
                                    }
                                });
                                alert.setOnKeyListener(new Dialog.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                                            ActivityCompat.requestPermissions(parametres.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SEND_SMS}, 1);
                                            arg0.dismiss();
                                            return true;
                                        }
                                        return false; // on n'intercepte pas les autres touches
                                    }
                                });
                                alert.show();
                            } else {
                                swnotifzonesecurite.setChecked(true);
                                flag_notifzonesecurite_int = 1;
                                // Vigilance mode matches the save step, which asks SMS for
                                // zonesecurite only in mode 1, so location alone is enough here.
                                flag_notif_zonesecurite_mode_int = 0;
                                Seekbarzonesecurite.setVisibility(View.VISIBLE);
                                textview_zonesecurite.setVisibility(View.VISIBLE);
                                modeviglancezone.setVisibility(View.VISIBLE);
                                modealertezone.setVisibility(View.VISIBLE);
                                modeviglancezonetxt.setVisibility(View.VISIBLE);
                                modealertezonetxt.setVisibility(View.VISIBLE);
                                modeviglancezone.setChecked(true);
                                modealertezone.setChecked(false);
                                contact_nom.setVisibility(View.VISIBLE);
                                contact_num.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        flag_notifzonesecurite_int = 0;
                        Seekbarzonesecurite.setVisibility(View.INVISIBLE);
                        textview_zonesecurite.setVisibility(View.INVISIBLE);
                        modeviglancezone.setVisibility(View.INVISIBLE);
                        modealertezone.setVisibility(View.INVISIBLE);
                        modeviglancezonetxt.setVisibility(View.INVISIBLE);
                        modealertezonetxt.setVisibility(View.INVISIBLE);
                        if((flag_notifduree_int==0)&&(flag_notifsuivi_int==0)&&(flag_notifzonesecurite==0)&&(flag_notifimmo_int==0)) {
                            contact_nom.setVisibility(View.INVISIBLE);
                            contact_num.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });

            // immo switch follows the same rules as suivi: on API 23 and up it needs fine and
            // coarse location and SMS, otherwise it is turned back off and the user is asked.
            swnotifimmo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (buttonView.isChecked()) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            if ((ActivityCompat.checkSelfPermission(parametres.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)||(ActivityCompat.checkSelfPermission(parametres.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)||(ActivityCompat.checkSelfPermission(parametres.this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED)) {
                                swnotifimmo.setChecked(false);
                                AlertDialog.Builder alert = new AlertDialog.Builder(parametres.this);
                                alert.setTitle(R.string.infomalentendant);
                                alert.setMessage(R.string.textgeneral);
                                alert.setPositiveButton(R.string.ok, null);
                                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        ActivityCompat.requestPermissions(parametres.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SEND_SMS}, 1);
                                    }
                                });
                                alert.setOnKeyListener(new Dialog.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                        if (keyCode ==  KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                                            ActivityCompat.requestPermissions(parametres.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SEND_SMS}, 1);
                                            arg0.dismiss();
                                            return true;
                                        }
                                        return false; // on n'intercepte pas les autres touches
                                    }
                                });
                                alert.show();
                            } else {
                                flag_notifimmo_int=1;
                                contact_nom.setVisibility(View.VISIBLE);
                                contact_num.setVisibility(View.VISIBLE);
                            }
                        }else{
                            flag_notifimmo_int=1;
                            contact_nom.setVisibility(View.VISIBLE);
                            contact_num.setVisibility(View.VISIBLE);
                        }
                    } else {
                        flag_notifimmo_int=0;
                        if((flag_notifduree_int==0)&&(flag_notifsuivi_int==0)&&(flag_notifzonesecurite_int==0)&&(flag_notifimmo_int==0)) {
                            contact_nom.setVisibility(View.INVISIBLE);
                            contact_num.setVisibility(View.INVISIBLE);
                        }
                    }

                }
            });

            // Maps progress to minutes: 10 plus progress times the step, so progress 5 is 15 min.
            // fnotif is the text saved to freqsuivi.
            Seekbarnotif.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    int x=seekbarnotifmin +progress*(stepnotif);
                    fnotif=String.valueOf(x);
                    textview_freqenvoinotif.setText("Fréquence d'envoi : "+x+" min");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            Seekbarduree.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Duration in minutes: 1 plus progress, as a double, so String.valueOf gives
                    // text such as 30.0 for progress 29, which the restore parses back to 30.
                    double x=seekbardureemin +progress*(stepduree);
                    dureeexercice=String.valueOf(x);
                    heure=(int)x/60;
                    minute=(int)x-(heure*60);
                    hms = String.format("%02d%s%02d%s", heure, getString(R.string.h), minute, getString(R.string.m));
                    // Same alarm rule as the restore: 45 gives 50; 90 gives 99 since 90 times 1.10
                    // is truncated.
                    if(x<60){
                        duree_alarme = (int)(x) + 5;
                    }
                    else{
                        duree_alarme = (int)(x*1.10);
                    }
                    heure=duree_alarme/60;
                    minute=duree_alarme-(heure*60);
                    hms_alarme = String.format("%02d%s%02d%s", heure, getString(R.string.h), minute, getString(R.string.m));
                    // The label follows the current mode: the alarm time is shown only in mode 1.
                    if (flag_notifduree_mode_int == 1){
                        textview_alertedureetext.setText(getString(R.string.dureeexercice)+" "+hms+" "+getString(R.string.dureealarme)+" "+hms_alarme+")");
                    }else
                        textview_alertedureetext.setText(getString(R.string.dureeexercice)+" "+hms);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            Seekbarzonesecurite.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Raw distance is 200 plus progress, in metres.
                    int x=seekbarnotifzonesecuritemin +progress*(stepnotifzonesecurite);
                    // The saved value is rounded down: to a whole 1000 from 1000 up, else to a
                    // whole 100. 2750 saves 2000; 750 saves 700.
                    if(x>=1000){
                        value3b = (x / 1000);
                        value3b=(value3b*1000);
                        zonesecurite=String.valueOf(value3b);
                    }
                    else{
                        value3b = (x / 100);
                        value3b=(value3b*100);
                        zonesecurite=String.valueOf(value3b);
                    }
                    // The label uses km only above 1000, so at exactly 1000 it shows 1000 m; 1500
                    // shows 1 km and saves 1000.
                    if(x>1000){
                        value3b = (x / 1000);
                        textview_zonesecurite.setText(getString(R.string.distancezonesecurite)+" "+value3b+" km");
                    }
                    else{
                        textview_zonesecurite.setText(getString(R.string.distancezonesecurite)+" "+value3b+" m");
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // The first click clears the field whatever it holds, resource text or loaded number;
            // flag_chgtnum records that the number was touched, which arms the empty and digits
            // checks at save.
            contact_num.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.setFocusable(true);
                    view.setFocusableInTouchMode(true);
                    if(edit_numtelsecoursperso==0){
                        edit_numtelsecoursperso++;
                        contact_num.setText("");
                        contact_num.setMaxLines(1);
                        contact_num.setSelection(0);
                        flag_chgtnum=1;
                    }
                    flag_chgtnum=1;
                }
            });

            // Returning false lets the field handle the touch itself after it is made focusable.
            contact_num.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    view.setFocusable(true);
                    view.setFocusableInTouchMode(true);
                    return false;
                }
            });

            // Same first-click clearing for the name, without flag_chgtnum; the name is not
            // validated on save.
            contact_nom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.setFocusable(true);
                    view.setFocusableInTouchMode(true);
                    if(edit_numtelsecoursperso_nom==0){
                        edit_numtelsecoursperso_nom++;
                        contact_nom.setText("");
                        contact_nom.setMaxLines(1);
                        contact_nom.setSelection(0);
                    }
                }
            });

            contact_nom.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    view.setFocusable(true);
                    view.setFocusableInTouchMode(true);
                    return false;
                }
            });

        // The two duration mode buttons are kept exclusive by these handlers. Vigilance sets mode
        // 0 and drops the alarm time from the label.
        modevigilanceduree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (modevigilanceduree.isChecked()) {
                    flag_notifduree_mode_int = 0;
                    textview_alertedureetext.setText(getString(R.string.dureeexercice) + " " + hms);
                    modealerteduree.setChecked(false);
                }
            }
        });

        // Acts only while vigilance is still checked, i.e. when switching from vigilance to alert;
        // a click when alert is already the mode does nothing.
        modealerteduree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (modevigilanceduree.isChecked()) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        // Alert mode needs fine and coarse location and SMS on API 23 and up;
                        // without them the pair is put back on vigilance and the user is asked.
                        if ((ActivityCompat.checkSelfPermission(parametres.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) || (ActivityCompat.checkSelfPermission(parametres.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) || (ActivityCompat.checkSelfPermission(parametres.this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED)) {
                            modealerteduree.setChecked(false);
                            modevigilanceduree.setChecked(true);
                            flag_notifduree_mode_int = 0;
                            AlertDialog.Builder alert = new AlertDialog.Builder(parametres.this);
                            alert.setTitle(R.string.infomalentendant);
                            alert.setMessage(R.string.textgeneral);
                            alert.setPositiveButton(R.string.ok, null);
                            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    ActivityCompat.requestPermissions(parametres.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SEND_SMS}, 1);
                                }
                            });
                            alert.setOnKeyListener(new Dialog.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                    if (keyCode ==  KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                                        ActivityCompat.requestPermissions(parametres.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SEND_SMS}, 1);
                                        arg0.dismiss();
                                        return true;
                                    }
                                    return false; // on n'intercepte pas les autres touches
                                }
                            });
                            alert.show();
                        } else {
                            // Granted: mode 1, and the label gains the alarm time.
                            flag_notifduree_mode_int = 1;
                            textview_alertedureetext.setText(getString(R.string.dureeexercice) + " "+ hms+ " " + getString(R.string.dureealarme) + " "+hms_alarme+")");
                            modevigilanceduree.setChecked(false);
                        }
                    } else {
                        flag_notifduree_mode_int = 1;
                        textview_alertedureetext.setText(getString(R.string.dureeexercice) + " " + hms + " " + getString(R.string.dureealarme) + " "+hms_alarme+")");
                        modevigilanceduree.setChecked(false);
                    }
                }
            }
        });

        // Zone vigilance sets mode 0; the distance label has no mode part, so it is left as is.
        modeviglancezone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (modeviglancezone.isChecked()) {
                    flag_notif_zonesecurite_mode_int = 0;
                    modealertezone.setChecked(false);
                }
            }
        });

        // Zone alert, unlike the duration one, tests its own button. It needs fine and coarse
        // location and SMS on API 23 and up, else it reverts to vigilance and asks.
        modealertezone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (modealertezone.isChecked()) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        if ((ActivityCompat.checkSelfPermission(parametres.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) || (ActivityCompat.checkSelfPermission(parametres.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) || (ActivityCompat.checkSelfPermission(parametres.this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED)) {
                            modealertezone.setChecked(false);
                            modeviglancezone.setChecked(true);
                            flag_notif_zonesecurite_mode_int = 0;
                            AlertDialog.Builder alert = new AlertDialog.Builder(parametres.this);
                            alert.setTitle(R.string.infomalentendant);
                            alert.setMessage(R.string.textgeneral);
                            alert.setPositiveButton(R.string.ok, null);
                            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    ActivityCompat.requestPermissions(parametres.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SEND_SMS}, 1);
                                }
                            });
                            alert.setOnKeyListener(new Dialog.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                    if (keyCode ==  KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                                        ActivityCompat.requestPermissions(parametres.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SEND_SMS}, 1);
                                        arg0.dismiss();
                                        return true;
                                    }
                                    return false; // on n'intercepte pas les autres touches
                                }
                            });
                            alert.show();
                        } else {
                            flag_notif_zonesecurite_mode_int = 1;
                            modeviglancezone.setChecked(false);
                        }
                    } else {
                        flag_notif_zonesecurite_mode_int = 1;
                        modeviglancezone.setChecked(false);
                    }
                }
            }
        });

        // Save runs three contact checks, then a permission check, then writes the files. The
        // contact checks apply only when an option needs the contact: suivi, immo, or duree or
        // zonesecurite in mode 1.
        enregistrer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {

                // Empty number after the field was clicked. If it was never clicked, flag_chgtnum
                // is 0 and the resource-text test below covers it.
                if(((contact_num.getText().toString().trim().length() == 0) && flag_chgtnum != 0) &&
                    (((flag_notifduree_int == 1) && (flag_notifduree_mode_int == 1)) || (flag_notifsuivi_int == 1) || (flag_notifimmo_int == 1) || ((flag_notif_zonesecurite_mode_int == 1) && (flag_notifzonesecurite_int == 1)))){
                    AlertDialog.Builder alert = new AlertDialog.Builder(parametres.this);
                    alert.setTitle(R.string.info);
                    alert.setMessage(R.string.textcontactvide);
                    alert.setPositiveButton(R.string.ok, null);
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }});
                    alert.show();
                }else if(!(TextUtils.isDigitsOnly(contact_num.getText())) && ((flag_chgtnum != 0)) && (((flag_notifduree_int == 1) && (flag_notifduree_mode_int == 1)) || (flag_notifsuivi_int == 1) || (flag_notifimmo_int == 1) || ((flag_notif_zonesecurite_mode_int == 1) && (flag_notifzonesecurite_int == 1)))) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(parametres.this);
                    alert.setTitle(R.string.info);
                    alert.setMessage(R.string.textcontacterrone);
                    alert.setPositiveButton(R.string.ok, null);
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }});
                    alert.show();}
                else if((contact_num.getText().toString().equals(getString(R.string.numtelsecoursperso))) &&
                        (((flag_notifduree_int == 1) && (flag_notifduree_mode_int == 1)) || (flag_notifsuivi_int == 1) || (flag_notifimmo_int == 1) || ((flag_notif_zonesecurite_mode_int == 1) && (flag_notifzonesecurite_int == 1)))) {
                            // The field still holds the resource text, e.g. never clicked and no
                            // saved number loaded.
                            AlertDialog.Builder alert = new AlertDialog.Builder(parametres.this);
                            alert.setTitle(R.string.info);
                            alert.setMessage(R.string.textcontacterrone);
                            alert.setPositiveButton(R.string.ok, null);
                            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }});
                            alert.show();}
                else {

                    // Either location permission is accepted: coarse granted overrides a missing
                    // fine one.
                    checkpermission_geoloc = ContextCompat.checkSelfPermission(parametres.this, Manifest.permission.ACCESS_FINE_LOCATION);
                    if (ContextCompat.checkSelfPermission(parametres.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {checkpermission_geoloc = PackageManager.PERMISSION_GRANTED;}
                    checkpermission_sms = ContextCompat.checkSelfPermission(parametres.this, Manifest.permission.SEND_SMS);

                    // Location is needed by every option except duree in mode 0; zonesecurite
                    // needs it in both modes.
                    if((flag_notifsuivi_int==1)||((flag_notifduree_int==1)&&(flag_notifduree_mode_int==1))||(flag_notifzonesecurite_int==1)||(flag_notifimmo_int==1)){
                        autorisation_GEOLOC = 1;}
                    else {
                        autorisation_GEOLOC = 0; }
                    // SMS is needed by the same set as the contact checks. With only zonesecurite
                    // on, in mode 0, the key is 10.
                    if((flag_notifsuivi_int==1)||((flag_notifduree_int==1)&&(flag_notifduree_mode_int==1))||((flag_notifzonesecurite_int==1)&&(flag_notif_zonesecurite_mode_int==1))||(flag_notifimmo_int==1)){
                        autorisation_SMS = 1;}
                    else {
                            autorisation_SMS = 0;}
                autorisation_GEOLOC_S = Integer.toString(autorisation_GEOLOC);

                autorisation_SMS_S = Integer.toString(autorisation_SMS);
                // Two-character key, location then SMS. E.g. "10" means location is needed and SMS
                // is not. Fine or approximate location will do, as in the option listeners; 0 is
                // PERMISSION_GRANTED.
                check_autorisation = autorisation_GEOLOC_S + autorisation_SMS_S;
                // The four keys cover every case, so controle_autorisation is set on each save; 00
                // needs nothing.
                switch(check_autorisation) {
                    case "11":
                        if((checkpermission_sms ==0)&&(checkpermission_geoloc==0)){
                            controle_autorisation = 1;
                        }else controle_autorisation = 0;
                        break;
                    case "10":
                        if(checkpermission_geoloc==0){
                            controle_autorisation = 1;
                        }else controle_autorisation = 0;
                            break;
                    case "01":
                        if(checkpermission_sms ==0){
                            controle_autorisation = 1;
                        }else controle_autorisation = 0;
                            break;
                    case "00":
                        controle_autorisation=1;
                        break;
                }

                // Each flag file is deleted and rewritten with 0 or 1. An option's value and mode
                // files are written only when it is on; when it is off they are left as they were,
                // and the restore ignores them because it reads them only for an on flag.
                if(controle_autorisation == 1){

                    deleteFile("flagnotifsuivi");
                    switch (flag_notifsuivi_int){
                        case 0:
                            outputStream = null;
                            flag = "0";
                            try {
                                outputStream = openFileOutput("flagnotifsuivi", Context.MODE_PRIVATE);
                                outputStream.write(flag.getBytes());
                                outputStream.close();}
                            catch(Exception e){}
                            break;
                        case 1:
                            outputStream = null;
                            flag = "1";
                            try {
                                outputStream = openFileOutput("flagnotifsuivi", Context.MODE_PRIVATE);
                                outputStream.write(flag.getBytes());
                                outputStream.close();}
                            catch(Exception e){}
                            outputStream = null;
                            deleteFile("freqsuivi");
                            try {
                                outputStream = openFileOutput("freqsuivi", Context.MODE_PRIVATE);
                                // fnotif is either the slider text or the text loaded at start.
                                outputStream.write(fnotif.getBytes());
                                outputStream.close();}
                            catch(Exception e){}
                            break; }

                    deleteFile("flagnotifduree");
                    switch (flag_notifduree_int){
                        case 0:
                            outputStream = null;
                            flag = "0";
                            try {
                                outputStream = openFileOutput("flagnotifduree", Context.MODE_PRIVATE);
                                outputStream.write(flag.getBytes());
                                outputStream.close();}
                            catch(Exception e){}
                            break;
                        case 1:
                            outputStream = null;
                            flag = "1";
                            try {
                                outputStream = openFileOutput("flagnotifduree", Context.MODE_PRIVATE);
                                outputStream.write(flag.getBytes());
                                outputStream.close();}
                            catch(Exception e){}
                            outputStream = null;
                            deleteFile("dureeexercice");
                            try {
                                outputStream = openFileOutput("dureeexercice", Context.MODE_PRIVATE);
                                // dureeexercice may be the default 30, the loaded text, or slider
                                // text like 30.0; the restore parses each of them.
                                outputStream.write(dureeexercice.getBytes());
                                outputStream.close();}
                            catch(Exception e){}
                            outputStream = null;
                            // Only 1 keeps alert mode; any other mode is saved as 0.
                            if(flag_notifduree_mode_int == 1) flag = "1";
                            else flag = "0";
                            deleteFile("flagnotifdureemode");
                            try {
                                outputStream = openFileOutput("flagnotifdureemode", Context.MODE_PRIVATE);
                                outputStream.write(flag.getBytes());
                                outputStream.close();}
                            catch(Exception e){}
                            break; }

                    deleteFile("flagnotifzonesecurite");
                    switch (flag_notifzonesecurite_int){
                        case 0:
                            outputStream = null;
                            flag = "0";
                            try {
                                outputStream = openFileOutput("flagnotifzonesecurite", Context.MODE_PRIVATE);
                                outputStream.write(flag.getBytes());
                                outputStream.close();}
                            catch(Exception e){}
                            break;
                        case 1:
                            outputStream = null;
                            flag = "1";
                            try {
                                outputStream = openFileOutput("flagnotifzonesecurite", Context.MODE_PRIVATE);
                                outputStream.write(flag.getBytes());
                                outputStream.close();}
                            catch(Exception e){}
                            outputStream = null;
                            deleteFile("zonesecurite");
                            try {
                                outputStream = openFileOutput("zonesecurite", Context.MODE_PRIVATE);
                                // zonesecurite holds the rounded distance, e.g. 2000.
                                outputStream.write(zonesecurite.getBytes());
                                outputStream.close();}
                            catch(Exception e){}
                            outputStream = null;
                            if(flag_notif_zonesecurite_mode_int == 1) flag = "1";
                            else flag = "0";
                            deleteFile("flagnotifzonesecuritemode");
                            try {
                                outputStream = openFileOutput("flagnotifzonesecuritemode", Context.MODE_PRIVATE);
                                outputStream.write(flag.getBytes());
                                outputStream.close();}
                            catch(Exception e){}
                            break; }

                    deleteFile("flagnotifimmo");
                    switch (flag_notifimmo_int){
                        case 0:
                            outputStream = null;
                            flag = "0";
                            try {
                                outputStream = openFileOutput("flagnotifimmo", Context.MODE_PRIVATE);
                                outputStream.write(flag.getBytes());
                                outputStream.close();}
                            catch(Exception e){}
                            break;
                        case 1:
                            outputStream = null;
                            flag = "1";
                            try {
                                outputStream = openFileOutput("flagnotifimmo", Context.MODE_PRIVATE);
                                outputStream.write(flag.getBytes());
                                outputStream.close();}
                            catch(Exception e){}
                            break; }

                    // The contact is saved under the same condition used by the contact checks;
                    // with no such option on, the old contact files stay.
                    if((flag_notifsuivi_int==1)||((flag_notifduree_int==1)&&(flag_notifduree_mode_int == 1))||((flag_notifzonesecurite_int==1)&&(flag_notif_zonesecurite_mode_int == 1))||(flag_notifimmo_int==1)){
                        String contact_numperso = contact_num.getText().toString();
                        String contact_nomperso = contact_nom.getText().toString();

                        outputStream = null;
                        filenamerecord = "svgnumperso";
                        try {
                            outputStream = openFileOutput(filenamerecord, Context.MODE_PRIVATE);
                            outputStream.write(contact_numperso.getBytes());
                            outputStream.close();}
                        catch(Exception e){}
                        outputStream = null;
                        filenamerecord = "svgnomnumperso";
                        try {
                            outputStream = openFileOutput(filenamerecord, Context.MODE_PRIVATE);
                            outputStream.write(contact_nomperso.getBytes());
                            outputStream.close();}
                        catch(Exception e){}
                    }
                        // Tells receivers in this process through LocalBroadcastManager that
                        // settings changed, then closes the screen.
                        LocalBroadcastManager.getInstance(parametres.this).sendBroadcast(new Intent("mod_conf_amaseleguard"));
                        finish();
                }else if(Build.VERSION.SDK_INT >= 23){
                    if (Build.VERSION.SDK_INT >= 23) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(parametres.this);
                            alert.setTitle(R.string.infopermission);
                            alert.setMessage(R.string.textepermission);
                            alert.setPositiveButton(R.string.ok, null);
                            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivity(intent);
                                }
                            });
                            alert.show();
                    }
                        }
        }
            }
        });
    }

    /**
     * Every request in this class uses code 1. No state changes here; an option is checked again
     * the next time the user turns it on or saves.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
            }
        }
    }

    /**
     * Sends one text through the default SmsManager with no sent or delivery intents, so the toast
     * means the message was handed over, not delivered. Any exception, such as one for an empty
     * number, is printed and no toast is shown.
     */
    public void sendSMS(String phoneNumber, String message) {
        try {
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(phoneNumber, null, message, null, null);
            Toast.makeText(this, getString(R.string.msgsent), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
