/*
 * Shows a ranked income list fetched from the server in a ListView. The root view is inflated once
 * and reused. Each time the host activity is created, loadIncomeRank posts a request. On success
 * its callback fills or refreshes the list, and errors are only logged.
 */
package com.yn.rebate.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.app.taoquanbang.R;
import com.common.cliplib.network.http.RbCommonParams;
import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.GsonHolder;
import com.yn.rebate.adapter.IncomeRankAdapter;
import com.yn.rebate.network.http.IncomeRankResParams;
import com.torvovex.helper.utils.LogUtils;

import org.xutils.x;

public class IncomeRankFragment extends Fragment {

    private View rootView;
    private ListView listView;
    private IncomeRankAdapter adapter;
    private Activity activity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is cached so the list and its adapter survive view recreation; it is detached
        // from any old parent first, because a view that has a parent cannot be added to a new
        // container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_engold_two, container, false);
            initViews(rootView);
        }

        if (rootView.getParent() != null) {
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    private void initViews(View rootView) {
        listView = rootView.findViewById(R.id.encourage_list_layout);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for building the adapter inside the response callback.
        this.activity = activity;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs on every activity creation, so coming back to the fragment fetches the ranking
        // again.
        loadIncomeRank();
    }

    public void loadIncomeRank() {
        // Posts to the daily-money endpoint with no extra fields, and the reply is parsed into
        // IncomeRankResParams.
        RbCommonParams params = new RbCommonParams("http://rebate-server.example/api.php/User/daymoney");
        x.http().post(params, new SimpleCallback<IncomeRankResParams>() {
            @Override
            public void onSuccess(IncomeRankResParams o) {
                showIncomeRank(o);
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                LogUtils.log("incomeRank onError " + e);
            }

            public void showIncomeRank(IncomeRankResParams o) {
                LogUtils.log("incomeRank result " + GsonHolder.getGson().toJson(o));
                // A null response, a false state, or a null or empty data list leaves the list as
                // it was.
                if (o != null && o.isState() && o.getData() != null && o.getData().size() > 0) {
                    // Only the first non-empty response builds the adapter; later ones hand it
                    // their rows and notify it.
                    if (adapter == null) {
                        adapter = new IncomeRankAdapter(activity, o.getData());
                        listView.setAdapter(adapter);
                    } else {
                        adapter.setList(o.getData());
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

}
