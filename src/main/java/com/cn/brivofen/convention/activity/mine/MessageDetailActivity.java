/*
 * Shows one record's header (an icon, a name, and either address and industry or a price) above a
 * paged, pull-to-refresh list of its comments, all fetched from Constant.getleaveWord. initData
 * reads the record's ID, TYPE, IDNAME and CONF_ID from the launching intent. getData then loads
 * the header and page 1 of the comments each time the screen resumes. Pull-down reloads page 1
 * through getFreshVolley, and pull-up raises the shared pageNo and appends the next page through
 * getLoadVolley. All three methods share listde, adapter and handler, and handler code 18 reruns
 * getData.
 */
package com.cn.brivofen.convention.activity.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.util.AbDateUtil;
import com.bumptech.glide.Glide;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.adapter.MessageAdapter;
import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.utils.GsonUtil;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;
import com.cn.brivofen.convention.activity.utils.VolleyUtil;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import newui.hzwlistview.xlist.XListView;

public class MessageDetailActivity extends BaseActivity {

    /**
     * Header views, filled from the first map of the "info" item in getData.
     */
    private ImageView img_icon ;
    private TextView  tx_name ;
    private TextView  tx_address ;
    private TextView  tx_price ;

    private EditText  edit_comment ;
    /**
     * Pull-up loading on this list is switched on or off after each response, depending on whether
     * that page held at least 10 comments.
     */
    private XListView listView;

    private MessageAdapter adapter;
    private ArrayList<GsonUtil.Item> list;
    /**
     * The rows behind the current adapter: getData and refresh replace this list, load-more
     * appends to it, and the adapter is rebuilt around it each time.
     */
    private List<Object> listde = new ArrayList<Object>();

    /**
     * Identify the shown record: id and type go into every request, while idName and confId are
     * only passed to the popup.
     */
    private String  confId ;
    private String  id ;
    private String  idName ;
    private String  type ;

