/*
 * Serializable group of RobotPhoto entries for one date, kept both as a Date and as a string;
 * photos starts as an empty list, not null.
 */
package com.cyrotec.god.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyRobotPhotos implements Serializable {
    public Date date;
    public String dateStr;
    public List<RobotPhoto> photos = new ArrayList<RobotPhoto>();
}
