/*
 * Reads the scanned code text from the "scanResult" intent extra and splits it into a two-letter
 * type, an id and an optional CONF_ID value. It then opens the matching detail screen with those
 * values and finishes itself. If the type is not recognized, the activity stays open and shows the
 * raw result inside an error message. The back key asks for confirmation only while the type field
 * equals the scan-award constant.
 */
package com.cn.brivofen.convention.activity.zxing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.brivofen.convention.activity.ExhibitionDetailActivity;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.convention.ExhibitionActActivity;
import com.cn.brivofen.convention.activity.convention.ExhibitorsInfoActivity;
import com.cn.brivofen.convention.activity.convention.ZpDetailActivity;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;

/**
 * @describe：扫描结果二维码信息获取展示界面
 */

public class ScanResultActivity extends BaseActivity {

    private TextView resultview;
    /**
     * Compared with SCANAWARD in onKeyDown; it starts empty, and only the value "scanAward" makes
     * the back key show the confirm dialog.
     */
    private String type = "";


    private static final String SCANAWARD = "scanAward";
    private static final String CONFTYPE = "conf";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, because Android rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.scanresultactivity);
        // initView runs first because initData writes into resultview when it shows the error
        // text.
        initView();
        initData();
    }


    @Override
    public void initView() {
        initTitle("扫描结果", true, false);
        resultview = (TextView) findViewById(R.id.scanresultTextview);
    }


    /***
     * 解析扫描结果: 第一个"="后两位为类型, 其后"="之后为编号, 可选的 CONF_ID 段为展会编号
     */
    @Override
    public void initData() {
        String result = getIntent().getStringExtra("scanResult");
        String stype = "";
        String id_str = "";
        int equalsIndex;
        String expohall_id = "";
        if (result != null && result.length() > 0) {
            equalsIndex = result.indexOf("=");
            // The type is the two characters after the first '=' (fewer when the result ends
            // sooner). With no '=', the first two characters are used.
            stype = result.substring(equalsIndex + 1, Math.min(equalsIndex + 3, result.length()));
            // Everything after the first '='; the position of its own '=' (next line) separates
            // the type letters from the id.
            String sub_str = result.substring(equalsIndex + 1);
            equalsIndex = sub_str.indexOf("=");

            // Example: "x=ZS=123&CONF_ID=45" gives sub_str "ZS=123&CONF_ID=45", '=' at 2 and
            // CONF_ID at 7, so the id is "123" and the CONF_ID value is "45".
            if (sub_str.contains("CONF_ID")) {
                int confid = sub_str.indexOf("CONF_ID");
                // The end index confid - 1 drops the single separator character just before
                // "CONF_ID".
                id_str = sub_str.substring(equalsIndex + 1, confid - 1);
                // Adding 8 skips the seven letters of "CONF_ID" and the character after them, so
                // the value starts past "CONF_ID=".
                expohall_id = sub_str.substring(confid + 8, sub_str.length());
            } else {
                // With no second '=', indexOf gives -1, so the id is the whole of sub_str, type
                // letters included.
                id_str = sub_str.substring(equalsIndex + 1, sub_str.length());
            }


            // A type outside ZS/ZP/ZH/HD starts nothing and shows the error text below.
            if (stype.equals("ZS")) {//展商
                Intent intent = new Intent();
                intent.setClass(this, ExhibitorsInfoActivity.class);
                intent.putExtra("ENT_ID", id_str);
                intent.putExtra("TYPE", "scan");
                // Stays an empty string when the code has no CONF_ID segment.
                intent.putExtra("CONF_ID", expohall_id);
                startActivity(intent);
                finish();
            } else if (stype.equals("ZP")) {//展品
                Intent intent = new Intent();
                intent.setClass(this, ZpDetailActivity.class);
                intent.putExtra("ENTPROD_ID", id_str);
                intent.putExtra("TYPE", "scan");
                intent.putExtra("CONF_ID", expohall_id);
                startActivity(intent);
                finish();
            } else if (stype.equals("ZH")) {//展会
                Intent intent = new Intent();
                intent.setClass(this, ExhibitionDetailActivity.class);
                // For an exhibition the id itself is sent as CONF_ID, and any CONF_ID segment of
                // the code is not passed on.
                intent.putExtra("CONF_ID", id_str);
                intent.putExtra("TYPE", "scan");
                startActivity(intent);
                finish();
            } else if (stype.equals("HD")) {//活动
                Intent intent = new Intent();
                intent.setClass(this, ExhibitionActActivity.class);
                intent.putExtra("ACTIVITY_ID", id_str);
                intent.putExtra("TYPE", "scan");
                intent.putExtra("CONF_ID", expohall_id);
                startActivity(intent);
                finish();
            }


        }
        // Each matched type has already called finish(), so isFinishing() is true and the error
        // text is skipped.
        if (!isFinishing()) {
            // An empty result or an unknown type: the text shows the result between the two strings.
            resultview.setText(getResources().getString(R.string.scan_error_head) + result + "\n" + getResources().getString(R.string.scan_error_exhibition_tail));
        }

    }


    /**
     * Turns message codes into long toasts: 9 and 11 show the same string, 10 and 12 each show
     * their own, and any other code does nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9:
                    Toast.makeText(ScanResultActivity.this,
                            R.string.internet_get_faile, Toast.LENGTH_LONG).show();
                    break;

                case 10:
                    Toast.makeText(ScanResultActivity.this, R.string.internet_not,
                            Toast.LENGTH_LONG).show();
                    break;

                case 11:
                    Toast.makeText(ScanResultActivity.this,
                            R.string.internet_get_faile, Toast.LENGTH_LONG).show();
                    break;

                case 12:
                    Toast.makeText(ScanResultActivity.this, R.string.login_error,
                            Toast.LENGTH_LONG).show();
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * 警告提示框
     */
    public void createDialog(String string) {
        // Shows the given message with a single button that only closes the dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(string);
        dialog.setTitle("提示");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        dialog.create().show();
    }


    /**
     * 领奖未确认时的退出确认框
     */
    public void createDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage("您的领奖状态尚未由工作人员确认,退出之后将无法领取奖品,是否继续?");
        dialog.setTitle("提示");
        dialog.setPositiveButton("继续", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Continuing closes the dialog and ends the activity; the negative button only
                // closes the dialog, so the screen stays.
                finish();
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        dialog.create().show();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // In the scan-award state the back key is reported as handled, so the activity closes only
        // through the dialog's continue button.
        if (keyCode == KeyEvent.KEYCODE_BACK && type.equals(SCANAWARD)) {
            handled = true;
            createDialog();
        } else {
            // Every other key, and back in any other state, goes through the normal activity
            // handling.
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
