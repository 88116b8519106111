package com.talnoro.base;

import com.talnoro.pts.model.User;

/*
 *  Pass User Info to Action
 */
public interface UserAware {
    /**
     * Actions implementing this are handed the current user through setUser.
     */
    void setUser(User user);
}
