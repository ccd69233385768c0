package wcds.dataAcquisition.transform;

import rma.util.RMAConst;

/**
 * A bound left at RMAConst.UNDEFINED_DOUBLE is treated as unset, so a bound of exactly that
 * value can never be enforced; the type only says whether a failing value is rejected or marked
 * questionable.
 */
public class AbsMagnitude {

public static final int REJECT_TYPE      = 0;
public static final int QUESTION_TYPE    = 1;

double _min = RMAConst.UNDEFINED_DOUBLE;
double _max = RMAConst.UNDEFINED_DOUBLE;    
int _type;
        
public AbsMagnitude(int type) {
    if (type != REJECT_TYPE && type != QUESTION_TYPE) {
        throw new IllegalArgumentException("Illegal AbsMagnitude type " + type);
    }
    _type = type;        
}

public AbsMagnitude(int type, double min, double max) {
    this(type);
    _min = min;
    _max = max;
}

public double setMin(double min) {
    double old = _min;
    _min = min;
    return old;
}

public double setMax(double max) {
    double old = _max;
    _max = max;
    return old;        
}

/**
 * Bounds are inclusive; with min 0 and max 10, both 0 and 10 pass while -0.1 fails.
 */
public boolean isValueOk(double value) {

    if (_min != RMAConst.UNDEFINED_DOUBLE) {
        if (value < _min) {
            return false; 
        }
    }

    if (_max != RMAConst.UNDEFINED_DOUBLE) {
        if (value > _max) {
            return false; 
        }
    }

    return true;                
}

public boolean isReject() {
    return _type == REJECT_TYPE;                
}

public boolean isQuestionable() {
    return _type == QUESTION_TYPE;
}        
}
