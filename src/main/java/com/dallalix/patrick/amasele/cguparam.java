/*
 * Shows the terms-of-use screen and lets the user choose which SMS and location features to turn
 * on: periodic sending every 10 to 45 minutes, an exercise duration of 1 to 300 minutes with an
 * alarm time, a safety distance of 200 m to 50 km, an immobility option, and a contact number and
 * name. onCreate restores these choices from small private text files. It then either jumps
 * straight to MainMapsActivity or waits for the accept or refuse buttons. Listeners keep the *_int
 * fields and the string values in step with the widgets, and the accept handler writes those
 * fields back to the files that onCreate reads.
 */
package com.dallalix.patrick.amasele;

import android.Manifest;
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

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

/**
 * Settings are stored in private files of a few characters each, read through the shared
 * inputBuffer. The flagnotif* files hold "0" or "1"; freqsuivi, dureeexercice and zonesecurite
 * hold numbers as text; svgnumperso and svgnomnumperso hold the contact. On acceptance, flagcgu3
 * is written with "3" to mark the terms as accepted. When flagcgu2 is present, onCreate wipes the
 * stored settings first.
 */
public class cguparam extends AppCompatActivity {

    int permission_check, i;

    int flag_verif_suivi_orig;

    int flag_info;
    int checkpermission_sms_test;

    /** Configuration suivi **/
    /** Sélection fréquence suivi */
    int stepnotif=1;
    /**
     * The frequency bar's progress runs from 0 to (45-10)/1 = 35. onProgressChanged adds the
     * 10-minute minimum back, so progress 5 means 15 minutes.
     */
    int seekbarnotifmax=45;
    int seekbarnotifmin=10;
    Switch swnotifsuivi;
    SeekBar Seekbarnotif;
    TextView textview_freqenvoinotif,textViewConfiguration;
    /**
     * flag_notifsuivi and flag_notifsuivi_s hold the raw value parsed from the flagnotifsuivi
     * file, and flag_notifsuivi_tmp_int is its integer cast. flag_notifsuivi_int is the live
     * switch state that the listeners change and the accept handler saves. The same pattern
     * repeats below for duration, zone and immobility.
     */
    double flag_notifsuivi=0.0;
    String flag_notifsuivi_s=null;
    int flag_notifsuivi_int=0;
    int flag_notifsuivi_tmp_int=0;
    /**
     * Frequency read from the freqsuivi file; it stays 0.0 when the file is missing or unparsable.
     */
    double freqsuivi=0.0;
    String freqsuivi_s=null;
    int freqsuivi_int=0;
    /** Switch suivi activé ou désactivé **/
    TextView notifsuivi;


    /**AJOUT EXERCICE PROLONGE **/

    /** Configuration suivi exercice prolongé **/
    /** Sélection durée active exercice suivi */
    int stepduree=1;
    /**
     * Duration bar progress spans 0 to 299. Adding the 1-minute minimum gives 1 to 300 minutes, so
     * the default of 30 minutes sits at progress 29.
     */
    int seekbardureemax=300;
    int seekbardureemin=1;
    Switch swnotifduree;
    TextView notifduree;
    SeekBar Seekbarduree;
    TextView textview_alertedureetext;
    double flag_notifduree=0.0;
    String flag_notifduree_s=null;
    int flag_notifduree_int=0;
    int flag_notifduree_tmp_int=0;
    /**
     * dureeex holds the minutes parsed from the dureeexercice file. The stored text may be an
     * integer such as "30" or a double such as "45.0"; parseDouble accepts both before the cast.
     */
    double dureeex=0.0;
    String dureeex_s=null;
    int dureeex_int=0;
    /**
     * Radio pair for the duration mode: the vigilance button stands for mode 0 and the alert
     * button for mode 1 in flag_notifduree_mode_int.
     */
    RadioButton modevigilanceduree,modealerteduree;
    TextView modevigilancedureetxt,modealertedureetxt;


    /**AJOUT ZONE DE SECURITE **/

    /** Configuration suivi zone de sécurité **/
    /** Sélection distance zone de sécurité */
    int stepnotifzonesecurite=1;
    /**
     * Zone bar progress spans 0 to 49800 with a step of 1, giving 200 to 50000 metres before the
     * listener rounds the value. The default of 1000 m sits at progress 800.
     */
    int seekbarnotifzonesecuritemax=50000;
    int seekbarnotifzonesecuritemin=200;
    Switch swnotifzonesecurite;
    TextView notifzonesecurite;
    SeekBar Seekbarzonesecurite;
    TextView textview_zonesecurite;
    double flag_notifzonesecurite=0.0;
    String flag_notifzonesecurite_s=null;
    int flag_notifzonesecurite_int=0;
    int flag_notifzonesecurite_tmp_int=0;
    /**
     * Radio pair for the zone mode; it starts hidden and appears only while the zone switch is on.
     */
    RadioButton modeviglancezone,modealertezone;
    TextView modeviglancezonetxt,modealertezonetxt;

    /** FIN AJOUT EXERCICE PROLONGE et ZONE DE SECURITE */


    /** AJOUT IMMOBILITE PROLONGEE */
    TextView notifimmo;
    Switch swnotifimmo;
    /**
     * Immobility has no bar or value of its own; only its on or off flag is stored, in
     * flagnotifimmo.
     */
    double flag_notifimmo=0.0;
    String flag_notifimmo_s=null;
    int flag_notifimmo_int=0;
    int flag_notifimmo_tmp_int=0;
    /** FIN AJOUT IMMOBILITE PROLONGEE */

    /** CGU **/
    TextView cgu,infocontact, textViewCGU, textViewCGU3;
    /**
     * testSMS sends a fixed test message to the number in contact_num. jaccepte and jerefuse only
     * get listeners when onCreate does not forward to the map screen.
     */
    Button jaccepte,jerefuse,testSMS;
    EditText contact_num,contact_nom,numtest;
    StringBuffer buffer_cgu=new StringBuffer();
    FileInputStream fIn = null;
    InputStreamReader isr = null;
    String data=null;
    String filenamerecord=null;
    /**
     * One 255-character buffer is reused for every file read and is filled with NULs before each
     * read. As a result, new String(inputBuffer) always yields 255 characters: the file text
     * followed by NUL padding. parseDouble ignores that padding as it trims, and trim removes it
     * for the contact fields.
     */
    char[] inputBuffer = new char[255];
    FileOutputStream outputStream;
    /**
     * Results of ContextCompat.checkSelfPermission, compared against
     * PackageManager.PERMISSION_GRANTED.
     */
    int checkpermission_geoloc, checkpermission_sms, checkpermission_appel, checkpermission_cs;
    String recup_numperso=null;
    String recup_nomnumperso=null;

    //Controle des autorisations
    int autorisation_APPEL=1;
    /**
     * autorisation_GEOLOC and autorisation_SMS record whether the current choices need location
     * and SMS permissions. They are recomputed before each check and joined into the two-character
     * key check_autorisation, such as "11".
     */
    int autorisation_GEOLOC=1;
    int autorisation_SMS=1;
    int autorisation_CS=0;
    String autorisation_APPEL_S=null;
    String autorisation_SMS_S=null;
    String autorisation_CS_S=null;
    String autorisation_GEOLOC_S=null;
    /**
     * Set to 1 when every permission the current choices need is granted, otherwise 0. It decides
     * whether onCreate skips this screen and whether accepting saves anything.
     */
    int controle_autorisation=0;
    String check_autorisation;

    /**Controle saisie distance */
    String distance_s;
    int distance_int;
    /**
     * Click counters for the contact fields; each goes from 0 to 1 on the first click and is never
     * reset.
     */
    int edit_numtelsecoursperso=0;
    int edit_numtelsecoursperso_nom=0;

