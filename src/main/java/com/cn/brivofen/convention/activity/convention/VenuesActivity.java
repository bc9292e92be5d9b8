/*
 * Fetches the stadiums and exhibition halls of one conference, whose CONF_ID comes from the
 * launching intent, and shows them either as a single stadium page or as a tab strip over a
 * ViewPager with one tab per distinct stadium. onCreate calls initData, which starts the request
 * in getDate. Its success callback parses the response, fills content and the distinct-stadium
 * list changguan, then calls initView; only when more than one stadium exists does it also call
 * iniListener and iniVariable. Tab ids equal stadium indexes, and the pager holds an empty page
 * before and after the stadium pages, so tab i maps to page i + 1. Errors and empty data go
 * through handler messages, which also dismiss the progress dialog.
 */
package com.cn.brivofen.convention.activity.convention;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.bean.StadiumBean;
import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.utils.CommenMethods;
import com.cn.brivofen.convention.activity.utils.GsonUtil;
import com.cn.brivofen.convention.activity.utils.ScreenManager;
import com.cn.brivofen.convention.activity.utils.VolleyUtil;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own RadioGroup listener, so checking a tab drives both the underline animation and
 * the pager page.
 */
public class VenuesActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup mRadioGroup;
    private HorizontalScrollView mHorizontalScrollView;
    private ImageView mImageView;
    private ViewPager mViewPager;
    private ArrayList<View> mViews;
    /**
     * In pixels, this is the start X of the next underline TranslateAnimation, and it is reset
     * after each tab change.
     */
    private float mCurrentCheckedRadioLeft;//当前被选中的RadioButton距离左侧的距离
    /**
     * Parsed response items; only the one named "Stadium" is read.
     */
    private ArrayList<GsonUtil.Item> list;
    /**
     * Rows of the "Stadium" item, each a Map read by the keys STADIUM_NAME, STADIUM_ICON, PICT_URL
     * and EXBHALL_NAME; one row per hall, so several rows can share a stadium.
     */
    private List<Object> content;
    private LinearLayout layout_hall;
    /**
     * Width of each tab and of the underline, set only while building tabs for more than one
     * stadium, so it stays 0 in the single-stadium case.
     */
    private int host_width;
    /**
     * Distinct stadiums in the order they first appear in content, matched by name.
     */
    private ArrayList<StadiumBean> changguan;
    private String confId;

    /**
     * Tab buttons in index order; entry i is the button whose id is i.
     */
    private ArrayList<RadioButton> radioButtonList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conf_hall);
        // Runs after setContentView, so the views that initView later looks up already exist.
        initData();

    }

    @Override
    public void initView() {

        final String cg_name = ((Map) content.get(0)).get("STADIUM_NAME").toString();
        mImageView = (ImageView) findViewById(R.id.img1);
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // With no rows or an empty first stadium name, the tab strip and underline are hidden and
        // nothing else is built.
        if (content.size() == 0 || cg_name.equals("")) {
            mHorizontalScrollView.setVisibility(View.GONE);
            mImageView.setVisibility(View.GONE);
            return;
        }
        mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);

        // Screen width sizes the tabs, and density converts the underline height to pixels.
        int width = ScreenManager.GetInstance(VenuesActivity.this).getScreenWidth();
        float density = ScreenManager.GetInstance(VenuesActivity.this).getScreenDensity();
        // Tabs are built only for several stadiums; a single stadium uses layout_hall instead.
        if (changguan.size() != 1) {
            for (int i = 0; i < changguan.size(); i++) {

                //动态加载RadioButton
                RadioButton rdbtn = (RadioButton) LayoutInflater.from(this).inflate(R.layout.radiobutton, null);

                // Integer division, e.g. 1080 px over 3 stadiums gives 360 px per tab.
                host_width = width / changguan.size();

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(host_width, LinearLayout.LayoutParams.MATCH_PARENT);
                rdbtn.setLayoutParams(params);
                // The id doubles as the stadium index that onCheckedChanged uses to place the
                // underline and pick page id + 1.
                rdbtn.setId(i);
                rdbtn.setText(getString(R.string.venues) + (i + 1));
                mRadioGroup.addView(rdbtn);

                radioButtonList.add(rdbtn);
            }
        }

        //初始化ImageView图片（横线）的高度
        int lineHeight = (int) (4 * density);
        // The underline is one tab wide, e.g. 4 dp at density 3 gives 12 px high and 360 px wide.
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(host_width, lineHeight);
        // Pins the underline to the bottom.
        lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        mImageView.setLayoutParams(lineParams);

        layout_hall = (LinearLayout) findViewById(R.id.layout_hall);
        // Single-stadium case: everything is shown in layout_hall, with no tabs or pager.
        if (changguan.size() == 1) {
            layout_hall.setVisibility(View.VISIBLE);
            mHorizontalScrollView.setVisibility(View.GONE);
            mImageView.setVisibility(View.GONE);
            mViewPager.setVisibility(View.GONE);
            View view = getLayoutInflater().inflate(R.layout.venues_layout, null);
            ImageView img_chg_url = (ImageView) view.findViewById(R.id.img_changguan);
            Glide.with(this).load(changguan.get(0).getSTADIUM_ICON()).into(img_chg_url);
            final TextView tx_chg_name = (TextView) view.findViewById(R.id.chg_name);
            tx_chg_name.setText(changguan.get(0).getSTADIUM_NAME());
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.container);
            // Every row is listed here, since all rows belong to the one stadium.
            for (int k = 0; k < content.size(); k++) {
                LinearLayout layout2 = new LinearLayout(this);
                ImageView imageView = new ImageView(this);
                ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
                layout2.setLayoutParams(params);
                // This one params object is shared by layout2, the image and the text, so the
                // margins and the center gravity apply to all three.
                params.setMargins(50, 0, 50, 0);
                params.gravity = Gravity.CENTER;
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(params);
                // PICT_URL is relative and gets the Constant.URLPATH prefix.
                Glide.with(this).load(Constant.URLPATH + ((Map) content.get(k)).get("PICT_URL").toString()).into(imageView);
                layout2.addView(imageView);
                TextView textView = new TextView(this);

                textView.setLayoutParams(params);
                textView.setGravity(Gravity.CENTER);
                textView.setText(((Map) content.get(k)).get("EXBHALL_NAME").toString());
                layout2.addView(textView);
                layout.addView(layout2);
            }
            layout_hall.addView(layout);
        } else {
            // Tabbed case: the pager becomes visible and its pages are filled later by
            // iniVariable.
            layout_hall.setVisibility(View.GONE);
            mHorizontalScrollView.setVisibility(View.VISIBLE);
            mImageView.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Links tabs and pages both ways: a page change clicks a tab, and a tab check moves the pager.
     */
    private void iniListener() {
        mRadioGroup.setOnCheckedChangeListener(this);
        //当ViewPager中页面的状态发生改变时调用
        mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());

    }

    /**
     * Builds the pager pages as a placeholder, one page per stadium, then another placeholder;
     * e.g. 3 stadiums give 5 pages, with stadium i on page i + 1.
     */
    private void iniVariable() {
        mViews = new ArrayList<View>();
        //首部占位页面
        mViews.add(getLayoutInflater().inflate(R.layout.layout_0, null));
        for (int i = 0; i < changguan.size(); i++) {
            View view = getLayoutInflater().inflate(R.layout.venues_layout, null);
            final TextView tx_chg_name = (TextView) view.findViewById(R.id.chg_name);
            ImageView img_chg_url = (ImageView) view.findViewById(R.id.img_changguan);
            Glide.with(this).load(changguan.get(i).getSTADIUM_ICON()).into(img_chg_url);
            tx_chg_name.setText(changguan.get(i).getSTADIUM_NAME());
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.container);
            for (int k = 0; k < content.size(); k++) {
                // Only halls whose STADIUM_NAME matches this page's stadium are added to it.
                if (((Map) content.get(k)).get("STADIUM_NAME").toString().equals(changguan.get(i).getSTADIUM_NAME())) {
                    ImageView imageView = new ImageView(this);
                    ActionBar.LayoutParams params_stadium = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
                    params_stadium.gravity = Gravity.CENTER;
                    imageView.setLayoutParams(params_stadium);
                    // Each hall here shows the fixed image_bg drawable rather than its PICT_URL.
                    imageView.setImageResource(R.drawable.image_bg);
                    layout.addView(imageView);
                    TextView textView = new TextView(this);

                    textView.setLayoutParams(params_stadium);
                    textView.setGravity(Gravity.CENTER);
                    textView.setText(((Map) content.get(k)).get("EXBHALL_NAME").toString());
                    layout.addView(textView);
                }
            }
            mViews.add(view);
        }

        //尾部占位页面
        mViews.add(getLayoutInflater().inflate(R.layout.layout_0, null));
        // The adapter has to be set before setCurrentItem can move to a page.
        mViewPager.setAdapter(new MyPagerAdapter());

        //配合ViewPager.setCurrentItem(int i);
        radioButtonList.get(0).setChecked(true);
        //默认显示第二个页面（第一个为占位页面）
        mViewPager.setCurrentItem(1);
        //横线图片的初始偏移量
        mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft(1);

    }


    /**
     * 设置标题并加载数据
     */
    @Override
    public void initData() {
        // The lists are created before the request so the callback can append to them.
        initTitle(getString(R.string.venues), true, false);
        radioButtonList = new ArrayList<RadioButton>();
        changguan = new ArrayList<StadiumBean>();
        // The conference id is sent as the CONF_ID request parameter.
        confId = getIntent().getStringExtra("CONF_ID");
        getDate();
    }

    /**
     * Posts the stadium request, and its callback builds both the data and the views.
     */
    private void getDate() {
        // The dialog is closed by dismisProgressDialog in onSuccess or by the handler on every
        // message.
        showProgressDialog();
        VolleyUtil volleyUtil = new VolleyUtil(VenuesActivity.this, handler);
        VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {

            @Override
            public void onSuccess(String result) {
                // An empty response body is reported as message 11.
                if (!result.isEmpty()) {
                    list = GsonUtil.format(result);
                    for (GsonUtil.Item item : list) {
                        if (item.getName().equals("Stadium")) {
                            content = item.getAl();
                            // An empty content list yields "", so both "no rows" and "blank name"
                            // lead to message 13.
                            final String cg_name = content.size() == 0 ? "" : ((Map) content.get(0)).get("STADIUM_NAME").toString();
                            if (content.size() == 0 || cg_name.equals("")) {
                                handler.sendEmptyMessage(13);
                                return;
                            }
                            // The first stadium is added up front, and the loop below skips names
                            // already present; e.g. names A, A, B, A, C give changguan A, B, C.
                            StadiumBean bean = new StadiumBean();
                            bean.setSTADIUM_NAME(cg_name);
                            // STADIUM_ICON is relative and gets the Constant.URLPATH prefix.
                            String cg_url = Constant.URLPATH + ((Map) content.get(0)).get("STADIUM_ICON").toString();
                            bean.setSTADIUM_ICON(cg_url);
                            changguan.add(bean);
                            for (int i = 0; i < content.size(); i++) {
                                if (!isExist(((Map) content.get(i)).get("STADIUM_NAME").toString(), changguan)) {
                                    StadiumBean bean1 = new StadiumBean();
                                    String cg_name1 = ((Map) content.get(i)).get("STADIUM_NAME").toString();
                                    bean1.setSTADIUM_NAME(cg_name1);
                                    String cg_url1 = Constant.URLPATH + ((Map) content.get(i)).get("STADIUM_ICON").toString();
                                    bean1.setSTADIUM_ICON(cg_url1);
                                    changguan.add(bean1);
                                }
                            }
                            initView();
                            // Listeners and pager pages are set up only for several stadiums,
                            // because initView has already built the single-stadium page.
                            if (content.size() > 1 && changguan.size() > 1) {
                                //设置监听
                                iniListener();
                                //设置变量
                                iniVariable();
                            }
                        }
                    }
                } else {
                    handler.sendEmptyMessage(11);
                }

                // The early return for message 13 skips this line, but the handler closes the
                // dialog for that message.
                CommenMethods.dismisProgressDialog(progressDialog);
            }

            @Override
            public void onFailed(String result) {
                // Any failure shows the same toast as an empty response.
                handler.sendEmptyMessage(11);
            }

        };
        Map<String, String> params = new HashMap<String, String>();
        params.put("CONF_ID", confId);
        volleyUtil.getDataFromServer(Constant.getConfStadium, params, callback);
    }
    /**
     * Linear, case-sensitive search by stadium name, so building changguan costs one scan per row.
     */
    private boolean isExist(String content, ArrayList<StadiumBean> res) {
        for (int i = 0; i < res.size(); i++) {
            if (content.equals(res.get(i).getSTADIUM_NAME())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns status codes into long toasts, and every message closes the progress dialog first;
     * codes outside 9 to 13 only close it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismisProgressDialog();
            switch (msg.what) {
                case 9:
                    Toast.makeText(VenuesActivity.this, R.string.internet_get_faile, Toast.LENGTH_LONG).show();
                    break;
                case 10:
                    Toast.makeText(VenuesActivity.this, R.string.internet_not, Toast.LENGTH_LONG).show();
                    break;
                case 11:
                    Toast.makeText(VenuesActivity.this, R.string.internet_get_faile, Toast.LENGTH_LONG).show();
                    break;
                case 12:
                    Toast.makeText(VenuesActivity.this, R.string.login_error, Toast.LENGTH_LONG).show();
                    break;
                case 13:
                    Toast.makeText(VenuesActivity.this, "该展会尚未上传展馆图", Toast.LENGTH_LONG).show();
                    break;
            }

        }
    };

    /**
     * 获取当前被选中的RadioButton距离左侧的距离
     *
     * @param position
     */
    private float getCurrentCheckedRadioLeft(int position) {

        // e.g. position 2 with a 360 px tab width gives 720.
        return position * host_width;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        //ImageView动画
        AnimationSet animationSet = new AnimationSet(true);//参数表示要不要使用Interpolator（插值器）

        //fromXDelta/fromYDelta：初始X/Y轴上的偏移量
        //toXDelta/toYDelta：位移结束后X/Y轴上的增量
        //fromXDelta/toXDelta：水平方向的偏移量;fromYDelta/toYDelta：竖直方向的偏移量
        TranslateAnimation translateAnimation = new TranslateAnimation(
                mCurrentCheckedRadioLeft,
                host_width * checkedId,
                0f,
                0f);

        animationSet.addAnimation(translateAnimation);
        //当动画结束的时候保持动画的最后一帧的状态
        animationSet.setFillBefore(false);
        animationSet.setFillAfter(true);

        //设置动画持续的时间
        animationSet.setDuration(host_width);

        mImageView.startAnimation(animationSet);

        //配合手指左右滑动改变RadioButton
        mViewPager.setCurrentItem(checkedId + 1);
        mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft(checkedId);
        // Scrolls the strip so the checked tab's left edge is at the start of the strip.
        mHorizontalScrollView.smoothScrollTo((int) mCurrentCheckedRadioLeft, 0);

    }


    /**
     * Keeps the checked tab in step with swipes and keeps the placeholder pages from staying on
     * screen.
     */
    private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        /**
         * 当前页面滑动时的回调
         */
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * 当前页面Index改变时的回调
         */
        @Override
        public void onPageSelected(int position) {
            // Landing on a placeholder bounces back to the nearest stadium page; e.g. with 3
            // stadiums, page 4 goes back to page 3.
            if (position == 0) {
                mViewPager.setCurrentItem(1);
            } else if (position == (changguan.size() + 1)) {
                mViewPager.setCurrentItem(changguan.size());
            } else {
                // The click checks tab position - 1, and onCheckedChanged then sets the current
                // page, which is already this page, so the two listeners stop there.
                radioButtonList.get(position - 1).performClick();
            }

        }
    }

    /**
     * Serves the prebuilt views in mViews, adding them to and removing them from the pager without
     * creating new ones.
     */
    private class MyPagerAdapter extends PagerAdapter {


        @Override
        public void destroyItem(View container, int position, Object obj) {

            ((ViewPager) container).removeView(mViews.get(position));

        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {

            ((ViewPager) container).addView(mViews.get(position));
            return mViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself, so an identity check is enough.
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // Keeps no state, matching the empty restoreState.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

    }

}
