/*
 * Shows a title-less about screen for the electronic ticket and turns its company, phone and
 * website labels into tappable links. onCreate inflates the layout and then calls initView,
 * initData and initListener in that order, because the later two use the label fields that
 * initView binds. The company and website labels open a web page through ACTION_VIEW. The phone
 * label reads the phone resource and either dials directly or, when the resource lists several
 * numbers, opens a dialog with one dial button per number.
 */
package com.cn.brivofen.convention.activity.ticket.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;

public class ETicketAboutActivity extends BaseActivity {
	
	private TextView tx_about;
	private TextView tx_company;
	private TextView tx_phone;
	private TextView tx_website;
	
	private String phoneStr="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws when the window
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.eticket_about);
		initView();
		initData();
		initListener();
		
	}


	@Override
	public void initView() {
		tx_about = (TextView) findViewById(R.id.eticket_about_content);
		tx_company = (TextView) findViewById(R.id.about_company);
		tx_phone = (TextView) findViewById(R.id.about_phone);
		tx_website = (TextView) findViewById(R.id.about_website);
	}

	@Override
	public void initData() {
		// The two flags are passed through to the base class title setup unchanged.
		initTitle("关于电子票", true, false);
		tx_about.setText(getResources().getString(R.string.about_content));
	}
	
	/**
	 * 初始化监听
	 */
	private void initListener() {
		tx_company.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent webIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://www.company.example/"));
				startActivity(webIntent);
				
			}
		});
		tx_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The resource is read again on every tap and kept in the field, because
				// showPhoneDialog splits this same field.
				phoneStr = getResources().getString(R.string.about_phone);
				if((phoneStr!=null)&&!"".equals(phoneStr)) {
					// A comma, space or slash marks a list of numbers; for example "1111,2222"
					// goes to the dialog, while a single number dials at once.
					if(phoneStr.contains(",")||phoneStr.contains(" ")||phoneStr.contains("/")){
						showPhoneDialog();
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("tel:000-55550100"));
						startActivity(intent);
					}
				}
			}
		});
		tx_website.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent webIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://www.company.example/"));
				startActivity(webIntent);
				
			}
		});
	}
	
	/** 弹出确定框--电话号码 */
	private void showPhoneDialog() {
	
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);

		// When this activity is hosted inside a parent activity, the dialog is built on the
		// parent's context so it attaches to a window that is actually shown.
		final Context context = getParent() == null ? this : getParent();

		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setPositiveButton(getStringByResourcesID(R.string.shop_phone_close),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

		final AlertDialog dialog = builder.create();
		dialog.setTitle(getString(R.string.shop_phone_title));
		dialog.setView(layout);
		
		// Only the first separator found is used: "1,2 3" splits on commas into "1" and "2 3". The
		// caller only gets here when one of the three separators is present.
		String[] phoneNums = new String[0];
		if (phoneStr.contains(",")) {
			phoneNums = phoneStr.split(",");
		} else if (phoneStr.contains(" ")) {
			phoneNums = phoneStr.split(" ");
		} else if (phoneStr.contains("/")) {
			phoneNums = phoneStr.split("/");
		}
	
		for (final String str : phoneNums) {

			final Button btn = new Button(this);
			btn.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			btn.setText(str);

			// Each button closes the dialog before dialing, using the number captured as the final
			// str for that loop pass.
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();

					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("tel:" + str));
					startActivity(intent);
				}
			});

			layout.addView(btn);
		}
		dialog.show();
	}
}
