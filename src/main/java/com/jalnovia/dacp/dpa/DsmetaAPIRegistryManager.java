package com.jalnovia.dacp.dpa;

/**
 * Declares no members, so it holds no state and offers nothing.
 */
public class DsmetaAPIRegistryManager {
}
