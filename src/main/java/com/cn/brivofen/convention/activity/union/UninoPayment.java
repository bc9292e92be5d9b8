/*
 * Pay builds an order description and runs a background task that posts it, with the amount, to
 * the server and decodes the reply. When the reply carries a response code, the tn and order
 * number go to the IOnTnNoGet callback and the payment plugin is launched with that tn. Failures
 * are shown as toasts through mHandler: message 4 when there is no network, and message 9 for an
 * empty reply, an exception or a missing response code. The Context must be an Activity, because
 * it is cast to one.
 */
package com.cn.brivofen.convention.activity.union;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.ticket.bean.UnionPayBeanResult;
import com.cn.brivofen.convention.activity.utils.CommenMethods;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.arnx.jsonic.JSON;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UninoPayment {
    //订单类别
    private int kind = 0;

    private Context mContext;

    /**
     * Sent as orderAmount after string concatenation, so 12.5f is sent as "12.5".
     */
    private float count = 0;

    private String exhibiterOrZpString = "";
    private String attentinOrScan = "";
    
    public static final int NORMAL = 0;
    public static final int REGION = 1;
    public static final int TRADE = 2;
    public String exId;
    private IOnTnNoGet onTnNoGet;
    public static final int ETICKET = 9;

    /**
     * 构造
     *
     * @param kind
     * @param count
     * @param context
     * @param exId
     * @param attentinOrScan
     * @param onTnNoGet
     * @param exhibiterOrZp
     */
    public UninoPayment(int kind, float count, Context context,
            String exId, String attentinOrScan, IOnTnNoGet onTnNoGet, String exhibiterOrZp) {
        this.kind = kind;
        this.count = count;
        mContext = context;
        this.exId = exId;
        this.onTnNoGet = onTnNoGet;
        this.attentinOrScan = attentinOrScan;
    }


    //银联支付
    public void Pay() {
        // doInBackground receives the description as params[0] and the amount as params[1].
        new GetTnString().execute(getOrderDescription(), "" + count);
    }

    //获取订单描述
    private String getOrderDescription() {
        StringBuilder sb = new StringBuilder();
        // For ETICKET the description is the text 购票, then exId, then the current local time in
        // yyyy-MM-dd HH:mm:ss form, with no separators between the three parts.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        switch (kind) {
            case ETICKET:
                sb.append("购票" + exId + sdf.format(new Date()));
                break;
            default:
                break;
        }
        return new String(sb);
    }

    private class GetTnString extends AsyncTask<String, Void, UnionPayBeanResult> {
        @Override
        protected UnionPayBeanResult doInBackground(String... params) {
            String strUrl = Constant.findUnionPayPayment;
            UnionPayBeanResult beanData = null;
            //拼参数
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            try {
                // Only the description is URL-encoded in UTF-8; the amount is sent as it is.
                parameters.add(new BasicNameValuePair("orderDescription", URLEncoder.encode(params[0], "utf-8")));
                parameters.add(new BasicNameValuePair("orderAmount", params[1]));
                // If mContext is not an Activity, this cast throws, and the catch below turns the
                // exception into message 9.
                if (CommenMethods.checkInternetConnection((Activity) mContext)) {
                    String strData = CommenMethods.getStringByURL(strUrl, parameters);
                    if (strData != null && strData.length() > 0) {
                        beanData = JSON.decode(strData, UnionPayBeanResult.class);
                    } else {
                        mHandler.sendEmptyMessage(9);
                    }
                } else {
                    mHandler.sendEmptyMessage(4);
                }
            } catch (Exception e) {
                mHandler.sendEmptyMessage(9);
            }

            return beanData;
        }

        protected void onPostExecute(UnionPayBeanResult result) {
            super.onPostExecute(result);
            // A null result or missing data exits without any further toast, because the
            // background step has already posted one where it failed.
            if (result != null && result.getData() != null) {
                // Only the presence of a response code is checked, not its value.
                if (result.getData().getRespCode() != null) {
                    String serverMode = "00";
                    // The callback runs before startPayByJAR, so the caller already holds the tn
                    // and order number when the payment screen opens.
                    onTnNoGet.OnTnNoGet(result.getData().getTn(), result.getData().getOrderNumber());
                    UPPayAssistEx.startPayByJAR((Activity) mContext, PayActivity.class, null, null, result.getData().getTn(), serverMode);
                } else {
                    mHandler.sendEmptyMessage(9);
                }
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs UninoPayment, so
     * messages sent from doInBackground are handled on that thread.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 4:
                    Toast.makeText(mContext, "请检查网络连接!", Toast.LENGTH_LONG).show();
                    break;
                case 9:
                    Toast.makeText(mContext, "访问服务器异常!", Toast.LENGTH_LONG).show();
                    break;
                case 7:
                    Toast.makeText(mContext, "获取订单号失败!", Toast.LENGTH_LONG).show();
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * 用于写TN号回调的借口类
     */
    public interface IOnTnNoGet {
        void OnTnNoGet(String tn, String orderNumber);
    }

    /**
     * 检测版本
     *
     * @param activity
     * @return boolean   true证明需要更新
     */
    private static boolean checkPluginVersion(Activity activity) {
        // Returns true when the plugin package is missing or its versionCode is below 33; for
        // example, 32 gives true and 33 gives false.
        int minVersion = 33;// 最低支持版本

        String pkgName = "com.unionpay.uppay";
        PackageManager pm = activity.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(pkgName,
                    PackageManager.GET_PERMISSIONS | PackageManager.GET_SIGNATURES);
            if (packageInfo.versionCode < minVersion) {
                return true;
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }
}
