/*
 * Provides a keyword search screen with saved-history tags and server-supplied hot-keyword tags.
 * Running a search shows the results in a `CouponListFragment` that replaces whatever is in
 * `container`; the query model is built from the extras read in `onCreate`. History lives in
 * preferences under `search_history_data` as one underscore-joined string, newest first. The
 * screen switches between word-entry mode (`searchWordLayout` visible) and results mode, and the
 * back handling returns from results to word entry. Keyboard visibility is managed by hand across
 * clicks, searches and the pause/resume cycle.
 */
package com.torvovex.helper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.taoquanbang.R;
import com.common.cliplib.network.http.SimpleCallback;
import com.umeng.analytics.MobclickAgent;
import com.yn.rebate.channel.ChannelHelper;
import com.torvovex.helper.coupon.CouponListFragment;
import com.torvovex.helper.network.data.CouponListModel;
import com.torvovex.helper.network.http.BuyArticleLogResponse;
import com.torvovex.helper.network.http.EncryptCommonParams;
import com.torvovex.helper.utils.LogUtils;
import com.torvovex.helper.utils.PrefsUtil;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.view.TagContainerLayout;
import com.torvovex.helper.view.TagView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class SearchActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Chooses between the two query model types in `search`.
     */
    private boolean isEleven;
    /**
     * Passed to the non-`isEleven` model as its `dstate`; defaults to 1.
     */
    private int dstate;
    /**
     * Defaults to -10 when the extra is absent; since that is non-zero, `search` still passes it
     * as the category.
     */
    private int searchCat;
    private ImageView backIv;

    /**
     * The extra keys written here must match the ones read back in `onCreate`.
     */
    public static void launch(Context context, boolean isEleven, int searchCat, String act, int dstate, boolean iscardview) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("isEleven", isEleven);
        intent.putExtra("searchCat", searchCat);
        intent.putExtra("act", act);
        intent.putExtra("dstate", dstate);
        intent.putExtra("iscardview", iscardview);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        isEleven = getIntent().getBooleanExtra("isEleven", false);
        searchCat = getIntent().getIntExtra("searchCat", -10);
        dstate = getIntent().getIntExtra("dstate", 1);
        act = getIntent().getStringExtra("act");
        isCardView = getIntent().getBooleanExtra("iscardview", true);
        StatusBarUtils.setStatusBarColor(this, (ViewGroup) getWindow().getDecorView(), true, R.color.white);
        initViews();
    }

    private EditText searchEdit;
    private TextView cancelTv;
    private ImageView clearInputIv;
    private boolean needsHideKeyboard;
    private TagContainerLayout historyTagLayout;
    private TagContainerLayout hotTagLayout;
    private ImageView clearHistoryIv;
    private TextView historyLabel;
    private TextView hotLabel;
    private List<String> historyList = new ArrayList<>();
    private InputMethodManager inputMethodManager;
    private String act;
    private boolean isCardView;
    private RelativeLayout searchWordLayout;
    private ImageView searchIcon;
    private void initViews() {
        searchIcon = findViewById(R.id.search_icon);
        searchWordLayout = findViewById(R.id.rl_search_word);
        backIv = findViewById(R.id.img_back);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In word-entry mode this button hides the keyboard and closes the screen; in
                // results mode it only brings back the word-entry layout.
                if (searchWordLayout.isShown()) {
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(searchEdit.getApplicationWindowToken(), 0);
                        if(inputMethodManager != null){
                            inputMethodManager = null;
                        }
                    }
                    finish();
                }else {
                    searchWordLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        searchEdit= this.findViewById(R.id.search_et);
        clearInputIv= this.findViewById(R.id.search_delete_iv);
        cancelTv= this.findViewById(R.id.search_cancel);
        clearInputIv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks for the keyboard to be shown as soon as the window opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the keyboard's search action and a hardware Enter key; returning
                // true consumes the event so it is not handled twice.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    hideKeyboard(v.getWindowToken());
                    search(searchEdit.getText().toString());
                    return true;
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the field holds text.
                if (searchEdit.getText().toString()!=null&&!searchEdit.getText().toString().equals("")){
                    clearInputIv.setVisibility(View.VISIBLE);
                }else{
                    clearInputIv.setVisibility(View.GONE);
                }
            }
        });
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus is turned back on here because `search` makes the field non-focusable;
                // tapping it puts the screen back into word-entry mode with the keyboard open.
                searchEdit.setFocusable(true);
                searchEdit.setFocusableInTouchMode(true);
                searchEdit.requestFocus();
                if(searchEdit.getText().length()>0){
                    clearInputIv.setVisibility(View.VISIBLE);
                }else{
                    clearInputIv.setVisibility(View.GONE);
                }
                inputMethodManager.showSoftInput(searchEdit, InputMethodManager.SHOW_FORCED);
                searchWordLayout.setVisibility(View.VISIBLE);
            }
        });
        // Set in `onPause`, so the keyboard is hidden only when the screen resumes after having
        // left the foreground.
        needsHideKeyboard = false;
        historyTagLayout= findViewById(R.id.tag_history);
        hotTagLayout= findViewById(R.id.tag_hot);
        clearHistoryIv= findViewById(R.id.img_del);
        historyLabel= findViewById(R.id.tv_history);
        hotLabel= findViewById(R.id.tv_hot);

        historyTagLayout.setTheme(TagContainerLayout.THEME_NONE);
        historyTagLayout.setTagBackgroundResource(R.drawable.search_tag_bg);
        hotTagLayout.setTheme(TagContainerLayout.THEME_NONE);
        hotTagLayout.setTagBackgroundResource(R.drawable.search_tag_bg);
        // Gives the first hot-keyword tag a distinct look.
        hotTagLayout.setFirstProminent(true);

        // History loads before the tag listeners are attached, with an empty string when nothing
        // was saved yet.
        String existingHistory = PrefsUtil.getString("search_history_data", "");
        loadSearchHistory(existingHistory);

        historyTagLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                search(text);
            }

            @Override
            public void onTagLongClick(int position, String text) {
            }

            @Override
            public void onTagCrossClick(int position) {
            }
        });

        hotTagLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                search(text);
                // Hot-keyword clicks are also logged as their own analytics event, on top of the
                // one `search` records.
                MobclickAgent.onEvent(SearchActivity.this, "hot_search", text);
            }

            @Override
            public void onTagLongClick(int position, String text) {
            }

            @Override
            public void onTagCrossClick(int position) {
            }
        });

        // Each tag area is limited to three lines of tags.
        historyTagLayout.setMaxLines(3);
        hotTagLayout.setMaxLines(3);

        historyTagLayout.setTags(historyList);
        clearHistoryIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清空历史纪录
                PrefsUtil.put("search_history_data", "");
                // Preferences, the in-memory list and the displayed tags are all cleared, so the
                // history stays empty after a restart too.
                historyList.clear();
                historyTagLayout.removeAllTags();
                LogUtils.log("wh%%%", "tagHistory:" + historyTagLayout.getTags().size());
                setHistoryVisibility(View.GONE);
            }
        });
        loadHotKeywords();
    }

    private void loadHotKeywords() {
        // Requests the hot keywords, reading the `BuyArticleLogResponse` `data` list as tag
        // strings.
        EncryptCommonParams params=new EncryptCommonParams("http://api.service.example/api.php");
        params.setAction("searchKeywords");
        params.setChannel(ChannelHelper.getChannel());
        x.http().post(params, new SimpleCallback<BuyArticleLogResponse>() {
            @Override
            public void onSuccess(BuyArticleLogResponse result) {
                handleResponse(result);
            }

            public void handleResponse(BuyArticleLogResponse response) {
                // The hot section is shown only for a successful response with at least one
                // keyword; any other outcome hides it.
                if (response.isSuccess()) {
                    if (response.data != null && response.data.size() > 0) {
                        hotLabel.setVisibility(View.VISIBLE);
                        hotTagLayout.setVisibility(View.VISIBLE);
                        hotTagLayout.setTags(response.data);
                    } else {
                        hotLabel.setVisibility(View.GONE);
                        hotTagLayout.setVisibility(View.GONE);
                    }
                } else {
                    hotLabel.setVisibility(View.GONE);
                    hotTagLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The section is hidden before the base error handling runs.
                hotLabel.setVisibility(View.GONE);
                hotTagLayout.setVisibility(View.GONE);
                super.onError(ex, isOnCallback);
            }
        });
    }

    /**
     * Splits the saved string on underscores, so "shoes_bag" becomes two entries; a saved word
     * that itself contains an underscore comes back as separate entries. An empty string adds
     * nothing and leaves the section's visibility unchanged.
     */
    private void loadSearchHistory(String existingHistory) {
        if (existingHistory.length() > 0) {
            String[] histories = existingHistory.split("_");
            for (int i = 0; i < histories.length; i++) {
                historyList.add(histories[i]);
            }
            historyTagLayout.setTag(historyList);
            setHistoryVisibility(View.VISIBLE);
        }
    }

    /**
     * The label, tags and clear icon always change visibility together.
     */
    private void setHistoryVisibility(int visible) {
        historyTagLayout.setVisibility(visible);
        historyLabel.setVisibility(visible);
        clearHistoryIv.setVisibility(visible);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_delete_iv:
                clearInput();
                break;
            // The button with id `search_cancel` runs a search with the current text; it does not
            // close the screen.
            case R.id.search_cancel:
                search(searchEdit.getText().toString());
                break;
        }
    }

    private void closeSearch(){
        inputMethodManager.hideSoftInputFromWindow(searchEdit.getApplicationWindowToken(), 0);
        finish();
    }

    /**
     * Clearing the text also fires `afterTextChanged`, which hides the clear icon.
     */
    private void clearInput(){
        searchEdit.setText("");
        inputMethodManager.showSoftInput(searchEdit,InputMethodManager.SHOW_FORCED);
    }

    private void search(String searchWord){
        inputMethodManager.hideSoftInputFromWindow(searchEdit.getApplicationWindowToken(), 0);
        // An empty query only shows a toast; history and the results stay as they were.
        if(TextUtils.isEmpty(searchWord)){
            Toast.makeText(getApplicationContext(), "请输入搜索内容", Toast.LENGTH_SHORT).show();
        }else{
            MobclickAgent.onEvent(SearchActivity.this, "search", searchWord);
            searchEdit.setText(searchWord);
            // Makes the field non-focusable so it no longer takes typing; the click listener above
            // turns focus back on.
            searchEdit.setFocusable(false);
            // The new word is put first, so the history reads newest to oldest before duplicates
            // are removed.
            historyTagLayout.addTag(searchWord, 0);
            saveSearchHistory(searchWord);
            setHistoryVisibility(View.VISIBLE);
            clearInputIv.setVisibility(View.INVISIBLE);
            // Hiding the word layout is what puts the screen into results mode for the back button
            // and `onBackPressed`.
            searchWordLayout.setVisibility(View.GONE);
            if(isEleven){
                // `isEleven` searches use model type 3 and carry `act` only when it is non-empty.
                CouponListModel model= new CouponListModel(3);
                if(!TextUtils.isEmpty(act))
                    model.setAct(act);
                CouponListFragment couponListFragment = CouponListFragment.newInstance(searchWord, model, isCardView);
                // `replace` swaps out any earlier results fragment, so only the latest search is
                // held in `container`.
                getSupportFragmentManager().beginTransaction().replace(R.id.container,couponListFragment).commit();
            }else{
                /**
                 * 处理搜索cat_id精确搜索
                 */
                CouponListModel model= new CouponListModel(2);
                // Other searches use model type 2, and any non-zero category is applied, the -10
                // default included.
                if(searchCat!=0)
                    model.setCat(searchCat);
                model.setDstate(dstate);
                CouponListFragment couponListFragment = CouponListFragment.newInstance(searchWord, model, isCardView);
                getSupportFragmentManager().beginTransaction().replace(R.id.container,couponListFragment).commit();
            }
        }
    }

    /**
     * Removes duplicates while keeping the first, newest, occurrence, then rebuilds the saved
     * string in the same order. For example, tags ["b","a","b"] become ["b","a"]; the loop builds
     * "a" at i = 1, then "b_a" at i = 0.
     */
    private void saveSearchHistory(String searchWord) {
        List<String> existingHistory = historyTagLayout.getTags();
        List<String> tempList = new ArrayList<>();
        for (String word : existingHistory) {
            if (!tempList.contains(word)) {
                tempList.add(word);
            }
        }
        String toBeSaved = "";
        for (int i = tempList.size() - 1; i >= 0; i--) {
            toBeSaved = toBeSaved.equals("") ? tempList.get(i) : tempList.get(i) + "_" + toBeSaved;
        }
        PrefsUtil.put("search_history_data", toBeSaved);
        historyTagLayout.removeAllTags();
        // The tags are reset to the deduplicated list so the display matches what was saved.
        historyTagLayout.setTags(tempList);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needsHideKeyboard) {
            // The 100 ms delay gives the window time to regain focus before the keyboard is
            // hidden.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputMethodManager.hideSoftInputFromWindow(searchEdit.getApplicationWindowToken(), 0);
                }
            }, 100);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        needsHideKeyboard = true;
    }

    @Override
    protected void onDestroy() {
        // Hides the keyboard while the window token is still valid, before the base class tears
        // the activity down.
        if(inputMethodManager != null){
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getApplicationWindowToken(), 0);
            if(inputMethodManager != null){
                inputMethodManager = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen only from word-entry mode; from results mode it returns to word
        // entry instead.
        if (searchWordLayout.isShown()) {
            super.onBackPressed();
        }else {
            searchWordLayout.setVisibility(View.VISIBLE);
        }
    }
}
