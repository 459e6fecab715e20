// Stand-in for the Adjust SDK: log levels; not the real library.
package com.adjust.sdk;

public enum LogLevel { VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT, SUPPRESS }
