/*
 * Lists one paid server per country and decides on each tap whether the choice can be returned at
 * once or needs a purchase first. For subscribed users, selectCountry sets the country as the
 * activity result and finishes the activity. For others, the country is remembered in
 * selectedCountry and the purchase screen opens with the four price strings. When this fragment
 * resumes, onResume returns the remembered country if the subscription flag is now set, or drops
 * it otherwise. Each of these checks reads the flag fresh from PrefsHelper.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rennenor.vpnturbo.R;
import com.rennenor.vpnturbo.activities.InAppPurchaseActivity;
import com.rennenor.vpnturbo.utility.AdsManager;
import com.rennenor.vpnturbo.utility.PrefsHelper;
import com.rennenor.vpnturbo.utility.Utils;
import com.google.android.gms.ads.AdSize;

import app.model.Server;

import java.util.ArrayList;
import java.util.List;

public class PaidServerFragment extends Fragment {

    private List<Server> servers;
    private Activity activity;
    /**
     * Display prices are passed unchanged to the purchase screen as intent extras and are never
     * parsed here.
     */
    private String oneMonthPrice = "", threeMonthPrice = "", sixMonthPrice = "", oneYearPrice = "";
    /**
     * Holds the country an unsubscribed user tapped before going to purchase. An empty string
     * means no choice is pending.
     */
    private String selectedCountry = "";


    @SuppressLint("ValidFragment")
    public PaidServerFragment(Activity context, List<Server> servers, String oneMonth, String threeMonth, String sixMonth, String oneYear) {

        // Keeps the first server met for each country in the order given. Unlike the free list
        // there is no sort, so the caller's order decides which server of a country survives. The
        // result is a new list, so servers is never null afterwards.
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
        this.activity = context;
        this.oneMonthPrice = oneMonth;
        this.threeMonthPrice = threeMonth;
        this.sixMonthPrice = sixMonth;
        this.oneYearPrice = oneYear;
    }


    /**
     * Hands the country back as the "country" extra of a RESULT_OK result and closes the activity.
     * Any exception, such as getActivity() returning null once the fragment is detached, is
     * printed instead of thrown.
     */
    public void selectCountry(String country) {
        try {
            Intent data = new Intent();
            data.putExtra("country", country);
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_paid_server, container, false);

        // The preference is read through the activity passed to the constructor, and the banner
        // appears only when the subscription flag is false.
        boolean isSubscribed = PrefsHelper.getBoolean(activity, PrefsHelper.subscribeKey);

        if (!isSubscribed) {
            RelativeLayout bannerLayout = rootView.findViewById(R.id.bannerLayout);
            AdsManager.showBanner(bannerLayout, AdSize.m);
        }

        TextView errorText = rootView.findViewById(R.id.errorText);
        RecyclerView paidServerRecyclerView = rootView.findViewById(R.id.paidServerRecycler);
        paidServerRecyclerView.setHasFixedSize(true);
        paidServerRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The inner adapter reads this fragment's servers, prices and activity directly, so it
        // shares that state rather than holding copies.
        PaidServerAdapter paidServerAdapter = new PaidServerAdapter();
        paidServerRecyclerView.setAdapter(paidServerAdapter);

        // An empty list hides the RecyclerView and shows errorText instead.
        if (servers.size() > 0) {
            paidServerRecyclerView.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.GONE);
        } else {
            errorText.setVisibility(View.VISIBLE);
            paidServerRecyclerView.setVisibility(View.GONE);
        }


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on the return from the purchase screen, among other times. If the user is now
        // subscribed and a country is pending, the choice is delivered and the activity finishes.
        if (PrefsHelper.getBoolean(activity, PrefsHelper.subscribeKey)) {
            if (!selectedCountry.equals("")) {
                selectCountry(selectedCountry);
            }
        } else {
            // When the user is not subscribed, the pending choice is discarded. A subscription
            // noticed on some later resume therefore cannot pick a country tapped earlier.
            selectedCountry = "";
        }
    }

    public class PaidServerAdapter extends RecyclerView.Adapter<PaidServerAdapter.PaidViewHolder> {

        @Override
        public int getItemCount() {
            // No null check is needed because the constructor always assigns a new list.
            return servers.size();
        }

        @Override
        public void onBindViewHolder(PaidViewHolder holder, @SuppressLint("RecyclerView") final int position) {

            Server server = servers.get(position);

            String country = servers.get(position).getCountry();

            if (server.getCountry() != null) {
                holder.countryName.setText(Utils.getCountryName(country));
            } else holder.countryName.setText("Select fastest server");

            String hostName = server.getHostName().replace("[Premium]", "").replace("[Exclusive]", "");
            holder.hostName.setText(hostName);

            Utils.loadFlag(activity, country, holder.flagImage);

            // Subscription is read again at tap time, so a flag changed after this row was bound
            // still decides the outcome.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean isSubscribed = PrefsHelper.getBoolean(activity, PrefsHelper.subscribeKey);

                    if (isSubscribed) {
                        selectCountry(servers.get(position).getCountry());
                    } else {
                        // The choice is stored before leaving so onResume can apply it if the
                        // subscription flag is set afterwards.
                        selectedCountry = servers.get(position).getCountry();
                        Intent i = new Intent(activity, InAppPurchaseActivity.class);
                        i.putExtra("oneMonthPrice", oneMonthPrice);
                        i.putExtra("threeMonthPrice", threeMonthPrice);
                        i.putExtra("sixMonthPrice", sixMonthPrice);
                        i.putExtra("oneYearPrice", oneYearPrice);
                        // The purchase screen is started without asking for a result. Its outcome
                        // is picked up through the preference flag in onResume rather than
                        // onActivityResult.
                        startActivity(i);
                    }

                }
            });

            // The badge colour reflects the flag at bind time, green when subscribed and orange
            // otherwise. Rows already on screen keep their colour until they are rebound.
            boolean isSubscribed = PrefsHelper.getBoolean(activity, PrefsHelper.subscribeKey);

            holder.vipBadge.setBackground(isSubscribed ? activity.getResources().getDrawable(R.drawable.round_corner_green) : activity.getResources().getDrawable(R.drawable.round_corner_orange));
        }

        @Override
        public PaidViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.paid_list_item, parent, false);
            return new PaidViewHolder(view);
        }

        class PaidViewHolder extends RecyclerView.ViewHolder {

            ImageView flagImage;
            TextView hostName;
            TextView countryName;
            TextView vipBadge;
            RelativeLayout itemLayout;

            PaidViewHolder(View itemView) {
                super(itemView);
                itemLayout = itemView.findViewById(R.id.item_paid);
                flagImage = itemView.findViewById(R.id.imgFlag);
                hostName = itemView.findViewById(R.id.txtHostName);
                countryName = itemView.findViewById(R.id.txtCountryName);
                vipBadge = itemView.findViewById(R.id.vip);
            }
        }
    }
}
