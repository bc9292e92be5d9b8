package com.cn.brivofen.convention.activity.convention;

/**
 * 活动详情, 与ExhibitionActActivity相同(EventsListActivity在数据返回前的点击打开此界面)
 */
public class EventDetailActivity extends ExhibitionActActivity {
}
