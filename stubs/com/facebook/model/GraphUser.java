// Stand-in for the Facebook SDK's GraphUser: the user properties the app reads
// ("first_name", "last_name"; "email" through getProperty).
package com.facebook.model;

public interface GraphUser extends GraphObject {
    String getFirstName();

    String getLastName();
}
