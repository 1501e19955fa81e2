/*
 * Pairs a line string with its Bus vehicle type; both fields are package-visible.
 */
package com.zendetec.reskollen_gotland;

public class LineVehicleTypePair {
    String line;
    Bus.VehicleType vehicleType;

    LineVehicleTypePair(String l, Bus.VehicleType vt)
    {
        this.line = l;
        this.vehicleType = vt;
    }
}
