/*
 * Builds one device-wide UUID the first time the class is constructed and keeps it in a static
 * field that every instance shares. A UUID already stored in shared preferences is reused.
 * Otherwise a name-based UUID is made from the first usable identifier, tried in this order: the
 * phone number or android_id, the device ID, the SIM serial, then the Wi-Fi MAC address. If none
 * is usable, a random UUID is used, and the result is saved back. Later constructions skip all of
 * this, and getDeviceUuid returns the shared value.
 */
package com.android.vending.licensing;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceUuidFactory
{
   protected static final String PREFS_FILE = "com.android.vending.licensing";
   protected static final String PREFS_DEVICE_ID = "UUID";
   /**
    * Shared by every instance and null until the first constructor call fills it; encodeUuid
    * writes to it directly.
    */
   protected static UUID uuid;
   
   public DeviceUuidFactory( final Context context )
   {
      // The outer test skips the lock once a value exists; the inner test stops a second thread
      // from deriving and saving its own value.
      if( DeviceUuidFactory.uuid == null )
      {
         synchronized( DeviceUuidFactory.class )
         {
            if( DeviceUuidFactory.uuid == null )
            {
               // Mode 0 is private mode; the file name and key match PREFS_FILE and
               // PREFS_DEVICE_ID.
               final SharedPreferences prefs = context.getSharedPreferences( "com.android.vending.licensing", 0 );
               final String id = prefs.getString( "UUID", null );
               
               if( id != null )
               {
                  DeviceUuidFactory.uuid = UUID.fromString( id );
               }
               else
               {
                  String deviceId = null;
                  
                  // With a telephony service the phone number is tried first, and android_id is
                  // read only when there is none.
                  final TelephonyManager tm = (TelephonyManager)context.getSystemService( "phone" );
                  
                  if( tm != null )
                  {
                     deviceId = tm.getLine1Number();
                  }
                  else
                  {
                     deviceId = Settings.Secure.getString( context.getContentResolver(), "android_id" );
                  }
                  
                  // Fall back through the available identifiers until one can be used
                  if( !this.encodeUuid( deviceId ) )
                  {
                     if( tm != null )
                     {
                        deviceId = tm.getDeviceId();
                     }
                     
                     if( !this.encodeUuid( deviceId ) )
                     {
                        if( tm != null )
                        {
                           deviceId = tm.getSimSerialNumber();
                        }
                        
                        if( !this.encodeUuid( deviceId ) )
                        {
                           // Without a telephony service deviceId still holds android_id here, so
                           // each earlier retry tested the same value again.
                           final WifiManager wm = (WifiManager)context.getSystemService( "wifi" );
                           
                           if( wm != null )
                           {
                              final WifiInfo wifiSettings = wm.getConnectionInfo();
                              
                              if( wifiSettings != null )
                              {
                                 deviceId = wifiSettings.getMacAddress();
                              }
                           }
                           
                           if( !this.encodeUuid( deviceId ) )
                           {
                              // Reached only when every candidate was null or rejected, for
                              // example on a device with no telephony service, a null android_id
                              // and no Wi-Fi info.
                              DeviceUuidFactory.uuid = UUID.randomUUID();
                           }
                        }
                     }
                  }
                  
                  // Saving the value lets later process starts read the same UUID instead of
                  // deriving a new one.
                  prefs.edit().putString( "UUID", DeviceUuidFactory.uuid.toString() ).commit();
               }
            }
         }
      }
   }
   /**
    * Returns true and overwrites the shared uuid only when deviceId is non-null and differs from
    * the one rejected literal; otherwise it returns false and leaves uuid as it was.
    * nameUUIDFromBytes is deterministic, so the same identifier always yields the same UUID. The
    * catch runs only if the charset name were unsupported.
    */
   boolean encodeUuid( final String deviceId )
   {
      boolean success;
      if( ( success = ( deviceId != null ) ) && ( success = !deviceId.equals( "9774d56d682e549c" ) ) )
      {
         try
         {
            DeviceUuidFactory.uuid = UUID.nameUUIDFromBytes( deviceId.getBytes( "utf8" ) );
         }
         catch( final UnsupportedEncodingException e )
         {
            success = false;
         }
      }
      
      return success;
   }
   
   /**
    * Null only if no constructor has run yet.
    */
   public UUID getDeviceUuid()
   {
      return DeviceUuidFactory.uuid;
   }
}
