package com.torrerio.services.rest.repository;

public class HsqldbRepoSetting {
    public static Object defaultSetting() {
        return null;
    }
}
