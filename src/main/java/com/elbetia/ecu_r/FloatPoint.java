/*
 * Immutable pair of float x and y coordinates, read through two getters.
 */
package com.elbetia.ecu_r;

class FloatPoint {
    private float x;
    private float y;

    FloatPoint(float X, float Y)
    {
        x=X;
        y=Y;
    }

    float getXCoord()
    {
        return x;
    }

    float getYCoord()
    {
        return y;
    }
}
