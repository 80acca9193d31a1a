/*
 * string sends the body given to NetPostBuilder.setContent; form, NetBuilder's default, sends the
 * params.
 */
package com.baidu.duer.net.config;

/**
 * How a POST carries its data: a string body, or a form (multipart when it has files).
 */
public enum ParamType {
    string,
    form
}
