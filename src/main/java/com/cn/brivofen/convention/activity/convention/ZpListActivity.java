/*
 * Shows a paged, pull-to-refresh list of products for the conference and enterprise ids passed in
 * the launching intent. getData runs from onCreate and again on each search, posting the search
 * text, ids, page 1 and the stored member id to the product-list endpoint; getFreshVolley reloads
 * a page on pull-down and getLoadVolley appends the next page on pull-up. All three callbacks
 * parse the response with GsonUtil.format, read only the item named "PRODUCT", and bind its list,
 * held in listde, to a new ZpListAdapter. The pageNo field is shared by the pull listeners, the
 * search button and the load callbacks. Failures reach the handler as message codes shown as
 * toasts, and tapping a row opens ZpDetailActivity with that row's ENTPROD_ID.
 */
package com.cn.brivofen.convention.activity.convention;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.util.AbDateUtil;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.adapter.ZpListAdapter;
import com.cn.brivofen.convention.activity.bean.Exhibition;
import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.utils.CommenMethods;
import com.cn.brivofen.convention.activity.utils.GsonUtil;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;
import com.cn.brivofen.convention.activity.utils.VolleyUtil;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;
import com.cn.brivofen.convention.activity.view.BasePinyinComparator;
import com.cn.brivofen.convention.activity.view.CharacterParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import newui.clearedittext.ClearEditText;
import newui.hzwlistview.xlist.XListView;

public class ZpListActivity extends BaseActivity {

