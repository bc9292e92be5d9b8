/*
 * Shows a convention's details and its ticket kinds, and sends the user on to the detail screen of
 * the chosen ticket. onCreate sets the layout, then initView binds the views, and initData fills
 * them from the launching Intent's extras and starts one asynchronous request covering two
 * queries. The reply arrives as a Message in handler, which closes the progress dialog and, on
 * success, calls showETicketKinds. That method fills the list from the same AsynGetDatafromServer
 * object and wires up row clicks. The phone icon opens the dialer, and onActivityResult picks the
 * next screen from the result code.
 */
package com.cn.brivofen.convention.activity.ticket.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.ticket.adapter.ETicketKindsAdapter;
import com.cn.brivofen.convention.activity.ticket.bean.ETicketKindsBean;
import com.cn.brivofen.convention.activity.ticket.bean.ETicketPricesBean;
import com.cn.brivofen.convention.activity.ticket.utils.AsynGetDatafromServer;
import com.cn.brivofen.convention.activity.utils.CommenMethods;
import com.cn.brivofen.convention.activity.utils.ScreenManager;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;
import com.cn.brivofen.convention.activity.utils.activity.SysApplication;

import java.util.ArrayList;
import java.util.List;

public class ETicketConventionActivity extends BaseActivity implements View.OnClickListener {
    private String conf_logo;
    private String conf_name;
    private String conf_address;
    private String conf_stdate;
    private String conf_eddate;
    private String conf_remark;
    private String stdate_sale;
    private String eddate_sale;
    private String phone;
    private ImageView img_share;
    private ImageView topImage;
    private TextView tx_event_address;
    private TextView tx_event_date;
    private TextView tx_convension_content;
    private ListView eticketList;
    private ETicketKindsAdapter eticketAdapter;
    private AsynGetDatafromServer asynData;
    private List<ETicketKindsBean> listData = null;
    private ImageView img_phone;
    private String cnf_id;
    private String order_no;
    /**
     * Set to the newest instance each time onCreate runs, so it always points at the latest
     * created screen.
     */
    public static ETicketConventionActivity mInstance;
    private String systemTime;
    /**
     * Device clock minus server clock, computed in showETicketKinds; it stays 0 until a reply
     * carries a SYSTEMDATE value.
     */
    private long timeStamp = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so this call comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eticket_convention);
        mInstance = this;
        // Registers this screen with the application-wide activity collection kept by
        // SysApplication.
        SysApplication.getInstance().addActivity(this);

        // initView must run before initData, because initData writes into the views that initView
        // looks up.
        initView();
        initData();
    }

    @Override
    public void initView() {
        img_share = (ImageView) findViewById(R.id.details_imageview_right);
        img_share.setVisibility(View.GONE);
        topImage = (ImageView) findViewById(R.id.eticket_detail_image_view);
        // The top image's size comes from ScreenManager rather than from the layout file.
        LinearLayout.LayoutParams layoutParams = ScreenManager.GetTopImageLayputParams(this);
        topImage.setLayoutParams(layoutParams);
        tx_event_address = (TextView) findViewById(R.id.ju_ban_address);
        tx_event_date = (TextView) findViewById(R.id.ju_ban_time);
        tx_convension_content = (TextView) findViewById(R.id.convention_content);
        eticketList = (ListView) findViewById(R.id.eticket_kind_list);
        img_phone = (ImageView) findViewById(R.id.img_phone);
        img_phone.setOnClickListener(this);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        conf_logo = intent.getStringExtra("confLogo");
        conf_name = intent.getStringExtra("confName");
        conf_address = intent.getStringExtra("confAddress");
        conf_stdate = intent.getStringExtra("conf_stdate");
        conf_eddate = intent.getStringExtra("conf_eddate");
        conf_remark = intent.getStringExtra("confRemark");
        stdate_sale = intent.getStringExtra("stdate_sale");
        eddate_sale = intent.getStringExtra("eddate_sale");
        phone = intent.getStringExtra("phone");

        // Each extra is applied only when it is present and non-empty; otherwise the view keeps
        // whatever text the layout gives it.
        if (conf_name != null && !"".equals(conf_name)) {
            initTitle(conf_name, true, true);
        }
        // Both dates must be non-empty before the range is shown; the two are joined by a
        // separator character.
        if (conf_stdate != null && !"".equals(conf_stdate)
                && conf_eddate != null && !"".equals(conf_eddate)) {
            tx_event_date.setText(conf_stdate + "至" + conf_eddate);
        }
        if (conf_address != null && !"".equals(conf_address)) {
            tx_event_address.setText(conf_address);
        }
        if (conf_remark != null && !"".equals(conf_remark)) {
            tx_convension_content
                    .setText(conf_remark);
        }
        if (conf_logo != null && !"".equals(conf_logo)) {
            // The logo extra is a path appended to Constant.URLPATH. With no logo, a bundled
            // placeholder drawable is shown instead.
            Glide.with(this).load(Constant.URLPATH + conf_logo)
                    .into(topImage);
        } else {
            topImage.setImageResource(R.drawable.image_bg);
        }

        CommenMethods.getCurrentTime();

        // The conference id is read from shared preferences rather than from the Intent, and it is
        // the only parameter sent to the first query.
        cnf_id = SharedPreferencesManager.Getinstance(this).GetConfId();
        listData = new ArrayList<ETicketKindsBean>();
        asynData = new AsynGetDatafromServer(this, handler);
        // Two query names are sent in one request. The parameter lists below are positional and
        // must keep the same order as this array.
        String table[] = {"电子票_获得票品", "电子票_获得报价"};
        ArrayList<ArrayList<ArrayList<String>>> values = new ArrayList<ArrayList<ArrayList<String>>>();
        ArrayList<ArrayList<String>> values_kinds = new ArrayList<ArrayList<String>>();
        ArrayList<String> val_kinds = new ArrayList<String>();
        val_kinds.add(cnf_id);
        values_kinds.add(val_kinds);
        values.add(values_kinds);
        ArrayList<ArrayList<String>> values_price = new ArrayList<ArrayList<String>>();
        ArrayList<String> val_price = new ArrayList<String>();
        // The second query gets one parameter row with no values, so both queries have exactly one
        // row.
        values_price.add(val_price);
        values.add(values_price);
        // The dialog stays open until handler receives any message, since handler dismisses it
        // before it checks the message code.
        showProgressDialog();
        asynData.executeJsonObject(1, table, values);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_phone:
                // A null or empty phone extra shows a long toast instead of starting the dialer
                // with a bare tel: URI.
                if (phone != null && !phone.equals("")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phone));
                    //开启系统拨号器
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "很遗憾，客服没有留下电话！", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result with no Intent data opens no screen, whatever its result code.
        if ((data != null)) {
            goToETicketMyTicketActivity(resultCode);
        }
    }

    private void goToETicketMyTicketActivity(int resultCode) {
        Intent intent = new Intent();
        // RESULT_CANCELED opens the order list; any other code opens the ticket list.
        if (resultCode == RESULT_CANCELED) {
            intent.setClass(ETicketConventionActivity.this,
                    ETicketMyOrderActivity.class);
            ETicketConventionActivity.this.startActivity(intent);
        } else {
            intent.setClass(ETicketConventionActivity.this,
                    ETicketMyTicketActivity.class);
            ETicketConventionActivity.this.startActivity(intent);
        }
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismisProgressDialog();
            // Code 2 leads to showing the ticket list, code 4 shows the no-network string
            // resource, and code 9 shows a server-error toast. Any other code only closes the
            // dialog.
            if (msg.what == 2) {
                showETicketKinds();
            } else if (msg.what == 4) {
                Toast.makeText(ETicketConventionActivity.this,
                        R.string.internet_not, Toast.LENGTH_LONG).show();
            } else if (msg.what == 9) {
                Toast.makeText(ETicketConventionActivity.this, "访问服务器异常!",
                        Toast.LENGTH_LONG).show();
            }

        }

    };

    private void showETicketKinds() {
        // A reply counts as successful only when the state string equals OK. Any other state shows
        // a server-error toast and leaves the list empty.
        if (asynData.getState().equals("OK")) {
            int length = asynData.getDataSize();
            if (length == 0) {
                Toast.makeText(this, "该活动没有在售票品",
                        Toast.LENGTH_LONG).show();
            } else {
                // The server time is read from the first row only.
                systemTime = asynData.getItem(0, "SYSTEMDATE");
                if (systemTime != null && !"".equals(systemTime)) {
                    // Offset between the device clock and the server time
                    long curTime = CommenMethods.getCurrentStrTime();
                    long sysTime = CommenMethods.getTime(systemTime);
                    // Worked example: curTime 1000 and sysTime 400 give 600, so a positive value
                    // means the device clock is ahead. The value is stored as a string under
                    // TIMESTAMP.
                    timeStamp = curTime - sysTime;
                    SharedPreferencesManager.Getinstance(this).SaveString("TIMESTAMP", timeStamp + "");
                }
                // The adapter gets the whole result object plus the server time instead of
                // listData.
                eticketAdapter = new ETicketKindsAdapter(this, asynData, systemTime);
                eticketList.setAdapter(eticketAdapter);
                // Sizes the ListView from its current children, so it must run after setAdapter.
                CommenMethods.setListViewHeightBasedOnChildren(eticketList);
            }

        } else {
            Toast.makeText(this, "服务器异常", Toast.LENGTH_LONG).show();
        }
        // The click listener is attached whether or not the reply succeeded.
        eticketList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {

                String st_date = asynData.getItem(arg2, "ST_DATE");
                String ed_date = asynData.getItem(arg2, "ED_DATE");
                String curDate = CommenMethods.getCurrentTime();
                // The dates are compared as strings, so the order is only correct when all three
                // use the same fixed-width format. For example, "09:30" sorts before "10:00". A
                // start date later than now shows the not-yet-on-sale dialog. An end date earlier
                // than now shows the second dialog. Only dates inside the range open the detail
                // screen.
                if (curDate.compareTo(st_date) < 0) {
                    CommenMethods.createDialog("该票品尚未开始销售", ETicketConventionActivity.this);

                } else if (curDate.compareTo(ed_date) > 0) {
                    CommenMethods.createDialog("该票品已售完", ETicketConventionActivity.this);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(ETicketConventionActivity.this,
                            ETicketDetailActivity.class);
                    String ticket_sample = asynData.getItem(arg2,
                            "URL_PIC");
                    String ticket_kind = asynData.getItem(arg2,
                            "TYPENAME");
                    String ticket_detail = asynData.getItem(arg2,
                            "REMARK_C");
                    String ticket_sdate = asynData.getItem(arg2,
                            "ST_USEDATE");
                    String ticket_edate = asynData.getItem(arg2,
                            "ED_USEDATE");
                    String ticket_id = asynData.getItem(arg2,
                            "TYPEID");
                    String itembind_cards = asynData.getItem(arg2,
                            "CARD_NAME");
                    String ticket_price = asynData.getItem(arg2,
                            "PRICE");
                    String limit = asynData.getItem(arg2, "maxnum");
                    // The unit price list for the clicked row is built by a helper from the same
                    // result object, using the row position.
                    ArrayList<ETicketPricesBean> priceList = CommenMethods.getTicketUnitPrice(asynData, arg2);
                    ETicketKindsBean ticketKind = new ETicketKindsBean(ticket_sample,
                            ticket_kind, ticket_id, priceList,
                            itembind_cards, ticket_detail, ticket_sdate,
                            ticket_edate, ticket_price);

                    ticketKind.setTicket_kind(asynData.getItem(arg2, "TYPENAME"));
                    // The ticket kind object goes into the Intent as a single extra, next to the
                    // plain string extras the detail screen reads.
                    intent.putExtra("ticket_detailInfo", ticketKind);
                    intent.putExtra("typeID", ticket_id);
                    intent.putExtra("eventname", conf_name);
                    intent.putExtra("confId", cnf_id);
                    intent.putExtra("limit", limit);
                    // When no order number is held, a new one is generated on every click, so each
                    // visit to the detail screen gets a fresh number.
                    if (order_no == null) {
                        String orderNo = CommenMethods.getOutTradeNo();
                        intent.putExtra("order_no", orderNo);
                    } else {
                        intent.putExtra("order_no", order_no);
                    }
                    startActivity(intent);
                }
            }
        });
    }
}
