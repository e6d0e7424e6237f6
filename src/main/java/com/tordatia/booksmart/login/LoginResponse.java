package com.tordatia.booksmart.login;

import com.edbert.library.network.sync.JsonResponseInterface;

/**
 * The backend's reply to a sign-in: statuscode "0" with the user's details, or another code with
 * the reason in message.
 */
public class LoginResponse implements JsonResponseInterface {
    String statuscode;
    String message;
    int id;
    String username;
    String email;
    String school;

    @Override
    public boolean isValid() {
        return "0".equals(statuscode);
    }

    public String getMessage() {
        return message;
    }

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getSchool() {
        return school;
    }
}
