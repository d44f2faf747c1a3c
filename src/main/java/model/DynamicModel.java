package model;

import java.io.Serializable;

/**
 * One row of the dynamic (live status) list; fields arrive encrypted.
 */
public class DynamicModel implements Serializable {
    public String vehicleno, vehiclename, vehiclestatus, gpsstatus, drivername, drivermobileno, username, tracktime,
            currentDistance, previousDistance, location, fuellevel, duration, temperature, speed, ignition, lat, lon,
            idletime, stoptime, acstatus, isActive;
}
