// Stand-in for the Facebook SDK's Graph API HTTP methods; not the real SDK.
package com.facebook;

public enum HttpMethod {
  GET,
  POST,
  DELETE
}
