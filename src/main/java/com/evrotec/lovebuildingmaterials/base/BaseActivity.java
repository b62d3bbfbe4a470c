/*
 * Gives every activity one EventBus registration that lasts from onCreate to onDestroy, and a
 * helper that builds a placeholder view for empty lists.
 */
package com.evrotec.lovebuildingmaterials.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evrotec.lovebuildingmaterials.R;

import org.simple.eventbus.EventBus;

/**
 * Every activity extends this: it is registered with EventBus for its lifetime, so @Subscriber
 * methods of subclasses receive events by tag.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering after super.onCreate means the subscriber methods are live as soon as the
        // activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // This undoes the register in onCreate; without it EventBus would keep the finished
        // activity and keep calling its subscriber methods.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    protected View getEmptyView(String msg) {
        // The view is inflated without a parent, and the caller attaches the view this returns.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.view_nodata, null);
        ImageView no_data = emptyView.findViewById(R.id.iv_no_data);
        TextView textView = emptyView.findViewById(R.id.tv_msg);
        no_data.setImageResource(R.mipmap.icon_map_nodata);
        // An empty msg shows the default no-data text instead.
        textView.setText(msg.isEmpty() ? "没有相关数据哦" : msg);
        return emptyView;
    }
}
