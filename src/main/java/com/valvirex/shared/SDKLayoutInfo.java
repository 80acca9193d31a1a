package com.valvirex.shared;

/**
 * Where the call engine places a participant's video.
 */
public class SDKLayoutInfo {
}
