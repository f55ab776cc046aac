package com.lanvelor.fnsdk.lib.sdk;

import com.lanvelor.fnsdk.core.SsjjFNParams;

/**
 * The parameter bag that a game hands the SDK.
 */
public class FNParam extends SsjjFNParams {
}
