/*
 * Shows the terms-of-use text in a scrollable TextView, with two buttons. onCreate installs the
 * toolbar, loads the rappelcgu string through a buffer into the view, and labels both buttons. The
 * privacy button hands a web address to an external viewer through an ACTION_VIEW intent. The OK
 * button closes the screen.
 */
package com.dallalix.patrick.amasele;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class cgu extends AppCompatActivity {

    TextView cgu;
    Button bouton_ok;
    Button privacy;
    /**
     * The buffer is created with each instance, so the terms text is appended exactly once per
     * onCreate.
     */
    StringBuffer buffer_cgu=new StringBuffer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cgu);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.action_cgu);
        toolbar.setTitleTextColor(Color.BLACK);

        cgu=(TextView)findViewById(R.id.textViewCGU);
        privacy = (Button) findViewById(R.id.privacy);

        // setText with a resource id resolves the string itself, so getString is not needed here.
        privacy.setText(R.string.privacy);

        buffer_cgu.append(getString(R.string.rappelcgu));

        cgu.setText(buffer_cgu);
        //rendre scrollable
        cgu.setMovementMethod(new ScrollingMovementMethod());

        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
		 // ACTION_VIEW with an https Uri opens whichever installed app handles web links. If no
		 // app can handle it, startActivity throws ActivityNotFoundException.
		 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://appsite.example/privacy-rgpd-gdpr/"));
                startActivity(intent);

            }
        });

        bouton_ok=(Button)findViewById(R.id.button_ok);
        bouton_ok.setText(getString(R.string.tutorielok));

        bouton_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Returns to the previous screen without a result.
                finish();

            }
        });

    }

}
