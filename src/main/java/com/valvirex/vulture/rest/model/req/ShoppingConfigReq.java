/*
 * Serializable holder of three voice-shopping switches; each boolean is false until it is set.
 */
package com.valvirex.vulture.rest.model.req;

import java.io.Serializable;

public class ShoppingConfigReq implements Serializable {

    /**
     *  购物禁用开关
     */
    public boolean voiceShoppingEnable;

    /**
     * 语音购物开关
     */
    public boolean voiceShoppingOn;

    /**
     * 验证码开关
     */
    public boolean voiceShoppingVeriOn;
}