    private ClearEditText filter_edit;
    private Button search_button;
    private XListView listView;
    /**
     * Parsed top-level items of the latest response; each success callback overwrites it.
     */
    private ArrayList<GsonUtil.Item> list = new ArrayList<GsonUtil.Item>();
    /**
     * Rows behind the adapter: getData and refresh replace this list and load-more appends to it.
     * Each element is cast to Map<String, String> on click, so entries must be maps holding
     * ENTPROD_ID.
     */
    private List<Object> listde = new ArrayList<Object>();
    private ZpListAdapter adapter = null;
    private CharacterParser characterParser;
    /**
     * Static, so one value is shared by every instance of this activity, and initData overwrites
     * it from each launching intent.
     */
    public static String confId;
    /**
     * One-based page to request; refresh and search set it back to 1.
     */
    private int pageNo = 1;
    private String entId;
    /**
     * Looked up with the same id as filter_edit, so both fields refer to the same view.
     */
    private ClearEditText mClearEditText;// 输入框
    private TextView dialog;// 中间弹出显示字母的文本框
    private ImageView goTop;
    private BasePinyinComparator baseComparator;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exhibitorlist);
        initView();
        initData();

        // Runs after initData because the request reads confId and entId, which initData takes
        // from the intent.
        getData();


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initView() {
        initTitle(getString(R.string.zhanpin), true, false);
        filter_edit = (ClearEditText) findViewById(R.id.filter_edit);
        search_button = (Button) findViewById(R.id.search_button);
        listView = (XListView) findViewById(R.id.exhibitor_list);
        goTop = (ImageView) findViewById(R.id.goTop);
        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        characterParser = CharacterParser.getInstance();
        baseComparator = new BasePinyinComparator();
        dialog = (TextView) findViewById(R.id.dialog);
        // Load-more starts enabled; the callbacks switch it off when a page returns fewer than 10
        // rows.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                listView.setRefreshTime(AbDateUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
                pageNo = 1;
                getFreshVolley(pageNo);
            }

            @Override
            public void onLoadMore() {
                // The page number is raised before the request, so the next load-more asks for the
                // following page; a failed request steps it back.
                pageNo++;
                getLoadVolley(pageNo);

            }
        });
    }

    @Override
    public void initData() {

        // A missing extra leaves these null; getData turns null into an empty string before the
        // first request, and later refresh and load requests reuse that value.
        confId = getIntent().getStringExtra("CONF_ID");
        entId = getIntent().getStringExtra("ENT_ID");
        goTop.setOnClickListener(new onClickListener());
        search_button.setOnClickListener(new onClickListener());
        // The callbacks register this listener again each time they set a new adapter.
        listView.setOnItemClickListener(new ItemClickListener());

        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // filterData does nothing, so typed text only takes effect when a request sends it
                // as SEARCH_MSG.
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


    }

    /**
     * Requests the given page (refresh passes 1). A non-empty "PRODUCT" list replaces the rows,
     * while an empty one leaves the previous rows on screen. Every path ends in stopRefresh so the
     * pull-down header closes.
     */
    public void getFreshVolley(int pageNo) {
        VolleyUtil volleyUtil = new VolleyUtil(this, handler);
        Map<String, String> params = new HashMap<String, String>();
        params.put("SEARCH_MSG", filter_edit.getText().toString());
        params.put("CONF_ID", confId);
        params.put("ENT_ID", entId);
        params.put("PageNo", pageNo + "");
        // The member id is read from the stored user info on every request.
        params.put("MEMBER_ID", SharedPreferencesManager.Getinstance(this).GetUserInfo().getMEMBER_ID());

        VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {

            @Override
            public void onSuccess(String result) {
                // An empty body counts as failure: load-more is switched off and message 11 shows
                // the fetch-failed toast.
                if (!result.isEmpty()) {
                    System.out.println(result);
                    list = GsonUtil.format(result);
                    for (GsonUtil.Item item : list) {
                        if (item.getName().equals("PRODUCT")) {
                            if (item.getAl().size() > 0) {
                                // The old list object is emptied, then listde is pointed at the
                                // list returned by getAl, and a new adapter and item listener are
                                // bound to it.
                                listde.clear();
                                listde = item.getAl();
                                adapter = new ZpListAdapter(ZpListActivity.this, listde);
                                listView.setAdapter(adapter);
                                listView.setOnItemClickListener(new ItemClickListener());
                            }
                            // A short page means no further pages. For example, 7 rows disable
                            // load-more and 10 rows enable it again.
                            if (item.getAl().size() < 10) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            listView.stopRefresh();
                        }
                    }

                } else {
                    listView.setPullLoadEnable(false);
                    handler.sendEmptyMessage(11);

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    listView.stopRefresh();

                }

            }

            @Override
            public void onFailed(String result) {
                listView.setPullLoadEnable(false);
                handler.sendEmptyMessage(11);

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                listView.stopRefresh();

            }

        };
        volleyUtil.getDataFromServer(Constant.getProductList, params, callback);
    }

    /**
     * Requests one more page and appends it. On an empty body or a failure it sets the field back
     * to the requested page minus one. For example, a failed request for page 3 leaves pageNo at
     * 2, so the next pull-up asks for page 3 again.
     */
    public void getLoadVolley(int pageNo) {
        VolleyUtil volleyUtil = new VolleyUtil(this, handler);
        Map<String, String> params = new HashMap<String, String>();
        params.put("SEARCH_MSG", filter_edit.getText().toString());
        params.put("CONF_ID", confId);
        params.put("ENT_ID", entId);
        params.put("PageNo", pageNo + "");
        params.put("MEMBER_ID", SharedPreferencesManager.Getinstance(this).GetUserInfo().getMEMBER_ID());

        VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {

            @Override
            public void onSuccess(String result) {
                if (!result.isEmpty()) {
                    list = GsonUtil.format(result);
                    for (GsonUtil.Item item : list) {
                        if (item.getName().equals("PRODUCT")) {
                            if (item.getAl().size() > 0) {
                                // Appending keeps the earlier pages, so the adapter rebuilt below
                                // shows every page loaded so far.
                                listde.addAll(item.getAl());
                                adapter = new ZpListAdapter(ZpListActivity.this, listde);
                                listView.setAdapter(adapter);
                                listView.setOnItemClickListener(new ItemClickListener());
                            }
                            // Unlike refresh, a full page does not switch load-more back on here;
                            // it is only ever switched off.
                            if (item.getAl().size() < 10) {
                                listView.setPullLoadEnable(false);
                            }

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            listView.stopLoadMore();
                            // Moves the list to its last row after the page is appended.
                            listView.setSelection(listde.size() - 1);
                        }
                    }

                } else {
                    handler.sendEmptyMessage(11);

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    listView.stopLoadMore();
                    listView.setSelection(listde.size() - 1);
                    // The pageNo parameter shadows the field, so the qualified name is needed to
                    // change the field.
                    ZpListActivity.this.pageNo = pageNo - 1;

                }

            }

            @Override
            public void onFailed(String result) {
                handler.sendEmptyMessage(11);

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                listView.stopLoadMore();
                listView.setSelection(listde.size() - 1);
                ZpListActivity.this.pageNo = pageNo - 1;

            }

        };
        volleyUtil.getDataFromServer(Constant.getProductList, params, callback);
    }

    /**
     * Loads the first page behind a progress dialog, but only when checkInternetConnection passes.
     * Unlike refresh, it replaces listde even when the "PRODUCT" list is empty, so a search with
     * no matches shows an empty list.
     */
    private void getData() {
        if (checkInternetConnection()) {
            progressDialog = CommenMethods.showProgressDialog(ZpListActivity.this);
            VolleyUtil volleyUtil = new VolleyUtil(this, handler);
            Map<String, String> params = new HashMap<String, String>();
            params.put("SEARCH_MSG", filter_edit.getText().toString());
            // The page is fixed at 1 here; the search button resets the pageNo field before
            // calling this.
            params.put("PageNo", "1");
            // Null ids are stored back as empty strings, so the map never holds null and later
            // requests send the same values.
            if (confId == null) {
                confId = "";
            }
            params.put("CONF_ID", confId);
            if (entId == null) {
                entId = "";
            }
            params.put("ENT_ID", entId);
            params.put("MEMBER_ID", SharedPreferencesManager.Getinstance(this).GetUserInfo().getMEMBER_ID());
            VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {

                @Override
                public void onSuccess(String result) {
                    if (!result.isEmpty()) {
                        list = GsonUtil.format(result);
                        for (GsonUtil.Item item : list) {
                            if (item.getName().equals("PRODUCT")) {
                                // Only the response item named "PRODUCT" is used; its list becomes
                                // the backing list of a new adapter.
                                listde = item.getAl();
                                    adapter = new ZpListAdapter(ZpListActivity.this, listde);
                                    listView.setAdapter(adapter);
                                // Load-more is enabled only when the first page is full, meaning
                                // 10 or more rows.
                                if (listde.size() < 10) {
                                    listView.setPullLoadEnable(false);
                                } else {
                                    listView.setPullLoadEnable(true);
                                }

                            }
                        }

                    } else {
                        handler.sendEmptyMessage(11);


                    }
                    // The dialog is closed after both success branches, whether or not the body
                    // was empty.
                    CommenMethods.dismisProgressDialog(progressDialog);
                }

                @Override
                public void onFailed(String result) {
                    handler.sendEmptyMessage(11);
                }

            };
            volleyUtil.getDataFromServer(Constant.getProductList, params, callback);
        } else {
            // With no connection no request is sent and no dialog is shown, only the no-connection
            // toast.
            handler.sendEmptyMessage(10);
        }

    }

    /**
     * 根据名称生成带首字母分类的数据
     */
    private List<Exhibition> filledData(String[] date) {
        // Builds one Exhibition per name. Its sort letter is the upper-cased first letter of the
        // name's pinyin, or "#" when that character is not A–Z: pinyin starting with "z" gives
        // "Z", and pinyin starting with "3" gives "#".
        List<Exhibition> mSortList = new ArrayList<Exhibition>();

        for (int i = 0; i < date.length; i++) {
            Exhibition sortModel = new Exhibition();
            sortModel.setTitle(date[i]);
            // 汉字转换成拼音
            String pinyin = characterParser.getSelling(date[i]);
            // substring(0, 1) needs getSelling to return at least one character; it throws on an
            // empty string.
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }

            mSortList.add(sortModel);
        }
        return mSortList;

    }

    // 输入框变化时调用，目前不做过滤
    private void filterData(String filterStr) {
    }

    /**
     * Opens the detail screen for the tapped row and passes the shared confId with the row's
     * ENTPROD_ID.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent in = new Intent();
            in.putExtra("CONF_ID", confId);
            // 列表带有下拉刷新头部，位置需减一
            in.putExtra("ENTPROD_ID", ((Map<String, String>) listde.get(position - 1)).get("ENTPROD_ID").toString());
            in.setClass(ZpListActivity.this, ZpDetailActivity.class);
            startActivity(in);
        }

    }

    class onClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // One listener class serves both the search button and the go-to-top image, told apart
            // by view id.
            switch (v.getId()) {

                case R.id.search_button:
                    // Resetting to 1 means a load-more after the search asks for page 2.
                    pageNo = 1;
                    getData();
                    break;
                case R.id.goTop:
                    // Position 0 is the top of the list view, so this scrolls back to its first
                    // entry.
                    listView.setSelection(0);
                    break;
            }
        }

    }

    /**
     * This handler is also passed to VolleyUtil. Code 10 means no connection, 11 means fetching
     * failed, and 9 also closes the progress dialog before the same failure toast.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    Toast.makeText(ZpListActivity.this, R.string.internet_not, Toast.LENGTH_LONG).show();
                    break;
                case 11:
                    Toast.makeText(ZpListActivity.this, R.string.internet_get_faile, Toast.LENGTH_LONG).show();
                    break;
                case 9:
                    CommenMethods.dismisProgressDialog(progressDialog);
                    Toast.makeText(ZpListActivity.this, R.string.internet_get_faile, Toast.LENGTH_LONG).show();
                    break;
                // Any other message code is ignored.
                default:
                    break;
            }
        }

    };

}
