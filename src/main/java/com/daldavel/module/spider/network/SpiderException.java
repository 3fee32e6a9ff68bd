/*
 * Carries one of four failure states from the encrypted HTTP exchange, with an English message
 * that the constructor picks from the state; callers switch on getState() to build their own error
 * text.
 */
package com.daldavel.module.spider.network;

public class SpiderException extends Exception {
    private static final long serialVersionUID = 663522519670426265L;
    private final State state;
    private String message;

    public enum State {
        Encrypt, Decrypt, WrongHash, HttpResponseStatusError
    };

    public SpiderException(State state) {
        this.state = state;
        // The switch covers every State constant, so message is set for each state the enum
        // defines.
        switch (state) {
        case Encrypt:
            this.message = "Failed To Encrypt";
            break;
        case Decrypt:
            this.message = "Failed To Decrypt";
            break;
        case WrongHash:
            this.message = "Wrong Hash value";
            break;
        case HttpResponseStatusError:
            this.message = "HttpResponseStatusCode is not SC_OK";
            break;
        }
    }

    public State getState() {
        return this.state;
    }

    @Override
    public String getMessage() {
        return this.message;
    }
}
