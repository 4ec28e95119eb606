/*
 * Shows the VPN server list in two tabs. onCreate reads four price strings from the Intent, using
 * defaults when they are empty, then starts LoadServersTask; the refresh button starts it again.
 * The task clears the shared freeServers and paidServers lists on the UI thread and fills them
 * from ServerRepository in the background. When it finishes, it builds a new adapter whose tab
 * order depends on the stored subscription flag. currentPage, tracked by the page listener,
 * reselects the same position after each reload.
 */
package com.rennenor.vpnturbo.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.adapter.TabPagerAdapter;
import app.fragment.FreeServerFragment;
import app.fragment.PaidServerFragment;
import app.history.ServerRepository;
import app.model.Server;

import com.rennenor.vpnturbo.R;
import com.rennenor.vpnturbo.utility.PrefsHelper;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ServersActivity extends AppCompatActivity implements View.OnClickListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ServersActivity activity;
    private ImageView refreshIcon;
    /**
     * Shared between the task's threads: cleared in onPreExecute, filled in doInBackground, then
     * handed to the fragments in onPostExecute. A refresh reuses these same list objects.
     */
    List<Server> freeServers = new ArrayList<>(), paidServers = new ArrayList<>();
    /**
     * A position, not a tab identity; because tab order depends on the subscription flag, the same
     * index can mean a different tab.
     */
    private int currentPage = 0;
    private String oneMonthPrice = "", threeMonthPrice = "",sixMonthPrice = "",oneYearPrice = "";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs are built from the lists that LoadServersTask loads, so saved tabs aren't restored.
        super.onCreate(null);
        setContentView(R.layout.activity_server_list);
        activity = this;


        Intent intent = getIntent();

        oneMonthPrice = intent.getStringExtra("oneMonthPrice");
        threeMonthPrice = intent.getStringExtra("threeMonthPrice");
        sixMonthPrice = intent.getStringExtra("sixMonthPrice");
        oneYearPrice = intent.getStringExtra("oneYearPrice");

        // Empty extras fall back to fixed strings, which are passed on to PaidServerFragment.
        if (oneMonthPrice.equalsIgnoreCase(""))
            oneMonthPrice = "INR 299/Month";
        if (threeMonthPrice.equalsIgnoreCase(""))
            threeMonthPrice = "INR 799/Month";
        if (sixMonthPrice.equalsIgnoreCase(""))
            sixMonthPrice = "INR 1599/Month";
        if (oneYearPrice.equalsIgnoreCase(""))
            oneYearPrice = "INR 3199/Month";




        ImageView backImageView = findViewById(R.id.backImageView);
        backImageView.setOnClickListener(this);
        refreshIcon = findViewById(R.id.refresh);
        refreshIcon.setOnClickListener(this);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        // Only onPageSelected does anything; it keeps currentPage current for the next reload.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }
        });
        new LoadServersTask().execute();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backImageView:
                onBackPressed();
                break;
            case R.id.refresh:
                // The refresh icon stays disabled while a load runs, so this button cannot start
                // overlapping loads.
                new LoadServersTask().execute();
                break;
        }
    }


    @SuppressLint("StaticFieldLeak")
    private class LoadServersTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the old pages before the new adapter is set in onPostExecute.
            viewPager.removeAllViews();
            Animation rotation = AnimationUtils.loadAnimation(activity, R.anim.rotate_refresh);
            // The infinite repeat keeps the icon spinning until onPostExecute clears the
            // animation.
            rotation.setRepeatCount(Animation.INFINITE);
            refreshIcon.startAnimation(rotation);
            refreshIcon.setEnabled(false);
            freeServers.clear();
            paidServers.clear();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ServerRepository serverDb = new ServerRepository(activity);
            List<Server> list = serverDb.getAllServers();
            int freeServerCounter = 0;
            for (int i = 0; i < list.size(); i++) {
                Server server = list.get(i);
                // A server is kept only if its IP and config are non-empty and countByIp finds at
                // least one row for that IP.
                if (!server.getIpAddress().equals("") && !server.getConfigData().equals("")) {
                    if (serverDb.countByIp(server.getIpAddress()) > 0) {
                        // Priority 3 means paid. Other servers go to the free list with their
                        // priority rewritten: the first two get 3, and from the third on,
                        // nextInt(3) is redrawn until it is not 0, giving 1 or 2.
                        if (server.getPriority() == 3) {
                            paidServers.add(server);
                        } else {
                            if (++freeServerCounter >= 3) {
                                Random random = new Random();
                                int randomNumber = 0;
                                do {
                                    randomNumber = random.nextInt(3);
                                    random = new Random();
                                } while (randomNumber == 0);
                                server.setPriority(randomNumber);
                            } else {
                                server.setPriority(3);
                            }
                            freeServers.add(server);
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
            PaidServerFragment paidServerFragment = new PaidServerFragment(activity, paidServers, oneMonthPrice, threeMonthPrice, sixMonthPrice, oneYearPrice);
            FreeServerFragment freeServerFragment = new FreeServerFragment(freeServers);
            // Subscribed users see the Paid tab first, and others see the Open tab first.
            if (PrefsHelper.getBoolean(activity,PrefsHelper.subscribeKey)) {
                adapter.addFragment("Paid Server", paidServerFragment);
                adapter.addFragment("Open Server", freeServerFragment);
            } else {
                adapter.addFragment("Open Server", freeServerFragment);
                adapter.addFragment("Paid Server", paidServerFragment);
            }
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
            // Restores the previously selected position on the new adapter.
            viewPager.setCurrentItem(currentPage);
            // Stops the spin and re-enables refresh so another load can start.
            refreshIcon.clearAnimation();
            refreshIcon.setEnabled(true);
        }
    }
}
