/*
 * Handles the result an activity gets back from the payment screen. All the work happens in the
 * constructor, which acts only when the request and result codes are both 10 and data is present.
 * It reads the pay_result extra and shows a toast, and only on success does it call
 * InsertintoAccount and send message 16 to the given handler.
 */
package com.cn.brivofen.convention.activity.union;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

/**
 * 银联支付回调
 * 这个方法放在activity中需要处理的地方
 *
 */
public class OnActivityResult {
    public OnActivityResult(int requestCode, int resultCode, Intent data,Context context
    ,final Iinsertaccount insertaccount,Handler handler) {
        // Any other request or result code is ignored and no toast is shown.
        if (requestCode == 10) {
            if (resultCode == 10) {
                if (data == null) {
                    return;
                }
                String str = data.getExtras().getString("pay_result");
                String msg = "";
                if (str.equalsIgnoreCase("success")) {
                    msg = "支付成功!";
                    insertaccount.InsertintoAccount();
                    handler.sendEmptyMessage(16);
                } else if (str.equalsIgnoreCase("fail")) {
                    msg = "支付失败!";
                } else if (str.equalsIgnoreCase("cancel")) {
                    msg = "用户取消了支付";
                }

                android.widget.Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        }
    }
    public interface Iinsertaccount{
        void InsertintoAccount();
    }
}
