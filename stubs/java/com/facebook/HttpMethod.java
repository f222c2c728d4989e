// Stand-in for the Facebook Android SDK's Graph request verbs.
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
