/*
 * Runs a timed activity session that watches elapsed time, lack of movement and distance from the
 * starting point, and texts a saved contact. Start launches a one-second global timer; each tick
 * updates the chronometer and progress bar, sends periodic position texts, and runs the duration,
 * immobility and zone checks. Settings are read as numbers from small private files in onCreate,
 * when a local broadcast arrives while no run is active, and again on each stop. The location
 * listener writes the shared coordinate fields that the ticks and messages read. When a check in
 * alert mode trips, a beep loops and a 15-second timer starts; its onFinish texts the contact and
 * loops a siren, unless Stop cancels it first.
 */
package com.dallalix.patrick.amasele;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * The listeners, the timers, the broadcast receiver and the location listener all run on the main
 * thread and share the instance fields below. Many of these fields are 0/1 flags, and a change to
 * one handler must keep the meanings that the other handlers read.
 */
public class MainMapsActivity extends AppCompatActivity {

    /**
     * Chronometer text. Before a run it shows the waiting-for-GPS message, and it blinks red while
     * an alert is active.
     */
    TextView monchrono;
    TextView coordgps;
    TextView contact;
    TextView nbnotifsuivi;
    TextView alerteimmo;
    TextView alertedureedepassee;
    TextView alertezonesecurite;
    Button bt_start;
    Button bt_alarme;
    Button bt_razconf;
    /**
     * Built once in onCreate and reused. CountDownTimer.start can be called again after cancel or
     * onFinish, so each run restarts the same timer objects.
     */
    CounterClassGlobal timerglobal;
    CounterClassDuree timerduree;
    CounterClassZone timerzone;
    CounterClassImmo timerimmo;
    /**
     * son_sirene is the manual siren. son_sirene2, 3 and 4 are the sirens for the duration,
     * immobility and zone alerts, and bip, bip2 and bip3 are the matching looping warning beeps.
     */
    private MediaPlayer son_sirene;
    private MediaPlayer son_sirene2;
    private MediaPlayer bip;
    private MediaPlayer bip_vigilance1;
    private MediaPlayer bip_vigilance2;
    private MediaPlayer son_sirene3;
    private MediaPlayer son_sirene4;
    private MediaPlayer bip2;
    private MediaPlayer bip3;
    private MediaPlayer biptest;
    /**
     * Shows the seconds of the current minute, from 0 to 59. Its max is set to 60 in onCreate.
     */
    ProgressBar progressBar;
    Animation animation_duree;
    Animation animation_duree_vigilance;
    Animation animation_gps;
    /**
     * Coordinate text for the GPS label, in the form latitude(lat) / longitude(long).
     */
    String localisationgps;
    private String lampe_id=null;
    /**
     * Text forms of the latest coordinates. They are appended to every SMS body and stay null
     * until the first position arrives.
     */
    String latitude_s=null;
    String longitude_s=null;
    /**
     * Latest position from mylocationlistener, rounded down to eight decimals. Both start at 0.0,
     * and the code treats 0,0 as having no position yet.
     */
    Double latitude_f=0.0;
    Double longitude_f=0.0;
    /**
     * Scratch reader state shared by every file read in this class. Each read first resets fIn and
     * isr and zero-fills inputBuffer, so a shorter file does not pick up characters left over from
     * a longer one read before it.
     */
    FileInputStream fIn = null;
    InputStreamReader isr = null;
    /**
     * Each file is read with a single read call into this buffer, so only its first 255 characters
     * are used.
     */
    char[] inputBuffer = new char[255];
    String data = null;
    String filenamerecord = null;
    OutputStream outputStream = null;
    /**
     * Contact number and name read from svgnumperso and svgnomnumperso, with the buffer's zero
     * padding trimmed off. Every text this screen sends goes to recup_numperso.
     */
    String recup_numperso=null;
    String recup_nomnumperso=null;
    /**
     * SMS bodies. messageduree, messageimmo and messagezonesecurite are built when their alert
     * trips and are sent later by the matching timer's onFinish, so each must be set before its
     * timer starts.
     */
    String messagesuivi=null;
    String messageduree=null;
    String messageimmo=null;
    String messagezonesecurite=null;
    /**
     * 1 while the manual siren started from bt_alarme is playing, 0 otherwise.
     */
    int st_sirene=0;
    int lancement=0;
    /**
     * 1 during a run and 0 when stopped. It decides what bt_start does. While it is 1, the
     * receiver does not reload settings and the location listener leaves the chronometer and
     * flag_geoloc alone.
     */
    int demarrage=0;
    /**
     * Minute counter for the progress bar. Lap 1 is one tick longer than later laps because its
     * first tick shows 00:00:00.
     */
    int lap=1;
    /**
     * Seconds elapsed in the run, counted as global timer ticks. Every periodic check is keyed on
     * this value, and stop resets it to 0.
     */
    long duree_sec=0;
    int duree_animation=0;
    /**
     * Latches set to 1 when the duration, immobility or zone alert trips. They make each alert
     * fire at most once per run, and they tell stop which timers and sounds to end.
     */
    int flag_alerte_duree=0;
    int flag_alerte_immobilisation=0;
    int flag_alerte_zonesecurite=0;
    /**
     * Number of tracking texts sent in this run, shown next to the tracking label.
     */
    int nb_notifsuivi=0;
    int alerte_immo=0;
    int alerte_duree=0;
    int alerte_zonesecurite=0;
    private Boolean lampe_alumée;
    /**
     * Each setting is held as a triple: the raw file text, its parsed double, and the truncated
     * int that the logic tests. If a file is missing or does not parse, the double keeps its
     * previous value. That value starts at 0, which means the feature is off.
     */
    double flag_notifsuivi=0;
    String flag_notifsuivi_s=null;
    int flag_notifsuivi_int=0;
    double flag_notifduree=0;
    String flag_notifduree_s=null;
    int flag_notifduree_int=0;
    double flag_notifzonesecurite=0;
    String flag_notifzonesecurite_s=null;
    int flag_notifzonesecurite_int=0;
    double flag_notifimmo=0;
    String flag_notifimmo_s=null;
    int flag_notifimmo_int=0;
    /**
     * Tracking interval in minutes. It is raised to at least 10 whenever tracking is on.
     */
    double freqsuivi=0;
    String freqsuivi_s=null;
    int freqsuivi_int=0;
    /**
     * Planned activity duration in minutes, read from the dureeexercice file.
     */
    double dureeex=0;
    String dureeex_s=null;
    int dureeex_int=0;
    /**
     * Zone radius. It is compared with the result of Location.distanceBetween, which is in metres.
     */
    double distance=0;
    String distance_s=null;
    int distance_int=0;
    /**
     * heure, minute and seconde hold the split of the shown elapsed time, and hms is its HH:MM:SS
     * text.
     */
    int heure;
    int minute;
    int seconde;
    String hms;
    /**
     * Immobility samples: the _a fields hold the previous 30-second sample and the _b fields hold
     * the current one.
     */
    double latitude_depart_a;
    double longitude_depart_a;
    double latitude_depart_b;
    double longitude_depart_b;
    /**
     * Position captured on the first tick of the run. It is the centre for the zone check.
     */
    double latitude_depart_zonesecurite;
    double longitude_depart_zonesecurite;
    double latitude_actuelle;
    double longitude_actuelle;
    /**
     * Grace period, in milliseconds, between an alert's beep starting and its SMS and siren. 15000
     * ms leaves 15 seconds to press Stop.
     */
    int dureetimerduree=15000; //en mS
    int dureetimerimmo=15000;
    int dureetimerzonesecurite=15000;
    /**
     * 20400000 ms is 20400 seconds, or 5 h 40 min of ticks, after which the global timer's empty
     * onFinish runs.
     */
    int dureetimerglobal=20400000; //cette durée est le max, il sera désactivé manuellement
    int flag_geoloc=0; // 0 = gps ko -- 1 = gps ok
    /**
     * Count of consecutive 30-second checks that found no movement. Six in a row trip the
     * immobility alert.
     */
    int controle_immo=0;
    /**
     * Count of consecutive alert-mode zone checks outside the radius. Six trip the zone alert.
     */
    int controle_zonesecurite=0;
    String langage;
    /**
     * Stays null until location permission is granted. After that, every GPS update reaches
     * mylocationlistener.
     */
    LocationManager vLocationManager;
    BroadcastReceiver mReceiverappli;
    LocationListener vLocationListener;
    /**
     * Launch count read from flagpremierdemarrage. The value 100 means the rating prompt is no
     * longer shown.
     */
    double nb_ouverture_app_d=0;
    int nb_ouverture_app_int=0;
    double flag_notif_zonesecurite_vigilance=0;
    String flag_notif_zonesecurite_vigilance_s=null;
    int flag_notif_zonesecurite_vigilance_int=1;
    double flag_notifduree_vigilance=0;
    String flag_notifduree_vigilance_s=null;
    int flag_notifduree_vigilance_int=1;
    /**
     * Planned duration in seconds for vigilance mode: dureeex_int times 60, with no margin added.
     */
    long duree_exercice_vigilance=0;
    /**
     * Vigilance latches for the duration check. The _medium flag is set once half the plan has
     * passed and the other once all of it has, so each beep plays once per run.
     */
    int flag_vigilance_duree=0;
    int flag_vigilance_duree_medium=0;
    int flag_vigilance_zonesecurite=0;
    int flag_vigilance_zonesecurite_medium=0;
    /**
     * Consecutive vigilance-mode zone checks outside the radius. The count goes back to 0 after
     * each beep.
     */
    int controle_zonesecurite_vigilance=0;
    int controle_zonesecurite_vigilance_medium=0;
    /**
     * The mode values default to 1, alert mode, when the mode file is missing or unreadable. A
     * value of 0 means vigilance.
     */
    double flag_notif_zonesecurite_mode=1;
    String flag_notif_zonesecurite_mode_s="1";
    int flag_notif_zonesecurite_mode_int=1;
    double flag_notifduree_mode=1;
    String flag_notifduree_mode_s="1";
    int flag_notifduree_mode_int=1;
    /**
     * Elapsed seconds after which the duration alert trips. It is derived from dureeex_int when
     * the settings load.
     */
    long duree_exercice_alerte;
    /**
     * Set to 1 once location updates are registered. While it is 0, the receiver and the stop
     * branch retry the registration.
     */
    int autorisation_geoloc = 0;
    int autorisation_sms =0;
    /**
     * Vigilance beeps played in this run, shown after the labels. Both counts are reset to 0 on
     * stop.
     */
    int nb_alerte_vigilance_zone=0;
    int nb_alerte_vigilance_duree=0;


