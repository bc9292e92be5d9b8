/*
 * Shows the signed-in user's profile, read from SharedPreferencesManager, and lets each row start
 * an editor, a selector or an image flow. Each flow starts with startActivityForResult under its
 * own request code: 0 username, 1 phone, 2 email, 3 area, 4 industry, 5 password, 6 camera, 7
 * gallery and 8 crop. onActivityResult uses that code to pick the field to update and save. A new
 * avatar takes two steps: the camera or the gallery first, then CutPicActivity, whose bitmap is
 * read from its static field.
 */
package com.cn.brivofen.convention.activity.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.brivofen.convention.activity.ExhibitionMainActivity;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.bean.UserInfoBean;
import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.login.LoginActivity;
import com.cn.brivofen.convention.activity.selectdata.SelectAreaActivity;
import com.cn.brivofen.convention.activity.selectdata.SelectIndustryActivity;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;

import java.io.File;
import java.io.IOException;

import newui.popwindow.SelectPicPopupWindow;

public class UserInfoActivity extends BaseActivity implements OnClickListener{

	private TextView tx_username;
	private TextView tx_email;
	private TextView tx_phone;
	private TextView tx_industry;
	private TextView tx_area;
	private ImageView image_user;
	private Button bt_logout;
	private RelativeLayout layout_userimage;
	private RelativeLayout layout_username;
	private RelativeLayout layout_phone;
	private RelativeLayout layout_email;
	private RelativeLayout layout_area;
	private RelativeLayout layout_industry;
	private RelativeLayout layout_pswd;
	private RelativeLayout layout_address;
	
	/**
	 * Reloaded from preferences on every activity result before one field is changed and the whole
	 * bean is saved back.
	 */
	private UserInfoBean userInfoBean;
	/**
	 * Rebuilt on every avatar tap in selectImg, and dismissed by itemsOnClick before that listener
	 * acts.
	 */
	private SelectPicPopupWindow menuWindow;
	/**
	 * Shared by goCamera, which writes temp1.jpg here, and onActivityResult, which hands the same
	 * path to CutPicActivity.
	 */
	private String saveDir = Constant.SAVEPATH + "/temp";
	/**
	 * initView must run before initData, because initData writes into the TextViews that initView
	 * looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_userinfo);
		initView();
		initData();
	}

	/**
	 * Every clickable row and the logout button share this activity as listener, and onClick tells
	 * them apart by view id.
	 */
	@Override
	public void initView() {
		initTitle(getString(R.string.userinfo), true, false);
		tx_username = (TextView) findViewById(R.id.tx_username);
		tx_phone = (TextView) findViewById(R.id.tx_phone);
		tx_email = (TextView) findViewById(R.id.tx_email);
		tx_area = (TextView) findViewById(R.id.tx_area);
		tx_industry = (TextView) findViewById(R.id.tx_industry);
		image_user= (ImageView) findViewById(R.id.image_user);
		bt_logout = (Button) findViewById(R.id.logout);
		bt_logout.setOnClickListener(this);
		layout_userimage = (RelativeLayout) findViewById(R.id.layout_userimage);
		layout_userimage.setOnClickListener(this);
		layout_username = (RelativeLayout) findViewById(R.id.layout_username);
		layout_username.setOnClickListener(this);
		layout_phone = (RelativeLayout) findViewById(R.id.layout_phone);
		layout_phone.setOnClickListener(this);
		layout_email = (RelativeLayout) findViewById(R.id.layout_email);
		layout_email.setOnClickListener(this);
		layout_area = (RelativeLayout) findViewById(R.id.layout_area);
		layout_area.setOnClickListener(this);
		layout_industry = (RelativeLayout) findViewById(R.id.layout_industry);
		layout_industry.setOnClickListener(this);
		layout_pswd = (RelativeLayout) findViewById(R.id.layout_pswd);
		layout_pswd.setOnClickListener(this);
		layout_address = (RelativeLayout) findViewById(R.id.layout_address);
		layout_address.setOnClickListener(this);
	}

