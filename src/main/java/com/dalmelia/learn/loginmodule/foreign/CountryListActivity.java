/*
 * Lets the user pick a country from a list and returns the chosen entry to the caller as an
 * activity result. The countries are parsed from a JSON string resource into Country objects and
 * sorted by their full pinyin. The adapter then groups them under first-letter headers and records
 * where each letter group starts. A side letter bar uses that index to jump the list and briefly
 * shows the letter in a floating overlay window. Tapping a row finishes the activity with
 * RESULT_OK and the row's "city" and "english" extras.
 */
package com.dalmelia.learn.loginmodule.foreign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmelia.learn.loginmodule.R;
import com.dalmelia.learn.loginmodule.bean.Country;
import com.dalmelia.learn.loginmodule.bean.MyLetterListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountryListActivity extends Activity {

    public static final String TAG = "MainActivityaa";

    private ListView mCountryListView;
    private ListAdapter mAdapter;

    private MyLetterListView mLetterListView;
    /**
     * Filled by the ListAdapter constructor, which replaces the map made in initMapAndList; a
     * letter missing from the list has no key, so the letter bar ignores it.
     */
    private HashMap<String, Integer> mAlphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
    /**
     * Indexed by list position, not by letter: only the first position of each letter run holds
     * that letter, and every other entry stays null.
     */
    private String[] mSections;// 存放存在的汉语拼音首字母
    private Handler mHandler;
    private OverlayThread mOverlayThread; // 隐藏首字母对话框
    private TextView mOverlay;// 首字母对话框
    private ArrayList<Country> mCountry_Lists;// 数据List
    private JSONArray mCountrys;

    /**
     * After initMapAndList this and mAllCity_Lists are the same list object, so the adapter, the
     * indexer and the click handler all read one sorted list.
     */
    private ArrayList<Country> mShowCity_Lists;
    private ArrayList<Country> mAllCity_Lists;

    /**
     * Holds, for each letter change after the first, the position of the last row of the previous
     * letter group.
     */
    private ArrayList<Integer> mPinYin_Lists;

    private static final int WHAT_GONE = 0;

    private ImageView mBtn_Country_Back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lm_activity_country_list);
        // Must run before initView, because the ListAdapter constructor reads mShowCity_Lists and
        // appends to mPinYin_Lists.
        initMapAndList();
        initOverlay();
        initView();
        initListener();
    }

    /**
     * 初始化
     */
    private void initMapAndList() {
        mAlphaIndexer = new HashMap<String, Integer>();
        mAllCity_Lists = new ArrayList<Country>();
        mCountry_Lists = this.getCountryListView();
        mAllCity_Lists.addAll(mCountry_Lists);
        mShowCity_Lists = mAllCity_Lists;
        mPinYin_Lists = new ArrayList<Integer>();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mCountryListView = (ListView) findViewById(R.id.lv_country);
        mLetterListView = (MyLetterListView) findViewById(R.id.mllv_country_letter);
        // Created on the main thread in onCreate, so it runs mOverlayThread on the UI thread; it
        // also hides the overlay for any WHAT_GONE message sent to it.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == WHAT_GONE) {
                    mOverlay.setVisibility(View.GONE);
                }
            }
        };
        mOverlayThread = new OverlayThread();

        mAdapter = new ListAdapter(this);
        mCountryListView.setAdapter(mAdapter);

        mBtn_Country_Back = (ImageView) findViewById(R.id.btn_country_back);
        mBtn_Country_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 设置listView的监听
     */
    private void initListener() {
        // 字母滚动的监听
        mLetterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());

        mCountryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position indexes the same list the adapter draws from, so the returned extras
                // match the tapped row.
                String city = mShowCity_Lists.get(position).getName();
                String english = mShowCity_Lists.get(position).getEnglish();
                intent.putExtra("city", city);
                intent.putExtra("english", english);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(final String s) {
            // Letters with no entry in the index, such as those no country starts with, are
            // ignored and leave the list where it was.
            if (mAlphaIndexer.get(s) != null) {
                int position = mAlphaIndexer.get(s);
                mCountryListView.setSelection(position);
                mOverlay.setText(mSections[position]);
                mOverlay.setVisibility(View.VISIBLE);
                // Cancelling the pending hide before posting a new one restarts the 700 ms timer,
                // so the overlay stays up while the finger moves and hides 700 ms after the last
                // change.
                mHandler.removeCallbacks(mOverlayThread);
                mHandler.postDelayed(mOverlayThread, 700);
            }
        }
    }

    /**
     * 初始化汉语拼音首字母弹出提示框
     */
    private void initOverlay() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent, so the layout's root params are ignored and the WindowManager
        // params below set its size.
        mOverlay = (TextView) inflater.inflate(R.layout.lm_overlay, null);
        mOverlay.setVisibility(View.INVISIBLE);
        // The overlay is its own application window, not focusable and not touchable, so touches
        // pass through to the list and letter bar beneath it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(mOverlay, lp);
    }

    /**
     * A Runnable posted to mHandler rather than a separate thread, so it changes the view on the
     * UI thread.
     */
    private class OverlayThread implements Runnable {
        @Override
        public void run() {
            mOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * 获取ListView对应的数据源
     */
    private ArrayList<Country> getCountryListView() {
        // The result is sorted with comparator2 even when parsing stopped early, so the adapter
        // always gets pinyin order.
        ArrayList<Country> citys = new ArrayList<Country>();
        try {
            mCountrys = new JSONArray(getResources().getString(R.string.lm_countries));
            for (int i = 0; i < mCountrys.length(); i++) {
                JSONObject jsonObject = mCountrys.getJSONObject(i);
                // getString throws if a key is missing, which ends the loop and keeps only the
                // countries parsed before it.
                Country city = new Country(jsonObject.getString("name"), jsonObject.getString("pinyin"), jsonObject.getString("english"));
                citys.add(city);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        //排序
        Collections.sort(citys, comparator2);
        return citys;
    }

    // 按拼音首字母排序
    Comparator comparator = new Comparator<Country>() {

        @Override
        public int compare(Country p1, Country p2) {
            // Compares only the first character of the pinyin, so any two countries sharing it
            // compare equal.
            String firstLetter1 = p1.getPinYin().substring(0, 1);
            String firstLetter2 = p2.getPinYin().substring(0, 1);
            int flag = firstLetter1.compareTo(firstLetter2);
            if (flag == 0) {
                return firstLetter1.compareTo(firstLetter2);
            } else {
                return flag;
            }
        }
    };

    // 按完整拼音排序
    Comparator comparator2 = new Comparator<Country>() {

        @Override
        public int compare(Country p1, Country p2) {
            String firstLetter1 = p1.getPinYin();
            String firstLetter2 = p2.getPinYin();
            // Plain String.compareTo, case-sensitive by character code: "faguo" sorts before
            // "meiguo", and any uppercase pinyin sorts before all lowercase.
            return firstLetter1.compareTo(firstLetter2);
        }
    };

    /**
     * 取首字母，非字母返回"#"
     */
    private String getAlpha(String str) {
        // Needs a pinyin that is non-empty after trimming; for example "aodaliya" gives "A", and
        // "1abc" gives "#".
        String str_Alpha = str.trim().substring(0, 1);
        char first = str_Alpha.charAt(0);

        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(first + "").matches()) {
            str_Alpha = (first + "").toUpperCase();
        } else {
            str_Alpha = "#";
        }
        return str_Alpha;
    }

    /**
     * ListView的数据适配器
     */
    public class ListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        final int VIEW_TYPE = 3;

        /**
         * 构造函数，创建ListAdapter
         *
         * @param context
         */
        public ListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            mAlphaIndexer = new HashMap<>();
            // Sized to the whole list so a row's position can index it directly.
            mSections = new String[mShowCity_Lists.size()];

            // 存在mAlphaIndexer里面
            for (int i = 0; i < mShowCity_Lists.size(); i++) {
                String currentStr = getAlpha(mShowCity_Lists.get(i).getPinYin());

                // The space stands in for "no previous row", so position 0 always starts a group.
                String previewStr = (i - 1) >= 0 ? getAlpha(mShowCity_Lists.get(i - 1).getPinYin()) : " ";
                if (!previewStr.equals(currentStr)) {
                    String name = getAlpha(mShowCity_Lists.get(i).getPinYin());
                    // 当前首字母首次出现时的值存入mPinYin_Lists
                    if (0 != i) {
                        // Example: letters A, A, B give index A→0 and B→2, and record 1 here as
                        // the last A row.
                        mPinYin_Lists.add(i - 1);// 当前首字母出现前一个的位置(i-1)
                    }
                    // If the same letter appears in two separate runs, this keeps the start of the
                    // later run.
                    mAlphaIndexer.put(name, i);
                    mSections[i] = name;
                }
            }
        }

        @Override
        public int getCount() {
            return mShowCity_Lists.size();
        }

        @Override
        public Object getItem(int position) {
            return mShowCity_Lists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Both types are below getViewTypeCount's 3, as the list requires, even though every
            // row inflates the same layout.
            return position == 0 ? 0 : 2;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lm_list_item, null);
                holder = new ViewHolder();
                holder.alpha = (TextView) convertView.findViewById(R.id.item_alpha);
                holder.name = (TextView) convertView.findViewById(R.id.item_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.name.setText(mShowCity_Lists.get(position).getName());
            // 判断显示 首字母
            String currentStr = getAlpha(mShowCity_Lists.get(position).getPinYin());
            // The header is hidden or shown on every bind because a recycled row still carries the
            // previous row's visibility and text.
            String previewStr = (position - 1) >= 0 ? getAlpha(mShowCity_Lists.get(position - 1).getPinYin()) : " ";
            if (!previewStr.equals(currentStr)) {
                holder.alpha.setVisibility(View.VISIBLE);
                holder.alpha.setText(currentStr);
            } else {
                holder.alpha.setVisibility(View.GONE);
            }
            return convertView;
        }

        private class ViewHolder {
            TextView alpha;
            TextView name;
        }
    }
}