    /**
     * Builds the screen and its timers, checks location permission and the GPS setting, and counts
     * the launch for the rating prompt. It then loads every setting from its file and wires up the
     * receiver and the three buttons. The tick handler depends on the values loaded here, and the
     * start handler re-creates the players.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_maps);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.BLACK);

        bt_start = (Button) findViewById(R.id.button_start);
        bt_alarme = (Button) findViewById(R.id.button_alarme);
        bt_razconf = (Button) findViewById(R.id.button_razconf);
        //supprimer la veille
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        monchrono = (TextView)findViewById(R.id.textview_monchrono);
        coordgps = (TextView)findViewById(R.id.textview_coordgps);
        contact = (TextView)findViewById(R.id.textview_contact);
        nbnotifsuivi = (TextView)findViewById(R.id.textview_nbnotifsuivi);
        alerteimmo = (TextView)findViewById(R.id.textview_alerteimmo);
        alertedureedepassee = (TextView)findViewById(R.id.textview_alertedureedepassee);
        alertezonesecurite = (TextView)findViewById(R.id.textview_alertezonesecurite);
        // initialisation
        monchrono.setText("00:00:00");
        monchrono.setTextSize(70);
        bt_start = (Button)findViewById(R.id.button_start);
        bt_alarme = (Button)findViewById(R.id.button_alarme);
        bt_razconf = (Button)findViewById(R.id.button_razconf);
        //ajout des textes sur les boutons
        bt_start.setText(getString(R.string.start));
        bt_alarme.setText(getString(R.string.alarmeon));
        bt_razconf.setText(getString(R.string.conf));
        //ajout de la barre de progression
        progressBar = (ProgressBar) findViewById(R.id.loadingPanel);
        // The bar stays visible at all times; only its progress and tint change.
        progressBar.setVisibility(View.VISIBLE);
        // A max of 60 makes the bar fill once per minute of elapsed time.
        progressBar.setMax(60);
        //ajout de l'animation d'alerte de durée
        animation_duree=new AlphaAnimation(0.0f,1.0f);
        animation_duree.setDuration(500);
        animation_duree.setRepeatMode(Animation.REVERSE);
        animation_duree.setRepeatCount(Animation.INFINITE);
        //ajout de l'animation d'alerte de geolocalisation
        animation_gps=new AlphaAnimation(0.0f,1.0f);
        animation_gps.setDuration(500);
        animation_gps.setRepeatMode(Animation.REVERSE);
        animation_gps.setRepeatCount(Animation.INFINITE);
        // Each timer ticks every 1000 ms. Only the global timer does work in onTick; the other
        // three act only in onFinish.
        timerglobal=new CounterClassGlobal(dureetimerglobal, 1000);
        timerduree=new CounterClassDuree(dureetimerduree, 1000);
        timerzone=new CounterClassZone(dureetimerzonesecurite,1000);
        timerimmo=new CounterClassImmo(dureetimerimmo, 1000);

        // vérification de l'autorisation de localisation et de l'activation du gps
        if (ActivityCompat.checkSelfPermission(MainMapsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MainMapsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            autorisation_geoloc=0;
        } else {
            autorisation_geoloc = 1;
            // Reads the comma-separated list of allowed location providers and looks for the GPS
            // entry.
            boolean gpsStatus = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED).contains(LocationManager.GPS_PROVIDER);
            if (gpsStatus) {
                // do nothing
            } else {
                // Resets the shared read state before reading flaggps. If that file exists, the
                // user has asked not to be reminded to turn GPS on.
                data=null;
                fIn = null;
                isr = null;
                Arrays.fill(inputBuffer, (char) 0);
                filenamerecord=null;
                filenamerecord="flaggps";
                try{
                    fIn = openFileInput("flaggps");
                    isr = new InputStreamReader(fIn);
                    isr.read(inputBuffer);
                    fIn.close();
                    data = new String(inputBuffer);}
                catch (Exception e) {
                }
                // data is null only when flaggps could not be read, because new String never
                // returns null. The reminder therefore keeps appearing until its box is ticked.
                if(data==null) {
                    final CharSequence[] items = {getString(R.string.rememberlocalisation)};

                // arraylist to keep the selected items
                final ArrayList seletedItems = new ArrayList();

                    // Offers one remember checkbox. Its state is saved as soon as it is ticked,
                    // not when OK is pressed.
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.testlocalisation)
                            .setMultiChoiceItems(items, null,
                                    new DialogInterface.OnMultiChoiceClickListener() {
                                        // indexSelected contains the index of item (of which checkbox checked)
                                        @Override
                                        public void onClick(DialogInterface dialog, int indexSelected,
                                                            boolean isChecked) {
                                            // Ticking writes flaggps so that later launches skip
                                            // this dialog. Unticking before the dialog closes
                                            // deletes the file again.
                                            if (isChecked) {
                                                // If the user checked the item, add it to the selected items
                                                seletedItems.add(indexSelected);
                                                outputStream = null;
                                                try {
                                                    outputStream = openFileOutput("flaggps", Context.MODE_PRIVATE);
                                                    outputStream.write("1".getBytes());
                                                    outputStream.close();
                                                } catch (Exception e) {
                                                }
                                            } else if (seletedItems.contains(indexSelected)) {
                                                // Else, if the item is already in the array, remove it
                                                seletedItems.remove(Integer.valueOf(indexSelected));
                                                deleteFile("flaggps");
                                            }
                                        }
                                    })

                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                // OK opens the system location settings. Once GPS is on there,
                                // positions start reaching the listener registered below.
                                Intent gpsOptionsIntent = new Intent(
                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);


                                startActivity(gpsOptionsIntent);
                            }

                            })

                            .setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }

                            }).create().show();
                }

            }
        }
        // recuperation du volume du device pour le restaurer a la fin des fonctions
        final AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Captured once, at launch. Every path that raises the volume to maximum later restores
        // this value, either on stop or when the manual siren is switched off.
        final int originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // This second permission check registers the GPS listener. Without permission,
        // autorisation_geoloc stays 0 and the receiver and the stop branch retry later.
        if (ActivityCompat.checkSelfPermission(MainMapsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MainMapsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            autorisation_geoloc = 0;
        } else {
            vLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            vLocationListener = new mylocationlistener();
            // A minimum time and distance of zero ask for every update the provider produces.
            vLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, vLocationListener);
            autorisation_geoloc = 1;

        }
        // analyse du démarrage du gps
        if(autorisation_geoloc==1) {
            // Until a non-zero position is stored, this shows the blinking waiting message in a
            // smaller font and leaves flag_geoloc at 0. That 0 blocks Start for any feature that
            // needs a position.
            if ((latitude_f == 0 && longitude_f == 0) || (latitude_f == null && longitude_f == null)) {
                coordgps.setText(getString(R.string.gpsko));
                monchrono.setTextSize(50);
                monchrono.setText(getString(R.string.gpsencours));
                monchrono.setTextColor(Color.WHITE);
                monchrono.startAnimation(animation_gps);
                flag_geoloc = 0;
            } else {
                localisationgps = (latitude_s + "(lat) / " + longitude_s + "(long)");
                coordgps.setText("GPS : " + localisationgps);
                monchrono.setTextSize(70);
                monchrono.setText("00:00:00");
                monchrono.setTextColor(Color.WHITE);
                monchrono.clearAnimation();
                flag_geoloc = 1;
            }
        }
        // Launch counter. A missing file means a first launch, so 1 is written. Otherwise the
        // count is incremented, may trigger the rating prompt, and is written back.
        data=null;
        fIn = null;
        isr = null;
        Arrays.fill(inputBuffer, (char)0);
        filenamerecord=null;
        filenamerecord="flagpremierdemarrage";

        try{
            fIn = openFileInput("flagpremierdemarrage");
            isr = new InputStreamReader(fIn);
            isr.read(inputBuffer);
            fIn.close();
            data = new String(inputBuffer);}
        catch (Exception e) {
        }
        // data is null only when the file could not be opened or read.
        if(data==null) {
            outputStream = null;
            filenamerecord=null;
            filenamerecord="flagpremierdemarrage";
            try {
                outputStream = openFileOutput("flagpremierdemarrage", Context.MODE_PRIVATE);
                outputStream.write("1".getBytes());
                outputStream.close();
            } catch (Exception e)
            {
            }
        }
        else {

            // Double.parseDouble trims its input, which removes the zero characters after the
            // digits. For example, a 4 followed by padding reads as 4.
            nb_ouverture_app_d = Double.parseDouble(data);
            nb_ouverture_app_int = (int) nb_ouverture_app_d;
            // 100 is the stop value: once reached, the count stops growing. Example: a stored 4
            // becomes 5 and shows the prompt, while a stored 100 stays 100 and matches no case.
            if(nb_ouverture_app_int!=100)
            {
                nb_ouverture_app_int=nb_ouverture_app_int+1;
            }
             // The prompt appears on every fifth launch from 5 to 90. Launches 91 to 99 count up
             // silently to 100, after which the count stops.
             switch (nb_ouverture_app_int)
            {
                case 5:
                case 10:
                case 15:
                case 20:
                case 25:
                case 30:
                case 35:
                case 40:
                case 45:
                case 50:
                case 55:
                case 60:
                case 65:
                case 70:
                case 75:
                case 80:
                case 85:
                case 90:
                {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.infonote);
                    builder.setMessage(R.string.textnote);
                    // Yes and Never both store 100, so the prompt is not shown again. Yes also
                    // opens the store page.
                    builder.setPositiveButton(R.string.ouimaintenant, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            nb_ouverture_app_int = 100;
                            outputStream = null;
                            filenamerecord = null;
                            String data = Integer.toString(nb_ouverture_app_int);
                            filenamerecord = "flagpremierdemarrage";
                            try {
                                outputStream = openFileOutput(filenamerecord, Context.MODE_PRIVATE);
                                outputStream.write(data.getBytes());
                                outputStream.close();
                            } catch (Exception e) {
                            }
                            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.amasele&hl"));
                            startActivity(playStoreIntent);
                        }
                    });
                    builder.setNeutralButton(R.string.nonjamais, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            nb_ouverture_app_int = 100;
                            outputStream = null;
                            filenamerecord = null;
                            String data = Integer.toString(nb_ouverture_app_int);
                            filenamerecord = "flagpremierdemarrage";
                            try {
                                outputStream = openFileOutput(filenamerecord, Context.MODE_PRIVATE);
                                outputStream.write(data.getBytes());
                                outputStream.close();
                            } catch (Exception e) {
                            }
                        }
                    });

                    // Not now keeps the count written below, so the next multiple of five prompts
                    // again.
                    builder.setNegativeButton(R.string.nonpasmaintenant, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }
                // The prompt cases fall through into this empty default, so every path reaches the
                // write below.
                default:
            }
            // The dialog does not block, so this write of the incremented count happens before any
            // button is pressed. A later Yes or Never then overwrites the file with 100.
            outputStream = null;
            filenamerecord=null;
            String data;
            data=Integer.toString(nb_ouverture_app_int);
            filenamerecord="flagpremierdemarrage";
            try {
                outputStream = openFileOutput("flagpremierdemarrage", Context.MODE_PRIVATE);
                outputStream.write(data.getBytes());
                outputStream.close();
            } catch (Exception e)
            {
            }
        }
        // The reads below all follow one pattern: reset, read up to 255 characters, then parse. A
        // failure keeps the previous value, so with no settings saved every feature is off.
        fIn = null;
        isr = null;
        Arrays.fill(inputBuffer, (char)0);
        try {
            fIn = openFileInput("flagnotifsuivi");
            isr = new InputStreamReader(fIn);
            isr.read(inputBuffer);
            fIn.close();
            flag_notifsuivi_s = new String(inputBuffer);
            flag_notifsuivi=Double.parseDouble(flag_notifsuivi_s);
        }
        catch (Exception e){
            }
        flag_notifsuivi_int=(int)flag_notifsuivi;

        fIn = null;
        isr = null;
        Arrays.fill(inputBuffer, (char)0);
        try {
            fIn = openFileInput("flagnotifduree");
            isr = new InputStreamReader(fIn);
            isr.read(inputBuffer);
            fIn.close();
            flag_notifduree_s = new String(inputBuffer);
            flag_notifduree=Double.parseDouble(flag_notifduree_s);
        }
        catch (Exception e){
            }
        flag_notifduree_int=(int)flag_notifduree;

        fIn = null;
        isr = null;
        Arrays.fill(inputBuffer, (char)0);
        try {
            fIn = openFileInput("flagnotifzonesecurite");
            isr = new InputStreamReader(fIn);
            isr.read(inputBuffer);
            fIn.close();
            flag_notifzonesecurite_s = new String(inputBuffer);
            flag_notifzonesecurite=Double.parseDouble(flag_notifzonesecurite_s);
        }
        catch (Exception e){
        }
        flag_notifzonesecurite_int=(int)flag_notifzonesecurite;

        // Sets the immobility label from the zone flag. The flagnotifimmo block below writes the
        // same label again, so the text left on screen follows flagnotifimmo.
        if(flag_notifzonesecurite_int==1)
        {
            alerteimmo.setText(getString(R.string.immoon));
            alerteimmo.setTextColor(0xFFB5E61D);
        }
        else
        {
            alerteimmo.setText(getString(R.string.immooff));
            alerteimmo.setTextColor(0xFFE4871F);
        }


        fIn = null;
        isr = null;
        Arrays.fill(inputBuffer, (char)0);
        try {
            fIn = openFileInput("flagnotifimmo");
            isr = new InputStreamReader(fIn);
            isr.read(inputBuffer);
            fIn.close();
            flag_notifimmo_s = new String(inputBuffer);
            flag_notifimmo=Double.parseDouble(flag_notifimmo_s);
        }
        catch (Exception e){
        }
        flag_notifimmo_int=(int)flag_notifimmo;

        if(flag_notifimmo_int==1)
        {
            alerteimmo.setText(getString(R.string.immoon));
            alerteimmo.setTextColor(0xFFB5E61D);
        }
        else
        {
            alerteimmo.setText(getString(R.string.immooff));
            alerteimmo.setTextColor(0xFFE4871F);
        }

        // Tracking on: the label switches to the on colour, and the interval is loaded.
        if(flag_notifsuivi_int==1){
            nbnotifsuivi.setText (getString(R.string.suivion));
            nbnotifsuivi.setTextColor(0xFFB5E61D);
            fIn = null;
            isr = null;
            Arrays.fill(inputBuffer, (char) 0);
            try {
                fIn = openFileInput("freqsuivi");
                isr = new InputStreamReader(fIn);
                isr.read(inputBuffer);
                fIn.close();
                freqsuivi_s = new String(inputBuffer);
                freqsuivi = Double.parseDouble(freqsuivi_s);
            } catch (Exception e) {
            }
            freqsuivi_int = (int) freqsuivi;
            // Intervals under 10 minutes, including a missing file read as 0, are raised to 10.
            // This also keeps the modulus in the tick handler above zero.
            if (freqsuivi_int < 10) {
                freqsuivi_int = 10; } }
        else
        {
            nbnotifsuivi.setText (getString(R.string.suivioff));
            nbnotifsuivi.setTextColor(0xFFE4871F);
        }

        if(flag_notifduree_int==1){
            alertedureedepassee.setText(getString(R.string.dureedepasseon));
            alertedureedepassee.setTextColor(0xFFB5E61D);
            fIn = null;
            isr = null;
            Arrays.fill(inputBuffer, (char) 0);
            try {
                fIn = openFileInput("dureeexercice");
                isr = new InputStreamReader(fIn);
                isr.read(inputBuffer);
                fIn.close();
                dureeex_s = new String(inputBuffer);
                dureeex = Double.parseDouble(dureeex_s);
            } catch (Exception e) {
            }
            // Alert threshold in seconds. Plans under an hour get 5 extra minutes; longer plans
            // get 10 percent more. Example: 30 gives (30+5)*60 = 2100 s, and 120 gives 7200*1.1 =
            // 7920 s after truncation.
            dureeex_int = (int) dureeex;
            if (dureeex_int < 60) {
                 duree_exercice_alerte = ((dureeex_int+5) * 60); }
            else {
                duree_exercice_alerte = (long) (((dureeex_int * 60)*1.1));
            }

        }
        else
        {
            alertedureedepassee.setText(getString(R.string.dureedepasseoff));
            alertedureedepassee.setTextColor(0xFFE4871F);
        }

        if(flag_notifzonesecurite_int==1){
            flag_notifzonesecurite_int=1;
            alertezonesecurite.setText(getString(R.string.zoneon));
            alertezonesecurite.setTextColor(0xFFB5E61D);
            fIn = null;
            isr = null;
            Arrays.fill(inputBuffer, (char) 0);
            try {
                fIn = openFileInput("zonesecurite");
                isr = new InputStreamReader(fIn);
                isr.read(inputBuffer);
                fIn.close();
                distance_s = new String(inputBuffer);
                distance = Double.parseDouble(distance_s);
            } catch (Exception e) {
            }
            distance_int = (int) distance;
        }
        else
        {
            alertezonesecurite.setText(getString(R.string.zoneoff));
            alertezonesecurite.setTextColor(0xFFE4871F);
        }


        if(flag_notifduree_int==1){
            // mode de contrôle de la durée : 1 = alerte, 0 = vigilance
            fIn = null;
            isr = null;
            Arrays.fill(inputBuffer, (char)0);
            try {
                fIn = openFileInput("flagnotifdureemode");
                isr = new InputStreamReader(fIn);
                isr.read(inputBuffer);
                fIn.close();
                flag_notifduree_mode_s = new String(inputBuffer);
                flag_notifduree_mode=Double.parseDouble(flag_notifduree_mode_s);
            }
            catch (Exception e){
            }
            flag_notifduree_mode_int=(int)flag_notifduree_mode;

            // Vigilance uses the plan with no margin. For example, 30 minutes gives 1800 s, and
            // the tick handler beeps once past 900 s and once past 1800 s.
            duree_exercice_vigilance = dureeex_int*60;

        }

        // mode de contrôle de la zone de sécurité : 1 = alerte, 0 = vigilance
        if(flag_notifzonesecurite_int==1){

            fIn = null;
            isr = null;
            Arrays.fill(inputBuffer, (char)0);
            try {
                fIn = openFileInput("flagnotifzonesecuritemode");
                isr = new InputStreamReader(fIn);
                isr.read(inputBuffer);
                fIn.close();
                flag_notif_zonesecurite_mode_s = new String(inputBuffer);
                flag_notif_zonesecurite_mode=Double.parseDouble(flag_notif_zonesecurite_mode_s);
            }
            catch (Exception e){
            }
            flag_notif_zonesecurite_mode_int=(int)flag_notif_zonesecurite_mode;



        }

        // The contact is loaded whenever some feature can send an SMS: tracking, immobility, or
        // duration or zone in alert mode. If only vigilance features are on, the label says so
        // instead. With nothing on, the label is left unchanged.
        if (flag_notifsuivi_int==1||(flag_notifduree_int==1&&flag_notifduree_mode_int==1)||(flag_notifzonesecurite_int==1&&flag_notif_zonesecurite_mode_int==1)||flag_notifimmo_int==1) {
            fIn = null;
            isr = null;
            Arrays.fill(inputBuffer, (char) 0);
            try {
                fIn = openFileInput("svgnumperso");
                isr = new InputStreamReader(fIn);
                isr.read(inputBuffer);
                fIn.close();
                // trim removes the zero padding left in the buffer after the number.
                recup_numperso = new String(inputBuffer).trim();
            } catch (Exception e) {
            }

            fIn = null;
            isr = null;
            Arrays.fill(inputBuffer, (char) 0);
            try {
                fIn = openFileInput("svgnomnumperso");
                isr = new InputStreamReader(fIn);
                isr.read(inputBuffer);
                fIn.close();
                recup_nomnumperso = new String(inputBuffer).trim();
            } catch (Exception e) {
            }
            contact.setText(getString(R.string.contacton)+" " + recup_nomnumperso + " / " + recup_numperso);

        }
        else if(flag_notifduree_int==1&&flag_notifduree_mode_int==0||flag_notifzonesecurite_int==1&&flag_notif_zonesecurite_mode_int==0){
            contact.setText(getString(R.string.modevigilance));
        }



        // Repeats the settings load from onCreate step for step. The stop branch of bt_start holds
        // a third copy, so a change to this logic must be made in all three places. The location
        // retry further down runs whether or not a run is active.
        mReceiverappli = new BroadcastReceiver() {
            // Called when the BroadcastReceiver gets an Intent it's registered to receive
            // les paramètres ne sont rechargés que hors activité en cours
            public void onReceive(Context context, Intent intent) {

                if(demarrage==0) {
                    fIn = null;
                    isr = null;
                    Arrays.fill(inputBuffer, (char) 0);
                    try {
                        fIn = openFileInput("flagnotifsuivi");
                        isr = new InputStreamReader(fIn);
                        isr.read(inputBuffer);
                        fIn.close();
                        flag_notifsuivi_s = new String(inputBuffer);
                        flag_notifsuivi = Double.parseDouble(flag_notifsuivi_s);
                    } catch (Exception e) {
                    }
                    flag_notifsuivi_int = (int) flag_notifsuivi;

                    fIn = null;
                    isr = null;
                    Arrays.fill(inputBuffer, (char) 0);
                    try {
                        fIn = openFileInput("flagnotifduree");
                        isr = new InputStreamReader(fIn);
                        isr.read(inputBuffer);
                        fIn.close();
                        flag_notifduree_s = new String(inputBuffer);
                        flag_notifduree = Double.parseDouble(flag_notifduree_s);
                    } catch (Exception e) {
                    }
                    flag_notifduree_int = (int) flag_notifduree;

                    fIn = null;
                    isr = null;
                    Arrays.fill(inputBuffer, (char) 0);
                    try {
                        fIn = openFileInput("flagnotifzonesecurite");
                        isr = new InputStreamReader(fIn);
                        isr.read(inputBuffer);
                        fIn.close();
                        flag_notifzonesecurite_s = new String(inputBuffer);
                        flag_notifzonesecurite = Double.parseDouble(flag_notifzonesecurite_s);
                    } catch (Exception e) {
                    }
                    flag_notifzonesecurite_int = (int) flag_notifzonesecurite;

                    if(flag_notifzonesecurite_int==1)
                    {
                        alerteimmo.setText(getString(R.string.immoon));
                        alerteimmo.setTextColor(0xFFB5E61D);
                    }
                    else
                    {
                        alerteimmo.setText(getString(R.string.immooff));
                        alerteimmo.setTextColor(0xFFE4871F);
                    }

                    fIn = null;
                    isr = null;
                    Arrays.fill(inputBuffer, (char) 0);
                    try {
                        fIn = openFileInput("flagnotifimmo");
                        isr = new InputStreamReader(fIn);
                        isr.read(inputBuffer);
                        fIn.close();
                        flag_notifimmo_s = new String(inputBuffer);
                        flag_notifimmo = Double.parseDouble(flag_notifimmo_s);
                    } catch (Exception e) {
                    }
                    flag_notifimmo_int = (int) flag_notifimmo;

                    if(flag_notifimmo_int==1)
                    {
                        alerteimmo.setText(getString(R.string.immoon));
                        alerteimmo.setTextColor(0xFFB5E61D);
                    }
                    else
                    {
                        alerteimmo.setText(getString(R.string.immooff));
                        alerteimmo.setTextColor(0xFFE4871F);
                    }

                    if(flag_notifsuivi_int==1){
                        nbnotifsuivi.setText (getString(R.string.suivion));
                        nbnotifsuivi.setTextColor(0xFFB5E61D);

                        fIn = null;
                        isr = null;
                        Arrays.fill(inputBuffer, (char) 0);
                        try {
                            fIn = openFileInput("freqsuivi");
                            isr = new InputStreamReader(fIn);
                            isr.read(inputBuffer);
                            fIn.close();
                            freqsuivi_s = new String(inputBuffer);
                            freqsuivi = Double.parseDouble(freqsuivi_s);
                        } catch (Exception e) {
                        }
                        freqsuivi_int = (int) freqsuivi;
                        if (freqsuivi_int < 10) {
                            freqsuivi_int = 10; } }
                    else
                    {
                        nbnotifsuivi.setText (getString(R.string.suivioff));
                        nbnotifsuivi.setTextColor(0xFFE4871F);
                    }

                    if(flag_notifduree_int==1){
                        alertedureedepassee.setText(getString(R.string.dureedepasseon));
                        alertedureedepassee.setTextColor(0xFFB5E61D);
                        fIn = null;
                        isr = null;
                        Arrays.fill(inputBuffer, (char) 0);
                        try {
                            fIn = openFileInput("dureeexercice");
                            isr = new InputStreamReader(fIn);
                            isr.read(inputBuffer);
                            fIn.close();
                            dureeex_s = new String(inputBuffer);
                            dureeex = Double.parseDouble(dureeex_s);
                        } catch (Exception e) {
                        }
                        dureeex_int = (int) dureeex;
                        if (dureeex_int < 60) {
                            duree_exercice_alerte = ((dureeex_int+5) * 60); }
                        else {
                            duree_exercice_alerte = (long) ((dureeex_int * 60)*1.1);
                            }

                    }
                    else
                    {
                        alertedureedepassee.setText(getString(R.string.dureedepasseoff));
                        alertedureedepassee.setTextColor(0xFFE4871F);
                    }

                    if(flag_notifzonesecurite_int==1){
                        flag_notifzonesecurite_int=1;
                        alertezonesecurite.setText(getString(R.string.zoneon));
                        alertezonesecurite.setTextColor(0xFFB5E61D);
                        fIn = null;
                        isr = null;
                        Arrays.fill(inputBuffer, (char) 0);
                        try {
                            fIn = openFileInput("zonesecurite");
                            isr = new InputStreamReader(fIn);
                            isr.read(inputBuffer);
                            fIn.close();
                            distance_s = new String(inputBuffer);
                            distance = Double.parseDouble(distance_s);
                        } catch (Exception e) {
                        }
                        distance_int = (int) distance;
                    }
                    else
                    {
                        alertezonesecurite.setText(getString(R.string.zoneoff));
                        alertezonesecurite.setTextColor(0xFFE4871F);
                    }


                    if(flag_notifduree_int==1){
                        // mode de contrôle de la durée : 1 = alerte, 0 = vigilance
                        fIn = null;
                        isr = null;
                        Arrays.fill(inputBuffer, (char) 0);
                        try {
                            fIn = openFileInput("flagnotifdureemode");
                            isr = new InputStreamReader(fIn);
                            isr.read(inputBuffer);
                            fIn.close();
                            flag_notifduree_mode_s = new String(inputBuffer);
                            flag_notifduree_mode = Double.parseDouble(flag_notifduree_mode_s);
                        } catch (Exception e) {
                        }
                        flag_notifduree_mode_int = (int) flag_notifduree_mode;

                        duree_exercice_vigilance = dureeex_int * 60;
                    }

                    if(flag_notifzonesecurite_int==1){

                        fIn = null;
                        isr = null;
                        Arrays.fill(inputBuffer, (char) 0);
                        try {
                            fIn = openFileInput("flagnotifzonesecuritemode");
                            isr = new InputStreamReader(fIn);
                            isr.read(inputBuffer);
                            fIn.close();
                            flag_notif_zonesecurite_mode_s = new String(inputBuffer);
                            flag_notif_zonesecurite_mode = Double.parseDouble(flag_notif_zonesecurite_mode_s);
                        } catch (Exception e) {
                        }
                        flag_notif_zonesecurite_mode_int = (int) flag_notif_zonesecurite_mode;
                    }

                        if (flag_notifsuivi_int==1||(flag_notifduree_int==1&&flag_notifduree_mode_int==1)||(flag_notifzonesecurite_int==1&&flag_notif_zonesecurite_mode_int==1)||flag_notifimmo_int==1) {
                        fIn = null;
                        isr = null;
                        Arrays.fill(inputBuffer, (char) 0);
                        try {
                            fIn = openFileInput("svgnumperso");
                            isr = new InputStreamReader(fIn);
                            isr.read(inputBuffer);
                            fIn.close();
                            recup_numperso = new String(inputBuffer).trim();
                        } catch (Exception e) {
                        }

                        fIn = null;
                        isr = null;
                        Arrays.fill(inputBuffer, (char) 0);
                        try {
                            fIn = openFileInput("svgnomnumperso");
                            isr = new InputStreamReader(fIn);
                            isr.read(inputBuffer);
                            fIn.close();
                            recup_nomnumperso = new String(inputBuffer).trim();
                        } catch (Exception e) {
                        }
                        contact.setText(getString(R.string.contacton)+" " + recup_nomnumperso + " / " + recup_numperso);

                    }
                else if(flag_notifduree_int==1&&flag_notifduree_mode_int==0||flag_notifzonesecurite_int==1&&flag_notif_zonesecurite_mode_int==0){
                    contact.setText(getString(R.string.modevigilance));
                }


                }

                // Once permission has been granted, the next configuration broadcast registers for
                // location updates without the screen being recreated.
                if(autorisation_geoloc==0) {
                    if (ActivityCompat.checkSelfPermission(MainMapsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MainMapsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        autorisation_geoloc = 0;
                    } else {
                        vLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        vLocationListener = new mylocationlistener();
                        vLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, vLocationListener);
                        autorisation_geoloc = 1;

                    }
                }

            }


    };
        //enregistrement du récepteur de modification de la configuration
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiverappli, new IntentFilter("mod_conf_amaseleguard"));



        //fonction de declenchement de la sirène durant le lap en cours
        bt_alarme.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // st_sirene toggles the manual siren. Each start releases the stopped player and
                // builds a new looping one at full volume, and stopping restores the launch volume.
                if(st_sirene==0)
                {
                    st_sirene=1;
                    // The flag 0 sets the volume without showing the system volume panel.
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                    if (son_sirene != null) {son_sirene.release();}
                    son_sirene = MediaPlayer.create(MainMapsActivity.this, R.raw.sirene401dbv3);
                    son_sirene.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    son_sirene.setLooping(true);
                    son_sirene.start();
                    bt_alarme.setText(getString(R.string.alarmeoff));
                }
                else
                {
                    st_sirene=0;
                    son_sirene.stop();
                    bt_alarme.setText(getString(R.string.alarmeon));
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
                }
            }
        });
        // Opens the settings screen, the same one reached from the options menu.
        bt_razconf.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                startActivity(new Intent(getApplicationContext(), parametres.class));
            }
        });

        // One button both starts and stops a run; demarrage decides which.
        bt_start.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                if(demarrage==0) {
                    // Start is allowed with a position, or without one only when no feature needs
                    // it. That means tracking and immobility off, duration off or in vigilance
                    // mode, and zone off or in vigilance mode. In every other case the dialog
                    // below explains and asks for permissions.
                    if((flag_geoloc==1)||((flag_notifsuivi_int==0)&&((flag_notifduree_int==1&&flag_notifduree_mode_int==0)||flag_notifduree_int==0)&&flag_notifimmo_int==0&&((flag_notif_zonesecurite_mode_int==0)&&(flag_notifzonesecurite_int==1)||flag_notifzonesecurite_int==0))) {
                        // Set first, so that from here on the receiver and the location listener
                        // stop changing settings and the chronometer.
                        demarrage = 1;
                        if (flag_notifsuivi_int == 1) {
                            nbnotifsuivi.setText(getString(R.string.suivion));
                            nbnotifsuivi.setTextColor(0xFFB5E61D);
                        } else {
                            nbnotifsuivi.setText(getString(R.string.suivioff));
                            nbnotifsuivi.setTextColor(0xFFE4871F);
                        }
                        if (flag_notifduree_int == 1) {
                            alertedureedepassee.setText(getString(R.string.dureedepasseon));
                            alertedureedepassee.setTextColor(0xFFB5E61D);
                        } else {
                            alertedureedepassee.setText(getString(R.string.dureedepasseoff));
                            alertedureedepassee.setTextColor(0xFFE4871F);
                        }
                        if (flag_notifzonesecurite_int == 1) {
                            alertezonesecurite.setText(getString(R.string.zoneon));
                            alertezonesecurite.setTextColor(0xFFB5E61D);
                        } else {
                            alertezonesecurite.setText(getString(R.string.zoneoff));
                            alertezonesecurite.setTextColor(0xFFE4871F);
                        }
                        if (flag_notifimmo_int == 1) {
                            alerteimmo.setText(getString(R.string.immoon));
                            alerteimmo.setTextColor(0xFFB5E61D);
                        } else {
                            alerteimmo.setText(getString(R.string.immooff));
                            alerteimmo.setTextColor(0xFFE4871F);
                        }

                        // flag_alerte_duree and flag_alerte_zonesecurite are always 0 at a start
                        // because stop clears them. The start text therefore goes out only when
                        // immobility or tracking is on.
                        if((flag_notifimmo_int==1)||(flag_alerte_duree==1&&flag_notifduree_mode_int==1)||(flag_alerte_zonesecurite==1&&flag_notif_zonesecurite_mode_int==1)||flag_notifsuivi_int==1) {
                            Date now3 = new Date();
                            // A SimpleDateFormat built without a locale uses the device's default
                            // locale and time zone, giving for example 05/03/2024 - 14:07:09.
                            SimpleDateFormat fdf = new SimpleDateFormat("dd'/'MM'/'yyyy' - 'HH':'mm':'ss");
                            // The wording is chosen by whether a position exists, and both
                            // versions append the coordinate strings.
                            if ((latitude_f == 0 && longitude_f == 0) || (latitude_f == null && longitude_f == null)) {
                                messagesuivi = fdf.format(now3) + " : " + getString(R.string.debutactivite) + " " + getString(R.string.startstopgpsko) + latitude_s + "," + longitude_s + " .";
                            } else {
                                messagesuivi = fdf.format(now3) + " : " + getString(R.string.debutactivite) + " " + getString(R.string.startstopgpsok) + latitude_s + "," + longitude_s + " .";
                            }
                            // sendSMS returns silently when SMS permission is missing.
                            sendSMS(recup_numperso, messagesuivi);
                        }
                        // Fresh players are created on every start, once the previous start's
                        // are released. The bip players loop, so the warning sound lasts until the
                        // matching timer's onFinish stops it. The vigilance players play once per
                        // start() call.
                        for (MediaPlayer lecteur : new MediaPlayer[]{bip, bip2, bip3, bip_vigilance1, bip_vigilance2, son_sirene2, son_sirene3, son_sirene4}) {
                            if (lecteur != null) {lecteur.release();}
                        }
                        // All three beeps use the same sound but separate players, so the three
                        // alerts can sound and be stopped independently.
                        bip = MediaPlayer.create(MainMapsActivity.this, R.raw.bip);
                        bip.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        bip.setLooping(true);
                        bip2 = MediaPlayer.create(MainMapsActivity.this, R.raw.bip);
                        bip2.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        bip2.setLooping(true);
                        bip3 = MediaPlayer.create(MainMapsActivity.this, R.raw.bip);
                        bip3.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        bip3.setLooping(true);
                        // The two vigilance players do not loop. bip_vigilance2 is shared by the
                        // duration and zone vigilance checks.
                        bip_vigilance1 = MediaPlayer.create(MainMapsActivity.this, R.raw.bip_vigilance1);
                        bip_vigilance1.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        bip_vigilance1.setLooping(false);
                        bip_vigilance2 = MediaPlayer.create(MainMapsActivity.this, R.raw.bip_vigilance2);
                        bip_vigilance2.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        bip_vigilance2.setLooping(false);
                        // Three separate siren players, one each for the duration, immobility and
                        // zone alerts. They are the ones the three grace timers start in onFinish.
                        son_sirene2 = MediaPlayer.create(MainMapsActivity.this, R.raw.sirene401dbv3);
                        son_sirene2.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        son_sirene2.setLooping(true);
                        son_sirene3 = MediaPlayer.create(MainMapsActivity.this, R.raw.sirene401dbv3);
                        son_sirene3.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        son_sirene3.setLooping(true);

                        son_sirene4 = MediaPlayer.create(MainMapsActivity.this, R.raw.sirene401dbv3);
                        son_sirene4.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        son_sirene4.setLooping(true);
                        // Tints the bar with the same on colour the labels use.
                        progressBar.getProgressDrawable().setColorFilter(0xFFB5E61D, PorterDuff.Mode.SRC_IN);
                        // The first tick sets duree_sec to 1. The immobility and zone checks use
                        // that tick to capture their starting position.
                        timerglobal.start();
                        bt_start.setText(getString(R.string.stop));
                    }
                    else{
                        // Shown when a needed position is missing. OK requests fine location and
                        // SMS together under request code 1, and onRequestPermissionsResult takes
                        // no action on the result.
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainMapsActivity.this);
                        builder.setTitle( R.string.infomalentendant);
                        builder.setMessage( R.string.textgeolocko);
                        builder.setPositiveButton( R.string.ok, null);
                        // This second setPositiveButton replaces the one just above, so OK runs
                        // the permission request.
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(MainMapsActivity.this, new String[]{
                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.SEND_SMS}, 1);
                            }
                        });
                        builder.show();

                    }}
                else {
                    // Cancelling the global timer ends the ticks. The counters below return to
                    // their start values, so the next Start begins at 00:00:00 on lap 1.
                    timerglobal.cancel();
                    demarrage = 0;
                    duree_sec = 0;
                    duree_animation = 0;
                    nb_notifsuivi = 0;
                    alerte_immo = 0;
                    alerte_duree = 0;
                    alerte_zonesecurite = 0;
                    controle_immo = 0;
                    controle_zonesecurite = 0;
                    lap = 1;
                    flag_vigilance_duree = 0;
                    flag_vigilance_duree_medium = 0;
                    flag_vigilance_zonesecurite = 0;
                    flag_vigilance_zonesecurite_medium = 0;
                    controle_zonesecurite_vigilance = 0;
                    controle_zonesecurite_vigilance_medium = 0;
                    nb_alerte_vigilance_zone=0;
                    nb_alerte_vigilance_duree=0;

                    // Here the latches matter: a duration or zone alert that fired in alert mode
                    // during the run also triggers the stop text.
                    if ((flag_notifimmo_int==1)||(flag_alerte_duree==1&&flag_notifduree_mode_int==1)||(flag_alerte_zonesecurite==1&&flag_notif_zonesecurite_mode_int==1)||flag_notifsuivi_int==1) {
                        Date now3 = new Date();
                        SimpleDateFormat fdf = new SimpleDateFormat("dd'/'MM'/'yyyy' - 'HH':'mm':'ss");
                        if ((latitude_f == 0 && longitude_f == 0) || (latitude_f == null && longitude_f == null)) {
                            messagesuivi = fdf.format(now3) + " : " + getString(R.string.arretactivite) + " " + getString(R.string.startstopgpsko) +latitude_s + ","+longitude_s + " .";
                        } else {
                            messagesuivi = fdf.format(now3) + " : " + getString(R.string.arretactivite) + " " + getString(R.string.startstopgpsok) +latitude_s + ","+longitude_s + " .";
                        }
                        sendSMS(recup_numperso, messagesuivi);
                    }
                    // For each alert that fired, its grace timer is cancelled, which prevents the
                    // SMS if Stop comes within 15 seconds. Its beep and siren are stopped, and the
                    // buttons hidden by the alert come back.
                    if (flag_alerte_duree == 1) {
                        flag_alerte_duree = 0;
                        timerduree.cancel();
                        bip.stop();
                        son_sirene2.stop();
                        bt_razconf.setVisibility(View.VISIBLE);
                        bt_alarme.setVisibility(View.VISIBLE);
                    }

                    if (flag_alerte_zonesecurite == 1) {
                        flag_alerte_zonesecurite = 0;
                        timerzone.cancel();
                        bip3.stop();
                        son_sirene4.stop();
                        bt_razconf.setVisibility(View.VISIBLE);
                        bt_alarme.setVisibility(View.VISIBLE);
                    }
                    if (flag_alerte_immobilisation == 1) {

                        flag_alerte_immobilisation = 0;
                        timerimmo.cancel();
                        bip2.stop();
                        son_sirene3.stop();
                        bt_razconf.setVisibility(View.VISIBLE);
                        bt_alarme.setVisibility(View.VISIBLE);
                    }
                    // Resets the chronometer, the bar and the volume, whatever alert state the run
                    // ended in.
                    monchrono.setTextColor(Color.WHITE);
                    monchrono.clearAnimation();
                    bt_start.setText(getString(R.string.start));
                    monchrono.setText("00:00:00");
                    progressBar.setProgress(0);
                    // Restores the volume captured in onCreate, undoing the maximum set when an
                    // alert tripped.
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);

                    // Reloads the settings exactly as onCreate and the receiver do, picking up any
                    // change made during the run, when the receiver skipped the reload.
                    fIn = null;
                    isr = null;
                    Arrays.fill(inputBuffer, (char) 0);
                    try {
                        fIn = openFileInput("flagnotifsuivi");
                        isr = new InputStreamReader(fIn);
                        isr.read(inputBuffer);
                        fIn.close();
                        flag_notifsuivi_s = new String(inputBuffer);
                        flag_notifsuivi = Double.parseDouble(flag_notifsuivi_s);
                    } catch (Exception e) {
                    }
                    flag_notifsuivi_int = (int) flag_notifsuivi;

                    fIn = null;
                    isr = null;
                    Arrays.fill(inputBuffer, (char) 0);
                    try {
                        fIn = openFileInput("flagnotifduree");
                        isr = new InputStreamReader(fIn);
                        isr.read(inputBuffer);
                        fIn.close();
                        flag_notifduree_s = new String(inputBuffer);
                        flag_notifduree = Double.parseDouble(flag_notifduree_s);
                    } catch (Exception e) {
                    }
                    flag_notifduree_int = (int) flag_notifduree;

                    fIn = null;
                    isr = null;
                    Arrays.fill(inputBuffer, (char) 0);
                    try {
                        fIn = openFileInput("flagnotifzonesecurite");
                        isr = new InputStreamReader(fIn);
                        isr.read(inputBuffer);
                        fIn.close();
                        flag_notifzonesecurite_s = new String(inputBuffer);
                        flag_notifzonesecurite = Double.parseDouble(flag_notifzonesecurite_s);
                    } catch (Exception e) {
                    }
                    flag_notifzonesecurite_int = (int) flag_notifzonesecurite;

                    if(flag_notifzonesecurite_int==1)
                    {
                        alerteimmo.setText(getString(R.string.immoon));
                        alerteimmo.setTextColor(0xFFB5E61D);
                    }
                    else
                    {
                        alerteimmo.setText(getString(R.string.immooff));
                        alerteimmo.setTextColor(0xFFE4871F);
                    }

                    fIn = null;
                    isr = null;
                    Arrays.fill(inputBuffer, (char) 0);
                    try {
                        fIn = openFileInput("flagnotifimmo");
                        isr = new InputStreamReader(fIn);
                        isr.read(inputBuffer);
                        fIn.close();
                        flag_notifimmo_s = new String(inputBuffer);
                        flag_notifimmo = Double.parseDouble(flag_notifimmo_s);
                    } catch (Exception e) {
                    }
                    flag_notifimmo_int = (int) flag_notifimmo;

                    if(flag_notifimmo_int==1)
                    {
                        alerteimmo.setText(getString(R.string.immoon));
                        alerteimmo.setTextColor(0xFFB5E61D);
                    }
                    else
                    {
                        alerteimmo.setText(getString(R.string.immooff));
                        alerteimmo.setTextColor(0xFFE4871F);
                    }

                    if(flag_notifsuivi_int==1){
                        nbnotifsuivi.setText (getString(R.string.suivion));
                        nbnotifsuivi.setTextColor(0xFFB5E61D);

                        fIn = null;
                        isr = null;
                        Arrays.fill(inputBuffer, (char) 0);
                        try {
                            fIn = openFileInput("freqsuivi");
                            isr = new InputStreamReader(fIn);
                            isr.read(inputBuffer);
                            fIn.close();
                            freqsuivi_s = new String(inputBuffer);
                            freqsuivi = Double.parseDouble(freqsuivi_s);
                        } catch (Exception e) {
                        }
                        freqsuivi_int = (int) freqsuivi;
                        if (freqsuivi_int < 10) {
                            freqsuivi_int = 10; } }
                    else
                    {
                        nbnotifsuivi.setText (getString(R.string.suivioff));
                        nbnotifsuivi.setTextColor(0xFFE4871F);
                    }

                    if(flag_notifduree_int==1){
                        alertedureedepassee.setText(getString(R.string.dureedepasseon));
                        alertedureedepassee.setTextColor(0xFFB5E61D);
                        fIn = null;
                        isr = null;
                        Arrays.fill(inputBuffer, (char) 0);
                        try {
                            fIn = openFileInput("dureeexercice");
                            isr = new InputStreamReader(fIn);
                            isr.read(inputBuffer);
                            fIn.close();
                            dureeex_s = new String(inputBuffer);
                            dureeex = Double.parseDouble(dureeex_s);
                        } catch (Exception e) {
                        }
                        dureeex_int = (int) dureeex;
                        if (dureeex_int < 60) {
                            duree_exercice_alerte = ((dureeex_int+5) * 60); }
                        else {
                            duree_exercice_alerte = (long) ((dureeex_int * 60)*1.1);
                            }

                    }
                    else
                    {
                        alertedureedepassee.setText(getString(R.string.dureedepasseoff));
                        alertedureedepassee.setTextColor(0xFFE4871F);
                    }

                    if(flag_notifzonesecurite_int==1){
                        flag_notifzonesecurite_int=1;
                        alertezonesecurite.setText(getString(R.string.zoneon));
                        alertezonesecurite.setTextColor(0xFFB5E61D);
                        fIn = null;
                        isr = null;
                        Arrays.fill(inputBuffer, (char) 0);
                        try {
                            fIn = openFileInput("zonesecurite");
                            isr = new InputStreamReader(fIn);
                            isr.read(inputBuffer);
                            fIn.close();
                            distance_s = new String(inputBuffer);
                            distance = Double.parseDouble(distance_s);
                        } catch (Exception e) {
                        }
                        distance_int = (int) distance;
                    }
                    else
                    {
                        alertezonesecurite.setText(getString(R.string.zoneoff));
                        alertezonesecurite.setTextColor(0xFFE4871F);
                    }


                    if(flag_notifduree_int==1){
                        // mode de contrôle de la durée : 1 = alerte, 0 = vigilance
                        fIn = null;
                        isr = null;
                        Arrays.fill(inputBuffer, (char)0);
                        try {
                            fIn = openFileInput("flagnotifdureemode");
                            isr = new InputStreamReader(fIn);
                            isr.read(inputBuffer);
                            fIn.close();
                            flag_notifduree_mode_s = new String(inputBuffer);
                            flag_notifduree_mode=Double.parseDouble(flag_notifduree_mode_s);
                        }
                        catch (Exception e){
                        }
                        flag_notifduree_mode_int=(int)flag_notifduree_mode;

                        duree_exercice_vigilance = dureeex_int*60;

                    }

                    // mode de contrôle de la zone de sécurité : 1 = alerte, 0 = vigilance
                    if(flag_notifzonesecurite_int==1){

                        fIn = null;
                        isr = null;
                        Arrays.fill(inputBuffer, (char)0);
                        try {
                            fIn = openFileInput("flagnotifzonesecuritemode");
                            isr = new InputStreamReader(fIn);
                            isr.read(inputBuffer);
                            fIn.close();
                            flag_notif_zonesecurite_mode_s = new String(inputBuffer);
                            flag_notif_zonesecurite_mode=Double.parseDouble(flag_notif_zonesecurite_mode_s);
                        }
                        catch (Exception e){
                        }
                        flag_notif_zonesecurite_mode_int=(int)flag_notif_zonesecurite_mode;



                    }

                    if (flag_notifsuivi_int==1||(flag_notifduree_int==1&&flag_notifduree_mode_int==1)||(flag_notifzonesecurite_int==1&&flag_notif_zonesecurite_mode_int==1)||flag_notifimmo_int==1) {
                        fIn = null;
                        isr = null;
                        Arrays.fill(inputBuffer, (char)0);
                        try {
                            fIn = openFileInput("svgnumperso");
                            isr = new InputStreamReader(fIn);
                            isr.read(inputBuffer);
                            fIn.close();
                            recup_numperso = new String(inputBuffer).trim();
                        }
                        catch (Exception e){
                        }

                        fIn = null;
                        isr = null;
                        Arrays.fill(inputBuffer, (char)0);
                        try {
                            fIn = openFileInput("svgnomnumperso");
                            isr = new InputStreamReader(fIn);
                            isr.read(inputBuffer);
                            fIn.close();
                            recup_nomnumperso = new String(inputBuffer).trim();
                        }
                        catch (Exception e){
                        }
                        contact.setText(getString(R.string.contacton)+" " + recup_nomnumperso + " / " + recup_numperso);

                    }
                    else if(flag_notifduree_int==1&&flag_notifduree_mode_int==0||flag_notifzonesecurite_int==1&&flag_notif_zonesecurite_mode_int==0){
                        contact.setText(getString(R.string.modevigilance));
                    }

                    // Retries location registration if permission was missing earlier.
                    if(autorisation_geoloc==0) {
                        if (ActivityCompat.checkSelfPermission(MainMapsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MainMapsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            autorisation_geoloc = 0;
                        } else {
                            vLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                            vLocationListener = new mylocationlistener();
                            vLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, vLocationListener);
                            autorisation_geoloc = 1;

                        }
                    }

                }
            }

        });

    }

    /**
     * A destroyed screen, e.g. on rotation, stops its receiver, position updates and timers.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiverappli);
        // vLocationManager stays null when location permission was never granted, in which case
        // there is nothing to remove.
        if (vLocationManager != null) {vLocationManager.removeUpdates(vLocationListener);}
        // Without these cancels, pending ticks and grace timers would keep calling handlers that
        // touch this screen's views and players.
        timerglobal.cancel();
        timerduree.cancel();
        timerzone.cancel();
        timerimmo.cancel();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Tints the share icon with the colorshare resource each time the menu is prepared.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);

        MenuItem menuItem = menu.findItem(R.id.menu_item_share);
        Drawable icon = getResources().getDrawable(R.drawable.ic_share_variant);
        icon.setColorFilter(getResources().getColor(R.color.colorshare), PorterDuff.Mode.SRC_IN);
        menuItem.setIcon(icon);


        return true;
    }

    /**
     * Each entry opens another screen or an outside view. The result of super is returned for
     * every item, handled or not.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_aproposde:
                startActivity(new Intent(getApplicationContext(), aproposde.class));
                break;
            case R.id.action_tutoriels:
                startActivity(new Intent(getApplicationContext(), Tutoriels.class));
                break;
            case R.id.action_parametre:
                startActivity(new Intent(getApplicationContext(), parametres.class));
                break;
            // Opens a store search page in whatever app handles the view intent.
            case R.id.action_voirautresapplis:
                Intent autresapplisIntent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse("https://play.google.com/store/search?q=alex%20martin&c=apps&hl=fr"));
                startActivity(autresapplisIntent);
                break;

            case R.id.action_contactdev:
                startActivity(new Intent(getApplicationContext(), nouscontacter.class));
                break;
            // Shares a plain-text store link through the system chooser.
            case R.id.menu_item_share:
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.amasele&hl=fr");
                startActivity(Intent.createChooser(sharingIntent, "Faites connaître l'application Amasele à vos amis ..."));
                break;
            case R.id.action_cgu:
                startActivity(new Intent(getApplicationContext(), cgu.class));
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // aucune action : les autorisations sont revérifiées avant chaque usage
                return;
            }
        }
    }


    /**
     * Opens the dialer with the number filled in. The user still places the call, so no call
     * permission is involved.
     */
    private void dialContactPhone(final String phoneNumber) {
        startActivity(new Intent(Intent.ACTION_DIAL,
                Uri.fromParts("tel",phoneNumber,null)));
    }

