/*
 * Binds a list of servers to RecyclerView rows showing a flag, a signal icon picked from the
 * server's priority, a country name and a cleaned host name. Tapping a row ends the hosting
 * activity with RESULT_OK and puts the row's country in the "country" extra. Whoever started that
 * activity receives the choice as its result.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rennenor.vpnturbo.R;
import com.rennenor.vpnturbo.utility.Utils;

import app.model.Server;

import java.util.List;

public class ServerAdapter extends RecyclerView.Adapter<ServerAdapter.ServerViewHolder> {

    private List<Server> servers;
    private Activity activity;

    public ServerAdapter(Activity activity, List<Server> servers) {
        this.activity = activity;
        this.servers = servers;
    }

    @Override
    public int getItemCount() {

        // A null list is treated as empty, so the RecyclerView shows no rows instead of failing.
        return (servers != null) ? servers.size() : 0;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(ServerViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final Server server = servers.get(position);

        String countryName = servers.get(position).getCountry();

        Utils.loadFlag(activity, countryName, holder.flagImage);

        // The priority is mapped to a drawable name, which is then resolved to a resource id by
        // name at run time in the app's own package.
        String connectionIcon = Utils.getConnectionIconName(server.getPriority());
        holder.networkImage.setImageResource(activity.getResources().getIdentifier(connectionIcon, "drawable", "com.rennenor.vpnturbo"));

        // A server with no country is shown as the placeholder entry with a fixed prompt instead
        // of a country name.
        if (server.getCountry() != null) {
            holder.countryName.setText(Utils.getCountryName(countryName));
        } else holder.countryName.setText("Select the fastest server");

        // Tier tags are removed from the displayed text only, and the server object keeps the full
        // name. No trimming follows, so "Tokyo [Premium]" shows as "Tokyo " with its trailing
        // space.
        String hostName = server.getHostName().replace("[Premium]", "").replace("[Exclusive]", "");
        holder.hostName.setText(hostName);
        holder.itemView .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent data = new Intent();
                    // Reads the server again at the position captured when this row was bound, and
                    // sends its country, possibly null, back to the caller.
                    data.putExtra("country", servers.get(position).getCountry());
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public ServerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // while leaving attachment to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.free_list_item, parent, false);
        return new ServerViewHolder(view);
    }

    class ServerViewHolder extends RecyclerView.ViewHolder {
        ImageView flagImage;
        ImageView networkImage;
        TextView countryName;
        TextView hostName;


        ServerViewHolder(View itemView) {
            super(itemView);

            flagImage = itemView.findViewById(R.id.imgFlag);
            networkImage = itemView.findViewById(R.id.imgNetwork);
            countryName = itemView.findViewById(R.id.txtCountryName);
            hostName = itemView.findViewById(R.id.txtHostName);
        }
    }
}
