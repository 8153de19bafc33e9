/*
 * Shows the about text in a scrollable TextView and closes when OK is pressed. onCreate installs
 * the toolbar and copies the aproposde string into a buffer, which is then shown in the view.
 */
package com.dallalix.patrick.amasele;

import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class aproposde extends AppCompatActivity {

    TextView aproposde;
    Button bouton_ok;
    /**
     * The buffer is created with each activity instance, so a recreated activity appends the text
     * once, not twice.
     */
    StringBuffer buffer_aproposde=new StringBuffer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aproposde);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.action_aproposde);
        toolbar.setTitleTextColor(Color.BLACK);

        aproposde=(TextView)findViewById(R.id.textViewaproposde);
        // The text is appended once and shown through the buffer. ScrollingMovementMethod then
        // lets the view scroll when the text is taller than the view.
        buffer_aproposde.append(getString(R.string.aproposde));
        aproposde.setText(buffer_aproposde);
        //rendre scrollable
        aproposde.setMovementMethod(new ScrollingMovementMethod());

        bouton_ok=(Button)findViewById(R.id.button_ok);
        bouton_ok.setText(getString(R.string.tutorielok));

        bouton_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // finish() only closes this screen and passes no data back.
                finish();

            }
        });

    }

}
