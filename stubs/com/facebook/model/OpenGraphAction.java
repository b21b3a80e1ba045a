// Stand-in for the Facebook SDK's OpenGraphAction: a graph object with a "message" property.
package com.facebook.model;

public interface OpenGraphAction extends GraphObject {
    String getMessage();

    void setMessage(String message);
}
