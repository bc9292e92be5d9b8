/*
 * Lets the user pick a document type and enter its number, then passes both back through shared
 * preferences. The type names come from the "bind_cards" extra via CommenMethods.getCradType. The
 * spinner listener records the chosen name and its position. The commit handler checks the number
 * and, for the identity-card type only, validates it against the rule at that same position before
 * saving both values and finishing.
 */
package com.cn.brivofen.convention.activity.ticket.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.ticket.utils.SpinnerArrayAdapter;
import com.cn.brivofen.convention.activity.utils.CheckStringFormat;
import com.cn.brivofen.convention.activity.utils.CommenMethods;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;

public class ETicketBindCardActivity extends BaseActivity{

	private ImageView img_back;
	private TextView bt_commit;
	private Spinner sp_cardtype;
	private EditText et_cardId;
	/**
	 * card_names is kept after initData because the commit handler parses it again to get the
	 * matching rules.
	 */
	private String card_type,card_num,card_names;
	/**
	 * Position of the selected type. It indexes the rule array, so the type and rule arrays built
	 * from card_names must line up entry for entry.
	 */
	private int type_index=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.eticket_bindcard);
		initView();
		initData();
		initListener();
	}
	
	@Override
	public void initView() {
		img_back=(ImageView) findViewById(R.id.eticket_bindcard_back);
		bt_commit=(TextView) findViewById(R.id.eticket_bindcard_ok);
		sp_cardtype=(Spinner) findViewById(R.id.sp_addticket_cardtype);
		et_cardId=(EditText) findViewById(R.id.eticket_addticket_cardId);
	}

	@Override
	public void initData() {
		card_names=getIntent().getStringExtra("bind_cards");
		final String[] mItems=CommenMethods.getCradType(card_names);
		ArrayAdapter<String> adapter = new SpinnerArrayAdapter(this, mItems);
		  sp_cardtype.setAdapter(adapter);
		  sp_cardtype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {//选择证件类型
				// mItems is final so this listener can read it, and position indexes the same
				// array the adapter shows.
				card_type=mItems[position];
				type_index=position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	
	private void initListener(){
		img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				card_type=null;
			}
		});
		
		bt_commit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				card_num=et_cardId.getText().toString();
				// An empty number only shows a dialog and leaves the screen open, so nothing is
				// saved.
				if(card_num.equals("")){
					CommenMethods.createDialog("证件号码不能为空", ETicketBindCardActivity.this);
				}else{
					if(card_type.equals("身份证")){
						// The rules come from the same card_names string, so rule i belongs to
						// type i. Every other type is saved without any format check.
						String[] cardRule=CommenMethods.getCradRule(card_names);
						if(!CheckStringFormat.isIDCard(card_num, cardRule[type_index])){
							CommenMethods.createDialog("证件号码错误,请您查看或重填", ETicketBindCardActivity.this);
							return;
						}
					}
					// Number and type are saved under fixed keys, so whichever screen reads those
					// keys sees the values after this one finishes.
					SharedPreferencesManager.Getinstance(ETicketBindCardActivity.this).SaveString("eticketbindcardnum", card_num);
					SharedPreferencesManager.Getinstance(ETicketBindCardActivity.this).SaveString("eticketbindcardtype", card_type);
					finish();
				}
			}
		});
	}
}
