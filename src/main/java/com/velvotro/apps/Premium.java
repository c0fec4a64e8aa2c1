package com.velvotro.apps;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the draw fields that PremiumWelcome kept in Global.d1 to d4: the draw's name, date and
 * prize, and the user's tokens. Tokens and Results show the same under their own titles.
 */
public class Premium extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tokens and Results inherit this method and layout. The texts read Global when the screen
        // is created, so values that arrive later show only after it is opened again.
        setContentView(R.layout.premium);
        ((TextView) findViewById(R.id.draw_name)).setText(getString(R.string.draw_name, Global.d1));
        ((TextView) findViewById(R.id.draw_date)).setText(getString(R.string.draw_date, Global.d2));
        ((TextView) findViewById(R.id.draw_prize)).setText(getString(R.string.draw_prize, Global.d3));
        ((TextView) findViewById(R.id.draw_tokens)).setText(getString(R.string.draw_tokens, Global.d4));
    }
}
