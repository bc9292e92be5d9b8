/*
 * Shows the logged-in member's followed items in six categories chosen from a segment bar, fetched
 * ten per page from the getMyAttention endpoint. Three loaders build the same request from the
 * search text, page number, member id and category, and all write to the shared listal, adapter
 * and pageNo fields. getData serves the first load, search and category switches behind a progress
 * dialog. getFreshVolley replaces the rows on pull-to-refresh, and getLoadVolley appends the next
 * page. The type field picks both the server category and the detail screen an item click opens.
 */
package com.cn.brivofen.convention.activity.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ab.util.AbDateUtil;
import com.cn.brivofen.convention.activity.ExhibitionDetailActivity;
import com.cn.brivofen.convention.activity.NewsDetailActivity;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.adapter.AttentionRecordListAdapter;
import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.convention.ConfNewsDetailActivity;
import com.cn.brivofen.convention.activity.convention.ExhibitionActActivity;
import com.cn.brivofen.convention.activity.convention.ExhibitorsInfoActivity;
import com.cn.brivofen.convention.activity.convention.ProjectDetailActivity;
import com.cn.brivofen.convention.activity.convention.ZpDetailActivity;
import com.cn.brivofen.convention.activity.utils.CommenMethods;
import com.cn.brivofen.convention.activity.utils.GsonUtil;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;
import com.cn.brivofen.convention.activity.utils.VolleyUtil;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;
import com.cn.brivofen.convention.activity.view.SegmentView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import newui.clearedittext.ClearEditText;
import newui.hzwlistview.xlist.XListView;

public class AttentionRecordActivity extends BaseActivity{

    private ClearEditText filter_edit;
    private ImageView goTop, img_back;
    private XListView listView;
    private Button search_button;
    /**
     * Parsed top-level items of the last response; only the item named MyAttention is read from
     * it.
     */
    private ArrayList<GsonUtil.Item> list;
    /**
     * Rows currently shown. Each first load or refresh replaces this with the server's list,
     * load-more appends to it, and the item click handler indexes into it.
     */
    private List<Object> listal;
    private LinearLayout linearLayout;

    private AttentionRecordListAdapter adapter = null;

    private Dialog progressDialog;

    /**
     * One-based page of the last request. Search, segment change and refresh reset it to 1;
     * load-more increments it before the request and decrements it again if that load fails.
     */
    private int pageNo = 1;
    /**
     * Index of the selected segment, 0 to 5 in the order of the label array. It is sent as
     * AttentionType and switched on when an item is clicked.
     */
    private int type = 0;

