/*
 * Looks up whether the account's domain is flagged residential and keeps the last answer in a
 * static cache.
 */
package app.calls;

import app.api.ApiManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResidentialStatus {
    private static ResidentialStatus instance;
    private static Boolean cachedResidential;

    /**
     * Creates the shared instance lazily; the public constructor also replaces it.
     */
    public static ResidentialStatus getInstance(){
        if(instance == null){
            instance = new ResidentialStatus();
        }
        return instance;
    }

    public ResidentialStatus(){
        // Each construction resets the cache to null, meaning not yet checked.
        cachedResidential = null;
        ResidentialStatus.instance = this;
    }

    public Boolean getCachedResidential(){
        return cachedResidential;
    }

    // Returns true if the user's domain is marked residential, otherwise false; caches the result.
    public boolean isResidential(){
        // Set to false first, so a lookup that throws or lacks the field leaves false in the cache
        // rather than an older value.
        cachedResidential = false;
        try{
            String params = "domain=" + AccountSession.getDomain();
            JSONArray response = ApiManager.callApiArray("domain", "read", params);
            JSONObject domainInfo = response.getJSONObject(0);
            if(domainInfo.has("resi")){
                String strResi = domainInfo.getString("resi");
                // Only the exact string "yes" counts as residential.
                cachedResidential = strResi.equals("yes");
                return cachedResidential;
            }

        }
        catch(JSONException e){
            e.printStackTrace();
        }
        catch(NullPointerException e){
            e.printStackTrace();
        }
        cachedResidential = false;
        return false;
    }
}
