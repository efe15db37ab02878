package com.zenralix.pslocker;

public final class UrlInfo
{
    public String clickUrl;
    public String impressionUrl;
    public boolean preClickable;

    @Override
    public String toString()
    {
        return "UrlInfo{" +
                "clickUrl='" + clickUrl + '\'' +
                ", impressionUrl='" + impressionUrl + '\'' +
                ", preClickable=" + preClickable +
                '}';
    }
}
