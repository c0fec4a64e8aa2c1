/*
 * Shows a screen whose three buttons open the Premium, Tokens and Results screens, and fills a
 * banner slot with a Facebook Audience Network banner, switching to an AdMob banner if that one
 * fails. On creation it also requests draw data for the current user from the server and copies
 * the first four '~'-separated fields into shared Global fields. Interstitials from both networks
 * are reloaded on every resume. After a button opens a screen, the Facebook interstitial is shown
 * if it has loaded. On Up navigation the AdMob interstitial is shown instead when the Facebook one
 * has not loaded. The request queue made in getDraws is stopped in onDestroy.
 */
package com.velvotro.apps;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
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

import java.nio.charset.StandardCharsets;

public class PremiumWelcome extends AppCompatActivity implements View.OnClickListener{

    Button btn_buy, btn_res, btn_view;
    com.facebook.ads.InterstitialAd inter;
    com.facebook.ads.AdView mAdView;
    String server;
    LinearLayout adContainer;
    com.google.android.gms.ads.InterstitialAd g_inter;
    com.google.android.gms.ads.AdView g_banner;
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_welcome);
        // The Up arrow enabled here is handled in onOptionsItemSelected, which finishes the
        // screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The app name is wrapped in a font tag so that Html.fromHtml renders the title in white.
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>"+ getString(R.string.app_name) + "</font>"));
        // The server base URL is stored Base64-encoded. Request paths are appended to it
        // directly, so the decoded value has to end with a path separator.
        server = new String(Base64.decode(getString(R.string.aslam), Base64.DEFAULT), StandardCharsets.UTF_8);
        // Only the object is created here; onResume loads it each time the screen comes to the
        // foreground.
        inter = new  com.facebook.ads.InterstitialAd(this, getString(R.string.inter_ad));
        mAdView = new com.facebook.ads.AdView(this, getString(R.string.banner_ad), AdSize.BANNER_HEIGHT_50);

        //AdMob Ads
        g_inter = new com.google.android.gms.ads.InterstitialAd(this);
        g_inter.setAdUnitId(getString(R.string.g_inter));
        g_banner = new com.google.android.gms.ads.AdView(this);
        g_banner.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        // Both AdMob units are created unloaded. requestNewInterstitial loads them on resume, and
        // the banner is not attached to the layout until gBanner runs.
        g_banner.setAdUnitId(getString(R.string.g_banner));

        // The container holds the Facebook banner first, and the AdMob banner is appended after it
        // only as a fallback.
        adContainer = findViewById(R.id.adView40);
        adContainer.addView(mAdView);
        adContainer.bringToFront();
        adContainer.bringChildToFront(mAdView);
        btn_buy = findViewById(R.id.btn_tkt);
        btn_view = findViewById(R.id.view_tkt);
        btn_res = findViewById(R.id.btn_res);
        btn_buy.setOnClickListener(this);
        btn_view.setOnClickListener(this);
        btn_res.setOnClickListener(this);

        // Only onError acts, by adding the AdMob banner; the other callbacks do nothing.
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
        // Must run after server is decoded above, since getDraws builds its URL from it.
        getDraws();
        mAdView.loadAd();
    }

    private void getDraws(){
        // Global.uid is read when the request is built, so it must already be set before this
        // screen is created.
        String url = server + "ajax.php?draws="+Global.uid;

        StringRequest stringRequest=new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply must hold at least four '~'-separated fields, and the first four go to
                // Global.d1..d4 in order. For example, "a~b~c~d" gives d1="a" and d4="d". Any
                // other reply is shown as a toast, and d1..d4 keep their values.
                String[] d = response.split("~");
                // A plain error text such as "none" splits into one element and so lands here.
                if (d.length < 4) {
                    Toast.makeText(PremiumWelcome.this, response, Toast.LENGTH_LONG).show();
                    return;
                }
                Global.d1 =d[0];
                Global.d2 =d[1];
                Global.d3 =d[2];
                Global.d4 =d[3];

            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(PremiumWelcome.this, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        // Allows 50000 ms for the first attempt, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The queue stops when the screen is destroyed.
        queue= Volley.newRequestQueue(this);
        queue.add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){

            // Each case starts the target screen first and then shows only the Facebook
            // interstitial, and only if it has already loaded; the AdMob one is not used here.
            case R.id.btn_tkt:
                startActivity(new Intent(PremiumWelcome.this, Premium.class));
                if (inter.isAdLoaded()) {
                    inter.show();
                }
                break;
            case R.id.view_tkt:
                startActivity(new Intent(PremiumWelcome.this, Tokens.class));
                if (inter.isAdLoaded()) {
                    inter.show();
                }
                break;
            case R.id.btn_res:
                startActivity(new Intent(PremiumWelcome.this, Results.class));

                if (inter.isAdLoaded()) {
                    inter.show();
                }
                break;
        }
    }

    /**
     * One AdRequest serves both AdMob units. Because onResume calls this, both reload every time
     * the screen returns.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        g_inter.loadAd(adRequest);
        g_banner.loadAd(adRequest);
    }

    private void gBanner() {
        adContainer.addView(g_banner);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The screen is finished first, and then an interstitial is shown, preferring Facebook and
        // falling back to AdMob.
        if (item.getItemId() == android.R.id.home){
            finish();
            if (inter.isAdLoaded()) {
                inter.show();
            }else if(g_inter.isLoaded()){
                g_inter.show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        inter.loadAd();
        requestNewInterstitial();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // queue is always set by getDraws during onCreate, so no null check is needed here.
        queue.stop();
    }
}
