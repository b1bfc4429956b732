/*
 * Holds a user account read from or written to a key/value map, with its app instances nested as a
 * sub-map keyed by each instance's server id. createFromMap rebuilds the list through
 * AppInstanceModel's factory, and toMap reverses that. hasAnotherAppInstance checks the list
 * against one instance id.
 */
package app.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserAccount {
    private static final String APPINSTANCE = "appinstances";
    private static final String HASHPWD = "hashpwd";
    private static final String NAME = "name";
    private static final String TYPE = "type";
    private static final String USERNAME = "username";
    private List<AppInstanceModel> appinstances;
    private String hashpwd;
    private String name;
    /**
     * serverId is passed to createFromMap separately and is not put in the map by toMap.
     */
    private String serverId;
    private String type;
    private String username;

    public static UserAccount createFromMap(Map<String, Object> map, String str) {
        UserAccount account = new UserAccount();
        account.setServerId(str);
        account.setUsername((String) map.get("username"));
        account.setName((String) map.get("name"));
        account.setType((String) map.get("type"));
        account.setHashpwd((String) map.get("hashpwd"));
        // The list is set even when the map has no app-instance entry, so an account built here
        // always has a non-null, possibly empty, list.
        account.setAppinstances(new ArrayList());
        Map map2 = (Map) map.get(APPINSTANCE);
        if (map2 != null) {
            // Each entry's key becomes that instance's server id, and its value must itself be a
            // map. List order follows the map's iteration order.
            for (Map.Entry entry : (Set<Map.Entry>) map2.entrySet()) {
                AppInstanceModel instance = AppInstanceModel.Companion.createFromMap((Map) entry.getValue(), (String) entry.getKey());
                account.getAppinstances().add(instance);
            }
        }
        return account;
    }

    public List<AppInstanceModel> getAppinstances() {
        return this.appinstances;
    }

    public String getHashpwd() {
        return this.hashpwd;
    }

    public String getName() {
        return this.name;
    }

    public String getServerId() {
        return this.serverId;
    }

    public String getType() {
        return this.type;
    }

    public String getUsername() {
        return this.username;
    }

    /**
     * Returns true at the first instance whose server id differs from the given one: ids a and b
     * checked against a give true. A null or empty list, or one whose ids all equal the given id,
     * gives false.
     */
    public boolean hasAnotherAppInstance(String str) {
        List<AppInstanceModel> list = this.appinstances;
        if (list == null) {
            return false;
        }
        for (AppInstanceModel instance : list) {
            if (!instance.getServerId().equals(str)) {
                return true;
            }
        }
        return false;
    }

    public void setAppinstances(List<AppInstanceModel> list) {
        this.appinstances = list;
    }

    public void setHashpwd(String str) {
        this.hashpwd = str;
    }

    public void setName(String str) {
        this.name = str;
    }

    public void setServerId(String str) {
        this.serverId = str;
    }

    public void setType(String str) {
        this.type = str;
    }

    public void setUsername(String str) {
        this.username = str;
    }

    /**
     * appinstances must be non-null here. Instances that share a server id collapse into one
     * entry, and the later one wins.
     */
    public Map<String, Object> toMap() {
        HashMap hashMap = new HashMap();
        hashMap.put("username", this.username);
        hashMap.put("name", this.name);
        hashMap.put("hashpwd", this.hashpwd);
        hashMap.put("type", this.type);
        HashMap hashMap2 = new HashMap();
        for (AppInstanceModel instance : this.appinstances) {
            hashMap2.put(instance.getServerId(), instance.toMap());
        }
        hashMap.put(APPINSTANCE, hashMap2);
        return hashMap;
    }
}
