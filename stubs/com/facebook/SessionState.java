// Stand-in for the Facebook SDK's SessionState: the states a Session goes through.
package com.facebook;

/**
 * The SDK also has OPENING and OPENED_TOKEN_UPDATED.
 */
public enum SessionState
{
  CREATED,
  CREATED_TOKEN_LOADED,
  OPENED,
  CLOSED_LOGIN_FAILED,
  CLOSED
}
