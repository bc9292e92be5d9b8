/*
 * A full-width menu with three buttons. The two picture choices carry the ids
 * R.id.item_popupwindows_camera and R.id.item_popupwindows_Photo and go to the caller's listener,
 * which tells them apart by id. Cancel only dismisses. Picking one of the two choices does not
 * dismiss the window here, so the caller's listener is left to do that.
 */
package newui.popwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.cn.brivofen.convention.activity.R;

/** 选择头像的底部菜单：拍照（R.id.item_popupwindows_camera）、从相册选择（R.id.item_popupwindows_Photo）、取消。 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LinearLayout menu = new LinearLayout(context);
		menu.setOrientation(LinearLayout.VERTICAL);
		menu.addView(button(context, R.id.item_popupwindows_camera, "拍照", itemsOnClick));
		menu.addView(button(context, R.id.item_popupwindows_Photo, "从相册选择", itemsOnClick));
		menu.addView(button(context, View.NO_ID, "取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		}));
		setContentView(menu);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable together with outside-touchable lets a touch outside the window
		// dismiss it.
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// Focusable lets the window take key events such as back, which closes it.
		setFocusable(true);
		setOutsideTouchable(true);
	}

	private Button button(Activity context, int id, String text, View.OnClickListener l) {
		Button b = new Button(context);
		b.setId(id);
		b.setText(text);
		b.setOnClickListener(l);
		return b;
	}
}
