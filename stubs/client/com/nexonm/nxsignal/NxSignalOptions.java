// Stand-in for the MAP analytics SDK, which can't be had here (see README.md).
package com.nexonm.nxsignal;

/**
 * Stand-in for the MAP analytics SDK's start options: it keeps the values it is given.
 */
public class NxSignalOptions {
    public String service_id;
    public String game_id;
    public String config;
    public String environment;
    public String logLevel;
    public boolean outputLoggingToConsole;
    public boolean autoTrackLaunchEvents;

    public void setService_id(String value) {
        service_id = value;
    }

    public void setGame_id(String value) {
        game_id = value;
    }

    public void setConfig(String value) {
        config = value;
    }

    public void setEnvironment(String value) {
        environment = value;
    }

    public void setLogLevel(String value) {
        logLevel = value;
    }

    public void setOutputLoggingToConsole(boolean value) {
        outputLoggingToConsole = value;
    }

    public void setAutoTrackLaunchEvents(boolean value) {
        autoTrackLaunchEvents = value;
    }
}
