package com.raldelix.backend.rest.service;

/**
 * The app's backend API, as Retrofit builds it.
 */
public interface RelaxService {
}