    /**
     * Code 10 also stops the refresh header, and 9 and 10 close the progress dialog. The request
     * callbacks send 11, and the handler is also given to each VolleyUtil.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9:
                    CommenMethods.dismisProgressDialog(progressDialog);
                    Toast.makeText(AttentionRecordActivity.this,
                            R.string.internet_get_faile,
                            Toast.LENGTH_LONG).show();
                    break;
                case 10:
                    CommenMethods.dismisProgressDialog(progressDialog);
                    listView.stopRefresh();
                    Toast.makeText(AttentionRecordActivity.this,
                            R.string.internet_not,
                            Toast.LENGTH_LONG).show();
                    break;
                case 11:
                    Toast.makeText(AttentionRecordActivity.this,
                            R.string.internet_get_faile,
                            Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attention_record);

        initView();
        initData();
    }

    @Override
    public void initView() {
        img_back = (ImageView) findViewById(R.id.imageview_back);
        img_back.setOnClickListener(new onClickListener());

        linearLayout = (LinearLayout) findViewById(R.id.layout_segment);
        // A label's position is its type value; for example, tapping the fourth label gives type
        // 3, which requests exhibits and opens ZpDetailActivity on click.
        String[] text = {"新闻", "展会", "展商", "展品", "活动", "项目"};
        SegmentView segmentView = new SegmentView(this, text);
        ViewGroup.LayoutParams layoutParams= new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        segmentView.setLayoutParams(layoutParams);
        linearLayout.addView(segmentView);
        segmentView.setOnSegmentViewClickListener(new SegmentView.onSegmentViewClickListener() {
            @Override
            public void onSegmentViewClick(View v, int position) {
                type = position;
                // The assignment inside the call resets the field to 1 and passes 1, so a category
                // switch always starts from the first page.
                getData(pageNo = 1);
            }
        });

        filter_edit = (ClearEditText) this.findViewById(R.id.filter_edit);
        search_button = (Button) this.findViewById(R.id.search_button);

        goTop = (ImageView) this.findViewById(R.id.goTop);
        listView = (XListView) this.findViewById(R.id.record_list);
        // Both directions start enabled; each response then switches pull-up loading on or off
        // depending on the size of the returned page.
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
                // Increments before the request, so the field already holds the requested page;
                // for example, 1 becomes 2, and a failed load puts it back to 1 so the next pull
                // asks for page 2 again.
                pageNo++;
                getLoadVolley(pageNo);
            }
        });

        search_button.setOnClickListener(new onClickListener());
        goTop.setOnClickListener(new onClickListener());
    }

    @Override
    public void initData() {
        img_back.setOnClickListener(new onClickListener());
        listal = new ArrayList<>();
        // An empty adapter is attached first, so the list has one before the first response
        // arrives.
        adapter = new AttentionRecordListAdapter(AttentionRecordActivity.this, listal, type);
        listView.setAdapter(adapter);

        pageNo = 1;
        getData(pageNo);

    }

    /**
     * The parameter shadows the pageNo field; callers pass the field value after resetting it.
     */
    private void getData(final int pageNo) {
        // The dialog is kept in a field so that both callbacks and handler codes 9 and 10 can
        // dismiss it.
        progressDialog = CommenMethods.showProgressDialog(AttentionRecordActivity.this);

        VolleyUtil volleyUtil = new VolleyUtil(AttentionRecordActivity.this, handler);
        Map<String, String> params = new HashMap<String, String>();
        params.put("SEARCH_MSG", filter_edit.getText().toString());
        params.put("PageNo", pageNo + "");
        params.put("MEMBER_ID", SharedPreferencesManager.Getinstance(AttentionRecordActivity.this).GetUserInfo().getMEMBER_ID());
        params.put("AttentionType", type + "");
        VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {
            @Override
            public void onSuccess(String result) {
                // An empty body is treated like a failure: pull-up loading is switched off and
                // code 11 is shown.
                if (!result.isEmpty()) {
                    list = GsonUtil.format(result);
                    for (GsonUtil.Item item : list) {
                        if (item.getName().equals("MyAttention")) {
                            // The old list object is emptied before the field is pointed at the
                            // server's list, which later load-more calls then append to.
                            listal.clear();
                            listal = item.getAl();
                            if (listal.size() > 0) {
                                adapter = new AttentionRecordListAdapter(AttentionRecordActivity.this, listal, type);
                                listView.setAdapter(adapter);
                                // The item click listener is attached only when rows exist. An
                                // empty result still gets a new empty adapter, so old rows
                                // disappear.
                                listView.setOnItemClickListener(new ItemClickListener());
                            } else {
                                adapter = new AttentionRecordListAdapter(AttentionRecordActivity.this, listal, type);
                                listView.setAdapter(adapter);
                            }
                            // A page of fewer than 10 rows is taken as the last one: 7 rows switch
                            // pull-up loading off, and exactly 10 leave it on.
                            if (listal.size() < 10) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                        }
                    }
                } else {
                    listView.setPullLoadEnable(false);
                    handler.sendEmptyMessage(11);
                }
                CommenMethods.dismisProgressDialog(progressDialog);
            }

            @Override
            public void onFailed(String result) {
                handler.sendEmptyMessage(11);
                listView.setPullLoadEnable(false);
                CommenMethods.dismisProgressDialog(progressDialog);
            }
        };
        volleyUtil.getDataFromServer(Constant.getMyAttention, params, callback);
    }

