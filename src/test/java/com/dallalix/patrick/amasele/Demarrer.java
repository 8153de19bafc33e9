package com.dallalix.patrick.amasele;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Example for the README, not part of the test suite: starts the launcher activity that the
 * manifest names (AppTest.lancer), in Robolectric as the host, and prints what its first screen shows.
 * Run with: mvn -B -ntp -q test -Dtest=Demarrer
 */
@RunWith(RobolectricTestRunner.class)
public class Demarrer extends AppTest {

    @Test
    public void demarrer() throws Exception {
        Activity activite = lancer();

        System.out.println("== " + activite.getClass().getSimpleName() + " : "
                + ((AppCompatActivity) activite).getSupportActionBar().getTitle());
        imprimer(activite.getWindow().getDecorView());
        Dialog dialogue = ShadowDialog.getLatestDialog();
        if (dialogue instanceof AlertDialog && dialogue.isShowing()) {
            System.out.println("== Dialogue :");
            imprimer(dialogue.getWindow().getDecorView());
        }
    }

    private static void imprimer(View vue) {
        if (vue.getVisibility() != View.VISIBLE) return;
        if (vue instanceof TextView && ((TextView) vue).getText().length() > 0) {
            System.out.println("[" + vue.getClass().getSimpleName() + "] " + ((TextView) vue).getText());
        }
        if (vue instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vue).getChildCount(); i++) imprimer(((ViewGroup) vue).getChildAt(i));
        }
    }
}
