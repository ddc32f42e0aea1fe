/*
 * Holds a constructor and an init method whose bodies are empty and use none of their arguments.
 */
package com.melnetor.gallery;

public class Launcher
{
    public Launcher(boolean isServerApp, boolean  sign)
    {

    }

    public void init(String appName)
    {

    }
}
