/*
 * Shows a fixed tutorial screen. onCreate inflates the layout and installs the toolbar as the
 * action bar. It then fills the call section and the SMS section by finding each TextView and
 * ImageView and loading a string or drawable resource into it. The fields are written only in
 * onCreate and are not read anywhere else in the class. The OK button ends the activity with
 * finish().
 */
package com.dallalix.patrick.amasele;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class Tutoriels extends AppCompatActivity {

    /**
     * Each view field stays null until onCreate has run setContentView and then findViewById for
     * it.
     */
    TextView textview_titresms;
    TextView textview_smsitem1;
    ImageView imageview_smsitem1;
    TextView textview_smsitem2;
    ImageView imageview_smsitem2;
    TextView textview_smsitem3;
    ImageView imageview_smsitem3;
    TextView textview_titreappeler;
    ImageView imageview_appeleritem1;
    ImageView imageview_appeleritem1b;
    TextView textview_appeleritem1;
    TextView textview_appeleritem2;
    ImageView imageview_appeleritem2;
    TextView textview_appeleritem3;
    ImageView imageview_appeleritem3;
    Button bouton_ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutoriels);

        // setSupportActionBar has to run before getSupportActionBar, because the title is set
        // through the action bar this line installs.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.action_tutoriels);
        // The title colour is set on the Toolbar itself, since the action bar call above sets only
        // the text.
        toolbar.setTitleTextColor(Color.BLACK);

        // Each id must exist in activity_tutoriels. A missing id makes findViewById return null,
        // and the next setText or setImageResource then throws NullPointerException.
        textview_titreappeler=(TextView)findViewById(R.id.titretextViewAppeler);
        textview_titreappeler.setText(getString(R.string.diffconfappli));

        textview_appeleritem1=(TextView)findViewById(R.id.textViewAppeler1);
        textview_appeleritem1.setText(getString(R.string.exemple1));
        imageview_appeleritem1=(ImageView)findViewById(R.id.imageViewAppeler1);
        imageview_appeleritem1.setImageResource(R.drawable.image1);

        imageview_appeleritem1b=(ImageView)findViewById(R.id.imageViewAppeler1b);
        imageview_appeleritem1b.setImageResource(R.drawable.image1b);

        textview_appeleritem2=(TextView)findViewById(R.id.textViewAppeler2);
        textview_appeleritem2.setText(getString(R.string.exemple2));
        imageview_appeleritem2=(ImageView)findViewById(R.id.imageViewAppeler2);
        imageview_appeleritem2.setImageResource(R.drawable.image2);

        textview_appeleritem3=(TextView)findViewById(R.id.textViewAppeler3);
        textview_appeleritem3.setText(getString(R.string.exemple3));
        imageview_appeleritem3=(ImageView)findViewById(R.id.imageViewAppeler3);
        imageview_appeleritem3.setImageResource(R.drawable.image3);

        // The third-entry fields are reused here. After this block they hold the views with ids
        // textViewAppeler4 and imageViewAppeler4. The third entry's views keep the text and image
        // already set on them.
        textview_appeleritem3=(TextView)findViewById(R.id.textViewAppeler4);
        textview_appeleritem3.setText(getString(R.string.exemple4));
        imageview_appeleritem3=(ImageView)findViewById(R.id.imageViewAppeler4);
        imageview_appeleritem3.setImageResource(R.drawable.image4);

        textview_titresms=(TextView)findViewById(R.id.titretextViewSMS);
        textview_titresms.setText(getString(R.string.exemple5));
        imageview_smsitem1=(ImageView)findViewById(R.id.imageViewSMS1);
        imageview_smsitem1.setImageResource(R.drawable.image5);

        textview_smsitem2=(TextView)findViewById(R.id.textViewSMS2);
        textview_smsitem2.setText(getString(R.string.exemple6));
        imageview_smsitem2=(ImageView)findViewById(R.id.imageViewSMS2);
        imageview_smsitem2.setImageResource(R.drawable.image6);

        /////version sms

        textview_smsitem3=(TextView)findViewById(R.id.textViewSMS3);
        textview_smsitem3.setText(getString(R.string.exemple7));
        imageview_smsitem3=(ImageView)findViewById(R.id.imageViewSMS3);
        imageview_smsitem3.setImageResource(R.drawable.image7);

        // As with the call section, the smsitem3 fields are reused and end up holding the
        // textViewSMS4 and imageViewSMS4 views.
        textview_smsitem3=(TextView)findViewById(R.id.textViewSMS4);
        textview_smsitem3.setText(getString(R.string.exemple8));
        imageview_smsitem3=(ImageView)findViewById(R.id.imageViewSMS4);
        imageview_smsitem3.setImageResource(R.drawable.image8);

        bouton_ok=(Button)findViewById(R.id.button_ok);
        bouton_ok.setText(getString(R.string.tutorielok));

        // The OK label comes from the same tutorielok string used by the other info screens.
        bouton_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // No result is set before finish(), so a caller waiting for a result gets the
                // default canceled result.
                finish();

            }
        });

    }

}
