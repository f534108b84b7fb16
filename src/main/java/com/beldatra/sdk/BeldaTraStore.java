package com.beldatra.sdk;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The class contains different {@link ContentProvider} services for the different tables in the database.
 * Each table class holds its column names, which aid with the query/insert/update parameters.
 */
class BeldaTraStore {
        
    /**
     * Joined with the application id by getAuthority.
     */
    static final String BASE_AUTHORITY = "beldatra";

    //
    // ADS Table
    //
    public static class Ads implements BaseColumns {

        public static final String ADS_PATH = "ads";

            
            public static final String CONTENT_ID = "content_id";           // ad content id from server          
            public static final String STORAGE = "storage";             // internal or external
            public static final String TYPE = "type";                   // audio or video
            /**
             * The stored column name is time_to_leave; refer to it only through TTL so every query
             * uses the same string.
             */
            public static final String TTL = "time_to_leave";           // date to leave in device
            public static final String IS_READ = "is_read";             // TRUE if he user saw the ad            
            public static final String PRIORITY = "priority";
            public static final String SECURITY_KEY = "security_key";
            
        
        public static Uri getContentUri(String aAppID) {
            return Uri.parse("content://" + getAuthority(aAppID) + "/" + ADS_PATH); 
        }
        
    } // Ads
    
    
    //
    // Notifications table
    //
    public static class Notifications implements BaseColumns {

        public static final String NOTIFICATIONS_PATH = "notifications";

            
            public static final String CONTENT_ID = "content_id";           // ad id from server  
            public static final String TYPE = "type";
            public static final String STATUS = "status";
            public static final String SECURITY_KEY = "security_key";
            public static final String TIMESTAMP = "timestamp";                   
            
        
        public static class Type {
            /**
             * Integer codes for the TYPE column; each must stay distinct for a row's type to be
             * told apart.
             */
            public static final int HEARD = 1;
            public static final int DELIVERED = 2;
            public static final int SHOW_PCS = 3;   
            public static final int KEEP_IT_FOR_LATER = 4;   
            public static final int ACTION = 5;
        }
        
        public static class Actions {
            /**
             * Integer codes for the notification actions, numbered from 1.
             */
            public static final int GO_TO_WEBSITE = 1; 
            public static final int CALL_ADVERTISER = 2; 
            public static final int ADVERTISER_CALL_YOU = 3; 
            public static final int GET_INFO_BY_EMAIL = 4; 
            public static final int GET_INFO_BY_SMS = 5; 
        }
        
        public static final String MESSAGE_TYPE_ADS = "Ads";    
        
        public static Uri getContentUri(String aAppID) {
            return Uri.parse("content://" + getAuthority(aAppID) + "/" + NOTIFICATIONS_PATH); 
        }
                
        
    } // Notifications
    

    //
    // NotificationsExtraData table
    //
    public static class NotificationExtraData implements BaseColumns {

        public static final String NOTIFICATION_EXTRA_DATA_PATH = "extraData";

            
            public static final String NOTIFICATION_ID = "notification_id";
            public static final String KEY = "key";             
            public static final String VALUE = "value";                     
            
        
        public static class Key {            
            
            /**
             * Values for the KEY column; each extra-data row pairs one key with a VALUE for the
             * notification named by NOTIFICATION_ID.
             */
            public static final String PHONE = "phone";   
            public static final String EMAIL = "email";   
            public static final String ACTION_TYPE = "actionType";   
        }
        
        public static Uri getContentUri(String aAppID) {
            return Uri.parse("content://" + getAuthority(aAppID) + "/" + NOTIFICATION_EXTRA_DATA_PATH); 
        }
        
    } // NotificationExtraData
        
    
    //
    // TimeSlots table
    //
    public static class TimeSlots implements BaseColumns {

        public static final String TIME_SLOTS_PATH = "timeSlots";

            
            public static final String START_TIME = "start_time";           
            public static final String END_TIME = "end_time";                     
            

        
        public static Uri getContentUri(String aAppID) {
            return Uri.parse("content://" + getAuthority(aAppID) + "/" + TIME_SLOTS_PATH); 
        }
        
    } // Time Slots 
    

    //
    // Alarms table
    //
    public static class Alarms implements BaseColumns {

        /**
         * Unlike the other paths this one starts with a capital letter; URI path comparison is
         * case-sensitive, so it must be used exactly as written.
         */
        public static final String ALARMS_PATH = "Alarms";

            
            public static final String KEY = "key";
            public static final String ALARM_ID = "alarm_id";           
            

        
        public static Uri getContentUri(String aAppID) {
            return Uri.parse("content://" + getAuthority(aAppID) + "/" + ALARMS_PATH); 
        }
        
    } // Alarms 
    
    
    //
    // Calls Log table
    //
    public static class CallsLog implements BaseColumns {

        public static final String CALLS_LOG_PATH = "callsLog";

            
            public static final String START_TIME = "start_time";           
            public static final String IS_AD = "is_ad";
            

        
        public static Uri getContentUri(String aAppID) {
            return Uri.parse("content://" + getAuthority(aAppID) + "/" + CALLS_LOG_PATH); 
        }
        
    } // Calls Log
    
    
    public static String getAuthority(String aAppID) {
        // aAppID is not checked: a null id yields "beldatra.null", since string concatenation
        // prints null.
        return BASE_AUTHORITY + "." + aAppID;
    }


    
} // BeldaTraStore