	@Override
	public void initData() {
		userInfoBean = SharedPreferencesManager.Getinstance(this).GetUserInfo();
		String area = "";
		// Each field is set only when its value is non-empty, so an empty value leaves the
		// layout's default text in place.
		if (!isEmpty(userInfoBean.getUSER_NO())) {
			tx_username.setText(userInfoBean.getUSER_NO());
		}
		if (!isEmpty(userInfoBean.getPHONE())) {
			// 隐藏手机号中间四位
			String phone = userInfoBean.getPHONE();
			// Keeps the first three characters, adds four asterisks, then appends everything from
			// index 7: for 13812345678, temp is 12345678, the prefix is 138 and the result is
			// 138****5678. substring(7) needs at least seven characters.
			String temp = phone.substring(3);
			phone = phone.substring(0, phone.length() - temp.length()) + "****" + phone.substring(7);
			tx_phone.setText(phone);
		}
		if (!isEmpty(userInfoBean.getEMAIL())) {
			tx_email.setText(userInfoBean.getEMAIL());
		}
		// The area text is written only when country, province and city are all present, giving
		// text such as China,Zhejiang,Hangzhou; if any level is missing, tx_area keeps its
		// default.
		if (!isEmpty(userInfoBean.getCOUNTRY())) {
			area += userInfoBean.getCOUNTRY() + ",";
			if (!isEmpty(userInfoBean.getPROVINCE())) {
				area += userInfoBean.getPROVINCE() + ",";
				if (!isEmpty(userInfoBean.getCITY())) {
					area += userInfoBean.getCITY();
					tx_area.setText(area);
				}
			}
		}
		if (!isEmpty(userInfoBean.getINDUSTRY())) {
			tx_industry.setText(userInfoBean.getINDUSTRY());
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.layout_address:
			intent = new Intent();
			intent.setClass(UserInfoActivity.this, MyAddressActivity.class);
			intent.putExtra("title", getString(R.string.address));
			startActivity(intent);
			break;
		case R.id.layout_username:
			intent = new Intent();
			intent.setClass(UserInfoActivity.this, ModifyUserInfoActivity.class);
			intent.putExtra("title", getString(R.string.register_username));
			// Passes the text on screen as the starting value; request code 0 routes the reply
			// back to the username row.
			intent.putExtra("content", tx_username.getText().toString());
			startActivityForResult(intent, 0);
			break;
		case R.id.layout_phone:
			intent = new Intent();
			intent.setClass(UserInfoActivity.this, ModifyUserInfoActivity.class);
			intent.putExtra("title", getString(R.string.phone));
			// This passes the masked number shown on screen, not the stored one.
			intent.putExtra("content", tx_phone.getText().toString());
			startActivityForResult(intent, 1);
			break;
		case R.id.layout_email:
			intent = new Intent();
			intent.setClass(UserInfoActivity.this, ModifyUserInfoActivity.class);
			intent.putExtra("title", getString(R.string.register_email));
			intent.putExtra("content", tx_email.getText().toString());
			startActivityForResult(intent, 2);
			break;
		case R.id.layout_area:
			intent = new Intent();
			intent.setClass(UserInfoActivity.this, SelectAreaActivity.class);
			// The area and industry selectors get the flag modify instead of a title, and their
			// results come back under codes 3 and 4.
			intent.putExtra("flag", "modify");
			startActivityForResult(intent, 3);
			break;
		case R.id.layout_industry:
			intent = new Intent();
			intent.setClass(UserInfoActivity.this, SelectIndustryActivity.class);
			intent.putExtra("flag", "modify");
			startActivityForResult(intent, 4);
			break;
		case R.id.layout_pswd:
			intent = new Intent();
			intent.setClass(UserInfoActivity.this, ModifyUserInfoActivity.class);
			intent.putExtra("title", getString(R.string.password));
			// The password editor always starts empty; its result (code 5) is stored but never
			// shown.
			intent.putExtra("content", "");
			startActivityForResult(intent, 5);
			break;
		case R.id.layout_userimage:
			selectImg();
			break;
		case R.id.logout:
			// Only opens the dialog; the sign-out itself happens in onClickListener below.
			createDialog(this, getString(R.string.dialog_logout), onClickListener);
			break;
		default:
			break;
		}
	}
	
