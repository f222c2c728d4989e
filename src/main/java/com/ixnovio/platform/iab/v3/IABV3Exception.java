/*
 * Carries the billing response code and message in public fields; message also goes to Exception,
 * so getMessage returns it.
 */
package com.ixnovio.platform.iab.v3;

/**
 * A billing failure: the response code and its message.
 */
public class IABV3Exception extends Exception {
  public int response;
  public String message;

  public IABV3Exception(int response, String message) {
    super(message);
    this.response = response;
    this.message = message;
  }
}
