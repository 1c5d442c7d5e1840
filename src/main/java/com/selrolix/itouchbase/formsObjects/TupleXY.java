package com.selrolix.itouchbase.formsObjects;

import java.io.Serializable;

/**
 * A pair of values, written to JSON as {"x": ..., "y": ...}.
 */
public class TupleXY<X, Y> implements Serializable {
    public X x;
    public Y y;

    public TupleXY() {
    }

    public TupleXY(X x, Y y) {
        this.x = x;
        this.y = y;
    }

    public X getX() {
        return x;
    }

    public Y getY() {
        return y;
    }
}
