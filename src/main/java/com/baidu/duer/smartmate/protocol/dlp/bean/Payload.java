package com.baidu.duer.smartmate.protocol.dlp.bean;

import java.io.Serializable;

/**
 * The payload of a DLP directive.
 */
public class Payload implements Serializable {
}
