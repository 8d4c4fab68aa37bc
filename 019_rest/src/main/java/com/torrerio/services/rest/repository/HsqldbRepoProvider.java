package com.torrerio.services.rest.repository;

public class HsqldbRepoProvider {
}
