package com.jalnovia.dacp.me.meta.model;

/**
 * Marker interface with no methods, so implementing it adds no behavior.
 */
public interface MetaElement {
}