    /**Sélection durée exercice <- minutes **/
    String fnotif="15"; //Fréquence envoi notification
    /**
     * Defaults used until a file or a bar move replaces them. fnotif, dureeexercice and
     * zonesecurite are the exact strings written to the files of the same names on acceptance.
     */
    String dureeexercice="30"; //Durée de l'exercice
    String zonesecurite="1000"; //Distance zone de sécurité
    int frequence_defaut=15; //Basé sur 10 à 45 min
    int duree_defaut=30; // Basé sur 30 min par défaut
    /**
     * 35 follows the alarm rule used elsewhere: under 60 minutes the alarm is the duration plus 5,
     * so 30 gives 35.
     */
    int duree_defaut_alarme=35; //Durée alarme si dépassement
    int zonesecurite_defaut=1000; //Distance zone de sécurité par défaut
    double distance,distance_alarme=0;


    /**
     * Alarm minutes from the duration rule; used only to build hms_alarme for the label and never
     * written to a file.
     */
    int duree_alarme=0;
    /**
     * Rounded zone distance in metres, then reused to hold whole kilometres for the label.
     */
    int value3b=0;

    String flag=null;

    /**
     * Duration and alarm time formatted as two-digit hours, the R.string.h text, two-digit minutes
     * and the R.string.m text.
     */
    String hms,hms_alarme;
    int heure=0;
    int minute=0;
    int seconde=0;

    /**MODE **/
    double flag_notif_zonesecurite_mode=1;
    String flag_notif_zonesecurite_mode_s="1";
    int flag_notif_zonesecurite_mode_int=1;
    double flag_notifduree_mode=1;
    String flag_notifduree_mode_s="1";
    int flag_notifduree_mode_int=1;

    /**
     * Builds the screen in a fixed order: bind views and apply defaults, wipe settings if flagcgu2
     * exists, restore the saved flags and values, load the contact, ask for permissions on a first
     * run, attach listeners, then check permissions. The bar positions are set before their
     * listeners are attached, so those setProgress calls do not fire onProgressChanged. The
     * matching strings and labels are therefore set by hand.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cguparam);

        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);
        toolbar.setTitleTextColor(Color.BLACK);
        textViewCGU = (TextView) findViewById(R.id.textViewCGU);
        textViewCGU3 = (TextView) findViewById(R.id.textViewCGU3);
        textViewConfiguration = (TextView) findViewById(R.id.textViewConfiguration);
        notifsuivi=(TextView) findViewById(R.id.notifsuivi);
        notifduree=(TextView) findViewById(R.id.notifduree);
        notifimmo=(TextView) findViewById(R.id.notifimmo);
        notifzonesecurite=(TextView) findViewById(R.id.notifzonesecurite);

        infocontact=(TextView) findViewById(R.id.infocontact);

        contact_num=(EditText) findViewById(R.id.contact_num);
        contact_nom=(EditText) findViewById(R.id.contact_nom);
        swnotifsuivi=(Switch) findViewById(R.id.swnotifsuivi);
        swnotifimmo=(Switch) findViewById(R.id.swnotifimmo);
        swnotifduree=(Switch) findViewById(R.id.swnotifduree);
        swnotifzonesecurite=(Switch) findViewById(R.id.swnotifzonesecurite);

        textViewCGU.setText(R.string.textViewCGU2);
        textViewCGU3.setText(R.string.textViewCGU3);
        textViewConfiguration.setText(R.string.textViewConfiguration);
        infocontact.setText(R.string.infocontact);
        notifsuivi.setText(R.string.notifictionsuivi);
        notifduree.setText(R.string.notifictionduree);
        notifzonesecurite.setText(R.string.notifzonesecurite);
        notifimmo.setText(R.string.notifictionimmo);
        // The number and name fields start with placeholder text from resources; the click
        // listeners below clear each field once.
        contact_num.setText(R.string.numtelsecoursperso);
        contact_nom.setText(R.string.numtelsecoursperso_nom);


        /** CONFIGURATION NOTIF **/
        textview_freqenvoinotif=(TextView) findViewById(R.id.textview_freqenvoinotif);
        // Defaults for a first run: frequency and duration on, zone and immobility off. The *_int
        // flags must match the switches because the listeners only fire on later changes.
        swnotifsuivi.setChecked(true);
        swnotifduree.setChecked(true);
        swnotifzonesecurite.setChecked(false);
        swnotifimmo.setChecked(false);
        testSMS = (Button) findViewById(R.id.envoitest);
        testSMS.setText(getString(R.string.TESTSMS));
        flag_notifsuivi_int=1;
        flag_notifduree_int=1;
        flag_notifzonesecurite_int=0;
        flag_notifimmo_int=0;

        Seekbarnotif = (SeekBar) findViewById(R.id.seekbarnotif);
        Seekbarnotif.setMax((seekbarnotifmax-seekbarnotifmin)/stepnotif); //PAS DE 1 MIN, PAS DE DEBUT DE 10 MIN
        textview_freqenvoinotif.setText(getString(R.string.frequencenotif)+" "+frequence_defaut+" "+getString(R.string.min)); //Initialise à la valeur par défaut

        /** Initialisation fenetre durée **/
        textview_alertedureetext=(TextView) findViewById(R.id.textview_dureeexercice);
        // Default labels: 30 minutes gives heure 0 and minute 30, and the 35-minute alarm gives
        // heure 0 and minute 35.
        heure=duree_defaut/60;
        minute=duree_defaut-heure*60;
        hms = String.format("%02d%s%02d%s", heure, getString(R.string.h), minute, getString(R.string.m));
        heure=duree_defaut_alarme/60;
        minute=duree_defaut_alarme-heure*60;
        hms_alarme = String.format("%02d%s%02d%s", heure, getString(R.string.h), minute, getString(R.string.m));

        // The alarm time is shown only in mode 1. The flag is still 1 from its declaration here,
        // so the long label is used.
        if (flag_notifduree_mode_int == 1) {textview_alertedureetext.setText(getString(R.string.dureeexercice)+" "+hms+" "+getString(R.string.dureealarme)+" "+hms_alarme+")");}
        else {
            textview_alertedureetext.setText(getString(R.string.dureeexercice)+" "+hms);
        }
        Seekbarduree = (SeekBar) findViewById(R.id.seekbardureeexercice);
        Seekbarduree.setMax((seekbardureemax-seekbardureemin)/stepduree);//PAS DE 1 MIN, PAS DE DEBUT DE 1 MIN, 300 MIN DE MAX

        /** Initialisation fenetre zone de sécurité**/
        textview_zonesecurite=(TextView) findViewById(R.id.textview_zonesecurite);
        Seekbarzonesecurite = (SeekBar) findViewById(R.id.seekbarzonesecurite);
        textview_zonesecurite.setText(getString(R.string.distancezonesecurite)+" "+zonesecurite_defaut+" m"); //Initialise à la valeur par défaut (en m)
        Seekbarzonesecurite.setMax((seekbarnotifzonesecuritemax-seekbarnotifzonesecuritemin)/stepnotifzonesecurite);
        // The zone bar and label stay hidden until the zone switch is on, matching its default off
        // state.
        textview_zonesecurite.setVisibility(View.INVISIBLE);
        Seekbarzonesecurite.setVisibility(View.INVISIBLE);

        textview_freqenvoinotif.setVisibility(View.VISIBLE);
        textview_alertedureetext.setVisibility(View.VISIBLE);
        Seekbarnotif.setVisibility(View.VISIBLE);
        Seekbarduree.setVisibility(View.VISIBLE);

