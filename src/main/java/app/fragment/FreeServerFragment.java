/*
 * Shows one free server per country in a list whose rows return the chosen country to the hosting
 * activity through ServerAdapter. The constructor ranks and filters the servers. onCreateView adds
 * a banner when the subscription flag is off, and shows an error text instead of the list when no
 * server is left.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rennenor.vpnturbo.R;
import com.rennenor.vpnturbo.utility.AdsManager;
import com.rennenor.vpnturbo.utility.PrefsHelper;
import com.google.android.gms.ads.AdSize;

import app.adapter.ServerAdapter;
import app.model.Server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FreeServerFragment extends Fragment {


    private List<Server> servers;

    @SuppressLint("ValidFragment")
    public FreeServerFragment(List<Server> servers) {

        // Sorts the caller's list in place by descending priority, so priorities 1, 3, 2 become 3,
        // 2, 1. The dedup below relies on this order.
        Collections.sort(servers, new Comparator<Server>() {
            @Override
            public int compare(final Server object1, final Server object2) {
                return object2.getPriority() - object1.getPriority();
            }
        });


        // Keeps only the first server seen for each country, which after the sort is the
        // highest-priority one. For example, US p1, US p3, DE p2 sort to US p3, DE p2, US p1,
        // leaving US p3 and DE p2.
        ArrayList<Server> uniqueServers = new ArrayList<>();
        for (Server server : servers) {
            boolean hostExists = false;
            for (Server working: uniqueServers){
                if (working.getCountry().equals(server.getCountry()) || working.equals(server)){
                    hostExists = true;
                    break;
                }
            }
            if (!hostExists){
                uniqueServers.add(server);
            }
        }

        this.servers = uniqueServers;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_free_server, container, false);

        // The banner is added only when the stored subscription flag is false.
        boolean isSubscribed = PrefsHelper.getBoolean(getActivity(), PrefsHelper.subscribeKey);

        if (!isSubscribed) {
            RelativeLayout bannerLayout = rootView.findViewById(R.id.bannerLayout);
            AdsManager.showBanner(bannerLayout, AdSize.m);
        }

        TextView errorText = rootView.findViewById(R.id.errorText);
        RecyclerView freeServerRecyclerView = rootView.findViewById(R.id.freeServerRecycler);
        freeServerRecyclerView.setHasFixedSize(true);
        freeServerRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        ServerAdapter freeServerAdapter = new ServerAdapter(getActivity(), servers);
        freeServerRecyclerView.setAdapter(freeServerAdapter);

        // An empty list hides the RecyclerView and shows errorText instead.
        if (servers.size() > 0) {
            freeServerRecyclerView.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.GONE);
        } else {
            errorText.setVisibility(View.VISIBLE);
            freeServerRecyclerView.setVisibility(View.GONE);
        }


        return rootView;
    }
}
