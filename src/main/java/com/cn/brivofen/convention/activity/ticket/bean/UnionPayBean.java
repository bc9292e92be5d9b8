/*
 * Carries the fields used to pay for an e-ticket through UnionPay: a response code, the payment
 * token tn and the order number. All three are strings with plain getters and setters.
 */
package com.cn.brivofen.convention.activity.ticket.bean;

/**
 * 用于电子票支付 获取银联订单令牌 对象数据
 *
 */
public class UnionPayBean {

        private String respCode;    //状态号
        private String tn	;   //银联支付令牌
        private String orderNumber;    //订单号码
        public String getRespCode() {
            return respCode;
        }
        public void setRespCode(String respCode) {
            this.respCode = respCode;
        }
        public String getTn() {
            return tn;
        }
        public void setTn(String tn) {
            this.tn = tn;
        }
        public String getOrderNumber() {
            return orderNumber;
        }
        public void setOrderNumber(String orderNumber) {
            this.orderNumber = orderNumber;
        }

}
