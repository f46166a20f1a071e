package com.elnovia.qbike.config;

public class ApiHost {

    // Host part of the API URL, without the scheme
    public static final String apiHost = "api.rental-service.example";

}
