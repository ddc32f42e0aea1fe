package com.cydelor.service.client;

/**
 * The app's client of the service servers, one shared instance handed out by ServiceLocator. No
 * caller asks it for anything yet.
 */
public class ServiceClient {
}
