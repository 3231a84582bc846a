package com.torvovex.helper.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.app.taoquanbang.R;
import com.torvovex.helper.TorvoVexApp;
import com.torvovex.helper.network.data.AdModel;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * Target of the coupon list's ad banner. It is started with no extras, so it lists the ads of the
 * banner's group (TorvoVexApp.adCache key 3, the group CouponPairAdapter shows) by their images.
 */
public class BrandSelectionListActivity extends BaseActivity {

    private List<AdModel> ads = new ArrayList<>();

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

        if (TorvoVexApp.adCache.get(3) != null) {
            ads.addAll(TorvoVexApp.adCache.get(3));
        }
        ListView listView = (ListView) findViewById(R.id.brand_selection_lv);
        listView.setEmptyView(findViewById(R.id.brand_selection_empty_tv));
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return ads.size();
            }

            @Override
            public Object getItem(int position) {
                return ads.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(BrandSelectionListActivity.this)
                            .inflate(R.layout.item_brand_selection, parent, false);
                }
                ImageView imageView = (ImageView) convertView.findViewById(R.id.brand_selection_item_img);
                x.image().bind(imageView, ads.get(position).getImage());
                return convertView;
            }
        });
    }
}
