/*
 * Shows one conference's detail page: a rotating image strip, the conference header, an exhibitor
 * grid, a product grid, and short activity and news lists, with buttons that open related screens.
 * onCreate looks up the views first, then initData reads CONF_ID and TYPE from the launching
 * intent, wires the listeners and fills every section with locally built rows. Only then does
 * getDate post one request; its response arrives as named blocks, and each block rebuilds its own
 * section. confId is the shared key: every request sends it, and every screen opened from here is
 * given it. Empty or failed responses become toasts through the handler, which also receives
 * comment-count updates.
 */
package com.cn.brivofen.convention.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.util.AbSharedUtil;
import com.bumptech.glide.Glide;
import com.cn.brivofen.convention.activity.adapter.ExhibitionHuodongListAdapter;
import com.cn.brivofen.convention.activity.adapter.ExhibitionNewsListAdapter;
import com.cn.brivofen.convention.activity.bean.ExhibitionHuodong;
import com.cn.brivofen.convention.activity.bean.ExhibitionNews;
import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.convention.CommetActivity;
import com.cn.brivofen.convention.activity.convention.ConfDetailActivity;
import com.cn.brivofen.convention.activity.convention.ConfNewsDetailActivity;
import com.cn.brivofen.convention.activity.convention.ConfNewsListActivity;
import com.cn.brivofen.convention.activity.convention.EventsListActivity;
import com.cn.brivofen.convention.activity.convention.ExhibitionActActivity;
import com.cn.brivofen.convention.activity.convention.ExhibitorListActivity;
import com.cn.brivofen.convention.activity.convention.ExhibitorsInfoActivity;
import com.cn.brivofen.convention.activity.convention.ProjectListActivity;
import com.cn.brivofen.convention.activity.convention.RelateConfListActivity;
import com.cn.brivofen.convention.activity.convention.VenuesActivity;
import com.cn.brivofen.convention.activity.convention.ZpDetailActivity;
import com.cn.brivofen.convention.activity.convention.ZpListActivity;
import com.cn.brivofen.convention.activity.utils.CommenMethods;
import com.cn.brivofen.convention.activity.utils.GsonUtil;
import com.cn.brivofen.convention.activity.utils.GsonUtil.Item;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;
import com.cn.brivofen.convention.activity.utils.VolleyUtil;
import com.cn.brivofen.convention.activity.utils.VolleyUtil.VolleyJsonCallback;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import newui.tagviewoager.TagViewPager;
import newui.tagviewoager.TagViewPager.OnGetView;

/**
 * Overrides BaseActivity's initView, initData, showProgressDialog and dismisProgressDialog;
 * onCreate calls the first two itself, in a fixed order.
 */
public class ExhibitionDetailActivity extends BaseActivity{
	/**
	 * Static, so every instance shares it. showProgressDialog puts a new dialog here on each call,
	 * and dismisProgressDialog sets it back to null after closing it.
	 */
	public static Dialog progressDialog = null;
	private String confId, confName, confDate;
	/**
	 * Holds the named blocks parsed from the detail response. Each Item's name decides which
	 * branch of onSuccess handles its rows.
	 */
	private ArrayList<GsonUtil.Item> list;
	
	private TagViewPager viewPager = null;
	private Button bt_confdetail, bt_venues, bt_exhibitors, bt_zp, bt_event, bt_project, bt_news, bt_relate;
	private ImageView img_attention, icon, img_message;
	private EditText edit_commet;
	private TextView exhibition_title, exhibition_date, exhibition_address, exhibition_addressdetail, 
			picname, exhibition_grid1_more, exhibition_grid2_more, tx_events_more, tx_news_more, tx_venues_more, 
			tx_commet_num;
	private ListView listView, listView2;
	private GridView gview, gview2;
	private SimpleAdapter sim_adapter, sim_adapter2;
	private List<Map<String, Object>> data_list, data_list2;
	private List<String> imgList = new ArrayList<String>();
	/**
	 * Row lists from the response, each row a Map keyed by server column names. entList and
	 * productList stay null until their blocks arrive, and the item-click listeners test for that.
	 */
	private List<Object> entList, productList, stadium;
	private ArrayList<ExhibitionHuodong> lists = new ArrayList<ExhibitionHuodong>();
	private ExhibitionHuodongListAdapter adapter;
	private ArrayList<ExhibitionNews> lists2 = new ArrayList<ExhibitionNews>();
	private ExhibitionNewsListAdapter adapter2;
	
