/*
 * Main screen of a VPN client. It loads a server list over HTTP into a local store, reads
 * subscription prices from a billing service and starts or stops an OpenVPN connection for the
 * selected server. Connection states arrive as "VPN_STATUS" broadcasts; handleStatusIntent passes
 * them to handleVpnState, which drives the progress HUD, the 45-second connect timeout and
 * updateConnectionUi. updateConnectionUi then records history entries and starts or stops the
 * session timer. Subscribers see a timer counting up and no ads, while others see ads and a
 * countdown from AppConstants.intervalMinutes. The static connected flag and the newest history
 * entry let onResume rebuild the screen and the timer after the activity returns.
 */
package com.rennenor.vpnturbo.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.rennenor.vpnturbo.R;
import com.rennenor.vpnturbo.utility.AdsManager;
import com.rennenor.vpnturbo.utility.AppConstants;
import com.rennenor.vpnturbo.utility.NotificationChannelHelper;
import com.rennenor.vpnturbo.utility.PrefsHelper;
import com.rennenor.vpnturbo.utility.Utils;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.google.android.gms.ads.AdSize;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.k;
import de.blinkt.openvpn.core.m;
import de.blinkt.openvpn.core.n;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

import app.adapter.NavigationAdapter;
import app.billing.InAppBillingService;
import app.history.HistoryDatabase;
import app.history.ServerRepository;
import app.model.Server;
import app.model.ServerInfo;
import vpn.profile.VpnProfile;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView timerText;
    private TextView ipAddressText;
    private TextView timerLabel;
    private TextView statusText;
    private ImageView countryFlag;
    private DrawerLayout drawerLayout;
    public Activity activity;
    private KProgressHUD serverProgress, connectProgress;
    /**
     * Ticks counted by the connect-timeout timer, one per second. It is reset only when a new
     * timer is created, and the timeout fires when it reaches 45.
     */
    private int waitSeconds = 0;
    private Server selectedServer = null;
    private List<Server> servers = new ArrayList<>();
    private ServerRepository serverStore;
    private Dialog disconnectDialog;
    private VpnProfile vpnProfile;
    private BroadcastReceiver statusReceiver;
    private HistoryDatabase historyStore;
    /**
     * countdownTimer drives the once-a-second session display, and connectTimeoutTimer bounds how
     * long a connection attempt may take. Each is nulled after cancel so the next start creates a
     * fresh Timer.
     */
    private Timer countdownTimer, connectTimeoutTimer;
    /**
     * Row id returned by historyStore.addEntry for the current session. Zero means no session is
     * being recorded, so the timer tick skips updating the disconnection time.
     */
    private long historyId = 0;
    /**
     * elapsedSeconds is the value shown by the timer. It counts up from 0 for subscribers and down
     * from timeLimitSeconds for everyone else. For example, intervalMinutes 60 gives a limit of
     * 3600 seconds.
     */
    private long elapsedSeconds = 0, timeLimitSeconds = (AppConstants.intervalMinutes * 60L);
    private ServiceConnection billingConnection;

    /**
     * Holds the result of bindService in onResume, so onPause unbinds only when the bind actually
     * succeeded.
     */
    private boolean vpnServiceBound = false;
    /**
     * Bound in onResume and unbound in onPause. When the service goes away, the UI and history are
     * reset before the reference is dropped, so the screen never shows a connection without a
     * service behind it.
     */
    private ServiceConnection vpnConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            OpenVPNService.d_2 binder = (OpenVPNService.d_2) service;
            vpnService = binder.a();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            resetVpnState();
            vpnService = null;
        }
    };
    private OpenVPNService vpnService;
    /**
     * Static, so the value outlives a recreated activity while the process lives. onResume relies
     * on it to decide whether to rebuild the connected UI.
     */
    public static boolean connected = false;
    /**
     * Display strings passed to the server and purchase screens. They start with the defaults from
     * initDefaultPrices and are overwritten by fetchPrices once billing answers.
     */
    private String oneMonthPrice = "", threeMonthPrice = "", sixMonthPrice = "", oneYearPrice = "";

    /**
     * Request code 1201 routes the picked country back to onActivityResult, which selects the
     * matching server and connects.
     */
    private void openServersScreen() {
        Intent intent = new Intent(activity, ServersActivity.class);
        intent.putExtra("oneMonthPrice", oneMonthPrice);
        intent.putExtra("threeMonthPrice", threeMonthPrice);
        intent.putExtra("sixMonthPrice", sixMonthPrice);
        intent.putExtra("oneYearPrice", oneYearPrice);
        startActivityForResult(intent, 1201);
    }

    /**
     * Called on the START state. The task runs immediately and then every 1000 ms, so the 45th
     * tick happens about 45 seconds in. Unless dismissConnectProgress cancels the timer first (for
     * example on CONNECTED), the attempt is abandoned with disconnectVpn(false) and a toast.
     */
    private void startConnectTimeout() {
        if (connectTimeoutTimer == null) {
            connectTimeoutTimer = new Timer();
            waitSeconds = 0;
        }
        try {
            connectTimeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    waitSeconds++;
                    if (waitSeconds == 45) {
                        // TimerTask runs on a background thread, so the dialog and VPN teardown
                        // are posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissConnectProgress();
                                disconnectVpn(false);
                                Utils.showToast("Users are more for this server, please select server from server lists !!!");
                            }
                        });
                    }
                }
            }, 0, 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * When openServers is true, the server list opens only if a running VPN service and its t()
     * object were available. The UI is reset whether or not a service was bound.
     */
    private void disconnectVpn(boolean openServers) {
        k.k(MainActivity.this);
        if (vpnService != null && vpnService.t() != null) {
            vpnService.t().b(false);
            resetVpnState();
            if (openServers) openServersScreen();
        }
        resetVpnState();
    }

    /**
     * Maps each connection state to the HUD and UI. The tags "[Premium]" and "[Exclusive]" are
     * stripped from the display name, so "Japan [Premium]" is shown as "Connecting to Japan ".
     */
    private void handleVpnState(n.c_2 state) {
        String label = "";
        String serverName = selectedServer == null ? "" : selectedServer.getDisplayName().replace("[Premium]", "").replace("[Exclusive]", "");
        switch (state) {
            case CONNECTED:
                dismissConnectProgress();
                // The !connected guard makes only the first CONNECTED event create a history entry
                // and start the timer. Repeated CONNECTED broadcasts just dismiss the HUD.
                if (!connected && selectedServer != null) {
                    connected = true;
                    updateConnectionUi(true, selectedServer.getCountry().toLowerCase(), selectedServer.getIpAddress(), connected);
                }
                break;
            case AUTH_FAILED:
                dismissConnectProgress();
                Utils.showToast("Authentication failed, PLease try again later!!!");
                break;
            case CONNECTING_NO_SERVER_REPLY_YET:
                if (connectProgress != null) {
                    label = "Connecting to " + serverName;
                    connectProgress.setDetailsLabel(label);
                }
                break;
            case CONNECTING_SERVER_REPLIED:
                if (connectProgress != null) {
                    label = "Connecting to " + serverName;
                    connectProgress.setDetailsLabel(label);
                }
                break;
            case NOTCONNECTED:
                resetVpnState();
                break;
            // A connection attempt begins here: the HUD is shown and the 45-second timeout is
            // armed.
            case START:
                showConnectProgress();
                startConnectTimeout();
                if (connectProgress != null) {
                    label = "Connecting initiated";
                    connectProgress.setDetailsLabel(label);
                }
                break;
            case WAITING_FOR_USER_INPUT:
                Utils.showToast("Permission granted for VPN Turbo connection...");
                break;
            case NONETWORK:
                if (connectProgress != null) {
                    label = getResources().getString(R.string.state_nonetwork);
                    connectProgress.setDetailsLabel(label);
                }
                break;
            // Any state not listed above is treated as a failure: the UI is reset and an error
            // toast is shown.
            default:
                resetVpnState();
                dismissConnectProgress();
                Utils.showToast("Something went wrong, please try after some time !!!");
        }
    }

    /**
     * Also cancels the connect timeout, so any state that ends the wait (connected, auth failure,
     * reset) stops the 45-second countdown as well.
     */
    private void dismissConnectProgress() {
        if (connectProgress != null && connectProgress.isShowing()) {
            connectProgress.dismiss();
        }
        if (connectTimeoutTimer != null) {
            connectTimeoutTimer.cancel();
            connectTimeoutTimer = null;
        }
    }

    /**
     * Posted to the UI thread because it can be reached from broadcast handling. A new HUD is
     * created each time and replaces the reference to any previous one.
     */
    private void showConnectProgress() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    connectProgress = KProgressHUD.create(activity);
                    connectProgress.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                    connectProgress.setDetailsLabel("Connecting to VPN Server");
                    connectProgress.setCancellable(true);
                    connectProgress.setAnimationSpeed(1);
                    connectProgress.setDimAmount(0.5f);
                    connectProgress.show();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @SuppressLint("SetTextI18n")
    private void startCountdown(long timeInSeconds, boolean start) {
        if (start) {
            if (countdownTimer == null) {
                countdownTimer = new Timer();
                elapsedSeconds = timeInSeconds;
                if (PrefsHelper.getBoolean(activity, PrefsHelper.subscribeKey)) {
                    if (elapsedSeconds == timeLimitSeconds) {
                        elapsedSeconds = 0;
                    }
                }
            }
            countdownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Subscribers count up, others count down
                    if (PrefsHelper.getBoolean(activity, PrefsHelper.subscribeKey)) {
                        elapsedSeconds += 1;
                    } else {
                        elapsedSeconds -= 1;
                    }
                    // Splits the total into hours, minutes and seconds. For 3725 seconds: hr is 1,
                    // rem_minutes is 62 − 60 = 2 and rem_seconds is 3725 − 62·60 = 5, which
                    // displays as "01:02:05".
                    final long hr = TimeUnit.SECONDS.toHours(elapsedSeconds);
                    long rem_minutes = (TimeUnit.SECONDS.toMinutes(elapsedSeconds) - TimeUnit.SECONDS.toHours(elapsedSeconds) * 60);
                    final long rem_seconds = (TimeUnit.SECONDS.toSeconds(elapsedSeconds) - TimeUnit.SECONDS.toMinutes(elapsedSeconds) * 60);
                    // On every tick, the first entry returned by the history store gets the
                    // current time as its disconnection time. The last tick before the session
                    // ends therefore leaves an approximate end time.
                    List<ServerInfo> servers = historyStore.getAllEntries();
                    if (historyId != 0 && servers.size() > 0) {
                        ServerInfo info = servers.get(0);
                        info.setDisconnectionTime(AppConstants.dateFormat.format(new Date()));
                        historyStore.updateEntry(info);
                    }
                    runOnUiThread(new Runnable() {
                        @SuppressLint("DefaultLocale")
                        @Override
                        public void run() {
                            String formattedTime = String.format("%1$02d", hr) + ":" + String.format("%1$02d", rem_minutes) + ":" + String.format("%1$02d", rem_seconds);
                            timerText.setText(formattedTime);
                        }
                    });
                }
            }, 0, 1000);
        } else {
            timerText.setText("00:00:00");
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
        }
    }

    /**
     * An empty value means billing has not supplied a price yet. Only empty fields get a default,
     * so prices already fetched are kept.
     */
    private void initDefaultPrices() {
        if (oneMonthPrice.equalsIgnoreCase("")) {
            oneMonthPrice = "INR 400.0/Month";
        }
        if (threeMonthPrice.equalsIgnoreCase("")) {
            threeMonthPrice = "INR 366.67/Month";
        }
        if (sixMonthPrice.equalsIgnoreCase("")) {
            sixMonthPrice = "INR 300.00/Month";
        }
        if (oneYearPrice.equalsIgnoreCase("")) {
            oneYearPrice = "INR 273.80/Month";
        }
    }

    /**
     * openServers is passed through to disconnectVpn, so the "faster server" entry disconnects
     * first and then opens the server list. Cancel only closes the dialog and leaves the
     * connection up.
     */
    private void showDisconnectDialog(boolean openServers) {
        disconnectDialog = new Dialog(activity);
        disconnectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        disconnectDialog.setContentView(R.layout.disconnection_dialog);
        TextView disconnect = disconnectDialog.findViewById(R.id.disconnect);
        disconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disconnectDialog.dismiss();
                disconnectVpn(openServers);
            }
        });
        TextView cancel = disconnectDialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disconnectDialog.dismiss();
            }
        });
        if (!PrefsHelper.getBoolean(activity, PrefsHelper.subscribeKey)) {
            AdsManager.showBanner(disconnectDialog.findViewById(R.id.bannerLayout), AdSize.g);
        }
        disconnectDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. Otherwise it asks for a rating. "Rate us" opens the
        // store page and keeps the activity, while "No, Thanks" finishes it.
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle("Rate this app");
            builder.setMessage("We're so happy to hear that you love this app. It will take few seconds to rate us. Thank you for your support!");
            builder.setPositiveButton("Rate us", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                    String url = "https://play.google.com/store/apps/details?id=" + appPackageName;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            });
            builder.setNegativeButton("No, Thanks", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            });
            androidx.appcompat.app.AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.homeNave:
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            // One button toggles the connection: when connected it asks before disconnecting,
            // otherwise it starts a new connection.
            case R.id.img_connect:
                if (connected) {
                    showDisconnectDialog(false);
                } else {
                    startVpnConnection();
                }
                break;
            case R.id.ll_faster_server:
                if (connected) {
                    showDisconnectDialog(true);
                } else {
                    openServersScreen();
                }
                break;
            // Only subscribers connected to a server may reset the counter. Confirming stamps the
            // newest history entry with a new connection time, then stops and restarts the timer.
            // A subscriber's timer then starts again from 0 because the full limit seed is turned
            // into 0.
            case R.id.img_reload:
                if (connected) {
                    if (PrefsHelper.getBoolean(activity, PrefsHelper.subscribeKey)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("Are you sure you want to reset counter ?");
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ServerInfo info = historyStore.getAllEntries().get(0);
                                info.setConnectionTime(AppConstants.dateFormat.format(new Date()));
                                historyStore.updateEntry(info);
                                startCountdown(timeLimitSeconds, false);
                                startCountdown(timeLimitSeconds, true);
                            }
                        });
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else {
                        Utils.showToast("You are not subscribed user for countdown reset !!!");
                    }
                } else {
                    Utils.showToast("You are not connected with any server !!!");
                }
                break;
            // The purchase screen gets the same four price strings as the server screen.
            case R.id.ll_subscribe:
                intent = new Intent(activity, InAppPurchaseActivity.class);
                intent.putExtra("oneMonthPrice", oneMonthPrice);
                intent.putExtra("threeMonthPrice", threeMonthPrice);
                intent.putExtra("sixMonthPrice", sixMonthPrice);
                intent.putExtra("oneYearPrice", oneYearPrice);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activity = MainActivity.this;

        //Default prices until the billing service reports real ones
        initDefaultPrices();

        //Create notification channels for api 26 and higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from API 26, so older devices skip this.
            new NotificationChannelHelper(this);
        }

        //Ad integration
        timerLabel = findViewById(R.id.timerTextViewOnly);
        timerLabel.setText("Timer : ");
        // Non-subscribers get a banner, the "Count Down" label and an interstitial attempt at
        // startup. Subscribers keep the "Timer" label.
        if (!PrefsHelper.getBoolean(activity, PrefsHelper.subscribeKey)) {
            AdsManager.showBanner(findViewById(R.id.bannerLayout), AdSize.m);
            timerLabel.setText("Count Down : ");
            new AdsLoadingTask().execute();
        }

        //Get databases instances
        historyStore = new HistoryDatabase(activity);
        serverStore = new ServerRepository(activity);
        // The list from the local store is used first. The progress HUD is shown only when this
        // list is empty, and loadServers refreshes it afterwards.
        servers = serverStore.getAllServers();

        LinearLayout fasterServerLayout = findViewById(R.id.ll_faster_server);
        LinearLayout subscribeLayout = findViewById(R.id.ll_subscribe);
        countryFlag = findViewById(R.id.countries);
        countryFlag.setOnClickListener(this);
        fasterServerLayout.setOnClickListener(this);
        subscribeLayout.setOnClickListener(this);
        timerText = findViewById(R.id.timerTextView);
        ImageView reloadButton = findViewById(R.id.img_reload);
        reloadButton.setOnClickListener(this);
        ipAddressText = findViewById(R.id.ipAddressTextView);
        statusText = findViewById(R.id.txt_status);
        ImageView btConnect = findViewById(R.id.img_connect);
        btConnect.setOnClickListener(this);
        ImageView drawerButton = findViewById(R.id.homeNave);
        drawerButton.setOnClickListener(this);
        drawerLayout = findViewById(R.id.drawerLayout);
        ListView navigationList = findViewById(R.id.navigationList);
        String[] titles = {"My Account", "History", "About Us", "Contact us", "Rate us", "Tell your friends"};
        NavigationAdapter navAdapter = new NavigationAdapter(this, titles, new int[]{R.drawable.profile, R.drawable.history, R.drawable.about_us, R.drawable.support, R.drawable.star, R.drawable.share});
        navigationList.setAdapter(navAdapter);
        navigationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = null;
                // Positions follow the titles array: 0 account, 1 history, 2 about, 3 contact, 4
                // rate, 5 share.
                switch (position) {
                    case 5:
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Download " + getResources().getString(R.string.app_name) + " Application");
                        intent.putExtra(Intent.EXTRA_TEXT, "Please Download Amazing Application to connect VPN server :\nhttp://play.google.com/store/apps/details?id=" + getPackageName());
                        startActivity(Intent.createChooser(intent, "Share link!"));
                        break;
                    case 0:
                        intent = new Intent(activity, AccountActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        intent = new Intent(activity, HistoryVPNActivity.class);
                        startActivity(intent);
                        break;
                    case 2:
                        intent = new Intent(activity, AboutActivity.class);
                        startActivity(intent);
                        break;
                    case 3:
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Contact from " + getString(R.string.app_name));
                        // Prefer the Gmail app when it is installed
                        final PackageManager pm = MainActivity.this.activity.getPackageManager();
                        // Every activity able to handle the send intent is scanned, and the last
                        // match wins. With no match the intent is started as is, so the system
                        // resolves it.
                        final List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
                        ResolveInfo best = null;
                        for (final ResolveInfo info : matches)
                            if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) best = info;
                        if (best != null) intent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
                        startActivity(intent);
                        break;
                    case 4:
                        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                        String url = "https://play.google.com/store/apps/details?id=" + appPackageName;
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        });
        // Registered for the "VPN_STATUS" action and unregistered in onDestroy.
        statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleStatusIntent(context, intent);
            }
        };
        registerReceiver(statusReceiver, new IntentFilter("VPN_STATUS"));
        // Billing, the server HUD and the server download start only when a network is available.
        // Without one, the OK button of the warning dialog finishes the activity.
        if (Utils.isNetworkConnected()) {
            //Get subscription prices
            bindBillingService();

            //Progress shown while the server list loads
            serverProgress = KProgressHUD.create(this);
            serverProgress.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            serverProgress.setLabel("Please wait");
            serverProgress.setDetailsLabel("Loading servers...");
            serverProgress.setCancellable(true);
            serverProgress.setAnimationSpeed(1);
            serverProgress.setDimAmount(0.5f);
            if (servers.size() == 0) {
                serverProgress.show();
            }

            //Load from server
            loadServers();
        } else {
            androidx.appcompat.app.AlertDialog.Builder connectionAlert = new androidx.appcompat.app.AlertDialog.Builder(this);
            connectionAlert.setTitle("Warning !!!");
            connectionAlert.setMessage("No internet connection, please make sure you connect with internet while using application.");
            connectionAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    MainActivity.this.finish();
                }
            });
            connectionAlert.show();
        }
    }

    /**
     * Downloads the server list as text. Every non-empty line that does not start with "#HostName"
     * or "*vpn_servers" goes to serverStore.insertServer, and the in-memory list is then reloaded
     * from the store. onStart shows the HUD only when the list is still empty, and onFinish always
     * dismisses it.
     */
    private void loadServers() {
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                serverProgress.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                InputStream is = null;
                try {
                    is = new ByteArrayInputStream(bytes);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        if (!line.equalsIgnoreCase("") && !line.startsWith("#HostName") && !line.startsWith("*vpn_servers")) {
                            serverStore.insertServer(line);
                        }
                    }
                    // The list is read back from the store rather than built from the response, so
                    // it reflects what insertServer accepted and what was already stored.
                    servers = serverStore.getAllServers();
                } catch (IOException e) {
                    e.printStackTrace();
                    servers = serverStore.getAllServers();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            servers = serverStore.getAllServers();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed download is reported only when no stored servers exist. Otherwise the
                // stored list stays in use without a message.
                if (servers.size() == 0) {
                    Utils.showToast("Server loading failed, please try again later !!!");
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (servers.size() == 0) {
                    serverProgress.show();
                }
            }
        };
        AsyncHttpClient client = new AsyncHttpClient();
        // The URL can be overridden through the system property "vpnturbo.serverListUrl".
        // Otherwise the built-in default is requested.
        client.get(System.getProperty("vpnturbo.serverListUrl", "https://www.vpngate.net/api/iphone/"), handler);
    }

    /**
     * Runs on its own thread because the billing call blocks. The four subscription ids come from
     * string resources and are queried as type "subs" with API version 3. A RESPONSE_CODE of 0
     * means the query succeeded.
     */
    private void fetchPrices(final InAppBillingService service) {
        new Thread(new Runnable() {
            @SuppressLint("DefaultLocale")
            @Override
            public void run() {
                try {
                    ArrayList<String> skuList = new ArrayList<>();
                    skuList.add(activity.getResources().getString(R.string.vpnonemonth));
                    skuList.add(activity.getResources().getString(R.string.vpnthreemonth));
                    skuList.add(activity.getResources().getString(R.string.vpnsixmonth));
                    skuList.add(activity.getResources().getString(R.string.vpnoneyear));
                    Bundle querySkus = new Bundle();
                    querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
                    Bundle skuDetails = service.getSkuDetails(3, activity.getPackageName(), "subs", querySkus);
                    if (skuDetails.getInt("RESPONSE_CODE") == 0) {
                        ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                        for (int i = 0; i < responseList.size(); ++i) {
                            try {
                                JSONObject json = new JSONObject(responseList.get(i));
                                String price = json.getString("price").trim();
                                // Keep only the digits and the decimal point of the price
                                StringBuilder b = new StringBuilder();
                                for (int j = 0; j < price.length(); ++j) {
                                    char c = price.charAt(j);
                                    if (c >= '0' && c <= '9') {
                                        b.append(c);
                                    } else if (Character.toString(c).equalsIgnoreCase(".")) {
                                        b.append(c);
                                    }
                                }
                                String id = json.getString("productId");
                                String cur = json.getString("price_currency_code");
                                if (id.equalsIgnoreCase(activity.getResources().getString(R.string.vpnonemonth))) {
                                    try {
                                        float f = Float.valueOf(b.toString());
                                        oneMonthPrice = cur + " " + f + "/Month";
                                    } catch (Exception ex) {
                                        oneMonthPrice = cur + " " + b.toString() + "/Month";
                                    }
                                } else if (id.equalsIgnoreCase(activity.getResources().getString(R.string.vpnthreemonth))) {
                                    try {
                                        float f = Float.valueOf(b.toString());
                                        // Multi-month prices are shown per month. For example,
                                        // 29.99 for three months becomes 29.99 / 3, formatted as
                                        // "10.00/Month". If the number cannot be parsed, the raw
                                        // digits are shown with "/3 Months" instead.
                                        threeMonthPrice = cur + " " + String.format("%.2f", f / 3) + "/Month";
                                    } catch (Exception ex) {
                                        threeMonthPrice = cur + " " + b.toString() + "/3 Months";
                                    }
                                } else if (id.equalsIgnoreCase(activity.getResources().getString(R.string.vpnsixmonth))) {
                                    try {
                                        float f = Float.valueOf(b.toString());
                                        sixMonthPrice = cur + " " + String.format("%.2f", f / 6) + "/Month";
                                    } catch (Exception ex) {
                                        sixMonthPrice = cur + " " + b.toString() + "/6 Months";
                                    }
                                } else if (id.equalsIgnoreCase(activity.getResources().getString(R.string.vpnoneyear))) {
                                    try {
                                        float f = Float.valueOf(b.toString());
                                        oneYearPrice = cur + " " + String.format("%.2f", f / 12) + "/Month";
                                    } catch (Exception ex) {
                                        oneYearPrice = cur + " " + b.toString() + "/Year";
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * When the store's billing service connects, subscriptions are checked and prices fetched. The
     * connection is kept in billingConnection so onDestroy can unbind it.
     */
    private void bindBillingService() {
        try {
            //Get prices for product ids from billing service
            billingConnection = new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Do nothing
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    InAppBillingService billingService = InAppBillingService.Stub.asInterface(service);
                    Utils.checkSubscriptions(activity, billingService);
                    fetchPrices(billingService);
                }
            };
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Falls back to the store's default server when none is selected. The server's Base64 config
     * is decoded, parsed by b_2, named after the server's profile name and handed to k.f(this).
     * Any exception returns false, and the caller then shows a profile-loading toast.
     */
    private boolean loadVpnProfile() {
        try {
            if (selectedServer == null) {
                selectedServer = serverStore.getDefaultServer(activity);
            }
            byte[] data = android.util.Base64.decode(selectedServer.getConfigData(), android.util.Base64.DEFAULT);
            de.blinkt.openvpn.core.b_2 cp = new de.blinkt.openvpn.core.b_2();
            cp.k(new InputStreamReader(new ByteArrayInputStream(data)));
            vpnProfile = cp.d();
            vpnProfile.name = selectedServer.getProfileName();
            k.f(this).a(vpnProfile);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    private void resetVpnState() {
        historyStore.resetConnectedState();
        connected = false;
        updateConnectionUi(false, "", "0.0.0.0", false);
        dismissConnectProgress();
    }

    /**
     * VpnService.prepare returns an intent when the user still has to grant VPN permission. In
     * that case the consent screen is launched with request code 71. When it returns null,
     * permission already exists and onActivityResult is called directly with RESULT_OK, so both
     * paths reach the same start step.
     */
    private void startVpnConnection() {
        if (Utils.isNetworkConnected()) {
            if (loadVpnProfile()) {
                //Start connection with selected server
                Intent intent = VpnService.prepare(this);
                if (intent != null) {
                    n.C("USER_VPN_PERMISSION", "", R.string.state_user_vpn_permission, n.c_2.WAITING_FOR_USER_INPUT);
                    try {
                        startActivityForResult(intent, 71);
                    } catch (ActivityNotFoundException ane) {
                        n.j(R.string.no_vpn_support_image);
                    }
                } else {
                    onActivityResult(71, android.app.Activity.RESULT_OK, null);
                }
            } else {
                dismissConnectProgress();
                Toast.makeText(this, getString(R.string.server_error_loading_profile), Toast.LENGTH_SHORT).show();
            }
        } else {
            Utils.showToast("Internet connection not Available !!!");
        }
    }

    /**
     * When n.h() is true, the "status" extra is converted to a state and handled. A "NOPROCESS"
     * detail schedules a check one second later that resets the state if n.h() has turned false by
     * then, and "DISMISS" resets at once. When n.h() is false, the state is reset right away.
     */
    private void handleStatusIntent(Context context, Intent intent) {
        if (n.h()) {
            handleVpnState(n.c_2.valueOf(intent.getStringExtra("status")));
            if (intent.getStringExtra("detailstatus").equals("NOPROCESS")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!n.h()) {
                            resetVpnState();
                        }
                    }
                }, 1000);
            } else if (intent.getStringExtra("detailstatus").equalsIgnoreCase("DISMISS")) {
                resetVpnState();
            }
        } else {
            resetVpnState();
        }
    }

    /**
     * Always posts to the UI thread. addHistory is true only for the first CONNECTED event. It
     * adds a history entry, starts the timer and shows an interstitial to non-subscribers, while
     * onResume passes false to redraw without a duplicate entry. The disconnected branch also
     * zeroes historyId, so the timer tick stops writing to history.
     */
    private void updateConnectionUi(final boolean isConnected, final String countryCode, final String ipAddress, final boolean addHistory) {
        runOnUiThread(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                if (isConnected) {
                    if (addHistory) {
                        if (!PrefsHelper.getBoolean(activity, PrefsHelper.subscribeKey))
                            new AdsLoadingTask().execute();
                        ServerInfo info = new ServerInfo();
                        info.setCountryCode(countryCode);
                        info.setIpAddress(ipAddress);
                        info.setConnectionTime(AppConstants.dateFormat.format(new Date()));
                        info.setDisconnectionTime("");
                        info.setConnectionState(AppConstants.connectedState);
                        historyId = historyStore.addEntry(info);
                        startCountdown(timeLimitSeconds, true);
                    }
                    ipAddressText.setText(ipAddress);
                    ipAddressText.setTextColor(Color.GREEN);
                    statusText.setText("Connected");
                    Utils.loadFlag(activity, countryCode, countryFlag);
                    countryFlag.setVisibility(View.VISIBLE);
                } else {
                    historyId = 0;
                    startCountdown(timeLimitSeconds, false);
                    ipAddressText.setText(ipAddress);
                    ipAddressText.setTextColor(Color.WHITE);
                    countryFlag.setVisibility(View.GONE);
                    statusText.setText("Connect");
                    Utils.cancelNotification(activity);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Code 71 is the VPN permission result, and the prepared vpnProfile is handed to
                // m.f to start. This needs loadVpnProfile to have run first.
                case 71:
                    m.f(vpnProfile, activity);
                    break;
                // Code 1201 returns from the server list. The first server whose country matches
                // the "country" extra, ignoring case, is selected before connecting. A missing
                // extra or missing data reopens the list with a toast.
                case 1201:
                    if (data != null && data.getExtras() != null) {
                        if (data.getExtras().containsKey("country")) {
                            String countryName = data.getExtras().getString("country");
                            for (Server server : servers) {
                                if (server.getCountry().equalsIgnoreCase(countryName)) {
                                    selectedServer = server;
                                    break;
                                }
                            }
                            startVpnConnection();
                        } else {
                            openServersScreen();
                            Utils.showToast("Please select another server!!!");
                        }
                    } else {
                        openServersScreen();
                        Utils.showToast("Please select another server!!!");
                    }
                    break;
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class AdsLoadingTask extends AsyncTask<Void, Void, Void> {
        KProgressHUD progress;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                TimeUnit.SECONDS.sleep(2);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            AdsManager.showRandomInterstitial(1);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = KProgressHUD.create(MainActivity.this);
            progress.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            progress.setLabel("Information");
            progress.setDetailsLabel("Showing Ads...");
            progress.setCancellable(false);
            progress.setAnimationSpeed(1);
            progress.setDimAmount(0.5f);
            if (AdsManager.interstitialAd != null) {
                if (AdsManager.interstitialAd.isLoaded()) {
                    progress.show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(statusReceiver);
        // Both timers are cancelled so their tasks do not keep touching views after the activity
        // is gone.
        if (countdownTimer != null) countdownTimer.cancel();
        if (connectTimeoutTimer != null) connectTimeoutTimer.cancel();
        if (billingConnection != null) {
            unbindService(billingConnection);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (vpnServiceBound) {
            vpnServiceBound = false;
            unbindService(vpnConnection);
        }
    }

    /**
     * Binding here and unbinding in onPause keeps the service reference live only while the screen
     * is visible. The "START_SERVICE" action is set on the bind intent.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //Bind to openvpn service
        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction("START_SERVICE");
        vpnServiceBound = bindService(intent, vpnConnection, Context.BIND_AUTO_CREATE);

        //Update vpn state
        if (connected) {
            ServerInfo info = historyStore.getAllEntries().get(0);
            for (Server server : servers) {
                if (server.getCountry() != null && server.getCountry().equalsIgnoreCase(info.getCountryCode())) {
                    selectedServer = server;
                    break;
                }
            }
            updateConnectionUi(true, selectedServer.getCountry().toLowerCase(), selectedServer.getIpAddress(), false);
            long timeDiff;
            try {
                Date d = new Date();
                timeDiff = (d.getTime() - AppConstants.dateFormat.parse(info.getConnectionTime()).getTime()) / 1000;
                // The timer is stopped first so the following start creates a new Timer seeded
                // with the recomputed value instead of adding a task to the old one.
                startCountdown(0, false);
                if (PrefsHelper.getBoolean(activity, PrefsHelper.subscribeKey)) {
                    startCountdown(timeDiff, true);
                } else {
                    startCountdown((timeLimitSeconds - timeDiff), true);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            resetVpnState();
        }
    }
}
