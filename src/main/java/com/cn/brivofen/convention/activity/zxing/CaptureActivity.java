/*
 * Scans QR codes by cycling a Handler between two messages: REQUEST_FRAME asks CameraManager for
 * one preview frame, which comes back as DECODE with the frame in msg.obj. A decoded text goes to
 * ScanResultActivity as the scanResult extra, and this screen then finishes. A miss schedules the
 * next frame 500 ms later. onResume starts the cycle and onPause drops every pending message.
 */
package com.cn.brivofen.convention.activity.zxing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;
import com.cn.brivofen.convention.activity.zxing.camera.CameraManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫描二维码: 逐帧识别相机预览, 识别成功后把结果(scanResult)交给ScanResultActivity
 */
public class CaptureActivity extends BaseActivity {

	private static final int REQUEST_FRAME = 1;
	private static final int DECODE = 2;
	private CameraManager cameraManager = new CameraManager();
	private QRCodeReader reader = new QRCodeReader();

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_FRAME:
				// The camera manager is given this handler and the DECODE code, and the frame it
				// sends back is read from msg.obj as a LuminanceSource.
				cameraManager.requestPreviewFrame(this, DECODE);
				break;
			case DECODE:
				String result = decode((LuminanceSource) msg.obj);
				if (result != null) {
					Intent intent = new Intent(CaptureActivity.this, ScanResultActivity.class);
					intent.putExtra("scanResult", result);
					startActivity(intent);
					// Finishing ends the cycle, because no further REQUEST_FRAME is sent after a
					// successful read.
					finish();
				} else {
					// 未识别到二维码, 稍后识别下一帧
					sendEmptyMessageDelayed(REQUEST_FRAME, 500);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.capture_activity);
		initView();
		initData();
	}

	@Override
	public void initView() {
		initTitle("扫一扫", true, false);
	}

	@Override
	public void initData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.sendEmptyMessage(REQUEST_FRAME);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A null token removes every pending message and callback, which stops the frame cycle
		// until the next onResume.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * 识别一帧中的二维码, 没有时返回null
	 */
	private String decode(LuminanceSource frame) {
		// A missing frame counts as no code, so the handler just retries 500 ms later.
		if (frame == null) {
			return null;
		}
		try {
			return reader.decode(new BinaryBitmap(new HybridBinarizer(frame))).getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			// Runs on success and on failure alike, clearing the reader's state before the next
			// frame is decoded.
			reader.reset();
		}
	}
}
