/*
 * Installed-app list response for one nemoid, split into desklist and morelist entries that reuse
 * AppListResp.ApplistBean.
 */
package com.valvirex.vulture.rest.model.resp;

import java.util.List;

/**
 * 获取已安装软件列表API
 */
public class AppAddedListResp {

    public int nemoid;
    public List<AppListResp.ApplistBean> desklist;
    public List<AppListResp.ApplistBean> morelist;

}
