/*
 * Three call modes: audio with video, audio only, and observer.
 */
package com.valvirex.shared.call;

public enum CallMode {
    CallMode_AudioVideo, CallMode_AudioOnly, CallMode_Observer
}
