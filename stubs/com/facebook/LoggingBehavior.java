// Stand-in for the Facebook SDK's LoggingBehavior: the one behaviour the project turns on.
package com.facebook;

public enum LoggingBehavior { APP_EVENTS }
