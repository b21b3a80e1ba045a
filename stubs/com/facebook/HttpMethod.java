// Stand-in for the Facebook SDK's HttpMethod: the two methods the app's requests use.
package com.facebook;

public enum HttpMethod {
    GET,
    POST
}