	public void selectImg() {
		menuWindow = new SelectPicPopupWindow(UserInfoActivity.this, itemsOnClick);
		menuWindow.showAtLocation((View) findViewById(R.id.ll_select_img), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	//为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			// Dismissed first so the popup does not stay over the camera or gallery screen.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.item_popupwindows_camera:
				// 拍照
				goCamera();
				break;
			case R.id.item_popupwindows_Photo:
				// 从相册选择
				getImageFromGallery();
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * 拍照获取图片
	 */
	public void goCamera() {
		File dir = new File(saveDir);
		if (!dir.exists()) {
			dir.mkdir();
		}// 创建照片的存储目录
		File file = new File(saveDir, "temp1.jpg");
		// Deletes any earlier capture so the camera writes to a fresh file; if creating the file
		// fails, the method returns without starting the camera.
		file.delete();
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes its image into temp1.jpg, which is why the result
		// handler reads that file and not the returned intent.
		intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, 6);
	}

	/**
	 * 本地相册获取图片
	 */
	public void getImageFromGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// The picked content Uri comes back through data.getData() under code 7.
		startActivityForResult(intent, 7);
	}
	
	/**
	 * If the result carries a content extra, the field for that request code is updated and the
	 * bean is saved, even for codes such as 8 that change nothing in it. Without a content extra,
	 * code 3 reloads the area text saved under area_bean, and a successful camera (6) or gallery
	 * (7) result starts CutPicActivity under code 8.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		userInfoBean = SharedPreferencesManager.Getinstance(this).GetUserInfo(); // 地区、行业界面已各自保存
		if (data != null) {
			String content = data.getStringExtra("content");
			if (content != null) {
				switch (requestCode) {
				case 0:
					tx_username.setText(content);
					userInfoBean.setUSER_NO(content);
					break;
				case 1:
					tx_phone.setText(content);
					userInfoBean.setPHONE(content);
					break;
				case 2:
					tx_email.setText(content);
					userInfoBean.setEMAIL(content);
					break;
				case 4:
					tx_industry.setText(content);
					userInfoBean.setINDUSTRY(content);
					break;
				case 5:
					userInfoBean.setPASSWORD(content);
					break;
				case 8:
					// Takes the cropped image from CutPicActivity's static bitmap, and only when
					// the crop result also carried a content extra.
					if (CutPicActivity.bitmap != null) {
						image_user.setImageBitmap(CutPicActivity.bitmap);
					}
					break;
				default:
					break;
				}
				SharedPreferencesManager.Getinstance(UserInfoActivity.this).SaveUerInfo(userInfoBean);
			} else {
				if (requestCode == 3) {
					String area = SharedPreferencesManager.Getinstance(UserInfoActivity.this).GetString("area_bean");
					tx_area.setText(area);
				}
				// The camera step appears in both branches, because the camera can return either a
				// non-null or a null intent when EXTRA_OUTPUT is set.
				if (requestCode == 6 && resultCode == RESULT_OK) {
					File file = new File(saveDir, "temp1.jpg");
					Intent intent = new Intent(UserInfoActivity.this, CutPicActivity.class);
					intent.putExtra("type", "carme");
					intent.setData(Uri.fromFile(file));
					startActivityForResult(intent, 8);
				}
				// The gallery step is only in the non-null branch, because the picked Uri must be
				// read from data.
				if (requestCode == 7 && resultCode == RESULT_OK) {
 
                    Uri originalUri = data.getData();        //获得图片的uri 
 
                    Intent intent = new Intent(UserInfoActivity.this, CutPicActivity.class);
                    intent.putExtra("type", "pic");
                    intent.setData(originalUri);
                    startActivityForResult(intent, 8);
						
				}
			}
		} else {
			// A null intent still lets code 3 refresh the area and code 6 go on to cropping; every
			// other code is ignored here.
			if (requestCode == 3) {
				String area = SharedPreferencesManager.Getinstance(UserInfoActivity.this).GetString("area_bean");
				tx_area.setText(area);
			}
			if (requestCode == 6 && resultCode == RESULT_OK) {
				File file = new File(saveDir, "temp1.jpg");
				Intent intent = new Intent(UserInfoActivity.this, CutPicActivity.class);
				intent.putExtra("type", "carme");
				intent.setData(Uri.fromFile(file));
				startActivityForResult(intent, 8);
			}
		}
	}
	/**
	 * Used by the logout dialog. Whatever button value it gets, it passes null to SaveUerInfo,
	 * opens LoginActivity, and finishes both this activity and ExhibitionMainActivity through that
	 * class's static minstance.
	 */
	DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			SharedPreferencesManager.Getinstance(
					UserInfoActivity.this).SaveUerInfo(null);
			Intent intent = new Intent(UserInfoActivity.this,
					LoginActivity.class);
			startActivity(intent);
			finish();
			ExhibitionMainActivity.minstance.finish();
		}
	};
}
