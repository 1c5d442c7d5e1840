package com.selrolix;

/**
 * Position tracking towards the server; the SDK's single instance is returned by
 * SelroLix.getTracker().
 */
public class Tracker {
    Tracker() {
    }
}
