/*
 * Turns the raw body text into any object, and may throw any exception when it cannot.
 */
package com.baidu.duer.net.parser;

/**
 * Turns a response body into the result handed to the caller.
 */
public interface Parser {

    Object parse(String raw) throws Exception;
}
