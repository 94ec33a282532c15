/*
 * Lets the user pick a country dialling code from a list parsed from the country.xml asset.
 * initData fills mCountryList, counts countries per letter section and builds the indexer and
 * adapter for the pinned-header list. filterData rebuilds the filtered list, counts, indexer and
 * adapter on every text change. The side letter bar jumps to a section's first row, and a row tap
 * broadcasts the chosen number and pops the fragment.
 */
package com.valrario.bike.ui.launcher.login.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.valrario.bike.R;
import com.valrario.bike.component.spellsort.BladeView;
import com.valrario.bike.component.spellsort.CharacterParser;
import com.valrario.bike.component.spellsort.MySectionIndexer;
import com.valrario.bike.component.view.edittext.ClearableEditText;
import com.valrario.bike.component.view.listview.PinnedHeaderListView;
import com.valrario.bike.service.launcher.countryno.MySaxHandler;
import com.valrario.bike.transport.http.model.response.launcher.login.Country;
import com.valrario.bike.ui.base.fragment.BaseFragment;
import com.valrario.bike.ui.launcher.login.CountryListAdapter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CountryNoFragment extends BaseFragment {

    private PinnedHeaderListView mListView;
    private ClearableEditText mEditText;
    private MySectionIndexer mIndexer;
    private CountryListAdapter mAdapter;
    private ArrayList<Country> mCountryList = new ArrayList<Country>();
    private int[] counts;
    /**
     * These letters and ALL_CHARACTER must stay aligned one to one, because an index found in
     * ALL_CHARACTER addresses both counts and the indexer's sections.
     */
    private String[] sections = {"A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M", "N", "P", "R", "S", "T", "W", "X", "Y", "Z",};
    private static final String ALL_CHARACTER = "ABCDEFGHJKLMNPRSTWXYZ";

    //汉字转换成拼音的类
    private CharacterParser mCharacterParser;
    //根据拼音来排列ListView里面的数据类
    private SortKeyComparator mPinyinComparator;

    private List<Country> mFilterDataList;

    private String TAG = CountryNoFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_country_no, container, false);
        return mRootView;
    }

    @Override
    protected void initView() {
        mEditText = (ClearableEditText) mRootView.findViewById(R.id.search_edittext);
        // Every edit, clearing included, reruns filterData with the whole text.
        mEditText.setTextWather(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filterData(s.toString());
            }
        });

        mListView = (PinnedHeaderListView) mRootView.findViewById(R.id.mListView);
        BladeView mLetterListView = (BladeView) mRootView.findViewById(R.id.mLetterListView);
        mLetterListView.setOnItemClickListener(new BladeView.LetterSelectListener() {  //listview右边的索引字母
            @Override
            public void onLetterSelected(String s) {
                if (s != null) {
                    // A letter's index in ALL_CHARACTER is its section; for example, "C" gives 2.
                    // When the indexer returns -1, the selection stays unchanged.
                    int section = ALL_CHARACTER.indexOf(s);
                    int position = mIndexer.getPositionForSection(section);
                    Log.i(TAG, "s:" + s + ",section:" + section + ",position:" + position);
                    if (position != -1) {
                        mListView.setSelection(position);
                    }
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Country country = mFilterDataList.get(position);
                Intent intent = new Intent("com.valrario.bike.change_distinct_no");
                intent.putExtra("distinct_no", country.getCountryNo());
                // The number travels as distinct_no, and the broadcast reaches only receivers that
                // hold the named permission.
                mWeakActivity.get().sendBroadcast(intent, "com.valrario.bike.RECEIVE_CHANGE_DISTINCT_NO");
                CountryNoFragment.this.popFragment();
            }
        });
    }

    @Override
    protected void initData() {

        mCharacterParser = CharacterParser.getInstance();
        mPinyinComparator = new SortKeyComparator();
        getCountryList();
        // Until the user types, the filtered list and the full list are the same object.
        mFilterDataList = mCountryList;
        counts = new int[sections.length];
        for (Country country : mCountryList) {
            String sortKey = country.getSortKey();
            // Each sort key is looked up as a whole string. For example, "D" adds one to
            // counts[3].
            int section = ALL_CHARACTER.indexOf(sortKey);
            counts[section]++;
        }
        // The indexer sees only the counts, so section starts match rows only if the list is
        // already ordered by sort key. initData does not sort the list.
        mIndexer = new MySectionIndexer(sections, counts);
        mAdapter = new CountryListAdapter(mCountryList, mIndexer, mWeakActivity.get());
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(mAdapter);
        mListView.setPinnedHeaderView(LayoutInflater.from(mWeakActivity.get()).
                inflate(R.layout.list_group_item, mListView, false));

    }

    private void getCountryList() {
        try {
            // MySaxHandler fills mCountryList in place. A parse failure is only printed and keeps
            // whatever entries were added before it.
            InputStream inputStream = mWeakActivity.get().getAssets().open("country.xml");
            InputSource is = new InputSource(inputStream);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader xmlReader = parser.getXMLReader();
            MySaxHandler handler = new MySaxHandler(mCountryList);
            xmlReader.setContentHandler(handler);
            xmlReader.parse(is);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr 输入框中的值
     */
    private void filterData(String filterStr) {
        mFilterDataList = new ArrayList<Country>();

        // With an empty query, the full list itself is sorted in place below. Otherwise a country
        // matches when its name contains the text or its CharacterParser spelling starts with it.
        if (TextUtils.isEmpty(filterStr)) {
            mFilterDataList = mCountryList;
        } else {
            mFilterDataList.clear();
            for (Country country : mCountryList) {
                String name = country.getCountryName();
                if (name.indexOf(filterStr.toString()) != -1 || mCharacterParser.getSelling(name).startsWith(filterStr.toString())) {
                    mFilterDataList.add(country);
                }
            }
        }

        // 根据sortKey进行排序
        Collections.sort(mFilterDataList, mPinyinComparator);
        // Counts come from the filtered rows only; for example, two B countries and one C country
        // give counts[1]=2 and counts[2]=1.
        counts = new int[sections.length];
        for (Country country : mFilterDataList) {
            counts[ALL_CHARACTER.indexOf(country.getSortKey())]++;
        }
        mIndexer = new MySectionIndexer(sections, counts);
        // A new adapter is created because its indexer must match the new counts.
        mAdapter = new CountryListAdapter(mFilterDataList, mIndexer, mWeakActivity.get());
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(mAdapter);
        mAdapter.updateListView(mFilterDataList);
    }

    private class SortKeyComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareSortKeys((Country) o1, (Country) o2);
        }

        /**
         * 比较两个国家的sortKey
         */
        public int compareSortKeys(Country o1, Country o2) {
            // Sort keys compare as plain strings, and Collections.sort keeps the existing order of
            // equal keys.
            return o1.getSortKey().compareTo(o2.getSortKey());
        }

    }
}
