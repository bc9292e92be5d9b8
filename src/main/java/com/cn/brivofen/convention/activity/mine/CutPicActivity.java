/*
 * Reads the image named by the Intent's data Uri, crops its centre to a square and shows it. The
 * confirm button publishes the crop through the static bitmap field and returns the source Uri
 * string as content. If the image cannot be read, the screen closes at once without setting a
 * result.
 */
package com.cn.brivofen.convention.activity.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;

import java.io.InputStream;

/**
 * 裁剪头像: 取Intent中Uri的图片居中裁成正方形, 确定后放入bitmap并返回
 */
public class CutPicActivity extends BaseActivity {

	/**
	 * Shared with the caller, which must read it after the result arrives; it keeps the last
	 * confirmed crop.
	 */
	public static Bitmap bitmap;
	private ImageView image_cut;
	private Button bt_ok;
	private Bitmap cut;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cut_pic_activity);
		initView();
		initData();
	}

	@Override
	public void initView() {
		initTitle("裁剪头像", true, false);
		image_cut = (ImageView) findViewById(R.id.cut_pic_image);
		bt_ok = (Button) findViewById(R.id.cut_pic_ok);
		bt_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bitmap = cut;
				// UserInfoActivity只在有content时处理返回结果
				setResult(RESULT_OK, new Intent().putExtra("content", getIntent().getData().toString()));
				finish();
			}
		});
	}

	@Override
	public void initData() {
		Bitmap source = null;
		try {
			InputStream in = getContentResolver().openInputStream(getIntent().getData());
			source = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (source == null) {
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_LONG).show();
			// Returning here keeps the crop code from running on a null bitmap.
			finish();
			return;
		}
		// Example: an 800×600 image gives size 600, an x offset of (800−600)/2 = 100 and a y
		// offset of 0.
		int size = Math.min(source.getWidth(), source.getHeight());
		cut = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
		image_cut.setImageBitmap(cut);
	}
}
