/*
 * Loads every history entry from HistoryDatabase once in onCreate into historyItems. The adapter
 * reads that list, and the row checkboxes, the select-all checkbox and the delete flow change it
 * in place. Row clicks and select-all set each entry's selected flag and show or hide the buttons
 * bar, which is meant to be visible only while at least one entry is flagged. The Clear button
 * gathers the flagged entries and asks for confirmation. It then removes each one from the
 * database and from the list, telling the adapter about each removal. An empty load shows the
 * no-data text instead of the list, and the adapter is never created.
 */
package com.rennenor.vpnturbo.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rennenor.vpnturbo.R;
import com.rennenor.vpnturbo.utility.AdsManager;
import com.rennenor.vpnturbo.utility.AppConstants;
import com.rennenor.vpnturbo.utility.PrefsHelper;
import com.rennenor.vpnturbo.utility.Utils;
import com.google.android.gms.ads.AdSize;

import app.history.HistoryDatabase;
import app.model.ServerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists stored connection history. Each entry's selected flag is its "selected for deletion"
 * mark. The entry whose connection state equals AppConstants.connectedState is the current
 * connection and can never be selected from a row.
 */
public class HistoryVPNActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Shared by the adapter and the activity. It is loaded once in onCreate and gets smaller only
     * in deleteSelectedHistory.
     */
    private List<ServerInfo> historyItems;
    private CheckBox selectAllCheckBox;
    /**
     * Holds this activity for the inner-class callbacks that need a Context, such as flag loading
     * and the database.
     */
    private Activity activity;
    private RecyclerView historyList;
    /**
     * Holds the Cancel and Clear buttons. It is shown while at least one entry is flagged and
     * hidden again after select-all is cleared or a delete finishes.
     */
    private LinearLayout buttonsLayout;
    /**
     * Stays null when the load returns no entries, because it is created only when the list is
     * non-empty.
     */
    private HistoryAdapter historyAdapter;
    private TextView noDataText;

    private class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

        /**
         * Finds the row's child views once per inflated row, so binding a recycled row does not
         * search the view tree again.
         */
        class HistoryViewHolder extends RecyclerView.ViewHolder
        {
            TextView countryText;
            ImageView flagImage;
            TextView ipAddressText;
            TextView dateTimeText;
            CheckBox selectCheckBox;

            HistoryViewHolder(View view)
            {
                super(view);
                flagImage = view.findViewById(R.id.imgFlag);
                countryText = view.findViewById(R.id.txtCountryName);
                ipAddressText = view.findViewById(R.id.txtIpAddress);
                dateTimeText = view.findViewById(R.id.txtDateAndTime);
                selectCheckBox = view.findViewById(R.id.checkBox);
            }
        }

        @Override
        public int getItemCount()
        {
            // Reads the live list, so entries removed from historyItems drop out once the adapter
            // is notified.
            return historyItems.size();
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(HistoryViewHolder holder, @SuppressLint("RecyclerView") final int position) {

            // The flag and the country name both come from the entry's stored country code.
            Utils.loadFlag(activity,historyItems.get(position).getCountryCode(),holder.flagImage);
            holder.countryText.setText(Utils.getCountryName(historyItems.get(position).getCountryCode()));
            holder.ipAddressText.setText(historyItems.get(position).getIpAddress());
            holder.ipAddressText.setSelected(true);
            // The current-connection row shows only getConnectionTime and hides its checkbox. Other
            // rows show "getConnectionTime To getDisconnectionTime" and can be selected.
            if(historyItems.get(position).getConnectionState()== AppConstants.connectedState) {
                holder.dateTimeText.setText(historyItems.get(position).getConnectionTime());
                holder.selectCheckBox.setVisibility(View.INVISIBLE);
            }
            else {
                holder.dateTimeText.setText(historyItems.get(position).getConnectionTime() + " To " + historyItems.get(position).getDisconnectionTime());
                holder.selectCheckBox.setVisibility(View.VISIBLE);
            }
            holder.dateTimeText.setSelected(true);

            // Each bind sets the check state from the model, because a recycled holder still
            // carries the previous row's checkbox state.
            if(historyItems.get(position).isSelected())
                holder.selectCheckBox.setChecked(true);
            else
                holder.selectCheckBox.setChecked(false);

            // A new listener is attached on every bind and replaces the one the holder had for its
            // previous row.
            holder.selectCheckBox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Even though this row's box is invisible, the guard undoes the click and
                    // returns without touching the model or the buttons bar.
                    if(historyItems.get(position).getConnectionState()==AppConstants.connectedState)
                    {
                        Utils.showToast("You can not delete currently connected history !!!");
                        holder.selectCheckBox.setChecked(false);
                        return;
                    }
                    historyItems.get(position).setSelected(holder.selectCheckBox.isChecked());
                    // Hidden first, then shown again by the loop below if any entry is still
                    // flagged.
                    buttonsLayout.setVisibility(View.GONE);

                    // Ends true only if every entry is flagged; the first unflagged entry sets
                    // false and breaks. With three entries and the second unflagged, the loop
                    // stops at i = 1 with false. An empty list leaves it false.
                    boolean allSelected = false;
                    for (int i = 0; i < historyItems.size(); i++) {
                        if (historyItems.get(i).isSelected())
                            allSelected = true;
                        else {
                            allSelected = false;
                            break;
                        }
                    }

                    for (ServerInfo item: historyItems) {
                        if (item.isSelected()) {
                            buttonsLayout.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                    if (allSelected)
                        selectAllCheckBox.setChecked(true);
                    else
                        selectAllCheckBox.setChecked(false);

                    // Rebinds every row so the row checkboxes match the model after this change.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // attachToRoot is false because RecyclerView adds the row to the parent itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_item, parent, false);
            return new HistoryViewHolder(view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_vpn);
        activity = this;

        // The banner is requested only for users without the subscribe flag.
        boolean isSubscribed = PrefsHelper.getBoolean(this, PrefsHelper.subscribeKey);
        if (!isSubscribed)
        {
            RelativeLayout bannerLayout = findViewById(R.id.bannerLayout);
            AdsManager.showBanner(bannerLayout, AdSize.m);
        }

        ImageView backButton = findViewById(R.id.backImageView);
        backButton.setOnClickListener(this);

        selectAllCheckBox = findViewById(R.id.checkBox);
        buttonsLayout = findViewById(R.id.buttonsLayout);
        // Starts hidden until a checkbox click flags an entry.
        buttonsLayout.setVisibility(View.GONE);
        Button cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        Button clearButton = findViewById(R.id.clear);
        clearButton.setOnClickListener(this);
        noDataText = findViewById(R.id.txtNoData);
        historyList = findViewById(R.id.historyList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        historyList.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(historyList.getContext(),layoutManager.getOrientation());
        historyList.addItemDecoration(dividerItemDecoration);

        HistoryDatabase db = new HistoryDatabase(activity);
        // Loaded once. Later database changes made outside this screen are not picked up while it
        // is open.
        historyItems = db.getAllEntries();

        // The adapter exists only in this branch. When the list is empty the select-all checkbox
        // is hidden, which keeps its notifyDataSetChanged call from running with a null adapter.
        if (historyItems.size() > 0)
        {
            historyAdapter = new HistoryAdapter();
            historyList.setAdapter(historyAdapter);
            historyList.setVisibility(View.VISIBLE);
            selectAllCheckBox.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
        }
        else
        {
            historyList.setVisibility(View.GONE);
            selectAllCheckBox.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
        }

        selectAllCheckBox.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // This id belongs to the screen's select-all checkbox. Row checkboxes use the same id
            // inside their own layout but keep their own listeners, so their clicks never reach
            // here.
            case R.id.checkBox:
                buttonsLayout.setVisibility(View.GONE);
                for (int i = 0; i < historyItems.size(); i++)
                {
                    // Select-all flags only items whose connection state equals
                    // AppConstants.disconnectedState and clears all others. The buttons show when
                    // any item is flagged.
                    if(selectAllCheckBox.isChecked() && historyItems.get(i).getConnectionState()==AppConstants.disconnectedState)
                    {
                        buttonsLayout.setVisibility(View.VISIBLE);
                        historyItems.get(i).setSelected(true);
                    }
                    else
                    {
                        historyItems.get(i).setSelected(false);
                    }
                }
                // Rebinds all rows so their checkboxes show the flags just set.
                historyAdapter.notifyDataSetChanged();
                break;

            case R.id.clear:
                deleteSelectedHistory();
                break;

            case R.id.cancel:
                // Cancel leaves the screen rather than just clearing the flags.
                onBackPressed();
                break;

            case R.id.backImageView:
                onBackPressed();
                break;
        }
    }

    /**
     * Collects the flagged entries into a separate list first, so the removal loop in the dialog
     * does not change historyItems while iterating it.
     */
    private void deleteSelectedHistory()
    {
        final List<ServerInfo> selected = new ArrayList<>();
        int counter = 0;
        for (int i=0; i<historyItems.size(); i++)
        {
            if (historyItems.get(i).isSelected())
            {
                selected.add(historyItems.get(i));
                counter++;
            }
        }
        // With nothing flagged the method shows a toast and returns without opening the dialog.
        if(selected.size()==0)
        {
            Utils.showToast("No selected history of delete !!!");
            return;
        }

        // Copied into a final local so the anonymous dialog listener can capture it.
        final int count = counter;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Clear History");
        builder.setMessage("Are you sure you want to clear history?");
        builder.setPositiveButton("Clear", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                HistoryDatabase db = new HistoryDatabase(activity);

                for(ServerInfo item : selected)
                {
                    // The index is taken before removal so the adapter is told which position went
                    // away. For example, removing index 1 of 4 notifies a removal at 1 and a range
                    // change starting at 1 for the 3 entries left.
                    int i = historyItems.indexOf(item);
                    // Deletes by the entry's stored id, so the database row goes even though the
                    // list item is matched separately by indexOf and remove.
                    db.deleteEntry(item.getId());
                    historyItems.remove(item);
                    historyAdapter.notifyItemRemoved(i);
                    historyAdapter.notifyItemRangeChanged(i, historyItems.size());
                }
                // When the list becomes empty the screen switches to the no-data view, just as an
                // empty load does in onCreate.
                if(historyItems.size()==0) {
                    Utils.showToast("All history clear !!!");
                    historyList.setVisibility(View.GONE);
                    selectAllCheckBox.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                }
                else
                {
                    if(count==0)
                        Utils.showToast("No history deleted !!!");
                    else if(count>0)
                        Utils.showToast("Selected history clear !!!");
                }
                // Runs after any confirmed delete, so the select-all box is unchecked and the bar
                // hidden even when entries remain.
                selectAllCheckBox.setChecked(false);
                buttonsLayout.setVisibility(View.GONE);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        // Skips the dialog while the activity is finishing, because showing a dialog on a
        // finishing activity can throw a bad window token error.
        if (!this.isFinishing())
            builder.create().show();
    }


    /**
     * Adds nothing to the default; both Cancel and the back image reach the default back handling
     * through it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
