/*
 * Value object for an in/out point pair: two instances are equal when both longs match, and
 * hashCode hashes the same two values, so points behave consistently as set members or map keys.
 */
package com.baidu.tzeditor.bean;

import java.util.Objects;

public class AIAbstractPoint {
    private long inPoint;
    private long outPoint;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The instanceof test also accepts subclasses with the same points, and a null argument
        // fails it and yields false.
        if (!(o instanceof AIAbstractPoint)) {
            return false;
        }
        AIAbstractPoint that = (AIAbstractPoint) o;
        return getInPoint() == that.getInPoint() && getOutPoint() == that.getOutPoint();
    }

    public long getInPoint() {
        return inPoint;
    }

    public long getOutPoint() {
        return outPoint;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getInPoint(), getOutPoint());
    }

    public AIAbstractPoint setInPoint(long inPoint) {
        this.inPoint = inPoint;
        return this;
    }

    public AIAbstractPoint setOutPoint(long outPoint) {
        this.outPoint = outPoint;
        return this;
    }
}