    /**
     * Same request as getData, but without a progress dialog. Every path ends with stopRefresh so
     * the pull-down header closes.
     */
    public void getFreshVolley(final int pageNo) {
        VolleyUtil volleyUtil = new VolleyUtil(AttentionRecordActivity.this, handler);
        Map<String, String> params = new HashMap<String, String>();
        params.put("SEARCH_MSG", filter_edit.getText().toString());
        params.put("PageNo", pageNo + "");
        params.put("MEMBER_ID", SharedPreferencesManager.Getinstance(AttentionRecordActivity.this).GetUserInfo().getMEMBER_ID());
        params.put("AttentionType", type + "");
        VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {
            @Override
            public void onSuccess(String result) {
                if (!result.isEmpty()) {
                    list = GsonUtil.format(result);
                    for (GsonUtil.Item item : list) {
                        if (item.getName().equals("MyAttention")) {
                            // Rows are replaced only when the server returns some; otherwise the
                            // current list is cleared in place and stays attached to the existing
                            // adapter.
                            if (item.getAl().size() > 0) {
                                listal.clear();
                                listal = item.getAl();  // 内容改变查询内容
                                adapter = new AttentionRecordListAdapter(AttentionRecordActivity.this, listal, type);
                                listView.setAdapter(adapter);
                                listView.setOnItemClickListener(new ItemClickListener());
                            } else {
                                listal.clear();  // 已无关注，清空旧内容
                            }

                            if (item.getAl().size() < 10) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            // Notifies whichever adapter is current, whether newly built above or
                            // the existing one holding the cleared list.
                            adapter.notifyDataSetChanged();
                            listView.stopRefresh();
                        }
                    }
                } else {
                    listView.setPullLoadEnable(false);
                    handler.sendEmptyMessage(11);
                    adapter.notifyDataSetChanged();
                    listView.stopRefresh();
                }
            }

            @Override
            public void onFailed(String result) {
                listView.setPullLoadEnable(false);
                handler.sendEmptyMessage(11);
                adapter.notifyDataSetChanged();
                listView.stopRefresh();
            }
        };
        volleyUtil.getDataFromServer(Constant.getMyAttention, params, callback);
    }

    /**
     * 加载更多
     */
    public void getLoadVolley(final int pageNo) {
        // Load-more request for the page already incremented by onLoadMore. Every path calls
        // stopLoadMore and scrolls to the last row, so the footer closes and the user stays at the
        // end of the list.
        VolleyUtil volleyUtil = new VolleyUtil(AttentionRecordActivity.this, handler);
        Map<String, String> params = new HashMap<String, String>();
        params.put("SEARCH_MSG", filter_edit.getText().toString());
        params.put("PageNo", pageNo + "");
        params.put("MEMBER_ID", SharedPreferencesManager.Getinstance(AttentionRecordActivity.this).GetUserInfo().getMEMBER_ID());
        params.put("AttentionType", type + "");
        VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {
            @Override
            public void onSuccess(String result) {
                if (!result.isEmpty()) {
                    list = GsonUtil.format(result);
                    for (GsonUtil.Item item : list) {
                        if (item.getName().equals("MyAttention")) {
                            if (item.getAl().size() > 0) {//内容改变查询内容
                                // New rows are appended to the existing list, and a fresh adapter
                                // is then built over the whole combined list.
                                listal.addAll(item.getAl());
                                adapter = new AttentionRecordListAdapter(AttentionRecordActivity.this, listal, type);
                                listView.setAdapter(adapter);
                                listView.setOnItemClickListener(new ItemClickListener());
                            }
                            // Only turns loading off; a full page of 10 leaves pull-up loading in
                            // the state set by the earlier response.
                            if (item.getAl().size() < 10) {
                                listView.setPullLoadEnable(false);
                            }

                            adapter.notifyDataSetChanged();
                            listView.stopLoadMore();
                            // Jumps to the last row, because rebuilding the adapter would
                            // otherwise show the list from the top.
                            listView.setSelection(listal.size() - 1);
                        }
                    }
                } else {
                    AttentionRecordActivity.this.pageNo--;  // 下次加载仍请求这一页
                    handler.sendEmptyMessage(11);
                    adapter.notifyDataSetChanged();
                    listView.stopLoadMore();
                    listView.setSelection(listal.size() - 1);
                }
            }

            @Override
            public void onFailed(String result) {
                AttentionRecordActivity.this.pageNo--;  // 下次加载仍请求这一页
                handler.sendEmptyMessage(11);
                adapter.notifyDataSetChanged();
                listView.stopLoadMore();
                listView.setSelection(listal.size() - 1);
            }
        };
        volleyUtil.getDataFromServer(Constant.getMyAttention, params, callback);
    }

