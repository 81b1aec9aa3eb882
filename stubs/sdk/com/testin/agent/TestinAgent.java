package com.testin.agent;

/**
 * STAND-IN for the Testin crash-report agent (a reporting service that can't be had here): it
 * takes the user the reports would name, and reports nothing.
 */
public class TestinAgent {

    public static void setUserInfo(String userInfo) {
    }
}
