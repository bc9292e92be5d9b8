/*
 * Shows the detail screen for one product. It reads ENTPROD_ID, TYPE and CONF_ID from the
 * launching intent and fills the carousel with three placeholder images. It then asks the server
 * for the product and replaces the texts, the attention icon and the carousel with the reply, and
 * loads the description page into the WebView. Clicks start an attention request, a comment popup,
 * the message screen, or the comment list, which is started for a result. One Handler, passed to
 * VolleyUtil and to the BaseActivity helpers, turns message codes into toasts and UI updates,
 * while isAttention is shared between the click listener and the response.
 */
package com.cn.brivofen.convention.activity.convention;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.util.AbSharedUtil;
import com.bumptech.glide.Glide;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.mine.MessageDetailActivity;
import com.cn.brivofen.convention.activity.utils.GsonUtil;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;
import com.cn.brivofen.convention.activity.utils.VolleyUtil;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import newui.tagviewoager.TagViewPager;

public class ZpDetailActivity extends BaseActivity {


	private TextView name;
	private TextView time;
	private TextView price;
	private TextView address;
	private TextView comment;
	private TextView tx_commet_num;
    private EditText edit_commet;
    private ImageView img_message;
    private ImageView img_attention;

	private TagViewPager viewPager;
	/**
	 * Carousel entries, each a map holding "PROD_LOGO". The getView callbacks index it by page
	 * position, so it must hold at least as many entries as the count given to setAdapter.
	 */
	private List<Object> imgList=new ArrayList<Object>();
	private LinearLayout webly;
	private String id;
	private String type;
    /**
     * initData overwrites this with the CONF_ID extra, which is null when the intent lacks that
     * extra.
     */
    private  String confid="";
	private WebView mWebView = null;
	private boolean isopen = false;
	/**
	 * Set true when the server row has a non-empty MEMBER_ID or the handler gets code 15. Once
	 * true, tapping the attention icon only shows a toast.
	 */
	private boolean isAttention=false;
	/**
	 * prod_name and prod_time are passed to the comment list. They stay null if it is opened
	 * before the response arrives.
	 */
	private String prod_name;
	private String prod_time;
	private String prod_price;
	private ArrayList<GsonUtil.Item> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zp_detail);
		// initView must run first because initData and getDate both use the views it looks up.
		initView();
		initData();
		getDate();
	}


	/**
	 * Posts ENTPROD_ID, TYPE, MEMBER_ID and CONF_ID to Constant.getZpContent and fills the screen
	 * from the first row of the first parsed item.
	 */
	private  void  getDate(){
		showProgressDialog();
		VolleyUtil util=new VolleyUtil(ZpDetailActivity.this,handler);
		VolleyUtil.VolleyJsonCallback callback=new VolleyUtil.VolleyJsonCallback() {
			@Override
			public void onSuccess(String result) {
				// An empty reply is reported through the handler as code 11, which shows the
				// fetch-failed toast.
				if (!result.isEmpty()){
					list = GsonUtil.format(result);
					GsonUtil.Item item=list.get(0);
					List<Object> productRows=item.getAl();
                     if (productRows.size()>0){
						 name.setText(((Map)productRows.get(0)).get("PROD_NAME").toString());
						 prod_name=((Map)productRows.get(0)).get("PROD_NAME").toString();
						 prod_time=((Map)productRows.get(0)).get("RECTIME").toString();
						 // The price is prefixed with the fullwidth yen sign, so PROD_PRICE "120"
						 // becomes "￥ 120".
						 prod_price="\uffe5 "+((Map)productRows.get(0)).get("PROD_PRICE").toString();
						 time.setText(getString(R.string.upload_date)+((Map)productRows.get(0)).get("RECTIME").toString());
						 price.setText("\uffe5 "+((Map)productRows.get(0)).get("PROD_PRICE").toString());

						 // An empty APPRAISECOUNT is shown as 0, while "5" shows "5" followed by
						 // the comment string.
						 if (((Map)productRows.get(0)).get("APPRAISECOUNT").toString().equals("")) {
							 comment.setText("0"+getString(R.string.comment));
                            tx_commet_num.setText("0");
						 }else{
							 comment.setText(((Map)productRows.get(0)).get("APPRAISECOUNT").toString()+getString(R.string.comment));
							 tx_commet_num.setText(((Map)productRows.get(0)).get("APPRAISECOUNT").toString());
						 }

						 // A non-empty MEMBER_ID in the row means the current member already
						 // follows this product.
						 if (((Map)productRows.get(0)).get("MEMBER_ID").toString().equals("")){
							 img_attention.setImageResource(R.drawable.icon_focus_big);
						 }else{
							 isAttention=true;
							 img_attention.setImageResource(R.drawable.icon_focus_big_active);
						 }

						 // Clearing drops the three placeholder pages from initData, so the
						 // carousel ends with one page showing the product logo.
						 imgList.clear();
						 Map<String,Object> m=new HashMap<>();
						 m.put("PROD_LOGO",((Map)productRows.get(0)).get("PROD_LOGO").toString());
						 imgList.add(m);
						 viewPager.setVisibility(View.VISIBLE);
						 viewPager.setOnGetView(new TagViewPager.OnGetView() {
							 @Override
							 public View getView(ViewGroup container, int position) {
								 ImageView iv = new ImageView(ZpDetailActivity.this);
								 RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
										 ViewGroup.LayoutParams.MATCH_PARENT,
										 ViewGroup.LayoutParams.WRAP_CONTENT);
								 iv.setLayoutParams(params);
								 iv.setScaleType(ImageView.ScaleType.FIT_XY);
								 // The logo path comes back relative and is prefixed with
								 // Constant.URLPATH.
								 Glide.with(ZpDetailActivity.this).load(Constant.URLPATH+((Map)imgList.get(position)).get("PROD_LOGO").toString()).into(iv);
								 container.addView(iv);
								 return iv;
							 }
						 });
						 viewPager.setAdapter(imgList.size());


						 // The WebViewClient is set after loadUrl, so it governs navigations made
						 // from the loaded page.
						 if (!((Map)productRows.get(0)).get("PRODDESC_ID").toString().equals("")){
							 mWebView.loadUrl(Constant.URLPATH+((Map)productRows.get(0)).get("PRODDESC_ID").toString());
							 initWebView();
						 }

					 }
				}else{
					handler.sendEmptyMessage(11);
				}
				// On failure the progress dialog is closed by the handler instead, because
				// handleMessage dismisses it first for every code.
				dismisProgressDialog();

			}

			@Override
			public void onFailed(String result) {
				handler.sendEmptyMessage(11);

			}

		};
		Map<String,String> params=new HashMap<String,String>();
		params.put("ENTPROD_ID",id);
		// A missing TYPE extra is sent as an empty string rather than null.
		if (type==null){
			type="";
		}
		params.put("TYPE",type);
		params.put("MEMBER_ID",SharedPreferencesManager.Getinstance(this).GetUserInfo().getMEMBER_ID());
		params.put("CONF_ID",confid);
		util.getDataFromServer(Constant.getZpContent, params,callback);


	}

	private void initWebView() {
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the URL here keeps followed links inside this
				// WebView.
				view.loadUrl(url);
				return true;
			}
		});

	}

	@Override
	public void initView() {
		initTitle(getString(R.string.zpdetail), true,false);
		name=(TextView)findViewById(R.id.newsdetail_title);
		time=(TextView)findViewById(R.id.newsdetail_date);
		price=(TextView)findViewById(R.id.zp_price);
		address=(TextView)findViewById(R.id.zp_producer);
		comment=(TextView)findViewById(R.id.zpdetail_comments);
		img_attention=(ImageView)findViewById(R.id.zpdetail_attention);
		// Each clickable view gets its own listener instance. All of them dispatch on the view id.
		img_attention.setOnClickListener(new onClickListener());
		viewPager=(TagViewPager) findViewById(R.id.mTagViewPager);
		mWebView = (WebView) findViewById(R.id.webView);
		webly=(LinearLayout)findViewById(R.id.webly);
		edit_commet=(EditText)findViewById(R.id.edit_comment);
		edit_commet.setOnClickListener(new onClickListener());
		tx_commet_num=(TextView)findViewById(R.id.text_comment_num);
		tx_commet_num.setOnClickListener(new onClickListener());
		img_message=(ImageView)findViewById(R.id.img_message);
		img_message.setOnClickListener(new onClickListener());

	}

	@Override
	public void initData() {
		id=getIntent().getStringExtra("ENTPROD_ID");
		type=getIntent().getStringExtra("TYPE");
		confid=getIntent().getStringExtra("CONF_ID");
		initTagViewPager();
		Map<String,Object> m=new HashMap<>();
		// Placeholder pages share one map and show until the response replaces them. Unlike the
		// later getView, this one sets no layout params and adds no URL prefix.
		m.put("PROD_LOGO","http://www.sample-host.example:80/userFiles/system/news/image/201412011255376019265.jpg");
		imgList.add(m);
		imgList.add(m);
		imgList.add(m);
		viewPager.setVisibility(View.VISIBLE);
		viewPager.setOnGetView(new TagViewPager.OnGetView() {
			@Override
			public View getView(ViewGroup container, int position) {
				ImageView iv = new ImageView(ZpDetailActivity.this);
				Glide.with(ZpDetailActivity.this).load(((Map)imgList.get(position)).get("PROD_LOGO").toString()).into(iv);
				container.addView(iv);
				return iv;
			}
		});
		viewPager.setAdapter(imgList.size());


	}
	/**
	 *  图片列表
	 */
	private void initTagViewPager() {
		viewPager.init(R.drawable.tagvewpager_point01, R.drawable.tagvewpager_point02, 14, 5, 2, 20);
		// The carousel advances on its own every 5000 ms.
		viewPager.setAutoNext(true, 5000);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager
				.getLayoutParams();
		// 图片的宽是屏幕的宽
		params.width = AbSharedUtil.getInt(this, "screen_width");
		// 宽高比例为2.65
		params.height = (int) (params.width / 2.65);
		// For a stored screen width of 1080, the height is 1080 / 2.65 = 407.5, which the int cast
		// truncates to 407.
		viewPager.setLayoutParams(params);
	}


	// 回调方法，从第二个页面回来的时候会执行这个方法
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);//调用父类的方法

		// The result code is ignored. Any returned data updates both comment labels with its NUM
		// extra.
		if (data!=null) {
			String num=data.getStringExtra("NUM");
			comment.setText(num + getString(R.string.comment));
			tx_commet_num.setText(num);
		}

	}


	private class  onClickListener  implements  View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.zpdetail_attention:
				if (isAttention){
					Toast.makeText(ZpDetailActivity.this,R.string.attentioned,Toast.LENGTH_SHORT).show();
				}else{
					// Arguments are type "1", the id key name ENTPROD_ID, the product id and the
					// conference id. A success reaches this screen as handler code 15.
					goToAttention(handler,"1","ENTPROD_ID",id,confid);
				}

				break;
			case R.id.edit_comment:
				// The handler is passed along so the popup's outcome can come back as a handler
				// message.
				showPopupWindow("1","ENTPROD_ID",id,confid,handler,0);
				break;
			case R.id.img_message:
				Intent intent2=new Intent();
				intent2.setClass(ZpDetailActivity.this,MessageDetailActivity.class);
				intent2.putExtra("ID",id);
				intent2.putExtra("TYPE","1");
				intent2.putExtra("IDNAME","ENTPROD_ID");
				intent2.putExtra("CONF_ID",confid);
				startActivity(intent2);
				break;
			case R.id.text_comment_num:
				Intent intent1=new Intent();
				intent1.setClass(ZpDetailActivity.this,CommetActivity.class);
				intent1.putExtra("ID",id);
				intent1.putExtra("IDNAME","ENTPROD_ID");
				intent1.putExtra("TYPE","1");
				intent1.putExtra("TITLE",prod_name);
				intent1.putExtra("TITLETIME",prod_time);
				// Request code 0. The new count comes back through onActivityResult.
				startActivityForResult(intent1,0);
				break;
			}
		}
	}

	/**
	 * Bound to the looper of the thread that constructs the activity, so its messages run on the
	 * UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every code closes the progress dialog before acting, which also covers network
			// failures.
			dismisProgressDialog();
			switch (msg.what) {
				case 9:
					Toast.makeText(ZpDetailActivity.this,R.string.internet_get_faile,Toast.LENGTH_LONG).show();
					break;
				case 10:
					Toast.makeText(ZpDetailActivity.this,R.string.internet_not,Toast.LENGTH_LONG).show();
					break;
				case 11:
					Toast.makeText(ZpDetailActivity.this,R.string.internet_get_faile,Toast.LENGTH_LONG).show();
					break;
				case 12:
					Toast.makeText(ZpDetailActivity.this,R.string.login_error,Toast.LENGTH_LONG).show();
					break;

				// Mirrors the non-empty MEMBER_ID branch of the response so a new follow blocks
				// repeat requests.
				case 15:
					isAttention=true;
					img_attention.setImageResource(R.drawable.icon_focus_big_active);
					Toast.makeText(ZpDetailActivity.this, R.string.attention_success, Toast.LENGTH_SHORT).show();
					break;
				case 16:
					// Reads the new count from the bundle under "NUM", the same key
					// onActivityResult uses.
					String num=msg.getData().getString("NUM");
					tx_commet_num.setText(num);
					comment.setText(num+getString(R.string.comment));
					break;

			}
		}
	};


}
