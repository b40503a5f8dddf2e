package com.dorvaza.cs.ejb.user;

/**
 * Test-only: the user name that O3TcpDriverSession.login finds for the thread, set by a test.
 */
public class CSTrustedUserInfo
{
    public static String userName;

    public static String getUserName()
    {
        return userName;
    }
}
