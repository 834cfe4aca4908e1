package com.w.argps;

import android.provider.BaseColumns;

/****************************************************/
/* Use to access the database                                        */
/****************************************************/

public class CamLocDatabase {

	/**
     * This class cannot be instantiated
     */
	private CamLocDatabase() {}
	
    /**
     * Schema for the table of Cam_Location2
     */
    public static final class CamLoc2 implements BaseColumns {
        // This class cannot be instantiated
        private CamLoc2() {}

        /**
         * The table name
         */
        public static final String CAM_LOC_TABLE_NAME = "CamLocZ";  

        /*
         * Column definition
         */

        /**
         * Column name for the location number
         * <P>Type: TEXT</P>
         */
        public static final String LOC_NO = "loc_no"; 

        /**
         * Column name for the location name
         * <P>Type: TEXT</P>
         */
        public static final String LOC_NAME = "name";

        /**
         * Column name for the location_lat value
         * <P>Type: DOUBLE</P>
         */
        public static final String LOCATION_LAT = "lat";

        /**
         * Column name for the location_lng value
         * <P>Type: DOUBLE</P>
         */
        public static final String LOCATION_LNG = "lon";    

        /**
         * Column name for the direction name
         * <P>Type: TEXT</P>
         */
        public static final String DIR_NAME = "dir_name";

        /**
         * Column name for the speed limit
         * <P>Type: TEXT</P>
         */
        public static final String SPEED_LIMIT = "speed_limit";

        /**
         * Column name for the first direction value
         * <P>Type: INTEGER</P>
         */
        public static final String DIR_VALUE1 = "dir_value1";

        /**
         * Column name for the second direction value
         * <P>Type: INTEGER</P>
         */
        public static final String DIR_VALUE2 = "dir_value2";

        /**
         * Column name for the limit type
         * <P>Type: TEXT</P>
         */
        public static final String LIMIT_TYPE = "limit_type";
    }
}
