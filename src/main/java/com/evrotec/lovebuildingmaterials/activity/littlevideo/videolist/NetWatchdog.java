package com.evrotec.lovebuildingmaterials.activity.littlevideo.videolist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Watches the network between startWatch and stopWatch and tells its listener when the network
 * goes away and when it is there again.
 */
public class NetWatchdog {
    private final Context context;
    private NetConnectedListener netConnectedListener;
    /**
     * Set when the last report was "no network", so the next connection is a reconnection.
     */
    private boolean isUnConnected = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // The first report after startWatch is the current state, so a network that is up
            // then gives onReNetConnected(false).
            if (info != null && info.isConnected()) {
                if (netConnectedListener != null) {
                    netConnectedListener.onReNetConnected(isUnConnected);
                }
                isUnConnected = false;
            } else {
                isUnConnected = true;
                if (netConnectedListener != null) {
                    netConnectedListener.onNetUnConnected();
                }
            }
        }
    };

    public NetWatchdog(Context context) {
        this.context = context;
    }

    public void setNetConnectedListener(NetConnectedListener netConnectedListener) {
        this.netConnectedListener = netConnectedListener;
    }

    public void startWatch() {
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void stopWatch() {
        context.unregisterReceiver(receiver);
    }

    public interface NetConnectedListener {
        /**
         * 网络已连接
         *
         * @param isReconnect true when the network came back after a report of no network
         */
        void onReNetConnected(boolean isReconnect);

        /**
         * 网络不可用
         */
        void onNetUnConnected();
    }
}
