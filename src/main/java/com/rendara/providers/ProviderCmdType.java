/*
 * Two constants naming provider command types, with ordinals 0 and 1.
 */
package com.rendara.providers;

public enum ProviderCmdType {
    USR_INFO,
    CACHE_LOGIN_HEART
}
