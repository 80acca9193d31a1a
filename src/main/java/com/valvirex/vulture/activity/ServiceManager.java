/*
 * Holds the AIDL interface in a static volatile field, which BaseServiceActivity sets on each
 * service connection, so any thread reads the latest one. The call service is a single instance
 * created with the class.
 */
package com.valvirex.vulture.activity;

import aidl.NemoAidlService;

import com.valvirex.vulture.service.CallService;

/**
 * Where the screens find the bound service and the call state.
 */
public class ServiceManager {

    private static final ServiceManager INSTANCE = new ServiceManager();

    private static volatile NemoAidlService service;

    private final CallService callService = new CallService();

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    public static NemoAidlService getService() {
        return service;
    }

    static void setService(NemoAidlService nemoAidlService) {
        service = nemoAidlService;
    }

    public CallService getCallService() {
        return callService;
    }
}
