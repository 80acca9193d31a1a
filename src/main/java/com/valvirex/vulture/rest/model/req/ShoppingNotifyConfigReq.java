package com.valvirex.vulture.rest.model.req;

import java.io.Serializable;
import java.util.List;

public class ShoppingNotifyConfigReq implements Serializable {

    /**
     * name : <string>  参数名
     * value : <string> 参数值
     * reboot : <boolean> 是否需要重启
     */
    public List<ConfigBean> config;

    public int nemoId;

    /**
     * Non-static inner class, so creating one directly needs an enclosing ShoppingNotifyConfigReq
     * instance.
     */
    public class ConfigBean {
        public String name;
        public String value;
        public boolean reboot;

    }
}
