/*
 * Loads the details of one conference, chosen by the CONF_ID extra, and shows them. getData posts
 * CONF_ID to the detail endpoint and walks the parsed items. The first row of "ConfDetialMsg"
 * fills the name, dates, scale, booth count, website and industry, and starts a WebView page built
 * from URLPATH and FILEURL. All rows of "ConfDetialHALLMsg" are joined into one hall name line and
 * one address line. A progress bar follows the WebView's loading, and error codes reach handler
 * for toasts.
 */
package com.cn.brivofen.convention.activity.convention;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.brivofen.convention.activity.R;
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
import java.util.Objects;

public class ConfDetailActivity extends BaseActivity {

    private TextView tx_conf_name, tx_conf_date, tx_hall_name, tx_hall_address, tx_conf_scale, tx_conf_industry, tx_conf_website, tx_space_count;
    private WebView webView;
    private ProgressBar myProgressBar;

    /**
     * Conference id from the CONF_ID extra; it is the only parameter of the detail request.
     */
    private String confId;
    private ArrayList<Item> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confdetail_layout);
        initView();
        initData();
    }

    @Override
    public void initView() {
        initTitle(getString(R.string.confdetail),true,false);
        tx_conf_name = (TextView) findViewById(R.id.conf_name);
        tx_conf_date = (TextView) findViewById(R.id.confdetail_date);
        tx_hall_name = (TextView) findViewById(R.id.confdetail_hall_name);
        tx_hall_address = (TextView) findViewById(R.id.confdetail_hall_address);
        tx_conf_industry = (TextView) findViewById(R.id.confdetail_industry);
        tx_conf_scale = (TextView) findViewById(R.id.confdetail_scale);
        tx_space_count = (TextView) findViewById(R.id.confdetail_booth_number);
        tx_conf_website = (TextView) findViewById(R.id.confdetail_website);
        webView = (WebView) findViewById(R.id.webview);
        // The progress bar is driven by the WebChromeClient set up in initData.
        myProgressBar = (ProgressBar) findViewById(R.id.myProgressBar);
    }

    @Override
    public void initData() {
        confId = getIntent().getStringExtra("CONF_ID");
        getData();
        // Links clicked in the page load in this same WebView; returning true tells the WebView
        // that the URL was handled here.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden. Below that it is made visible again if hidden and set
                // to the current percentage, so each new page load brings it back.
                if (newProgress == 100) {
                    myProgressBar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == myProgressBar.getVisibility()) {
                        myProgressBar.setVisibility(View.VISIBLE);
                    }
                    myProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    private void getData() {
        // With no connection no request is made.
        if (checkInternetConnection()){
            progressDialog = CommenMethods.showProgressDialog(ConfDetailActivity.this);
            VolleyUtil volleyUtil = new VolleyUtil(ConfDetailActivity.this, handler);
            Map<String, String> params = new HashMap<String, String>();
            params.put("CONF_ID", confId);
            VolleyJsonCallback callback = new VolleyJsonCallback() {
                @Override
                public void onSuccess(String result) {
                    if (!result.isEmpty()) {
                        list = GsonUtil.format(result);
                        for(Item item:list){
                            if (item.getName().equals("ConfDetialMsg")){
                                List<Object> listMsg = item.getAl();
                                if(listMsg.size()>0){
                                    // Only the first row of "ConfDetialMsg" is used. A field that
                                    // may be absent from the row is shown as empty.
                                    Map<String, Object> map = (Map<String, Object>) listMsg.get(0);
                                    tx_conf_name.setText(map.get("CONF_NAME").toString());
                                    // The date line is the start date, the joiner_to text, then
                                    // the end date.
                                    tx_conf_date.setText(map.get("CONF_SDATE").toString()+getString(R.string.joiner_to)+map.get("CONF_EDATE").toString());
                                    tx_conf_scale.setText(Objects.toString(map.get("CONF_SCALE"), ""));
                                    tx_space_count.setText(Objects.toString(map.get("SPACECOUNT"), ""));
                                    tx_conf_website.setText(Objects.toString(map.get("CONF_URL"), ""));
                                    tx_conf_industry.setText(Objects.toString(map.get("CONF_INDUSTRY"), ""));
                                    // The page address is Constant.URLPATH followed by FILEURL;
                                    // without FILEURL the bare URLPATH is loaded.
                                    webView.loadUrl(Constant.URLPATH+Objects.toString(map.get("FILEURL"), ""));
                                }
                            }
                            // Declared inside the loop, so the joined strings start empty for
                            // every item.
                            String hall_name = "";
                            String hall_address = "";
                            // Halls from every row are joined with " , ". A row whose name isEmpty
                            // judges empty is skipped together with its address, while an empty
                            // address of a named hall still adds a separator.
                            if (item.getName().equals("ConfDetialHALLMsg")){
                                List<Object> list = item.getAl();
                                if(list.size()>0){
                                    for(int i=0;i<list.size();i++){
                                        Map<String, Object> map = (Map<String, Object>) list.get(i);
                                        String name = Objects.toString(map.get("EXBHALL_NAME"), "");
                                        String address = Objects.toString(map.get("ADDRESS"), "");
                                        if(!isEmpty(name)){
                                            hall_name = hall_name + name + " , ";
                                            hall_address = hall_address+address + " , ";
                                        }
                                    }
                                    // For example, halls A and B build "A , B , ", and cutting the
                                    // last 3 characters leaves "A , B". If no hall had a name, the
                                    // two views keep their previous text.
                                    if(!isEmpty(hall_name)){
                                        // strip the trailing " , " separator
                                        tx_hall_name.setText(hall_name.substring(0,hall_name.length()-3));
                                        tx_hall_address.setText(hall_address.substring(0,hall_address.length()-3));
                                    }
                                }
                            }
                        }
                    }else {
                        // An empty reply posts code 11; the dialog is still dismissed below.
                        handler.sendEmptyMessage(11);
                    }
                    CommenMethods.dismisProgressDialog(progressDialog);
                }

                @Override
                public void onFailed(String result) {
                    // A failed request shows the failure toast and closes the dialog, leaving
                    // every view as it was.
                    handler.sendEmptyMessage(11);
                    CommenMethods.dismisProgressDialog(progressDialog);
                }
            };
            volleyUtil.getDataFromServer(Constant.getConfDetialMsg, params, callback);
        }
    }

    /**
     * Receives codes from VolleyUtil and from getData: 9 closes the progress dialog and shows the
     * failure toast, 10 shows the no-network toast, and 11 shows the failure toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9:
                    CommenMethods.dismisProgressDialog(progressDialog);
                    Toast.makeText(ConfDetailActivity.this,
                            R.string.internet_get_faile, Toast.LENGTH_LONG).show();
                    break;
                case 10:
                    Toast.makeText(ConfDetailActivity.this,
                            R.string.internet_not, Toast.LENGTH_LONG).show();
                    break;
                case 11:
                    Toast.makeText(ConfDetailActivity.this,
                            R.string.internet_get_faile, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
}
