/*
 * Enumerates seven message protocol kinds, each carrying an integer code from 1 to 7; getType
 * returns the code and valueOf(int) turns a code back into its constant.
 */
package com.valvirex.vulture.rest.model;

public enum ImProtocolType {
    IM_ASK_SEND(1),
    IM_ASK_UNREAD(2),
    IM_ACK_MSG(3),
    IM_MSG(4),
    IM_UNREAD_MSG(5),
    IM_INFO(6),
    IM_MSG_RESP(7);


    private Integer type;

    private ImProtocolType(Integer type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Overloads the enum's name-based valueOf; each new constant needs its own case here, and any
     * code outside 1 to 7, such as 0, throws IllegalArgumentException.
     */
    public static ImProtocolType valueOf(int type) {
        switch (type) {
            case 0x1:
                return IM_ASK_SEND;
            case 0x2:
                return IM_ASK_UNREAD;
            case 0x3:
                return IM_ACK_MSG;
            case 0x4:
                return IM_MSG;
            case 0x5:
                return IM_UNREAD_MSG;
            case 0x6:
                return IM_INFO;
            case 0x7:
                return IM_MSG_RESP;
            default:
                throw new IllegalArgumentException("Incorrect ImProtocolType type.");
        }
    }
}
