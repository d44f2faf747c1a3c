package model;

import java.io.Serializable;

/**
 * One vehicle of a status list; fields arrive encrypted and the screens decrypt them in place.
 */
public class VehicleStatus implements Serializable {
    public String slno, datetime, vehicleno, vehiclename, vehiclestatus, location, lat, lon, drivername,
            drivermobileno, mobileno, username, temperature, speed, ignition, duration, fuellevel, acstatus, isActive,
            mdvrunitno, mdvrmode;

    public String isActive() {
        return isActive;
    }

    public void setActive(String active) {
        isActive = active;
    }
}
