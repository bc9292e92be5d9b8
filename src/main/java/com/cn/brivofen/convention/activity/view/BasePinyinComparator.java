/*
 * Orders exhibitions by their sort-letter string, putting every "#" entry after all others and
 * treating two "#" entries as equal; sort letters must be non-null.
 */
package com.cn.brivofen.convention.activity.view;

import com.cn.brivofen.convention.activity.bean.Exhibition;

import java.util.Comparator;

//按首字母排序，"#"排在最后
public class BasePinyinComparator implements Comparator<Exhibition> {

	@Override
	public int compare(Exhibition o1, Exhibition o2) {
		boolean other1 = o1.getSortLetters().equals("#");
		boolean other2 = o2.getSortLetters().equals("#");
		if (other1 || other2)
			return other1 == other2 ? 0 : other1 ? 1 : -1;
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}