        /** Initialisation seekbarbar suivi SMS minutes **/
        Seekbarnotif.setProgress(frequence_defaut-seekbarnotifmin);
        Seekbarduree.setProgress(duree_defaut-seekbardureemin);
        Seekbarzonesecurite.setProgress(zonesecurite_defaut-seekbarnotifzonesecuritemin);
        zonesecurite=String.valueOf(zonesecurite_defaut);
        /** Mode veille et mode alerte **/
        modevigilanceduree = (RadioButton) findViewById(R.id.modevigilancedureebutton);
        modealerteduree = (RadioButton) findViewById(R.id.modealertedureebutton);
        modeviglancezone= (RadioButton) findViewById(R.id.modevigilancezonebutton);
        modealertezone = (RadioButton) findViewById(R.id.modealertezonebutton);
        modevigilancedureetxt = (TextView) findViewById(R.id.modevigilancedureebuttontxt);
        modealertedureetxt= (TextView) findViewById(R.id.modealertedureebuttontxt);
        modeviglancezonetxt = (TextView) findViewById(R.id.modevigilancezonebuttontxt);
        modealertezonetxt= (TextView) findViewById(R.id.modealertezonebuttontxt);

        modevigilancedureetxt.setText(R.string.mode_vigilancetext);
        modealertedureetxt.setText(R.string.mode_suivialertetext);
        modeviglancezonetxt.setText(R.string.mode_vigilancetext);
        modealertezonetxt.setText(R.string.mode_suivialertetext);

        modevigilanceduree.setVisibility(View.VISIBLE);
        modealerteduree.setVisibility(View.VISIBLE);
        modeviglancezone.setVisibility(View.INVISIBLE);
        modealertezone.setVisibility(View.INVISIBLE);
        modevigilancedureetxt.setVisibility(View.VISIBLE);
        modealertedureetxt.setVisibility(View.VISIBLE);
        modeviglancezonetxt.setVisibility(View.INVISIBLE);
        modealertezonetxt.setVisibility(View.INVISIBLE);

        // The mode flags are reset to 1 here; the saved modes are read back below only when their
        // feature is on.
        flag_notif_zonesecurite_mode=1;
        flag_notif_zonesecurite_mode_s="1";
        flag_notif_zonesecurite_mode_int=1;

        flag_notifduree_mode=1;
        flag_notifduree_mode_s="1";
        flag_notifduree_mode_int=1;


        /** Suppression des paramètres enregistrés si le fichier flagcgu2 existe **/
        data=null;
        fIn = null;
        isr = null;

        Arrays.fill(inputBuffer, (char) 0);
        filenamerecord=null;
        filenamerecord="flagcgu2";
        try{
            fIn = openFileInput("flagcgu2");
            isr= new InputStreamReader(fIn);
            isr.read(inputBuffer);
            fIn.close();
            data=new String(inputBuffer);
        }catch(Exception e){}
        if (data!=null){
            // Deletes the acceptance marker and the stored choices, so the restore below finds no
            // files for them and the defaults stay.
            deleteFile("flagcgu2");
            deleteFile("flagnotifsuivi");
            deleteFile("flagnotifduree");
            deleteFile("flagnotifzonesecurite");
            deleteFile("flagnotifimmo");

            deleteFile("freqsuivi");
            deleteFile("dureeexercice");
            deleteFile("zonesecurite");
            deleteFile("svgnumperso");
            deleteFile("svgnomnumperso");
        }
        fIn = null;
        isr = null;
        Arrays.fill(inputBuffer, (char) 0);
        // For each flag file, a missing file or unparsable text leaves the matching _tmp_int at 0.
        // A stored 1 turns its option on, and a stored 0 turns tracking or duration off. A missing
        // file leaves the defaults set above: suivi and duree on, zone and immo off.
        try{
            fIn = openFileInput("flagnotifsuivi");
            isr= new InputStreamReader(fIn);
            isr.read(inputBuffer);
            fIn.close();
            flag_notifsuivi_s=new String(inputBuffer);
            flag_notifsuivi=Double.parseDouble(flag_notifsuivi_s);
            flag_notifsuivi_tmp_int=(int) flag_notifsuivi;
        }catch(Exception e){}

        fIn = null;
        isr = null;
        Arrays.fill(inputBuffer, (char) 0);
        try{
            fIn = openFileInput("flagnotifduree");
            isr= new InputStreamReader(fIn);
            isr.read(inputBuffer);
            fIn.close();
            flag_notifduree_s=new String(inputBuffer);
            flag_notifduree=Double.parseDouble(flag_notifduree_s);
            flag_notifduree_tmp_int=(int) flag_notifduree;
        }catch(Exception e){}

        fIn = null;
        isr = null;
        Arrays.fill(inputBuffer, (char) 0);
        try{
            fIn = openFileInput("flagnotifzonesecurite");
            isr= new InputStreamReader(fIn);
            isr.read(inputBuffer);
            fIn.close();
            flag_notifzonesecurite_s=new String(inputBuffer);
            flag_notifzonesecurite=Double.parseDouble(flag_notifzonesecurite_s);
            flag_notifzonesecurite_tmp_int=(int) flag_notifzonesecurite;
        }catch(Exception e){}

        fIn = null;
        isr = null;
        Arrays.fill(inputBuffer, (char) 0);
        try{
            fIn = openFileInput("flagnotifimmo");
            isr= new InputStreamReader(fIn);
            isr.read(inputBuffer);
            fIn.close();
            flag_notifimmo_s=new String(inputBuffer);
            flag_notifimmo=Double.parseDouble(flag_notifimmo_s);
            flag_notifimmo_tmp_int=(int) flag_notifimmo;
        }catch(Exception e){}

