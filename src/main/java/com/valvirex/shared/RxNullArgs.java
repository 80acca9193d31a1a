/*
 * A single-constant enum whose one value serves as the payload of events that carry no data.
 */
package com.valvirex.shared;

/**
 * The event of a bus tag that carries nothing.
 */
public enum RxNullArgs {
    Instance
}
