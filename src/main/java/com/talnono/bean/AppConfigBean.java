/*
 * Holds the reply that Controller gets from the appconfig endpoint: a wrapper around one nested
 * DataBean of settings, each reached through a getter and setter. Controller calls getData and
 * reads control_open, is_alert_cancel, alert_content, group_qq and cs_qq from the DataBean. Every
 * value, flags and times included, is a String, so callers compare text such as "0" or "1" rather
 * than numbers.
 */
package com.talnono.bean;

public class AppConfigBean {


    /**
     * Null when the reply lacks its data object; Controller treats that as a failed load and shows
     * the failure toast.
     */
    private DataBean data;
    private String e;
    private String m;

    public String getE() {
        return e;
    }

    public void setE(String e) {
        this.e = e;
    }

    public String getM() {
        return m;
    }

    public void setM(String m) {
        this.m = m;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * One flat record of settings, all as text; nothing here checks or converts values, so empty,
     * null or malformed text passes through to the caller.
     */
    public static class DataBean {

        private String id;
        private String uid;
        private String config_name;
        private String ad_image1;
        private String ad_image2;
        private String ad_image3;
        private String ad_url1;
        private String ad_url2;
        private String ad_url3;
        private String ad_show;
        private String share_url;
        private String share_open;
        private String share_content;
        private String share_count;
        /**
         * Body of the startup notice, passed unchanged to the dialog's setMessage.
         */
        private String alert_content;
        /**
         * Number for the join-group button; when it is null or blank, startQQ shows the
         * not-available toast instead of opening QQ.
         */
        private String group_qq;
        /**
         * Number opened as a person card by the contact button; the same null-or-blank rule as
         * group_qq applies.
         */
        private String cs_qq;
        private String is_alert;
        /**
         * Only the exact text "1" adds the neutral cancel button to the notice; null or any other
         * value leaves it out.
         */
        private String is_alert_cancel;
        private String is_group;
        /**
         * Timestamps kept as raw text; this class does no date parsing, so any format the server
         * sends is stored as is.
         */
        private String ctime;
        private String utime;
        private String status;
        private String isDefault;
        private String type;
        /**
         * Controller shows the notice unless this is exactly "0"; a null value shows it as well.
         */
        private String control_open;
        private String home_url;
        private String notice;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getConfig_name() {
            return config_name;
        }

        public void setConfig_name(String config_name) {
            this.config_name = config_name;
        }

        public String getAd_image1() {
            return ad_image1;
        }

        public void setAd_image1(String ad_image1) {
            this.ad_image1 = ad_image1;
        }

        public String getAd_image2() {
            return ad_image2;
        }

        public void setAd_image2(String ad_image2) {
            this.ad_image2 = ad_image2;
        }

        public String getAd_image3() {
            return ad_image3;
        }

        public void setAd_image3(String ad_image3) {
            this.ad_image3 = ad_image3;
        }

        public String getAd_url1() {
            return ad_url1;
        }

        public void setAd_url1(String ad_url1) {
            this.ad_url1 = ad_url1;
        }

        public String getAd_url2() {
            return ad_url2;
        }

        public void setAd_url2(String ad_url2) {
            this.ad_url2 = ad_url2;
        }

        public String getAd_url3() {
            return ad_url3;
        }

        public void setAd_url3(String ad_url3) {
            this.ad_url3 = ad_url3;
        }

        public String getAd_show() {
            return ad_show;
        }

        public void setAd_show(String ad_show) {
            this.ad_show = ad_show;
        }

        public String getShare_url() {
            return share_url;
        }

        public void setShare_url(String share_url) {
            this.share_url = share_url;
        }

        public String getShare_open() {
            return share_open;
        }

        public void setShare_open(String share_open) {
            this.share_open = share_open;
        }

        public String getShare_content() {
            return share_content;
        }

        public void setShare_content(String share_content) {
            this.share_content = share_content;
        }

        public String getShare_count() {
            return share_count;
        }

        public void setShare_count(String share_count) {
            this.share_count = share_count;
        }

        /**
         * Read when the dialog is built, not when the reply arrives, so a later setAlert_content
         * changes the text of notices built afterwards.
         */
        public String getAlert_content() {
            return alert_content;
        }

        public void setAlert_content(String alert_content) {
            this.alert_content = alert_content;
        }

        /**
         * Read at click time and passed to startQQ untrimmed; startQQ checks only whether the
         * trimmed text is empty.
         */
        public String getGroup_qq() {
            return group_qq;
        }

        public void setGroup_qq(String group_qq) {
            this.group_qq = group_qq;
        }

        public String getCs_qq() {
            return cs_qq;
        }

        public void setCs_qq(String cs_qq) {
            this.cs_qq = cs_qq;
        }

        public String getIs_alert() {
            return is_alert;
        }

        public void setIs_alert(String is_alert) {
            this.is_alert = is_alert;
        }

        /**
         * Compared with "1".equals in showDialog, which tolerates a null result here.
         */
        public String getIs_alert_cancel() {
            return is_alert_cancel;
        }

        public void setIs_alert_cancel(String is_alert_cancel) {
            this.is_alert_cancel = is_alert_cancel;
        }

        public String getIs_group() {
            return is_group;
        }

        public void setIs_group(String is_group) {
            this.is_group = is_group;
        }

        public String getCtime() {
            return ctime;
        }

        public void setCtime(String ctime) {
            this.ctime = ctime;
        }

        public String getUtime() {
            return utime;
        }

        public void setUtime(String utime) {
            this.utime = utime;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getIsDefault() {
            return isDefault;
        }

        public void setIsDefault(String isDefault) {
            this.isDefault = isDefault;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Read right after the reply is parsed; a null result means show the notice, not an error.
         */
        public String getControl_open() {
            return control_open;
        }

        public void setControl_open(String control_open) {
            this.control_open = control_open;
        }

        public String getHome_url() {
            return home_url;
        }

        public void setHome_url(String home_url) {
            this.home_url = home_url;
        }

        public String getNotice() {
            return notice;
        }

        public void setNotice(String notice) {
            this.notice = notice;
        }
    }
}
