/*
 * Horizontal segmented tab built from a string array, either the layout's android:entries or the
 * array passed in. init adds one equal-width TextView per entry. The first entry gets the left
 * background and starts selected, and the rest get the right background. Clicking an unselected
 * segment selects it, deselects the others and reports its index to the listener.
 */
package com.cn.brivofen.convention.activity.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.brivofen.convention.activity.R;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/*
 * 分段tab
 */
public class SegmentView extends LinearLayout {

	private onSegmentViewClickListener listener;
	private String[] segText;
	private ArrayList<TextView> TextViewlist;
	public SegmentView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		// 布局中以android:entries给出分段文字
		this.segText = getResources().getStringArray(attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "entries", 0));
		// attrs must carry android:entries; without it the id defaults to 0 and no array can be
		// loaded.
		init();
	}
	  public SegmentView(Context context, String[] text) {
		super(context);
		this.segText=text;
		init();
	}

	private void init() {
		TextViewlist=new ArrayList<TextView>();
		for(int i=0;i<segText.length;i++)
		{
			// 每个分段需要一个新的解析器，已读完的解析器无法再次生成颜色
			XmlPullParser xrp=getResources().getXml(R.drawable.seg_text_color_selector);
			TextView textView=new TextView(getContext());
			// Width 0 with weight 1.0 splits the row evenly: three segments each take a third.
			textView.setLayoutParams(new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT,1.0f));
			textView.setText(segText[i]);
			try {
				// If parsing fails the exception is swallowed and the text keeps its default
				// color.
				ColorStateList csl = ColorStateList.createFromXml(getResources(), xrp);
				textView.setTextColor(csl);
			} catch (Exception e) {
			}
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(3, 6, 3, 6);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			TextViewlist.add(textView);
			addView(textView);
		}
		// Needs at least one entry; with an empty array get(0) throws IndexOutOfBoundsException.
		TextViewlist.get(0).setBackgroundResource(R.drawable.seg_left);
		TextViewlist.get(0).setSelected(true);
		for (int i = 1; i < TextViewlist.size(); i++) {
			TextViewlist.get(i).setBackgroundResource(R.drawable.seg_right);
		}
		for (int i = 0; i < TextViewlist.size(); i++) {
			final int index=i;
			TextViewlist.get(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicking the segment that is already selected changes nothing and does not
					// call the listener.
					if (!(TextViewlist.get(index)).isSelected()) {
						TextViewlist.get(index).setSelected(true);
						for (int k = 0; k < TextViewlist.size(); k++) {
							if (k != index)
								TextViewlist.get(k).setSelected(false);
						}
						if (listener != null)
							listener.onSegmentViewClick(TextViewlist.get(index), index);
					}
				}
			});
		}
		invalidate();
	}

	/**
	 * 设置分段控件的字体大小
	 * @param size
	 */
	public void setSegmentTextSize(int size) {
	}

	//dp转换px
    private static int dp2Px(Context context, float dp) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        // Adding 0.5 before truncation rounds: 15 dp at density 1.5 gives 22.5 + 0.5 = 23 px.
        return (int) (dp * scale + 0.5f);  
    }  

	/**
	 * 设置分段点击监听器
	 * 
	 * @param listener
	 *            监听器
	 */
	public void setOnSegmentViewClickListener(onSegmentViewClickListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置分段控件的文字
	 * @param s
	 * @param position
	 */
	public void setSegmentText(CharSequence s, int position) {
		// position must be a valid index; this changes only the text, not the selection.
		TextViewlist.get(position).setText(s);
	}

	public interface onSegmentViewClickListener {
		public void onSegmentViewClick(View v, int position);
	}
}