        // Frequency is restored only when the file held 1. A stored 0 makes flag_notifsuivi_s
        // non-null and takes the else branch. A missing file leaves it null, so the switch keeps
        // its default on state.
        if (flag_notifsuivi_tmp_int==1){
            flag_notifsuivi_int=1;
            swnotifsuivi.setChecked(true);

            fIn = null;
            isr = null;
            Arrays.fill(inputBuffer, (char) 0);
            try{
                fIn = openFileInput("freqsuivi");
                isr= new InputStreamReader(fIn);
                isr.read(inputBuffer);
                fIn.close();
                freqsuivi_s=new String(inputBuffer);
                freqsuivi=Double.parseDouble(freqsuivi_s);
            }catch(Exception e){}
            // A missing freqsuivi file leaves freqsuivi at 0.0. A stored "20" gives progress 20-10
            // = 10. fnotif is set directly because the bar's listener is not attached yet.
            freqsuivi_int=(int) freqsuivi;
            Seekbarnotif.setVisibility(View.VISIBLE);
            Seekbarnotif.setProgress(freqsuivi_int-seekbarnotifmin);
            fnotif=String.valueOf(freqsuivi_int);
            textview_freqenvoinotif.setText(getString(R.string.frequencenotif)+" "+freqsuivi_int+" "+getString(R.string.min));
           }
        else if (flag_notifsuivi_s!=null){
            flag_notifsuivi_int=0;
            swnotifsuivi.setChecked(false);
            Seekbarnotif.setVisibility(View.INVISIBLE);
            textview_freqenvoinotif.setVisibility(View.INVISIBLE);
        }
        // Same restore pattern for duration: the mode buttons are shown, and the stored minutes
        // and mode reload the bar, the radio pair and the label.
        if (flag_notifduree_tmp_int==1){
            flag_notifduree_int=1;
            swnotifduree.setChecked(true);
            modevigilanceduree.setVisibility(View.VISIBLE);
            modealerteduree.setVisibility(View.VISIBLE);
            modevigilancedureetxt.setVisibility(View.VISIBLE);
            modealertedureetxt.setVisibility(View.VISIBLE);

            fIn = null;
            isr = null;
            Arrays.fill(inputBuffer, (char) 0);
            try{
                fIn = openFileInput("dureeexercice");
                isr= new InputStreamReader(fIn);
                isr.read(inputBuffer);
                fIn.close();
                dureeex_s=new String(inputBuffer);
                dureeex=Double.parseDouble(dureeex_s);
            }catch(Exception e){}
            // A stored "45.0" gives dureeex_int 45 and progress 44.
            dureeex_int=(int) dureeex;
            Seekbarduree.setVisibility(View.VISIBLE);
            Seekbarduree.setProgress(dureeex_int-seekbardureemin);
            dureeexercice=String.valueOf(dureeex_int);

            fIn = null;
            isr = null;
            Arrays.fill(inputBuffer, (char) 0);
            try{
                fIn = openFileInput("flagnotifdureemode");
                isr= new InputStreamReader(fIn);
                isr.read(inputBuffer);
                fIn.close();
                flag_notifduree_mode_s=new String(inputBuffer);
                flag_notifduree_mode=Double.parseDouble(flag_notifduree_mode_s);
            }catch(Exception e){}
            // flagnotifdureemode holds "0" for vigilance and "1" for alert. A missing file leaves
            // the mode at its reset value of 1, which checks the alert button.
            flag_notifduree_mode_int=(int) flag_notifduree_mode;
            if (flag_notifduree_mode_int==0){modevigilanceduree.setChecked(true); modealerteduree.setChecked(false);}
            else{
                modevigilanceduree.setChecked(false);
                modealerteduree.setChecked(true);
            }

            textview_alertedureetext = (TextView) findViewById(R.id.textview_dureeexercice);
            // For 75 minutes, heure is 1 and minute is 15.
            heure=dureeex_int/60;
            minute=dureeex_int-heure*60;
            hms = String.format("%02d%s%02d%s", heure, getString(R.string.h), minute, getString(R.string.m));

            // Same alarm rule as the duration listener: 5 min more under an hour, 10 % more from an
            // hour on.
            if (dureeex_int < 60) {duree_alarme = dureeex_int + 5;}
            else {duree_alarme = (int) (dureeex_int*1.1);}
            // For 75 minutes the alarm is (int)(82.5) = 82, shown as heure 1, minute 22.
            heure=duree_alarme/60;
            minute=duree_alarme-heure*60;
            hms_alarme = String.format("%02d%s%02d%s", heure, getString(R.string.h), minute, getString(R.string.m));
            if (flag_notifduree_mode_int == 1) {textview_alertedureetext.setText(getString(R.string.dureeexercice)+" "+hms+" "+getString(R.string.dureealarme)+" "+hms_alarme+")");}
            else {
                textview_alertedureetext.setText(getString(R.string.dureeexercice)+" "+hms);
            }
        }
        else if (flag_notifduree_s!=null){
            flag_notifduree_int=0;
            swnotifduree.setChecked(false);
            Seekbarduree.setVisibility(View.INVISIBLE);
            textview_alertedureetext.setVisibility(View.INVISIBLE);
            modevigilanceduree.setVisibility(View.INVISIBLE);
            modealerteduree.setVisibility(View.INVISIBLE);
            modevigilancedureetxt.setVisibility(View.INVISIBLE);
            modealertedureetxt.setVisibility(View.INVISIBLE);
        }
        // Zone has no else branch because it already starts off and hidden. Its label and radio
        // pair are shown here and its bar just below.
        if (flag_notifzonesecurite_tmp_int==1){
            flag_notifzonesecurite_int=1;
            swnotifzonesecurite.setChecked(true);
            textview_zonesecurite.setVisibility(View.VISIBLE);
            modeviglancezone.setVisibility(View.VISIBLE);
            modealertezone.setVisibility(View.VISIBLE);
            modeviglancezonetxt.setVisibility(View.VISIBLE);
            modealertezonetxt.setVisibility(View.VISIBLE);


            fIn = null;
            isr = null;
            Arrays.fill(inputBuffer, (char) 0);
            try{
                fIn = openFileInput("zonesecurite");
                isr= new InputStreamReader(fIn);
                isr.read(inputBuffer);
                fIn.close();
                distance_s=new String(inputBuffer);
                distance=Double.parseDouble(distance_s);
            }catch(Exception e){}
            // A stored "2000" gives distance_int 2000, progress 1800 and the label "2000 m". The
            // label shows metres here, unlike the listener, which switches to km from 1000 m.
            distance_int=(int) distance;
            zonesecurite=distance_s;

            Seekbarzonesecurite.setVisibility(View.VISIBLE);
            Seekbarzonesecurite.setProgress(distance_int-seekbarnotifzonesecuritemin);
            textview_zonesecurite.setText(getString(R.string.distancezonesecurite)+" "+distance_int+" m");

            fIn = null;
            isr = null;
            Arrays.fill(inputBuffer, (char) 0);
            try{
                fIn = openFileInput("flagnotifzonesecuritemode");
                isr= new InputStreamReader(fIn);
                isr.read(inputBuffer);
                fIn.close();
                flag_notif_zonesecurite_mode_s=new String(inputBuffer);
                flag_notif_zonesecurite_mode=Double.parseDouble(flag_notif_zonesecurite_mode_s);
            }catch(Exception e){}

            // Zone mode: 0 checks vigilance, and any other value checks alert.
            flag_notif_zonesecurite_mode_int=(int) flag_notif_zonesecurite_mode;
            if (flag_notif_zonesecurite_mode_int==0){modeviglancezone.setChecked(true); modealertezone.setChecked(false);}
            else{modeviglancezone.setChecked(false); modealertezone.setChecked(true); }
        }
        // Immobility has nothing to restore beyond its switch.
        if (flag_notifimmo_tmp_int==1){
            flag_notifimmo_int=1;
            swnotifimmo.setChecked(true);
        }

        // The stored contact, without the buffer's NUL padding, replaces the placeholder text, so
        // accepting again keeps it.
        if (flag_notifsuivi_int==1 || flag_notifduree_int==1 || flag_notifzonesecurite_int==1 || flag_notifimmo_int==1 ){
            // The contact is read only when at least one feature is on; otherwise the placeholders
            // stay.
            fIn = null;
            isr = null;
            Arrays.fill(inputBuffer, (char) 0);
            try{
                fIn = openFileInput("svgnumperso");
                isr= new InputStreamReader(fIn);
                isr.read(inputBuffer);
                fIn.close();
                recup_numperso=new String(inputBuffer).trim();
                contact_num.setText(recup_numperso);
            }catch(Exception e){}

            fIn = null;
            isr = null;
            Arrays.fill(inputBuffer, (char) 0);
            try{
                fIn = openFileInput("svgnomnumperso");
                isr= new InputStreamReader(fIn);
                isr.read(inputBuffer);
                fIn.close();
                recup_nomnumperso=new String(inputBuffer).trim();
                contact_nom.setText(recup_nomnumperso);
            }catch(Exception e){}
        }

        jerefuse=(Button) findViewById(R.id.button_jerefuse);
        jaccepte=(Button) findViewById(R.id.button_jaccepte);
        jerefuse.setText(R.string.jerefuse);
        jaccepte.setText(R.string.jaccepte);


        // flagcgu3 is the acceptance marker, and data stays null when it cannot be opened. That
        // null triggers the first-run dialog here and, at the end of onCreate, keeps the user on
        // this screen.
        data=null;
        fIn = null;
        isr = null;

