/*
 * Only one peer type exists: PeerType_Peer.
 */
package com.valvirex.shared.call;

public enum PeerType {
    PeerType_Peer
}
