// Stand-in for a Facebook Graph API response: the request and an error message or null; not the real SDK.
package com.facebook;

public class GraphResponse {
  private final GraphRequest request;
  private final String errorMessage;

  GraphResponse(GraphRequest request, String errorMessage) {
    this.request = request;
    this.errorMessage = errorMessage;
  }

  public GraphRequest getRequest() {
    return request;
  }

  public String getErrorMessage() {
    return errorMessage;
  }
}
