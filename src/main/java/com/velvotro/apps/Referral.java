/*
 * Shows the user's own referral code with share and copy actions, and lets the user submit another
 * code to the server. The share and copy buttons are enabled only when Global.ref equals "1",
 * which is checked once in onCreate. A submission posts the user id and the typed code to ref.php
 * behind a progress dialog that cannot be cancelled, then shows the reply in an alert dialog. Ads
 * follow a fixed pattern: a Facebook banner with an AdMob banner added on error, both
 * interstitials reloaded on every resume, and one of them shown on Up navigation.
 */
package com.velvotro.apps;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;

public class Referral extends AppCompatActivity{

    /**
     * Replaced by the decoded URL in onCreate before any request reads it.
     */
    String server  = "";
    Button btnShare, btnCopy, btnSubmit;
    LinearLayout adcontainer;
    TextView no_ref, ref_note, tvRef;
    EditText ref_code;
    com.facebook.ads.InterstitialAd inter;
    com.facebook.ads.AdView mAdView;
    InterstitialAd g_inter;
    com.google.android.gms.ads.AdView g_banner;
    /**
     * A new dialog is created for each submission, and both request callbacks dismiss it.
     */
    ProgressDialog loading;
    /**
     * Created lazily on the first submission, so it stays null if nothing is sent, which is why
     * onDestroy checks it.
     */
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ref);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>"+ getString(R.string.app_name) + "</font>"));
        // The server base URL is Base64-decoded. "ref.php" is appended directly, so
        // the decoded value must end with a path separator.
        server = new String(Base64.decode(getString(R.string.aslam), Base64.DEFAULT), StandardCharsets.UTF_8);
        adcontainer = findViewById(R.id.adViewRef);
        inter = new  com.facebook.ads.InterstitialAd(this, getString(R.string.inter_ad));
        mAdView = new com.facebook.ads.AdView(this, getString(R.string.banner_ad), AdSize.BANNER_HEIGHT_50);
        g_inter = new InterstitialAd(this);
        g_inter.setAdUnitId(getString(R.string.g_inter));
        g_banner = new com.google.android.gms.ads.AdView(this);
        g_banner.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        g_banner.setAdUnitId(getString(R.string.g_banner));
        // The Facebook banner goes in first; gBanner appends the AdMob banner after it if the
        // Facebook one fails.
        adcontainer.addView(mAdView);
        adcontainer.bringToFront();
        adcontainer.bringChildToFront(mAdView);

        tvRef = findViewById(R.id.textView11);
        no_ref = findViewById(R.id.no_ref);
        ref_note = findViewById(R.id.ref_note);
        btnShare = findViewById(R.id.btn_share_ref);
        btnCopy = findViewById(R.id.copyRef);
        btnSubmit = findViewById(R.id.btn_ref);
        ref_code = findViewById(R.id.et81);

        // Global.ref must be non-null here, or equals throws. Any value other than "1" disables
        // both buttons. The state is read only at creation, so a change made while the screen is
        // open is not shown.
        if(Global.ref.equals("1")){
            tvRef.setText(Global.refCode);
            ref_note.setText(getString(R.string.ref_active));
            btnCopy.setEnabled(true);
            btnShare.setEnabled(true);
        }else{
            ref_note.setText(getString(R.string.ref_msg));
            btnCopy.setEnabled(false);
            // The grey background marks the disabled buttons; the enabled branch keeps the
            // layout's colours.
            btnCopy.setBackgroundColor(Color.parseColor("#999999"));
            btnShare.setEnabled(false);
            btnShare.setBackgroundColor(Color.parseColor("#999999"));
        }
        btnShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The user's code goes in the referrer parameter of the store link, so for a code
                // ABC the link ends in "&referrer=ABC".
                String data = getString(R.string.share_ref) + " Download from https://play.google.com/store/apps/details?id=" + getPackageName()+"&referrer="+Global.refCode;
                sendIntent.putExtra(Intent.EXTRA_TEXT, data);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
                sendIntent.setType("text/plain");
                // Wrapping the intent in a chooser makes the user pick a target app each time.
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_chooser)));
            }
        });

        btnCopy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Copies whatever tvRef shows, which is Global.refCode only in the "1" branch
                // above, the only branch where this button is enabled.
                setClipboard(Referral.this, tvRef.getText().toString());
                Toast.makeText(getApplicationContext(),"Referral Code Copied",Toast.LENGTH_LONG).show();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The field is sent as typed, with no local check, so an empty code still goes to
                // the server.
                setReferral();
            }
        });

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                gBanner();
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        mAdView.loadAd();
    }

    public void setReferral(){
        // The last false makes the dialog non-cancelable, so it stays until one of the callbacks
        // dismisses it.
        loading = ProgressDialog.show(Referral.this, getString(R.string.wait), "Processing your request", false,false);
        StringRequest stringRequest=new StringRequest(Request.Method.POST, server + "ref.php", new
                Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading.dismiss();
                        // The reply is read as "title~body", and the first two fields become the
                        // dialog title and message; a reply without "~" is the title alone. The
                        // typed code is cleared only after a reply arrives, not on error.
                        String[] message = response.split("~");
                        // String.split drops trailing empty fields, so a reply such as "Invalid~"
                        // has one element and shows with an empty message.
                        message(message[0], message.length > 1 ? message[1] : "");
                        ref_code.getText().clear();
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                Toast.makeText(getApplicationContext(),error.getMessage(),Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Hashtable rejects null values, so Global.uid must be set or put throws. Volley
                // calls getParams when it builds the body, so the code is read at send time.
                Map<String, String> params = new Hashtable<String, String>();
                params.put("u",Global.uid);
                params.put("c",ref_code.getText().toString());
                return params;
            }
        };
        // One queue serves every submission of this screen, and it stops when the screen is
        // destroyed.
        if (queue == null) {
            queue = Volley.newRequestQueue(Referral.this);
        }
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Turns off Volley's response cache, so every submission goes to the network.
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            finish();
            // The screen is finished first, then the Facebook interstitial is preferred and the
            // AdMob one is the fallback.
            if (inter.isAdLoaded()) {
                inter.show();
            }else if(g_inter.isLoaded()){
                g_inter.show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void setClipboard(Context ctx, String text) {
        // Replaces the system clipboard's primary clip with a plain-text clip under the label
        // below.
        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Called from onResume, so both AdMob units reload each time the screen is shown again.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        g_inter.loadAd(adRequest);
        g_banner.loadAd(adRequest);
    }

    /**
     * Called only from the Facebook banner's onError callback.
     */
    private void gBanner() {
        adcontainer.addView(g_banner);
    }

    private void message(String title, String body){
        AlertDialog.Builder builder = new AlertDialog.Builder(Referral.this);

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(title);
        builder.setMessage(body);
        // The empty listener means OK only closes the dialog.
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the Facebook interstitial on every return to the foreground, together with the
        // AdMob units below.
        inter.loadAd();
        requestNewInterstitial();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // queue is null when the user never submitted a code on this screen.
        if (queue != null) {
            queue.stop();
        }
    }
}