	/**
	 * Sent as the TYPE request parameter. initData overwrites it with the intent extra, which can
	 * be null, so getDate turns a null back into an empty string.
	 */
	private String type = "";
	/**
	 * Becomes true when the CONF block has a non-empty MEMBER_ID or a follow request returns ok.
	 * While it is true, tapping the follow icon only shows a toast.
	 */
	private boolean isAttention = false;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.exhibition_exhibition_detail);
        // The order matters. initData attaches listeners to views that initView looks up, and
        // getDate sends the confId and type that initData reads from the intent. Swapping the
        // calls would leave null views or send a request without CONF_ID.
        initView();
        initData();
        getDate();
    }
	
	/**
	 * Shows the blocking loading dialog, then fetches the conference page and rebuilds each
	 * section from the named blocks in the response. The dialog is closed on the success path and
	 * on the failure path. An empty body or a failure posts message 11 to the handler, which shows
	 * a toast.
	 */
	private void getDate() {
		showProgressDialog();
		VolleyUtil volleyUtil = new VolleyUtil(this, handler);
		VolleyJsonCallback callback = new VolleyJsonCallback() {
			@Override
			public void onSuccess(String result) {
				if(!result.isEmpty()) {
					System.out.println(result);
					// Each Item carries a name and a list of row maps (getAl). Blocks are handled
					// in the order they arrive, and any name not matched below is ignored.
					list =GsonUtil.format(result);
					for(Item item: list) {
						if(item.getName().equals("CONF")) {
							// ItemClick reads entList, which only the ENT branch sets.
							List<Object> confRows = item.getAl();
							if(confRows.size() > 0) {
								// Only the first CONF row is read. confId is replaced by the
								// server's CONF_ID, which later clicks and the follow request then
								// use.
								confId = ((Map<String, Object>)confRows.get(0)).get("CONF_ID").toString();
								setTitle(((Map<String, Object>)confRows.get(0)).get("CONF_SHORTNAME").toString());
								confName = ((Map<String, Object>)confRows.get(0)).get("CONF_NAME").toString();
								// confName and confDate are kept so they can be passed to the
								// comment screen as its title and time extras.
								confDate = "举办时间："+((Map<String, Object>)confRows.get(0)).get("CONF_SDATE").toString()+"至"+((Map<String, Object>)confRows.get(0)).get("CONF_EDATE").toString();
								exhibition_title.setText(((Map<String, Object>)confRows.get(0)).get("CONF_NAME").toString());
								exhibition_date.setText("举办时间："+((Map<String, Object>)confRows.get(0)).get("CONF_SDATE").toString()+"至"+((Map<String, Object>)confRows.get(0)).get("CONF_EDATE").toString());
								exhibition_address.setText("举办地点："+((Map<String, Object>)confRows.get(0)).get("COUNTRY").toString()+"·"+((Map<String, Object>)confRows.get(0)).get("PROVINCE").toString()+"·"+((Map<String, Object>)confRows.get(0)).get("CITY").toString());
								picname.setText(((Map<String, Object>)confRows.get(0)).get("CONF_NAME").toString());
								Glide.with(ExhibitionDetailActivity.this).load(Constant.URLPATH+((Map<String, Object>)confRows.get(0)).get("ICON").toString()).into(icon);
								// An empty MEMBER_ID means the current member does not follow this
								// conference. Any other value marks it as followed and shows the
								// active icon, so a later tap only shows a toast.
								if(((Map<String, Object>)confRows.get(0)).get("MEMBER_ID").toString().equals("")) { 
									img_attention.setImageResource(R.drawable.meet_focus);
								} else {
									isAttention = true;
									img_attention.setImageResource(R.drawable.meet_focus_active);
								}
								tx_commet_num.setText(((Map<String, Object>)confRows.get(0)).get("COMMMENTNUM").toString());
							}
						}
						if(item.getName().equals("STADIUM")) {
							stadium = item.getAl();
							if(stadium.size() > 0) {
								// drop entries with a repeated STADIUM_ID
								for (int i=0; i<stadium.size()-1; i++) {
									for (int j=stadium.size()-1; j>i; j--){
										if (((Map<String, Object>)stadium.get(j)).get("STADIUM_ID").toString().equals(((Map<String, Object>)stadium.get(i)).get("STADIUM_ID").toString())) {  
											stadium.remove(j); 
										}
									}
								}
								// The banner list from initData is cleared, so the pager shows one
								// icon per distinct stadium, each path prefixed with
								// Constant.URLPATH. The OnGetView set in initData reads imgList by
								// position against the new count. If the block is empty, the
								// images from initData stay.
								imgList.clear();
								for(Object object: stadium) {
									imgList.add(Constant.URLPATH+((Map<String, Object>)object).get("STADIUM_ICON").toString());
								}
								viewPager.setAdapter(imgList.size());
							}
						}
						if(item.getName().equals("ENT")) {
							// ItemClick reads entList by grid position, so the ENT grid and its
							// click handler stay in step only while this is the list given to the
							// adapter.
							entList = item.getAl();
							// The launcher drawable is put into the cell's image before Glide
							// starts loading FILEURL into the same view.
							QuickAdapter<Object> adaptera = new QuickAdapter<Object>(ExhibitionDetailActivity.this, R.layout.grid_item, entList) {  
		            		    @Override  
		            		    protected void convert(BaseAdapterHelper help, Object item) {
		            		    	Map<String, Object> l = (Map<String, Object>) item;
		            		    	help.setText(R.id.text1, l.get("ENT_ADDRESS").toString());  
		            		    	help.setText(R.id.text2, l.get("LOCATION_NO").toString());
		            		    	help.setText(R.id.text3, l.get("ENT_NAME").toString());
		            		    	help.setText(R.id.text4, l.get("INDUSTRY").toString());  
		            		    	help.setImageDrawable(R.id.image, getResources().getDrawable(R.drawable.ic_launcher));
		            		    	ImageView imagev = help.getView(R.id.image);
		            		    	Glide.with(ExhibitionDetailActivity.this).load(Constant.URLPATH+l.get("FILEURL").toString()).into(imagev);
		            		    }  
	            		    };
	            		    gview.setAdapter(adaptera);
	            		    gview.setOnItemClickListener(new ItemClick());
						}
						if(item.getName().equals("Product")) {
							// ItemClick2 reads productList by position.
							productList = item.getAl();
							// Both grids use grid_item. Product cells blank the two upper text
							// fields and show the product name and a price prefixed with ￥. Unlike
							// the ENT grid, no default image is set before Glide loads ICONURL.
							QuickAdapter<Object> adaptera = new QuickAdapter<Object>(ExhibitionDetailActivity.this, R.layout.grid_item, productList) {  
		            		    @Override  
		            		    protected void convert(BaseAdapterHelper help, Object item) {
		            		    	Map<String, Object> l = (Map<String, Object>) item;
		            		    	help.setText(R.id.text1, "");  
		            		    	help.setText(R.id.text2, "");
		            		    	help.setText(R.id.text3, l.get("PROD_NAME").toString());
		            		    	help.setText(R.id.text4, "￥"+l.get("PROD_PRICE").toString()); 
		            		    	ImageView imagev = help.getView(R.id.image);
		            		    	Glide.with(ExhibitionDetailActivity.this).load(Constant.URLPATH+l.get("ICONURL").toString()).into(imagev);
		            		    }  
	            		    };
	            		    gview2.setAdapter(adaptera);
	            		    gview2.setOnItemClickListener(new ItemClick2());
						}
						if(item.getName().equals("Activity")) {
							// Cleared first so the three rows added in initData do not stay ahead
							// of the server rows.
							lists.clear();
							List<Object> activityRows = item.getAl();
							// Shows at most three activities: 5 rows give sum 3, 2 rows give sum
							// 2, and no rows give an empty list.
							int sum = activityRows.size();
							if(activityRows.size()>3)
								sum = 3;
							for(int i=0; i<sum; i++) {
								Map<String, Object> map = (Map<String, Object>)activityRows.get(i);
								ExhibitionHuodong exhibitionHuodong = new ExhibitionHuodong();
								exhibitionHuodong.setHuodongId(map.get("ACTIVITY_ID").toString());
								exhibitionHuodong.setHuodongName(map.get("ACTIVITY_NAME").toString());
								exhibitionHuodong.setHuodongDate(map.get("ACTIVITY_TIME").toString());
								exhibitionHuodong.setHuodongAddres(map.get("ADDRESS").toString());
								lists.add(exhibitionHuodong);
							}
							adapter = new ExhibitionHuodongListAdapter(ExhibitionDetailActivity.this, lists);
							listView.setAdapter(adapter);
							// Fixes the ListView height so all rows fit. Each row is measured
							// unconstrained, then the gaps between rows are added. For example,
							// three rows of 100 px with a 2 px divider give 300 + 2*2 = 304 px.
							int totalHeight = 0;
							for (int i = 0; i < adapter.getCount(); i++) { 
								View listItem = adapter.getView(i, null, listView);
								listItem.measure(0, 0); 
								totalHeight += listItem.getMeasuredHeight(); 
							}
							ViewGroup.LayoutParams params = listView.getLayoutParams(); 
							params.height = totalHeight+ (listView.getDividerHeight() * (adapter.getCount() - 1));
							listView.setLayoutParams(params);
							// Reads lists by position, and lists holds exactly the rows the
							// adapter shows.
							listView.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									Intent intent = new Intent();
						    		intent.putExtra("ACTIVITY_ID", lists.get(position).getHuodongId());
						    		intent.putExtra("CONF_ID", confId);
						    		intent.setClass(ExhibitionDetailActivity.this, ExhibitionActActivity.class);
						    		startActivity(intent);
								}});
						}
						if(item.getName().equals("ConfNews")) {
							// Cleared for the same reason as lists, so the initData rows are
							// dropped.
							lists2.clear();
							// Declared final so the click listener below can capture it.
							final List<Object> newsRows = item.getAl();
							int sum = newsRows.size();
							if(newsRows.size()>3)
								sum = 3;
							for(int i=0; i<sum; i++) {
								Map<String, Object> map = (Map<String, Object>)newsRows.get(i);
								ExhibitionNews exhibitionNews = new ExhibitionNews();
								exhibitionNews.setNewsTitle(map.get("TITLE").toString());
								// The SOURCE column is stored in the news item's date field.
								exhibitionNews.setNewsDate(map.get("SOURCE").toString());
								exhibitionNews.setNewsId(map.get("CONFNEWS_ID").toString());
								lists2.add(exhibitionNews);
							}
							adapter2 = new ExhibitionNewsListAdapter(ExhibitionDetailActivity.this, lists2);
							listView2.setAdapter(adapter2);
							listView2.setOnItemClickListener(new OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									Intent intent = new Intent();
									// Looks up the full server list by position. That matches
									// lists2, because lists2 was built from the first entries of
									// newsRows in the same order.
									Map<String, Object> map = (Map<String, Object>)newsRows.get(position);
									intent.putExtra("CONF_ID", confId);
									intent.putExtra("title", map.get("TITLE").toString());
						    		intent.putExtra("CONFNEWS_ID", map.get("CONFNEWS_ID").toString());
						    		intent.setClass(ExhibitionDetailActivity.this, ConfNewsDetailActivity.class);
						    		startActivity(intent);
								}
							});
							CommenMethods.setListViewHeightBasedOnChildren(listView2);
						}
					}
				} else {
					handler.sendEmptyMessage(11);
				}
				// Also reached after an empty body, so no response leaves the dialog open.
				dismisProgressDialog();
			}
			@Override
			public void onFailed(String result) {
				handler.sendEmptyMessage(11);
				dismisProgressDialog();
			}
		};
		Map<String, String> params = new HashMap<String, String>();
		// Sent before any response has arrived, so this is still the CONF_ID from the launching
		// intent.
		params.put("CONF_ID", confId);
		if(type == null){
			type = "";
		}
		params.put("TYPE", type);
		// The member id comes from the stored user info. onSuccess then reads the CONF block's
		// MEMBER_ID to set the follow state.
		params.put("MEMBER_ID", SharedPreferencesManager.Getinstance(this).GetUserInfo().getMEMBER_ID());
		params.put("PageNo", "1");
		params.put("SEARCH_TYPE", "CONFPAGE");
		volleyUtil.getDataFromServer(Constant.getConfDetial, params, callback);
	}

	@Override
	public void initView() {
		viewPager = (TagViewPager) this.findViewById(R.id.mTagViewPager);
		initTagViewPager();
		
		gview = (GridView) findViewById(R.id.exhibition_image_grid);
		// data_list must exist before getData runs, because getData appends to it.
		data_list = new ArrayList<Map<String, Object>>();
		exhibition_grid1_more = (TextView)findViewById(R.id.exhibition_grid1_more);
		
		gview2 = (GridView) findViewById(R.id.exhibition_image_grid2);
		data_list2 = new ArrayList<Map<String, Object>>();
		exhibition_grid2_more =  (TextView)findViewById(R.id.exhibition_grid2_more);
		
		listView = (ListView) findViewById(R.id.exhibition_duodong_list);
		listView2 = (ListView) findViewById(R.id.exhibition_news_list);
		
		bt_confdetail = (Button)findViewById(R.id.btn_one);
		bt_venues = (Button)findViewById(R.id.btn_two);
		bt_exhibitors = (Button)findViewById(R.id.btn_three);
		bt_zp = (Button)findViewById(R.id.btn_four);
		bt_event = (Button)findViewById(R.id.btn_five);
		bt_project = (Button)findViewById(R.id.btn_six);
		bt_news = (Button)findViewById(R.id.btn_seven);
		bt_relate = (Button)findViewById(R.id.btn_eight);
		
		tx_events_more = (TextView)findViewById(R.id.exhibition_list_more);
		tx_news_more = (TextView)findViewById(R.id.exhibition_list2_more);
		tx_venues_more = (TextView)findViewById(R.id.venues_grid_more);
		
		icon = (ImageView) findViewById(R.id.icon);
		exhibition_title = (TextView) findViewById(R.id.exhibition_title);
		exhibition_date = (TextView) findViewById(R.id.exhibition_date);
		exhibition_address = (TextView) findViewById(R.id.exhibition_address);
		exhibition_addressdetail = (TextView) findViewById(R.id.exhibition_addressdetail);
		picname = (TextView) findViewById(R.id.picname);
		
		img_attention = (ImageView)findViewById(R.id.img_attention);
		// Each view gets its own ClickListener. The class holds no state and dispatches only on
		// the view id, so the separate instances all behave the same.
		img_attention.setOnClickListener(new ClickListener());
		edit_commet = (EditText)findViewById(R.id.edit_comment);
		edit_commet.setOnClickListener(new ClickListener());
		tx_commet_num = (TextView) findViewById(R.id.text_comment_num);
		tx_commet_num.setOnClickListener(new ClickListener());
		img_message = (ImageView) findViewById(R.id.img_message);
		img_message.setOnClickListener(new ClickListener());
	}

	@Override
	public void initData() {
		confId = getIntent().getStringExtra("CONF_ID");
		type = getIntent().getStringExtra("TYPE");
		String title = getIntent().getStringExtra("CONF_NAME");
		this.initTitle(title, true, false);
		SharedPreferencesManager.Getinstance(this).SaveConfId(confId);

		bt_confdetail.setOnClickListener(new ClickListener());
		bt_venues.setOnClickListener(new ClickListener());
		bt_exhibitors.setOnClickListener(new ClickListener());
		bt_zp.setOnClickListener(new ClickListener());
		bt_event.setOnClickListener(new ClickListener());
		bt_project.setOnClickListener(new ClickListener());
		bt_news.setOnClickListener(new ClickListener());
		bt_relate.setOnClickListener(new ClickListener());
		
		tx_events_more.setOnClickListener(new ClickListener());
		tx_news_more.setOnClickListener(new ClickListener());
		tx_venues_more.setOnClickListener(new ClickListener());
		
		// Initial banner images; the STADIUM block clears and replaces them.
		imgList.add("http://203.0.113.50:90/demo/zlt2.0/images/meet_C2_23.jpg");
		imgList.add("http://media.example:80/userFiles/system/news/image/201411201603163982173.jpg");
		imgList.add("http://media.example:80/userFiles/system/news/image/201411122014031400654.jpg");
		
		viewPager.setVisibility(View.VISIBLE);
		// The pager requests each page by position, and this callback adds the view to the
		// container itself. imgList must therefore hold at least as many entries as the count last
		// passed to setAdapter.
		viewPager.setOnGetView(new OnGetView() {
			@Override
			public View getView(ViewGroup container, int position) {
				ImageView iv = new ImageView(ExhibitionDetailActivity.this);
				iv.setScaleType(ScaleType.FIT_XY);
				Glide.with(ExhibitionDetailActivity.this).load(imgList.get(position)).into(iv);
				container.addView(iv);
				return iv;
			}
		}); 
		viewPager.setAdapter(imgList.size());
		
		// getData returns data_list itself, so this grid's list and data_list2 below end up as the
		// same list object.
		List<Map<String, Object>> alists = getData();
		QuickAdapter<Map<String, Object>> adaptera = new QuickAdapter<Map<String, Object>>(ExhibitionDetailActivity.this, R.layout.grid_item, alists) {  
    		    @Override  
    		    protected void convert(BaseAdapterHelper help, Map<String, Object> item) {  
    		    	help.setText(R.id.text1, item.get("text1").toString());  
    		    	help.setText(R.id.text2, item.get("text2").toString());
    		    	help.setText(R.id.text3, item.get("text3").toString());
    		    	help.setText(R.id.text4, item.get("text4").toString());  
    		    	help.setImageDrawable(R.id.image, getResources().getDrawable(R.drawable.ic_launcher));
    		    }  
		    };
		    gview.setAdapter(adaptera);
		    gview.setOnItemClickListener(new ItemClick());
		    
		    exhibition_grid1_more.setOnClickListener(new ClickListener());
		    
		    data_list2 = getData();
			String[] from2 = { "image", "text1", "text2" ,"text3", "text4"};
			int[] to2 = { R.id.image, R.id.text1, R.id.text2 ,R.id.text3, R.id.text4};
			// The second grid starts with a SimpleAdapter that binds the image and four text keys
			// into grid_item. The Product block later replaces it with a QuickAdapter.
			sim_adapter2 = new SimpleAdapter(this, data_list2, R.layout.grid_item, from2, to2);
			gview2.setAdapter(sim_adapter2);
			gview2.setOnItemClickListener(new ItemClick2());
			
			exhibition_grid2_more.setOnClickListener(new ClickListener());
			
			ExhibitionHuodong exhibitionHuodong = new ExhibitionHuodong();
			exhibitionHuodong.setHuodongName("aaaaaaaaaaaaa");
			exhibitionHuodong.setHuodongDate("bbbbbbbbbbbbb");
			exhibitionHuodong.setHuodongAddres("cccccccccccccc");
			// The same object is added three times, giving three identical rows.
			lists.add(exhibitionHuodong);
			lists.add(exhibitionHuodong);
			lists.add(exhibitionHuodong);
			adapter = new ExhibitionHuodongListAdapter(this, lists);
			listView.setAdapter(adapter);
			// Uses the same fit-to-rows sizing as the Activity block in onSuccess.
			int totalHeight = 0;
			for (int i = 0; i < adapter.getCount(); i++) { 
				View listItem = adapter.getView(i, null, listView);
				listItem.measure(0, 0); 
				totalHeight += listItem.getMeasuredHeight(); 
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams(); 
			params.height = totalHeight+ (listView.getDividerHeight() * (adapter.getCount() - 1));
			listView.setLayoutParams(params);
			
			ExhibitionNews exhibitionNews = new ExhibitionNews();
			exhibitionNews.setNewsTitle("aaaaaaaaaaaaa");
			exhibitionNews.setNewsDate("bbbbbbbbbbbbb");
			exhibitionNews.setNewsId("cccccccccccccc");
			lists2.add(exhibitionNews);
			lists2.add(exhibitionNews);
			lists2.add(exhibitionNews);
			adapter2 = new ExhibitionNewsListAdapter(this, lists2);
			listView2.setAdapter(adapter2);
	}

	/**
	 * Routes every tap by view id. Screens opened from here receive confId as CONF_ID, except the
	 * comment screen, which gets it as ID with IDNAME naming the key. Cases stacked without a
	 * break, such as btn_two and venues_grid_more, open the same screen.
	 */
	class ClickListener implements OnClickListener {
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.edit_comment:
				// Opens BaseActivity's comment popup with the same TYPE "2" and "CONF_ID" key pair
				// that the comment screen receives, and passes this activity's handler.
				showPopupWindow("2", "CONF_ID", confId, confId, handler, 0);
				break;
			case R.id.details_imageview_gohome:
				finish();
				break;
			case R.id.img_attention:
				// When already followed, only a toast is shown and no second request is sent.
				if(isAttention) 
					Toast.makeText(ExhibitionDetailActivity.this, R.string.attentioned, Toast.LENGTH_SHORT).show();
				else 
					goToAttention();
				break;
			case R.id.btn_one:
				startActivity(new Intent(ExhibitionDetailActivity.this, ConfDetailActivity.class).putExtra("CONF_ID", confId));
				break;
			case R.id.btn_two:
			case R.id.venues_grid_more:
				Intent intent = new Intent(ExhibitionDetailActivity.this, VenuesActivity.class);
				intent.putExtra("CONF_ID", confId);
				startActivity(intent);
				break;
			case R.id.btn_three:
			case R.id.exhibition_grid1_more:
				Intent intent1 = new Intent(ExhibitionDetailActivity.this, ExhibitorListActivity.class);
				intent1.putExtra("CONF_ID", confId);
				startActivity(intent1);
				break;
			case R.id.btn_four:
			case R.id.exhibition_grid2_more:
				startActivity(new Intent(ExhibitionDetailActivity.this, ZpListActivity.class).putExtra("CONF_ID", confId));
				break;
			case R.id.btn_five:
			case R.id.exhibition_list_more:
				startActivity(new Intent(ExhibitionDetailActivity.this, EventsListActivity.class).putExtra("CONF_ID", confId));
				break;
			case R.id.btn_six:
				startActivity(new Intent(ExhibitionDetailActivity.this, ProjectListActivity.class).putExtra("CONF_ID", confId));
				break;
			case R.id.btn_seven:
			case R.id.exhibition_list2_more:
				startActivity(new Intent(ExhibitionDetailActivity.this, ConfNewsListActivity.class).putExtra("CONF_ID", confId));
				break;
			case R.id.btn_eight:
				startActivity(new Intent(ExhibitionDetailActivity.this, RelateConfListActivity.class).putExtra("CONF_ID", confId));
				break;
			case R.id.text_comment_num:
				Intent intent2 = new Intent();
        		intent2.setClass(ExhibitionDetailActivity.this, CommetActivity.class);
        		intent2.putExtra("ID", confId);
        		intent2.putExtra("IDNAME", "CONF_ID");
        		intent2.putExtra("TYPE", "2");
        		intent2.putExtra("TITLE", confName);
        		intent2.putExtra("TITLETIME", confDate);
        		// Started for a result so that onActivityResult can show the comment count the
        		// comment screen returns under NUM.
        		startActivityForResult(intent2, 0);
				break;
			}
		}
	}
	
	/**
	 * Sends a follow request with TYPE "2" for confId and the stored member. Only a MESSAGE of
	 * "ok" sets isAttention and swaps the icon. Any other MESSAGE value changes nothing and shows
	 * nothing, while a missing MESSAGE, an empty body or a failure posts message 11. Unlike
	 * getDate, no loading dialog is shown here.
	 */
	private void goToAttention() {
		VolleyUtil volleyUtil = new VolleyUtil(this, handler);
		Map<String,String> params = new HashMap<String, String>();
		params.put("TYPE", "2");
		params.put("CONF_ID", confId);
		params.put("MEMBER_ID", SharedPreferencesManager.Getinstance(this).GetUserInfo().getMEMBER_ID());
		
		VolleyJsonCallback callback = new VolleyJsonCallback() {
			@Override
			public void onSuccess(String result) {
				if(!result.isEmpty()) {
					Map<String, Object> map = GsonUtil.toMap(result);
					if(map.containsKey("MESSAGE")){
						// map.get returns an Object, so equals compares it with the string "ok"; a
						// value that is not a string never matches.
						if (map.get("MESSAGE").equals("ok")) {
							isAttention = true;
							img_attention.setImageResource(R.drawable.meet_focus_active);
							Toast.makeText(ExhibitionDetailActivity.this, R.string.attention_success, Toast.LENGTH_SHORT).show();
						} 
					} else {
						handler.sendEmptyMessage(11);
					}
				} else {
					handler.sendEmptyMessage(11);
				}
			}
		    @Override
		    public void onFailed(String result) {
		    	handler.sendEmptyMessage(11);
		    }	
	    };
	    volleyUtil.getDataFromServer(Constant.attention, params, callback);
	}
	
	/**
	 * Appends three rows, each with the launcher image and fixed texts, to data_list, and returns
	 * that same list rather than a new one. initData calls it twice, so data_list then holds six
	 * rows, and alists and data_list2 refer to that one list.
	 */
	public List<Map<String, Object>> getData() {
        for(int i=0;i<3;i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("image", R.drawable.ic_launcher);
            map.put("text1", "aaaa");
            map.put("text2", "bbbb");
            map.put("text3", "cccc");
            map.put("text4", "ddddddd");
            data_list.add(map);
        }
		return data_list;
	}
	
	private void initTagViewPager() {
    	viewPager.init(R.drawable.tagvewpager_point01, R.drawable.tagvewpager_point02, 14, 5, 2, 20);
    	viewPager.setAutoNext(true, 5000);
    	
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)viewPager.getLayoutParams();
		// The height follows the stored screen_width at a ratio of 2.65. For example, a width of
		// 1080 gives 1080/2.65 = 407.5, which the int cast cuts to 407. The params are cast to
		// LinearLayout's type, so the pager's parent has to be a LinearLayout.
		int width = AbSharedUtil.getInt(this, "screen_width");
		lp.width = width;
		lp.height = (int) (lp.width/2.65);
		viewPager.setLayoutParams(lp);
    }
	
	/**
	 * Opens the exhibitor screen for the tapped cell, reading ENT_ID from entList at the same
	 * position the ENT grid shows.
	 */
	class ItemClick implements OnItemClickListener {
		@Override
    	public void onItemClick(AdapterView<?> parent, View view, int position,
    			long id) {
    		// Until the ENT block arrives, the placeholder cells open nothing.
    		if(entList == null) return;
    		Intent intent = new Intent();
    		intent.putExtra("ENT_ID", ((Map<String, Object>)entList.get(position)).get("ENT_ID").toString());
    		intent.putExtra("CONF_ID", confId);
    		intent.setClass(ExhibitionDetailActivity.this, ExhibitorsInfoActivity.class);
    		startActivity(intent);
    	}
	}
	
	/**
	 * Opens the product screen, sending ENTPROD_ID taken from productList at the tapped position.
	 */
	class ItemClick2 implements OnItemClickListener {
		@Override
    	public void onItemClick(AdapterView<?> parent, View view, int position,
    			long id) {
    		// Until the Product block arrives, the placeholder cells open nothing.
    		if(productList == null) return;
    		Intent intent = new Intent();
    		intent.putExtra("ENTPROD_ID", ((Map<String, Object>)productList.get(position)).get("ENTPROD_ID").toString());
    		intent.putExtra("CONF_ID", confId);
    		intent.setClass(ExhibitionDetailActivity.this, ZpDetailActivity.class);
    		startActivity(intent);
    	}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void showProgressDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.dialog_loading, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ProgressBar pd = (ProgressBar) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		tipTextView.setText(R.string.loading);
		progressDialog = new Dialog(this, R.style.loading_dialog);
		progressDialog.setCancelable(false);
		progressDialog.setContentView(layout, new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		progressDialog.show();
	}

	@Override
	public void dismisProgressDialog() {
		// Checks isShowing and then clears the field, so a second call finds null and does
		// nothing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog= null;
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Takes NUM from any returned intent, whatever the request or result code. The comment
        // screen is the only screen this class starts for a result.
        if(data != null) {
        	String num = data.getStringExtra("NUM");
			tx_commet_num.setText(num);
        }
    }
	
	/**
	 * Created on the main thread as the activity is built, so its messages are handled there. It
	 * turns message codes into toasts: 11 is what this class posts for an empty or failed
	 * response, and 9 shows the same text. Message 16 carries a new comment count as NUM in its
	 * data bundle. The handler is passed to each VolleyUtil and to showPopupWindow.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 9:
				Toast.makeText(ExhibitionDetailActivity.this, R.string.internet_get_faile, Toast.LENGTH_LONG).show(); 
				break;
			case 10:
				Toast.makeText(ExhibitionDetailActivity.this, R.string.internet_not, Toast.LENGTH_LONG).show(); 
				break;
			case 11:
				Toast.makeText(ExhibitionDetailActivity.this, R.string.internet_get_faile, Toast.LENGTH_LONG).show(); 
				break;
			case 12:
				Toast.makeText(ExhibitionDetailActivity.this, R.string.login_error, Toast.LENGTH_LONG).show();
				break;
			case 16:
				Bundle b = msg.getData();
				String num = b.getString("NUM");
				tx_commet_num.setText(num);
				break;
			default:
				break;
			}
		}
	};
}
