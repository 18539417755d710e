/*
 * Compile-time constants for the passenger build: app identity, build type and flavor, version,
 * server base address and project path, chat socket endpoint, supported language codes, user role
 * and API versions. Every field is public static final.
 */
package com.mitatra.config;

public class Config {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mitatra.passenger";
  public static final String BUILD_TYPE = "production";
  public static final String FLAVOR = "passenger";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String CHAT_SOCKET_URL = "wss://rt.ride-service.example:9092/websocket";
  /**
   * Comma-separated language codes, with a trailing comma after the last one.
   */
  public static final String SUPPORTED_LANGUAGE = "en,sw,";
  public static final float DRIVER_API_VERSION = 1.0f;
  public static final String PASSWORD = "";
  public static final String AUTOCOMPLETE_SUGGESTION_COUNTRY = "";
  public static final String SERVER_BASE_IP = "https://app.ride-service.example";
  public static final String SERVER_BASE_PROJECT_NAME = "/lssl";
  public static final String USER_ROLE = "5";
  public static final float PASSENGER_API_VERSION = 1.0f;
}
