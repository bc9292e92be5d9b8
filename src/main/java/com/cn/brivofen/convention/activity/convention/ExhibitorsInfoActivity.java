/*
 * Shows one exhibitor's details. onCreate binds the views, then reads ENT_ID, TYPE and CONF_ID
 * from the launching intent, and getDate posts them with the member id to the server. The
 * "EntDetail" and "Product" items of the parsed reply fill the text fields and a product grid of
 * at most three cells. The shared handler is passed to VolleyUtil and to the base activity's
 * comment and follow helpers, and turns their message codes into toasts or UI updates. Comment
 * counts also come back from the comment list screen through onActivityResult.
 */
package com.cn.brivofen.convention.activity.convention;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.adapter.ZpAdapter;
import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.mine.MessageDetailActivity;
import com.cn.brivofen.convention.activity.utils.GsonUtil;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;
import com.cn.brivofen.convention.activity.utils.VolleyUtil;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;
import com.cn.brivofen.convention.activity.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 企业信息详情
 * 
 */
public class ExhibitorsInfoActivity extends BaseActivity {
	private String id;
	private String type;
	private MyGridView gridView;
	private TextView exhibitor_name;
	private TextView exhibition_date;
	private TextView exhibition_grid1_more;
	private TextView exhibition_commet;
	private ImageView img_attention;
	private ImageView img_message;
	private TextView tx_commet_num;
	private TextView typestr;
	private TextView exphonestr;
	private TextView addressstr;
	private TextView websitestr;
	private TextView boothstr;
	private List<Map<String, Object>> data_list;
	private SimpleAdapter sim_adapter;
	private EditText edit_commet;
	private ArrayList<GsonUtil.Item> list;
	private List<Object> listde;
	private String confid="";
	/**
	 * Set from the reply's MEMBER_ID or by handler code 15; once true, tapping the follow icon
	 * only shows a toast instead of sending another request.
	 */
	private boolean isAttention = false;
	/**
	 * Keeps the last non-empty APPRAISECOUNT from the server and stays "0" when the reply leaves
	 * it empty.
	 */
	private String comment = "0";
	private String ent_name;
	private String ent_address;
	private String ent_industry;
	private String ent_icon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.exhibitor_info);
		// initView must come before initData, because initData attaches a listener to
		// exhibition_grid1_more, which initView looks up. getDate comes last since it needs the
		// ids and all views.
		initView();
		initData();
		getDate();
	}

	/**
	 * Shows the loading dialog, builds a VolleyUtil bound to the handler and sends ENT_ID, TYPE
	 * and MEMBER_ID to the exhibitor content endpoint. The callback fills the screen or sends code
	 * 11, and it dismisses the dialog in both cases.
	 */
	private void getDate() {
		showProgressDialog();
		VolleyUtil volleyUtil = new VolleyUtil(this, handler);
		VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {

			public void onSuccess(String result) {
				// An empty body is treated as a failure and shows the same toast as onFailed,
				// through code 11.
				if (!result.isEmpty()) {
					System.out.println("aaaa" + result);
					list = GsonUtil.format(result);
					// Items are matched by name, so the order of EntDetail and Product in the
					// reply does not matter, and items with other names are ignored.
					for (GsonUtil.Item item : list) {
						if (item.getName().equals("EntDetail")) {
							listde = item.getAl();
							// Only the first row of EntDetail is used; every field read below is
							// expected to be present, since toString is called on each value.
							if (listde.size() > 0) {
								exhibitor_name.setText(((Map<String, Object>)listde.get(0)).get("ENT_NAME").toString());									
								ent_name = ((Map<String, Object>)listde.get(0)).get("ENT_NAME").toString();
								// An empty count displays "0" but leaves the comment field at its
								// previous value.
								if(((Map<String, Object>)listde.get(0)).get("APPRAISECOUNT").toString().equals("")){
									exhibition_commet.setText("0"+getString(R.string.comment));
									tx_commet_num.setText("0");
								}else{
									comment = ((Map<String, Object>)listde.get(0)).get("APPRAISECOUNT").toString();
									exhibition_commet.setText(comment+getString(R.string.comment));
									tx_commet_num.setText(comment);
								}								
								typestr.setText(((Map<String, Object>)listde.get(0)).get("INDUSTRY").toString());
								exphonestr.setText(((Map<String, Object>)listde.get(0)).get("TEL").toString());
								addressstr.setText(((Map<String, Object>)listde.get(0)).get("ENT_ADDRESS").toString());
								ent_address = ((Map<String, Object>)listde.get(0)).get("ENT_ADDRESS").toString();
								ent_industry = ((Map<String, Object>)listde.get(0)).get("INDUSTRY").toString();
								websitestr.setText(((Map<String, Object>)listde.get(0)).get("ENT_URL").toString());
								boothstr.setText(((Map<String, Object>)listde.get(0)).get("LOCATION_NO").toString());
								// An empty MEMBER_ID means the current member does not follow this
								// exhibitor, so the inactive icon is shown and isAttention stays
								// false.
								if(((Map<String, Object>)listde.get(0)).get("MEMBER_ID").toString().equals("")){
									img_attention.setImageResource(R.drawable.icon_focus_big);
								}else{
									isAttention = true;
									img_attention.setImageResource(R.drawable.icon_focus_big_active);
								}								
									
							}
						}
						if (item.getName().equals("Product")) {
							List<Object> products = item.getAl();
							if(products.size()>0){
								// The grid is capped at three products: with 5 products num
								// becomes 3, with 2 it stays 2. The full list is reached through
								// exhibition_grid1_more.
								int num=products.size();
								if(products.size()>3){
									num=3;
								}
								// The copy is final so that the click listener can look up the
								// tapped product by its grid position.
								final List<Object> newlist=new ArrayList<Object>();
								for(int i=0;i<num;i++){
									newlist.add(products.get(i));
								}
								ZpAdapter zpAdapter=new ZpAdapter(3, newlist.size(), ExhibitorsInfoActivity.this, newlist);								
								gridView.setAdapter(zpAdapter);
								gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										Intent intent=new Intent();
										intent.putExtra("CONF_ID", confid);
										// Passes the tapped product's ENTPROD_ID along with the
										// conference id to the product detail screen.
										intent.putExtra("ENTPROD_ID",((Map<String,Object>)newlist.get(position)).get("ENTPROD_ID").toString());
										intent.setClass(ExhibitorsInfoActivity.this, ZpDetailActivity.class);
										startActivity(intent);
									}
								});
							}							
							
						}
					}

				} else {
					handler.sendEmptyMessage(11);
				}
				dismisProgressDialog();
			}

			@Override
			public void onFailed(String result) {
				handler.sendEmptyMessage(11);
				dismisProgressDialog();
			}

		};
		Map<String, String> params = new HashMap<String, String>();
		params.put("ENT_ID", id);
		// A missing TYPE extra is replaced by "", so the request map never carries a null TYPE.
		if(type==null){
			type="";
		}
		params.put("TYPE", type);
		// The member id comes from the locally stored user info.
		params.put("MEMBER_ID", SharedPreferencesManager.Getinstance(this)
				.GetUserInfo().getMEMBER_ID());
		volleyUtil.getDataFromServer(Constant.getExhibitorContent, params,
				callback);
	}

	/**
	 * Receives status codes from VolleyUtil and the base activity helpers; every message first
	 * closes the loading dialog, and codes 9 and 11 show the same failure toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismisProgressDialog();
			switch (msg.what) {
			case 9:
				Toast.makeText(ExhibitorsInfoActivity.this,
						R.string.internet_get_faile, Toast.LENGTH_LONG).show();
				break;
			case 10:
				Toast.makeText(ExhibitorsInfoActivity.this,
						R.string.internet_not, Toast.LENGTH_LONG).show();
				break;
			case 11:
				Toast.makeText(ExhibitorsInfoActivity.this,
						R.string.internet_get_faile, Toast.LENGTH_LONG).show();
				break;
			case 12:
				Toast.makeText(ExhibitorsInfoActivity.this,
						R.string.login_error, Toast.LENGTH_LONG).show();
				break;
			case 15:
				// Code 15 marks the exhibitor as followed and switches the icon, which matches the
				// state getDate shows for a non-empty MEMBER_ID.
				isAttention = true;
				img_attention.setImageResource(R.drawable.icon_focus_big_active);
				Toast.makeText(ExhibitorsInfoActivity.this,R.string.attention_success, Toast.LENGTH_SHORT).show();
				break;
			case 16:
				// Code 16 carries the new comment count in the message bundle under "NUM" and
				// updates both count views.
				String num=msg.getData().getString("NUM");
				tx_commet_num.setText(num);
				exhibition_commet.setText(num+getString(R.string.comment));
			default:
				break;
			}
		}

	};

	public void initView() {
		super.initTitle(getString(R.string.exhibitordetail), true, false);
		exhibitor_name = (TextView) findViewById(R.id.exhibitor_name);
		exhibition_date = (TextView) findViewById(R.id.exhibition_date);
		exhibition_commet = (TextView) findViewById(R.id.exhibition_attition);
		typestr = (TextView) findViewById(R.id.typestr);
		exphonestr = (TextView) findViewById(R.id.exphonestr);
		addressstr = (TextView) findViewById(R.id.addressstr);
		websitestr = (TextView) findViewById(R.id.websitestr);
		boothstr = (TextView) findViewById(R.id.boothstr);
		img_attention = (ImageView) findViewById(R.id.exhibitor_zan);
		// Each clickable view gets its own ClickListener, and all of them dispatch on the view id.
		img_attention.setOnClickListener(new ClickListener());
		gridView = (MyGridView) findViewById(R.id.main_image_grid);
		data_list = new ArrayList<Map<String, Object>>();
		exhibition_grid1_more = (TextView) findViewById(R.id.exhibition_grid1_more);
		edit_commet = (EditText) findViewById(R.id.edit_comment);
		edit_commet.setOnClickListener(new ClickListener());
		tx_commet_num = (TextView) findViewById(R.id.text_comment_num);
		tx_commet_num.setOnClickListener(new ClickListener());
		img_message = (ImageView) findViewById(R.id.img_message);
		img_message.setOnClickListener(new ClickListener());
	}

	public void initData() {
		// These extras identify the exhibitor, request type and conference, and getDate and the
		// click handlers reuse them.
		id=getIntent().getStringExtra("ENT_ID");
		type=getIntent().getStringExtra("TYPE");
		confid=getIntent().getStringExtra("CONF_ID");
		exhibition_grid1_more.setOnClickListener(new ClickListener());
	}

	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.edit_comment:
				// Opens the base activity's comment popup for this exhibitor, keyed as ENT_ID with
				// type "0"; the handler is passed so the helper can report back.
				showPopupWindow("0","ENT_ID",id, confid, handler,0);
				break;
			case R.id.exhibition_grid1_more:
				intent=new Intent();
				intent.setClass(ExhibitorsInfoActivity.this, ZpListActivity.class);
				intent.putExtra("ENT_ID", id);
				startActivity(intent);
				break;
			case R.id.img_message:
				intent = new Intent();
				intent.setClass(ExhibitorsInfoActivity.this,
						MessageDetailActivity.class);
				intent.putExtra("ID", id);
				// The message screen gets the same id, type "0" and "ENT_ID" key that the comment
				// popup uses.
				intent.putExtra("TYPE", "0");
				intent.putExtra("IDNAME", "ENT_ID");
				intent.putExtra("CONF_ID", confid);
				startActivity(intent);
				break;
			case R.id.text_comment_num:
				intent = new Intent();
				intent.setClass(ExhibitorsInfoActivity.this, CommetActivity.class);
				intent.putExtra("ID", id);
				intent.putExtra("IDNAME", "ENT_ID");
				intent.putExtra("TYPE", "0");
				intent.putExtra("TITLE", ent_name);
				intent.putExtra("TITLETIME", ent_industry);
				// Opened for a result so that onActivityResult can refresh the count after the
				// member returns from the comment list; the industry is sent as the title subline.
				startActivityForResult(intent, 0);
				break;
			case R.id.exhibitor_zan:
				// Follow requests go out only while isAttention is false; goToAttention receives
				// the handler so a success can arrive as code 15.
				if (isAttention) {
					Toast.makeText(ExhibitorsInfoActivity.this, R.string.attentioned,
							Toast.LENGTH_SHORT).show();
				} else {
					goToAttention(handler,"0","ENT_ID", id, confid);
				}
				break;
			default:
				break;
			}
		}
	}

	class ItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			intent.setClass(ExhibitorsInfoActivity.this,
					ExhibitorsInfoActivity.class);
			startActivity(intent);

		}
	}

	/**
	 * Static, so the dialog reference is shared by all instances of this activity; showing a new
	 * dialog replaces the reference without closing an older one.
	 */
	public static Dialog progressDialog = null;

	public void showProgressDialog() {

		View layout = LayoutInflater.from(this).inflate(
				R.layout.dialog_loading, null);

		LinearLayout llayout = (LinearLayout) layout
				.findViewById(R.id.dialog_view);
		ProgressBar pb = (ProgressBar) layout.findViewById(R.id.img);
		TextView tipTextView = (TextView) layout
				.findViewById(R.id.tipTextView);
		tipTextView.setText(R.string.loading);
		progressDialog = new Dialog(this, R.style.loading_dialog);
		// The dialog cannot be cancelled by the user, so it stays on screen until
		// dismisProgressDialog runs from the callback or the handler.
		progressDialog.setCancelable(false);
		progressDialog.setContentView(llayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		progressDialog.show();

	}

	public void dismisProgressDialog() {
		// Safe to call more than once: both the callback and the handler call it for the same
		// request, and the second call finds the field null.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		// Any returned intent updates the counts, whatever the request or result code; a closed
		// screen that returns no data leaves them unchanged.
		if (data!=null) {
			String num=data.getStringExtra("NUM");
			exhibition_commet.setText(num+getString(R.string.comment));
			tx_commet_num.setText(num);			
		}
		
	}
}