    /**
     * Returns a two-letter lower-case country code from the SIM, or from the network on phones
     * that are not CDMA. It returns null when neither source gives two letters or when any call
     * throws.
     */
    public static String getUserCountry(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toLowerCase(Locale.US);
            }
            else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // device is not CDMA
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        }
        catch (Exception e) { }
        return null;
    }

    /**
     * Zone grace timer. Nothing happens on each tick. When 15 seconds pass without Stop, the beep
     * ends, the prepared zone text is sent, and the zone siren loops until Stop.
     */
    public class CounterClassZone extends CountDownTimer{

        public CounterClassZone(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }


        //Counter is finished

        @Override
        public void onFinish() {

            bip3.stop();
            sendSMS(recup_numperso,messagezonesecurite);
            son_sirene4.start();
        }

    }

    /**
     * Sends one text with no sent or delivery tracking. Without SEND_SMS permission it returns
     * without sending and without telling the user; a send that fails shows a toast.
     */
    public void sendSMS(String phoneNumber, String message) {
        try {
            // Checked on every call, because the permission can be revoked while the screen is
            // open.
            if (ActivityCompat.checkSelfPermission(MainMapsActivity.this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            SmsManager sms = SmsManager.getDefault();
            // A null service-centre address makes the device use its default.
            sms.sendTextMessage(phoneNumber, null, message, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
            // A failure from the SMS service is caught and shown as a long toast instead of ending
            // the screen.
            Toast.makeText(this, getString(R.string.msgnonenvoye), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Immobility grace timer. It follows the same sequence as the zone timer, using bip2,
     * messageimmo and son_sirene3.
     */
    public class CounterClassImmo extends CountDownTimer{

        public CounterClassImmo(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            bip2.stop();
            sendSMS(recup_numperso,messageimmo);
            son_sirene3.start();
        }


    }


    /**
     * Duration grace timer. It follows the same sequence, using bip, messageduree and son_sirene2.
     */
    public class CounterClassDuree extends CountDownTimer{

        public CounterClassDuree(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            bip.stop();
            sendSMS(recup_numperso,messageduree);
            son_sirene2.start();

        }


    }






    /**
     * Drives the run. Each one-second tick advances the clock and the bar, then runs the tracking,
     * duration, immobility and zone checks in that order, all keyed on duree_sec.
     */
    public class CounterClassGlobal extends CountDownTimer{

        public CounterClassGlobal(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }


        @Override
        public void onTick(long millisUntilFinished) {
            // Fetched on each tick for the volume change made when an alert trips.
            final AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // duree_sec - 1 is displayed so that the first tick reads 00:00:00. Example: at
            // duree_sec 3725 the shown value is 3724 s, which is 1 hour, 124 / 60 = 2 minutes and
            // 3724 % 60 = 4 seconds, so 01:02:04.
            duree_sec=duree_sec+1;
            heure = (int)((duree_sec - 1) / 3600);
            minute = (int)((duree_sec - 1) % 3600) / 60;
            seconde = (int)(duree_sec - 1) % 60;
            hms = String.format("%02d:%02d:%02d", heure, minute, seconde);
            monchrono.setText(hms);
            duree_animation=duree_animation+1;
            // In lap 1, duree_animation runs from 1 to 61. Tick 1 leaves the bar at 0, ticks 2 to
            // 60 show 1 to 59, and tick 61 resets to 0 and starts lap 2. Later laps run from 1 to
            // 60, with 60 resetting to 0, so each later cycle lines up with the chronometer's
            // minutes.
            if(lap==1){
                if (duree_animation==61){
                    duree_animation=0;
                    lap=lap+1;
                    progressBar.setProgress(duree_animation);
                }
                else {
                    if (duree_animation == 1) {

                    } else {
                        progressBar.setProgress(duree_animation - 1);
                    }
                }
            }
            else{
                if (duree_animation==60){
                    duree_animation=0;
                    lap=lap+1;
                    progressBar.setProgress(duree_animation);
                }
                else {
                    progressBar.setProgress(duree_animation);

                }
            }
            // Refreshes the coordinate label every second from the fields the listener writes.
            if ((latitude_f==0 && longitude_f==0) || (latitude_f==null && longitude_f==null)) {
                coordgps.setText(getString(R.string.gpsko));
            }
            else{
                localisationgps=(latitude_s+"(lat) / "+longitude_s+"(long)");
                coordgps.setText("GPS : " + localisationgps);
            }
                if (flag_notifsuivi_int == 1) {
                    // Fires when the elapsed seconds are a multiple of the interval. With
                    // freqsuivi_int at 10, that is at 600, 1200, 1800 s and so on.
                    if (duree_sec % (freqsuivi_int * 60) == 0) { //envoi des messages regulièrement et affichage du compteur d envois
                        nb_notifsuivi = nb_notifsuivi + 1;
                        Date now3 = new Date();
                        SimpleDateFormat fdf = new SimpleDateFormat("dd'/'MM'/'yyyy' - 'HH':'mm':'ss");
                        messagesuivi="";
                        if ((latitude_f==0 && longitude_f==0) || (latitude_f==null && longitude_f==null)) {
                            messagesuivi = fdf.format(now3) + " - " +getString(R.string.suivigpsko);
                        }
                        else{
                            messagesuivi = fdf.format(now3) + " - " +getString(R.string.suivigpsok)+latitude_s+","+longitude_s+" .";
                        }
                        nbnotifsuivi.setText(getString(R.string.suiviencours) + " (" + nb_notifsuivi + ")");
                        sendSMS(recup_numperso, messagesuivi);
                    }
                }
            // contrôle de la durée selon le mode : 1 = alerte, 0 = vigilance
            if (flag_notifduree_int==1) {
                // Alert mode trips once, when the elapsed time exceeds duree_exercice_alerte. The
                // text is prepared now, the chronometer blinks red, the settings and siren buttons
                // are hidden, and the volume goes to maximum. The beep loops, and timerduree sends
                // the text 15 seconds later.
                if (flag_notifduree_mode_int == 1) {
                    if (duree_sec > duree_exercice_alerte) {
                        if (flag_alerte_duree == 0) {
                            flag_alerte_duree = 1;
                            // flag_alerte_duree is 1 at this point, so the label shows (1).
                            alertedureedepassee.setText(getString(R.string.dureedepasseeencours)+" ("+ flag_alerte_duree + ")");

                            Date now3 = new Date();
                            SimpleDateFormat fdf = new SimpleDateFormat("dd'/'MM'/'yyyy' - 'HH':'mm':'ss");
                            messageduree="";
                            if ((latitude_f==0 && longitude_f==0) || (latitude_f==null && longitude_f==null)) {
                                messageduree = fdf.format(now3) + " - " +getString(R.string.dureegpsko);
                            }
                            else{
                                messageduree = fdf.format(now3) + " - " +getString(R.string.dureegpsok)+latitude_s+","+longitude_s+" .";
                            }
                            monchrono.setTextColor(Color.RED);
                            monchrono.startAnimation(animation_duree);
                            bt_razconf.setVisibility(View.INVISIBLE);
                            bt_alarme.setVisibility(View.INVISIBLE);
                            progressBar.getProgressDrawable().setColorFilter(0xFFB5E61D, PorterDuff.Mode.SRC_IN);
                            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                            bip.start();
                            timerduree.start();


                        }
                    }
                }
                else
                {
                    // Vigilance mode beeps without texts, once when the elapsed time passes half
                    // the plan and once when it passes the whole plan. Example: a 30-minute plan
                    // beeps at 901 s and 1801 s. With a zero plan, both beeps start on the first
                    // tick.
                    if (duree_sec > duree_exercice_vigilance/2&&flag_vigilance_duree==0&&flag_vigilance_duree_medium==0) {
                        flag_vigilance_duree_medium = 1;
                        nb_alerte_vigilance_duree=nb_alerte_vigilance_duree+1;
                        alertedureedepassee.setText(getString(R.string.dureedepasseeencours)+" ("+ nb_alerte_vigilance_duree + ")");
                        bip_vigilance1.start(); }

                    if (duree_sec > duree_exercice_vigilance&&flag_vigilance_duree==0) {
                        flag_vigilance_duree = 1;
                        nb_alerte_vigilance_duree=nb_alerte_vigilance_duree+1;
                        alertedureedepassee.setText(getString(R.string.dureedepasseeencours)+" ("+ nb_alerte_vigilance_duree + ")");
                        bip_vigilance2.start();
                        }


                }
            }

            // Each 30-second sample is compared with the previous one, not with the start. Six
            // consecutive samples less than 25 m apart, or with a coordinate unchanged or zero,
            // trip the alert after 180 s. Example: a 40 m move at 120 s resets the count, and the
            // alert comes at 300 s instead.
            if (flag_notifimmo_int==1) {
                // The first tick stores the first sample. If no position exists yet it is 0,0,
                // which the zero test below counts as no movement.
                if (duree_sec == 1) {
                            latitude_depart_a=latitude_f;
                            longitude_depart_a=longitude_f;
                }

                if (duree_sec % 30 == 0&&flag_alerte_immobilisation==0) {
                    float[] distance=new float[1];
                    latitude_depart_b=latitude_f;
                    longitude_depart_b=longitude_f;
                    // Equal latitude or equal longitude alone counts as no movement, and so does
                    // any zero coordinate. In those cases b is set back to a, so the same
                    // reference carries over to the next check.
                    if(latitude_depart_a==latitude_depart_b|| longitude_depart_a==longitude_depart_b||
                            latitude_depart_a==0|| latitude_depart_b==0|| longitude_depart_a==0|| longitude_depart_b==0)
                    {

                        controle_immo=controle_immo+1;
                        latitude_depart_b=latitude_depart_a;
                        longitude_depart_b=longitude_depart_a;

                    }
                    else {

                        // distanceBetween writes the distance in metres into distance[0].
                        Location.distanceBetween(latitude_depart_a, longitude_depart_a, latitude_depart_b, longitude_depart_b, distance);

                        if (distance[0] < 25) {
                            controle_immo = controle_immo + 1;
                        } else {
                            controle_immo = 0;
                        }
                    }

                    // Once the alert fires, flag_alerte_immobilisation stops further checks until
                    // Stop clears it.
                    if(controle_immo==6)
                    {

                    Date now3 = new Date();
                    SimpleDateFormat fdf = new SimpleDateFormat("dd'/'MM'/'yyyy' - 'HH':'mm':'ss");
                    messageimmo="";
                    if ((latitude_f==0 && longitude_f==0) || (latitude_f==null && longitude_f==null)) {
                        messageimmo = fdf.format(now3) + " - " +getString(R.string.immogpsko);
                    }
                    else{
                        messageimmo = fdf.format(now3) + " - " +getString(R.string.immogpsok)+latitude_s+","+longitude_s+" .";
                    }
                    flag_alerte_immobilisation=1;
                    alerteimmo.setText(getString(R.string.immoeencours)+" ("+flag_alerte_immobilisation+")");
                    bt_razconf.setVisibility(View.INVISIBLE);
                    bt_alarme.setVisibility(View.INVISIBLE);
                    monchrono.setTextColor(Color.RED);
                    monchrono.startAnimation(animation_duree);
                    progressBar.getProgressDrawable().setColorFilter(0xFFB5E61D, PorterDuff.Mode.SRC_IN);
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                    bip2.start();
                    timerimmo.start();
                        // In both branches, the current sample becomes the reference for the next
                        // 30-second check.
                        latitude_depart_a=latitude_depart_b;
                        longitude_depart_a=longitude_depart_b;
                }
                else
                {
                    latitude_depart_a=latitude_depart_b;
                    longitude_depart_a=longitude_depart_b;
                }
            }
            }

            // The zone centre is the position at the first tick. Each 30-second check measures the
            // straight-line distance from that centre.
            if(flag_notifzonesecurite_int==1) {
                if (duree_sec == 1) {
                    latitude_depart_zonesecurite=latitude_f;
                    longitude_depart_zonesecurite=longitude_f;
                }


                if (duree_sec % 30 == 0&&flag_alerte_zonesecurite==0) {
                    // Alert mode needs six consecutive checks beyond distance_int metres, which is
                    // 3 minutes outside; one check inside resets the count. It then follows the
                    // same alarm sequence as the other alerts, using bip3, timerzone and
                    // son_sirene4.
                    if(flag_notif_zonesecurite_mode_int==1) {
                        float[] distance = new float[1];
                        latitude_actuelle = latitude_f;
                        longitude_actuelle = longitude_f;

                        Location.distanceBetween(latitude_depart_zonesecurite, longitude_depart_zonesecurite, latitude_actuelle, longitude_actuelle, distance);
                        if (distance[0] > distance_int) {
                            controle_zonesecurite = controle_zonesecurite + 1;
                        } else {
                            controle_zonesecurite = 0;
                        }

                        if (controle_zonesecurite == 6) {

                            Date now3 = new Date();
                            SimpleDateFormat fdf = new SimpleDateFormat("dd'/'MM'/'yyyy' - 'HH':'mm':'ss");
                            messagezonesecurite="";
                            if ((latitude_f==0 && longitude_f==0) || (latitude_f==null && longitude_f==null)) {
                                messagezonesecurite = fdf.format(now3) + " - " +getString(R.string.zonesecuritegpsko);
                            }
                            else{
                                messagezonesecurite = fdf.format(now3) + " - " +getString(R.string.zonesecuritegpsok)+latitude_s+","+longitude_s+" .";
                            }
                            flag_alerte_zonesecurite=1;
                            alertezonesecurite.setText(getString(R.string.zoneencours)+" ("+flag_alerte_zonesecurite+")");
                            bt_razconf.setVisibility(View.INVISIBLE);
                            bt_alarme.setVisibility(View.INVISIBLE);
                            monchrono.setTextColor(Color.RED);
                            monchrono.startAnimation(animation_duree);

                            progressBar.getProgressDrawable().setColorFilter(0xFFB5E61D, PorterDuff.Mode.SRC_IN);

                            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

                            bip3.start();
                            timerzone.start();
                        }
                    }
                    else{
                        // Vigilance mode beeps after two consecutive checks outside and then
                        // restarts the count, so while the user stays outside a beep plays every
                        // 60 seconds. Example with radius 500: 600 m at 30 s and 700 m at 60 s
                        // give a beep at 60 s, then at 120 s if still outside.
                        float[] distance = new float[1];
                        latitude_actuelle = latitude_f;
                        longitude_actuelle = longitude_f;

                        Location.distanceBetween(latitude_depart_zonesecurite, longitude_depart_zonesecurite, latitude_actuelle, longitude_actuelle, distance);
                        if (distance[0] > distance_int) {
                            controle_zonesecurite_vigilance = controle_zonesecurite_vigilance + 1;
                        } else {
                            controle_zonesecurite_vigilance = 0;
                        }

                        if (controle_zonesecurite_vigilance==2) {
                            controle_zonesecurite_vigilance=0;
                            nb_alerte_vigilance_zone=nb_alerte_vigilance_zone+1;
                            alertezonesecurite.setText(getString(R.string.zoneencours)+" ("+nb_alerte_vigilance_zone+")");
                            bip_vigilance2.start();

                        }

                    }
                }
            }


        }

        /**
         * Does nothing, so demarrage stays 1 until Stop is pressed.
         */
        @Override
        public void onFinish() {
        }

    }

    /**
     * Receives GPS positions on the main thread and publishes them through the shared coordinate
     * fields. Before a run it also switches the chronometer between the waiting message and
     * 00:00:00 and sets flag_geoloc, which Start checks.
     */
    private class mylocationlistener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            longitude_f = location.getLongitude();
            latitude_f = location.getLatitude();
            // Rounds toward negative infinity at eight decimals. For example, 2.1234567891 becomes
            // 2.12345678, and -1.234567891 becomes -1.2345679 because floor moves negative values
            // down.
            longitude_f = Math.floor(longitude_f * 100000000) / 100000000;
            latitude_f = Math.floor(latitude_f * 100000000) / 100000000;
            longitude_s = String.valueOf(longitude_f);
            latitude_s = String.valueOf(latitude_f);
            if ((latitude_f == 0 && longitude_f == 0)||(latitude_f == null && longitude_f == null)) {
                coordgps.setText(getString(R.string.gpsko));
                // During a run the chronometer text belongs to the tick handler, and flag_geoloc
                // keeps its last value.
                if(demarrage==0) {
                    monchrono.setTextSize(50);
                    monchrono.setText(getString(R.string.gpsencours));
                    monchrono.setTextColor(Color.WHITE);
                    monchrono.startAnimation(animation_gps);
                    flag_geoloc = 0;
                }
            } else {

                localisationgps = (latitude_s + "(lat) / " + longitude_s + "(long)");
                coordgps.setText("GPS : " + localisationgps);
                if(demarrage==0) {
                    monchrono.setTextSize(70);
                    monchrono.setTextColor(Color.WHITE);
                    monchrono.setText("00:00:00");
                    monchrono.clearAnimation();

                    flag_geoloc = 1;
                }
            }
        }

        /**
         * The provider callbacks are empty, so turning GPS off leaves the last stored position in
         * place.
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }

}
