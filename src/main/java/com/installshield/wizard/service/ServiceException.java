package com.installshield.wizard.service;

/**
Thrown when a service cannot be found or cannot do what it was asked.
*/
public class ServiceException extends Exception {
    /**
     * Takes a message only; callers put the cause's text into it.
     */
    public ServiceException(String message) {
        super(message);
    }
}