        Arrays.fill(inputBuffer, (char) 0);
        filenamerecord=null;
        filenamerecord="flagcgu3";
        try{
            fIn = openFileInput("flagcgu3");
            isr= new InputStreamReader(fIn);
            isr.read(inputBuffer);
            fIn.close();
            data=new String(inputBuffer);
        }catch(Exception e){}
        if (data==null){
            // Runtime permission requests exist from API 23 on; below it no dialog is shown.
            if (Build.VERSION.SDK_INT>=23) {
                AlertDialog.Builder alertDialogBuilder4 = new AlertDialog.Builder(this);
                alertDialogBuilder4.setTitle(R.string.infomalentendant);
                alertDialogBuilder4.setMessage(R.string.textgeneral);
                alertDialogBuilder4.setPositiveButton(R.string.ok, null);
                // This second setPositiveButton call replaces the first. OK therefore asks for
                // fine location and SMS together with request code 1, which
                // onRequestPermissionsResult receives.
                alertDialogBuilder4.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ActivityCompat.requestPermissions(cguparam.this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.SEND_SMS},1); //DEMANDE PERMISSION GEOLOC et SMS
                    }
                });
                // Pressing back sends the same request before closing, so leaving the dialog
                // either way brings up the permission prompt.
                alertDialogBuilder4.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                            ActivityCompat.requestPermissions(cguparam.this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.SEND_SMS},1); //DEMANDE PERMISSION GEOLOC et SMS
                            arg0.dismiss();
                            return true;
                        } return false;
                    }
                });
                AlertDialog alertDialog4 = alertDialogBuilder4.create();
                alertDialog4.show();
            }
        }
        textViewCGU3.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the aproposde screen when the second terms text is clicked.
                        startActivity(new Intent(getApplicationContext(), aproposde.class));
                    }
                }
        );

        // Each feature switch updates its *_int flag and shows or hides its own widgets. The
        // contact fields are shown whenever any switch turns on and hidden only when all four
        // flags are 0.
        swnotifsuivi.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    flag_notifsuivi_int=1;
                    Seekbarnotif.setVisibility(View.VISIBLE);
                    textview_freqenvoinotif.setVisibility(View.VISIBLE);

                    contact_nom.setVisibility(View.VISIBLE);
                    contact_num.setVisibility(View.VISIBLE);
                }else{
                    flag_notifsuivi_int=0;
                    Seekbarnotif.setVisibility(View.INVISIBLE);
                    textview_freqenvoinotif.setVisibility(View.INVISIBLE);

                    if (flag_notifduree_int==0 && flag_notifsuivi_int==0 && flag_notifzonesecurite_int==0 && flag_notifimmo_int==0){
                        contact_nom.setVisibility(View.INVISIBLE);
                        contact_num.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // Turning duration on or off also shows or hides its two mode buttons and their labels.
        swnotifduree.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    flag_notifduree_int=1;
                    Seekbarduree.setVisibility(View.VISIBLE);
                    textview_alertedureetext.setVisibility(View.VISIBLE);

                    modevigilanceduree.setVisibility(View.VISIBLE);
                    modealerteduree.setVisibility(View.VISIBLE);
                    modevigilancedureetxt.setVisibility(View.VISIBLE);
                    modealertedureetxt.setVisibility(View.VISIBLE);

                    contact_nom.setVisibility(View.VISIBLE);
                    contact_num.setVisibility(View.VISIBLE);
                }else{
                    flag_notifduree_int=0;
                    Seekbarduree.setVisibility(View.INVISIBLE);
                    textview_alertedureetext.setVisibility(View.INVISIBLE);

                    modevigilanceduree.setVisibility(View.INVISIBLE);
                    modealerteduree.setVisibility(View.INVISIBLE);
                    modevigilancedureetxt.setVisibility(View.INVISIBLE);
                    modealertedureetxt.setVisibility(View.INVISIBLE);

                    if (flag_notifduree_int==0 && flag_notifsuivi_int==0 && flag_notifzonesecurite_int==0 && flag_notifimmo_int==0){
                        contact_nom.setVisibility(View.INVISIBLE);
                        contact_num.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // Zone switch: same visibility pattern for the distance bar, its label and its mode
        // buttons.
        swnotifzonesecurite.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    flag_notifzonesecurite_int=1;
                    Seekbarzonesecurite.setVisibility(View.VISIBLE);
                    textview_zonesecurite.setVisibility(View.VISIBLE);
                    modeviglancezone.setVisibility(View.VISIBLE);
                    modealertezone.setVisibility(View.VISIBLE);
                    modeviglancezonetxt.setVisibility(View.VISIBLE);
                    modealertezonetxt.setVisibility(View.VISIBLE);

                    contact_nom.setVisibility(View.VISIBLE);
                    contact_num.setVisibility(View.VISIBLE);

                }else{
                    flag_notifzonesecurite_int=0;
                    Seekbarzonesecurite.setVisibility(View.INVISIBLE);
                    textview_zonesecurite.setVisibility(View.INVISIBLE);
                    modeviglancezone.setVisibility(View.INVISIBLE);
                    modealertezone.setVisibility(View.INVISIBLE);
                    modeviglancezonetxt.setVisibility(View.INVISIBLE);
                    modealertezonetxt.setVisibility(View.INVISIBLE);

                    if (flag_notifduree_int==0 && flag_notifsuivi_int==0 && flag_notifzonesecurite_int==0 && flag_notifimmo_int==0){
                        contact_nom.setVisibility(View.INVISIBLE);
                        contact_num.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // Immobility has no widgets of its own; it only affects the contact fields.
        swnotifimmo.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    flag_notifimmo_int=1;
                    contact_nom.setVisibility(View.VISIBLE);
                    contact_num.setVisibility(View.VISIBLE);
                }else{
                    flag_notifimmo_int=0;
                    if (flag_notifduree_int==0 && flag_notifsuivi_int==0 && flag_notifzonesecurite_int==0 && flag_notifimmo_int==0){
                        contact_nom.setVisibility(View.INVISIBLE);
                        contact_num.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // Maps progress back to minutes: progress 5 gives 10+5*1 = 15, which is stored in fnotif
        // for saving. This label is built from fixed text, not from R.string.frequencenotif as in
        // onCreate.
        Seekbarnotif.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int value2=seekbarnotifmin+progress*stepnotif;
                fnotif=String.valueOf(value2);
                textview_freqenvoinotif.setText("Fr\u00e9quence d'envoi : "+value2+" min");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        Seekbarduree.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 44 gives 45.0, so dureeexercice then holds "45.0", which the restore in
                // onCreate parses back with parseDouble.
                double value3=seekbardureemin+progress*stepduree;
                dureeexercice=String.valueOf(value3);
                // Split into hours and minutes: 125 gives heure 2, minute 5.
                heure=(int) value3/60;
                minute=(int) value3-heure*60;
                hms = String.format("%02d%s%02d%s", heure, getString(R.string.h), minute, getString(R.string.m));
                // 45 minutes gives an alarm of 50; 120 gives (int)(120*1.1) = 132, shown as heure
                // 2, minute 12.
                if (value3 < 60) {
                    duree_alarme = (int) value3 + 5;
                }
                else{
                    //RATTRAPER UN PEU LE RETARD EN MINUTES
                    duree_alarme = (int) (value3*1.1);
                }
                heure=duree_alarme/60;
                minute=duree_alarme-heure*60;
                hms_alarme = String.format("%02d%s%02d%s", heure, getString(R.string.h), minute, getString(R.string.m));
                // The alarm part is shown only in mode 1, matching the radio buttons.
                if (flag_notifduree_mode_int==1) {
                    textview_alertedureetext.setText(getString(R.string.dureeexercice)+" "+hms+" "+getString(R.string.dureealarme)+" "+hms_alarme+")");
                }
                else{
                    textview_alertedureetext.setText(getString(R.string.dureeexercice)+" "+hms);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        Seekbarzonesecurite.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Distance in metres before rounding: progress 1550 gives 1750.
                int value4=seekbarnotifzonesecuritemin+progress*stepnotifzonesecurite;
                //Arrondi au km à partir de 1000 m, sinon à la centaine de m

                if (value4>=1000) {
                    value3b = value4 / 1000;
                    value3b=value3b*1000;
                    zonesecurite = String.valueOf(value3b);
                }
                else{
                    value3b = value4 / 100;
                    value3b=value3b*100;
                    zonesecurite = String.valueOf(value3b);
                }


                // The label shows km from 1000 m, so 1750 shows "1 km". For 950 it reuses value3b
                // 900 from above and shows "900 m".
                if (value4>=1000) {
                    value3b = value4 / 1000;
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

        // The first click clears the field so the user can type. The counter then stays above 0,
        // so later clicks keep what was typed.
        contact_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(edit_numtelsecoursperso==0) {
                    edit_numtelsecoursperso++;
                    contact_num.setText("");
                    contact_num.setMaxLines(1);
                    contact_num.setSelection(0);
                }
            }
        });
        contact_nom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(edit_numtelsecoursperso_nom==0) {
                    edit_numtelsecoursperso_nom++;
                    contact_nom.setText("");
                    contact_nom.setMaxLines(1);
                    contact_nom.setSelection(0);
                }
            }
        });



        // Returning false lets the touch continue to normal handling, including the click listener
        // above.
        contact_num.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(final View v, MotionEvent e) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });

        contact_nom.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(final View v, MotionEvent e) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });

        /** Controle envoi test SMS **/
        testSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isDigitsOnly checks the raw text, so a number containing spaces, '+' or '-'
                // fails here.
                if(contact_num.getText().toString().trim().length()!=0 && TextUtils.isDigitsOnly((contact_num.getText()))==true) { //Vérifie si contact non vide et chiffres

                    checkpermission_sms_test = ContextCompat.checkSelfPermission(cguparam.this, Manifest.permission.SEND_SMS);
                    if (checkpermission_sms_test == PackageManager.PERMISSION_GRANTED) {
                        String number = contact_num.getText().toString();
                        String message = getString(R.string.messagetest);
                        sendSMS(number, message);
                    } else {
                        if (Build.VERSION.SDK_INT >= 23) {
                            AlertDialog.Builder alertDialogBuilder6 = new AlertDialog.Builder(cguparam.this);
                            alertDialogBuilder6.setTitle(R.string.info);
                            alertDialogBuilder6.setMessage(R.string.texttestSMS);
                            alertDialogBuilder6.setPositiveButton(R.string.ok, null);
                            alertDialogBuilder6.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    ActivityCompat.requestPermissions(cguparam.this, new String[]{Manifest.permission.SEND_SMS}, 1);
                                }
                            });
                            alertDialogBuilder6.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                                        ActivityCompat.requestPermissions(cguparam.this, new String[]{Manifest.permission.SEND_SMS}, 1); //DEMANDE PERMISSION SMS
                                        arg0.dismiss();
                                        return true;
                                    }
                                    return false;
                                }
                            });
                            AlertDialog alertDialog6 = alertDialogBuilder6.create();
                            alertDialog6.show();
                        }
                    }
                }else{
                    // Each failed check shows its own dialog. An empty field passes isDigitsOnly,
                    // so it shows only the empty-number dialog.
                    if(contact_num.getText().toString().trim().length()==0) {
                        AlertDialog.Builder alertDialogBuilder6 = new AlertDialog.Builder(cguparam.this);
                        alertDialogBuilder6.setTitle(R.string.info);
                        alertDialogBuilder6.setMessage(R.string.textcontactvide);
                        alertDialogBuilder6.setPositiveButton(R.string.ok, null);
                        alertDialogBuilder6.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        alertDialogBuilder6.show();
                    }
                    if(TextUtils.isDigitsOnly((contact_num.getText()))==false){
                            AlertDialog.Builder alertDialogBuilder6 = new AlertDialog.Builder(cguparam.this);
                            alertDialogBuilder6.setTitle(R.string.info);
                            alertDialogBuilder6.setMessage(R.string.textcontacterrone);
                            alertDialogBuilder6.setPositiveButton(R.string.ok, null);
                            alertDialogBuilder6.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                            alertDialogBuilder6.show();
                        }
                    }
            }
        });


        /** MODE RADIOBUTTON **/
        modevigilanceduree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modevigilanceduree.isChecked()) {
                    flag_notifduree_mode_int=0;
                    textview_alertedureetext.setText(getString(R.string.dureeexercice)+" "+hms);
                    modealerteduree.setChecked(false);
                }
            }
        });
        modealerteduree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modevigilanceduree.isChecked()) {
                    flag_notifduree_mode_int=1;
                    textview_alertedureetext.setText(getString(R.string.dureeexercice)+" "+hms+" "+getString(R.string.dureealarme)+" "+hms_alarme+")");
                    modevigilanceduree.setChecked(false);
                }
            }
        });
        // The zone mode buttons set flag_notif_zonesecurite_mode_int and uncheck each other; the
        // zone label does not change with the mode.
        modeviglancezone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modeviglancezone.isChecked()) {
                    flag_notif_zonesecurite_mode_int=0;
                    modealertezone.setChecked(false);
                }
            }
        });
        modealertezone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modealertezone.isChecked()) {
                    flag_notif_zonesecurite_mode_int=1;
                    modeviglancezone.setChecked(false);
                }
            }
        });

        /**Vérification autorisations à chaque lancement de l'appli**/
        checkpermission_geoloc = ContextCompat.checkSelfPermission(cguparam.this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (ContextCompat.checkSelfPermission(cguparam.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {checkpermission_geoloc = PackageManager.PERMISSION_GRANTED;}
        checkpermission_sms=ContextCompat.checkSelfPermission(cguparam.this, Manifest.permission.SEND_SMS);
        // Location is needed by frequency, immobility, zone in either mode and duration in mode 1.
        // SMS is needed by the same list, except that zone counts only in mode 1.
        if (flag_notifsuivi_int==1 || (flag_notifduree_int==1 && flag_notifduree_mode_int==1) || flag_notifzonesecurite_int==1 || flag_notifimmo_int==1) {
            autorisation_GEOLOC=1;
        }
        else {
            autorisation_GEOLOC=0;
        }
        if (flag_notifsuivi_int==1 || (flag_notifduree_int==1 && flag_notifduree_mode_int==1) || (flag_notifzonesecurite_int==1 && flag_notif_zonesecurite_mode_int==1) || flag_notifimmo_int==1) {
            autorisation_SMS=1;
        }
        else {autorisation_SMS=0;}
        autorisation_GEOLOC_S=Integer.toString(autorisation_GEOLOC);
        autorisation_SMS_S=Integer.toString(autorisation_SMS);
        // The key is location need followed by SMS need. Frequency on gives "11", zone alone in
        // mode 0 gives "10", and nothing on gives "00", which passes without any permission.
        check_autorisation = autorisation_GEOLOC_S+autorisation_SMS_S;
        switch (check_autorisation){
            case "10":
                if (checkpermission_geoloc == PackageManager.PERMISSION_GRANTED){
                    controle_autorisation=1;}
                else{controle_autorisation=0;}
                break;
            case "11":
                if (checkpermission_sms == PackageManager.PERMISSION_GRANTED && checkpermission_geoloc == PackageManager.PERMISSION_GRANTED){
                    controle_autorisation=1;}
                else{controle_autorisation=0;}
                break;
            case "00": controle_autorisation=1; break;
            case "01":
                if (checkpermission_sms == PackageManager.PERMISSION_GRANTED){
                    controle_autorisation=1;}
                else{controle_autorisation=0;}
                break;
        }

        // Skips this screen only when the terms were accepted before and the needed permissions
        // are granted. finish removes this activity so back does not return to it.
        if (data != null && controle_autorisation == 1) {
            startActivity(new Intent(this, MainMapsActivity.class));
            finish();
        }
        else{
            // Refusing closes this activity without writing anything.
            jerefuse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            /** Controle envoi des SMS si j'accepte CGU **/
            jaccepte.setOnClickListener(new View.OnClickListener() {


                 // Repeats the permission check from onCreate using the current switch and mode
                 // choices, since both may have changed since the screen opened.
                 @Override
                 public void onClick(View v) {
                     //Verification autorisation envoi des SMS si configuration suivi
                     checkpermission_geoloc = ContextCompat.checkSelfPermission(cguparam.this, Manifest.permission.ACCESS_FINE_LOCATION);
                     if (ContextCompat.checkSelfPermission(cguparam.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {checkpermission_geoloc = PackageManager.PERMISSION_GRANTED;}
                     checkpermission_sms = ContextCompat.checkSelfPermission(cguparam.this, Manifest.permission.SEND_SMS);
                     if (flag_notifsuivi_int == 1 || (flag_notifduree_int == 1 && flag_notifduree_mode_int == 1) || flag_notifzonesecurite_int == 1 || flag_notifimmo_int == 1) {
                         autorisation_GEOLOC = 1;
                     } else {
                         autorisation_GEOLOC = 0;
                     }
                     if (flag_notifsuivi_int == 1 || (flag_notifduree_int == 1 && flag_notifduree_mode_int == 1) || (flag_notifzonesecurite_int == 1 && flag_notif_zonesecurite_mode_int == 1) || flag_notifimmo_int == 1) {
                         autorisation_SMS = 1;
                     } else {
                         autorisation_SMS = 0;
                     }
                     autorisation_GEOLOC_S = Integer.toString(autorisation_GEOLOC);
                     autorisation_SMS_S = Integer.toString(autorisation_SMS);
                     check_autorisation = autorisation_GEOLOC_S + autorisation_SMS_S;

                     switch (check_autorisation) {
                         case "10":
                             if (checkpermission_geoloc == PackageManager.PERMISSION_GRANTED) {
                                 controle_autorisation = 1;
                             } else {
                                 controle_autorisation = 0;
                             }
                             break;
                         case "11":
                             if (checkpermission_sms == PackageManager.PERMISSION_GRANTED && checkpermission_geoloc == PackageManager.PERMISSION_GRANTED) {
                                 controle_autorisation = 1;
                             } else {
                                 controle_autorisation = 0;
                             }
                             break;
                         case "00":
                             controle_autorisation = 1;
                             break;
                         case "01":
                             if (checkpermission_sms == PackageManager.PERMISSION_GRANTED) {
                                 controle_autorisation = 1;
                             } else {
                                 controle_autorisation = 0;
                             }
                             break;
                     }


                     // Without the needed permissions nothing is saved, and the else branch below
                     // offers the app settings.
                     if (controle_autorisation == 1) {
                        //Validation CGU et validation enregistrée pour ne plus afficher plus tard
                         // Nothing is saved while an SMS feature is on (autorisation_SMS, set above)
                         // and the number is empty or not digits only; the checks below then explain
                         // why.
                         if (autorisation_SMS == 0 || (contact_num.getText().toString().trim().length()!=0 && TextUtils.isDigitsOnly(contact_num.getText()))) {
                         i = 1;
                         outputStream = null;
                         // Writes "3" to flagcgu3 so the next launch can skip this screen.
                         data = "3";
                         filenamerecord = null;
                         filenamerecord = "flagcgu3";
                         // Each file is deleted before it is rewritten, and every write swallows
                         // its exception. A failed write therefore leaves that setting missing,
                         // and onCreate falls back to its default.
                         deleteFile("flagcgu3");
                         try {
                             outputStream = openFileOutput(filenamerecord, Context.MODE_PRIVATE);
                             outputStream.write(data.getBytes());
                             outputStream.close();
                         } catch (Exception e) {}

                         deleteFile("flagnotifsuivi");
                         // A disabled feature is saved as "0" rather than deleted, so onCreate can
                         // tell it apart from a missing file and turn the switch off.
                         switch (flag_notifsuivi_int) {
                             //ACCES CONFIGURATION NOTIFICATION SMS
                            case 0:
                                outputStream = null;
                                flag = "0";
                                try {
                                    outputStream = openFileOutput("flagnotifsuivi", Context.MODE_PRIVATE);
                                    outputStream.write(flag.getBytes());
                                    outputStream.close();
                                 } catch (Exception e) {}
                                 break;
                            case 1:
                                /**NOTIFICATION SMS **/
                                outputStream = null;
                                flag = "1";
                                try {
                                    outputStream = openFileOutput("flagnotifsuivi", Context.MODE_PRIVATE);
                                    outputStream.write(flag.getBytes());
                                    outputStream.close();
                                 } catch (Exception e) {}
                                outputStream = null;
                                deleteFile("freqsuivi");
                                try {
                                    outputStream = openFileOutput("freqsuivi", Context.MODE_PRIVATE);
                                    // fnotif is the last bar value, or the restored or default
                                    // value if the bar was never moved.
                                    outputStream.write(fnotif.getBytes());
                                    outputStream.close();
                                 } catch (Exception e) {}
                                break;
                         }

                         deleteFile("flagnotifduree");
                         switch (flag_notifduree_int) {
                             //ACCES CONFIGURATION NOTIFICATION SMS ACTIVITE EXERCICE
                             case 0:
                                outputStream = null;
                                flag = "0";
                                try {
                                    outputStream = openFileOutput("flagnotifduree", Context.MODE_PRIVATE);
                                    outputStream.write(flag.getBytes());
                                    outputStream.close();
                                } catch (Exception e) {}
                                 break;
                             case 1:
                                /**NOTIFICATION SMS **/
                                outputStream = null;
                                flag = "1";
                                try {
                                    outputStream = openFileOutput("flagnotifduree", Context.MODE_PRIVATE);
                                    outputStream.write(flag.getBytes());
                                    outputStream.close();
                                } catch (Exception e) {}
                                outputStream = null;
                                deleteFile("dureeexercice");
                                try {
                                    outputStream = openFileOutput("dureeexercice", Context.MODE_PRIVATE);
                                    // Written as the listener left it, for example "45.0", or as
                                    // "30" if unchanged.
                                    outputStream.write(dureeexercice.getBytes());
                                    outputStream.close();
                                } catch (Exception e) {}

                                 // The mode is saved only when duration is on; when it is off, the
                                 // existing flagnotifdureemode file is left as it was.
                                 if (flag_notifduree_mode_int == 1) {flag = "1";}
                                 else {flag = "0";}


                                deleteFile("flagnotifdureemode");
                                try {
                                    outputStream = openFileOutput("flagnotifdureemode", Context.MODE_PRIVATE);
                                    outputStream.write(flag.getBytes());
                                    outputStream.close();
                                 } catch (Exception e) {}

                                 break;
                         }
                            // Zone choices are written the same way: the flag, then the distance
                            // and mode only when the feature is on.
                            deleteFile("flagnotifzonesecurite");
                            switch (flag_notifzonesecurite_int) {
                                //ACCES CONFIGURATION NOTIFICATION SMS ZONE DE SECURITE
                                case 0:
                                    outputStream = null;
                                    flag = "0";
                                    try {
                                        outputStream = openFileOutput("flagnotifzonesecurite", Context.MODE_PRIVATE);
                                        outputStream.write(flag.getBytes());
                                        outputStream.close();
                                    } catch (Exception e) {}
                                    break;
                                case 1:

                                    /**NOTIFICATION ZONE DE SECURITE SMS **/
                                    outputStream = null;
                                    flag = "1";
                                    try {
                                        outputStream = openFileOutput("flagnotifzonesecurite", Context.MODE_PRIVATE);
                                        outputStream.write(flag.getBytes());
                                        outputStream.close();
                                    } catch (Exception e) {}
                                    outputStream = null;
                                    deleteFile("zonesecurite");
                                    try {
                                        outputStream = openFileOutput("zonesecurite", Context.MODE_PRIVATE);
                                        // zonesecurite holds metres rounded by the bar listener,
                                        // such as "2000".
                                        outputStream.write(zonesecurite.getBytes());
                                        outputStream.close();
                                    } catch (Exception e) {}
                                    outputStream = null;
                                    if (flag_notif_zonesecurite_mode_int == 1) {flag = "1";}
                                    else {flag = "0";}
                                    deleteFile("flagnotifzonesecuritemode");
                                    try {
                                        outputStream = openFileOutput("flagnotifzonesecuritemode", Context.MODE_PRIVATE);
                                        outputStream.write(flag.getBytes());
                                        outputStream.close();
                                    } catch (Exception e) {}
                                    break;
                            }

                            // Immobility stores only its flag.
                            deleteFile("flagnotifimmo");
                            switch (flag_notifimmo_int) {
                                //ACCES CONFIGURATION NOTIFICATION SMS IMMOBILITE PROLONGEE
                                case 0:
                                    outputStream = null;
                                    flag = "0";
                                    try {
                                        outputStream = openFileOutput("flagnotifimmo", Context.MODE_PRIVATE);
                                        outputStream.write(flag.getBytes());
                                        outputStream.close();
                                    } catch (Exception e) {}
                                    break;
                                case 1:
                                    /**NOTIFICATION SMS **/
                                    outputStream = null;
                                    flag = "1";
                                    try {
                                        outputStream = openFileOutput("flagnotifimmo", Context.MODE_PRIVATE);
                                        outputStream.write(flag.getBytes());
                                        outputStream.close();
                                    } catch (Exception e) {}
                                    break;
                            }

                            // The contact is saved when an SMS-needing choice is on; otherwise
                            // both contact files are deleted.
                            if (flag_notifsuivi_int==1 || (flag_notifduree_int==1 && flag_notifduree_mode_int==1) || ( flag_notifzonesecurite_int==1 && flag_notif_zonesecurite_mode_int==1) || flag_notifimmo_int==1) {
                                // The raw text is saved, without the trim that is applied when it
                                // is read back.
                                String number = contact_num.getText().toString();
                                String nomcontact=contact_nom.getText().toString();

                                outputStream = null;
                                filenamerecord = null;
                                filenamerecord = "svgnumperso";
                                deleteFile("svgnumperso");
                                try {
                                    outputStream = openFileOutput(filenamerecord, Context.MODE_PRIVATE);
                                    outputStream.write(number.getBytes());
                                    outputStream.close();
                                } catch (Exception e) {}

                                outputStream = null;
                                filenamerecord = null;
                                filenamerecord = "svgnomnumperso";
                                deleteFile("svgnomnumperso");
                                try {
                                    outputStream = openFileOutput(filenamerecord, Context.MODE_PRIVATE);
                                    outputStream.write(nomcontact.getBytes());
                                    outputStream.close();
                                } catch (Exception e) {}
                            }
                            else{
                                // With the contact deleted, a later run shows the placeholders
                                // again.
                                deleteFile("svgnumperso");
                                deleteFile("svgnomnumperso");
                            }
                         }


                            // Same condition as autorisation_SMS: when an SMS feature is on, a
                            // valid number leads to validationcgu and an invalid one to the same
                            // two dialogs as the test button.
                            if((flag_notifduree_int==1 && flag_notifduree_mode_int==1) || flag_notifsuivi_int==1 || flag_notifimmo_int==1 ||  (flag_notif_zonesecurite_mode_int==1 && flag_notifzonesecurite_int==1)) { //Controle écriture des numéro de secours perso
                                if(contact_num.getText().toString().trim().length()!=0 && TextUtils.isDigitsOnly((contact_num.getText()))==true) { //Vérifie si contact non vide et chiffres
                                validationcgu();
                            }
                else{
                if(contact_num.getText().toString().trim().length()==0) {
                    AlertDialog.Builder alertDialogBuilder6 = new AlertDialog.Builder(cguparam.this);
                    alertDialogBuilder6.setTitle(R.string.info);
                    alertDialogBuilder6.setMessage(R.string.textcontactvide);
                    alertDialogBuilder6.setPositiveButton(R.string.ok, null);
                    alertDialogBuilder6.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    alertDialogBuilder6.show();
                }
                if(TextUtils.isDigitsOnly((contact_num.getText()))==false){
                    AlertDialog.Builder alertDialogBuilder6 = new AlertDialog.Builder(cguparam.this);
                    alertDialogBuilder6.setTitle(R.string.info);
                    alertDialogBuilder6.setMessage(R.string.textcontacterrone);
                    alertDialogBuilder6.setPositiveButton(R.string.ok, null);
                    alertDialogBuilder6.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    alertDialogBuilder6.show();
                }
            }

        }else{validationcgu();}

                                } else {
                         // Permissions are missing. On API 23 and up, the dialog's OK opens this
                         // app's details page in system settings, built from the package name, and
                         // the user can press accept again after granting.
                         if (Build.VERSION.SDK_INT >= 23) {
                             AlertDialog.Builder alertDialogBuilder4 = new AlertDialog.Builder(cguparam.this);
                             alertDialogBuilder4.setTitle(R.string.infopermission);
                             alertDialogBuilder4.setMessage(R.string.textepermission);
                             alertDialogBuilder4.setPositiveButton(R.string.ok, null);
                             alertDialogBuilder4.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                 public void onClick(DialogInterface dialog, int id) {
                                     Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                     intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                     Uri uri = Uri.fromParts("package", getPackageName(), null);
                                     intent.setData(uri);
                                     startActivity(intent);
                                 }
                             });
                             AlertDialog alertDialog4 = alertDialogBuilder4.create();
                             alertDialog4.show();
                         }
                     }
                 }
             }
           );

        }
    }

    /**
     * Starts the map screen and closes this one, as onCreate does when it skips the terms.
     */
    public void validationcgu(){
        startActivity(new Intent(this, MainMapsActivity.class));
        finish();
    }

    /*Résultat des demandes de permission*/
    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        // Request code 1 is used by every permission request in this class. Permissions are read
        // again with checkSelfPermission when accept is pressed.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
            }
        }
    }
    // Controle si c'est un nombre ou non
    private boolean isNumber(String num) {
        // Returns true for null or an empty string, since the loop runs only on non-empty input,
        // and false at the first character outside 0 to 9. For example, "123" gives true and "12a"
        // gives false.
        boolean numeric = true;
        if (num != null && !num.equals("")) {
            char[] chars = num.toCharArray();
            for (int i = 0; i < num.length(); i++) {
                if (chars[i]>='0' && chars[i]<='9') {
                    numeric = true;
                } else {
                    numeric = false;
                    return false;
                }
            }
        }
        return numeric;
    }

    /** *********** ENVOI SMS ************* **/
    //---sends an SMS message to another device---
    public void sendSMS(String phoneNumber, String message)
    {
        try {
            // Sends one text message without sent or delivery intents, so the toast only means the
            // call returned without an exception, not that the message arrived. Any exception is
            // printed and no toast shows.
            SmsManager sms = SmsManager.getDefault();
            sms.sendTextMessage(phoneNumber, null, message, null, null);
            Toast.makeText(this, getString(R.string.msgsent),
                    Toast.LENGTH_LONG).show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
