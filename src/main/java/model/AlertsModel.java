package model;

import java.io.Serializable;

/**
 * One alert; fields arrive encrypted and the screens decrypt them in place.
 */
public class AlertsModel implements Serializable {
    public String vehicleno, vehiclename, alerttype, alerttypeid, alertdatetime, username, drivername, mobileno,
            drivermobileno, temperature, location, speed, lat, lon, acstatus, isActive, duration, fuellevel,
            videopresent, videobaseurl, unitno, videofiles;
}
