/*
 * Integer codes 0, 1 and 2 for add, update and delete operations.
 */
package com.valvirex.vulture.rest.model.entity;

public class IMOptType {

    //新增
    public static final int OPT_ADD = 0;
    //更新
    public static final int OPT_UPDATE = 1;
    //删除
    public static final int OPT_DELETE = 2;
}
