/*
 * Pairs a User with a boolean, read through willRedirectToCredits, that can still be changed after
 * construction.
 */
package com.lorvebex.sdk.storage;

public class AccountRefreshEvent
{
    private User user;
    private boolean redirectCredits=false;

    public AccountRefreshEvent(User user,boolean redirect)
    {
        this.user = user;
        redirectCredits = redirect;
    }

    public void setRedirectCredits(boolean set)
    {
        redirectCredits=set;
    }

    public boolean willRedirectToCredits()
    {
        return redirectCredits;
    }

    public User getUser() {
        return user;
    }
}
