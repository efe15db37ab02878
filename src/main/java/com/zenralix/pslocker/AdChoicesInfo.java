package com.zenralix.pslocker;

public final class AdChoicesInfo
{
    public String icon;
    public String link;
    public String text;
}
