package app.calls;

import app.api.ApiManager;
import g.c.a_2;
import g.c.b_2;
import g.c.d_2;

public class ResidentialStatus {
    private static ResidentialStatus instance;
    private static Boolean cachedResidential;

    /**
     * The constructor also sets the instance and clears the cache, so any new ResidentialStatus()
     * resets the cached value.
     */
    public static ResidentialStatus getInstance(){
        if(instance == null){
            instance = new ResidentialStatus();
        }
        return instance;
    }

    public ResidentialStatus(){
        cachedResidential = null;
        ResidentialStatus.instance = this;
    }

    public Boolean getCachedResidential(){
        return cachedResidential;
    }

    // Returns true if the user's domain is marked residential, otherwise false; caches the result.
    public boolean isResidential(){
        // Set to false first, so getCachedResidential reads false rather than null while the
        // request runs and after any failure. Every call makes a request, and the cache is never
        // consulted here.
        cachedResidential = false;
        try{
            String params = "domain=" + AccountSession.getDomain();
            a_2 response = ApiManager.callApiArray("domain", "read", params);
            d_2 domainInfo = response.b(0);
            if(domainInfo.i("resi")){
                String strResi = domainInfo.h("resi");
                // Only the exact value "yes" counts as residential.
                cachedResidential = strResi.equals("yes");
                return cachedResidential;
            }

        }
        catch(b_2 e){
            e.printStackTrace();
        }
        catch(NullPointerException e){
            e.printStackTrace();
        }
        cachedResidential = false;
        return false;
    }
}
