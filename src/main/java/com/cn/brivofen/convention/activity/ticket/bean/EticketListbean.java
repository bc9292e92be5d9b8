/*
 * Pairs a conference e-ticket name with a list of ticket entries, both behind plain accessors. The
 * list is stored as the very reference passed to setList and stays null until then.
 */
package com.cn.brivofen.convention.activity.ticket.bean;

import java.util.ArrayList;

/**
 * 我的电子票列表
 *
 */
public class EticketListbean {

    private String confName;    //会议电子票名称
    private ArrayList<ETicketMyTicketBean> list;
    public String getConfName() {
        return confName;
    }
    public void setConfName(String confName) {
        this.confName = confName;
    }
    public ArrayList<ETicketMyTicketBean> getList() {
        return list;
    }
    public void setList(ArrayList<ETicketMyTicketBean> list) {
        this.list = list;
    }

}
