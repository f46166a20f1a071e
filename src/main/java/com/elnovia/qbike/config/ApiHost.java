package com.elnovia.qbike.config;

public class ApiHost {

    // Host part of the API URL, without the scheme
    public static final String apiHost = "https://api.rental-service.example".substring("https://api.rental-service.example".indexOf("/") + 2);

}
