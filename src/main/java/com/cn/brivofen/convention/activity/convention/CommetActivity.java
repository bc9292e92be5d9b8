/*
 * Shows the comments for one item, whose ID, name, type, title and time come in as intent extras,
 * in a list with pull-to-refresh and load-more. getData loads page one behind a progress dialog,
 * pull-down refresh reloads a page through getFreshVolley, and pull-up load-more fetches the next
 * page through getLoadVolley. All three post ID and PageNo to the same comment endpoint, read the
 * "comment" item of the parsed reply, and share listde as the adapter's rows; getData also reads
 * the "NUM" item for the count. Problems are reported by posting codes to handler, which shows
 * toasts or reloads page one.
 */
package com.cn.brivofen.convention.activity.convention;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.util.AbDateUtil;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.adapter.CommentListAdapter;
import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.utils.CommenMethods;
import com.cn.brivofen.convention.activity.utils.GsonUtil;
import com.cn.brivofen.convention.activity.utils.GsonUtil.Item;
import com.cn.brivofen.convention.activity.utils.VolleyUtil;
import com.cn.brivofen.convention.activity.utils.VolleyUtil.VolleyJsonCallback;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import newui.hzwlistview.xlist.XListView;
import newui.hzwlistview.xlist.XListView.IXListViewListener;

/**
 * 评论
 */
public class CommetActivity extends BaseActivity {

    private XListView listView;
    private CommentListAdapter adapter;

    /**
     * Items parsed from the latest reply of any loader; each successful non-empty response
     * overwrites it.
     */
    private ArrayList<Item> list;
    /**
     * Rows backing the current adapter, shared by every loader: getData and refresh point it at
     * the new page's list, load-more appends to it. It starts as an empty list, so load-more can
     * append before any rows have been shown.
     */
    private List<Object> listde = new ArrayList<Object>();

    private TextView tx_title,tx_count,tx_time,tx_record;
    private EditText edit_comment;

    /**
     * Values from the intent extras, plus num, the comment count from the last "NUM" item; num
     * stays null until such an item has been read.
     */
    private String id, idName, type, title, title_time, num;

    private ImageView img_title_goback;
    private TextView tx_goback;