    /**
     * The page last asked for: getData and refresh set it to 1, load-more raises it before the
     * request and lowers it again if that request fails or returns an empty body.
     */
    private int pageNo=1;
    /**
     * VolleyUtil is given this handler too, so codes 9, 11 and 12 only show toasts. Code 10 (no
     * network, with no callback) also closes the spinner of a load or refresh. Code 18 reloads the
     * first page through getData().
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9:
                    Toast.makeText(MessageDetailActivity.this, R.string.internet_get_faile, Toast.LENGTH_LONG).show();
                    break;
                case 10:
                    Toast.makeText(MessageDetailActivity.this, R.string.internet_not, Toast.LENGTH_LONG).show();
                    dismisProgressDialog();
                    listView.stopRefresh();
                    break;
                case 11:
                    Toast.makeText(MessageDetailActivity.this, R.string.internet_get_faile, Toast.LENGTH_LONG).show();
                    break;
                case 12:
                    Toast.makeText(MessageDetailActivity.this, R.string.login_error, Toast.LENGTH_LONG).show();
                    break;
                case 18:
                    getData();
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_detail);
        // No request starts until onResume, so id and type are already read when getData builds
        // its parameters.
        initView();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on the first showing after onCreate and again each time the screen returns to the
        // front.
        getData() ;
    }

    @Override
    public void initView() {

        initTitle(getString(R.string.message),true,false);
        img_icon = (ImageView) findViewById(R.id.imageview_icon);
        tx_name = (TextView) findViewById(R.id.tx_zp_name);
        tx_address = (TextView) findViewById(R.id.tx_zp_address);
        tx_price = (TextView) findViewById(R.id.tx_zp_price);
        edit_comment = (EditText) findViewById(R.id.edit_comment);
        edit_comment.setOnClickListener(new ClickListener());

        listView = (XListView) findViewById(R.id.listview);
        // Both pull directions start enabled; the first response may switch pull-up loading off.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);

        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // 实现下拉刷新
                listView.setRefreshTime(AbDateUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
                pageNo = 1;
                getFreshVolley(pageNo);
            }
            @Override
            public void onLoadMore() {
                // 实现加载更多
                pageNo++;
                // pageNo is raised before the call, e.g. from 1 to 2 after the first page; if that
                // request fails it drops back to 1, so the next pull asks for page 2 again.
                getLoadVolley(pageNo);
            }
        });
    }

    @Override
    public void initData() {
        // A missing extra leaves its field null; type is dereferenced when a response is handled,
        // so TYPE must be supplied.
        confId = getIntent().getStringExtra("CONF_ID");
        id = getIntent().getStringExtra("ID");
        idName = getIntent().getStringExtra("IDNAME");
        type = getIntent().getStringExtra("TYPE");

    }

    //获取数据请求
    private void getData() {
        // The spinner opened here is closed by onSuccess or onFailed, or by the handler on code
        // 10.
        showProgressDialog();
        VolleyUtil volleyUtil = new VolleyUtil(this, handler);
        VolleyUtil.VolleyJsonCallback vollcallback = new VolleyUtil.VolleyJsonCallback() {

            @Override
            public void onSuccess(String json) {
                // An empty body is handled like a failure: pull-up is switched off and code 11
                // shows a toast.
                if (!json.isEmpty()) {
                    System.out.println("aaaa"+json);
                    list = GsonUtil.format(json);
                    for (GsonUtil.Item item : list) {
                        if (item.getName().equals("info")) {
                            listde = item.getAl();
                            if (listde.size() > 0) {
                                // Only the first "info" row is read; its ICON value is appended to
                                // Constant.URLPATH to form the image address given to Glide.
                                Map<String ,Object> map = (Map<String, Object>) listde.get(0);

                                Glide.with(MessageDetailActivity.this)
                                        .load(Constant.URLPATH +  map.get("ICON").toString())
                                        .into(img_icon);

                                tx_name.setText(map.get("NAME").toString());

                                // Type "0" shows ADDRESS and INDUSTRY; any other type shows PRICE
                                // with a ￥ prefix and hides the address line, whose layout space
                                // INVISIBLE keeps.
                                if(type.equals("0")){
                                    tx_address.setText(map.get("ADDRESS").toString());
                                    tx_price.setText(map.get("INDUSTRY").toString());

                                }else{
                                    tx_price.setText("￥"+map.get("PRICE").toString());
                                    tx_address.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                        if (item.getName().equals("comment")) {
                            listde = item.getAl();
                            if (listde.size() > 0) {
                                // With no comments the adapter is not replaced, so rows set by an
                                // earlier load stay on screen.
                                adapter = new MessageAdapter(MessageDetailActivity.this, listde);
                                listView.setAdapter(adapter);
                            }
                            // Ten is the threshold: e.g. a page of 10 comments leaves pull-up on,
                            // while a page of 7 switches it off.
                            if (item.getAl().size() < 10) {
                                listView.setPullLoadEnable(false);
                            }else {
                                listView.setPullLoadEnable(true);
                            }
                        }
                    }
                } else {
                    listView.setPullLoadEnable(false);
                    handler.sendEmptyMessage(11);
                }
                // The dialog is closed only after the view is filled, and also when the body is
                // empty or the request fails.
                dismisProgressDialog();
            }
            @Override
            public void onFailed(String jsonString) {
                listView.setPullLoadEnable(false);
                handler.sendEmptyMessage(11);
                dismisProgressDialog();
            }
        };

        Map<String, String> params = new HashMap<String, String>();
        // This always asks for page 1, so the next load-more asks for page 2.
        params.put("PageNo",String.valueOf(pageNo = 1));
        params.put("ID", id);
        params.put("TYPE", type);

        // getData, getFreshVolley and getLoadVolley send the same four parameters, differing only
        // in PageNo.
        params.put("MEMBER_ID", SharedPreferencesManager.Getinstance(this).GetUserInfo().getMEMBER_ID());
        volleyUtil.getDataFromServer(Constant.getleaveWord, params, vollcallback);

    }

    //刷新获取数据请求
    public void getFreshVolley(final int pageNo){
        // Reloads a page of comments for pull-down without touching the header; the pageNo
        // parameter shadows the field, which onRefresh has already set to 1.
        VolleyUtil volleyUtil = new VolleyUtil(this, handler);
        Map<String, String> params= new HashMap<String, String>();
        params.put("PageNo",String.valueOf(pageNo));
        params.put("ID", id);
        params.put("TYPE", type);
        params.put("MEMBER_ID", SharedPreferencesManager.Getinstance(this).GetUserInfo().getMEMBER_ID());

        VolleyUtil.VolleyJsonCallback vollcallback = new VolleyUtil.VolleyJsonCallback() {
            @Override
            public void onSuccess(String json) {
                if(!json.isEmpty()) {

                    list = GsonUtil.format(json);
                    for (GsonUtil.Item item : list) {
                        if (item.getName().equals("comment")) {

                            if (item.getAl().size() > 0) {
                                // Clearing empties the list the old adapter still holds before
                                // listde is pointed at the new page.
                                listde.clear();
                                listde = item.getAl();
                                adapter = new MessageAdapter(MessageDetailActivity.this, listde);
                                listView.setAdapter(adapter);
                            }

                            if (item.getAl().size() < 10){
                                listView.setPullLoadEnable(false);

                            }else{
                                listView.setPullLoadEnable(true);
                            }
                            // 没有留言时尚未创建适配器
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            listView.stopRefresh();
                        }
                    }
                } else {
                    // On an empty body, as on failure, pull-up is switched off, code 11 shows a
                    // toast, and the current rows are redrawn before the indicator stops.
                    listView.setPullLoadEnable(false);
                    handler.sendEmptyMessage(11);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    listView.stopRefresh();
                }
            }

            @Override
            public void onFailed(String jsonString) {
                listView.setPullLoadEnable(false);
                handler.sendEmptyMessage(11);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                listView.stopRefresh();
            }
        };
        volleyUtil.getDataFromServer(Constant.getleaveWord, params, vollcallback);
    }

    //更多获取数据请求
    public void getLoadVolley(final int pageNo){
        // Fetches and appends the next page for pull-up; pageNo here is the field value already
        // raised by onLoadMore.
        VolleyUtil volleyUtil = new VolleyUtil(this, handler);
        Map<String, String> params= new HashMap<String, String>();
        params.put("PageNo",String.valueOf(pageNo));
        params.put("ID", id);
        params.put("TYPE", type);
        params.put("MEMBER_ID", SharedPreferencesManager.Getinstance(this).GetUserInfo().getMEMBER_ID());

        VolleyUtil.VolleyJsonCallback vollcallback = new VolleyUtil.VolleyJsonCallback() {
            @Override
            public void onSuccess(String json) {
                if(!json.isEmpty()) {
                    list = GsonUtil.format(json);
                    for (GsonUtil.Item item : list) {
                        if (item.getName().equals("comment")) {

                            if (item.getAl().size() > 0) {
                                // Appends to the shared list: e.g. 10 rows shown plus a page of 4
                                // gives 14 rows, and the adapter is rebuilt around the longer
                                // list.
                                listde.addAll(item.getAl());
                                adapter = new MessageAdapter(MessageDetailActivity.this, listde);
                                listView.setAdapter(adapter);
                            }

                            // This path only ever switches pull-up off; a later getData or refresh
                            // that returns 10 or more comments switches it back on.
                            if (item.getAl().size() < 10){
                                listView.setPullLoadEnable(false);
                            }

                            adapter.notifyDataSetChanged();
                            listView.stopLoadMore();
                            // Moves the selection to the last row, index 13 in the 14-row example.
                            listView.setSelection(listde.size() - 1);

                        }
                    }
                } else {
                    MessageDetailActivity.this.pageNo--;  // the next load-more asks for this page again
                    handler.sendEmptyMessage(11);
                    adapter.notifyDataSetChanged();
                    listView.stopLoadMore();
                    listView.setSelection(listde.size() - 1);
                }
            }

            @Override
            public void onFailed(String jsonString) {
                MessageDetailActivity.this.pageNo--;  // the next load-more asks for this page again
                handler.sendEmptyMessage(11);
                adapter.notifyDataSetChanged();
                listView.stopLoadMore();
                listView.setSelection(listde.size() - 1);

            }
        };
        volleyUtil.getDataFromServer(Constant.getleaveWord, params, vollcallback);
    }

    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.edit_comment:
                    // The handler passed here is the same one whose code 18 reloads page 1 through
                    // getData.
                    showPopupWindow(type,idName,id,confId,handler,1);
                    break;
                default:
                    break;
            }
        }
    }
}
