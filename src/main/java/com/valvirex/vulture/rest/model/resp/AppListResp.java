/*
 * Paged app-list response: nemoid, page, pageSize and a list of ApplistBean items. Each item holds
 * app metadata read from JSON and a status code to compare against the bean's constants. It also
 * has progress and hasProcess fields for download display. AppAddedListResp reuses the same item
 * type for its two lists.
 */
package com.valvirex.vulture.rest.model.resp;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppListResp {
    /**
     * nemoid : 12347
     * page : 1
     * pageSize : 30
     * applist : [{"appId":8,"name":"qq","package":"com.tencent.mobileqq","status":0,"icon":"http://www.baidu.com/image/1.png","rmtag":0,"desc":"qq","size":2000000},{"appId":88,"name":"wechat","package":"com.tencent.mm","status":0,"icon":"http://www.baidu.com/image/3.png","rmtag":1,"desc":"wechat","size":22333333},{"appId":888,"name":"music","package":"com.yourmusic.www","status":0,"icon":"http://www.baidu.com/image/4.png","rmtag":1,"desc":"music","size":4333333}]
     */

    public int nemoid;
    public int page;
    public int pageSize;
    public List<ApplistBean> applist;

    /**
     * Static, so an item can be created without an outer AppListResp instance, which is how
     * AppAddedListResp holds items on their own.
     */
    public static class ApplistBean {
        /**
         * 应用详情item实体
         */

        public long appId;
        public String name;
        /**
         * Maps the JSON key "package", a Java keyword, onto packageX through Gson.
         */
        @SerializedName("package")
        public String packageX;
        public String desc;
        /**
         * Compare against the APP_ constants below, whose values are 0, 1, 2, 4, 5 and 6.
         */
        public int status;
        /**
         * 未安装
         */
        public static final int APP_NOT_INSTALL = 0;
        /**
         * 正在下载
         */
        public static final int APP_ADDING =1;
        /**
         * 已安装
         */
        public static final int APP_ALREADY_INSTALL = 2;
        /**
         *等待下载
         */
        public static final int APP_DOWNLOAD_WAIT = 4;
        public static final int APP_DOWNLOADING = 5;

        /**
         * 正在安装 暂时用不到
         */
        public static final int APP_INSTALLING = 6;




        public String icon;
        public int rmtag;
        public long size;
        /**
         * 下载进度
         */
        public int progress;
        /**
         * 是否需要动画
         */
        public boolean hasProcess;

        /**
         * Quotes the string fields and prints all ten instance fields, leaving out the static
         * status constants.
         */
        @Override
        public String toString() {
            return "ApplistBean{" +
                    "appId=" + appId +
                    ", name='" + name + '\'' +
                    ", packageX='" + packageX + '\'' +
                    ", desc='" + desc + '\'' +
                    ", status=" + status +
                    ", icon='" + icon + '\'' +
                    ", rmtag=" + rmtag +
                    ", size=" + size +
                    ", progress=" + progress +
                    ", hasProcess=" + hasProcess +
                    '}';
        }
    }
}