    /**
     * This is a 1-based page number. Refresh and a reload of page one reset it to 1, and load-more
     * increments it before the request goes out and steps it back when the request fails, so the
     * next load-more asks for the same page again.
     */
    private int pageNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_detail);
        // initView must run before initData, because initData writes the title into views that
        // initView looks up and getData then fills listView.
        initView();
        initData();
    }

    @Override
    public void initView() {
        initTitle(getString(R.string.comment),true,true);
        listView = (XListView) findViewById(R.id.comment_list);
        // Load-more starts enabled; the loaders turn it off when a page comes back with fewer than
        // 10 rows.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new IXListViewListener() {
            @Override
            public void onRefresh() {
                // The refresh header shows the time of this pull, formatted as year-month-day
                // hours:minutes:seconds.
                listView.setRefreshTime(AbDateUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
                pageNo = 1;
                getFreshVolley(pageNo);
            }

            @Override
            public void onLoadMore() {
                pageNo++;
                getLoadVolley(pageNo);
            }
        });

        img_title_goback = (ImageView) findViewById(R.id.details_imageview_gohome);
        img_title_goback.setOnClickListener(new onClickListener());

        tx_goback = (TextView) findViewById(R.id.goback);
        tx_goback.setOnClickListener(new onClickListener());

        edit_comment = (EditText) findViewById(R.id.edit_comment);
        // A tap on the comment box opens the popup through showPopupWindow.
        edit_comment.setOnClickListener(new onClickListener());

        tx_title = (TextView) findViewById(R.id.comment_title);
        tx_time = (TextView) findViewById(R.id.comment_date);
        tx_count = (TextView) findViewById(R.id.comment_num);
        tx_record = (TextView) findViewById(R.id.comment_record);
    }

    @Override
    public void initData() {
        // All five extras are read as strings; id is also the ID parameter of every comment
        // request.
        id = getIntent().getStringExtra("ID");
        idName = getIntent().getStringExtra("IDNAME");
        type = getIntent().getStringExtra("TYPE");
        title = getIntent().getStringExtra("TITLE");
        title_time = getIntent().getStringExtra("TITLETIME");
        tx_title.setText(title);
        tx_time.setText(title_time);
        getData();
    }

    /**
     * Always asks for page 1, whatever pageNo holds, and only when checkInternetConnection passes;
     * otherwise code 10 is posted for the no-network toast.
     */
    private void getData() {
        if (checkInternetConnection()){
            progressDialog = CommenMethods.showProgressDialog(CommetActivity.this);
            VolleyUtil volleyUtil = new VolleyUtil(CommetActivity.this, handler);
            Map<String, String> params = new HashMap<String, String>();
            params.put("PageNo", "1");
            params.put("ID", id);
            VolleyJsonCallback callback = new VolleyJsonCallback() {
                @Override
                public void onSuccess(String result) {
                    // An empty reply body counts as a failure and posts code 11.
                    if (!result.isEmpty()) {
                        list = GsonUtil.format(result);
                        for(Item item:list){
                            // A "comment" item with rows gets a new adapter; one with no rows
                            // leaves the previous adapter and rows on screen.
                            if (item.getName().equals("comment")){
                                listde = item.getAl();
                                if(listde.size()>0){
                                    adapter=new CommentListAdapter(CommetActivity.this,listde);
                                    listView.setAdapter(adapter);
                                    // A full page is 10 rows. Fewer, for example 7, means there is
                                    // no next page, so load-more is turned off.
                                    if(listde.size()<10){
                                        listView.setPullLoadEnable(false);
                                    }else{
                                        listView.setPullLoadEnable(true);
                                    }
                                }
                            }
                            if (item.getName().equals("NUM")){
                                // The count is the first row's NUM value. It is shown as number
                                // plus the comment label and also formatted into the
                                // comment_record text.
                                num = item.getAl().get(0).get("NUM").toString();
                                 tx_count.setText(num + getString(R.string.comment));
                                String record = String.format(getString(R.string.comment_record),num);
                                tx_record.setText(record);
                            }
                        }
                    }else {
                        handler.sendEmptyMessage(11);
                    }
                    CommenMethods.dismisProgressDialog(progressDialog);
                }

                @Override
                public void onFailed(String result) {
                    handler.sendEmptyMessage(11);
                }
            };
            volleyUtil.getDataFromServer(Constant.getComment, params, callback);
        }else
            handler.sendEmptyMessage(10);
    }
    /**
     * Called by onRefresh with page 1. When the page has rows it replaces listde and the adapter;
     * when it is empty the old rows stay but load-more is turned off.
     */
    public void getFreshVolley(int pageNo) {
        VolleyUtil volleyUtil = new VolleyUtil(CommetActivity.this, handler);
        Map<String, String> params = new HashMap<String, String>();
        params.put("PageNo", pageNo + "");
        params.put("ID", id);
        VolleyJsonCallback callback = new VolleyJsonCallback() {
            @Override
            public void onSuccess(String result) {
                if (!result.isEmpty()) {
                    list = GsonUtil.format(result);
                    for(Item item:list) {
                        if (item.getName().equals("comment")) {
                            if(item.getAl().size()>0){
                                // The old list is emptied before the field moves to the new page's
                                // list, which then backs the new adapter.
                                listde.clear();
                                listde = item.getAl();
                                adapter=new CommentListAdapter(CommetActivity.this,listde);
                                listView.setAdapter(adapter);
                            }
                            // Unlike load-more, refresh turns load-more back on when a full page
                            // of 10 rows arrives.
                            if(item.getAl().size()<10){
                                listView.setPullLoadEnable(false);
                            }else{
                                listView.setPullLoadEnable(true);
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            // Closes the pull-down header; on success this happens inside the
                            // "comment" branch.
                            listView.stopRefresh();
                        }
                    }
                } else{
                    // An empty reply and a failed request are handled the same way: load-more off,
                    // failure toast, header closed. pageNo is left at 1.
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
        volleyUtil.getDataFromServer(Constant.getComment, params, callback);
    }


    /**
     * Appends the rows of the "comment" item to listde and rebuilds the adapter over the grown list.
     */
    public void getLoadVolley(int pageNo) {
        VolleyUtil volleyUtil = new VolleyUtil(CommetActivity.this, handler);
        Map<String, String> params = new HashMap<String, String>();
        params.put("PageNo", pageNo + "");
        params.put("ID", id);
        VolleyJsonCallback callback = new VolleyJsonCallback() {
            @Override
            public void onSuccess(String result) {
                if (!result.isEmpty()) {
                    list = GsonUtil.format(result);
                    for (Item item : list) {
                        if (item.getName().equals("comment")) {
                            // Rows of a non-empty page go after the existing ones; an empty page
                            // adds nothing.
                            if(item.getAl().size()>0) {
                                listde.addAll(item.getAl());
                                adapter = new CommentListAdapter(CommetActivity.this, listde);
                                listView.setAdapter(adapter);
                            }
                            // A short page, for example 4 rows, marks the end and turns load-more
                            // off; a full page leaves the setting as it was.
                            if(item.getAl().size()<10){
                                listView.setPullLoadEnable(false);
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            listView.stopLoadMore();
                            // Scrolls to the last row of the grown list.
                            listView.setSelection(listde.size()-1);
                        }
                    }
                } else {
                    // CommetActivity.this is needed because the pageNo parameter shadows the
                    // field; the field is what the next load-more increments.
                    CommetActivity.this.pageNo--;
                    handler.sendEmptyMessage(11);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    listView.stopLoadMore();
                    listView.setSelection(listde.size()-1);
                }
            }
            @Override
            public void onFailed(String result) {
                CommetActivity.this.pageNo--;
                handler.sendEmptyMessage(11);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                listView.stopLoadMore();
                listView.setSelection(listde.size()-1);
            }
        };
        volleyUtil.getDataFromServer(Constant.getComment, params, callback);
    }

    /**
     * Both back controls finish with RESULT_OK and return num under the extra "NUM", so the
     * activity that started this one receives the current comment count, or null if none was read.
     */
    private class onClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.details_imageview_gohome:
                    Intent home = new Intent();
                    home.putExtra("NUM",num);
                    setResult(Activity.RESULT_OK,home);
                    finish();
                    break;
                case R.id.goback:
                    Intent back = new Intent();
                    back.putExtra("NUM",num);
                    setResult(Activity.RESULT_OK,back);
                    finish();
                    break;
                case R.id.edit_comment:
                    // Passes type, idName, id, an empty string, this handler and 0 to
                    // showPopupWindow.
                    showPopupWindow(type,idName,id,"",handler,0);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles status codes from this class and from anything it is handed to, namely VolleyUtil
     * and showPopupWindow. Code 9 closes the progress dialog and shows the failure toast, 10 shows
     * the no-network toast, 11 the failure toast, and 16 resets pageNo to 1 and reloads through
     * getData.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9:
                    CommenMethods.dismisProgressDialog(progressDialog);
                    Toast.makeText(CommetActivity.this,
                            R.string.internet_get_faile, Toast.LENGTH_LONG).show();
                    break;
                case 10:
                    Toast.makeText(CommetActivity.this,
                            R.string.internet_not, Toast.LENGTH_LONG).show();
                    break;
                case 11:
                    Toast.makeText(CommetActivity.this,
                            R.string.internet_get_faile, Toast.LENGTH_LONG).show();
                    break;
                case 16:
                    pageNo = 1;
                    getData();
                    break;
            }
        }
    };
}
