/*
 * Lists Wi-Fi networks, each with its name, a signal-bars icon and a lock icon. Strength is
 * carried as a word: strengthLabel turns levels 0 to 4 into a label, and signalIconFor turns a
 * label into a bars drawable, ignoring case. Hidden networks show the Other string in place of
 * their name and no icons.
 */
package com.veldetro.myq.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldetro.logging.AppLogger;
import com.veldetro.myq.veldetro.R;
import com.veldetro.wifi.model.WifiNetwork;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class WifiNetworkAdapter extends ArrayAdapter<WifiNetwork> {

    private final int layoutResId;

    public WifiNetworkAdapter(Activity activity, int layoutResId, List<WifiNetwork> networks) {
        super(activity, layoutResId, networks);
        this.layoutResId = layoutResId;
    }

    /**
     * Each known label maps to the bars drawable of the same level, and any other string falls to
     * zero bars. For example, level 3 gives "average+", which gives ic_wifi_bars_3.
     */
    private int signalIconFor(String strength) {
        int networkSecurityIcon;
        // Lowercasing with Locale.US keeps the match independent of the device's locale rules for
        // case.
        switch(strength.toLowerCase(Locale.US)) {
            case "excellent":
                networkSecurityIcon = R.drawable.ic_wifi_bars_4;
                break;
            case "poor":
                networkSecurityIcon = R.drawable.ic_wifi_bars_0;
                break;
            case "fair":
                networkSecurityIcon = R.drawable.ic_wifi_bars_1;
                break;
            case "good":
                networkSecurityIcon = R.drawable.ic_wifi_bars_2;
                break;
            case "average+":
                networkSecurityIcon = R.drawable.ic_wifi_bars_3;
                break;
            default:
                networkSecurityIcon = R.drawable.ic_wifi_bars_0;
                break;
        }
        return networkSecurityIcon;
    }

    /**
     * A level outside 0 to 4 logs an error and returns an empty string, which signalIconFor shows
     * as zero bars.
     */
    public static String strengthLabel(int strength) {
        String strengthString = "";
        switch (strength) {

            case 0:
                strengthString = "poor";
                break;

            case 1:
                strengthString = "fair";
                break;

            case 2:
                strengthString = "good";
                break;

            case 3:
                strengthString = "average+";
                break;

            case 4:
                strengthString = "excellent";
                break;

            default:
                AppLogger.log(AppLogger.LogLevel.ERROR, "Unexpected strength");
                break;
        }
        return strengthString;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        }

        WifiNetwork item = getItem(position);
        TextView ssidTextView = convertView.findViewById(R.id.text_network_name);
        ssidTextView.setText(Objects.requireNonNull(item).getSsid());

        ImageView signalStrengthView = convertView.findViewById(R.id.image_signal_strength);
        ImageView networkSecurityView = convertView.findViewById(R.id.image_network_lock);

        // Visibility is set on both branches because rows are recycled and may come from a hidden
        // network.
        if (!item.isHidden()) {
            signalStrengthView.setVisibility(View.VISIBLE);
            signalStrengthView.setImageResource(signalIconFor(item.getStrength()));

            // The lock shows only for secured networks.
            if (!item.isSecured()) {
                networkSecurityView.setVisibility(View.GONE);
            } else {
                networkSecurityView.setVisibility(View.VISIBLE);
            }
        } else {
            signalStrengthView.setVisibility(View.GONE);
            networkSecurityView.setVisibility(View.GONE);
            // Replaces the name set above, so a hidden network's row shows the Other string
            // instead of its SSID.
            ssidTextView.setText(getContext().getString(R.string.Other));
        }
        return convertView;
    }
}
