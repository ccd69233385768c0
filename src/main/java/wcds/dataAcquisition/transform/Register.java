/*
 * Wraps a save-or-restore type code; the constructor rejects any other integer, so getType returns
 * only SAVE or RESTORE.
 */
package wcds.dataAcquisition.transform;

public class Register {

public static final int SAVE            = 0;
public static final int RESTORE         = 1;
  
int _type;
        
public Register(int type) {
    if (type != SAVE && type != RESTORE) {
        throw new IllegalArgumentException("Illegal Register type " + type);
    }
    _type = type;        
}

public int getType() {
    return _type;                
}
}
