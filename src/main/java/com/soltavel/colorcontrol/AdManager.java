/*
 * Cycles a set of banner ads through the background of a LinearLayout, changing every three
 * seconds on a Handler. The constructor loads three Ad entries, each a list of drawables plus a
 * link. switchAd walks through each entry's images in turn, then moves to the next entry, and
 * starts over after the last one. Each switch also sets a click listener that opens the current
 * entry's link with ACTION_VIEW. runAds starts the cycle, and hideAds is a static helper that
 * collapses the bar by layout weight.
 */
package com.soltavel.colorcontrol;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.soltavel.colorcontrol.dataobjects.Ad;

import java.util.ArrayList;

public class AdManager {

    /**
     * Created with no Looper argument, so it posts to the looper of the thread that builds this
     * object, and the view changes in switchAd run on that thread.
     */
    Handler handler = new Handler();
    /**
     * Reposts itself after each switch. runAds first removes a pending post, so there is only
     * ever one chain.
     */
    Runnable adThread = new Runnable() {
        @Override
        public void run() {
            switchAd();
            // There are 3000 ms between switches; this class removes the callback only in runAds,
            // just before reposting.
            handler.postDelayed(adThread, 3000);
        }
    };

    private final LinearLayout adBar;
    private final ArrayList<Ad> listOfAdLists;
    private final Context context;
    /**
     * currentAd counts from 1 over listOfAdLists, and currentImage counts from 0 within that
     * entry's drawables.
     */
    private int currentImage;
    private int currentAd;

    /**
     * A weight of 0 gives the bar no spare space, and 1.85 gives that space to the content. Both
     * views need LinearLayout.LayoutParams, or the casts throw.
     */
    public static void hideAds(LinearLayout adBar, LinearLayout content) {
        LinearLayout.LayoutParams adParams = (LinearLayout.LayoutParams) adBar.getLayoutParams();
        adParams.weight = 0.0f;
        adBar.setLayoutParams(adParams);

        LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) content.getLayoutParams();
        contentParams.weight = 1.85f;
        content.setLayoutParams(contentParams);
    }

    public AdManager(Context context, LinearLayout adBar) {
        this.context = context;

        listOfAdLists = new ArrayList<>();

        // The order of these additions is the display order.
        Ad ad = getEtsAdResources();
        listOfAdLists.add(ad);

        ad = getInvisiTagAdResources();
        listOfAdLists.add(ad);

        ad = getSoltavelAdResources();
        listOfAdLists.add(ad);

        this.adBar = adBar;
        currentImage = 0;
        currentAd = 1;
    }

    private Ad getEtsAdResources() {
        ArrayList<Drawable> ets_banners = new ArrayList<>();

        Drawable ets_banner_1 = context.getResources().getDrawable(R.drawable.ets_banner_1);
        Drawable ets_banner_2 = context.getResources().getDrawable(R.drawable.ets_banner_2);
        ets_banners.add(ets_banner_1);
        ets_banners.add(ets_banner_2);

        String url = "https://play.google.com/store/apps/details?id=com.ets.sigilo&hl=en";
        return new Ad(ets_banners, url);
    }

    private Ad getInvisiTagAdResources() {
        ArrayList<Drawable> invisi_banners = new ArrayList<>();

        Drawable invisiBanner1 = context.getResources().getDrawable(R.drawable.invisi_banner_1);
        Drawable invisiBanner2 = context.getResources().getDrawable(R.drawable.invisi_banner_2);
        Drawable invisiBanner3 = context.getResources().getDrawable(R.drawable.invisi_banner_3);
        Drawable invisiBanner4 = context.getResources().getDrawable(R.drawable.invisi_banner_4);
        Drawable invisiBanner5 = context.getResources().getDrawable(R.drawable.invisi_banner_5);
        Drawable invisiBanner6 = context.getResources().getDrawable(R.drawable.invisi_banner_6);

        invisi_banners.add(invisiBanner1);
        invisi_banners.add(invisiBanner2);
        invisi_banners.add(invisiBanner3);
        invisi_banners.add(invisiBanner4);
        invisi_banners.add(invisiBanner5);
        invisi_banners.add(invisiBanner6);

        String url = "https://play.google.com/store/apps/details?id=com.invisitag";
        return new Ad(invisi_banners, url);
    }

    private Ad getSoltavelAdResources() {
        ArrayList<Drawable> lumen_ads = new ArrayList<>();

        Drawable lumenAdOne = context.getResources().getDrawable(R.drawable.lumen_ad_one);
        Drawable lumenAdTwo = context.getResources().getDrawable(R.drawable.lumen_ad_two);
        Drawable lumenAdThree = context.getResources().getDrawable(R.drawable.lumen_ad_three);
        Drawable lumenAdFour = context.getResources().getDrawable(R.drawable.lumen_ad_four);
        Drawable lumenAdFive = context.getResources().getDrawable(R.drawable.lumen_ad_five);
        Drawable lumenAdSix = context.getResources().getDrawable(R.drawable.lumen_ad_six);

        lumen_ads.add(lumenAdOne);
        lumen_ads.add(lumenAdTwo);
        lumen_ads.add(lumenAdThree);
        lumen_ads.add(lumenAdFour);
        lumen_ads.add(lumenAdFive);
        lumen_ads.add(lumenAdSix);

        String url = "https://play.google.com/store/apps/details?id=com.ets.sigilo&hl=en";
        return new Ad(lumen_ads, url);
    }

    public void runAds() {
        handler.removeCallbacks(adThread);
        // The first switch runs as soon as the handler reaches it, not after the delay.
        handler.post(adThread);
    }

    private void switchAd() {
        Log.d("DEBUG", "SWITCH AD! " + currentAd);

        // For example, with entries of 2, 6 and 6 images, ticks 1-2 show images 0 and 1 of entry
        // 1. Tick 3 finds currentImage + 1 = 3 > 2 and only advances to entry 2, and ticks 4-9
        // show its six images. Once currentAd reaches 4, the next tick resets it to 1 and changes
        // nothing on screen.
        if (currentAd > listOfAdLists.size()) {
            Log.d("DEBUG", "RESET!");
            currentAd = 1;
            currentImage = 0;
        } else {
            int index = currentAd - 1;
            final Ad adToDisplay = listOfAdLists.get(index);

            // On a tick that advances to the next entry, the background stays on the last image
            // shown.
            if (currentImage + 1 <= adToDisplay.getDrawableList().size()) {
                Drawable ad = adToDisplay.getDrawableList().get(currentImage);
                adBar.setBackground(ad);
                currentImage++;
            } else {
                currentImage = 0;
                currentAd++;
            }

            // adToDisplay is captured on each tick, so on an advancing tick the listener still
            // opens the finished entry's link. Each tick replaces the listener rather than adding
            // another one.
            adBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adToDisplay.getUrl()));
                    context.startActivity(myIntent);
                    Log.d("DEBUG", "SET OCL!");
                }
            });
        }
    }
}
