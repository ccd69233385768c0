// Stand-in for the maker's Timer: the optional timer that travels with a request
// (wcds.lang.Action, DssAction).
package rma.util;

import java.io.Serializable;

public class Timer implements Serializable {
}
