package com.zenralix.pslocker;

import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServerAdRequest
{
    private Set<String> osNewPkg;
    private String psAppQuit;
    private List<String> psApps;
    private Set<String> osRunning;
    public AdClientInfo clientInfo;
    public AdDeviceInfo deviceInfo;
    private Set<String> osPkgs;
    private int pageId;
    public int adCount;

    public JSONObject toJson()
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put("osNewPkg", osNewPkg == null ? null : new JSONArray(osNewPkg));
            json.put("psAppQuit", psAppQuit);
            json.put("psApps", psApps == null ? null : new JSONArray(psApps));
            json.put("osRunning", osRunning == null ? null : new JSONArray(osRunning));
            json.putOpt("clientInfo", clientInfo.toJson(null));
            json.put("deviceInfo", deviceInfo.toJson());
            json.put("adCount", adCount);

            return json;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public String toString()
    {
        return "ServerAdRequest{" +
                "osNewPkg=" + osNewPkg +
                ", psAppQuit='" + psAppQuit + '\'' +
                ", psApps=" + psApps +
                ", osRunning=" + osRunning +
                ", clientInfo=" + clientInfo +
                ", deviceInfo=" + deviceInfo +
                ", osPkgs=" + osPkgs +
                ", pageId=" + pageId +
                ", adCount=" + adCount +
                '}';
    }
}
