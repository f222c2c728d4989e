package com.ixnovio.platform.login.sso;

/**
 * An account that another platform app on this device stored for single sign-on.
 */
public class SsoModel {
}
