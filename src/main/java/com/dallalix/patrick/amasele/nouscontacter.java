package com.dallalix.patrick.amasele;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Contact form. It builds a mail with a fixed recipient and the typed body, then hands it to a
 * mail app the user picks.
 */
public class nouscontacter extends AppCompatActivity {

    Button buttonenvoiemail;

    // declaring objects of Button and EditView
    private EditText toEmail = null;
    private EditText emailSubject = null;
    private EditText emailBody = null;
    private TextView txttoEmail = null;
    private TextView txtobjet = null;
    private TextView msg = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nouscontacter);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must be set as the action bar before getSupportActionBar is called, or that
        // call returns null.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.action_contactdev);
        toolbar.setTitleTextColor(Color.BLACK);

        // assigning ids of Button and EditView
        toEmail = (EditText) findViewById(R.id.toEmail);
        emailSubject = (EditText) findViewById(R.id.subject);
        emailBody = (EditText) findViewById(R.id.emailBody);
        txttoEmail = (TextView) findViewById(R.id.texttoEmail);
        txtobjet = (TextView) findViewById(R.id.textobjet);
        msg = (TextView) findViewById(R.id.msg);
        buttonenvoiemail = (Button) findViewById(R.id.buttonenvoimail);

        txttoEmail.setText(R.string.txttoEmail);
        txtobjet.setText(R.string.txtobjet);
        msg.setText(R.string.msg);
        // The subject starts as the app name; the user may change it before sending.
        emailSubject.setText(R.string.app_name);
        emailBody.setText(R.string.emailBody);
        buttonenvoiemail.setText(R.string.buttonenvoiemail);
        // This toast appears as soon as the screen opens, before anything is sent.
        Toast.makeText(this, R.string.textmailenvoye, Toast.LENGTH_LONG).show();


        // Thid is getting the action when new_button is clicked by user
        buttonenvoiemail.setOnClickListener(
                // setting the actions for new_button
                new View.OnClickListener() {
                    public void onClick(View v) {

                     // The recipient is fixed below, and the toEmail field is never read.
                     String subject = emailSubject.getText().toString();
                     String message = emailBody.getText().toString();

                     // Intent for sending data to email use ACTION_SEND then show a chooser that
                     // which app u will use send
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        // EXTRA_EMAIL expects a String array, even for one address.
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"}); // to email
                        intent.putExtra(Intent.EXTRA_SUBJECT,subject);
                        intent.putExtra(Intent.EXTRA_TEXT, message); // message to mail addresse
                        // The message/rfc822 type limits the chooser to apps that handle mail.
                        intent.setType("message/rfc822"); // to send data using mail
                        // createChooser shows the picker every time, even when a default mail app
                        // is set.
                        startActivity(Intent.createChooser(intent,
                                getResources().getString(R.string.choixappmail)));
                        // after send data to email then clear the fields
                        toEmail.setText("");
                        emailBody.setText("");
                        emailSubject.setText("");
                        // startActivity returns at once without waiting for the mail app. The
                        // intent already holds the body string, so clearing the fields and
                        // finishing does not change it.
                        finish();
                    }
                });
    }
}
