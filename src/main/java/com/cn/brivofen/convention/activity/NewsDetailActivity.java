/*
 * Reuses WebActivity and overrides only the address; for example, NEWS_ID 12 loads the root plus
 * content/12.html.
 */
package com.cn.brivofen.convention.activity;

import com.cn.brivofen.convention.activity.constant.Constant;

/**
 * 新闻详情: 显示服务器上编号为NEWS_ID的新闻网页(content/<NEWS_ID>.html)
 */
public class NewsDetailActivity extends WebActivity {

	@Override
	protected String getUrl() {
		return Constant.URLPATH + "content/" + getIntent().getStringExtra("NEWS_ID") + ".html";
	}
}