    /**
     * Opens the detail screen that matches the current category, passing the row's ID under the
     * extra name that screen reads.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View v, int num, long arg3) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) listal.get(num - 1);
            Intent intent = new Intent();
            switch (type) {
                case 0:
                    Object confId = map.get("CONF_ID");
                    // A news row without a CONF_ID, either missing or empty, opens general news;
                    // otherwise it opens conference news and also passes CONF_ID and a fixed
                    // title.
                    if (confId == null || confId.equals("")) {
                        intent.putExtra("NEWS_ID", map.get("ID").toString());
                        intent.setClass(AttentionRecordActivity.this, NewsDetailActivity.class);
                    } else {
                        intent.putExtra("CONFNEWS_ID", map.get("ID").toString());
                        intent.putExtra("CONF_ID", map.get("CONF_ID").toString());
                        intent.putExtra("title", "展会新闻");
                        intent.setClass(AttentionRecordActivity.this, ConfNewsDetailActivity.class);
                    }

                    break;
                case 1:
                    intent.putExtra("CONF_ID", map.get("ID").toString());
                    intent.setClass(AttentionRecordActivity.this, ExhibitionDetailActivity.class);
                    break;
                case 2:
                    intent.putExtra("ENT_ID", map.get("ID").toString());
                    intent.setClass(AttentionRecordActivity.this, ExhibitorsInfoActivity.class);
                    break;
                case 3:
                    // Exhibits and projects need the row's CONF_ID as well as its ID. For them,
                    // map.get("CONF_ID").toString() assumes the field is present.
                    intent.putExtra("ENTPROD_ID", map.get("ID").toString());
                    intent.putExtra("CONF_ID", map.get("CONF_ID").toString());
                    intent.setClass(AttentionRecordActivity.this, ZpDetailActivity.class);
                    break;
                case 4:
                    intent.putExtra("ACTIVITY_ID", map.get("ID").toString());
                    intent.setClass(AttentionRecordActivity.this, ExhibitionActActivity.class);
                    break;
                case 5:
                    intent.putExtra("CONFITEM_ID", map.get("ID").toString());
                    intent.putExtra("CONF_ID", map.get("CONF_ID").toString());
                    intent.setClass(AttentionRecordActivity.this, ProjectDetailActivity.class);
                    break;
            }
            startActivity(intent);
        }
    }
    /**
     * Shared by the back, search and go-to-top views, and chooses the action by view id.
     */
    private class onClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imageview_back:
                    finish();
                    break;
                case R.id.search_button:
                    // Search restarts at page 1, and getData reads the current filter text into
                    // SEARCH_MSG.
                    getData(pageNo = 1);
                    break;
                case R.id.goTop:
                    listView.setSelection(0);
                    break;
            }
        }

    }
}
