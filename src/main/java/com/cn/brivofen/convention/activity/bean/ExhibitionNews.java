/*
 * Holds a news item's title, date and id; the adapter reads title and date, while newsId can be
 * set but has no getter here.
 */
package com.cn.brivofen.convention.activity.bean;

//展会新闻
public class ExhibitionNews {
	private String newsTitle;
	private String newsDate;
	private String newsId;

	public String getNewsTitle() {
		return newsTitle;
	}

	public void setNewsTitle(String newsTitle) {
		this.newsTitle = newsTitle;
	}

	public String getNewsDate() {
		return newsDate;
	}

	public void setNewsDate(String newsDate) {
		this.newsDate = newsDate;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}
}
