/*
 * Shows a back button and a list of ad images taken from the app-wide ad cache under key 3, with
 * an empty-state view when there are none. The cached ads are copied into a fresh list and handed
 * to an anonymous adapter. Its rows load each ad's image URL through the xUtils image loader.
 */
package com.torvovex.helper.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.app.taoquanbang.R;
import com.torvovex.helper.TorvoVexApp;
import com.torvovex.helper.adapter.BaseListAdapter;
import com.torvovex.helper.network.data.AdModel;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * Target of the coupon list's ad banner. It is started with no extras, so it lists the ads of the
 * banner's group (TorvoVexApp.adCache key 3, the group CouponPairAdapter shows) by their images.
 */
public class BrandSelectionListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_selection_list);

        findViewById(R.id.brand_selection_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The new list holds the cache's entries rather than the cache's own list. A missing entry
        // leaves it empty, so the empty view shows.
        List<AdModel> ads = new ArrayList<>();
        if (TorvoVexApp.adCache.get(3) != null) {
            ads.addAll(TorvoVexApp.adCache.get(3));
        }
        ListView listView = findViewById(R.id.brand_selection_lv);
        // ListView shows this view instead of rows whenever the adapter's count is zero.
        listView.setEmptyView(findViewById(R.id.brand_selection_empty_tv));
        BaseListAdapter<AdModel> adapter = new BaseListAdapter<AdModel>(this) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getInflater().inflate(R.layout.item_brand_selection, parent, false);
                }
                ImageView imageView = convertView.findViewById(R.id.brand_selection_item_img);
                // Recycled rows are rebound to the new item's image URL on each call.
                x.image().bind(imageView, getItem(position).getImage());
                return convertView;
            }
        };
        adapter.setList(ads);
        listView.setAdapter(adapter);
    }
}
