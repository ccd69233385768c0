// Stand-in for the maker's ApplicationPermissionCollection: the permissions of a user in an
// application; handed on, not looked into, here.
package hec.security;

import java.io.Serializable;

public class ApplicationPermissionCollection implements Serializable {
}
